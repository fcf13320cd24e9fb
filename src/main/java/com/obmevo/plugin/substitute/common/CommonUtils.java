package com.obmevo.plugin.substitute.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.reflect.TypeToken;
import com.jh.R;
import com.obmevo.base.FragmentController;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.MsgInfo;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.common.c2s.FriendListResult;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.dialog.LogErrorDialog;
import com.obmevo.plugin.substitute.entity.CheckOLNotification;
import com.obmevo.plugin.substitute.entity.EmergencyToolBean;
import com.obmevo.plugin.substitute.entity.OnlinePaymentAppInfo;
import com.obmevo.plugin.substitute.entity.OnlinePaymentParam;
import com.obmevo.plugin.substitute.entity.VideoCallRecordInfo;
import com.obmevo.plugin.substitute.entity.VideoHistoryInfo;
import com.obmevo.plugin.substitute.entity.WirelessDeviceInfo;
import com.obmevo.plugin.substitute.fragment.CallFragment;
import com.obmevo.plugin.substitute.fragment3.BlackFragment;
import com.obmevo.plugin.substitute.fragment3.SubAlbumFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;
import com.obmevo.wdmj.fragment.WDMJCallFragment;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.apprtc.CallUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.entity.MessageBean;
import com.jalnevo.qmsdk.listener.Conversation;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the plug-in's pages: feature flags, the owner window, the desk (launcher)
 * app, customer service and agency calls, and uploads of locally kept records.
 */
public class CommonUtils {

    /** Friend id of the agency (customer service) entry in the friend list. */
    private static final long AGENCY_ID = -2;
    private static final String DESK_PACKAGE = "com.jalnevo.home";
    /** How long a customer-service request waits for an operator to answer the online probe. */
    private static final long KEFU_TIMEOUT_MS = 10 * 1000;
    private static Handler kefuTimer;

    public static boolean judgeFunction(String name) {
        return QMCoreApi.judgeFunction(name);
    }

    /**
     * The host's folder name under the storage root (for example "qingmang").
     */
    public static String getAppParentFileName() {
        return SdkInterfaceManager.getHostApplicationItf().parentFileName();
    }

    /**
     * The whole file as UTF-8 text, or "" when it cannot be read.
     */
    public static String readFileData(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    public static boolean isEnLanguage() {
        return Locale.getDefault().getLanguage().equals("en");
    }

    /**
     * The device's time zone as a GMT offset, for example "GMT+08:00".
     */
    public static String getCurrentTimeZone() {
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = minutes < 0 ? '-' : '+';
        minutes = Math.abs(minutes);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, minutes / 60, minutes % 60);
    }

    /**
     * Timers are set in Beijing time whatever the device's zone.
     */
    public static String getBeiJingTimeZone() {
        return "GMT+08:00";
    }

    private static Activity owner() {
        FragmentController controller = MainFragmentController.getInstance();
        return controller == null ? null : controller.getOwner();
    }

    private static Context app() {
        return SdkInterfaceManager.getHostApplicationItf().getApplication();
    }

