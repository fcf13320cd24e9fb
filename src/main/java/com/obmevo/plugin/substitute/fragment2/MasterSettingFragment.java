/*
 * Builds the account settings screen. It fills in the current user's avatar, name and phone from
 * the host application interface, shows or hides rows by user fields and a feature check, and
 * routes each row to MainFragmentController by fragment class name. Two dialogs handle leaving:
 * exitSheet is built once in initView and driven by the sheetListener field, and logoutSheet is
 * rebuilt on each click of the rl_mastersetting_logout row. Both sign-out paths clear the login
 * flag, the current user, the connection, the fragment stack and three global map keys before
 * opening LoginFragment. onShow refreshes the name and avatar.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jh.R;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.InitPluginService;
import com.obmevo.plugin.substitute.dialog.ActionSheetDialog;
import com.obmevo.plugin.substitute.dialog.ActionSheetDialog.DialogType;
import com.obmevo.plugin.substitute.dialog.ItemClickListener;
import com.obmevo.plugin.substitute.common.C2SMethod;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.fragment.MyInfoFragment;
import com.obmevo.plugin.substitute.fragment.MyOrderFragment;
import com.obmevo.plugin.substitute.fragment.CommentFragment;
import com.obmevo.plugin.substitute.fragment.WebShowFragment;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;

public class MasterSettingFragment extends BaseFragment {

    ImageView avatarView;
    TextView phoneText;
    TextView nameText;
    RelativeLayout orderLayout;
    RelativeLayout commentLayout;
    RelativeLayout settingLayout;
    RelativeLayout aboutUsLayout;
    RelativeLayout scanLayout;
    RelativeLayout privacyLayout;
    RelativeLayout logoutLayout;
    View orderLine1;
    View orderLine2;
    View orderLine3;
    View orderLine4;
    View orderLine5;
    LinearLayout profileLayout;
    RelativeLayout rechargeLayout;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_master_setting2, container, false);
        profileLayout = (LinearLayout) V.f(ret,R.id.ll_info);
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(MyInfoFragment.class.getName());
            }
        });
        avatarView=(ImageView) V.f(ret,R.id.civ_mastersetting_myphoto);
        // The avatar is loaded here and again in onShow, so a changed picture appears when the
        // screen is shown again.
        AvatarLoader.loadAvatar(avatarView, SdkInterfaceManager.getHostApplicationItf().get_me());

        nameText = (TextView) V.f(ret,R.id.tv_mastersetting_myname);
        // The name is set only when the host and user exist. If the user name itself is null, the
        // second check replaces it with the not-named string. With no host or no user, the
        // layout's own text stays.
        if(SdkInterfaceManager.getHostApplicationItf()!=null && SdkInterfaceManager.getHostApplicationItf().get_me()!=null)
            nameText.setText(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name());
        if(SdkInterfaceManager.getHostApplicationItf()!=null && SdkInterfaceManager.getHostApplicationItf().get_me()!=null
                && SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name()==null){
            nameText.setText(StringResolver.getString(R.string.not_named));
        }
        phoneText = (TextView) V.f(ret,R.id.tv_mastersetting_myphonenum);
        // The phone is read without null checks. Any exception, such as a missing user, is caught
        // and printed, so the rest of the view is still built and the field keeps its layout text.
        try {
            phoneText.setText(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        orderLayout = (RelativeLayout) V.f(ret,R.id.rl_mastersetting_order);
        orderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(MyOrderFragment.class.getName());
            }
        });
        orderLine1 =  V.f(ret,R.id.line_order_1);
        orderLine2 =  V.f(ret,R.id.line_order_2);
        // The order row and orderLine1/orderLine2 show only when a user is present and
        // service_provider_flag is not 1. A flag of 1, or no user, hides all three.
        if(SdkInterfaceManager.getHostApplicationItf().get_me()!=null && SdkInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()!=1){
            orderLine1.setVisibility(View.VISIBLE);
            orderLine2.setVisibility(View.VISIBLE);
            orderLayout.setVisibility(View.VISIBLE);
        }else{
            orderLine1.setVisibility(View.GONE);
            orderLine2.setVisibility(View.GONE);
            orderLayout.setVisibility(View.GONE);
        }
        commentLayout = (RelativeLayout) V.f(ret,R.id.rl_master_setting_comment);
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(CommentFragment.class.getName());
            }
        });
        settingLayout = (RelativeLayout) V.f(ret,R.id.rl_master_setting);
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(GeneralSettingFragment.class.getName());
            }
        });
        // The handler reads exitSheet at click time, so it can be attached before exitSheet is
        // created just below.
        TextView exitBtn = (TextView) ret.findViewById(R.id.tv_master_exit);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitSheet != null) {
                    exitSheet.show();
                }
            }
        });
        // Items are, in order, log out at position 0 and exit immediately at position 1, the
        // positions sheetListener switches on. sheetListener is a field initializer, so it is
        // already set before initView runs.
        exitSheet = new ActionSheetDialog(null, null, StringResolver.getString(R.string.cancel_),
                new String[]{StringResolver.getString(R.string.log_out),StringResolver.getString(R.string.exit_immediately)}, null, MasterSettingFragment.this.getOwner(), DialogType.ActionSheet, sheetListener);

        aboutUsLayout = (RelativeLayout) V.f(ret,R.id.tv_mastersetting_aboutus);
        aboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(AboutFragment.class.getName());
            }
        });
        privacyLayout = (RelativeLayout) V.f(ret,R.id.rl_mastersetting_privacy);
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page address and title travel to WebShowFragment in the webUrl and webTitle
                // bundle keys.
                Bundle bd = new Bundle();
                String url = "http://www.company.example/?page_id=2400";
                bd.putString("webUrl",url);
                bd.putString("webTitle", "隐私声明");
                MainFragmentController.getInstance()
                        .chgFragment(WebShowFragment.class.getName(), bd);
            }
        });
        logoutLayout = (RelativeLayout) V.f(ret,R.id.rl_mastersetting_logout);
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new alert is built on every click and replaces the previous logoutSheet, so
                // dismissDialogs and onDestroyView reach only the latest one.
                logoutSheet = new ActionSheetDialog(
                        "注销账户",
                        "注销账户后将无法再次登陆，确定要注销吗？",
                        null,
                        new String[] { StringResolver.getString(R.string.cancel_)},
                        new String[] {"注销" }, getOwner(),
                        DialogType.Alert, new ItemClickListener() {
                    @Override
                    public void onItemClick(Object dialogitf, int tag) {
                        // Only tag 1 acts; -1 and any other tag fall through to the dismiss below.
                        // Tag 1 first sends the reset-user request, then runs the same sign-out as
                        // position 0 of sheetListener, without the busy status or the friend-list
                        // reset.
                        if (tag != -1) {
                            if (tag == 1) {
                                SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/resetuserrequest", null, null, null);
                                // The login flag and current user are cleared before the logout
                                // command, and that command is issued before closeConnetion. The
                                // stack is emptied with removeAll, and the contactview, long and
                                // lat keys are removed, before LoginFragment is opened.
                                SdkPreferenceUtil.getInstance().setIsLogin(false);
                                SdkInterfaceManager.getHostApplicationItf().set_me(null);
                                SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/logout", null, null, null);
                                SdkInterfaceManager.getHostNetItf().closeConnetion();
                                InitPluginService.netTipState = InitPluginService.NET_TIP_UNSET;
                                MainFragmentController.getInstance().removeAll();
                                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
                                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("long");
                                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("lat");
                                MainFragmentController.getInstance().chgFragment(
                                        LoginFragment.class.getName());
                            }
                        }
                        // Runs for every tag, so the alert closes whether or not the account was
                        // reset.
                        logoutSheet.dismiss();
                    }
                }).setCancelable(true).setOnDismissListener(null);
                logoutSheet.show();
            }
        });

        scanLayout = (RelativeLayout) V.f(ret,R.id.rl_mastersetting_saoma);
        orderLine3 = V.f(ret,R.id.line_order_3);
        orderLine4 = V.f(ret,R.id.line_order_4);
        // The scan row, orderLine3 and orderLine4 show only for a present user whose user_category
        // is 4.
        if(SdkInterfaceManager.getHostApplicationItf().get_me()!=null && SdkInterfaceManager.getHostApplicationItf().get_me().getUser_category()==4){
            scanLayout.setVisibility(View.VISIBLE);
            orderLine3.setVisibility(View.VISIBLE);
            orderLine4.setVisibility(View.VISIBLE);
        }else{
            scanLayout.setVisibility(View.GONE);
            orderLine3.setVisibility(View.GONE);
            orderLine4.setVisibility(View.GONE);
        }
        scanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(QrOldMenFragment.class.getName());
            }
        });

        orderLine5 = V.f(ret,R.id.line_order_5);
        rechargeLayout = (RelativeLayout) V.f(ret,R.id.rl_mastersetting_cz);
        // orderLine3 is shared with the scan row. Here it is turned on but never hidden, so it is
        // visible when the user is category 4 or the recharge function is enabled. orderLine5 and
        // the recharge row follow only this check.
        if(CommonUtils.judgeFunction("recharge")){
            orderLine3.setVisibility(View.VISIBLE);
            orderLine5.setVisibility(View.VISIBLE);
            rechargeLayout.setVisibility(View.VISIBLE);
        }else{
            orderLine5.setVisibility(View.GONE);
            rechargeLayout.setVisibility(View.GONE);
        }
        rechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(RechargeFragment.class.getName());
            }
        });

        return ret;
    }

    protected ActionSheetDialog exitSheet;

    /**
     * Closes whichever of the two dialogs exists and is showing. logoutSheet stays null until its
     * row has been clicked.
     */
    public void dismissDialogs() {
        if (exitSheet != null) {
            if (exitSheet.isShowing()) {
                exitSheet.dismiss();
            }
        }
        if (logoutSheet != null){
            if (logoutSheet.isShowing()) {
                logoutSheet.dismiss();
            }
        }
    }
    /**
     * Handles exitSheet items by position: 0 signs out to LoginFragment, 1 asks the host
     * application to exit, and anything else only dismisses. Every branch ends by dismissing
     * exitSheet.
     */
    ItemClickListener sheetListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object dialogitf, int pos) {
            switch (pos) {
                case 0:
                    // For a category 4 user, busy status is sent first, and its callback ignores
                    // both the result and the error. The check reads get_me, so it must come
                    // before set_me(null) clears the user below.
                    if(SdkInterfaceManager.getHostApplicationItf().get_me()!=null && SdkInterfaceManager.getHostApplicationItf().get_me().getUser_category()==4){
                        C2SMethod.setBusyStatus(new ResultCallback() {
                            @Override
                            public void processMessage(String message) {

                            }
                            @Override
                            public void onError(int code) {
                            }
                        });
                    }
                    SdkPreferenceUtil.getInstance().setIsLogin(false);
                    SdkInterfaceManager.getHostApplicationItf().set_me(null);
                    SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/logout", null, null, null);
                    SdkInterfaceManager.getHostNetItf().closeConnetion();
                    InitPluginService.netTipState = InitPluginService.NET_TIP_UNSET;
                    MainFragmentController.getInstance().removeAll();
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("long");
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("lat");
                    // Unlike the alert's reset path, this log out also replaces the friend list
                    // with an empty list.
                    SdkInterfaceManager.getHostApplicationItf().set_friendList(new ArrayList<>());
                    MainFragmentController.getInstance().chgFragment(
                            LoginFragment.class.getName());
                    break;
                case 1:
                    if(SdkInterfaceManager.getHostApplicationItf().get_me()!=null && SdkInterfaceManager.getHostApplicationItf().get_me().getUser_category()==4){
                        C2SMethod.setBusyStatus(new ResultCallback() {
                            @Override
                            public void processMessage(String message) {

                            }

                            @Override
                            public void onError(int code) {
                            }
                        });
                    }
                    // Exit does not clear the login flag or the stored user. Only the busy status,
                    // for category 4, is sent before the host exits.
                    SdkInterfaceManager.getHostApplicationItf().exit();
                    break;
                default:
                    break;
            }
            exitSheet.dismiss();
        }
    };

    @Override
    public void onShow() {
        super.onShow();
        try {
            // The name is refreshed each time the screen is shown. Concatenating with "" turns a
            // null name into the text "null", which the next check replaces with the not-named
            // string. A missing host or user throws inside the try and is printed.
            nameText.setText(""+SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name());
            if(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name()==null){
                nameText.setText(StringResolver.getString(R.string.not_named));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // The avatar refresh sits outside the try, so it runs even when the name update threw.
        AvatarLoader.loadAvatar(avatarView, SdkInterfaceManager.getHostApplicationItf().get_me());
    }

    protected ActionSheetDialog logoutSheet;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // On teardown, both dialogs are closed in the same way as dismissDialogs, so neither
        // outlives the view.
        if (logoutSheet != null) {
            if (logoutSheet.isShowing()) {
                logoutSheet.dismiss();
            }
        }
        if (exitSheet != null) {
            if (exitSheet.isShowing()) {
                exitSheet.dismiss();
            }
        }
    }

    @Override
    public String getRealName() {
        // Fixed identifier for this screen, separate from the class name.
        return "MasterSetting2";
    }
}
