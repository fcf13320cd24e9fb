/*
 * Builds the plugin's settings screen. It inflates one layout, fills its labels from stored
 * preferences and from the host's current user, and wires each row to a screen switch through
 * MainFragmentController, either by fragment class name or by "back". Row visibility is decided
 * once in initView, from CommonUtils and QMCoreApi feature flags, preference values and the user's
 * bind type. onShow re-reads preferences and user data to refresh the labels each time the screen
 * returns. The view fields assigned in initView are shared with onShow, refreshMyName and the
 * handlers, so initView must run before them. Version checks report back through updateHandler,
 * which builds, advances and dismisses a progress dialog, while the restart sheet's listener
 * deletes the ini file, clears preferences and restarts the host.
 */
package com.obmevo.plugin.substitute.fragment3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.obmevo.plugin.substitute.dialog.ActionSheetDialog;
import com.obmevo.plugin.substitute.dialog.ItemClickListener;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.AboutusFragment;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.fragment.CommentFragment;
import com.obmevo.plugin.substitute.fragment.ModifyUserNameFragment;
import com.obmevo.plugin.substitute.fragment.MyInfoFragment;
import com.obmevo.plugin.substitute.fragment.MyOrderFragment;
import com.obmevo.plugin.substitute.fragment.SaveFlowFragment;
import com.obmevo.plugin.substitute.fragment.ScreenSetFragment;
import com.obmevo.plugin.substitute.fragment.WebShowFragment;
import com.obmevo.plugin.substitute.fragment2.AdvancedSetupFragment;
import com.obmevo.plugin.substitute.fragment2.Invite2Fragment;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.image.AvatarPicker;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.update.UpdateManager;
import com.obmevo.plugin.substitute.view.CircleImageView;
import com.obmevo.plugin.substitute.view.SwitchView;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.LocalFilePreference;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.File;

/**
 * Overrides five BaseFragment hooks (initView, onShow, getRealName, onActivityResult,
 * onDestroyView); all other state lives in fields assigned during initView or on later taps.
 */
public class SettingFragment extends BaseFragment{


    /**
     * Name label, written by initView, onShow and refreshMyName; refreshMyName posts its write to
     * the UI thread, so it is the one path that may be called from another thread.
     */
    TextView myName;
    CircleImageView myPhoto;

    /**
     * Shows the stored screenOrientation value as horizontal or vertical text, set in initView and
     * again in onShow.
     */
    TextView screenOrientationText;

    /**
     * Reflects the stored call-ring preference; its listener writes the preference back on every
     * toggle and tells the desk through a broadcast.
     */
    SwitchView callRingSwitch;
    /**
     * Copied from the preference once in initView through the assignment inside the if condition;
     * the switch listener changes the preference and the switch but never this field.
     */
    boolean callRingEnabled = false;

    /**
     * Stays null until the avatar is tapped; each tap replaces it with a new picker, so only the
     * most recent picker receives results forwarded by onActivityResult.
     */
    AvatarPicker photoPicker;

    /**
     * LED label, filled from the "LEDMode" preference in both initView and onShow.
     */
    private TextView ledModeText;
    /**
     * Video quality label; it is looked up in initView but its text is set only in onShow, from
     * the "vedioModel" preference.
     */
    private TextView videoModeText;


    /**
     * Rebuilt on every tap of the clear row; restartListener dismisses it for any item position
     * other than 0.
     */
    private ActionSheetDialog restartDialog;