    public static void hideSoftInput() {
        Activity activity = owner();
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * Hides the floating back button (global map "FloatDragView"), for example while a dialog is
     * up.
     */
    public static void hideAppBackBtn() {
        Object v = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("FloatDragView");
        if (v instanceof View) {
            ((View) v).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the floating back button again, except on the call and black pages, which hide it.
     */
    public static void showAppBackBtn() {
        Object v = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("FloatDragView");
        String tag = MainFragmentController.getInstance() == null ? null : MainFragmentController.getInstance().currentTag;
        if (v instanceof View && !"call_in".equals(tag) && !"call_out".equals(tag)
                && !BlackFragment.class.getName().equals(tag)) {
            ((View) v).setVisibility(View.VISIBLE);
        }
    }

    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    /**
     * Hides the navigation bar of the owner window until the user swipes it in.
     */
    public static void hideBottomUIMenu() {
        Activity activity = owner();
        if (activity != null) {
            hideUIMenu(activity.getWindow());
        }
    }

    public static void hideDialogUIMenu(Dialog dialog) {
        hideUIMenu(dialog.getWindow());
    }

    private static void hideUIMenu(Window window) {
        if (window != null) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | IMMERSIVE);
        }
    }

    /**
     * Shows a message dialog over the owner window; the caller sets its OK action.
     */
    public static LogErrorDialog showDialog(String message) {
        LogErrorDialog dialog = new LogErrorDialog(owner(), R.style.MyDialog, message);
        dialog.show();
        return dialog;
    }

    /**
     * Tells the desk app something: a broadcast with the given action and one int extra.
     */
    public static void sendBdcastToDesk(int value, String action, String key) {
        Intent intent = new Intent(action);
        intent.putExtra(key, value);
        app().sendBroadcast(intent);
    }

    /**
     * Calls customer service: asks every operator whether it is online (1012); the first to
     * answer (1013, see notify/CallStatusNotifyProcess, which acts while "agencyCall" is "1") is
     * called. Without an answer in 10 s the request ends with a notice.
     */
    public static void callKefu() {
        final UserInfo me = SdkInterfaceManager.getHostApplicationItf().get_me();
        if (me == null || me.getUser_online() != 2) {
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("wdmjcallfragment");
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.network_disconnected));
            return;
        }
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyCall", "1");
        ChatFragmentNavigator.showChatAndToast(StringResolver.getString(R.string.callservice));
        SdkInterfaceManager.getHostNetItf().c2s_cmd(PlugInC2SApi.GET_OPERATOR_LIST_URL, null, null, new ResultCallback() {
            @Override
            public void processMessage(String result) {
                FriendListResult listResult = JsonUtils.jsonToBean(result, FriendListResult.class);
                List<FriendInfo> operators = new ArrayList<FriendInfo>();
                if (listResult != null && listResult.getFriendlst() != null) {
                    for (FriendInfo f : listResult.getFriendlst()) {
                        if (!judgeFunction("nophoneservice") || (f.getClient_version() != null && f.getClient_version().contains("web"))) {
                            operators.add(f);
                        }
                    }
                }
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyService", operators);
                boolean asked = false;
                for (FriendInfo f : operators) {
                    if (f.getTopic_tome() != null) {
                        CheckOLNotification probe = new CheckOLNotification();
                        probe.setNotify_type(1012);
                        probe.setUid(me.getId());
                        probe.setTopic_tome(me.getTopic_tome());
                        probe.setTopic_aboutme(me.getTopic_aboutme());
                        probe.setClient_version(me.getClient_version());
                        SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(f.getTopic_tome(), probe);
                        asked = true;
                    }
                }
                if (!asked) {
                    endKefu(true);
                    return;
                }
                if (kefuTimer == null) {
                    kefuTimer = new Handler(Looper.getMainLooper());
                }
                kefuTimer.removeCallbacksAndMessages(null);
                kefuTimer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ("1".equals(SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyCall"))) {
                            String tag = MainFragmentController.getInstance().currentTag;
                            endKefu(!"call_in".equals(tag) && !"call_out".equals(tag));
                        }
                    }
                }, KEFU_TIMEOUT_MS);
            }

