/*
 * Builds a settings screen that shows the current user's name, phone, avatar and cached VIP
 * status, and sends taps and remote-control digit keys to other pages through
 * MainFragmentController. VIP data moves one way: onShow requests it from the server, saveVipInfo
 * writes the reply to a file on external storage, and refreshVipInfo reads that file back through
 * readVipInfo to set the views. An update check creates an UpdateManager fed with updateHandler,
 * whose messages open, advance and close a local progress dialog. The field progressBar also marks
 * that this dialog is already built, so each new check resets it to null first.
 */
package com.obmevo.plugin.substitute.fragment3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.R;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.dialog.ActionSheetDialog;
import com.obmevo.plugin.substitute.dialog.ItemClickListener;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.entity.PeopleVipInfoGetParam;
import com.obmevo.plugin.substitute.entity.PeopleVipInfoGetResult;
import com.obmevo.plugin.substitute.fragment.AboutusFragment;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.fragment.ModifyUserNameFragment;
import com.obmevo.plugin.substitute.fragment.MyOrderFragment;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.update.UpdateManager;
import com.obmevo.plugin.substitute.view.CircleImageView;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.util.JsonUtils;
import com.obmevo.util.LocalFilePreference;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 设置界面
 */
public class SubstituteSettingFragment extends BaseFragment {
    /**
     * Set in initView and rewritten on every onShow, so a name changed on another page appears
     * when this page is shown again.
     */
    TextView nameText;

    CircleImageView avatar;

    /**
     * vipTimeText, balanceLayout and vipPic are always shown or hidden together by refreshVipInfo.
     */
    private TextView vipTimeText;

    private TextView balanceText;
    private LinearLayout balanceLayout;
    private ImageView vipPic;

    /**
     * Dismissed by itemClickListener for every item other than the first.
     */
    private ActionSheetDialog popupMenu;


    /** 检查更新 */
    UpdateManager updateChecker;
    /** 下载进度条 */
    private ProgressBar progressBar;
    /**
     * Progress dialog built by updateHandler; it is separate from updateChecker.updateDialog,
     * which belongs to UpdateManager, and onKeyDown checks both.
     */
    private Dialog updateDialog;

    int counter = 0;

