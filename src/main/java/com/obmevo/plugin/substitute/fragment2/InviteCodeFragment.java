/*
 * Shows a screen whose title is a numeric invite code computed from the signed-in user. It also
 * has a close control that navigates back and a button that opens a fixed web page inside
 * WebShowFragment. All of the work happens in initView, and the click handlers only ask
 * MainFragmentController to switch fragments.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.fragment.WebShowFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class InviteCodeFragment extends BaseFragment {
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_master_invitecode,container,false);
        TextView tv_title= (TextView) v.findViewById(R.id.tv_master_invitecode_content_title);
        String str="";
        UserInfo ui = SdkInterfaceManager.getHostApplicationItf().get_me();
        // With id 1000 and a phone number ending in '7' (char code 55), the code is 1055; the user
        // must have a non-empty phone number, because the next step reads its last character.
        long id=ui.getId();
        // Invite code: user id plus the char code of the last phone character
        long tid = id + ui.getUser_tel().charAt(ui.getUser_tel().length() - 1);
        // Concatenating with the empty string turns the long into its decimal text.
        tv_title.setText(str+tid);
        ImageView iv_close= (ImageView) v.findViewById(R.id.iv_master_invitecode_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the "back" command to the controller instead of a fragment class name.
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        TextView tv_go= (TextView) v.findViewById(R.id.tv_master_invitecode_go);
        tv_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String webUrl = "http://vendor.example/appmenu/ph_buy.htm";
                // The web fragment receives its address and title through the "webUrl" and
                // "webTitle" bundle keys.
                Bundle args = new Bundle();
                args.putString("webUrl", webUrl);
                args.putString("webTitle", StringResolver.getString(R.string.hardware_store));
                MainFragmentController.getInstance().chgFragment(WebShowFragment.class.getName(), args);
            }
        });
        return v;
    }

    @Override
    public String getRealName() {
        return "InviteCode";
    }
}
