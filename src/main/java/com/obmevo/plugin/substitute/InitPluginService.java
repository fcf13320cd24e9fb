/*
 * Starts the plugin side of the app when the host starts or binds this service. initServices runs
 * once per instance: it initialises the core SDK, registers message and video listeners, maps each
 * notification type number to a processor object, and builds the two main-looper handlers that
 * receive the SDK's global messages. What happens next depends on PluginCommon.start_mode:
 * "yjh.device" registers screen and background-call receivers and device helpers, while other
 * modes may connect to the upush server. Components share state through the host's global map
 * (main_activity, contactview, screenReceiver and other keys) and through the static fields
 * netTipState and messageHandler.
 */
package com.obmevo.plugin.substitute;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.jh.R;
import com.obmevo.common.Notification;
import com.obmevo.plugin.substitute.activity.MainActivity;
import com.obmevo.plugin.substitute.activity.SubstituteMainActivity;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.image.AudioUtils;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.image.HybridAppStarter;
import com.obmevo.plugin.substitute.message.MessageReceiver;
import com.obmevo.plugin.substitute.message.VideoListener;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.notify.AddFriendRequestProc;
import com.obmevo.plugin.substitute.notify.BindRequestProcessor;
import com.obmevo.plugin.substitute.notify.BindFailProcessor;
import com.obmevo.plugin.substitute.notify.CallOfferProcessor;
import com.obmevo.plugin.substitute.notify.CallResProcessor;
import com.obmevo.plugin.substitute.notify.CallStatusNotifyProcess;
import com.obmevo.plugin.substitute.notify.ChangeVoiceProcessor;
import com.obmevo.plugin.substitute.notify.CheckOnlineNotifyProcess;
import com.obmevo.plugin.substitute.notify.CheckTopicProc;
import com.obmevo.plugin.substitute.notify.CommandProcessor;
import com.obmevo.plugin.substitute.notify.ContactRefreshProc;
import com.obmevo.plugin.substitute.notify.DelFriendProc;
import com.obmevo.plugin.substitute.notify.EmptyNotifyProcess;
import com.obmevo.plugin.substitute.notify.FragmentNotifyProcess;
import com.obmevo.plugin.substitute.notify.FriendListQueryProc;
import com.obmevo.plugin.substitute.notify.FriendListResultProc;
import com.obmevo.plugin.substitute.notify.FriendSyncProcessor;
import com.obmevo.plugin.substitute.notify.KickoffProc;
import com.obmevo.plugin.substitute.notify.MedicationFetchProc;
import com.obmevo.plugin.substitute.notify.ModifyFriendProc;
import com.obmevo.plugin.substitute.notify.MsgReplyProcessor;
import com.obmevo.plugin.substitute.notify.NewFriendRequestProcessor;
import com.obmevo.plugin.substitute.notify.PhotoShareProcessor;
import com.obmevo.plugin.substitute.notify.RemoteEcpNotificationProcessor;
import com.obmevo.plugin.substitute.notify.RemoteSettingFailedProc;
import com.obmevo.plugin.substitute.notify.RemoteSettingProcess;
import com.obmevo.plugin.substitute.notify.RemoteSettingSuccessProcessor;
import com.obmevo.plugin.substitute.notify.ShareFailedProc;
import com.obmevo.plugin.substitute.notify.TurnScreenProcessor;
import com.obmevo.plugin.substitute.notify.UserOptionChangeProcessor;
import com.obmevo.plugin.substitute.notify.UserStatusProcessor;
import com.obmevo.plugin.substitute.receiver.BgCallReceiver;
import com.obmevo.plugin.substitute.receiver.ScreenStateReceiver;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.fragment.CallFragment;
import com.obmevo.plugin.substitute.fragment2.ContactFragment;
import com.obmevo.plugin.substitute.fragment2.ContactMainFragment;
import com.obmevo.plugin.substitute.fragment2.LoginFragment;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugin.substitute.bluetooth.BluetoothMsgHandler;
import com.obmevo.plugin.substitute.bluetooth.TimerHandler;
import com.obmevo.plugin.substitute.ui.fragment3.monitor.CallStateHelper;
import com.obmevo.plugin.substitute.ui.fragment3.monitor.ScreenStateHelper;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.PluginCommon;
import com.obmevo.util.WakeLockMgr;
import com.ryg.dynamicload.DLBasePluginService;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.mqtt.MqttUtil;
import com.jalnevo.qmsdk.notification.impl.BindRspSeccussNotificationProc;
import com.jalnevo.qmsdk.notification.impl.CallBusyNotificationProc;
import com.jalnevo.qmsdk.notification.impl.FriendGETOKNotificationProc;
import com.jalnevo.qmsdk.notification.impl.NewMessageNotificationProc;
import com.jalnevo.qmsdk.notification.impl.StuckHeartBeat;
import com.jalnevo.qmsdk.notification.impl.WebRTCIINotificationImpl;
import com.jalnevo.qmsdk.notification.impl.WebRtcDataNotificationProc;
import com.jalnevo.qmsdk.plugin.HostApplicationImp;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
	 * 各个模块入口统一放这里再加载
	 * 
	 * */
public class InitPluginService extends DLBasePluginService {
    static { // 第一个进去的地方
        // Runs once, when the class is loaded, before any instance method. It installs the host
        // application interface so that every later SdkInterfaceManager.getHostApplicationItf()
        // call in this class has an object to return.
        Log.d("sub", "InitPluginService!");

        // 初始化sdk接口
        SdkInterfaceManager.setHostApplicationItf(new HostApplicationImp());
    }