    /**
     * Receives progress from UpdateManager through msg.what: 0 builds and shows the progress
     * dialog, 101 closes it, and any other value is taken as the progress itself, so what = 42
     * sets the bar to 42.
     */
    Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                // 生成下载进度条对话框
                // 下载进度条
                if (progressBar == null) {
                    // Building only while progressBar is null keeps repeated 0 messages from
                    // stacking dialogs; the app back button stays hidden while the dialog is up
                    // and is restored by the dismiss listener below.
                    CommonUtils.hideAppBackBtn();

                    AlertDialog.Builder builder = new AlertDialog.Builder(getOwner());
                    builder.setTitle(StringResolver.getString(R.string.updating));
                    View v = LayoutInflater.from(getOwner()).inflate(R.layout.download_process, null);
                    progressBar = (ProgressBar) v.findViewById(R.id.update_progress);

                    builder.setView(v);
                    // Cancelling closes the dialog and asks the host to stop the download through
                    // hostMethod with "cancel_update".
                    builder.setNegativeButton(StringResolver.getString(R.string.cancel_), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 取消下载并停止下载
                            dialog.dismiss();
                            SdkInterfaceManager.getHostApplicationItf().hostMethod("cancel_update", null, null);
                            return;
                        }
                    });
                    try {
                        // When the "tvdev" function is on, this second setNegativeButton replaces
                        // the first one, with the "2--->" prefix that matches digit key 2 in
                        // onKeyDown, which does the same cancel. An exception from the check is
                        // only logged and the plain button stays.
                        if (CommonUtils.judgeFunction("tvdev")) {
                            builder.setNegativeButton("2--->" + StringResolver.getString(R.string.cancel_), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // 取消下载并停止下载
                                    dialog.dismiss();
                                    SdkInterfaceManager.getHostApplicationItf().hostMethod("cancel_update", null, null);
                                    return;
                                }
                            });
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    updateDialog = builder.create();
                    // Not cancelable, so only the button, a 101 message or digit key 2 closes it.
                    updateDialog.setCancelable(false);
                    updateDialog.show();

                    CommonUtils.hideDialogUIMenu(updateDialog);
                    // Whenever the dialog closes, by any route, the app back button returns and
                    // the bottom system UI is hidden again.
                    updateDialog.setOnDismissListener(new OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            CommonUtils.showAppBackBtn();
                            CommonUtils.hideBottomUIMenu();
                        }

                    });
                }


            } else if (msg.what == 101) {
                // The null check lets a 101 message arrive before any 0 message without effect.
                if (updateDialog != null)
                    updateDialog.dismiss();
            } else {

                // Reached for every what other than 0 and 101; it depends on a 0 message having
                // built progressBar first.
                progressBar.setProgress(msg.what);
            }
        }

    };

    /**
     * Only the first item (position 0) resets the app: it deletes qm.ini in the ini directory,
     * clears the SDK shared preferences and asks the host to restart. Any other position just
     * closes popupMenu.
     */
    ItemClickListener itemClickListener = new ItemClickListener() {

        @Override
        public void onItemClick(Object back, int position) {

            if (position != 0) {
                popupMenu.dismiss();
                return;
            }

            // 删除配置文件、清空偏好设置后重启
            String fileName = LocalFilePreference.getIniFileDir(QMCoreApi.getParentFileName()).getAbsolutePath() + File.separator + "qm.ini";
            Log.i("LocalFilePreference", "iniPath=" + fileName);
            deleteIniFile(fileName);
            // Preferences are cleared after the file is deleted and before the restart, so the
            // restarted app finds neither.
            SdkPreferenceUtil.getInstance().clearSharePreference();
            SdkInterfaceManager.getHostApplicationItf().restart(true);
        }
    };



    /**
     * Returns true only when the path names an existing regular file and the delete succeeds; a
     * missing path or a directory returns false and nothing is touched.
     */
    public boolean deleteIniFile(String fileName) {
        File file = new File(fileName);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }

        return false;
    }



    @Override
    protected View initView(LayoutInflater inflater,
                            ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_jh_subtitute_setting, container, false);


        avatar = (CircleImageView) rootView.findViewById(R.id.civ_subsetting_myphoto);
        AvatarLoader.loadAvatar(avatar, SdkInterfaceManager.getHostApplicationItf().get_me());

        nameText = (TextView) rootView.findViewById(R.id.tv_subsetting_myname);


        // The name is set in two passes: the first copies the user name, and the second swaps in
        // the not_named string when that name is null. If get_me() returns null, both calls throw,
        // the exceptions are caught, and the layout's default text stays.
        try {
            nameText.setText(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        try {
            if (SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name() == null)
                nameText.setText(StringResolver.getString(R.string.not_named));
        } catch (Exception e) {
        }

        nameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a logged-in user the name cannot be edited, so a disconnect toast is
                // shown instead of opening the rename page.
                if (SdkInterfaceManager.getHostApplicationItf().get_me() == null)
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.disconn_yjh));
                else
                    MainFragmentController.getInstance().chgFragment(ModifyUserNameFragment.class.getName());
            }
        });

        TextView tvPhoneNum = (TextView) rootView.findViewById(R.id.tv_subsetting_myphonenum);
        // Same pattern for the phone number; a null user leaves the default text.
        try {
            tvPhoneNum.setText(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }


        RelativeLayout qrcode = (RelativeLayout) rootView.findViewById(R.id.rl_master_setting_qrcode);
        qrcode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(BindFragment.class.getName());
            }
        });
        RelativeLayout ecp = (RelativeLayout) rootView.findViewById(R.id.rl_master_setting_ecp);
        ecp.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(EmergencyContactFragment.class.getName());
            }
        });

        RelativeLayout order = (RelativeLayout) rootView.findViewById(R.id.rl_master_setting_order);
        order.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(MyOrderFragment.class.getName());
            }
        });
        RelativeLayout unBind = (RelativeLayout) rootView.findViewById(R.id.rl_master_unbind);
        unBind.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unbinding needs a user with a phone number. No user gives the server-disconnect
                // toast, a user without a phone gives the unbind toast, and UnbindFragment opens
                // only otherwise. Digit key 4 in onKeyDown repeats this check.
                UserInfo user = SdkInterfaceManager.getHostApplicationItf().get_me();
                if (user != null) {
                    if (user.getUser_tel() != null)
                        MainFragmentController.getInstance().chgFragment(UnbindFragment.class.getName());
                    else
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.unbind));
                } else
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.disconn_yjh_server));
            }
        });





        RelativeLayout medication = (RelativeLayout) rootView.findViewById(R.id.rl_remind_medication);
        medication.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(MedicationFragment.class.getName());
            }
        });
        RelativeLayout emergency = (RelativeLayout) rootView.findViewById(R.id.rl_add_emergency);
        emergency.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                MainFragmentController.getInstance().chgFragment(AddEmergencyToolFragment.class.getName());
            }
        });


        RelativeLayout checkupdate = (RelativeLayout) rootView.findViewById(R.id.rl_master_setting_checkupdate);
        checkupdate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing progressBar makes the first what = 0 message of this check build a
                // fresh progress dialog.
                progressBar = null;
                // The "isuploading" entry in the host's global map blocks a second check while one
                // is marked running; this class only sets the entry and never removes it.
                if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("isuploading") != null)
                    return;
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isuploading", "1");

                CommonUtils.hideAppBackBtn();
                // Each check gets a new UpdateManager wired to updateHandler, and the reference is
                // kept so onKeyDown can drive its dialogs.
                updateChecker = new UpdateManager(getOwner(), null, updateHandler);
                updateChecker.checkVersion();
            }
        });


        RelativeLayout about_me = (RelativeLayout) rootView.findViewById(R.id.rl_subsetting_about);
        about_me.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(AboutusFragment.class.getName());
            }
        });

        // These four views are handed to refreshVipInfo, called here so the cached VIP state
        // appears before onShow fetches new data.
        vipPic = (ImageView) V.f(rootView, R.id.iv_vip_pic);
        balanceLayout = (LinearLayout) V.f(rootView, R.id.ll_yue);
        balanceText = (TextView) V.f(rootView, R.id.tv_yue);
        vipTimeText = (TextView) V.f(rootView, R.id.tv_vip_time);

        refreshVipInfo();
        return rootView;
    }

    /**
     * Shows whatever VIP data was last cached. An empty read hides the VIP badge, balance and due
     * date; otherwise vip_status 2 shows them and any other status hides them.
     */
    private void refreshVipInfo() {
        String body = readVipInfo();
        if (!body.equals("")) {
            try {
                PeopleVipInfoGetResult vipInfo = JsonUtils.jsonToBean(body, PeopleVipInfoGetResult.class);
                if (vipInfo.getVip_status() == 2) {
                    vipPic.setVisibility(View.VISIBLE);
                    balanceLayout.setVisibility(View.VISIBLE);
                    vipTimeText.setVisibility(View.VISIBLE);

                } else {
                    vipPic.setVisibility(View.GONE);
                    balanceLayout.setVisibility(View.GONE);
                    vipTimeText.setVisibility(View.GONE);

                }
                // The balance text is set even when its layout is hidden, so it is ready if the
                // status later becomes 2.
                balanceText.setText("余额：" + vipInfo.getBalance() + "元");

                String vipTime = vipInfo.getVip_due_time();
                // Only the part before the first space is kept, so a due time of "abc def" shows
                // as "abc到期". A null or empty value leaves the previous text.
                if (vipTime != null && !vipTime.equals(""))
                    vipTimeText.setText(vipTime.split(" ")[0] + "到期");
            } catch (Exception e) {
                // If the JSON cannot be parsed, the visibility set by an earlier call stays as it
                // was.
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            vipPic.setVisibility(View.GONE);
            balanceLayout.setVisibility(View.GONE);
            vipTimeText.setVisibility(View.GONE);

        }
    }

    @Override
    public void onShow() {
        super.onShow();
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1);


        // Refreshes name and avatar from the current user each time the page is shown. A null user
        // throws inside this block and is only logged, and the method then returns before fetching
        // VIP data.
        try {
            nameText.setText(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name());
            if (SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name() == null)
                nameText.setText(StringResolver.getString(R.string.not_named));

            AvatarLoader.loadAvatar(avatar, SdkInterfaceManager.getHostApplicationItf().get_me());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        UserInfo me = SdkInterfaceManager.getHostApplicationItf().get_me();
        if (me == null)
            return;
        PeopleVipInfoGetParam param = new PeopleVipInfoGetParam();
        param.setPeopleId(me.getPeople_id());
        // Requests VIP info for the user's people id. The screen is redrawn from the file rather
        // than from the reply, so when storage is not mounted, saveVipInfo only shows a toast,
        // readVipInfo returns "" and the VIP views end up hidden.
        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getpeoplevipinfo", "encodeInfo", param, new ResultCallback() {

            @Override
            public void processMessage(String body) {
                Log.e("sub", "GET_PEOPLE_VIP_INFO_URL=" + body);


                // Any exception from saving or redrawing is discarded, and the previous display
                // stays.
                try {
                    saveVipInfo(body);
                    refreshVipInfo();
                } catch (Exception e) {
                }
            }

            // Errors are ignored, so the cached VIP state stays on screen.
            @Override
            public void onError(int errorCode) {
            }

        });
    }

    /**
     * Writes the raw JSON reply to vipinfo.txt under the parent directory name plus "/ui" on
     * external storage, replacing earlier content. This method and readVipInfo both use the
     * platform default charset, so they stay in step.
     */
    public void saveVipInfo(String json) throws IOException {
        String subDir = QMCoreApi.getParentFileName() + "/ui";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File sd = Environment.getExternalStorageDirectory();
            String path = sd.getCanonicalPath() + "/" + subDir;
            File dir = new File(path);

            // mkdir creates only the last directory level; if the folders above it are absent,
            // FileOutputStream throws and the IOException goes to the caller.
            if (!dir.exists())
                dir.mkdir();

            FileOutputStream fos = new FileOutputStream(path + "/vipinfo.txt");
            try {
                fos.write(json.getBytes());
            } finally {
                fos.close();
            }
        } else
            Toast.makeText(getOwner(), "SD卡不存在或者不可读写", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Maps remote-control keys to the same actions as the taps; the logged labels give keycodes 7
     * to 16 as digit keys 0 to 9. Back is consumed here, and every other key, handled or not, is
     * still passed to the parent's onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                logDebug("up--->");
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    logDebug("down--->");
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                logDebug("left--->");
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                logDebug("right--->");
                break;
            case KeyEvent.KEYCODE_BACK:
                logDebug("back--->");
                // 返回键在此消费，不交给父类处理
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:

                logDebug("enter--->");

                break;
            case KeyEvent.KEYCODE_INFO:
                logDebug("info--->");
                break;
            case KeyEvent.KEYCODE_SETTINGS:
                logDebug("setting--->");
                break;

            case KeyEvent.KEYCODE_PAGE_UP:
            // Keycodes 88 and 87 share the page up and page down branches, which only log.
            case 88:
                logDebug("page up--->");
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case 87:
                logDebug("page down--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                logDebug("voice up--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                logDebug("voice down--->");
                break;
            case 7:
                logDebug("0--->");
                // Digit 0 sends the whole task to the background instead of opening a page.
                getOwner().moveTaskToBack(true);
                break;
            case 8:
                logDebug("1--->");
                try {
                    // Digit 1 confirms a pending update prompt: it closes UpdateManager's dialog,
                    // starts the update and cancels its timeout. Without a prompt on screen it
                    // opens BindFragment. When no check has run yet, updateChecker is null, so the
                    // exception lands in the catch, which opens the same page.
                    if (updateChecker.updateDialog != null
                            && updateChecker.updateDialog.isShowing()) {
                        updateChecker.updateDialog.dismiss();
                        updateChecker.startUpdate();

                        updateChecker.cancelTimeout();

                    } else {
                        MainFragmentController.getInstance().chgFragment(BindFragment.class.getName());
                    }
                } catch (Exception e) {
                    MainFragmentController.getInstance().chgFragment(BindFragment.class.getName());
                }
                break;
            case 9:
                logDebug("2--->");
                try {
                    // Digit 2 acts on the first match in order: confirm UpdateManager's prompt;
                    // cancel its download dialog by setting cancelled and sending message 4 to
                    // stateHandler; close this page's own progress dialog and cancel the host
                    // update; or else open EmergencyContactFragment, which also opens when any
                    // step throws.
                    if (updateChecker.updateDialog != null
                            && updateChecker.updateDialog.isShowing()) {
                        updateChecker.updateDialog.dismiss();
                        updateChecker.startUpdate();

                        updateChecker.cancelTimeout();
                    } else if (updateChecker.downloadDialog != null
                            && updateChecker.downloadDialog.isShowing()) {
                        // 取消下载并停止下载
                        updateChecker.downloadDialog.dismiss();
                        updateChecker.cancelled = true;
                        updateChecker.stateHandler.sendEmptyMessage(4);
                    } else if (updateDialog != null && updateDialog.isShowing()) {
                        // 取消下载并停止下载
                        updateDialog.dismiss();
                        SdkInterfaceManager.getHostApplicationItf().hostMethod("cancel_update", null, null);
                    } else
                        MainFragmentController.getInstance().chgFragment(EmergencyContactFragment.class.getName());
                } catch (Exception e) {
                    MainFragmentController.getInstance().chgFragment(EmergencyContactFragment.class.getName());
                }
                break;
            case 10:
                logDebug("3--->");

                MainFragmentController.getInstance().chgFragment(MyOrderFragment.class.getName());

                break;
            case 11:
                logDebug("4--->");

                UserInfo user = SdkInterfaceManager.getHostApplicationItf().get_me();
                if (user != null) {
                    if (user.getUser_tel() != null)
                        MainFragmentController.getInstance().chgFragment(UnbindFragment.class.getName());
                    else
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.unbind));
                } else
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.disconn_yjh_server));

                break;
            case 12:
                logDebug("5--->");

                MainFragmentController.getInstance().chgFragment(MedicationFragment.class.getName());

                break;
            case 13:
                logDebug("6--->");
                MainFragmentController.getInstance().chgFragment(AddEmergencyToolFragment.class.getName());

                break;
            case 14:
                logDebug("7--->");
                // Digit 7 repeats the check-update tap, including the progressBar reset and the
                // "isuploading" guard.
                progressBar = null;
                if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("isuploading") == null) {
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isuploading", "1");

                    CommonUtils.hideAppBackBtn();
                    updateChecker = new UpdateManager(getOwner(), null, updateHandler);
                    updateChecker.checkVersion();
                }
                break;
            case 15:
                logDebug("8--->");
                MainFragmentController.getInstance().chgFragment(AboutusFragment.class.getName());

                break;
            case 16:
                logDebug("9--->");

                break;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Receives every key label from onKeyDown; its body is empty, so nothing is written.
     */
    private void logDebug(String msg) {

    }

    /**
     * Returns the cached VIP JSON, or "" when storage is not mounted, the file is missing or any
     * read fails; refreshVipInfo treats "" as no VIP data.
     */
    public String readVipInfo() {
        String res = "";
        try {
            StringBuilder str = new StringBuilder("");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                String path = Environment.getExternalStorageDirectory().getCanonicalPath() + "/" + QMCoreApi.getParentFileName() + "/ui/vipinfo.txt";
                FileInputStream in = new FileInputStream(path);
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] b = new byte[1024];

                    int len = 0;

                    // Copies in 1024-byte chunks until read returns -1 at end of file, which the >
                    // 0 test also catches.
                    while ((len = in.read(b)) > 0) {
                        bos.write(b, 0, len);
                    }
                    str.append(bos.toString());
                } finally {
                    in.close();
                }
            }
            res = str.toString();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return res;
    }

    /**
     * Reports the fixed page name "JHSubtituteSetting".
     */
    @Override
    public String getRealName() {
        return "JHSubtituteSetting";
    }


}
