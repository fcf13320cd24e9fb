/*
 * Static entry point for an Android calling and messaging SDK. A key file in the app's assets is
 * checked before most setup and login runs. initCore installs the host network and RTC
 * implementations into SdkInterfaceManager, and the init methods then register notification
 * processors by type code; most other methods go through those implementations, so an init method
 * has to run first. An outgoing call made through callpeer stores the friend and renderer in
 * static fields, gets ICE servers from the global map or the server, and pings them through
 * PingUtil; pingHandler starts the call when the ping result arrives. Other state is shared
 * through static fields (ctx, api_key, the login credentials, the recorder) and through the host
 * application's global map.
 */
package com.jalnevo.qmsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.common.IceServer;
import com.obmevo.common.Notification;
import com.obmevo.common.NotificationTypeDef;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.common.c2c.VideoCtrl;
import com.obmevo.common.c2c.WebRtcNotification;
import com.obmevo.common.c2s.FunctionCodeInfo;
import com.obmevo.common.c2s.IceServerInfo;
import com.obmevo.common.c2s.RegistInfo;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugincommon.PluginCommon;
import com.obmevo.util.CipherUtil;
import com.obmevo.util.FileUtils;
import com.obmevo.util.JsonUtils;
import com.obmevo.util.PreferenceUtil;
import com.jalnevo.qmsdk.apprtc.CallUtils;
import com.jalnevo.qmsdk.common.Attendant;
import com.jalnevo.qmsdk.common.util.App;
import com.jalnevo.qmsdk.common.util.DumpExceptionUtil;
import com.jalnevo.qmsdk.common.util.PingUtil;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.conversation.ConversationMethod;
import com.jalnevo.qmsdk.entity.MessageBean;
import com.jalnevo.qmsdk.entity.NewBindReqNotification;
import com.jalnevo.qmsdk.listener.Conversation;
import com.jalnevo.qmsdk.listener.FriendListener;
import com.jalnevo.qmsdk.listener.VideoCallListener;
import com.jalnevo.qmsdk.listener.XJBVideoCallListener;
import com.jalnevo.qmsdk.mqtt.MqttUtil;
import com.jalnevo.qmsdk.net.Utilities;
import com.jalnevo.qmsdk.notification.NotificationService;
import com.jalnevo.qmsdk.notification.impl.BindRspSeccussNotificationProc;
import com.jalnevo.qmsdk.notification.impl.CallBusyNotificationProc;
import com.jalnevo.qmsdk.notification.impl.CheckMeNotificationProc;
import com.jalnevo.qmsdk.notification.impl.FlashlightOpenNotificationProc;
import com.jalnevo.qmsdk.notification.impl.FriendGETOKNotificationProc;
import com.jalnevo.qmsdk.notification.impl.NewMessageNotificationProc;
import com.jalnevo.qmsdk.notification.impl.OpenUploadMonitorNotificationProc;
import com.jalnevo.qmsdk.notification.impl.ReStartForceNotificationProc;
import com.jalnevo.qmsdk.notification.impl.StuckHeartBeat;
import com.jalnevo.qmsdk.notification.impl.UploadLogNotificationProc;
import com.jalnevo.qmsdk.notification.impl.UpushNotificationProc;
import com.jalnevo.qmsdk.notification.impl.WebRTCIINotificationImpl;
import com.jalnevo.qmsdk.notification.impl.WebRtcDataNotificationProc;
import com.jalnevo.qmsdk.plugin.HostNetImp;
import com.jalnevo.qmsdk.plugin.QMRtcImp;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.jalnevo.qmsdk.receiver.NetChangeReceiver;
import com.jalnevo.qmsdk.screenrecorder.AudioEncodeConfig;
import com.jalnevo.qmsdk.screenrecorder.ScreenRecorder2;
import com.jalnevo.qmsdk.screenrecorder.VideoEncodeConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SurfaceViewRenderer;

/**
 * Every member except exit() is static, so callers use the class itself rather than an instance.
 */
public class QMCoreApi {
    /**
     * Set by initQMCore and initActivityContext; judgeQMKey reads the key asset through it and
     * returns false while it is still null.
     */
    public static Context ctx;
    /**
     * Name of the folder under external storage where startRecordVideo writes videos; initCore
     * replaces it with the filePrefix it is given.
     */
    public static String parentFileName = "qingmang";
    /**
     * getCpuArchitecture matches this as a suffix, so "x86" matches but "x86_64" does not.
     */
    private static final String CPU_X86 = "86";
    private static final String CPU_ARMEABI = "armeabi";
    /**
     * Assigned only after the key check passes in initQMCore; loginHandler sends it as the vcode
     * when it registers a user automatically.
     */
    private static String api_key = "";


