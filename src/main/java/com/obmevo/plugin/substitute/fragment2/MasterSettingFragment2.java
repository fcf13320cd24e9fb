/*
 * Builds the main settings screen: initView inflates the layout, shows or hides rows based on
 * CommonUtils.judgeFunction feature checks and on the host's current user, and wires each row to
 * MainFragmentController navigation by fragment class name. The avatar row creates an AvatarPicker
 * on demand, and onActivityResult forwards picker results to it. The check-update row asks the
 * host to run "check_main_update" and passes updateHandler, which drives a progress dialog from
 * message codes. The exit row opens an action sheet whose listener either logs out and shows the
 * login fragment or asks the host to exit. onShow refreshes the name and avatar each time the
 * screen is shown again.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.plugin.substitute.InitPluginService;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.OnlyClickListener;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.dialog.ActionSheetDialog;
import com.obmevo.plugin.substitute.dialog.ItemClickListener;
import com.obmevo.plugin.substitute.fragment.AboutusFragment;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.fragment.CommentFragment;
import com.obmevo.plugin.substitute.fragment.ModifyUserNameFragment;
import com.obmevo.plugin.substitute.fragment.MyInfoFragment;
import com.obmevo.plugin.substitute.fragment.MyOrderFragment;
import com.obmevo.plugin.substitute.fragment.SaveFlowFragment;
import com.obmevo.plugin.substitute.fragment.ScreenSetFragment;
import com.obmevo.plugin.substitute.fragment.WebShowFragment;
import com.obmevo.plugin.substitute.fragment3.SubAlbumFragment;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.image.AvatarPicker;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.CircleImageView;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class MasterSettingFragment2 extends BaseFragment {
    CircleImageView avatarView;
    TextView nameView;

    /**
     * A new picker is stored here on every avatar tap, so onActivityResult and releasePopups
     * always reach the latest one; it stays null until the first tap.
     */
    AvatarPicker photoPicker;

    /**
     * Assigned only at the end of initView; the exit handler and the release methods check it for
     * null before use.
     */
    protected ActionSheetDialog actionSheet = null;
    private LinearLayout serviceLayout;
    /**
     * Progress bar inside the update dialog. It is reset to null on each check-update tap, so the
     * next 0 message from the host builds a new dialog.
     */
    private ProgressBar progressBar;
    /**
     * Update dialog created by updateHandler; it closes on a 101 message or through its cancel
     * button.
     */
    private Dialog progressDialog;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_master_setting, container, false);

        // The service row is hidden when judgeFunction returns true for "serviceapp", which is the
        // reverse of the donation row below, where true means visible.
        serviceLayout = (LinearLayout) V.f(view, R.id.service_no_need);
        if (CommonUtils.judgeFunction("serviceapp")) {
            serviceLayout.setVisibility(View.GONE);
        } else {
            serviceLayout.setVisibility(View.VISIBLE);
        }

        ((ImageView) view.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        avatarView = (CircleImageView) view.findViewById(R.id.civ_mastersetting_myphoto);
        // The avatar is loaded here and again in onShow, so a changed photo appears when the
        // screen is shown again.
        AvatarLoader.loadAvatar(avatarView, SdkInterfaceManager.getHostApplicationItf().get_me());
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is built per tap with the current owner and avatar view; the
                // previous picker is dropped.
                photoPicker = new AvatarPicker(getOwner(), avatarView);
                photoPicker.showPickerDialog();
            }
        });

        RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.rl_mastersetting_donation);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(DonationFragment.class.getName());
            }
        });
        if (CommonUtils.judgeFunction("donation")) {
            relativeLayout.setVisibility(View.VISIBLE);
        } else {
            relativeLayout.setVisibility(View.GONE);
        }

        nameView = (TextView) view.findViewById(R.id.tv_mastersetting_myname);
        // The name is set in two steps. The first writes the user's name when the host and user
        // exist. The second then overwrites it with the not-named placeholder when the user or the
        // name is null. Example: a user with a null name first gets setText(null), then the
        // placeholder.
        if (null != SdkInterfaceManager.getHostApplicationItf() && null != SdkInterfaceManager.getHostApplicationItf().get_me()) {
            nameView.setText(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name());
        }
        if (null == SdkInterfaceManager.getHostApplicationItf().get_me() || SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name() == null) {
            nameView.setText(StringResolver.getString(R.string.not_named));
        }
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(ModifyUserNameFragment.class.getName());
            }
        });

        TextView phoneNumTxt = (TextView) view.findViewById(R.id.tv_mastersetting_myphonenum);
        // If get_me() returns null, getUser_tel() throws a NullPointerException; the catch logs it
        // and leaves the text as the layout set it.
        try {
            phoneNumTxt.setText(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        //相册
        RelativeLayout rlAlbumLayout = (RelativeLayout) view.findViewById(R.id.rl_mastersetting_album);
        rlAlbumLayout.setOnClickListener(new OnlyClickListener() {
            @Override
            protected void onlyClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isNewPhoto", false);
                MainFragmentController.getInstance().chgFragment(SubAlbumFragment.class.getName(), bundle);
            }
        });

        //横竖屏方向
        RelativeLayout rlScreenLayout = (RelativeLayout) view.findViewById(R.id.rl_subsetting_screen);
        rlScreenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(ScreenSetFragment.class.getName());
            }
        });
        TextView tvScreen = (TextView) view.findViewById(R.id.tv_subsetting_screen);
        // Reads the saved orientation and defaults to "portrait" when none is stored. Only the
        // exact value "landscape" shows the horizontal label; any other value shows vertical.
        if ("landscape".equals(SdkPreferenceUtil.getInstance().getString("screenOrientation", "portrait"))) {
            tvScreen.setText(StringResolver.getString(R.string.horizontal));
        } else {
            tvScreen.setText(StringResolver.getString(R.string.vertical));
        }

        //我的信息
        RelativeLayout myInfoLayout = (RelativeLayout) view.findViewById(R.id.rl_mastersetting_myinfo);
        myInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(MyInfoFragment.class.getName());
            }
        });

        //我的订单
        UserInfo userInfo = SdkInterfaceManager.getHostApplicationItf().get_me();
        RelativeLayout orderLayout = (RelativeLayout) view.findViewById(R.id.rl_mastersetting_order);
        orderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(MyOrderFragment.class.getName());
            }
        });
        View orderLine = view.findViewById(R.id.line_s);
        // The order row and its divider are shown only when the user category is 0 or 1, the bind
        // type is 1, and judgeFunction is false for "noshop". Example: category 1 with bind type 1
        // and no "noshop" gives visible, while category 2 gives gone. With no current user,
        // neither view is touched, so both keep the layout's default visibility.
        if (null != userInfo) {
            if ((userInfo.getUser_category() == 1 || userInfo.getUser_category() == 0)
                    && SdkInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
                if (CommonUtils.judgeFunction("noshop")) {
                    orderLine.setVisibility(View.GONE);
                    orderLayout.setVisibility(View.GONE);
                } else {
                    orderLine.setVisibility(View.VISIBLE);
                    orderLayout.setVisibility(View.VISIBLE);
                }
            } else {
                orderLine.setVisibility(View.GONE);
                orderLayout.setVisibility(View.GONE);
            }
        }

        //省流量
        RelativeLayout saveFlowLayout = (RelativeLayout) view.findViewById(R.id.rl_mastersetting_saveflow);
        saveFlowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(SaveFlowFragment.class.getName());
            }
        });

        TextView exitTxt = (TextView) view.findViewById(R.id.tv_master_exit);
        exitTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionSheet != null) {
                    actionSheet.showSheet();
                }
            }
        });
        RelativeLayout commentLayout = (RelativeLayout) view.findViewById(R.id.rl_master_setting_comment);
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(CommentFragment.class.getName());
            }
        });

        ((RelativeLayout) view.findViewById(R.id.rl_mastersetting_invitecode)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(InviteCodeFragment.class.getName());
            }
        });

        RelativeLayout aboutLayout = (RelativeLayout) view.findViewById(R.id.tv_mastersetting_aboutus);
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(AboutusFragment.class.getName());
            }
        });

        RelativeLayout rl_master_setting_checkupdate = (RelativeLayout) view.findViewById(R.id.rl_master_setting_checkupdate);
        rl_master_setting_checkupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing progressBar makes the next 0 message from the host build a fresh
                // progress dialog instead of skipping it.
                progressBar = null;
                // updateHandler is the reply channel; the host posts progress codes to it, and the
                // handler interprets them.
                SdkInterfaceManager.getHostApplicationItf().hostMethod("check_main_update", null, updateHandler);
            }
        });

        RelativeLayout tv_mastersetting_shop = (RelativeLayout) view.findViewById(R.id.rl_mastersetting_shop);
        tv_mastersetting_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The URL comes from the fragment's own resources through getString, while the
                // title goes through StringResolver.
                bundle.putString("webUrl", getString(R.string.str_url_buy));
                bundle.putString("webTitle", StringResolver.getString(R.string.hardware_store));
                MainFragmentController.getInstance().chgFragment(WebShowFragment.class.getName(), bundle);
            }
        });

        RelativeLayout tv_mastersetting_help = (RelativeLayout) view.findViewById(R.id.tv_mastersetting_help);
        tv_mastersetting_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", getString(R.string.str_url_que));
                bundle.putString("webTitle", StringResolver.getString(R.string.common_question));
                MainFragmentController.getInstance().chgFragment(WebShowFragment.class.getName(), bundle);
            }
        });

        RelativeLayout rl_master_setting_versiondescribe = (RelativeLayout) view.findViewById(R.id.rl_master_setting_versiondescribe);
        rl_master_setting_versiondescribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", getString(R.string.str_url_ver));
                bundle.putString("webTitle", StringResolver.getString(R.string.new_version_info));
                MainFragmentController.getInstance().chgFragment(WebShowFragment.class.getName(), bundle);
            }
        });

        RelativeLayout rl_master_setting_advanced_setup = (RelativeLayout) view.findViewById(R.id.rl_master_setting_advanced_setup);
        rl_master_setting_advanced_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment(AdvancedSetupFragment.class.getName());
            }
        });

        RelativeLayout tv_mastersetting_intro = (RelativeLayout) view.findViewById(R.id.tv_mastersetting_intro);
        tv_mastersetting_intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", getString(R.string.str_url_fun));
                bundle.putString("webTitle", StringResolver.getString(R.string.function_information));
                MainFragmentController.getInstance().chgFragment(WebShowFragment.class.getName(), bundle);
            }
        });

        LinearLayout ll_explain_1 = (LinearLayout) view.findViewById(R.id.ll_explain_1);
        // The explanation section follows the same pattern as the service row: true from
        // judgeFunction hides it.
        if (CommonUtils.judgeFunction("noexplain")) {
            ll_explain_1.setVisibility(View.GONE);
        } else {
            ll_explain_1.setVisibility(View.VISIBLE);
        }

        //设置界面弹框
        actionSheet = new ActionSheetDialog(null, null, StringResolver.getString(R.string.cancel_),
                new String[]{StringResolver.getString(R.string.log_out), StringResolver.getString(R.string.exit_immediately)}, null,
                getOwner(), ActionSheetDialog.DialogType.ActionSheet, actionSheetListener);

        LinearLayout llAmhgGone = (LinearLayout) V.f(view, R.id.ll_amhg_gone);
        // The amhg section is only ever hidden here, never explicitly shown, so otherwise it keeps
        // the layout's visibility.
        if (CommonUtils.judgeFunction("amhg")) {
            llAmhgGone.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * The no-argument Handler constructor binds messages to the looper of the thread that
     * constructs the fragment. Message codes: 0 opens the progress dialog, 101 closes it, and any
     * other what value is used as the progress. Example: what=45 calls setProgress(45).
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) { // 开启进度条
                // Repeated 0 messages do nothing while progressBar is already set.
                if (progressBar == null) {
                    AlertDialog.Builder DownloadBuilder = new AlertDialog.Builder(getOwner());
                    DownloadBuilder.setTitle(StringResolver.getString(R.string.updating));
                    View progressViewLayout = LayoutInflater.from(getOwner()).inflate(R.layout.download_process, null);
                    progressBar = (ProgressBar) progressViewLayout.findViewById(R.id.update_progress);
                    DownloadBuilder.setView(progressViewLayout);
                    DownloadBuilder.setNegativeButton(StringResolver.getString(R.string.cancel_), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancelling dismisses the dialog locally and tells the host to stop
                            // through "cancel_update", with no reply handler.
                            SdkInterfaceManager.getHostApplicationItf().hostMethod("cancel_update", null, null);
                        }
                    });
                    progressDialog = DownloadBuilder.create();
                    // The dialog is not cancelable, so it closes only through the cancel button or
                    // a 101 message.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            } else if (msg.what == 101) { // 关闭进度框
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } else {
                progressBar.setProgress(msg.what);
            }
        }
    };

    /**
     * Dismisses both popups this screen can own: the action sheet only when it is showing, and the
     * most recent avatar picker dialog if one was ever created.
     */
    public void releasePopups() {
        if (actionSheet != null && actionSheet.isSheetShowing()) {
            actionSheet.dismissSheet();
        }
        if (null != photoPicker) {
            photoPicker.dismissDialog();
        }
    }

    @Override
    public void onShow() {
        // Re-reads the host's current user on each show, using the same two-step name logic as
        // initView, so a new name or avatar appears on return.
        super.onShow();
        if (null != SdkInterfaceManager.getHostApplicationItf().get_me()) {
            nameView.setText(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name());
        }
        if (null == SdkInterfaceManager.getHostApplicationItf().get_me() || SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name() == null) {
            nameView.setText(StringResolver.getString(R.string.not_named));
        }
        AvatarLoader.loadAvatar(avatarView, SdkInterfaceManager.getHostApplicationItf().get_me());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker results are forwarded only when a picker exists, which needs at least one avatar
        // tap; earlier results are dropped.
        if (photoPicker != null) {
            photoPicker.onPickerResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the action sheet is dismissed here; the picker dialog is left to releasePopups.
        if (actionSheet != null && actionSheet.isSheetShowing()) {
            actionSheet.dismissSheet();
        }
    }

    @Override
    public String getRealName() {
        return "MasterSetting";
    }

    /**
     * 设置界面弹框，事件监听
     */
    ItemClickListener actionSheetListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object item, int itemPosition) {
            // Positions follow the item array built in initView.
            switch (itemPosition) {
                case 0:
                    // Logout runs in this order: clear the login flag and the current user, then
                    // send "/app/logout" with no callback. Next it closes the connection, resets
                    // the network-tip state and removes all fragments from the controller. It then
                    // drops the "contactview", "long" and "lat" entries from the host's global map
                    // and finally shows LoginFragment. The logout command is sent before the
                    // connection is closed.
                    SdkPreferenceUtil.getInstance().setIsLogin(false);
                    SdkInterfaceManager.getHostApplicationItf().set_me(null);
                    SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/logout", null, null, null);
                    SdkInterfaceManager.getHostNetItf().closeConnetion();

                    InitPluginService.netTipState = InitPluginService.NET_TIP_UNSET;

                    MainFragmentController.getInstance().removeAll();

                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("long");
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("lat");

                    MainFragmentController.getInstance().chgFragment(LoginFragment.class.getName());
                    break;
                case 1:
                    SdkInterfaceManager.getHostApplicationItf().exit();
                    break;
                default:
                    break;
            }
            // The sheet is dismissed for every position, including unknown ones, after the chosen
            // action has run.
            actionSheet.dismissSheet();
        }
    };
}