            @Override
            public void onError(int code) {
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("wdmjcallfragment");
                endKefu(false);
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.calling_fail));
            }
        });
    }

    private static void endKefu(boolean nobodyOnline) {
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyCall", "0");
        ChatFragmentNavigator.hideChat();
        if (nobodyOnline) {
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("wdmjcallfragment");
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.no_customer_service_online));
        }
    }

    /**
     * An iOS client answers through push, so it counts as reachable without an online probe.
     */
    public static boolean isIOS(FriendInfo friend) {
        return friend != null && friend.getClient_version() != null
                && friend.getClient_version().toLowerCase(Locale.US).contains("ios");
    }

    /**
     * The agency entry of the friend list (id -2) or one of the operators in "agencyService".
     */
    public static boolean isAgencyService(FriendInfo friend) {
        return friend != null && (friend.getFriend_id() == AGENCY_ID || getAgencyService(friend.getFriend_id()) != null);
    }

    @SuppressWarnings("unchecked")
    private static List<FriendInfo> agencyList() {
        Object list = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
        return list instanceof List ? (List<FriendInfo>) list : null;
    }

    /**
     * The operator with this id from "agencyService", or null.
     */
    public static FriendInfo getAgencyService(long id) {
        List<FriendInfo> list = agencyList();
        if (list != null) {
            for (FriendInfo f : list) {
                if (f.getFriend_id() == id) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the stored operator that has the same id.
     */
    public static void setAgencyService(FriendInfo friend) {
        List<FriendInfo> list = agencyList();
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getFriend_id() == friend.getFriend_id()) {
                list.set(i, friend);
                return;
            }
        }
    }

    /**
     * The friend list without the agency entry (organisations are not sent to other devices).
     */
    public static List<FriendInfo> getFriendWithOutOrg() {
        List<FriendInfo> result = new ArrayList<FriendInfo>();
        List<FriendInfo> friends = SdkInterfaceManager.getHostApplicationItf().get_friendList();
        if (friends != null) {
            for (FriendInfo f : friends) {
                if (f.getFriend_id() != AGENCY_ID) {
                    result.add(f);
                }
            }
        }
        return result;
    }

    /**
     * Calls a friend on the call page in use: the doctor call page while one is registered
     * ("wdmjcallfragment"), otherwise the normal one.
     */
    public static void selCallMod(FriendInfo friend) {
        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("wdmjcallfragment") == null) {
            startCallFragment(friend);
            return;
        }
        if (!meOnline()) {
            return;
        }
        SdkInterfaceManager.getHostApplicationItf().set_selFriend(friend);
        WDMJCallFragment page = WDMJCallFragment.createInstance(friend);
        if (page == null) {
            SdkInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
            return;
        }
        page.setIsCallOut(true);
        MainFragmentController.getInstance().chgFragment("call_out");
    }

    /**
     * Opens the call page calling this friend.
     */
    public static void startCallFragment(FriendInfo friend) {
        if (!meOnline()) {
            return;
        }
        SdkInterfaceManager.getHostApplicationItf().set_selFriend(friend);
        if (CallFragment.createInstance(friend) == null) {
            SdkInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
            return;
        }
        CallUtils.getInst().setIsCallOut(true);
        MainFragmentController.getInstance().chgFragment("call_out");
    }

    private static boolean meOnline() {
        UserInfo me = SdkInterfaceManager.getHostApplicationItf().get_me();
        if (me != null && me.getUser_online() != 2) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.network_disconnected));
            return false;
        }
        return true;
    }

    /**
     * Full-width characters to their half-width forms ("ＡＢ１，" gives "AB1,").
     */
    public static String QtoB(String text) {
        if (text == null) {
            return null;
        }
        char[] c = text.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
                c[i] = (char) (c[i] - 0xFEE0);
            }
        }
        return new String(c);
    }

    /**
     * A mainland mobile number: 11 digits starting with 13-19.
     */
    public static boolean isCellPhone(String number) {
        return number != null && number.matches("1[3-9]\\d{9}");
    }

    /**
     * Whether the desk (launcher) app that takes this plug-in's broadcasts is installed.
     */
    public static boolean deskIsInstalled(Context context) {
        Context ctx = context != null ? context : app();
        try {
            ctx.getPackageManager().getPackageInfo(DESK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean xjbIsBg() {
        return SdkInterfaceManager.getHostApplicationItf().isBackground();
    }

    /**
     * Goes to the home screen (the desk app when it is the launcher).
     */
    public static void xjbBackToHome() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app().startActivity(home);
    }

    /**
     * Notes in "photoPlaying" whether the album is showing, before something else takes the
     * screen.
     */
    public static void setPhotoPlayState() {
        String tag = MainFragmentController.getInstance() == null ? null : MainFragmentController.getInstance().currentTag;
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("photoPlaying", SubAlbumFragment.class.getName().equals(tag));
    }

    /**
     * Reports an agency call that no operator answered.
     */
    public static void uploadAgencyMissed() {
        UserInfo me = SdkInterfaceManager.getHostApplicationItf().get_me();
        if (me == null) {
            return;
        }
        VideoCallRecordInfo info = new VideoCallRecordInfo();
        info.setCaller_id(me.getId());
        List<FriendInfo> peers = CallUtils.getInst().getPeer_info_list();
        if (peers != null && !peers.isEmpty()) {
            info.setCalled_id(peers.get(0).getFriend_id());
        }
        info.setCall_start_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        info.setCall_duration(0);
        info.setCall_type(3);
        SdkInterfaceManager.getHostNetItf().c2s_cmd(PlugInC2SApi.UPLOAD_MISSED_CALL_RECORD_URL,
                PlugInC2SApi.UPLOAD_MISSED_CALL_RECORD_URL_PARAMETER, info, logCallback("uploadmissedcall"));
    }

    /**
     * Uploads the wireless tools kept in "emergencytools"/"etlist".
     */
    public static void uploadWDList() {
        SharedPreferences prefs = app().getSharedPreferences("emergencytools", Context.MODE_PRIVATE);
        List<EmergencyToolBean> tools = JsonUtils.jsonToList(prefs.getString("etlist", ""),
                new TypeToken<ArrayList<EmergencyToolBean>>() {
                }.getType());
        if (tools == null) {
            tools = new ArrayList<EmergencyToolBean>();
        }
        SdkInterfaceManager.getHostNetItf().c2s_cmd(PlugInC2SApi.UPLOAD_WD_LIST_URL, PlugInC2SApi.UPLOAD_WD_LIST_PARAMETER,
                new WirelessDeviceInfo(tools), logCallback("uploadwdlist"));
    }

    /**
     * Uploads the call records waiting in preference "tempvideohistory"; the uploaded ones are
     * taken off the list, records added meanwhile stay.
     */
    public static void uploadVideoHistory() {
        final List<VideoCallRecordInfo> records = pendingRecords();
        if (records.isEmpty()) {
            return;
        }
        VideoHistoryInfo info = new VideoHistoryInfo();
        info.setRecordInfo(records);
        SdkInterfaceManager.getHostNetItf().c2s_cmd(PlugInC2SApi.UPLOAD_VIDEO_HISTORY_LIST_URL,
                PlugInC2SApi.UPLOAD_VIDEO_HISTORY_LIST_URL_PARAMETER, info, new ResultCallback() {
                    @Override
                    public void processMessage(String result) {
                        List<VideoCallRecordInfo> now = pendingRecords();
                        List<VideoCallRecordInfo> rest = now.subList(Math.min(records.size(), now.size()), now.size());
                        SdkPreferenceUtil.getInstance().setString("tempvideohistory", JsonUtils.objectToJson(rest));
                    }

                    @Override
                    public void onError(int code) {
                        SdkInterfaceManager.getHostApplicationItf().addlog("uploadvideohistory error:" + code);
                    }
                });
    }

    private static List<VideoCallRecordInfo> pendingRecords() {
        List<VideoCallRecordInfo> list = JsonUtils.jsonToList(SdkPreferenceUtil.getInstance().getString("tempvideohistory", ""),
                new TypeToken<ArrayList<VideoCallRecordInfo>>() {
                }.getType());
        return list == null ? new ArrayList<VideoCallRecordInfo>() : list;
    }

    /**
     * Sends the text as a chat message to every friend (the agency entry excepted).
     */
    public static void sendMsgToAnim(String text) {
        for (FriendInfo f : getFriendWithOutOrg()) {
            MessageBean message = new MessageBean();
            message.setUid(f.getFriend_id());
            message.setMsg_type(1);
            message.setMsg_content(text);
            QMCoreApi.sendMessage(message, new Conversation.sendMsgListener() {
                @Override
                public void uploadStart() {
                }

                @Override
                public void uploadComplete(MsgInfo bean) {
                    SdkInterfaceManager.getHostApplicationItf().addlog("msg sent to " + bean.getReceiver_uid());
                }

                @Override
                public void uploadFailure(int errCode) {
                    SdkInterfaceManager.getHostApplicationItf().addlog("msg send error:" + errCode);
                }
            });
        }
    }

    /**
     * The text by SMS to the emergency contacts and as a chat message to the friends.
     */
    public static void sendSmsAndMsgToAnim(String text) {
        SendSmsUtils.sendSms(text);
        sendMsgToAnim(text);
    }

    /**
     * Shows or hides the network tip of the main window.
     */
    public static void showOrHideNetTips(boolean show) {
        final Activity activity = owner();
        if (activity == null) {
            return;
        }
        final int visibility = show ? View.VISIBLE : View.GONE;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View tip = activity.findViewById(R.id.tv_network);
                if (tip != null) {
                    tip.setVisibility(visibility);
                }
            }
        });
    }

    /**
     * Sends the SOS text by SMS once, when a failed emergency call asked for it ("needSendText").
     */
    public static void judgeSend(String text) {
        Object need = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("needSendText");
        if (Boolean.TRUE.equals(need)) {
            SendSmsUtils.sendSms(text);
        }
    }

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static Bitmap zoomImage(Bitmap image, double newWidth, double newHeight) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) (newWidth / image.getWidth()), (float) (newHeight / image.getHeight()));
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    /**
     * Size of a 720x1280 (portrait) panel scaled to fit the screen: which 0 gives the width, 1
     * the height.
     */
    public static int getScaleWOrH(int which) {
        DisplayMetrics dm = app().getResources().getDisplayMetrics();
        float scale = Math.min(dm.widthPixels / 720f, dm.heightPixels / 1280f);
        return (int) ((which == 0 ? 720 : 1280) * scale);
    }

    /**
     * Pays an amount through the host's Alipay: the server signs the order, the host pays it.
     */
    public static void payV2(String orderInfo, double amount) {
        UserInfo me = SdkInterfaceManager.getHostApplicationItf().get_me();
        if (me == null || amount <= 0) {
            return;
        }
        OnlinePaymentParam param = new OnlinePaymentParam();
        param.setUser_id(me.getId());
        param.setTrans_amount(amount);
        ChatFragmentNavigator.showChatAndToast("");
        SdkInterfaceManager.getHostNetItf().c2s_cmd(PlugInC2SApi.GET_ALIPAY_SIGN_URL, PlugInC2SApi.GET_ALIPAY_SIGN_PARAMETER, param,
                new ResultCallback() {
                    @Override
                    public void processMessage(String result) {
                        ChatFragmentNavigator.hideChat();
                        OnlinePaymentAppInfo signed = JsonUtils.jsonToBean(result, OnlinePaymentAppInfo.class);
                        SdkInterfaceManager.getHostApplicationItf().hostMethod("payByZFB", signed.getOrderString(),
                                new Handler(Looper.getMainLooper(), new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        if (msg.what == 11111) {
                                            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.success));
                                        } else if (msg.what == 22222) {
                                            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.fail));
                                        }
                                        return false;
                                    }
                                }));
                    }

                    @Override
                    public void onError(int code) {
                        ChatFragmentNavigator.hideChat();
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.fail) + "(" + code + ")");
                    }
                });
    }

    /**
     * Makes a list inside a scroll view as tall as all its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static ResultCallback logCallback(final String what) {
        return new ResultCallback() {
            @Override
            public void processMessage(String result) {
                SdkInterfaceManager.getHostApplicationItf().addlog(what + " ok");
            }

            @Override
            public void onError(int code) {
                SdkInterfaceManager.getHostApplicationItf().addlog(what + " error:" + code);
            }
        };
    }
}