    /**
     * Returns one of the two tokens. On Lollipop and later it scans every supported ABI and
     * returns the x86 token if any ABI ends in "86"; earlier releases fall back to the os.arch
     * property.
     */
    public static String getCpuArchitecture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abis = Build.SUPPORTED_ABIS;
            for (String abi : abis) {
                if (abi.endsWith(CPU_X86)) {
                    return CPU_X86;
                }
            }
            return CPU_ARMEABI;
        }
        // A value such as "i686" ends in "86" and so maps to the x86 token; anything else maps to
        // the ARM token.
        String cpuABI = System.getProperty("os.arch");
        if (cpuABI.endsWith(CPU_X86)) {
            return CPU_X86;
        }
        return CPU_ARMEABI;
    }

    /**
     * Reads qmkey.txt from assets as JSON and decrypts its initKey field into a comma-separated
     * text. The first field must match the app's package prefix and the second is an end date in
     * yyyy/MM/dd form. Any exception, including a missing asset, bad JSON or a failed decrypt,
     * yields false.
     */
    private static boolean judgeQMKey() {
        try {
            if (ctx == null) {
                return false;
            }
            InputStream is = ctx.getResources().getAssets().open("qmkey.txt");
            // The buffer is sized from available() and filled by a single read; the text is
            // trimmed before JSON parsing.
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String text = new String(buffer, "UTF-8").trim();

            JSONObject obj = new JSONObject(text);
            Log.e("sub", "initKey=" + obj.getString("initKey"));
            String initKey = CipherUtil.getDataFromRSA(obj.getString("initKey"),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDZbLiPTK7DroLWtjjvz68JsIrxm94gRKAzb0B6+apNtqMgft+kPZFlUohIqBmuBAlNoxRyU9wxCzCPZuugG7L2ec6IUqb0cR5dVek5uCSwL3Cmw24hD6Wqw4A5hdkME2RjI4GzmFBB7PL/BDteLLfnhPJyQaY63kbhlwcGutvqMQIDAQAB",
                    "YOUR_RSA_PRIVATE_KEY");
            // A ".service" suffix is removed and the name is cut at its last dot, so
            // "com.a.b.service" becomes "com.a.b" and the prefix is "com.a".
            String pkgName = ctx.getPackageName().replace(".service", "");
            String packagePrefix = pkgName.substring(0, pkgName.lastIndexOf("."));
            // The first field is cut at the index taken from the package name, not from the field
            // itself. If the field is shorter than that index, substring throws and the catch
            // returns false.
            String prefix = initKey.split(",")[0].substring(0, pkgName.lastIndexOf("."));
            // 判断包名是否正确
            if (prefix.equals(packagePrefix)) {
                String endTimeString = initKey.split(",")[1];
                // The end date parses to midnight at the start of that day in the default time
                // zone, so the key fails from the first moment of its end date.
                Date endTime = new SimpleDateFormat("yyyy/MM/dd").parse(endTimeString);
                Date now = new Date();
                // 判断时间是否已过期
                if (endTime.getTime() < now.getTime()) {
                    return false;
                }
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }


    /**
     * Stores the context. Only when the key check passes does it create the plugin folder and
     * refresh the SSL keystore copied from assets.
     */
    public static void initActivityContext(Context context) {
        ctx = context;
        if (judgeQMKey()) {
            String plugindir = ctx.getFilesDir().getAbsolutePath() + "/plugin";
            File filePluginDir = new File(plugindir);
            if (!filePluginDir.exists()) {
                filePluginDir.mkdirs();
            }

            String newQMSdkVersion = null;
            try {
                // If the map has no entry, String.valueOf gives the text "null" rather than null,
                // so the package-name fallback below applies only when this lookup throws.
                newQMSdkVersion = String.valueOf(SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("plugin_verion"));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            if (newQMSdkVersion == null) {
                newQMSdkVersion = ctx.getPackageName();
            }
            // 检查Ssl的配置文件并更新
            File internalFile = new File(ctx.getFilesDir().getAbsolutePath() + "/ssl");
            if (!internalFile.exists()) {
                internalFile.mkdirs();
            }
            String sslPath = internalFile.getAbsolutePath();
            File sslFile = new File(sslPath + "/nginx.crt.bks");
            // The keystore is copied again when the stored version differs from the current one,
            // or when the file is missing or empty. The version is saved before the copy, so a
            // failed copy is retried only through the missing-or-empty test.
            if (!SdkPreferenceUtil.getInstance().getString("qmsdk_version", "").equals(newQMSdkVersion) || !sslFile.exists() || sslFile.length() == 0) {
                SdkInterfaceManager.getHostApplicationItf().addlog("copy ssl file");
                SdkPreferenceUtil.getInstance().setString("qmsdk_version", newQMSdkVersion);
                try {
                    FileUtils.copyAssetFileToFiles(ctx, "nginx.crt.bks", sslPath + "/nginx.crt.bks");
                } catch (IOException e) {
                    DumpExceptionUtil.DumpToLog(e);
                }
            }
        }
    }


    /**
     * Applies both server addresses to Utilities and saves them, so the next initCore can restore
     * them without this call.
     */
    public static void initIPAddress(String IP, String webIP) {
        Utilities.init(IP, webIP);
        SdkPreferenceUtil.getInstance().setString("xjbaddress", IP);
        SdkPreferenceUtil.getInstance().setString("xjbip", webIP);
    }

    public static String getApi_key() {
        return api_key;
    }

    /**
     * The order is the key check, initCore, initActivityContext (which checks the key again), then
     * the notification processors. The processors go to the HostNetImp that initCore has just
     * installed. If the key check fails, nothing is set up, not even api_key.
     */
    public static void initQMCore(Application ctx, String filePrefix, String api_key) {
        QMCoreApi.ctx = ctx;

        if (judgeQMKey()) {
            QMCoreApi.api_key = api_key;
            initCore(ctx, filePrefix);
            initActivityContext(ctx);
            try {

                // A no-argument Handler binds to the current thread's Looper, so this has to run
                // on a thread that has one. Otherwise the constructor throws, the catch swallows
                // it, and none of the processors below are registered.
                SdkInterfaceManager.getHostNetItf().setProcessor(new Handler());
                SdkInterfaceManager.getHostNetItf().addNotificationProcessor(2001, new WebRTCIINotificationImpl());
                SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1005, new CallBusyNotificationProc());
                SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1015, new StuckHeartBeat());
                SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1024, new NewMessageNotificationProc());
                SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1009, new BindRspSeccussNotificationProc());
                SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1031, new FriendGETOKNotificationProc());
                SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1011, new WebRtcDataNotificationProc());
                SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1043, new OpenUploadMonitorNotificationProc());
                SdkInterfaceManager.getHostNetItf().addNotificationProcessor(11, new UpushNotificationProc());

                // Marks this process as the key-checked SDK user; initXJBCore writes "0" to the
                // same entry.
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("sdkUser", "1");
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }


    }

    /**
     * Sets up the core without the key check and marks the user as "0" in the global map.
     */
    public static void initXJBCore(Context ctx, String filePrefix) {
        // Written before initCore, so the host application interface has to be set already at this
        // point.
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("sdkUser", "0");
        initCore(ctx, filePrefix);
    }

    /**
     * Same as the two-argument form, using "qingmang" as the preference and folder prefix.
     */
    public static void initXJBCore(Context ctx) {
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("sdkUser", "0");
        initCore(ctx, "qingmang");
    }

    public static String getParentFileName() {
        return parentFileName;
    }

    /**
     * Preferences and the App context are set first because MqttUtil is built from App's context.
     * HostNetImp is installed before the processors at the end are registered on it.
     */
    private static void initCore(Context ctx, String filePrefix) {
        PreferenceUtil.initPreference(ctx, filePrefix);
        CommonMethod.createInst(ctx);
        App.getInst().setContext(ctx);
        SdkInterfaceManager.setHostNetItf(new HostNetImp());
        SdkInterfaceManager.setQMRtcItf(new QMRtcImp());
        MqttUtil.getInstance(App.getInst().getContext());
        MqttUtil.startReconnect(false);
        // Saved addresses are restored only when both are non-empty; a single saved address is
        // ignored.
        String address = SdkPreferenceUtil.getInstance().getString("xjbaddress", "");
        String webAddress = SdkPreferenceUtil.getInstance().getString("xjbip", "");
        if (!address.equals("") && !webAddress.equals("")) {
            initIPAddress(address, webAddress);
        }

        // Every later recording path is built under this prefix.
        parentFileName = filePrefix;
        initUUID();

        NotificationService.instance();
        registReceiver(ctx);

        // A user already held in memory is marked online again on re-init.
        if (App.getInst().getUserMe() != null) {
            App.getInst().getUserMe().setUser_online(1);
        }

        // The message list is created only once, so a repeated init keeps the entries already
        // queued.
        if (App.getInst().getGlobalMap().get("new_msg_list") == null) {
            App.getInst().getGlobalMap().put("new_msg_list", new ArrayList<String>());
        }

        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(NotificationTypeDef.C2C_NOTIFY_TYPE_VIDEO_CTRL, new FlashlightOpenNotificationProc());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(NotificationTypeDef.S2C_NOTIFY_TYPE_UPUSH, new UpushNotificationProc());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(NotificationTypeDef.C2C_NOTIFY_TYPE_RESTART, new ReStartForceNotificationProc());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(NotificationTypeDef.C2C_NOTIFY_TYPE_CHECK_ME, new CheckMeNotificationProc());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(NotificationTypeDef.C2C_NOTIFY_TYPE_UPLOAD_LOG, new UploadLogNotificationProc());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(NotificationTypeDef.C2C_NOTIFY_TYPE_OPEN_UPLOAD_MONITOR, new OpenUploadMonitorNotificationProc());
    }


    /**
     * Creates a random device id on the first run only; later runs keep the persisted one.
     */
    private static void initUUID() {
        if (SdkPreferenceUtil.getInstance().getDevID().isEmpty()) {
            String deviceid = UUID.randomUUID().toString();
            SdkPreferenceUtil.getInstance().setDevID(deviceid);
        }
    }

    /**
     * Receiver and the context it was registered with, kept so the same pair is not registered
     * twice.
     */
    private static NetChangeReceiver netReceiver;
    private static Context netReceiverCtx;

    private static void registReceiver(Context ctx) {
        // A repeat call with the same context returns early. A different context registers a new
        // receiver, and the earlier one stays registered on its old context.
        if (netReceiver != null && netReceiverCtx == ctx) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        netReceiver = new NetChangeReceiver();
        netReceiverCtx = ctx;
        ctx.registerReceiver(netReceiver, intentFilter);
    }

    /**
     * Posts a logout, stops the MQTT client if one exists and clears the video callback. This is
     * the only instance method, so it needs an object to call it.
     */
    public void exit() {
        Utilities.doPost("/app/logout", null, null, null);
        if (MqttUtil.getInst() != null) {
            MqttUtil.getInst().finish();
        }
        App.getInst().setCallBack(null);
    }

    /**
     * Makes the user the current identity in App and installs the listener. A null user is still
     * passed to setMe, which replaces the current identity with null.
     */
    private static void regist(UserInfo user, VideoCallListener listen) {
        if (user != null) {
            // Servers whose username is over 30 characters are dropped, while a null username is
            // kept. A null or empty list is left as it is.
            LinkedList<IceServer> temlist = user.getIceServers();
            LinkedList<IceServer> list = new LinkedList<>();
            if (temlist != null && temlist.size() > 0) {
                for (IceServer i : temlist) {
                    if (i.getUsername() != null) {
                        if (i.getUsername().length() > 30)
                            continue;
                    }
                    list.add(i);
                }
                user.setIceServers(list);
            }
        }
        App.getInst().setMe(user);
        App.getInst().setCallBack(listen);
    }

    /**
     * Same ICE filtering as the other overload: servers whose username is longer than 30
     * characters are dropped. The only difference is that the listener goes into the XJB callback
     * slot.
     */
    private static void regist(UserInfo user, XJBVideoCallListener listen) {
        if (user != null) {
            LinkedList<IceServer> temlist = user.getIceServers();
            LinkedList<IceServer> list = new LinkedList<>();
            if (temlist != null && temlist.size() > 0) {
                for (IceServer i : temlist) {
                    if (i.getUsername() != null) {
                        if (i.getUsername().length() > 30)
                            continue;
                    }
                    list.add(i);
                }
                user.setIceServers(list);
            }
        }
        App.getInst().setMe(user);
        App.getInst().setXJBCallBack(listen);
    }


    /**
     * Topics are read as "<prefix>/<id>", so "u/42" gives friend id 42. A topic that fails to
     * parse leaves the id unset, but the topic is still used. A null attendant list becomes an
     * empty list, which still counts as a list in callOther.
     */
    public static void inviteOtherCall(SurfaceViewRenderer mSurfaceView, String othertopic, List<String> attendants) {
        FriendInfo mCurFriendInfo = new FriendInfo();
        try {
            mCurFriendInfo.setFriend_id(Long.valueOf(othertopic.split("/")[1]));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        mCurFriendInfo.setTopic_tome(othertopic);
        mCurFriendInfo.setUser_name("用户");

        List<FriendInfo> friendInfoList = null;

        if (attendants == null) {
            friendInfoList = new ArrayList<>();
        } else {
            friendInfoList = new ArrayList<>();
            for (String topic : attendants) {
                FriendInfo tempFriendInfo = new FriendInfo();
                try {
                    tempFriendInfo.setFriend_id(Long.valueOf(topic.split("/")[1]));
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                tempFriendInfo.setTopic_tome(topic);
                tempFriendInfo.setUser_name("用户");
                friendInfoList.add(tempFriendInfo);
            }
        }
        callOther(mSurfaceView, mCurFriendInfo, friendInfoList);
    }

    /**
     * Passes caller-built FriendInfo objects straight to callOther, with no topic parsing.
     */
    public static void inviteOtherCall(SurfaceViewRenderer mSurfaceView, FriendInfo mCurFriendInfo, List<FriendInfo> friendInfoList) {
        callOther(mSurfaceView, mCurFriendInfo, friendInfoList);
    }

    /**
     * When the target is not already a peer and an attendant list is given, builds that peer's
     * attendant list. It merges the current peers other than the target with the invited
     * attendants up to the target's position, removes duplicates and stores the result. It then
     * marks a call as being sent and starts it straight away, without the ICE lookup that callpeer
     * does.
     */
    private static void callOther(SurfaceViewRenderer mSurfaceView, FriendInfo mCurFriendInfo, List<FriendInfo> attendants) {
        long uid;
        try {
            // If the friend id cannot be read, the method returns before anything is sent.
            uid = mCurFriendInfo.getFriend_id();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return;
        }

        if (CallUtils.getInst().getPeerInfoById(uid) == null) {
            if (null != attendants) {
                List<Attendant> mAttendants = new ArrayList<>();

                // Stays 0 when the target is not among the attendants, and then only the first
                // attendant is added below.
                int attendants_index = 0;
                if (CallUtils.getInst().getPeer_info_list() != null
                        && CallUtils.getInst().getPeer_info_list().size() > 0) {
                    for (int i = 0; i < CallUtils.getInst().getPeer_info_list().size(); i++) {
                        FriendInfo peer_info = CallUtils.getInst().getPeer_info_list().get(i);
                        if (peer_info != null) {
                            Attendant atd = new Attendant(peer_info.getFriend_id(), peer_info.getTopic_tome(), "");
                            atd.setName(peer_info.getUser_name());
                            if (atd.getUid() != mCurFriendInfo.getFriend_id()) {
                                mAttendants.add(atd);
                            }
                        }
                    }
                }

                for (int i = 0; i < attendants.size(); i++) {
                    long finduid = 0;
                    try {
                        finduid = attendants.get(i).getFriend_id();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        // A single unreadable attendant id aborts the whole call, including the
                        // startCall at the end.
                        return;
                    }
                    if (finduid == uid) {
                        attendants_index = i;
                        break;
                    }
                }

                // Only entries at or before the target's index are added, with the flag "wait".
                // For [A, B, C] with target B, A is added, B is skipped as the target and C is
                // left out.
                for (int i = 0; i < attendants.size(); i++) {
                    if (i > attendants_index) {
                        break;
                    }
                    long finduid = 0;
                    try {
                        finduid = attendants.get(i).getFriend_id();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        return;
                    }
                    Attendant item = null;
                    if (uid != finduid) {
                        item = new Attendant(finduid, attendants.get(i).getTopic_tome(), "wait");
                        item.setName(attendants.get(i).getUser_name());
                    }
                    if (item != null) {
                        if (item.getUid() != mCurFriendInfo.getFriend_id()) {
                            mAttendants.add(item);
                        }
                    }
                }

                // The key is the uid joined to the topic as text. Entries with the same uid and
                // topic collapse into one, and the order is by string, so uid "12…" sorts before
                // "9…".
                Set<Attendant> sort = new TreeSet<>(new Comparator<Attendant>() {
                    @Override
                    public int compare(Attendant o1, Attendant o2) {
                        return (o1.getUid() + o1.getTopic()).compareTo(o2.getUid() + o2.getTopic());
                    }
                });
                sort.addAll(mAttendants);
                mAttendants.clear();
                mAttendants.addAll(sort);

                for (int i = 0; i < mAttendants.size(); i++) {
                    SdkInterfaceManager.getHostApplicationItf().addlog("info.getFriend_id()=" + mCurFriendInfo.getFriend_id() + "," + mAttendants.get(i).getUid() + "," + mAttendants.get(i).getFlag());
                }


                // Stored under the target's friend id, and only on this first-contact path.
                CallUtils.getInst().setAttendants(mCurFriendInfo.getFriend_id(), mAttendants);
            }
        }
        CallUtils.getInst().setSending(true);
        // startCall receives a fresh FriendInfo carrying only the id, name and topic, not the
        // caller's object.
        FriendInfo tempFriendInfo = new FriendInfo();
        try {
            tempFriendInfo.setFriend_id(mCurFriendInfo.getFriend_id());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        tempFriendInfo.setUser_name(mCurFriendInfo.getUser_name());
        tempFriendInfo.setTopic_tome(mCurFriendInfo.getTopic_tome());
        CallUtils.getInst().startCall(mSurfaceView, tempFriendInfo, true);
    }

    public static void sendByeToService(FriendInfo info) {
        CallUtils.getInst().sendByeToService(info);
    }

    /**
     * Parses the topic like inviteOtherCall, but goes through callpeer, so the call starts only
     * after the ICE servers have been fetched and pinged.
     */
    public static void inviteCall(String othertopic, SurfaceViewRenderer mSurfaceView) {
        FriendInfo info = new FriendInfo();
        try {
            info.setFriend_id(Long.valueOf(othertopic.split("/")[1]));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        info.setTopic_tome(othertopic);
        info.setUser_name("用户");
        callpeer(info, mSurfaceView);
    }

    public static void inviteCall(FriendInfo info, SurfaceViewRenderer mSurfaceView) {
        callpeer(info, mSurfaceView);
    }

    /**
     * Both fields are shared by callpeer, iceHandler and pingHandler. A second callpeer before the
     * ping answers replaces them, and the pending ping then starts a call with the newer values.
     */
    static FriendInfo curFriendInfo;
    static IceServerInfo info;

    /**
     * Built when the class loads, so it binds to the Looper of the thread that first uses
     * QMCoreApi. When the ping result arrives, servers that answered replace the list in sorted
     * order. An empty result keeps the unsorted list, and the call is started in either case.
     */
    static Handler pingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == PingUtil.pingId) {
                if (null != PingUtil.pingIceServer && !PingUtil.pingIceServer.isEmpty()) {
                    info.setIceServers(PingUtil.sortPingIceServer());
                    SdkInterfaceManager.getHostApplicationItf().addlog("callin pingtime : " + PingUtil.pingIceServer);

                    SdkInterfaceManager.getHostApplicationItf().addlog("ice service:" + toprint(info.getIceServers()));
                }
                CallUtils.getInst().setIceServers(info.getIceServers());
                CallUtils.getInst().startCall(remoteRenderer, curFriendInfo, true);
            }
        }
    };
    /**
     * Reply handler for the server's ICE-server request. It does nothing if the call has already
     * been hung up. A reply that does not parse, or an error, falls back to the current user's own
     * ICE list. Every path ends in a ping, so pingHandler always gets the chance to start the
     * call.
     */
    static ResultCallback iceHandler = new ResultCallback() {
        @Override
        public void processMessage(String arg1) {
            if (CallUtils.getInst().isHungup()) {
                return;
            }
            info = JsonUtils.jsonToBean(arg1, IceServerInfo.class);
            if (info == null) {
                info = new IceServerInfo();
                info.setIceServers(SdkInterfaceManager.getHostApplicationItf().get_me().getIceServers());
                PingUtil.ping(info.getIceServers(), pingHandler);
            } else {
                PingUtil.ping(info.getIceServers(), pingHandler);
            }
        }

        @Override
        public void onError(int errCode) {
            if (CallUtils.getInst().isHungup()) {
                return;
            }
            info = new IceServerInfo();
            info.setIceServers(SdkInterfaceManager.getHostApplicationItf().get_me().getIceServers());
            PingUtil.ping(info.getIceServers(), pingHandler);
        }
    };

    /**
     * The first peer of a session marks the call as outgoing. The peer is added to CallUtils now,
     * and the call itself starts later from pingHandler.
     */
    private static void callpeer(FriendInfo mCurFriendInfo, SurfaceViewRenderer mSurfaceView) {
        if (CallUtils.getInst().getPeer_info_list().size() <= 0) {
            CallUtils.getInst().setIsCallOut(true);
        }
        curFriendInfo = mCurFriendInfo;
        CallUtils.getInst().addPeerInfo(mCurFriendInfo);

        iceHandler.setIsFaultTolerant(true);

        // An "IceServer" entry in the global map is used as the only server, and the server
        // request is skipped.
        Object map_info = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("IceServer");
        // A group id is built only while none is set, in the form "<id>,<millis><6 digits>".
        // nextInt gives 0 to 999998, zero-padded, so 123 becomes "000123". getFriendsByGid later
        // reads the first field back as a uid.
        if (CallUtils.getInst().getGroupId().equals("")) {
            String groupid = "";
            // In "yjh.phone" mode the id is the friend's; in every other mode it is the current
            // user's own id.
            if (PluginCommon.start_mode.equals("yjh.phone")) {
                groupid = mCurFriendInfo.getFriend_id() + "," + System.currentTimeMillis() + String.format("%06d", new Random().nextInt(999999));
            } else {
                groupid = SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "," + System.currentTimeMillis() + String.format("%06d", new Random().nextInt(999999));
            }
            CallUtils.getInst().setGroupId(groupid);
        }

        if (map_info != null) {
            info = new IceServerInfo();

            LinkedList<IceServer> temp_list = new LinkedList<>();
            temp_list.add(((IceServer) map_info));
            info.setIceServers(temp_list);
            PingUtil.ping(info.getIceServers(), pingHandler);
        } else {
            SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/retrieveiceserver", null, null, iceHandler);
        }
        // pingHandler passes this renderer to startCall. It is set after the ping is issued, so
        // the call relies on the ping result arriving later through the handler.
        remoteRenderer = mSurfaceView;
    }

    /**
     * Joins the server URIs with ";" inside brackets, for example "[a;b;]". A null list throws
     * inside the try, and the method returns "".
     */
    private static String toprint(LinkedList<IceServer> mServiceInfo) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("[");
            Iterator<IceServer> iterator = mServiceInfo.iterator();
            while (iterator.hasNext()) {
                sb.append(iterator.next().getUri() + ";");
            }
            sb.append("]");
            return sb.toString();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return "";
    }

    /**
     * Parses the topic like inviteCall, but accepts at once as an incoming call (false), with no
     * ICE lookup.
     */
    public static void acceptCall(String othertopic, SurfaceViewRenderer mSurfaceView) {
        FriendInfo info = new FriendInfo();
        try {
            info.setFriend_id(Long.valueOf(othertopic.split("/")[1]));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        info.setTopic_tome(othertopic);
        info.setUser_name("用户");
        acceptcall(info, mSurfaceView);
    }

    public static void acceptCall(FriendInfo info, SurfaceViewRenderer mSurfaceView) {
        acceptcall(info, mSurfaceView);
    }

    private static void acceptcall(FriendInfo info, SurfaceViewRenderer mSurfaceView) {
        CallUtils.getInst().startCall(mSurfaceView, info, false);
    }

    /**
     * The topic is parsed inside the try, so a malformed topic is logged and nothing is hung up.
     */
    public static void bye(String othertopic) {
        try {
            FriendInfo tempinfo = new FriendInfo();
            tempinfo.setTopic_tome(othertopic);
            tempinfo.setFriend_id(Long.valueOf(othertopic.split("/")[1]));
            CallUtils.getInst().hangUp(tempinfo, 8);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Ends every peer at once, using a different hang-up code from the single-peer bye.
     */
    public static void byeAll() {
        CallUtils.getInst().hangUp(4);
    }

    /**
     * Sends a video-control notification straight to the peer's topic; the type and command codes
     * go out as fixed values.
     */
    public static void SwitchVideo(String topic) {
        VideoCtrl videoCtrl = new VideoCtrl();
        videoCtrl.setNotify_type(2002);
        videoCtrl.setCmd(1);

        SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic, videoCtrl);
    }

    /**
     * Login result handler shared by the two-argument registUser. On success it reports {"uid":
     * own id, "token": own topic} to the saved callback.
     */
    static ResultCallback loginHandler = new ResultCallback() {
        @Override
        public void processMessage(String payload) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("uid", SdkInterfaceManager.getHostApplicationItf().get_me().getId());
                obj.put("token", SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

            inituserCallBack.processMessage(obj.toString());
        }

        @Override
        public void onError(int errCode) {
            // Error 4 triggers an automatic registration: the saved phone number and password are
            // sent as user type 5 with api_key as the code, and a successful registration logs in
            // again through this same handler. Every other error goes straight to the saved
            // callback.
            if (errCode == 4) {
                RegistInfo registInfo = new RegistInfo();
                registInfo.setUser_tel(userid);
                registInfo.setUser_pwd(pwd);
                registInfo.setUser_type(5);
                registInfo.setVcode(getApi_key());

                ResultCallback registHandler = new ResultCallback() {
                    @Override
                    public void processMessage(String payload) {
                        SdkInterfaceManager.getHostNetItf().login(userid, pwd, loginHandler);
                    }

                    @Override
                    public void onError(int errCode) {
                        inituserCallBack.onError(errCode);
                    }
                };
                SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/register", "userinfo", registInfo, registHandler);
            } else {
                inituserCallBack.onError(errCode);
            }
        }
    };

    /**
     * Saves the friend id parsed from the topic. Only NumberFormatException is caught, so a topic
     * without "/" throws to the caller.
     */
    public static void initCurContacts(String topic) {
        try {
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", Long.valueOf(topic.split("/")[1]));
        } catch (NumberFormatException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Returns -1 until initCurContacts has stored a value.
     */
    public static long getCurContacts() {
        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend") == null)
            return -1;
        else
            return (Long) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
    }


    /**
     * Does nothing without a group id. It sends a 1030 request to the group's first uid, by that
     * peer's topic when it is a known peer and by the bare uid otherwise. The callback is parked
     * in the global map for getFriendsOKHandler to find.
     */
    public static void getFriendsByGid(ResultCallback callback) {
        if (CallUtils.getInst().getGroupId() != null && !CallUtils.getInst().getGroupId().equals("")) {
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("getFriendHandler", callback);
            Notification n = new Notification();
            n.setNotify_type(1030);
            String uid = "";
            try {
                uid = CallUtils.getInst().getGroupId().split(",")[0];
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            if (!uid.equals("")) {
                FriendInfo curfriendinfo = CallUtils.getInst().getPeerInfoById(Long.valueOf(uid));
                if (curfriendinfo != null)
                    SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(curfriendinfo.getTopic_tome(), n);
                else
                    SdkInterfaceManager.getHostNetItf().c2c_cmd(uid, n);
            }
        }
    }

    /**
     * Saves the callback and asks the given topic for its friend list. A later call replaces the
     * stored callback, even if the earlier reply has not arrived.
     */
    public static void getFriends(String topic, ResultCallback callback) {
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("getFriendHandler", callback);
        Notification n = new Notification();
        n.setNotify_type(1030);

        SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic, n);
    }

    /**
     * Returns the callback left by getFriends or getFriendsByGid, or null if none is stored.
     */
    public static ResultCallback getFriendsOKHandler() {
        Object obj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("getFriendHandler");
        if (obj != null)
            return (ResultCallback) obj;
        return null;
    }

    /**
     * The listener lives in the global map, so getConversationListener finds it from any component
     * that shares that map.
     */
    private static void addConversationListener(Conversation.getMsgListener listen) {
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("ConversationListener", listen);
    }

    public static Conversation.getMsgListener getConversationListener() {
        Object obj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("ConversationListener");
        if (obj != null)
            return (Conversation.getMsgListener) obj;
        return null;
    }

    /**
     * Uses the host's current user, so it should run after login. Otherwise a null user is passed
     * to regist and replaces the current identity.
     */
    public static void registVideoListener(VideoCallListener listen) {
        regist(SdkInterfaceManager.getHostApplicationItf().get_me(), listen);
    }

    public static void registVideoListener(XJBVideoCallListener listen) {
        regist(SdkInterfaceManager.getHostApplicationItf().get_me(), listen);
    }

    public static void registMessageListener(Conversation.getMsgListener listen) {
        addConversationListener(listen);
    }

    /**
     * Saves the credentials and callback for loginHandler's registration fallback. When the key
     * check fails, nothing happens and the callback is never called.
     */
    public static void registUser(String mobile, String password, ResultCallback initUseCallBack) {
        if (judgeQMKey()) {
            userid = mobile;
            pwd = password;
            inituserCallBack = initUseCallBack;
            SdkInterfaceManager.getHostNetItf().login(mobile, password, loginHandler);
        }
    }

    /**
     * Written only by registUser and read by loginHandler when it registers and logs in again.
     */
    private static String userid;
    private static String pwd;
    private static ResultCallback inituserCallBack;

    /**
     * The local login flag and the current user are cleared first. The logout command is then sent
     * before the connection is closed, so it can still go out.
     */
    public static void userExit() {
        SdkPreferenceUtil.getInstance().setIsLogin(false);
        SdkInterfaceManager.getHostApplicationItf().set_me(null);
        //通知服务器
        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/logout", null, null, null);
        SdkInterfaceManager.getHostNetItf().closeConnetion();
    }

    /**
     * Chooses the ConversationMethod call by message type: 1 sends text, 2 a voice file with its
     * length, 3 a photo. Any other type is ignored. Exceptions are only logged, so the listener is
     * not told about them.
     */
    public static void sendMessage(MessageBean bean, Conversation.sendMsgListener listen) {
        switch (bean.getMsg_type()) {
            case 1: {
                try {
                    ConversationMethod.sendText(bean.getUid(), bean.getToken(), bean.getMsg_content(), listen);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            break;
            case 2: {
                try {
                    ConversationMethod.sendVoice(bean.getUid(), bean.getToken(), bean.getVoice_file(), bean.getVoice_time(), listen);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            break;
            case 3: {
                try {
                    ConversationMethod.sendPhoto(bean.getUid(), bean.getToken(), bean.getShare_pic(), listen);

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            break;

        }
    }

    /**
     * Submits the QR code as a function code. The reply is a topic with its quotes removed, for
     * example "\"abc/42\"" becomes abc/42, and a 1007 bind request with the current user's id and
     * topic is sent to it. The listener is also stored in the global map under
     * "addFriendListener".
     */
    public static void addFriend(String qrcode, final FriendListener.addFriendListener listen) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void processMessage(String arg0) {
                NewBindReqNotification notification = new NewBindReqNotification();
                notification.setUid("" + SdkInterfaceManager.getHostApplicationItf().get_me().getId());
                notification.setNotify_type(1007);
                notification.setTopic(SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                try {
                    SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(arg0.trim().replace("\"", ""), notification);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void onError(int errCode) {
                // Only a failed code submission reaches addFriendFail; an error while sending the
                // bind request is only logged.
                SdkInterfaceManager.getHostApplicationItf().addlog("bind fail");
                listen.addFriendFail();
            }
        };
        FunctionCodeInfo codeInfo = new FunctionCodeInfo();
        codeInfo.setFunctionCode(qrcode);
        codeInfo.setCodeType(1);
        codeInfo.setOption("2");
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("addFriendListener", listen);

        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/functioncodesubmit", "codeinfo", codeInfo, resultCallback);

    }

    /**
     * Has to run before recording, because the recorder's stop callback uses the CallUtils context
     * to reach the UI thread.
     */
    public static void initCall(Activity mainActivity, int texturewidth, int textureheight, SurfaceViewRenderer mSurfaceView) {
        CallUtils.getInst().initCall(mainActivity, texturewidth, textureheight, mSurfaceView);
    }

    public static void setCallTimeOutListener(CallUtils.CallTimeOutListener mCallTimeOutListener) {
        CallUtils.getInst().setCallTimeOutListener(mCallTimeOutListener);
    }

    /**
     * Converts a drag into a rotate command along its larger axis when that axis moved at least
     * 100 pixels. For example, from (10,10) to (150,40) the move is x=140 and y=30, which sends
     * "Rotate;140.0;0.0". An exactly diagonal drag sends nothing.
     */
    public static void controlDevice(String sendTopic, MotionEvent oldPoint, MotionEvent mEvent) {
        float x = mEvent.getX() - oldPoint.getX();
        float y = mEvent.getY() - oldPoint.getY();
        String msg = "";
        if (Math.abs(x) > Math.abs(y)) {
            if (Math.abs(x) >= 100) {
                msg = "Rotate;" + x + ";0.0";
                WebRtcNotification webRtcNotification = new WebRtcNotification();
                try {
                    webRtcNotification.setPeer_uid(sendTopic.split("/")[1] + "");
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                webRtcNotification.setMsg(msg);
                webRtcNotification.setNotify_type(1011);
                SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(sendTopic, webRtcNotification);
            }

        } else if (Math.abs(x) < Math.abs(y)) {
            if (Math.abs(y) >= 100) {
                msg = "Rotate;0.0;" + y;
                WebRtcNotification webRtcNotification = new WebRtcNotification();
                try {
                    webRtcNotification.setPeer_uid(sendTopic.split("/")[1] + "");
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                webRtcNotification.setMsg(msg);
                webRtcNotification.setNotify_type(1011);
                SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(sendTopic, webRtcNotification);
            }
        }
    }


    /**
     * Sends a 1024 notification to the current user's own topic. initQMCore registers
     * NewMessageNotificationProc under the same code.
     */
    public static void getOffLineMsg() {
        Notification n = new Notification();
        n.setNotify_type(1024);
        SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_tome(), n);
        SdkInterfaceManager.getHostApplicationItf().addlog("get off line msg");
    }

    /**
     * Logs in only when the key check passes; otherwise it returns and the handler is never
     * called.
     */
    public static void loginUser(String userId, String password, ResultCallback handler) {
        if (judgeQMKey()) {
            SdkInterfaceManager.getHostNetItf().login(userId, password, handler);
        }
    }

    /**
     * Sets the "IsService" flag to "1" before logging in; nothing in this class resets it.
     */
    public static void loginService(String userId, String password, ResultCallback handler) {
        if (judgeQMKey()) {
            SdkPreferenceUtil.getInstance().setString("IsService", "1");
            SdkInterfaceManager.getHostNetItf().login(userId, password, handler);
        }
    }

    /**
     * Manual registration as user type 1 with a real verification code, unlike the type 5
     * automatic registration in loginHandler.
     */
    public static void registUser(String telNum, String password, String verifyCode, ResultCallback handler) {
        if (judgeQMKey()) {
            RegistInfo registInfo = new RegistInfo();
            registInfo.setUser_tel(telNum);
            registInfo.setUser_pwd(password);
            registInfo.setUser_type(1);
            registInfo.setVcode(verifyCode);
            SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/register", "userinfo", registInfo, handler);
        }
    }

    /**
     * Sends a hang-up to each peer in the list, then ends all calls locally through byeAll.
     */
    public static void sendHangUp2All() {
        for (FriendInfo otherInfo : CallUtils.getInst().getPeer_info_list()) {
            if (otherInfo != null) {
                if (otherInfo != null) {
                    CallUtils.getInst().sendHangUpAll(otherInfo);
                }
            }
        }
        QMCoreApi.byeAll();
    }

    /**
     * Writes the same CallUtils slot as setCallTimeOutListener, so whichever of the two is called
     * last is kept.
     */
    public static void addCallConnectListener(CallUtils.CallTimeOutListener mCallConnectListener) {
        CallUtils.getInst().setCallTimeOutListener(mCallConnectListener);
    }

    public static void addAgencyCallListener(CallUtils.AgencyCallListener mAgencyCall) {
        CallUtils.getInst().setAgencyCallListener(mAgencyCall);
    }

    public static void addeEmergentCallListener(CallUtils.EmergentCallListener mEmergentCallListener) {
        CallUtils.getInst().setEmergentCallListener(mEmergentCallListener);
    }

    public static void addAdjAngMethod(CallUtils.AdjAngCmd mAdjAngCmd) {
        CallUtils.getInst().setAdjAngCmd(mAdjAngCmd);
    }

    public static void sendBye(String topic) {
        CallUtils.getInst().sendBye(topic);
    }

    public static void sendBye(FriendInfo info) {
        CallUtils.getInst().sendBye(info);
    }

    /**
     * Needs a MediaProjectionManager stored in the global map, plus the result code and Intent
     * returned by the screen-capture request. It records 720x480 video at 800000 bits per second
     * to <external storage>/<parentFileName>/video/<videoName>.mp4. Without the manager or a
     * projection, it returns without recording.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void startRecordVideo(String videoName, int resultcode, Intent intent) {
        Object obj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("mMediaProjectionManager");
        MediaProjectionManager mMediaProjectionManager = null;
        if (obj != null) {
            mMediaProjectionManager = (MediaProjectionManager) obj;
        }

        if (mMediaProjectionManager == null) {
            return;
        }
        MediaProjection mediaProjection = mMediaProjectionManager.getMediaProjection(resultcode, intent);
        if (mediaProjection == null) {
            Log.e("sub", "media projection is null");
            return;
        }

        // video size
        final int width = 720;
        final int height = 480;

        final File file = new File(Environment.getExternalStorageDirectory(),
                parentFileName + "/video/" + videoName + ".mp4");
        try {
            if (!file.getParentFile().exists()) {
                // mkdirs also creates the parentFileName folder when it is missing in external
                // storage.
                file.getParentFile().mkdirs();

            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        final int bitrate = 800000;
        final VideoEncodeConfig video = ScreenRecorder2.createVideoConfig(width, height, bitrate);
        final AudioEncodeConfig audio = ScreenRecorder2.createAudioConfig();
        if (video == null) {
            SdkInterfaceManager.getHostApplicationItf().addlog("Create ScreenRecorder failure");
            // The projection is stopped when the video config cannot be created, so capture does
            // not keep running with no recorder attached.
            mediaProjection.stop();
            return;
        }
        // Any earlier recorder is stopped before the field is replaced, so at most one recorder is
        // held.
        stopRecorder();
        mRecorder2 = newRecorder(mediaProjection, video, audio, file);
        SdkInterfaceManager.getHostApplicationItf().addlog("recorder start");
        startRecorder();

    }

    /**
     * Does nothing when no recorder is held.
     */
    private static void startRecorder() {
        if (mRecorder2 == null) return;
        mRecorder2.start();
    }

    /**
     * The stop callback runs stopRecorder on the UI thread of the CallUtils activity, but only if
     * r is still the current recorder. That keeps a late stop from an old recorder from ending a
     * newer one. When the stop comes with an error, the partial output file is deleted.
     */
    private static ScreenRecorder2 newRecorder(MediaProjection mediaProjection, VideoEncodeConfig video,
                                               AudioEncodeConfig audio, final File output) {
        final ScreenRecorder2 r = new ScreenRecorder2(video, audio, 1, mediaProjection, output.getAbsolutePath());
        r.setCallback(new ScreenRecorder2.Callback() {
            long startTime = 0;

            @Override
            public void onStop(Throwable error) {
                CallUtils.getInst().getmContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecorder2 == r) {
                            stopRecorder();
                        }
                    }
                });
                if (error != null) {
                    SdkInterfaceManager.getHostApplicationItf().addlog("Recorder error ! See logcat for more details");
                    ThrowableExtension.printStackTrace(error);
                    output.delete();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onRecording(long presentationTimeUs) {
                if (startTime <= 0) {
                    startTime = presentationTimeUs;
                }
                long time = (presentationTimeUs - startTime) / 1000;
            }
        });
        return r;
    }

    /**
     * Quits the recorder if there is one and always clears the field, so repeated calls are
     * harmless.
     */
    private static void stopRecorder() {
        if (mRecorder2 != null) {
            mRecorder2.quit();
        }
        mRecorder2 = null;
    }

    public static void stopRecordVideo() {
        stopRecorder();
        SdkInterfaceManager.getHostApplicationItf().addlog("recorder stop!");
    }

    /**
     * The recorder currently in use, or null when nothing is recording; it is replaced only
     * through startRecordVideo and cleared by stopRecorder.
     */
    private static ScreenRecorder2 mRecorder2;

    /**
     * "serviceapp" is enabled by its own preference set to "1". Any name is also enabled if it
     * appears in the comma-separated OEMInfo preference, ignoring case, so OEMInfo "a,B" enables
     * "b". An empty OEMInfo enables nothing.
     */
    public static boolean judgeFunction(String name) {

        if (name.equals("serviceapp") && SdkPreferenceUtil.getInstance().getString("serviceapp", "0").equals("1")) {
            return true;
        }

        String oemInfo = SdkPreferenceUtil.getInstance().getString("OEMInfo", "");
        if (oemInfo != null && !oemInfo.isEmpty()) {
            if (oemInfo.contains(",")) {
                String[] items = oemInfo.split(",");
                for (int i = 0; i < items.length; i++) {
                    if (items[i].equalsIgnoreCase(name)) {
                        return true;
                    }
                }
            } else {
                if (oemInfo.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Set by callpeer and read by pingHandler when it starts the outgoing call.
     */
    private static SurfaceViewRenderer remoteRenderer;

}
