/*
 * Builds the profile screen for the current host user, showing the avatar and user name from the
 * host's get_me() record and turning each row into a navigation or action entry. The name row, the
 * password row and both back controls only ask MainFragmentController to switch fragments. The
 * avatar row creates an AvatarPicker, and its activity results come back through onActivityResult.
 * onShow rereads the user name, so a name changed elsewhere shows on return, and resets the host
 * global "iswitchtime" value that the avatar tap raised.
 */
package com.obmevo.plugin.substitute.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment2.ModifyPwdFragment;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.image.AvatarPicker;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugincommon.PluginCommon;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.obmevo.plugin.substitute.view.CircleImageView;

public class MyInfoFragment extends BaseFragment {

    /**
     * 头像展示组件及选择器
     */
    CircleImageView avatarView;
    /**
     * Null until the avatar row is first tapped; each tap replaces it with a new picker bound to
     * avatarView.
     */
    AvatarPicker photoPicker;

    /**
     * 用户名称
     */
    TextView nameText;
    private RelativeLayout passwordLayout;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myinfo, container, false);

        //修改密码
        passwordLayout = (RelativeLayout) V.f(view, R.id.rl_repassword);

        //设备方不显示
        if (PluginCommon.start_mode.equals("yjh.device")) {
            passwordLayout.setVisibility(View.GONE);
        } else {
            // Any start mode other than exactly "yjh.device", including an unknown one, shows the
            // password row.
            passwordLayout.setVisibility(View.VISIBLE);
        }
        avatarView = (CircleImageView)view.findViewById(R.id.civ_myinfo_myphoto);
        AvatarLoader.loadAvatar(avatarView, SdkInterfaceManager.getHostApplicationItf().get_me());

        nameText = (TextView)view.findViewById(R.id.tv_myinfo_myname);
        nameText.setText(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name());


        RelativeLayout rl_myphoto = (RelativeLayout)view.findViewById(R.id.rl_myinfo_myphoto);
        rl_myphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the shared host value to 1000 before the picker opens; onShow puts it back
                // to 1 when this screen is shown again.
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime",1000);
                photoPicker = new AvatarPicker(getOwner(), avatarView);
                photoPicker.showPickerDialog();
            }
        });

        RelativeLayout rl_myname = (RelativeLayout)view.findViewById(R.id.rl_myinfo_myname);
        rl_myname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation is by class name; when this screen returns, onShow rereads the name
                // so a change made on the name screen appears.
                MainFragmentController.getInstance().chgFragment(ModifyUserNameFragment.class.getName());
            }
        });

        ImageView iv_back = (ImageView)view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes "back" instead of a class name, the same request the text back control
                // and the other back handlers make.
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        TextView backView = (TextView) V.f(view,R.id.tv_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(ModifyPwdFragment.class.getName());
            }
        });


        return view;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Rereads the name on every show, so an edit made elsewhere appears without rebuilding the
        // view.
        nameText.setText(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name());
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are forwarded to the picker from the last photo-row tap, if there was one.
        // photoPicker is assigned only in that click handler.
        if (photoPicker != null) {
            photoPicker.onPickerResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getRealName() {
        return "Myinfo";
    }
}