    /**
     * Sentinel for netTipState meaning no network state has been reported yet; the flag 1 branches
     * in messageHandler test against it.
     */
    public static int NET_TIP_UNSET = -1;
    /**
     * Last network flag handled by messageHandler case 4: 0 after flag 0, 1 after flag 1,
     * otherwise NET_TIP_UNSET. Because of it, the first flag 1 after startup only records state
     * and does not show the network tip. A flag 1 that follows any earlier 0 or 1 does show it.
     */
    public static int netTipState = NET_TIP_UNSET;

    /**
     * Public and static, so it can be called apart from initServices. Each call below pairs one
     * numeric notify type with a new processor instance, so changing a number sends that type to a
     * different processor.
     */
    public static void registerNotificationProcessors() {

        // new Handler() with no argument binds to the calling thread's Looper and throws if that
        // thread has none. This method must therefore run on a looper thread; through initServices
        // it runs in a service lifecycle callback on the main thread.
        SdkInterfaceManager.getHostNetItf().setProcessor(new Handler());

        // Processors from this plugin's notify package and from the SDK's notification.impl
        // package are mixed in one table. The grouping below only aids reading and has no effect
        // on dispatch.
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1007,
                new BindRequestProcessor());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1009,
                new BindRspSeccussNotificationProc());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1010,
                new BindFailProcessor());

        // Types 2 to 7 go to the plugin's own contact, status, friend and kick-off processors.
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(6,
                new EmptyNotifyProcess());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(7,
                new ContactRefreshProc());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(3,
                new UserStatusProcessor());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(4,
                new NewFriendRequestProcessor());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(5,
                new FriendSyncProcessor());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(2,
                new KickoffProc());

        // Types from 1008 up cover photo sharing, online checks, call status, remote settings and
        // friend list changes.
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1008,
                new PhotoShareProcessor());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1012,
                new CheckOnlineNotifyProcess());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1013,
                new CallStatusNotifyProcess());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1021,
                new RemoteEcpNotificationProcessor());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1019,
                new RemoteSettingProcess());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1020,
                new FragmentNotifyProcess());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1022,
                new RemoteSettingSuccessProcessor());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1023,
                new RemoteSettingFailedProc());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1025,
                new AddFriendRequestProc());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1026,
                new DelFriendProc());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1027,
                new ModifyFriendProc());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1028,
                new FriendListResultProc());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1029,
                new ShareFailedProc());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1030,
                new FriendListQueryProc());

        // 增加对呼叫的支持
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(2001,
                new WebRTCIINotificationImpl());
        // These call-related types are handled by SDK classes rather than by the plugin.
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1005,
                new CallBusyNotificationProc());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1015,
                new StuckHeartBeat());

        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1024,
                new NewMessageNotificationProc());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1031,
                new FriendGETOKNotificationProc());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1011,
                new WebRtcDataNotificationProc());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1035,
                new MedicationFetchProc());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1036,
                new TurnScreenProcessor());

        // Type 2012 goes to CallOfferProcessor. messageHandler case 6 also sends a notification
        // with this type, by topic, to start a background call.
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(2012,
                new CallOfferProcessor());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(4010,
                new CallResProcessor());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(12,
                new UserOptionChangeProcessor());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(13,
                new MsgReplyProcessor());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(16,
                new ChangeVoiceProcessor());
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(15,
                new CommandProcessor());

        // Registered last; no later registration in this method depends on it.
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1104,
                new CheckTopicProc());
    }

    /**
     * A single thread runs the background-call jobs from messageHandler case 6 one after another.
     * A second request waits until the first job's retry loop ends, which takes up to about 20
     * seconds.
     */
    private static final ExecutorService bgCallExecutor = Executors
            .newSingleThreadExecutor();

    /**
     * Created by initHandlers on the main looper and handed to the SDK as its global message
     * handler. It is static, so it outlives a single service instance and is replaced each time
     * initHandlers runs.
     */
    public static Handler messageHandler = null;

    /**
     * Calls getController with no activity before getInstance, then clears every fragment the
     * controller holds. Fragment state from an earlier run is gone before notifications and
     * handlers can route to it.
     */
    private void resetFragments() {
        MainFragmentController.getController((Activity) null);
        MainFragmentController.getInstance().removeAll();
    }

    /**
     * Does nothing unless a current user exists and the "bgcall" function is enabled in the core.
     * Both steps read the same "upush_server" preference with an empty default, so the global map
     * and the host connect call get the same value.
     */
    private void connectUpushIfNeeded() {
        if (SdkInterfaceManager.getHostApplicationItf().get_me() != null) {
            if (QMCoreApi.judgeFunction("bgcall")) {
                // The stored server is also copied into the global map so other components can
                // read it without reading the preference again.
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                        .put(
                                "upush_server",
                                SdkPreferenceUtil.getInstance().getString(
                                        "upush_server", ""));
                SdkInterfaceManager.getHostApplicationItf().hostMethod(
                        "connectUpush",
                        SdkPreferenceUtil.getInstance().getString(
                                "upush_server", ""), null);
            }
        }
    }

    /** 注册设备相关的receiver */
    private void registerDeviceReceivers() {
        // 启动timertask
        SdkInterfaceManager.getHostApplicationItf().startTimerThread(
                1L, TimerHandler.getInstance());

        // Gives the device state manager the handler that BluetoothMsgHandler returns when no
        // listener is attached.
        DeviceStateManager.getInstance().setMsgHandler(BluetoothMsgHandler.attachListener(null));

        // Screen and call-state helpers are started with the service's application, obtained
        // through that.
        ScreenStateHelper.start(that.getApplication());

        CallStateHelper.start(that.getApplication());

        // The global map holds the registered receiver. If this method runs again, even from a new
        // service instance sharing the same host map, it finds the key and skips a second
        // registration of the same action.
        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                .get("screenReceiver") == null) {
            IntentFilter screenActionFilter = new IntentFilter();
            screenActionFilter.addAction("android.intent.action.SCREEN_OFF");
            screenActionFilter.addAction("android.intent.action.SCREEN_ON");
            ScreenStateReceiver sreceiver = new ScreenStateReceiver();
            that.registerReceiver(sreceiver, screenActionFilter);
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                    .put("screenReceiver", sreceiver);
        }// if

        // 后台调度接收器
        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                .get("bgCallReceiver") == null) {
            // The background-call receiver uses the same guard under its own key,
            // "bgCallReceiver".
            IntentFilter screenActionFilter = new IntentFilter();
            screenActionFilter.addAction("qingmang.action.BGCALL");
            BgCallReceiver receiver = new BgCallReceiver();
            that.registerReceiver(receiver, screenActionFilter);
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                    .put("bgCallReceiver", receiver);
        }
        // Starts the "picture" hybrid app at its path only when AudioUtils reports it is not
        // ready. initServices does the same check for the "hybridapp" bundle in every mode.
        if (!AudioUtils.isPictureReady()) {
            HybridAppStarter.start(SdkInterfaceManager.getHostApplicationItf()
                    .getApplication(), "picture",
                    AudioUtils.getPicturePath());
        }

    }// registerDeviceReceivers

    /**
     * Copies the remote timer list into the global map under "remotetimerlst". If there is no
     * remote setting, the key keeps whatever value it had before.
     */
    private void saveRemoteTimers() {
        // 保存远程定时器
        if (SdkInterfaceManager.getHostApplicationItf().getRemoteSetting() != null) {
            SdkInterfaceManager
                    .getHostApplicationItf()
                    .getGlobalMap()
                    .put("remotetimerlst",
                            SdkInterfaceManager.getHostApplicationItf()
                                    .getRemoteSetting().getTimerlst());
        }

    }

    /**
     * Builds messageHandler and tipHideHandler, both on the application's main looper, so all view
     * changes below run on the UI thread. setGlobalMessage is called only after both handlers
     * exist, so case 5 never finds tipHideHandler null for messages delivered through the SDK.
     * Both callbacks return false in every path.
     */
    private void initHandlers() {
        // 相应提示
        messageHandler = new Handler(SdkInterfaceManager
                .getHostApplicationItf().getApplication().getMainLooper(),
                new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        // msg.what selects the event: 1 kick-off, 2 unknown user, 3 bad password,
                        // 4 network tip flag in msg.obj, 5 tip text in msg.obj, 6 background call
                        // topic in msg.obj. Any other value is ignored.
                        switch (msg.what) {
                            // Phone mode tears down the UI and returns to login. Other modes
                            // either tell the contact view or wipe the stored account and restart
                            // the host, depending on device state.
                            case 1: { // 被挤掉
                                SdkInterfaceManager.getHostApplicationItf()
                                        .addlog("be kicked off!");
                                // "yjh.phone" is compared with equals on start_mode, so start_mode
                                // must not be null here.
                                if (PluginCommon.start_mode.equals("yjh.phone")) {
                                    Log.e("sub",
                                            "main_that="
                                                    + SdkInterfaceManager
                                                    .getHostApplicationItf()
                                                    .getGlobalMap()
                                                    .get("main_that"));
                                    // Without "main_that" in the global map, the phone branch
                                    // stops after the log line and the connection is left open.
                                    if (SdkInterfaceManager
                                            .getHostApplicationItf()
                                            .getGlobalMap().get("main_that") == null) {
                                        break;
                                    }
                                    // 删除通话界面
                                    if (MainFragmentController
                                            .getInstance().currentTag != null
                                            && MainFragmentController
                                            .getInstance().currentTag
                                            .equals(CallFragment.class
                                                    .getName())) {
                                        // If the call fragment is on screen, all calls are ended
                                        // before its fragment is removed.
                                        QMCoreApi.byeAll();
                                    }
                                    // After all fragments are removed, the cached "contactview"
                                    // entry is dropped so no later message reaches a detached
                                    // fragment, and then the login fragment is shown.
                                    MainFragmentController
                                            .getInstance().removeAll();
                                    SdkInterfaceManager
                                            .getHostApplicationItf()
                                            .getGlobalMap().remove("contactview");
                                    MainFragmentController
                                            .getInstance()
                                            .chgFragment(
                                                    LoginFragment.class
                                                            .getName());
                                    // The connection is closed last, after the UI already shows
                                    // login.
                                    SdkInterfaceManager.getHostNetItf()
                                            .closeConnetion();
                                } else {
                                    // In device state 3, the account data is kept and only the
                                    // registered contact view is told about the kick-off. It is
                                    // skipped if no view is stored.
                                    if (DeviceStateManager.getInstance()
                                            .getState() == 3) {
                                        SubContactFragment contactFragment = (SubContactFragment) SdkInterfaceManager
                                                .getHostApplicationItf()
                                                .getGlobalMap().get("contactview");
                                        if (contactFragment != null) {
                                            contactFragment.onKickedOff();
                                        }
                                    } else {
                                        // Otherwise every stored credential, the saved user and
                                        // the friend data are cleared before the host restarts.
                                        // After the restart there is no account left to log in
                                        // with automatically.
                                        SdkPreferenceUtil.getInstance().setIdentify("");
                                        SdkPreferenceUtil.getInstance().setPassword("");
                                        SdkPreferenceUtil.getInstance().setDevSN("");
                                        SdkPreferenceUtil.getInstance().saveUserMe(null);
                                        SdkPreferenceUtil.getInstance().setFriendlst("");
                                        SdkPreferenceUtil.getInstance().saveSelFriend(null);
                                        // restart(true) is called only after all preferences above
                                        // are written.
                                        SdkInterfaceManager
                                                .getHostApplicationItf().restart(true);
                                    }
                                }
                                break;
                            }

                            // The in-memory user is cleared in every mode. After that,
                            // connectUpushIfNeeded and the background call job see no current
                            // user.
                            case 2: { // 用户不存在
                                SdkInterfaceManager.getHostApplicationItf()
                                        .addlog("user not exist?");
                                SdkInterfaceManager.getHostApplicationItf()
                                        .set_me(null);
                                if (PluginCommon.start_mode.equals("yjh.phone")) {
                                    SdkInterfaceManager.getHostApplicationItf()
                                            .toast(
                                                    StringResolver.getString(R.string.user_not_exist));
                                    // Phone mode shows a toast, wipes the same stored account
                                    // fields as the kick-off path, then closes the connection.
                                    SdkPreferenceUtil.getInstance().setIdentify("");
                                    SdkPreferenceUtil.getInstance().setPassword("");
                                    SdkPreferenceUtil.getInstance().setDevSN("");
                                    SdkPreferenceUtil.getInstance().saveUserMe(null);
                                    SdkPreferenceUtil.getInstance().setFriendlst("");
                                    SdkPreferenceUtil.getInstance().saveSelFriend(null);
                                    SdkInterfaceManager.getHostNetItf()
                                            .closeConnetion();
                                } else {
                                    // Other modes clear only the saved user, keep identify,
                                    // password and serial, and let the contact view react.
                                    SdkPreferenceUtil.getInstance().saveUserMe(null);
                                    SubContactFragment contactFragment = (SubContactFragment) SdkInterfaceManager
                                            .getHostApplicationItf()
                                            .getGlobalMap().get("contactview");
                                    if (contactFragment != null) {
                                        contactFragment.onUserNotExist();
                                    }
                                }

                                break;
                            }
                            // Phone mode closes the connection after the toast. Other modes only
                            // show a different toast and leave the connection open.
                            case 3: { // 密码错误
                                SdkInterfaceManager.getHostApplicationItf()
                                        .addlog("invalid password?");
                                if (PluginCommon.start_mode.equals("yjh.phone")) {
                                    SdkInterfaceManager.getHostApplicationItf()
                                            .toast(
                                                    StringResolver.getString(R.string.account_or_password_error));
                                    SdkInterfaceManager.getHostNetItf()
                                            .closeConnetion();
                                } else {
                                    SdkInterfaceManager
                                            .getHostApplicationItf()
                                            .toast(StringResolver.getString(R.string.check_machine_true));
                                }
                                break;
                            }
                            // msg.obj must be an Integer; the unboxing in the next line throws on
                            // null. Both activity types handle the flags in the same way, but
                            // MainActivity shows or hides the network tip through
                            // CommonUtils.showOrHideNetTips, while SubstituteMainActivity sets
                            // netTipsView directly.
                            case 4: {// 更新网络状态显示
                                int flag = ((Integer) msg.obj).intValue();
                                // Returns before touching any view when no main activity is
                                // registered, so a flag sent before the activity exists is dropped
                                // and netTipState keeps its value.
                                if (SdkInterfaceManager.getHostApplicationItf()
                                        .getGlobalMap().get("main_activity") == null) {
                                    return false;
                                }
                                Activity act = (Activity) SdkInterfaceManager
                                        .getHostApplicationItf().getGlobalMap()
                                        .get("main_activity");
                                // An activity of any other type falls through both branches and
                                // nothing changes.
                                if (act instanceof MainActivity) {
                                    MainActivity maincty = (MainActivity) act;
                                    // The tips container is made visible first. The check after
                                    // the switch hides it again if every child tip ends up gone.
                                    maincty.tipsLayout
                                            .setVisibility(View.VISIBLE);
                                    Log.w("sub", "G_ACTION_MSG:" + flag);
                                    // Flags: -1 hide container, 0 network ok, 1 network lost, 2/3
                                    // show/hide secondary tip, 4/5 show/hide third tip, 6 show
                                    // container. Unknown flags only run the visibility check.
                                    switch (flag) {
                                        // The visibility check below can only keep the container
                                        // hidden, so -1 always hides it.
                                        case -1:
                                            maincty.tipsLayout.setVisibility(View.GONE);
                                            break;
                                        // After hiding the network tip, the contact screen on show
                                        // is refreshed through onShow, whichever of the two
                                        // contact fragment classes is current.
                                        case 0:
                                            CommonUtils.showOrHideNetTips(false);
                                            if (MainFragmentController.getInstance().currentTag != null
                                                    && MainFragmentController.getInstance().currentTag.equals(ContactFragment.class.getName())) {
                                                BaseFragment fragment = (BaseFragment) MainFragmentController
                                                        .getInstance().getFragmentByTag(ContactFragment.class.getName());
                                                if (fragment != null) {
                                                    fragment.onShow();
                                                }
                                            } else if (MainFragmentController.getInstance().currentTag != null
                                                    && MainFragmentController.getInstance().currentTag.equals(ContactMainFragment.class.getName())) {
                                                BaseFragment fragment = (BaseFragment) MainFragmentController
                                                        .getInstance().getFragmentByTag(ContactMainFragment.class.getName());
                                                if (fragment != null) {
                                                    fragment.onShow();
                                                }
                                            }
                                            // Recording 0 here lets a later flag 1 show the
                                            // network tip.
                                            netTipState = 0;
                                            break;
                                        // Example: after startup netTipState is -1, so the first
                                        // flag 1 shows no tip but sets state 1. A second flag 1
                                        // then shows it, as does a flag 1 after a flag 0.
                                        case 1:
                                            if (netTipState != NET_TIP_UNSET)
                                                CommonUtils.showOrHideNetTips(true);
                                            if (MainFragmentController.getInstance().currentTag != null
                                                    && MainFragmentController.getInstance().currentTag.equals(ContactFragment.class.getName())) {
                                                BaseFragment fragment = (BaseFragment) MainFragmentController
                                                        .getInstance().getFragmentByTag(ContactFragment.class.getName());
                                                if (fragment != null) {
                                                    fragment.onShow();
                                                }
                                            } else if (MainFragmentController.getInstance().currentTag != null
                                                    && MainFragmentController.getInstance().currentTag.equals(ContactMainFragment.class.getName())) {
                                                BaseFragment fragment = (BaseFragment) MainFragmentController
                                                        .getInstance().getFragmentByTag(ContactMainFragment.class.getName());
                                                if (fragment != null) {
                                                    fragment.onShow();
                                                }
                                            }
                                            // State is set to 1 even when the tip was not shown,
                                            // so the next flag 1 shows it.
                                            netTipState = 1;
                                            break;
                                        case 2:
                                            maincty.secondaryTipView
                                                    .setVisibility(View.VISIBLE);
                                            break;
                                        case 3:
                                            maincty.secondaryTipView.setVisibility(View.GONE);
                                            break;
                                        case 4:
                                            maincty.thirdTipView
                                                    .setVisibility(View.VISIBLE);
                                            break;
                                        case 5:
                                            maincty.thirdTipView.setVisibility(View.GONE);
                                            break;
                                        // Flag 6 makes the container visible, but the check below
                                        // hides it again when all four child tips are gone. Flag 6
                                        // only has an effect while some tip is visible.
                                        case 6:
                                            maincty.tipsLayout
                                                    .setVisibility(View.VISIBLE);
                                            break;
                                    }
                                    // The container stays visible only while at least one of the
                                    // secondary, third, network or message tips is showing.
                                    // Example: flag 3 hides the secondary tip, and if the other
                                    // three are already gone, the container hides too.
                                    if (maincty.secondaryTipView.getVisibility() == View.GONE
                                            && maincty.thirdTipView.getVisibility() == View.GONE
                                            && maincty.netTipsView.getVisibility() == View.GONE
                                            && maincty.messageTipView.getVisibility() == View.GONE) {
                                        maincty.tipsLayout
                                                .setVisibility(View.GONE);
                                    }
                                } else if (act instanceof SubstituteMainActivity) {
                                    // Same flag handling for the substitute activity. Here flags 0
                                    // and 1 set netTipsView visibility directly instead of going
                                    // through CommonUtils.
                                    SubstituteMainActivity maincty = (SubstituteMainActivity) act;
                                    maincty.tipsLayout
                                            .setVisibility(View.VISIBLE);
                                    Log.w("sub", "G_ACTION_MSG:" + flag);
                                    switch (flag) {
                                        case -1:
                                            maincty.tipsLayout.setVisibility(View.GONE);
                                            break;
                                        case 0:
                                            maincty.netTipsView
                                                    .setVisibility(View.GONE);
                                            if (MainFragmentController.getInstance().currentTag != null
                                                    && MainFragmentController.getInstance().currentTag.equals(ContactFragment.class.getName())) {
                                                BaseFragment fragment = (BaseFragment) MainFragmentController
                                                        .getInstance().getFragmentByTag(ContactFragment.class.getName());
                                                if (fragment != null) {
                                                    fragment.onShow();
                                                }
                                            } else if (MainFragmentController.getInstance().currentTag != null
                                                    && MainFragmentController.getInstance().currentTag.equals(ContactMainFragment.class.getName())) {
                                                BaseFragment fragment = (BaseFragment) MainFragmentController
                                                        .getInstance().getFragmentByTag(ContactMainFragment.class.getName());
                                                if (fragment != null) {
                                                    fragment.onShow();
                                                }
                                            }
                                            netTipState = 0;
                                            break;
                                        case 1:
                                            // As in the other branch, the network tip is shown
                                            // only when a network state was already recorded.
                                            if (netTipState != NET_TIP_UNSET)
                                                maincty.netTipsView
                                                        .setVisibility(View.VISIBLE);
                                            if (MainFragmentController.getInstance().currentTag != null
                                                    && MainFragmentController.getInstance().currentTag.equals(ContactFragment.class.getName())) {
                                                BaseFragment fragment = (BaseFragment) MainFragmentController
                                                        .getInstance().getFragmentByTag(ContactFragment.class.getName());
                                                if (fragment != null) {
                                                    fragment.onShow();
                                                }
                                            } else if (MainFragmentController.getInstance().currentTag != null
                                                    && MainFragmentController.getInstance().currentTag.equals(ContactMainFragment.class.getName())) {
                                                BaseFragment fragment = (BaseFragment) MainFragmentController
                                                        .getInstance().getFragmentByTag(ContactMainFragment.class.getName());
                                                if (fragment != null) {
                                                    fragment.onShow();
                                                }
                                            }
                                            netTipState = 1;
                                            break;
                                        case 2:
                                            maincty.secondaryTipView
                                                    .setVisibility(View.VISIBLE);
                                            break;
                                        case 3:
                                            maincty.secondaryTipView.setVisibility(View.GONE);
                                            break;
                                        case 4:
                                            maincty.thirdTipView
                                                    .setVisibility(View.VISIBLE);
                                            break;
                                        case 5:
                                            maincty.thirdTipView
                                                    .setVisibility(View.GONE);
                                            break;
                                        case 6:
                                            maincty.tipsLayout
                                                    .setVisibility(View.VISIBLE);
                                            break;
                                    }
                                    // The same rule as above: hide the container when all four
                                    // child tips are gone.
                                    if (maincty.secondaryTipView.getVisibility() == View.GONE
                                            && maincty.thirdTipView.getVisibility() == View.GONE
                                            && maincty.netTipsView
                                            .getVisibility() == View.GONE
                                            && maincty.messageTipView
                                            .getVisibility() == View.GONE) {
                                        maincty.tipsLayout
                                                .setVisibility(View.GONE);
                                    }
                                }
                                break;
                            }
                            // Wakes the screen, then on the background executor waits for the MQTT
                            // link and sends a call notification to the topic in msg.obj.
                            case 6: { // 后台调度
                                Log.e("sub", "G_BGCALL_MSG");
                                // Final so the Runnable below can capture the topic.
                                final String topic = (String) msg.obj;
                                // A failure to wake the screen is swallowed so the call attempt
                                // still runs.
                                try {
                                    WakeLockMgr
                                            .getInst(
                                                    SdkInterfaceManager
                                                            .getHostApplicationItf()
                                                            .getApplication())
                                            .showScreen(0);
                                } catch (Exception e) {

                                }
                                bgCallExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The loop runs at most 201 times (count 0 to 200). Each
                                        // unconnected pass sleeps 100 ms, so waiting for the link
                                        // takes about 20 seconds at most, plus the time the
                                        // reconnect calls take.
                                        int count = 0;
                                        while (count <= 200) {
                                            try {

                                                // The chat view is shown only when a controller
                                                // owner exists, and is posted to that activity's UI
                                                // thread because this code runs on the executor
                                                // thread.
                                                if (MainFragmentController.getInstance()
                                                        .getOwner() != null) {
                                                    MainFragmentController.getInstance()
                                                            .getOwner().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The "bgcallProcessShow" key makes this step run
                                                            // once. After the first time it is set, later passes
                                                            // and later requests skip showing the chat view.
                                                            if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                                                                    .get("bgcallProcessShow") == null) {
                                                                ChatFragmentNavigator
                                                                        .showChatAndToast("");
                                                                SdkInterfaceManager.getHostApplicationItf()
                                                                        .getGlobalMap().put("bgcallProcessShow", "1");
                                                            }
                                                        }
                                                    });
                                                }
                                                // A reconnect is requested on every pass before the
                                                // connection is checked.
                                                SdkInterfaceManager.getHostNetItf()
                                                        .startReconnect(false);
                                                // Once the link is connected, one notification of
                                                // type 2012 carrying the current user's id is sent
                                                // to the topic, and break ends the loop. There is at
                                                // most one send per request.
                                                if (MqttUtil.getInst().isConnected()) {
                                                    // 发送呼叫消息
                                                    Notification notify = new Notification();
                                                    notify.setNotify_type(2012);
                                                    // If there is no current user, get_me() returns null
                                                    // and this line throws. The catch below logs it and
                                                    // the loop counts the pass without sleeping, so all
                                                    // 201 passes can run out quickly.
                                                    notify.setSenderUid(SdkInterfaceManager
                                                            .getHostApplicationItf().get_me().getId());
                                                    SdkInterfaceManager.getHostNetItf()
                                                            .c2c_cmd_bytopic(topic, notify);
                                                    break;
                                                } else {
                                                    // An interrupt during the sleep lands in the same
                                                    // catch and the loop goes on.
                                                    Thread.sleep(100);
                                                }
                                            } catch (Exception e) {
                                                // Any exception only prints its stack trace; the
                                                // pass is counted and the loop continues.
                                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                            }
                                            ++count;
                                        }
                                    }
                                });
                                break;
                            }
                            // Shows msg.obj as a message tip on the registered main activity and
                            // schedules it to hide five seconds later. Without a main activity, it
                            // returns before scheduling any hide.
                            case 5: {
                                String text = (String) msg.obj;
                                if (SdkInterfaceManager.getHostApplicationItf()
                                        .getGlobalMap().get("main_activity") == null) {
                                    return false;
                                }
                                com.obmevo.plugin.substitute.activity.MainActivity maincty = null;
                                SubstituteMainActivity maincty2 = null;
                                Activity act = (Activity) SdkInterfaceManager
                                        .getHostApplicationItf().getGlobalMap()
                                        .get("main_activity");
                                // For MainActivity, a text equal to the network tip text is not
                                // repeated. A "service busy, try later" text is dropped while the
                                // network tip is visible.
                                if (act instanceof MainActivity) {
                                    maincty = (MainActivity) act;
                                    if (text.equals(maincty.netTipsView.getText()
                                            .toString())) {
                                        break;
                                    }
                                    Log.w("sub", "G_SHOWMSG_MSG:" + text + ":"
                                            + maincty.netTipsView.getText().toString());
                                    if (maincty.netTipsView.getVisibility() == View.VISIBLE
                                            && text.equals(StringResolver.getString(R.string.service_busy_try_again_later))) {
                                        break;
                                    }
                                    // When the "ignoreCode" preference is "1", this tip's view is
                                    // not made visible and the flag is cleared, so only one tip is
                                    // suppressed. The two listed texts are exempt: they leave the
                                    // flag set and are shown.
                                    if (SdkPreferenceUtil.getInstance()
                                            .getString("ignoreCode", "")
                                            .equals("1")
                                            && !text.equals(StringResolver.getString(R.string.whole_service_busy))
                                            && !text.equals(StringResolver.getString(R.string.send_success))) {
                                        SdkPreferenceUtil.getInstance()
                                                .setString("ignoreCode", "");
                                    } else {
                                        maincty.messageTipView.setVisibility(View.VISIBLE);
                                    }
                                    // The text is set even when the tip was suppressed, so a later
                                    // visibility change shows this text.
                                    maincty.messageTipView.setText(text);
                                    // Device mode uses 30-point text and every other mode uses 20.
                                    if (PluginCommon.start_mode.equals("yjh.device")) {
                                        maincty.messageTipView.setTextSize(30.0f);
                                    } else {
                                        maincty.messageTipView.setTextSize(20.0f);
                                    }
                                } else if (act instanceof SubstituteMainActivity) {
                                    // Same checks for the substitute activity, except that any
                                    // text consumes the "ignoreCode" flag. This branch has no
                                    // exempt texts.
                                    maincty2 = (SubstituteMainActivity) act;
                                    if (text.equals(maincty2.netTipsView.getText()
                                            .toString())) {
                                        break;
                                    }
                                    Log.w("sub", "G_SHOWMSG_MSG:" + text + ":"
                                            + maincty2.netTipsView.getText().toString());
                                    if (maincty2.netTipsView
                                            .getVisibility() == View.VISIBLE
                                            && text.equals(StringResolver.getString(R.string.service_busy_try_again_later))) {
                                        break;
                                    }
                                    if (SdkPreferenceUtil.getInstance()
                                            .getString("ignoreCode", "")
                                            .equals("1")) {
                                        SdkPreferenceUtil.getInstance()
                                                .setString("ignoreCode", "");
                                    } else {
                                        maincty2.messageTipView
                                                .setVisibility(View.VISIBLE);
                                    }
                                    maincty2.messageTipView.setText(text);
                                    if (PluginCommon.start_mode.equals("yjh.device")) {
                                        maincty2.messageTipView.setTextSize(30.0f);
                                    } else {
                                        maincty2.messageTipView.setTextSize(20.0f);
                                    }
                                }
                                // Reached for every text not dropped above, including suppressed
                                // ones and activities of neither type. Each tip gets a new counter
                                // value, and the hide message carries it as its what.
                                ++tipCounter;
                                // Example: a tip at 0 s sets the counter to 1 and a second at 3 s
                                // sets it to 2. At 5 s message 1 arrives but does not match 2 and
                                // is ignored; at 8 s message 2 hides the tip. A newer tip
                                // therefore gets its full five seconds.
                                tipHideHandler.sendEmptyMessageDelayed(
                                        tipCounter, 5000);
                            }
                        }

                        return false;
                    }
                });
        // Receives the delayed messages scheduled by case 5 and hides the message tip only for the
        // newest one.
        tipHideHandler = new Handler(SdkInterfaceManager
                .getHostApplicationItf().getApplication().getMainLooper(),
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Stale timers from replaced tips end here without changing any view.
                        if (msg.what != tipCounter) {
                            return false;
                        }
                        // The activity is looked up again because it may have changed or gone
                        // during the five-second delay.
                        if (SdkInterfaceManager.getHostApplicationItf()
                                .getGlobalMap().get("main_activity") == null) {
                            return false;
                        }
                        Activity act = (Activity) SdkInterfaceManager
                                .getHostApplicationItf().getGlobalMap()
                                .get("main_activity");
                        if (act instanceof MainActivity) {
                            MainActivity maincty = (MainActivity) act;
                            // After hiding the message tip, the container is hidden too if no
                            // other tip is visible. This is the same four-view rule that case 4
                            // uses.
                            maincty.messageTipView.setVisibility(View.GONE);
                            if (maincty.secondaryTipView.getVisibility() == View.GONE
                                    && maincty.thirdTipView.getVisibility() == View.GONE
                                    && maincty.netTipsView.getVisibility() == View.GONE
                                    && maincty.messageTipView.getVisibility() == View.GONE) {
                                maincty.tipsLayout
                                        .setVisibility(View.GONE);
                            }
                        } else if (act instanceof SubstituteMainActivity) {
                            SubstituteMainActivity maincty = (SubstituteMainActivity) act;
                            // Same handling for the substitute activity.
                            maincty.messageTipView.setVisibility(View.GONE);
                            if (maincty.secondaryTipView.getVisibility() == View.GONE
                                    && maincty.thirdTipView.getVisibility() == View.GONE
                                    && maincty.netTipsView.getVisibility() == View.GONE
                                    && maincty.messageTipView.getVisibility() == View.GONE) {
                                maincty.tipsLayout
                                        .setVisibility(View.GONE);
                            }
                        }
                        return false;
                    }
                });

        // 关联到sdk
        SdkInterfaceManager.getHostApplicationItf().setGlobalMessage(
                messageHandler);
    }// func

    /**
     * Assigned in initHandlers; case 5 posts to it, so it must be set before any text message is
     * handled.
     */
    Handler tipHideHandler = null;
    /**
     * Only the newest value is honoured by tipHideHandler; it is read and changed on the main
     * looper.
     */
    int tipCounter = 0;
    /**
     * Guards initServices so that repeated start commands and binds on this instance run the setup
     * once.
     */
    private boolean started = false;

    /**
     * Sets started before doing any work, so a failure part way through is not retried on the next
     * start or bind. An exception in any step skips every later step in the try. The
     * HARDWARE_ACCELERATION default runs after the try and still applies.
     */
    private void initServices() {
        if (started) {
            return;
        }
        started = true;
        try {
            // 初始化
            Log.e("sub", "InitPluginService onCreate!");
            SdkInterfaceManager.getHostApplicationItf().addlog(
                    "InitPluginService start!");
            // Concatenating with "" turns a missing key into the text "null". Example: with no
            // version stored, the log line reads "plugin_verion:null".
            String pluginVersion = SdkInterfaceManager
                    .getHostApplicationItf().getGlobalMap().get("plugin_verion")
                    + "";
            SdkInterfaceManager.getHostApplicationItf().addlog(
                    "plugin_verion:" + pluginVersion);
            // The core is initialised before the listeners are registered and before any call
            // below uses QMCoreApi.
            QMCoreApi.initXJBCore(SdkInterfaceManager
                    .getHostApplicationItf().getApplication(), CommonUtils.getAppParentFileName());
            // 注册消息回调
            QMCoreApi.registMessageListener(new MessageReceiver());
            QMCoreApi.registVideoListener(new VideoListener());
            // Order matters: fragments are cleared first, then processors are registered, timers
            // are copied, and handlers are created. The later handler code assumes the controller
            // and global map already exist.
            resetFragments();
            // registerNotificationProcessors creates its Handler here, on the thread running this
            // lifecycle callback.
            registerNotificationProcessors();
            saveRemoteTimers();
            initHandlers();
            Log.d("sub", "PluginCommon.start_mode=" + PluginCommon.start_mode);
            // Any start_mode other than "yjh.device", including "yjh.phone", takes the upush
            // branch.
            if (PluginCommon.start_mode.equals("yjh.device")) {
                registerDeviceReceivers();
            } else {
                // 手机模式
                connectUpushIfNeeded();
            }

            // The hybrid app bundle is started at its path in every mode, but only when it is not
            // ready yet.
            if (!AudioUtils.isHybridAppReady()) {
                HybridAppStarter.start(SdkInterfaceManager
                                .getHostApplicationItf().getApplication(),
                        "hybridapp", AudioUtils.getHybridAppPath());
            }

            // The status bar icon is removed before it is added, so a restart of this service
            // leaves a single icon.
            SdkInterfaceManager.getHostApplicationItf().deleteIconFromStatusbar();
            SdkInterfaceManager.getHostApplicationItf().addIconToStatusbar();
            // Sets the "searchBlue" flag in the shared global map for other components to read.
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                    .put("searchBlue", "1");

        } catch (Exception e) {
            Log.d("sub", "onCreate error:", e);


            // The failure message and each stack frame are also written to the host log, one entry
            // per frame, besides logcat.
            SdkInterfaceManager.getHostApplicationItf().addlog(
                    "InitPluginService start failed：" + e.getMessage());
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            for (StackTraceElement se : e.getStackTrace()) {
                SdkInterfaceManager.getHostApplicationItf().addlog(se.toString());
            }
        }// try
        // Outside device mode, HARDWARE_ACCELERATION is set to "0" only when it is still unset
        // ("-1" is the default read). A stored value is never overwritten.
        if (!PluginCommon.start_mode.equals("yjh.device")) {
            if (SdkPreferenceUtil.getInstance()
                    .getString("HARDWARE_ACCELERATION", "-1").equals("-1")) {
                SdkPreferenceUtil.getInstance().setString(
                        "HARDWARE_ACCELERATION", "0");
            }
        }
    }

    /**
     * Nothing is set up here; initServices runs from onStartCommand or onBind.
     */
    @Override
    public void onCreate() {
        super.onCreate();

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Setup happens before the superclass returns its start mode.
        initServices();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Binding without a start command still runs the one-time setup before the binder is returned.
     */
    @Override
    public IBinder onBind(Intent intent) {
        initServices();
        return super.onBind(intent);
    }

}// class