    /**
     * Returns true only when the path names an existing regular file and File.delete succeeds; a
     * directory, a missing path or a failed delete all give false without throwing.
     */
    public boolean deleteFile(String path) {
        boolean flag = false;
        File file = new File(path);
        // 路径为文件且存在则进行删除
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View Vfrg = inflater.inflate(R.layout.fragment_subtitute_setting, container, false);
        ledModeText = (TextView) Vfrg.findViewById(R.id.tv_subsetting_led);
        // Default "2" means an unset preference shows the smart label; a stored value other than
        // "0", "1" or "2" matches no branch and leaves the layout's own text.
        String led = SdkPreferenceUtil.getInstance().getString("LEDMode", "2");
        TextView tv_back = (TextView) V.f(Vfrg, R.id.tv_back);
        tv_back .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        // Maps stored LED codes to labels: "2" smart, "0" close, "1" open. onShow repeats the same
        // mapping so edits made on the LED screen appear on return.
        if (led.equals("2")) {
            ledModeText.setText(StringResolver.resolve(R.string.smart));
        } else if (led.equals("0")) {
            ledModeText.setText(StringResolver.resolve(R.string.close));
        } else if (led.equals("1")) {
            ledModeText.setText(StringResolver.resolve(R.string.open));
        }
        /**
         * 清除配置并重启
         */
        TextView tv_clear = (TextView) Vfrg.findViewById(R.id.tv_subsetting_clear);
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet has a single confirm item, so restartListener sees position 0 for
                // confirm; the cancel text is passed separately and is not one of the items.
                restartDialog = new ActionSheetDialog(StringResolver.resolve(R.string.restart_app), null, StringResolver.resolve(R.string.cancel_), new String[]{StringResolver.resolve(R.string.ensure)}, null, getOwner(), ActionSheetDialog.DialogType.ActionSheet, restartListener);
                if (restartDialog != null) {
                    restartDialog.show();
                }

            }
        });
        // Kept as a field because onShow reloads the avatar into this same view.
        myPhoto = (CircleImageView) Vfrg.findViewById(R.id.civ_subsetting_myphoto);
        //首次加载头像
        AvatarLoader.loadAvatar(myPhoto, SdkInterfaceManager.getHostApplicationItf().get_me());
        myPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh picker per tap binds it to the current owner activity and this image
                // view, and the picker result comes back later through onActivityResult.
                photoPicker = new AvatarPicker(getOwner(), myPhoto);
                photoPicker.showPickerDialog();
            }
        });

        myName = (TextView) Vfrg.findViewById(R.id.tv_subsetting_myname);
        // get_me() may be null; the NullPointerException that follows is caught, and the label
        // keeps its layout text.
        try {
            myName.setText(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A second guarded read swaps a null name for the not-named text; an empty name is
            // kept as is here, whereas refreshMyName treats null and empty alike.
            if (SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name() == null)
                myName.setText(StringResolver.resolve(R.string.not_named));
        } catch (Exception e) {
        }
        myName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without current user info the rename screen is not opened and the user only sees
                // a toast.
                if (SdkInterfaceManager.getHostApplicationItf().get_me() == null) {
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.disconn_yjh));
                    return;
                }
                MainFragmentController.getInstance().chgFragment(ModifyUserNameFragment.class.getName());
            }
        });
        /**
         * 一件启动设置
         */
        RelativeLayout rl_subsetting_onekeybutton = (RelativeLayout) Vfrg.findViewById(R.id.rl_subsetting_onekeybutton);
        rl_subsetting_onekeybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(OneKeyButtonFragment.class.getName());
            }
        });
        /**
         * 提示灯设置
         */
        RelativeLayout rl_subsetting_led = (RelativeLayout) Vfrg.findViewById(R.id.rl_subsetting_led);
        rl_subsetting_led.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(LedSetFragment.class.getName());
            }
        });
        /**
         * 我的订单
         */
        RelativeLayout rl_master_setting_order = (RelativeLayout) Vfrg.findViewById(R.id.rl_master_setting_order);
        rl_master_setting_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment(MyOrderFragment.class.getName());
            }
        });
        // First hides the order row when "noshop" is on; the bind-type block below can then
        // override this for a known user.
        if (CommonUtils.judgeFunction("noshop")) {
            rl_master_setting_order.setVisibility(View.GONE);
        }
        /**
         * 判断是否为绑定用户，添加空指针判断
         */
        UserInfo userInfo = SdkInterfaceManager.getHostApplicationItf().get_me();
        View view = Vfrg.findViewById(R.id.line_s);
        if (userInfo != null) {
            int bind_type = SdkInterfaceManager.getHostApplicationItf().get_me().getBind_type();
            // The order row and its divider are shown only for bind type 1 with "noshop" off; for
            // example bind type 0 hides both even when "noshop" is off.
            if (bind_type == 1) {
                if (!CommonUtils.judgeFunction("noshop")) {
                    view.setVisibility(View.VISIBLE);
                    rl_master_setting_order.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                    rl_master_setting_order.setVisibility(View.GONE);
                }

            } else {
                view.setVisibility(View.GONE);
                rl_master_setting_order.setVisibility(View.GONE);
            }
        }
        /**
         * 免打扰模式
         */
        final RelativeLayout rl_no_disturb_mode = (RelativeLayout) Vfrg.findViewById(R.id.rl_no_disturb_mode);
        rl_no_disturb_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment(NoDisturbModeFragment.class.getName());
            }
        });
        /**
         * 用药提醒设置
         */
        final RelativeLayout rl_remind_medication = (RelativeLayout) Vfrg.findViewById(R.id.rl_remind_medication);
        rl_remind_medication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment(MedicationFragment.class.getName());
            }
        });
        /**
         * 自动转屏设置
         */
        final RelativeLayout rl_turn = (RelativeLayout) Vfrg.findViewById(R.id.rl_turn);
        rl_turn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment(TurnScreenFragment.class.getName());
            }
        });
        View rl_turn_line = Vfrg.findViewById(R.id.rl_turn_line);
        View rl_no_disturb_mode_line = Vfrg.findViewById(R.id.rl_no_disturb_mode_line);
        View rl_remind_medication_line = Vfrg.findViewById(R.id.rl_remind_medication_line);
        View rl_screen_saver_line = Vfrg.findViewById(R.id.rl_screen_saver_line);

        final RelativeLayout rl_screen_saver_setting = (RelativeLayout) Vfrg.findViewById(R.id.rl_screen_saver_setting);
        rl_screen_saver_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment(ScreenSaverFragment.class.getName());
            }
        });
        // Each optional row is toggled together with its divider line, so hiding a row never
        // leaves a stray separator behind.
        if (CommonUtils.judgeFunction("nodisturb")) {
            rl_no_disturb_mode.setVisibility(View.VISIBLE);
            rl_no_disturb_mode_line.setVisibility(View.VISIBLE);
        } else {
            rl_no_disturb_mode.setVisibility(View.GONE);
            rl_no_disturb_mode_line.setVisibility(View.GONE);
        }
        if (CommonUtils.judgeFunction("medication")) {
            rl_remind_medication.setVisibility(View.VISIBLE);
            rl_remind_medication_line.setVisibility(View.VISIBLE);
        } else {
            rl_remind_medication.setVisibility(View.GONE);
            rl_remind_medication_line.setVisibility(View.GONE);
        }
        if (CommonUtils.judgeFunction("screentrun")) {
            rl_turn.setVisibility(View.VISIBLE);
            rl_turn_line.setVisibility(View.VISIBLE);
        } else {
            rl_turn.setVisibility(View.GONE);
            rl_turn_line.setVisibility(View.GONE);
        }
        if (CommonUtils.judgeFunction("screensaver")) {
            rl_screen_saver_line.setVisibility(View.VISIBLE);
            rl_screen_saver_setting.setVisibility(View.VISIBLE);
        } else {
            rl_screen_saver_line.setVisibility(View.GONE);
            rl_screen_saver_setting.setVisibility(View.GONE);
        }

        /**
         * 主机屏幕设置
         */
        final RelativeLayout rl_master_screen_setting = (RelativeLayout) Vfrg.findViewById(R.id.rl_master_screen_setting);
        rl_master_screen_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment(ScreenSetupFragment.class.getName());
            }
        });
        View rl_master_screen_line = Vfrg.findViewById(R.id.rl_master_screen_line);
        // The master screen row is hidden only when "noble" is "1" and "usbconneted" is not "1";
        // for example noble "1" with usbconneted "1" still shows it.
        if (SdkPreferenceUtil.getInstance().getString("noble", "0").equals("1")
                && !SdkPreferenceUtil.getInstance().getString("usbconneted", "0").equals("1")) {
            rl_master_screen_setting.setVisibility(View.GONE);
            rl_master_screen_line.setVisibility(View.GONE);
        } else {
            rl_master_screen_setting.setVisibility(View.VISIBLE);
            rl_master_screen_line.setVisibility(View.VISIBLE);
        }

        /**
         * 高级设置
         */
        RelativeLayout rl_master_setting_advanced_setup = (RelativeLayout) Vfrg.findViewById(R.id.rl_master_setting_advanced_setup);
        rl_master_setting_advanced_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment(AdvancedSetupFragment.class.getName());
            }
        });


        /**
         * 设置我的号码
         */
        TextView myPhoneNum = (TextView) Vfrg.findViewById(R.id.tv_subsetting_myphonenum);
        try {
            // A null current user makes getUser_tel throw; the exception is caught and the phone
            // label keeps its layout text.
            myPhoneNum.setText(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
        } catch (Exception e) {
            e.printStackTrace();
        }

        /**
         * 我的信息设置
         */
        RelativeLayout rl_subsetting_myinfo = (RelativeLayout) Vfrg.findViewById(R.id.rl_subsetting_myinfo);
        rl_subsetting_myinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment(MyInfoFragment.class.getName());
            }
        });
        /**
         * 视频画质设置
         */
        videoModeText = (TextView) Vfrg.findViewById(R.id.tv_subsetting_video);

        // This row opens the flow-saving screen, where the video quality shown in videoModeText is
        // chosen.
        RelativeLayout rl_video = (RelativeLayout) Vfrg.findViewById(R.id.rl_mastersetting_saveflow);
        rl_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment(SaveFlowFragment.class.getName());
            }
        });
        /**
         * 屏幕设置
         */
        final RelativeLayout rl_screen = (RelativeLayout) Vfrg.findViewById(R.id.rl_subsetting_screen);
        rl_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment(ScreenSetFragment.class.getName());
            }
        });
        /**
         * 主机平台来电来信设置
         */
        callRingSwitch = (SwitchView) Vfrg.findViewById(R.id.sv_sub_remotesetting_ring);

        // The assignment inside the condition both stores the preference in callRingEnabled and
        // picks the initial switch state from it.
        if (callRingEnabled = SdkPreferenceUtil.getInstance().getCallringring()) {
            callRingSwitch.setState(true);
        } else {
            callRingSwitch.setState(false);
        }
        RelativeLayout rl_subsetting_timer = (RelativeLayout) Vfrg.findViewById(R.id.rl_subsetting_timer);
        rl_subsetting_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(LocalTimerFragment.class.getName());
            }
        });

        /**
         * 退出设置
         */
        TextView tv_exit = (TextView) Vfrg.findViewById(R.id.tv_subsetting_exit);
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the selected friend before the core API logs the user out and the host
                // exits, so nothing stale remains for the next session.
                SdkPreferenceUtil.getInstance().saveSelFriend(null);
                QMCoreApi.userExit();
                SdkInterfaceManager.getHostApplicationItf().exit();
            }
        });
        /**
         * 返回设置
         */
        ImageView iv_back = (ImageView) Vfrg.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        /**
         * 紧急联系人
         */
        RelativeLayout rl_master_setting_ecp = (RelativeLayout) Vfrg.findViewById(R.id.rl_master_setting_ecp);
        rl_master_setting_ecp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(EmergencyContactFragment.class.getName());
            }
        });
        /**
         * 我的解绑
         */
        TextView tv_unbind = (TextView) Vfrg.findViewById(R.id.tv_subsetting_unbind);
        tv_unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unbinding needs a known user with a phone number; a user without one gets the
                // unbind toast, and a missing user gets the server disconnect toast.
                UserInfo userInfo = SdkInterfaceManager.getHostApplicationItf().get_me();
                if (userInfo != null) {
                    if (userInfo.getUser_tel() != null) {
                        MainFragmentController.getInstance().chgFragment(UnbindFragment.class.getName());
                    } else {
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.unbind));
                    }

                } else {
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.disconn_yjh_server));
                }
            }
        });
        /**
         * 关于我们设置
         */
        RelativeLayout rl_subsetting_about = (RelativeLayout) Vfrg.findViewById(R.id.rl_subsetting_about);
        rl_subsetting_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment(AboutusFragment.class.getName());
            }
        });
        /**
         * 反馈
         */
        RelativeLayout rl_subsetting_feedback = (RelativeLayout) Vfrg.findViewById(R.id.rl_subsetting_feedback);
        rl_subsetting_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment(CommentFragment.class.getName());
            }
        });
        /**
         * 设置检查更新
         */
        final RelativeLayout rl_subsetting_checkupdate = (RelativeLayout) Vfrg.findViewById(R.id.rl_master_setting_checkupdate);
        rl_subsetting_checkupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the bar makes the next what==0 message from updateHandler build a new
                // progress dialog instead of reusing an earlier one.
                updateProgress = null;
                // The "isuploading" key in the host's global map acts as a busy flag; while it is
                // present, further taps do not start another version check.
                if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("isuploading") == null) {
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isuploading", "1");
                    CommonUtils.hideAppBackBtn();
                    // Passing updateHandler routes progress messages from UpdateManager into the
                    // dialog logic at the bottom of this class.
                    new UpdateManager(getOwner(), null, updateHandler).checkVersion();
                }
            }
        });
        /**
         * 设置帮助
         */

        RelativeLayout rl_subsetting_help = (RelativeLayout) Vfrg.findViewById(R.id.rl_subsetting_help);
        rl_subsetting_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                // Each web row passes the URL under "webUrl" and the title under "webTitle" in a
                // Bundle; WebShowFragment receives it through chgFragment.
                mBundle.putString("webUrl", getString(R.string.str_url_fun));
                mBundle.putString("webTitle", StringResolver.resolve(R.string.function_information));
                MainFragmentController.getInstance().chgFragment(WebShowFragment.class.getName(), mBundle);
            }
        });

        /**
         * 版本说明
         */

        RelativeLayout rl_master_setting_versiondescribe = (RelativeLayout) Vfrg.findViewById(R.id.rl_master_setting_versiondescribe);
        rl_master_setting_versiondescribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                mBundle.putString("webUrl", getString(R.string.str_url_ver));
                mBundle.putString("webTitle", StringResolver.resolve(R.string.release_notes));
                MainFragmentController.getInstance().chgFragment(WebShowFragment.class.getName(), mBundle);
            }
        });
        /**
         * 常用问题
         */
        RelativeLayout rl_subsetting_que = (RelativeLayout) Vfrg.findViewById(R.id.rl_subsetting_que);
        rl_subsetting_que.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                mBundle.putString("webUrl", getString(R.string.str_url_que));
                mBundle.putString("webTitle", StringResolver.resolve(R.string.common_question));
                MainFragmentController.getInstance().chgFragment(WebShowFragment.class.getName(), mBundle);
            }
        });

        /**
         * 设置说明
         */
        LinearLayout ll_explain_1 = (LinearLayout) Vfrg.findViewById(R.id.ll_explain_1);
        // The explanation block is shown unless the "noexplain" flag is on.
        if (CommonUtils.judgeFunction("noexplain")) {
            ll_explain_1.setVisibility(View.GONE);
        } else {
            ll_explain_1.setVisibility(View.VISIBLE);
        }

        final RelativeLayout rl_master_setting_qrcode = (RelativeLayout) Vfrg.findViewById(R.id.rl_master_setting_qrcode);
        RelativeLayout rl_setting_add_contact = (RelativeLayout) Vfrg.findViewById(R.id.rl_setting_add_contact);
        rl_setting_add_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inviting a contact is blocked without user info, or when the user is known but
                // has no phone number.
                // Otherwise the user's id is stored as "curfriend" before opening the invite page.
                if (SdkInterfaceManager.getHostApplicationItf().get_me() == null) {
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.disconn_yjh));
                    return;
                }
                if (SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel() == null) {
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.no_bind_admin));
                    return;
                }
                // The current user's id is placed under "curfriend" before the switch so the
                // invite screen can find it in the global map.
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", SdkInterfaceManager.getHostApplicationItf().get_me().getId());
                MainFragmentController.getInstance().chgFragment(Invite2Fragment.class.getName());

            }
        });
        //绑定管理员二维码。
        rl_master_setting_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(BindFragment.class.getName());
            }
        });
        //绑定老人编码: the elder's code binds the device to a care institution
        Vfrg.findViewById(R.id.rl_setting_qrbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(QrBindFragment.class.getName());
            }
        });
        screenOrientationText = (TextView) Vfrg.findViewById(R.id.tv_subsetting_screen);
        // An unset preference defaults to "portrait"; any value other than "landscape", including
        // that default, shows the vertical label.
        if ("landscape".equals(SdkPreferenceUtil.getInstance().getString("screenOrientation", "portrait"))) {
            screenOrientationText.setText(StringResolver.resolve(R.string.horizontal));
        } else {
            screenOrientationText.setText(StringResolver.resolve(R.string.vertical));
        }

        // Both callbacks set the switch state themselves, then store the preference, toast, and
        // broadcast 1 for on or 0 for off under the call-ring action.
        callRingSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                callRingSwitch.setState(true);
                SdkPreferenceUtil.getInstance().setCallringring(true);
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.open_celling));
                CommonUtils.sendBdcastToDesk(1, "com.jalnevo.home.call.ring", "callring");
            }

            @Override
            public void toggleToOff() {
                callRingSwitch.setState(false);
                SdkPreferenceUtil.getInstance().setCallringring(false);
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.close_celling));
                CommonUtils.sendBdcastToDesk(0, "com.jalnevo.home.call.ring", "callring");
            }
        });
        int versionNum1 = SdkPreferenceUtil.getInstance().getVersionNum1();
        int versionNum2 = SdkPreferenceUtil.getInstance().getVersionNum2();

        Object usbDeviceTypeFlag = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("usbDeviceTypeFlag");
        // Joins the two version parts with the minor part padded to two digits: 4 and 6 give
        // "406", 4 and 60 give "460", and 4 and 123 give "4123".
        String verson = versionNum1 + (versionNum2 < 10 ? "0" + versionNum2 : String.valueOf(versionNum2));
        RelativeLayout rl_add_emergency = (RelativeLayout) V.f(Vfrg, R.id.rl_add_emergency);
        Log.e("sub", "verson=" + Integer.valueOf(verson) + "," + usbDeviceTypeFlag);
        // The add-emergency row stays hidden only when the joined version is below 460 and no USB
        // device type flag is set; with "406" and a flag present it is shown.
        if (Integer.valueOf(verson) < 460 && usbDeviceTypeFlag == null) {
            rl_add_emergency.setVisibility(View.GONE);
        } else {
            rl_add_emergency.setVisibility(View.VISIBLE);
            // The click listener is attached only in the visible branch, so a hidden row has no
            // handler.
            rl_add_emergency.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainFragmentController.getInstance().chgFragment(AddEmergencyToolFragment.class.getName());
                }
            });
        }
        LinearLayout ll_1 = (LinearLayout) V.f(Vfrg, R.id.ll_1);
        LinearLayout ll_2 = (LinearLayout) V.f(Vfrg, R.id.ll_2);
        LinearLayout ll_3 = (LinearLayout) V.f(Vfrg, R.id.ll_3);
        LinearLayout ll_4 = (LinearLayout) V.f(Vfrg, R.id.ll_4);
        LinearLayout ll_5 = (LinearLayout) V.f(Vfrg, R.id.ll_5);
        LinearLayout ll_6 = (LinearLayout) V.f(Vfrg, R.id.ll_6);
        LinearLayout ll_7 = (LinearLayout) V.f(Vfrg, R.id.ll_7);
        LinearLayout ll_8 = (LinearLayout) V.f(Vfrg, R.id.ll_8);
        LinearLayout ll_9 = (LinearLayout) V.f(Vfrg, R.id.ll_9);
        LinearLayout ll_10 = (LinearLayout) V.f(Vfrg, R.id.ll_10);
        LinearLayout ll_11 = (LinearLayout) V.f(Vfrg, R.id.ll_11);
        LinearLayout ll_12 = (LinearLayout) V.f(Vfrg, R.id.ll_12);
        LinearLayout ll_13 = (LinearLayout) V.f(Vfrg, R.id.ll_13);
        LinearLayout ll_14 = (LinearLayout) V.f(Vfrg, R.id.ll_14);
        LinearLayout ll_15 = (LinearLayout) V.f(Vfrg, R.id.ll_15);
        // Under the "amhg" flag only ll_2 is forced visible; ll_4 is not touched and keeps its
        // layout visibility, while the remaining groups are hidden.
        if (CommonUtils.judgeFunction("amhg")) {
            ll_1.setVisibility(View.GONE);
            ll_2.setVisibility(View.VISIBLE);
            ll_3.setVisibility(View.GONE);
            ll_5.setVisibility(View.GONE);
            ll_6.setVisibility(View.GONE);
            ll_7.setVisibility(View.GONE);
            ll_8.setVisibility(View.GONE);
            ll_9.setVisibility(View.GONE);
            ll_10.setVisibility(View.GONE);
            ll_11.setVisibility(View.GONE);
            ll_12.setVisibility(View.GONE);
            ll_13.setVisibility(View.GONE);
            ll_14.setVisibility(View.GONE);
            ll_15.setVisibility(View.GONE);
        }
        // These flag checks run after the "amhg" block, so they only hide more rows; none of them
        // can bring back a row hidden earlier.
        if (CommonUtils.judgeFunction("wdmj")) {
            rl_screen.setVisibility(View.GONE);
        }
        if (CommonUtils.judgeFunction("zdk")) {
            ll_7.setVisibility(View.GONE);
            ll_9.setVisibility(View.GONE);
        }
        // This flag is read through QMCoreApi rather than CommonUtils, unlike the other feature
        // checks in this method.
        if (QMCoreApi.judgeFunction("no433m")) {
            ll_10.setVisibility(View.GONE);
        }
        return Vfrg;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Each time the screen is shown, "iswitchtime" is set to 1 in the host's global map.
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1);
        // The null check skips the orientation refresh when onShow runs before initView has
        // assigned the label.
        if (screenOrientationText != null) {
            if ("landscape".equals(SdkPreferenceUtil.getInstance().getString("screenOrientation", "portrait"))) {
                screenOrientationText.setText(StringResolver.resolve(R.string.horizontal));
            } else {
                screenOrientationText.setText(StringResolver.resolve(R.string.vertical));
            }
        }
        try {
            // The name and avatar refresh share one try block, so a null user makes
            // get_me().getUser_name() throw before the avatar reload and leaves both unchanged.
            myName.setText(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name());
            if (SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name() == null)
                myName.setText(StringResolver.resolve(R.string.not_named));
            AvatarLoader.loadAvatar(myPhoto, SdkInterfaceManager.getHostApplicationItf().get_me());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String led = SdkPreferenceUtil.getInstance().getString("LEDMode", "2");
        if (led.equals("2")) {
            ledModeText.setText(StringResolver.resolve(R.string.smart));
        } else if (led.equals("0")) {
            ledModeText.setText(StringResolver.resolve(R.string.close));
        } else if (led.equals("1")) {
            ledModeText.setText(StringResolver.resolve(R.string.open));
        }
        // Maps stored video codes to labels: "6" 1080, "4" high, "2" standard, "1" fluency; unset
        // defaults to "1", and any other code leaves the text unchanged.
        String videoModel = SdkPreferenceUtil.getInstance().getString("vedioModel", "1");
        if ("6".equals(videoModel)) {
            videoModeText.setText(StringResolver.resolve(R.string.high_1080));
        } else if ("4".equals(videoModel)) {
            videoModeText.setText(StringResolver.resolve(R.string.high_definition));
        } else if ("2".equals(videoModel)) {
            videoModeText.setText(StringResolver.resolve(R.string.standard_definition));
        } else if ("1".equals(videoModel)) {
            videoModeText.setText(StringResolver.resolve(R.string.fluency));
        }
    }

    @Override
    public String getRealName() {
        // Returns a fixed name string regardless of the fragment's state.
        return "SubtituteSetting";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // photoPicker is created only when the avatar is tapped, and the picker result is
        // forwarded to that instance, if there is one.
        if (photoPicker != null) {
            photoPicker.onPickerResult(requestCode, resultCode, data);
        }
    }


    public void refreshMyName() {
        // Runs on the UI thread because it writes to myName; a null user leaves the label as it
        // is, and a null or empty name shows the unnamed text.
        getOwner().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SdkInterfaceManager.getHostApplicationItf().get_me() != null) {
                    String name = SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name();
                    myName.setText(TextUtils.isEmpty(name) ? StringResolver.resolve(R.string.unnamed) : name);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        boolean oldRingEnabled = callRingEnabled;
        SdkPreferenceUtil.getInstance().getCallringring();
    }

    /**
     * 下载进度
     */
    private ProgressBar updateProgress;
    /**
     * Created on the first what==0 message and dismissed on message 101 or by its cancel button.
     */
    private Dialog updateDialog;
    /**
     * Created with the no-argument constructor while the fragment is being built, so messages run
     * on that thread's looper. what 0 opens the dialog, 101 closes it, and any other value is
     * taken as progress.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is built only while updateProgress is null, so repeated what==0 messages
            // during one update do not stack dialogs.
            if (msg.what == 0) {
                if (updateProgress == null) {
                    CommonUtils.hideAppBackBtn();
                    // The dialog is built on the owner activity, which must still be alive when
                    // the message arrives.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getOwner());
                    builder.setTitle(StringResolver.resolve(R.string.updating));
                    View view = LayoutInflater.from(getOwner()).inflate(R.layout.download_process, null);
                    updateProgress = (ProgressBar) view.findViewById(R.id.update_progress);
                    builder.setView(view);
                    builder.setNegativeButton(StringResolver.resolve(R.string.cancel_), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Dismisses first, which triggers the dismiss listener that restores
                            // the back button, and then asks the host to stop the update through
                            // its "cancel_update" method.
                            SdkInterfaceManager.getHostApplicationItf().hostMethod("cancel_update", null, null);
                        }
                    });
                    updateDialog = builder.create();
                    // Not cancelable, so back or outside touches cannot close it; only the cancel
                    // button or a 101 message can.
                    updateDialog.setCancelable(false);
                    updateDialog.show();
                    CommonUtils.hideDialogUIMenu(updateDialog);
                    // Undoes the hideAppBackBtn calls made before the check and before showing the
                    // dialog, and hides the bottom UI menu again.
                    updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            CommonUtils.showAppBackBtn();
                            CommonUtils.hideBottomUIMenu();
                        }
                    });
                }
            } else if (msg.what == 101) {
                // The null check covers a 101 message that arrives when no dialog was ever opened.
                if (updateDialog != null) {
                    updateDialog.dismiss();
                }
            } else {
                // The message code is the progress itself: what 37 sets the bar to 37.
                updateProgress.setProgress(msg.what);
            }
        }
    };

    /**
     * Position 0 is the confirm item of restartDialog; every other position only closes the
     * dialog.
     */
    ItemClickListener restartListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object itemData, int position) {
            switch (position) {
                case 0:
                    // Builds the path of qm.ini inside the ini directory that LocalFilePreference
                    // returns for the core API's parent file name.
                    String iniPath = LocalFilePreference.getIniFileDir(QMCoreApi.getParentFileName()).getAbsolutePath() + File.separator + "qm.ini";
                    Log.i("LocalFilePreference", "iniPath=" + iniPath);
                    // The ini file is deleted and preferences cleared before the restart, so the
                    // app starts again from default settings; a missing file only makes deleteFile
                    // return false.
                    deleteFile(iniPath);
                    SdkPreferenceUtil.getInstance().clearSharePreference();
                    // The host restart is passed true; nothing after it in this case relies on the
                    // fragment still existing.
                    SdkInterfaceManager.getHostApplicationItf().restart(true);
                    break;
                default:
                    restartDialog.dismiss();
            }
        }
    };
}
