/*
 * Runs the call screen for one-to-one and multi-party video or audio calls. It builds the layout,
 * starts the call engine with its renderers, and reacts to call events (connection, peer hang-up,
 * extra incoming legs, busy notifications) that other code delivers through its public methods.
 * One fragment at a time is kept in the host application's global map under "call_frag", and every
 * static lookup or change of it runs under a ReentrantLock kept in the same map. Each remote leg
 * is a FriendVideoBean that pairs a FriendInfo with a renderer and a name label: the first
 * connected peer is swapped into the full-screen renderer and later peers get small tiles. Timers
 * and Handlers drive the answer countdown, auto-answer, button auto-hide, tip clearing, bandwidth
 * and rate checks, and the 20-second retry timeouts, which are cancelled by bumping shared
 * sequence counters. A full hang-up releases renderers and timers, removes the stored instance and
 * writes the call history.
 */
package com.obmevo.plugin.substitute.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jh.R;
import com.obmevo.common.Notification;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.c2c.VideoCtrl;
import com.obmevo.common.c2s.SMSInfo;
import com.obmevo.common.c2s.UserMsg;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.activity.MainActivity;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.L;
import com.obmevo.plugin.substitute.common.PlugInC2SApi;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.device.manager.AdjustAngleHandler;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.dialog.FriendSelector;
import com.obmevo.plugin.substitute.entity.ChangeYuYinNotification;
import com.obmevo.plugin.substitute.entity.EmergentCallBean;
import com.obmevo.plugin.substitute.entity.FriendVideoBean;
import com.obmevo.plugin.substitute.entity.MsgNotify;
import com.obmevo.plugin.substitute.entity.TurnScreenNotification;
import com.obmevo.plugin.substitute.entity.UnReadMsgBean;
import com.obmevo.plugin.substitute.entity.VideoCallRecordInfo;
import com.obmevo.plugin.substitute.fragment3.SubAlbumFragment;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.CircleImageView;
import com.obmevo.plugin.substitute.view.SwitchView;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.PluginCommon;
import com.obmevo.plugincommon.VideoHistory;
import com.obmevo.service.RecordService;
import com.obmevo.util.JsonUtils;
import com.obmevo.util.WakeLockMgr;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.apprtc.CallUtils;
import com.jalnevo.qmsdk.apprtc.RTCConnection;
import com.jalnevo.qmsdk.common.Attendant;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

/**
 * Besides being the call fragment, it is the gesture listener for the video area, where flings
 * become device-control commands, and the switch-lens processor. initView registers it in the
 * global map under "iSwitchLensProcessItf", and that interface leads to switchlens().
 */
public class CallFragment extends BaseFragment implements GestureDetector.OnGestureListener, View.OnTouchListener, com.jalnevo.qmsdk.notification.impl.FlashlightOpenNotificationProc.SwitchLensProcessItf {

    /**
     * Passed to startActivityForResult with the screen-capture consent intent. onActivityResult
     * ignores results that carry any other request code.
     */
    private static final int SCREEN_RECORD_REQUEST_CODE = 11111;

    /**
     * Set through setLandscape by onNetworkChanged and onOtherAnswer. When it is true at a full
     * hang-up, onPeerHangUp re-applies the orientation stored in preferences.
     */
    private boolean landscape = false;

    public boolean isLandscape() {
        return landscape;
    }

    /**
     * In the "yjh.device" start mode the call returns before anything is stored, so the flag stays
     * false in that mode.
     */
    public void setLandscape(boolean landscape) {
        if(PluginCommon.start_mode.equalsIgnoreCase("yjh.device")) {
            return;
        }
        // The flag is stored even when no owner activity is attached, so onPeerHangUp can still
        // read it later.
        this.landscape = landscape;
        if (getOwner() == null)
            return;
        // Only the true case changes orientation, and it does so on the UI thread of the main
        // controller's owner. Passing false does not switch back to portrait here.
        getOwner().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (CallFragment.this.landscape) {
                    MainFragmentController.getInstance().getOwner().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });

    }

    /**
     * Created in initView and fed by onTouch from the video layout. It turns flings into control
     * commands and keeps the scrolling flag up to date.
     */
    private GestureDetector gestureDetector;
    /**
     * Set by onScroll and cleared by onDown, so a drag that ends over the video area is not also
     * treated as a tap by that area's click listener.
     */
    private boolean scrolling = false;
    private TextView statusText;
    private SurfaceViewRenderer pipRenderer;
    private SurfaceViewRenderer fullscreenRenderer;
    /**
     * Posts message 4 once a second, starting at once, from the moment the view is built.
     * onConnected cancels it, and onPeerHangUp cancels it and clears the reference.
     */
    private Timer refreshTimer = null;
    private TimerTask refreshTask;
    /**
     * Seconds left in the answer countdown, shown and decremented by message 4. initView resets it
     * to 40 each time the view is built.
     */
    private int countdown = 40;
    private Chronometer chronometer;
    FrameLayout advancedSettingLayout;
    View rootView;
    private TextView nameText;
    View closeView;
    SwitchView micSwitch;
    SwitchView hornSwitch;
    SwitchView receiverSwitch;
    SwitchView cameraSwitch;

    EditText widthEdit;
    EditText heightEdit;
    EditText fpsEdit;
    EditText samplingRateEdit;
    Button resolvePowerButton;
    Button samplingRateButton;
    ImageView advancedSettingButton;

    /**
     * Guards the one-time setup in onConnected. After initView clears it, only the first
     * connection of the first peer in the list swaps renderers, starts recording and starts the
     * monitors.
     */
    private boolean connected = false;
    ImageView switchCameraButton;
    ImageView screenSwitchButton;
    ImageView adjustLensButton;
    ImageView hangupOutButton;
    ImageView hangupInButton;
    ImageView acceptButton;

    TextView hangupOutText;
    TextView adjustLensText;
    TextView switchLensText;

    LinearLayout incomingLayout;
    LinearLayout incomingLayout2;
    private LinearLayout videoListLayout;
    private TextView monitorText;
    CircleImageView headPhoto;
    private CircleImageView headPhoto2;
    /**
     * Both tip strings start with a newline and are appended to the status text: waitingTip for
     * outgoing calls and answerTip for incoming ones.
     */
    private String waitingTip = "";
    private String answerTip = "";
    private LinearLayout inviteLayout;
    /**
     * A new selector is built on each tap of the switch-camera button. startThirdCall reads its
     * friendList, so that button must have been tapped before a third-party call starts.
     */
    private FriendSelector friendSelector;
    private RelativeLayout localVideoLayout;
    /**
     * Starts as SCALE_ASPECT_FILL in initView. The full-screen toggle flips it, and
     * switchFullScreenRenderer applies it to whichever renderer becomes full screen.
     */
    private RendererCommon.ScalingType scalingType;

    /**
     * Topic of the group's first member. refreshButtons fills it in once a group id is known, and
     * it stays empty otherwise. The voice-switch button sends its camera command to this topic,
     * and the lens controls are shown only when the current video's topic matches it.
     */
    private String remoteTopic = "";

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment, while the timers post to it from their own threads. This class
     * posts code 4 (countdown tick), 7 (hide buttons), 8 (give up an unanswered incoming call) and
     * 12 (auto-answer).
     */
    Handler callHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    Log.e("sub", "other_person_calling++++++");
                    statusText.setText(StringResolver.getString(R.string.other_person_calling));
                    break;
                case 3:
                    statusText.setText(StringResolver.getString(R.string.other_person_hang_out));
                    L.e("\u5bf9\u65b9\u5df2\u6302\u65ad");
                    break;
                // Example with countdown 40 and one tick per second: the first tick shows 40 and
                // leaves 39, the tick at 38 s shows 2 and leaves 1, and the tick at 39 s reaches
                // the branch below.
                case 4:
                    // countdown while waiting for the call to be answered
                    if (countdown != 1) {
                        chronometer.setText(String.valueOf(countdown));
                        countdown--;
                        break;
                    }
                    // While the global "startemCall" entry exists, every tick at 1 breaks here
                    // without hanging up. The first tick after the entry is removed ends the call,
                    // unless the timer was cancelled first.
                    if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("startemCall") != null) {
                        break;
                    }
                    chronometer.setText(StringResolver.getString(R.string.sorry_disconnection));
                    // Ends every leg first and then hands the SOS text, built from the user's own
                    // name, to CommonUtils.judgeSend.
                    QMCoreApi.byeAll();
                    CommonUtils.judgeSend(StringResolver.getString(R.string.pre_sos_sms)
                            + SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name()
                            + StringResolver.getString(R.string.suffix_sos_sms));
                    break;
                case 5:
                    statusText.setText(StringResolver.getString(R.string.opening_video));
                    break;
                // Posted 3 seconds after a tap reveals the buttons. Tapping again before then
                // cancels the timer that would post it.
                case 7:
                    hideButtons();
                    break;
                // Posted 40 seconds after an incoming call rings in the "yjh.device" mode when the
                // first peer's friend_flag masked with 0x3f equals 11. acceptCall removes it if it
                // is still queued.
                case 8:
                    QMCoreApi.byeAll();
                    break;
                case 10:
                    if (countdown != 1) {
                        chronometer.setText(String.valueOf(countdown));
                        countdown--;
                        break;
                    }
                    statusText.setText(StringResolver.getString(R.string.sorry_disconnection));
                    QMCoreApi.byeAll();
                    break;
                // Posted autoAnswerTime seconds after ringing when auto-answer applies. acceptCall
                // removes any copy still queued, so a manual answer is not followed by a second
                // accept.
                case 12:
                    acceptCall();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Like the other RTCConnection helpers here, this does nothing when no connection instance
     * exists yet. setSpeakerOn2 goes through CallUtils instead and has no such check.
     */
    private void setLocalAudioEnabled2(boolean enabled) {
        if(RTCConnection.getInstance() != null) {
            RTCConnection.getInstance().setLocalAudioEnabled(enabled);
        }
    }

    private void setAudioEnabled2(boolean enabled) {
        if(RTCConnection.getInstance() != null) {
            RTCConnection.getInstance().setAudioEnabled(enabled);
        }
    }

    private void setSpeakerOn2(boolean enabled) {
        CallUtils.getInst().setSpeakerOn(enabled);
    }

    private void setVideoEnabled2(boolean enabled) {
        if(RTCConnection.getInstance() != null) {
            RTCConnection.getInstance().setVideoEnabled(enabled);
        }
    }

    /**
     * Parses width, height and frame rate as decimal integers. The only caller checks just that
     * the three strings are non-empty.
     */
    private void changeCaptureFormat2(String strw, String strh, String strfps) {
        if(RTCConnection.getInstance() != null) {
            RTCConnection.getInstance().changeCaptureFormat(Integer.parseInt(strw), Integer.parseInt(strh), Integer.parseInt(strfps));
        }
    }

    /**
     * True only when the global "isAudioCall" entry is the String "1". An absent entry or any
     * other string means a video call, and a non-String value would fail the cast.
     */
    public boolean isAudioCall() {
        Object obj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                .get("isAudioCall");
        if (obj == null) {
            return false;
        } else if (((String) obj).equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The flag works inversely: true hides the no-video layout and false shows it. Audio calls and
     * the "amhg" voice-mode toggle therefore pass false to show it.
     */
    public void setNoVideoVisible(boolean flag) {
        if (flag) {
            noVideoLayout.setVisibility(View.GONE);
        } else {
            noVideoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown during audio calls and in the "amhg" voice mode, and hidden otherwise.
     */
    private LinearLayout noVideoLayout;
    /**
     * Static, so a pending invite blocks inviteCall across fragment instances. It is cleared by a
     * full hang-up and by switchEmergentPeer after that picks a new peer.
     */
    static boolean inviting;
    /**
     * The peer that isAgencyAvailable replaced at the head of the peer list. Callers send it a bye
     * and then null this field.
     */
    private static FriendInfo agencyPeer;
    /**
     * The peer that switchEmergentPeer replaced at the head of the peer list. It gets a bye from
     * handleCallNotification, the perBye listener or the push timeout handler.
     */
    private static FriendInfo emergentPeer;
    private FrameLayout hangUpAllLayout;
    private ImageView voiceSwitchButton;
    private ImageView voiceSwitchButton2;
    private LinearLayout buttonLayout;
    private TextView remoteNameText;
    private TextView localNameText;
    private TextView tipText;
    /**
     * The bean shown full screen. onConnected sets it for the first peer and switchFullScreenBean
     * replaces it, and it stays null until the first connection.
     */
    private FriendVideoBean currentVideo = null;
    /**
     * One entry per remote leg. Several paths drop index 0 when the first peer is replaced, which
     * relies on that peer's bean having been added first.
     */
    private List<FriendVideoBean> videoBeans = new ArrayList<FriendVideoBean>();
    private View bottomViews;

    /**
     * Created lazily by whichever listener in registerCallListeners runs first, on the
     * application's main looper, and then shared by the emergent and agency paths. Its messages
     * are keyed by MainActivity.sharedIntF.
     */
    private Handler emergentHandler;

    /**
     * Shorthand for createOrFindInstance without multi-invite, so it returns null whenever a call
     * fragment already exists.
     */
    public static CallFragment createInstance(FriendInfo peer_info) {
        return createOrFindInstance(peer_info, false);
    }

    /**
     * Returns the fragment the caller should use, or null when it should not open a call screen.
     * If none is stored, a new one is created, stored under "call_frag", and the peer is added to
     * CallUtils. If one exists, it returns null when the peer is already in the call. For a new
     * peer it is returned only when multiInvite is true, and then the peer is added to the call.
     */
    public static CallFragment createOrFindInstance(FriendInfo peer_info, boolean multiInvite) {
        CallFragment instance = null;
        Log.d("sub", "CallFragment createInstance");
        // The lock covers the read, check and store, so two callers cannot both see an empty slot
        // and each store a fragment.
        getCallLock().lock();
        try {
            instance = (CallFragment) SdkInterfaceManager.getHostApplicationItf()
                    .getGlobalMap().get("call_frag");
            Log.e("sub", "CallFragment createInstance:" + instance);
            if (instance == null) {
                instance = new CallFragment();
                if (CallUtils.getInst().getPeerInfoById(peer_info.getFriend_id()) == null) {
                    CallUtils.getInst().addPeerInfo(peer_info);
                }

                SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                        .put("call_frag", instance);
            } else {
                if (CallUtils.getInst().getPeerInfoById(peer_info.getFriend_id()) != null) {
                    instance = null;
                } else {
                    if (multiInvite) {
                        if (CallUtils.getInst().getPeerInfoById(peer_info.getFriend_id()) == null) {
                            CallUtils.getInst().addPeerInfo(peer_info);
                        }
                    } else {
                        instance = null;
                    }
                }
            }
        } finally {
            getCallLock().unlock();
        }
        return instance;

    }

    /**
     * Advances to the next entry of the global "experienceList". Example with [A, B, C] and A in
     * the peer list: B is added and the stored fragment is returned. If C is the one in the list,
     * the loop ends and null is returned. A missing list, no stored fragment, or no listed peer in
     * the call also return null.
     */
    public static CallFragment changeInstance() {
        Log.d("sub", "CallFragment changeInstance");
        getCallLock().lock();
        try {
            if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                    .get("call_frag") != null) {
                CallFragment instance = (CallFragment) SdkInterfaceManager.getHostApplicationItf()
                        .getGlobalMap().get("call_frag");
                List<FriendInfo> experienceList = (List<FriendInfo>) SdkInterfaceManager.getHostApplicationItf()
                        .getGlobalMap().get("experienceList");
                if (experienceList != null) {
                    boolean flag = false;
                    for (FriendInfo f : experienceList) {
                        if (flag) {
                            CallUtils.getInst().addPeerInfo(f);
                            return instance;
                        } else {
                            if (CallUtils.getInst().getPeerInfoById(
                                    f.getFriend_id()) != null) {
                                flag = true;
                            }
                        }
                    }
                }
            }
            return null;
        } finally {
            getCallLock().unlock();
        }

    }

    /**
     * The lock is created lazily and kept in the host's global map, so every class that reaches
     * the map shares the same ReentrantLock. Being reentrant, it may be taken again by code that
     * already holds it.
     */
    private static Lock getCallLock() {
        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                .get("call_lock") == null) {
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                    .put("call_lock", new ReentrantLock());
        }
        return (Lock) SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                .get("call_lock");
    }

    /**
     * Returns the stored fragment only if a peer with this friend id is already in the call, and
     * null otherwise.
     */
    public static CallFragment getInstanceByUid(long fid) {
        CallFragment instance = null;
        Log.d("sub", "CallFragment getInstanceuid");
        getCallLock().lock();
        try {
            instance = (CallFragment) SdkInterfaceManager.getHostApplicationItf()
                    .getGlobalMap().get("call_frag");
            if (instance != null && CallUtils.getInst().getPeerInfoById(fid) == null) {
                instance = null;
            }
        } finally {
            getCallLock().unlock();
        }
        return instance;
    }

    /**
     * Returns the stored fragment only when gid is non-empty and equals the current group id of
     * CallUtils. A null or empty gid always gives null.
     */
    public static CallFragment getInstanceByGroupId(String gid) {
        CallFragment instance = null;
        Log.d("sub", "CallFragment getInstancegId");
        getCallLock().lock();
        try {
            instance = (CallFragment) SdkInterfaceManager.getHostApplicationItf()
                    .getGlobalMap().get("call_frag");
            if (gid == null || gid.equals("")) {
                instance = null;
            } else if (!gid.equals(CallUtils.getInst().getGroupId())) {
                instance = null;
            }
        } finally {
            getCallLock().unlock();
        }
        return instance;
    }

    /**
     * Returns whatever is stored under "call_frag", possibly null, with no check on the peers.
     */
    public static CallFragment getInstance() {
        CallFragment instance = null;
        Log.d("sub", "CallFragment getInstance");
        getCallLock().lock();
        try {
            instance = (CallFragment) SdkInterfaceManager.getHostApplicationItf()
                    .getGlobalMap().get("call_frag");
        } finally {
            getCallLock().unlock();
        }
        return instance;
    }

    /**
     * After this, the next createOrFindInstance builds a fresh fragment. onPeerHangUp calls it
     * when the whole call ends.
     */
    public static void releaseInstance() {
        Log.d("sub", "CallFragment releaseInst");
        getCallLock().lock();
        try {
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                    .remove("call_frag");
        } finally {
            getCallLock().unlock();
        }
    }

    /**
     * Extra callers whose offers arrive before the user answers. acceptCall answers them all
     * through acceptOtherCalls and then empties the list.
     */
    private List<FriendInfo> needAnswerList = new ArrayList<FriendInfo>();

    /**
     * Ignored once the call counts as answered, because onNetworkChanged then accepts the leg
     * directly. Duplicates are matched by friend id, so a second offer from the same friend adds
     * nothing.
     */
    public void addNeedAnswer(FriendInfo fi) {
        if (!isCallAnswered()) {
            boolean addFlag = true;
            if (needAnswerList.size() > 0) {
                for (FriendInfo fii : needAnswerList) {
                    if (fii.getFriend_id() == fi.getFriend_id()) {
                        addFlag = false;
                        break;
                    }
                }
            }
            if (addFlag) {
                needAnswerList.add(fi);
            }
        }
    }

    /**
     * Affects only the renderer currently in the full-screen slot. Tiles keep their own scaling.
     */
    public void setScalingType(RendererCommon.ScalingType scalingType) {
        fullscreenRenderer.setScalingType(scalingType);
    }

    /**
     * Uses the default display's size in pixels, so the result follows the current orientation.
     * Tile sizes below take the smaller of width and height.
     */
    public static int getScreenWidth(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    private LinearLayout pipView;

    /**
     * Asks the user for screen-capture consent; the actual recording starts in onActivityResult.
     * onConnected calls it once per call.
     */
    @TargetApi(21)
    private void startScreenRecording() {
        Log.e("sub",
                "startScreenRecording="
                        + SdkInterfaceManager.getHostApplicationItf()
                        .getGlobalMap().get("needrecording"));
        // Recording applies when the "screenrecording" feature is on and the low six bits of the
        // user's option equal 2, or when the global "needrecording" entry is present. The same
        // test guards onActivityResult and stopScreenRecording.
        if ((QMCoreApi.judgeFunction("screenrecording") && (0x3f
                & SdkInterfaceManager.getHostApplicationItf().get_me()
                .getOption()) == 2)
                || SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                .get("needrecording") != null) {
            // The recording flag stops a second consent request within one call.
            // stopScreenRecording clears it.
            if (recording) {
                SdkInterfaceManager.getHostApplicationItf().addlog(
                        "already recording!");
                return;
            }
            // Set before the projection manager lookup, so if no manager is stored in the global
            // map the method returns with the flag already true until stopScreenRecording clears
            // it.
            recording = true;
            MediaProjectionManager mediaProjectionManager = null;
            Object obj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                    .get("mMediaProjectionManager");
            if (obj != null) {
                mediaProjectionManager = (MediaProjectionManager) obj;
            }
            if (mediaProjectionManager == null)
                return;
            Intent captureIntent = mediaProjectionManager
                    .createScreenCaptureIntent();
            getOwner().startActivityForResult(captureIntent,
                    SCREEN_RECORD_REQUEST_CODE);
            Log.e("sub", "startScreenRecording");
        }
    }

    /**
     * Handles only the screen-capture consent result. If the user declines (the result is not
     * RESULT_OK), nothing is recorded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCREEN_RECORD_REQUEST_CODE) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if ((QMCoreApi.judgeFunction("screenrecording") && (0x3f
                    & SdkInterfaceManager.getHostApplicationItf().get_me()
                    .getOption()) == 2) || SdkInterfaceManager
                    .getHostApplicationItf().getGlobalMap()
                    .get("needrecording") != null) {
                // The file name uses the current time in milliseconds, for example
                // Video_<millis>.mp4 under <external storage>/<parentFileName>/video/.
                // saveCallHistory reuses videoFileName for the record's file URL.
                videoFileName = "Video_" + System.currentTimeMillis();
                String fileName = Environment.getExternalStorageDirectory()
                        + "/" + QMCoreApi.parentFileName
                        + "/video/" + videoFileName + ".mp4";
                File ngfile = new File(fileName);
                // The video folder is created when missing, and a failure is only logged.
                // Recording still proceeds.
                try {
                    if (!ngfile.getParentFile().exists())
                        ngfile.getParentFile().mkdirs();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // In the "yjh.device" mode, and only once the bound RecordService has connected,
                // the in-process recorder is tried at 640x480. If it starts, the engine's recorder
                // is skipped.
                if (PluginCommon.start_mode.equals("yjh.device") && recordService != null) {
                    recordService.setConfig(640, 480, 1, fileName);
                    if(startRecordInternal(resultCode, data)){
                        return;
                    }
                }
                // Reached for every mode other than "yjh.device", when the service is not
                // connected, or when startRecordInternal fails.
                QMCoreApi.startRecordVideo(videoFileName, resultCode, data);
            }
        }
    }

    /**
     * Returns false when no projection manager is stored or the consent data yields no
     * MediaProjection. Otherwise it returns whatever RecordService.startRecord reports.
     */
    @TargetApi(21)
    private boolean startRecordInternal(int resultCode, Intent data){
        SdkInterfaceManager.getHostApplicationItf().addlog("startScreenRecorderInternal");
        MediaProjectionManager mediaProjectionManager = null;
        Object obj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                .get("mMediaProjectionManager");
        if (obj != null) {
            mediaProjectionManager = (MediaProjectionManager) obj;
        }
        if (mediaProjectionManager == null)
            return false;
        MediaProjection projection = mediaProjectionManager.getMediaProjection(resultCode, data);
        if (projection == null) {
            Log.e("sub", "media projection is null");
            return false;
        }
        recordService.setMediaProject(projection);
        return recordService.startRecord();
    }

    /**
     * Mirrors the start condition. The service recorder is stopped only if it is running, and the
     * recorded video is then handed to the host for upload.
     */
    private void stopScreenRecording() {
        if ((QMCoreApi.judgeFunction("screenrecording") && (0x3f
                & SdkInterfaceManager.getHostApplicationItf().get_me()
                .getOption()) == 2) || SdkInterfaceManager
                .getHostApplicationItf().getGlobalMap().get("needrecording") != null) {
            QMCoreApi.stopRecordVideo();
            // The service is unbound whenever it is still bound. It was bound in onShow.
            if(recordService != null && recordService.isRunning()){
                recordService.stopRecord();
            }
            if (recordBound) {
                getOwner().unbindService(recordConnection);
                recordBound = false;
            }
            SdkInterfaceManager.getHostApplicationItf().uploadRecordVideo();
        }
        // Cleared whatever the condition, so the next call can ask for consent again.
        recording = false;
    }


    /**
     * Builds the whole call screen and starts the call. The order matters: views are bound, the
     * engine is set up with initCall, the countdown timer starts, and then the outgoing or
     * incoming branch decides between invite, push or ringing. Listeners are registered last. If
     * the fragment is already finished, only the inflated view is returned, without any wiring.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // Registers this fragment so the lens-switch processor elsewhere can call switchlens().
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                .put("iSwitchLensProcessItf", this);
        // Keeps the screen lit for the call. The delay of 0 here contrasts with the 5000 or 10000
        // passed when the call ends.
        WakeLockMgr.getInst(getOwner()).showScreen(0);
        // Resets the countdown for this view, so a re-created view counts from 40 again.
        countdown = 40;
        rootView = inflater.inflate(R.layout.fragment_call, container,
                false);
        // A background-call flag that is set elsewhere is consumed here: the chat overlay is
        // hidden and the flag is removed, so this happens once.
        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                .get("bgcallProcessShow") != null) {
            ChatFragmentNavigator.hideChat();
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                    .remove("bgcallProcessShow");
        }
        // Returns before any view is bound. Every field below stays null for a finished fragment.
        if (isFinished())
            return rootView;
        incomingLayout = (LinearLayout) rootView.findViewById(R.id.ll_call_in);
        hangupOutButton = (ImageView) rootView
                .findViewById(R.id.iv_call_out_hungup);
        switchCameraButton = (ImageView) rootView
                .findViewById(R.id.iv_call_switch);
        screenSwitchButton = (ImageView) rootView
                .findViewById(R.id.iv_screen_switch);
        adjustLensButton = (ImageView) rootView
                .findViewById(R.id.iv_call_out_adjustlens);
        incomingLayout2 = (LinearLayout) rootView.findViewById(R.id.ll_call_in2);
        hangupOutText = (TextView) rootView.findViewById(R.id.tv_call_out_hungup);
        adjustLensText = (TextView) rootView.findViewById(R.id.tv_call_out_adjustlens);
        switchLensText = (TextView) rootView
                .findViewById(R.id.tv_call_out_switchlens);
        // The "noadjustthelens" feature hides the lens adjuster from the start. refreshButtons
        // applies the same check whenever it would show the adjuster.
        if(QMCoreApi.judgeFunction("noadjustthelens")) {
            adjustLensButton.setVisibility(View.GONE);
            adjustLensText.setVisibility(View.GONE);
        }

        voiceSwitchButton2 = (ImageView) rootView.findViewById(R.id.iv_yuyin_switch);
        monitorText = (TextView) V.f(rootView, R.id.tv_monitor);
        inviteLayout = (LinearLayout) V.f(rootView, R.id.show_invite);
        buttonLayout = (LinearLayout) V.f(rootView, R.id.btn_layout);
        noVideoLayout = (LinearLayout) V.f(rootView, R.id.ll_novideo);
        headPhoto2 = (CircleImageView) V.f(rootView, R.id.civ_call_headphoto_2);
        nameText = (TextView) V.f(rootView, R.id.tv_name_2);

        advancedSettingLayout = (FrameLayout) V.f(rootView, R.id.fl_advanced_setting);
        closeView = V.f(rootView, R.id.close_view);
        micSwitch = (SwitchView) V.f(rootView, R.id.sv_remotesetting_mic);
        // All four advanced-setting switches start on. Each listener below sets its own switch's
        // state and then forwards the change to the connection or audio routing.
        micSwitch.setState(true);
        hornSwitch = (SwitchView) V.f(rootView, R.id.sv_remotesetting_horn);
        hornSwitch.setState(true);
        receiverSwitch = (SwitchView) V.f(rootView, R.id.sv_horn_receiver_switch);
        receiverSwitch.setState(true);
        cameraSwitch = (SwitchView) V.f(rootView, R.id.sv_remotesetting_camera);
        cameraSwitch.setState(true);
        widthEdit = (EditText) V.f(rootView, R.id.et_width);
        heightEdit = (EditText) V.f(rootView, R.id.et_height);
        fpsEdit = (EditText) V.f(rootView, R.id.et_fps);
        samplingRateEdit = (EditText) V.f(rootView, R.id.et_samplingrate);
        resolvePowerButton = (Button) V.f(rootView, R.id.btn_resolvingpower);
        samplingRateButton = (Button) V.f(rootView, R.id.btn_samplingrate);
        advancedSettingButton = (ImageView) V.f(rootView,
                R.id.iv_advancedsetting);

        advancedSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advancedSettingLayout.setVisibility(View.VISIBLE);
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advancedSettingLayout.setVisibility(View.GONE);
            }
        });

        // The microphone switch toggles local audio capture through the RTCConnection instance.
        micSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                micSwitch.setState(true);
                setLocalAudioEnabled2(true);
            }

            @Override
            public void toggleToOff() {
                micSwitch.setState(false);
                setLocalAudioEnabled2(false);
            }
        });

        // The horn switch toggles audio through RTCConnection.setAudioEnabled.
        hornSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                hornSwitch.setState(true);
                setAudioEnabled2(true);
            }

            @Override
            public void toggleToOff() {
                hornSwitch.setState(false);
                setAudioEnabled2(false);
            }
        });

        // The receiver switch routes audio through CallUtils.setSpeakerOn: on means speaker, off
        // means receiver.
        receiverSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                receiverSwitch.setState(true);
                setSpeakerOn2(true);
            }

            @Override
            public void toggleToOff() {
                receiverSwitch.setState(false);
                setSpeakerOn2(false);
            }
        });

        // The camera switch toggles video through RTCConnection.setVideoEnabled.
        cameraSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                cameraSwitch.setState(true);
                setVideoEnabled2(true);
            }

            @Override
            public void toggleToOff() {
                cameraSwitch.setState(false);
                setVideoEnabled2(false);
            }
        });

        // Each field is checked in order and the first empty one stops the action with a toast
        // naming that field, for example "please input" plus the width label. All three must be
        // filled before changeCaptureFormat2 parses them.
        resolvePowerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strw = widthEdit.getText().toString();
                String strh = heightEdit.getText().toString();
                String strfps = fpsEdit.getText().toString();

                if (strw == null || strw.equals("")) {
                    SdkInterfaceManager.getHostApplicationItf().toast(
                            StringResolver.getString(R.string.please_input)
                                    + StringResolver.getString(R.string.width));
                    return;
                }

                if (strh == null || strh.equals("")) {
                    SdkInterfaceManager.getHostApplicationItf().toast(
                            StringResolver.getString(R.string.please_input)
                                    + StringResolver.getString(R.string.height));
                    return;
                }

                if (strfps == null || strfps.equals("")) {
                    SdkInterfaceManager.getHostApplicationItf().toast(
                            StringResolver.getString(R.string.please_input)
                                    + "fps");
                    return;
                }

                changeCaptureFormat2(strw, strh, strfps);
            }
        });

        // Asks for a sampling rate and passes the text to changeSamplingRate only when it is
        // non-empty.
        samplingRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strsamplingrate = samplingRateEdit.getText().toString();
                if (strsamplingrate == null || strsamplingrate.equals("")) {
                    SdkInterfaceManager.getHostApplicationItf().toast(
                            StringResolver.getString(R.string.please_input)
                                    + StringResolver.getString(
                                    R.string.samplingrate));
                    return;
                }
                changeSamplingRate(strsamplingrate);
            }
        });
        // The reference layout is 720x1280 in portrait or 1280x720 in landscape. Example: a
        // 1080x1920 portrait screen gives rates of 1.5 and 1.5, so the button column is padded 30
        // px from the left and 390 px from the top.
        float rateWidth;
        float rateHeight;
        if("landscape".equals(SdkPreferenceUtil.getInstance().getString(
                "screenOrientation", "portrait"))) {
            rateWidth = getScreenWidth(getOwner()) / 1280.0f;
            rateHeight = getScreenHeight(getOwner()) / 720.0f;
        } else {
            rateWidth = getScreenWidth(getOwner()) / 720.0f;
            rateHeight = getScreenHeight(getOwner()) / 1280.0f;
        }
        buttonLayout.setPadding((int)(20 * rateWidth), (int)(260 * rateHeight), 0, 0);
        voiceSwitchButton = (ImageView) V.f(rootView, R.id.qiehuan);
        remoteNameText = (TextView) V.f(rootView, R.id.remote_video_name);
        localNameText = (TextView) V.f(rootView, R.id.local_video_name);
        tipText = (TextView) V.f(rootView, R.id.tv_tips);
        localVideoLayout = (RelativeLayout) V.f(rootView, R.id.local_video_layout_2);
        videoListLayout = (LinearLayout) V
                .f(rootView, R.id.my_list_video);
        bottomViews = V.f(rootView, R.id.call_views_btm);
        hangupInButton = (ImageView) rootView
                .findViewById(R.id.iv_call_in_hungup);
        hangUpAllLayout = (FrameLayout) V.f(rootView,
                R.id.fl_hang_up_all);
        // Sends a hang-up to every leg at once. refreshButtons shows this control only for the
        // first invite with more than one peer.
        hangUpAllLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("sub", "sendHangUp2All");
                QMCoreApi.sendHangUp2All();
            }
        });
        // Fill is the starting mode. The click handler flips between fill and fit and applies the
        // new mode to the full-screen renderer.
        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
        if (scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FILL) {
            screenSwitchButton.setImageResource(R.drawable.quanpingx);
        } else {
            screenSwitchButton.setImageResource(R.drawable.quanpingx);
        }
        screenSwitchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FILL) {
                    scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
                    screenSwitchButton.setImageResource(R.drawable.quanpingx);
                } else {
                    scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
                    screenSwitchButton.setImageResource(R.drawable.quanpingx);
                }
                setScalingType(scalingType);
            }
        });
        // Despite its name, this button opens the friend selector for inviting another
        // participant. It does not switch cameras.
        switchCameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The selector receives the fragment stored in the global map, which may be a
                // different object from this one.
                CallFragment cf = (CallFragment) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
                friendSelector = new FriendSelector(
                        MainFragmentController.getInstance().getOwner(),
                        inviteLayout, cf);
                // "curfriend" is set from the first peer for a one-to-one call, or from the first
                // comma-separated id of the group id. With group id "1001,1002" it becomes 1001L.
                // With no group and no peers, nothing is shown.
                if (CallUtils.getInst().getGroupId().equals("")) {
                    if (CallUtils.getInst().getPeer_info_list().size() <= 0) {
                        return;
                    }
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", CallUtils.getInst().getPeer_info_list().get(0).getFriend_id());
                } else {
                    if (CallUtils.getInst().getGroupId() != null && !CallUtils.getInst().getGroupId().equals("")) {
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", Long.valueOf(CallUtils.getInst().getGroupId().split(",")[0]));
                    }
                }

                friendSelector.getFriends();
                friendSelector.show();

            }

        });

        // With the "amhg" feature, the voice-mode icon and the no-video layout are set from the
        // current voiceMode.
        if (QMCoreApi.judgeFunction("amhg")) {
            if (voiceMode) {
                voiceSwitchButton.setImageResource(R.drawable.yuying2);
                noVideoLayout.setVisibility(View.GONE);
            } else {
                voiceSwitchButton.setImageResource(R.drawable.yuying1);
                noVideoLayout.setVisibility(View.VISIBLE);
            }
        }

        // With "amhg", voiceMode is toggled and a ChangeYuYinNotification (notify type 16) is sent
        // to the current video's peer, with a flag equal to the mode being left. Without it, a
        // VideoCtrl command (type 2002, cmd 1) goes to remoteTopic, or in "yjh.device" mode with
        // no remoteTopic to the user's own topic. If neither applies, the tap does nothing.
        voiceSwitchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (QMCoreApi.judgeFunction("amhg")) {
                    ChangeYuYinNotification ln = new ChangeYuYinNotification();
                    ln.setNotify_type(16);
                    ln.setSenderUid(SdkInterfaceManager.getHostApplicationItf()
                            .get_me().getId());
                    if (voiceMode) {
                        voiceMode = false;
                        ln.setFlag(true);
                        voiceSwitchButton.setImageResource(R.drawable.yuying1);
                    } else {
                        voiceMode = true;
                        ln.setFlag(false);
                        voiceSwitchButton.setImageResource(R.drawable.yuying2);
                    }
                    // Relies on currentVideo, which is set only once onConnected has run for the
                    // first peer.
                    SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(
                            currentVideo.getFriendInfo().getTopic_tome(), ln);
                } else {
                    String topic_tome = "";
                    String strTip = "";
                    if(remoteTopic.equals("")) {
                        if (PluginCommon.start_mode
                                .equals("yjh.device")) {
                            // 监控终端可控自己摄像头
                            topic_tome = SdkInterfaceManager.getHostApplicationItf()
                                    .get_me().getTopic_tome();
                            strTip = StringResolver.getString(R.string.changing_local_camera);
                        }
                    } else {
                        topic_tome = remoteTopic;
                        strTip = StringResolver.getString(R.string.changing_remote_camera);
                    }
                    if (topic_tome.equals("")) {
                        return;
                    }
                    SdkInterfaceManager.getHostApplicationItf()
                            .toast(strTip);
                    VideoCtrl vc = new VideoCtrl();
                    vc.setNotify_type(2002);
                    vc.setCmd(1);
                    SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(
                            topic_tome, vc);
                }
            }
        });
        // Cleared so the first-peer setup in onConnected runs once for this view.
        connected = false;

        fullscreenRenderer = (SurfaceViewRenderer) rootView.findViewById(R.id.svr_fullscreen_video);
        pipRenderer = (SurfaceViewRenderer) rootView.findViewById(R.id.svr_pip_video);
        pipView = (LinearLayout) rootView.findViewById(R.id.ll_pip_view);

        // No remote tiles exist yet at this point. This mainly hides the pip view when the peer
        // list is empty and sets names for any beans that already exist.
        updateVideoView();
        // The preference "vedioModel" picks a multiple of 320x240; text that is not a number falls
        // back to 1. Examples: 1 gives 320x240, 2 gives 640x480, 4 gives 1280x720 (height forced
        // from 960), and 6 gives 1920x1080 (height forced from 1440).
        int qualityMode;
        int width, height;
        try {
            qualityMode = Integer.parseInt(SdkPreferenceUtil.getInstance()
                    .getString("vedioModel", "1"));
        } catch (Exception e) {
            SdkInterfaceManager.getHostApplicationItf().addlog(
                    "vedioModel error");
            qualityMode = 1;
        }
        width = 320 * qualityMode;
        height = 240 * qualityMode;
        switch (qualityMode) {
            case 4:
                height = 720;
                break;
            case 6:
                height = 1080;
                break;
        }

        // The engine receives the full-screen renderer here. The first peer's leg gets pipRenderer
        // through inviteCall or acceptCall, and onConnected later swaps the two.
        QMCoreApi.initCall(getOwner(), width, height, fullscreenRenderer);
        // The button disables itself so further taps do nothing. A pending "needSendText" request
        // is reset to false, and hungUpLocally makes saveCallHistory skip the unread-missed-call
        // entry.
        hangupOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangupOutButton.setEnabled(false);
                if ((SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                        .get("needSendText") != null)
                        && ((Boolean) SdkInterfaceManager
                        .getHostApplicationItf().getGlobalMap()
                        .get("needSendText"))) {
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                            .put("needSendText", false);
                }
                hungUpLocally = true;
                QMCoreApi.byeAll();
            }
        });

        // The task runs on the Timer's own thread, so it only posts message 4 and leaves the view
        // updates to callHandler.
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 4;
                callHandler.sendMessage(message);
            }
        };
        refreshTimer = new Timer();
        refreshTimer.schedule(refreshTask, 0L, 1000L);

        statusText = (TextView) rootView.findViewById(R.id.tv_status);
        chronometer = (Chronometer) rootView.findViewById(R.id.chronometer);
        // The chronometer shows the countdown text but stays hidden until showCallButtons or
        // showCallButtonsTv reveal it.
        chronometer.setVisibility(View.GONE);

        // Stops whatever audio CallUtils is playing before the call starts. Any exception is
        // ignored.
        try {
            CallUtils.getInst().stopAudio();
        } catch (Exception e) {
        }

        RelativeLayout videoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_video);
        // Taps are ignored right after a drag. In a video call, a tap hides the buttons when they
        // are showing, using the switch-camera button's visibility as the marker. Otherwise it
        // shows them and schedules message 7 to hide them again after 3 seconds.
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrolling) {
                    return;
                }
                if (CallUtils.getInst().isInVideoCall()) {
                    boolean voice = true;
                    if (switchCameraButton.getVisibility() == View.VISIBLE) {
                        hideButtons();
                        if (hideTimer != null) {
                            hideTimer.cancel();
                            hideTimer = null;
                        }
                    } else {
                        // If any peer's user_type is 4 or 1, the TV-style button set is used.
                        // Otherwise the regular set is shown.
                        for (int i = 0; i < CallUtils.getInst()
                                .getPeer_info_list().size(); i++) {
                            if (CallUtils.getInst().getPeer_info_list().get(i) != null) {
                                if (CallUtils.getInst().getPeer_info_list()
                                        .get(i).getUser_type() == 4
                                        || CallUtils.getInst()
                                        .getPeer_info_list().get(i)
                                        .getUser_type() == 1) {
                                    showCallButtonsTv();
                                    voice = false;
                                }
                            }
                        }
                        if (voice) {
                            showCallButtons();
                        }
                        hideTimer = new Timer();
                        hideTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 7;
                                callHandler.sendMessage(message);
                            }
                        }, 3000L);
                    }
                }
            }
        });

        // The avatar and name come from the first peer. An empty peer list throws inside the try
        // and is only logged.
        headPhoto = (CircleImageView) rootView.findViewById(R.id.civ_call_headphoto);

        try {
            AvatarLoader.loadAvatar(headPhoto, CallUtils.getInst().getPeer_info_list()
                    .get(0));

            AvatarLoader.loadAvatar(headPhoto2, CallUtils.getInst().getPeer_info_list()
                    .get(0));
            nameText
                    .setText(TextUtils.isEmpty(CallUtils.getInst()
                            .getPeer_info_list().get(0).getUser_name()) ? CallUtils
                            .getInst().getPeer_info_list().get(0).getUser_tel()
                            : CallUtils.getInst().getPeer_info_list().get(0)
                            .getUser_name());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Routes raw touches to the gesture detector. Because onDown returns false, the detector
        // does not claim the touch stream, and the layout's click listener still gets plain taps.
        videoLayout.setOnTouchListener(this);

        gestureDetector = new GestureDetector(getOwner(), this);
        try {
            // For a first peer of user_type 4 or 1, the lens adjuster is hidden, and so is the
            // voice switch unless "amhg" is on. Any other peer gets the full refreshButtons logic.
            if (CallUtils.getInst().getPeer_info_list().size() > 0
                    && Integer.valueOf(CallUtils.getInst().getPeer_info_list()
                    .get(0).getUser_type()) != null
                    && (CallUtils.getInst().getPeer_info_list().get(0)
                    .getUser_type() == 4 || CallUtils
                    .getInst().getPeer_info_list().get(0).getUser_type() == 1)) {
                adjustLensButton.setVisibility(View.GONE);
                if (!QMCoreApi.judgeFunction("amhg")) {
                    voiceSwitchButton.setVisibility(View.GONE);
                }
            } else {
                refreshButtons();
            }
        } catch (Exception e) {
        }

        // Service-side recording: with the "servicerecording" feature and user category 4, the
        // "needrecording" flag is set. That turns on the recording paths in startScreenRecording
        // and stopScreenRecording.
        if (QMCoreApi.judgeFunction("servicerecording")
                && SdkInterfaceManager.getHostApplicationItf().get_me()
                .getUser_category() == 4) {
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                    .put("needrecording", "1");
        }
        // Outgoing call: incoming controls and camera controls are hidden, and the status shows
        // alias, then name, then phone number of the first peer, followed by waitingTip.
        if (CallUtils.getInst().isCallOut()) {
            Log.d("sub", "callout>utype:"
                    + CallUtils.getInst().getPeer_info_list().get(0)
                    .getUser_type()
                    + ",uflag:"
                    + (0x3f & CallUtils.getInst()
                    .getPeer_info_list().get(0).getFriend_flag()));
            waitingTip = "\n" + StringResolver.getString(R.string.waite_someone_conn_video);
            switchCameraButton.setVisibility(View.GONE);
            incomingLayout.setVisibility(View.GONE);
            adjustLensButton.setVisibility(View.GONE);
            incomingLayout2.setVisibility(View.GONE);
            adjustLensText.setVisibility(View.GONE);
            switchLensText.setVisibility(View.GONE);
            if (CallUtils.getInst().getPeer_info_list().get(0)
                    .getFriend_alias_name() != null) {
                statusText.setText(StringResolver.getString(R.string.calling)
                        + CallUtils.getInst().getPeer_info_list().get(0)
                        .getFriend_alias_name() + waitingTip);
            } else if (CallUtils.getInst().getPeer_info_list().get(0)
                    .getUser_name() != null) {
                statusText.setText(
                        StringResolver.getString(R.string.calling) + CallUtils
                                .getInst().getPeer_info_list().get(0)
                                .getUser_name() + waitingTip);
            } else {
                statusText.setText(
                        StringResolver.getString(R.string.calling) + CallUtils
                                .getInst().getPeer_info_list().get(0)
                                .getUser_tel() + waitingTip);
            }
            // The accept button is disabled on outgoing calls. Since isCallAnswered reads that
            // state, an outgoing call counts as answered from the start, and the button-showing
            // methods work for it.
            acceptButton = (ImageView) rootView
                    .findViewById(R.id.iv_call_in_accept);
            acceptButton.setEnabled(false);
            // Checked again before the call is placed, so a fragment finished during setup does
            // not start an invite.
            if (isFinished())
                return rootView;
            // For audio calls, video is turned off in CallUtils before inviting, and the no-video
            // layout is shown.
            if (isAudioCall()) {
                CallUtils.getInst().setVideoEnabled(false);
                setNoVideoVisible(false);
            }
            // sendPushIfNeeded returns true when it has sent a push and started the 20-second
            // timeout instead of inviting. Only when it returns false is the peer invited
            // directly.
            if (!sendPushIfNeeded(CallUtils.getInst().getPeer_info_list()
                    .get(0))) {
                inviteCall();
            }
            // The media player obtained with true is started for the outgoing call. onPeerHangUp
            // releases it.
            SdkInterfaceManager.getHostApplicationItf()
                    .getMediaPlayerInstance(true).start();
        } else {
            // An incoming call with no known peer is ended at once.
            if (CallUtils.getInst().getPeer_info_list().size() <= 0) {
                QMCoreApi.byeAll();
            } else {
                Log.d("sub", "callin>utype:"
                        + CallUtils.getInst().getPeer_info_list().get(0)
                        .getUser_type()
                        + ",uflag:"
                        + (CallUtils.getInst().getPeer_info_list().get(0)
                        .getFriend_flag() & 0x3f));
                // Auto-answer is on by default. It is off when the user's own user_type is 1, or
                // when it is 2 and the caller's friend_flag masked with 0x3f equals 11.
                boolean isAutoAnswer = true;
                if (SdkInterfaceManager.getHostApplicationItf().get_me()
                        .getUser_type() == 1
                        || (SdkInterfaceManager.getHostApplicationItf().get_me()
                        .getUser_type() == 2 && (CallUtils
                        .getInst().getPeer_info_list().get(0)
                        .getFriend_flag() & 0x3f) == 11)) {
                    isAutoAnswer = false;
                }
                // For agency-service callers the preference alone decides: "0", the default, turns
                // auto-answer off and any other value turns it on. This overrides the rule above.
                if (CommonUtils.isAgencyService(CallUtils.getInst()
                        .getPeer_info_list().get(0))) {
                    String isASAutoAnswer = SdkPreferenceUtil.getInstance()
                            .getString("isASAutoAnswer", "0");
                    if (isASAutoAnswer.equals("0")) {
                        isAutoAnswer = false;
                    } else {
                        isAutoAnswer = true;
                    }
                }
                // A pending "isserivcecall" flag forces manual answering and is consumed, so it
                // affects only this call.
                try {
                    if(SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("isserivcecall") != null) {
                        isAutoAnswer = false;
                        try {
                            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("isserivcecall");
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
                // The number of seconds before auto-answer, used in the tip text and, in
                // "yjh.device" mode, in the delay of message 12. Example: 5 gives "5" plus the
                // seconds text, and a 5000 ms delay.
                int autoAnswerTime = SdkPreferenceUtil.getInstance()
                        .getAutoanswernum();
                // Callers with masked flag 11 always get the manual-answer tip, whatever
                // auto-answer was decided.
                if ((CallUtils.getInst().getPeer_info_list().get(0)
                        .getFriend_flag() & 0x3f) == 11) {
                    answerTip = "\n" + StringResolver.getString(R.string.manually_placed);
                } else {
                    if (isAutoAnswer) {
                        if (QMCoreApi.judgeFunction("face2face") && CommonUtils.isEnLanguage()) {
                            answerTip = "\nAuto -connect in " + autoAnswerTime
                                    + " Seconds";
                        } else {
                            answerTip = "\n" + autoAnswerTime
                                    + StringResolver.getString(R.string.seconds_end_conn);
                        }
                    } else {
                        answerTip = "\n" + StringResolver.getString(R.string.manually_placed);
                    }
                }
                switchCameraButton.setVisibility(View.GONE);
                hangupOutButton.setVisibility(View.GONE);
                adjustLensButton.setVisibility(View.GONE);
                hangupOutText.setVisibility(View.GONE);
                adjustLensText.setVisibility(View.GONE);
                switchLensText.setVisibility(View.GONE);
                if (CallUtils.getInst().getPeer_info_list().get(0)
                        .getFriend_alias_name() != null) {
                    statusText.setText(StringResolver.getString(R.string.receive)
                            + CallUtils.getInst().getPeer_info_list().get(0)
                            .getFriend_alias_name()
                            + StringResolver.getString(R.string.someone_calling) + answerTip);
                } else if (CallUtils.getInst().getPeer_info_list().get(0)
                        .getUser_name() != null) {
                    statusText.setText(StringResolver.getString(R.string.receive)
                            + CallUtils.getInst().getPeer_info_list().get(0)
                            .getUser_name() + StringResolver.getString(R.string.someone_calling) + answerTip);
                } else {
                    statusText.setText(
                            StringResolver.getString(R.string.receive) + CallUtils
                                    .getInst().getPeer_info_list().get(0)
                                    .getUser_tel() + StringResolver.getString(R.string.someone_calling) + answerTip);
                }

                // The incoming hang-up button disables itself and marks the hang-up as local
                // before ending every leg.
                hangupInButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hangupInButton.setEnabled(false);
                        hungUpLocally = true;
                        QMCoreApi.byeAll();
                    }
                });

                // Unlike the outgoing branch, the accept button stays enabled here, so
                // isCallAnswered reports false until acceptCall disables it.
                acceptButton = (ImageView) rootView
                        .findViewById(R.id.iv_call_in_accept);
                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        acceptCall();
                    }
                });
                SdkInterfaceManager.getHostApplicationItf().addlog(
                        StringResolver.getString(R.string.receive_calling));
                // In "yjh.device" mode the ringtone plays only if the preference allows it. Masked
                // flag 11 schedules a give-up after 40 seconds, and otherwise auto-answer
                // schedules message 12. Other modes always ring and never answer on their own.
                if (PluginCommon.start_mode.equals("yjh.device")) {
                    if (SdkPreferenceUtil.getInstance().getCallringring()) {
                        SdkInterfaceManager.getHostApplicationItf()
                                .getMediaPlayerInstance(false).start();
                    }
                    Log.e("sub", "isAutoAnswer2=" + isAutoAnswer);
                    Log.e("sub",
                            "(0x3f & CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag())="
                                    + (CallUtils.getInst()
                                    .getPeer_info_list().get(0)
                                    .getFriend_flag() & 0x3f));
                    if ((CallUtils.getInst()
                            .getPeer_info_list().get(0).getFriend_flag() & 0x3f) == 11) {
                        callHandler.sendEmptyMessageDelayed(8, 40000L);
                    } else {
                        if (isAutoAnswer) {
                            callHandler.sendEmptyMessageDelayed(12,
                                    autoAnswerTime * 1000);
                        }
                    }
                } else {
                    SdkInterfaceManager.getHostApplicationItf()
                            .getMediaPlayerInstance(false).start();
                }
            }
            // For audio calls, video is turned off and the no-video layout is shown, as on the
            // outgoing side.
            if (isAudioCall()) {
                CallUtils.getInst().setVideoEnabled(false);
                setNoVideoVisible(false);
            }
        }
        // TV-style hang-up and accept icons for the "tvdev" feature in "yjh.device" mode.
        // acceptButton is assigned in both branches above unless the incoming call had no peers.
        if (PluginCommon.start_mode.equals("yjh.device")) {
            if (CommonUtils.judgeFunction("tvdev")) {
                hangupInButton.setImageResource(R.drawable.tv_guaduan);
                hangupOutButton.setImageResource(R.drawable.tv_guaduan);
                acceptButton.setImageResource(R.drawable.tv_jieting);
            }
        }
        // When a leg times out, a tip shows the disconnection text followed by the friend's name
        // for that uid.
        QMCoreApi.addCallConnectListener(new CallUtils.CallTimeOutListener() {

            @Override
            public void getCallTimeOut(String uid) {
                showTip(StringResolver.getString(R.string.sorry_disconnection)
                        + CallUtils.getInst().getFriendNameById(uid));
            }
        });
        // Registered after the views exist, because the listeners update statusText, the avatars
        // and videoBeans.
        registerCallListeners();

        QMCoreApi.addAdjAngMethod(new CallUtils.AdjAngCmd() {

            @Override
            public void adjAngMetod(String turl, String fv, byte pid) {
                // With the "robot" feature, the sign of turl picks the direction and only a
                // positive magnitude moves. Examples: "+3" turns left, "-2" turns right, and "0"
                // (no plus sign, so the minus branch) does not move. fv works the same way, with
                // "+" for backward and anything else for forward.
                if (QMCoreApi.judgeFunction("robot")) {
                    if (turl.contains("+")) {
                        if (Double.valueOf(turl.replace("+", "")) > 0) {
                            CallUtils.getInst().turnLeft();
                        }
                    } else {
                        if (Double.valueOf(turl.replace("-", "")) > 0) {
                            CallUtils.getInst().turnRight();
                        }
                    }
                    if (fv.contains("+")) {
                        if (Double.valueOf(fv.replace("+", "")) > 0) {
                            CallUtils.getInst().turnBackward();
                        }
                    } else {
                        if (Double.valueOf(fv.replace("-", "")) > 0) {
                            CallUtils.getInst().turnForward();
                        }
                    }

                } else {
                    // Without the "robot" feature, AdjustAngleHandler.adjustAngle receives the raw
                    // values together with pid.
                    AdjustAngleHandler.adjustAngle(turl, fv, pid);
                }
            }

        });
        // This second voice button only flips voiceMode. With voiceMode false, the low-rate toast
        // in onConnected's monitor handler is never shown.
        voiceSwitchButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (voiceMode) {
                    voiceMode = false;
                } else {
                    voiceMode = true;
                }
            }
        });
        // Both counters serve as Handler message codes elsewhere in this class. When either one
        // equals 214748, it is reset to 0 here.
        if (MainActivity.sharedIntF == 214748) {
            MainActivity.sharedIntF = 0;
        }
        if (MainActivity.sharedIntG == 214748) {
            MainActivity.sharedIntG = 0;
        }
        return rootView;
    }

    /**
     * The static inviting flag lets only one invite through until a full hang-up or
     * switchEmergentPeer clears it. The first peer's bean is tied to pipRenderer and
     * remoteNameText, the pair that onConnected later moves into the full-screen slot.
     */
    public void inviteCall() {
        if (inviting) {
            return;
        }
        inviting = true;
        QMCoreApi.inviteCall(CallUtils.getInst().getPeer_info_list().get(0),
                pipRenderer);
        videoBeans.add(new FriendVideoBean(CallUtils.getInst()
                .getPeer_info_list().get(0), remoteNameText, pipRenderer));
        SdkInterfaceManager.getHostApplicationItf().addlog(
                StringResolver.getString(R.string.calling_success));
    }

    /**
     * Reads the selected index from the global "callpostion" entry and does nothing if it is
     * absent. The work runs on the UI thread because addVideoRenderer inflates views. It uses
     * friendSelector, which exists only after the invite selector has been opened.
     */
    public void startThirdCall() {
        Log.e("sub", "startThridCall begin");
        Object obj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                .get("callpostion");
        if (obj != null) {
            final int position = (Integer) obj;
            MainFragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    CallUtils.getInst().setSending(true);
                    // addVideoRenderer returns null when this friend already has a bean or is not
                    // in the given list. In both cases no invite is sent.
                    SurfaceViewRenderer renderer = addVideoRenderer(
                            friendSelector.friendList, friendSelector.friendList.get(position));
                    if (renderer != null) {
                        QMCoreApi.inviteOtherCall(renderer,
                                friendSelector.friendList.get(position),
                                friendSelector.friendList);

                    }
                }
            });
        }
    }

    /**
     * Skips friends whose topic already has a call in CallUtils. Otherwise it builds a tile on the
     * UI thread and invites that friend with it.
     */
    public void startCallTo(final FriendInfo info) {
        if (CallUtils.getInst().isAreadyCall(info.getTopic_tome())) {
            return;
        }
        MainFragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                SdkInterfaceManager.getHostApplicationItf().addlog(
                        "4010: start call");
                SurfaceViewRenderer renderer = addVideoRenderer(
                        CallUtils.getInst().getPeer_info_list(), info);
                if (renderer != null) {
                    QMCoreApi.inviteOtherCall(renderer, info, null);

                }
            }
        });
    }

    /**
     * Returns true when it has sent a wake-up push and started startIosTimeout, meaning the caller
     * must not invite now. The client version is read as "<platform>...<build>", where the first
     * character is the platform and the text after the last dot is the build. A missing or empty
     * version makes platform "0" and gives false.
     */
    public boolean sendPushIfNeeded(FriendInfo fi) {
        String platform = "0";
        String version = "0";
        String num = "";
        try {
            String vv = fi.getClient_version().trim();
            int indexTemp = vv.lastIndexOf(".");
            version = vv.substring(indexTemp + 1, vv.length());
            platform = vv.substring(0, 1);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            platform = "0";
        }
        // Platform "2": a build of 70512 or higher gets the push. Example: "2.1.70512" gives build
        // 70512, so a push is sent. "2.1.70511" returns false and the caller invites directly.
        if (platform.equals("2")) {// ios
            if (Long.valueOf(version) >= 70512L) {
                try {
                    UserMsg um = new UserMsg();
                    um.setUid(fi.getFriend_id());
                    um.setMsg_type(1);
                    um.setApp_platform_type(StringResolver.getString(R.string.ios_push_type));
                    String content = SdkInterfaceManager
                            .getHostApplicationItf().get_me().getUser_name()
                            + StringResolver.getString(R.string.someone_calling);
                    // The payload is built by hand. JSONObject.quote escapes the alert text, and
                    // the user's own topic is embedded for the receiver.
                    um.setMsginfo("{\"aps\":{\"alert\":" + JSONObject.quote(content)
                            + ",\"badge\":0,\"sound\": \"default\"}, \"type\":\""
                            + "2011"
                            + "\", \"topic\":\""
                            + SdkInterfaceManager.getHostApplicationItf()
                            .get_me().getTopic_tome() + "\"}");
                    SdkInterfaceManager.getHostNetItf().c2s_cmd(
                            "/app/user/sendmsg",
                            "usermsg", um, new ResultCallback() {
                                @Override
                                public void processMessage(String result) {}

                                @Override
                                public void onError(int errorCode) {
                                    Log.e("sub", "error=" + errorCode);
                                }
                            });

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // Runs even if building or sending the push threw, so the timeout is armed
                // whenever this branch is taken.
                startIosTimeout();
                return true;
            } else {
                return false;
            }
        } else if (platform.equals("1")) {
            // Platform "1": the build's last character is dropped before comparing. Example:
            // "1.3.802051" gives build "802051" and num "80205", which meets 80205. This applies
            // only to peers whose user_type is not 2 and only with the "bgcall" feature.
            num = version.substring(0, version.length() - 1);
            Log.e("sub", "num=" + num);
            if (fi.getUser_type() != 2) {
                try {
                    if (QMCoreApi.judgeFunction("bgcall")
                            && Long.valueOf(num) >= 80205L) {
                        try {
                            String url = PlugInC2SApi.PUSH_MSG_ANDROID
                                    + fi.getTopic_tome()
                                    + "&msg="
                                    + SdkInterfaceManager
                                    .getHostApplicationItf().get_me()
                                    .getTopic_tome();
                            Log.e("sub", "url=" + url);
                            SdkInterfaceManager.getHostNetItf().c2s_cmd(url,
                                    null, null, new ResultCallback() {
                                        @Override
                                        public void processMessage(String result) {
                                            Log.e("sub",
                                                    "processMessage=" + result);
                                        }

                                        @Override
                                        public void onError(int errorCode) {
                                            Log.e("sub", "error="
                                                    + errorCode);
                                        }
                                    });
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        startIosTimeout();
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    // A num that is not a number, or an empty one, ends up here, and the caller
                    // invites directly.
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Reads the answered state from the accept button: null or enabled means not answered,
     * disabled means answered. acceptCall and the outgoing branch of initView are the places in
     * this class that disable it.
     */
    public boolean isCallAnswered() {
        if (acceptButton != null) {
            if (acceptButton.isEnabled()) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Answers the first peer, then any queued extra callers, then pending attendants, and finally
     * starts audio. Disabling the button first matters: showCallButtons and showCallButtonsTv
     * return early unless isCallAnswered is already true.
     */
    public void acceptCall() {
        if (acceptButton != null) {
            acceptButton.setEnabled(false);
        }
        // Removes a queued give-up (8) and auto-answer (12), so neither fires after a manual
        // accept.
        callHandler.removeMessages(8);
        callHandler.removeMessages(12);
        hideButtons();
        // With no peers the call is marked answered and the buttons are hidden, but no leg is
        // accepted.
        if (CallUtils.getInst().getPeer_info_list().size() <= 0)
            return;
        if (CallUtils.getInst().getPeer_info_list().get(0).getUser_type() == 4
                || CallUtils.getInst().getPeer_info_list().get(0).getUser_type() == 1) {
            showCallButtonsTv();
        } else {
            showCallButtons();
        }
        if (CallUtils.getInst().getPeer_info_list().size() > 0) {
            CallUtils.getInst().setSending(true);
            Log.e("sub", "sendSdpAnswer="
                    + CallUtils.getInst().getPeer_info_list().get(0)
                    .getTopic_tome());

            // The bean is added before acceptCall so that onConnected finds it when the first peer
            // connects.
            videoBeans.add(new FriendVideoBean(CallUtils.getInst()
                    .getPeer_info_list().get(0), remoteNameText, pipRenderer));
            QMCoreApi.acceptCall(CallUtils.getInst().getPeer_info_list()
                    .get(0), pipRenderer);
            // Removing from the list inside the for-each is followed at once by break, so the
            // iterator is not used again after the change.
            for (final FriendInfo f : getNeedAnswerList()) {
                if (f.getFriend_id() == CallUtils.getInst().getPeer_info_list()
                        .get(0).getFriend_id()) {
                    getNeedAnswerList().remove(f);
                    break;
                }
            }
        }
        // Any other queued callers are answered on the UI thread.
        if (getNeedAnswerList().size() > 0) {
            acceptOtherCalls();
        }
        if (needAnswerList != null) {
            Log.e("sub", "needAnswer:" + needAnswerList.size());
            for (FriendInfo f : needAnswerList) {
                Log.e("sub", "needAnswer:" + f.getFriend_id());
            }
        }

        // Attendants whose flag is null, empty or "SENDOFFER" and who match a known peer get a
        // tile and an offer. They are collected first and removed after the loop, so rev_attent is
        // not changed while it is being iterated.
        if ((CallUtils.getInst().getRev_attent() != null)
                && (CallUtils.getInst().getRev_attent().size() > 0)) {
            List<Attendant> alc = new ArrayList<Attendant>();
            for (Attendant a : CallUtils.getInst().getRev_attent()) {
                if ((a.getFlag() == null) || a.getFlag().equals("")
                        || a.getFlag().trim().equals("SENDOFFER")) {
                    FriendInfo fi = CallUtils.getInst().getPeerInfoById(
                            a.getUid());
                    if (fi != null) {
                        Log.e("sub", "sendSdpOffer="
                                + fi.getTopic_tome());
                        SurfaceViewRenderer renderer = addVideoRenderer(
                                CallUtils.getInst().getPeer_info_list(), fi);
                        if (renderer != null) {
                            QMCoreApi.inviteOtherCall(renderer, fi, null);
                        }
                        alc.add(a);
                    }
                }
            }
            for (Attendant a : alc) {
                CallUtils.getInst().getRev_attent().remove(a);
            }
        }
        // Each Runnable posted by acceptOtherCalls holds its own FriendInfo, so emptying the list
        // here does not affect answers still pending.
        clearNeedAnswer();
        CallUtils.getInst().initAudio();
        statusText.setText(StringResolver.getString(R.string.is_switched_on));

    }

    public List<FriendInfo> getNeedAnswerList() {
        return needAnswerList;
    }

    /**
     * For each queued caller whose topic is not already in a call, a tile is built on the UI
     * thread and the caller is accepted with it. setSending(true) is applied before the post.
     */
    public void acceptOtherCalls() {
        for (final FriendInfo fi : needAnswerList) {
            if (fi != null) {
                CallUtils.getInst().setSending(true);
                Log.e("sub", "sendSdpAnswer=" + fi.getTopic_tome());
                MainFragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!CallUtils.getInst().isAreadyCall(
                                fi.getTopic_tome())) {
                            Log.e("sub", "otherPeerConnection2="
                                    + fi.getFriend_id());
                            SurfaceViewRenderer renderer = addVideoRenderer(
                                    CallUtils.getInst().getPeer_info_list(), fi);
                            if (renderer != null) {
                                QMCoreApi.acceptCall(fi, renderer);
                            }
                        }
                    }
                });

            }
        }
    }

    private void clearNeedAnswer() {
        needAnswerList.clear();
    }

    /**
     * Does nothing before the call is answered. Features then trim the set in turn: "amhg" hides
     * the lens controls, "tvdev" in "yjh.device" mode hides the camera switch and button column,
     * and audio calls hide every video control.
     */
    private void showCallButtons() {
        if (!isCallAnswered()) {
            return;
        }
        Log.e("sub", "showButtons");
        try {
            hangupOutButton.setVisibility(View.VISIBLE);
            switchCameraButton.setVisibility(View.VISIBLE);
            chronometer.setVisibility(View.VISIBLE);
            hangupOutText.setVisibility(View.VISIBLE);
            refreshButtons();
            switchLensText.setVisibility(View.VISIBLE);

            buttonLayout.setVisibility(View.VISIBLE);
            bottomViews.setVisibility(View.VISIBLE);
            if (QMCoreApi.judgeFunction("amhg")) {
                adjustLensButton.setVisibility(View.GONE);
                adjustLensText.setVisibility(View.GONE);
                switchCameraButton.setVisibility(View.GONE);
                switchLensText.setVisibility(View.GONE);
            }
            if (PluginCommon.start_mode.equals("yjh.device")) {
                if (QMCoreApi.judgeFunction("tvdev")) {
                    switchCameraButton.setVisibility(View.GONE);
                    switchLensText.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);
                }
            }
            if (isAudioCall()) {
                adjustLensButton.setVisibility(View.GONE);
                adjustLensText.setVisibility(View.GONE);
                switchCameraButton.setVisibility(View.GONE);
                switchLensText.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
        }
        // Runs even if one of the view updates above threw, so tiles are re-laid out in every
        // case.
        relayoutVideos();

    }

    /**
     * Each tile renderer, meaning any renderer other than the two main ones, is removed and
     * re-added at index 0 of its own parent, filling it and centred. Index 0 makes it the first
     * child drawn, below its sibling views in the tile.
     */
    private void relayoutVideos() {
        for (FriendVideoBean vb : videoBeans) {
            if (vb == null) {
                continue;
            }
            if (!vb.getRenderer().equals(fullscreenRenderer)
                    && !vb.getRenderer().equals(pipRenderer)) {
                Log.e("sub", "relayout render:"
                        + vb.getFriendInfo().getFriend_id());
                RelativeLayout rl = (RelativeLayout) vb.getRenderer().getParent();
                rl.removeView(vb.getRenderer());
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rp.addRule(RelativeLayout.CENTER_IN_PARENT);
                rl.addView(vb.getRenderer(), 0, rp);
                vb.getRenderer().requestLayout();
            }
        }
    }

    /**
     * Same pattern as showCallButtons, but it also shows the full-screen scaling toggle and calls
     * refreshButtons after the camera controls are shown.
     */
    private void showCallButtonsTv() {
        if (!isCallAnswered()) {
            return;
        }
        try {
            hangupOutButton.setVisibility(View.VISIBLE);
            hangupOutText.setVisibility(View.VISIBLE);
            chronometer.setVisibility(View.VISIBLE);
            screenSwitchButton.setVisibility(View.VISIBLE);

            buttonLayout.setVisibility(View.VISIBLE);
            switchCameraButton.setVisibility(View.VISIBLE);
            switchLensText.setVisibility(View.VISIBLE);
            refreshButtons();
            bottomViews.setVisibility(View.VISIBLE);
            if (QMCoreApi.judgeFunction("amhg")) {
                adjustLensButton.setVisibility(View.GONE);
                adjustLensText.setVisibility(View.GONE);
                switchCameraButton.setVisibility(View.GONE);
                switchLensText.setVisibility(View.GONE);
            }
            if (PluginCommon.start_mode.equals("yjh.device")) {
                if (QMCoreApi.judgeFunction("tvdev")) {
                    switchCameraButton.setVisibility(View.GONE);
                    switchLensText.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);
                }
            }
            if (isAudioCall()) {
                adjustLensButton.setVisibility(View.GONE);
                adjustLensText.setVisibility(View.GONE);
                switchCameraButton.setVisibility(View.GONE);
                switchLensText.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        relayoutVideos();
    }

    private Handler seqHandler;
    private Handler tipClearHandler;
    private Timer hideTimer;
    private Handler monitorHandler;
    private Handler iosTimeoutHandler;
    /**
     * The bandwidth check posts here from the Timer thread. The bandwidth timer is cancelled on
     * the first low reading, so the low-bandwidth toast appears at most once per call.
     */
    private Handler lowBandwidthHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SdkInterfaceManager.getHostApplicationItf().addlog("Low BandWidth speed:" + bandwidthKbps);
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.net_bad));
            if (bandwidthTimer != null) {
                bandwidthTimer.cancel();
                bandwidthTimer = null;
            }
        }
    };

    /**
     * Decides which call controls apply to the video on screen. Any exception, for example from an
     * empty peer list, is logged and leaves the buttons as they were.
     */
    private void refreshButtons() {
        try {
            Log.e("sub", "isFirstInvite=" + isFirstInvite);
            // The hang-up-all control appears only on the first invite and with more than one
            // peer.
            if (isFirstInvite
                    && CallUtils.getInst().getPeer_info_list().size() > 1) {
                hangUpAllLayout.setVisibility(View.VISIBLE);
            } else {
                hangUpAllLayout.setVisibility(View.GONE);
            }
            if (QMCoreApi.judgeFunction("amhg")) {
                adjustLensButton.setVisibility(View.GONE);
                adjustLensText.setVisibility(View.GONE);
                switchCameraButton.setVisibility(View.GONE);
                switchLensText.setVisibility(View.GONE);
            }
            // Uses the topic and device status of the full-screen peer, or of the first peer
            // before any video is full screen.
            String topic_tome = "";
            String dev_status = null;
            if (currentVideo != null) {
                topic_tome = currentVideo.getFriendInfo().getTopic_tome();
                dev_status = currentVideo.getFriendInfo().getDev_status();
            }
            if (topic_tome.equals("")) {
                topic_tome = CallUtils.getInst().getPeer_info_list().get(0)
                        .getTopic_tome();
                dev_status = CallUtils.getInst().getPeer_info_list().get(0)
                        .getDev_status();
            }
            if (!QMCoreApi.judgeFunction("amhg")) {
                voiceSwitchButton.setVisibility(View.GONE);
            }
            // In the "yjh.phone" and "yjh.device" modes, with a group id, remoteTopic becomes the
            // topic of the peer whose id is the group's first id. Example: group "1001,1002" with
            // peers 1002 and 1001 gives 1001's topic. An empty first id returns early and skips
            // the device-status part below.
            if (PluginCommon.start_mode.equals("yjh.phone")
                    || PluginCommon.start_mode
                    .equals("yjh.device")) {
                if (topic_tome != null && !topic_tome.equals("")
                        && CallUtils.getInst().getGroupId() != null && !CallUtils.getInst().getGroupId().equals("")) {
                    String fId = CallUtils.getInst().getGroupId().split(",")[0];
                    if (fId == null || fId.equals("")) {
                        return;
                    }
                    long fid = Long.valueOf(fId);
                    if (CallUtils.getInst().getPeer_info_list().get(0)
                            .getFriend_id() == fid) {
                        Log.e("sub", "fid1=" + fid + ","
                                + CallUtils.getInst().getPeer_info_list().get(0)
                                .getDev_status());
                        remoteTopic = CallUtils.getInst().getPeer_info_list().get(0).getTopic_tome();
                    }
                    if (CallUtils.getInst().getPeer_info_list().size() > 0) {
                        for (FriendInfo fi : CallUtils.getInst()
                                .getPeer_info_list()) {
                            if (fi.getFriend_id() == fid) {

                                Log.e("sub", "fid=" + fid + ","
                                        + fi.getDev_status());
                                remoteTopic = fi.getTopic_tome();
                                break;
                            }
                        }
                    }

                }
                // The lens and voice controls are shown only when the video on screen belongs to
                // that group member. Otherwise the lens control is hidden, and the voice switch is
                // hidden unless "amhg" is on.
                if (topic_tome.equals(remoteTopic)) {
                    if(QMCoreApi.judgeFunction("noadjustthelens")) {
                        adjustLensButton.setVisibility(View.GONE);
                        adjustLensText.setVisibility(View.GONE);
                    } else {
                        adjustLensButton.setVisibility(View.VISIBLE);
                        adjustLensText.setVisibility(View.VISIBLE);
                    }
                    voiceSwitchButton.setVisibility(View.VISIBLE);
                } else {
                    adjustLensButton.setVisibility(View.GONE);
                    adjustLensText.setVisibility(View.GONE);
                    if (!QMCoreApi.judgeFunction("amhg")) {
                        voiceSwitchButton.setVisibility(View.GONE);
                    }
                }
            }
            Log.e("sub", "dev_state=" + dev_status);
            // A known device status shows the adjuster, unless "noadjustthelens" is set, with the
            // icon for "positive" or for any other value. A null status shows the disabled icon
            // instead.
            if (dev_status != null) {
                if(QMCoreApi.judgeFunction("noadjustthelens")) {
                    adjustLensButton.setVisibility(View.GONE);
                    adjustLensText.setVisibility(View.GONE);
                } else {
                    adjustLensButton.setVisibility(View.VISIBLE);
                    adjustLensText.setVisibility(View.VISIBLE);
                }
                deviceRotation = dev_status;
                if (deviceRotation.equals("positive")) {
                    adjustLensButton.setImageDrawable(getOwner().getResources()
                            .getDrawable(R.drawable.zhengxiang));
                } else {
                    adjustLensButton.setImageDrawable(getOwner().getResources()
                            .getDrawable(R.drawable.fanxiang));
                }
                // The topic is fixed when the listener is set. Later taps keep sending to that
                // peer until refreshButtons runs again.
                final String turl = topic_tome;
                // Each tap flips between "positive" and "reverse", updates the icon, and sends a
                // TurnScreenNotification (notify type 1036) with the new rotation.
                adjustLensButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TurnScreenNotification tn = new TurnScreenNotification();
                        tn.setNotify_type(1036);
                        if (deviceRotation.equals("positive")) {
                            tn.setDev_rotation("reverse");
                            deviceRotation = "reverse";
                            adjustLensButton.setImageDrawable(getOwner()
                                    .getResources()
                                    .getDrawable(R.drawable.fanxiang));
                        } else {
                            tn.setDev_rotation("positive");
                            deviceRotation = "positive";
                            adjustLensButton.setImageDrawable(getOwner()
                                    .getResources()
                                    .getDrawable(R.drawable.zhengxiang));
                        }
                        SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(
                                turl, tn);
                    }
                });
            } else {

                adjustLensButton.setImageDrawable(getOwner().getResources()
                        .getDrawable(R.drawable.pic_adjustlens_ban));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Shared by every adjuster listener. refreshButtons overwrites it with the peer's device
     * status.
     */
    private String deviceRotation = "positive";

    /**
     * Also hides the incoming controls, status text and avatar, which the show methods never bring
     * back. With "amhg" the hang-up button and chronometer stay visible.
     */
    private void hideButtons() {
        try {
            incomingLayout.setVisibility(View.GONE);
            statusText.setVisibility(View.INVISIBLE);
            headPhoto.setVisibility(View.GONE);
            if (!QMCoreApi.judgeFunction("amhg")) {
                hangupOutButton.setVisibility(View.GONE);
                hangupOutText.setVisibility(View.GONE);
                chronometer.setVisibility(View.GONE);
            }
            switchCameraButton.setVisibility(View.GONE);
            adjustLensButton.setVisibility(View.GONE);
            incomingLayout2.setVisibility(View.GONE);
            adjustLensText.setVisibility(View.GONE);
            switchLensText.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            bottomViews.setVisibility(View.GONE);
        } catch (Exception e) {

            SdkInterfaceManager.getHostApplicationItf().addlog(
                    "err:hideButtons:" + e);
        }
        relayoutVideos();
    }

    /**
     * Every key is consumed, because each path returns true. Keys 0 and 1 end every leg, 2
     * answers, the volume keys go to CallUtils, and the remaining listed keys are only passed to
     * logKey.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                logKey("0--->");
                QMCoreApi.byeAll();
                return true;
            case KeyEvent.KEYCODE_1:
                logKey("1--->");
                QMCoreApi.byeAll();
                return true;
            case KeyEvent.KEYCODE_2:
                logKey("2--->");
                acceptCall();
                return true;
            case KeyEvent.KEYCODE_3:
                logKey("3--->");
                return true;
            case KeyEvent.KEYCODE_4:
                logKey("4--->");
                return true;
            case KeyEvent.KEYCODE_5:
                logKey("5--->");
                return true;
            case KeyEvent.KEYCODE_6:
                logKey("6--->");
                return true;
            case KeyEvent.KEYCODE_7:
                logKey("7--->");
                return true;
            case KeyEvent.KEYCODE_8:
                logKey("8--->");
                return true;
            case KeyEvent.KEYCODE_9:
                logKey("9--->");
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                logKey("up--->");
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    logKey("down--->");
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                logKey("left--->");
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                logKey("right--->");
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                logKey("enter--->");
                return true;
            case KeyEvent.KEYCODE_SETTINGS:
                logKey("setting--->");
                return true;
            case KeyEvent.KEYCODE_INFO:
                logKey("info--->");
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                CallUtils.getInst().adjustRaiseVolume();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                CallUtils.getInst().adjustLowerVolume();
                return true;
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                logKey("page up--->");
                return true;
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                logKey("page down--->");
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Back ends every leg with the "tvdev" feature, and in any case closes the invite
                // selector if it is open. It never leaves the screen.
                if (QMCoreApi.judgeFunction("tvdev")) {
                    QMCoreApi.byeAll();
                }
                if (inviteLayout.getVisibility() == View.VISIBLE) {
                    friendSelector.dismiss();
                }
                return true;
        }

        return true;
    }

    private void changeSamplingRate(String samplingRate) {
    }

    private void logKey(String msg) {
    }

    /**
     * Unbinds the record service only while it is still bound and an owner exists, so it does not
     * clash with the unbind in stopScreenRecording.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("sub", "Call onDestroy");
        if (recordBound && getOwner() != null) {
            getOwner().unbindService(recordConnection);
            recordBound = false;
        }
    }

    /**
     * Builds a square tile for fi in the bottom video list and registers its bean. It returns null
     * when fi already has a bean, is not in peer, or the inflation throws, and callers then skip
     * the invite or accept.
     */
    public SurfaceViewRenderer addVideoRenderer(List<FriendInfo> peer, FriendInfo fi) {
        Log.e("sub", "create=" + fi.getUser_name());
        for (FriendVideoBean sbb : videoBeans) {
            if (sbb.getFriendInfo().getFriend_id() == fi.getFriend_id()) {
                SdkInterfaceManager.getHostApplicationItf().addlog(
                        "already call:" + fi.getFriend_id());
                return null;
            }
        }
        try {
            for (int i = 0; i < peer.size(); i++) {
                if (peer.get(i) == null) {
                    continue;
                }
                if (fi.getFriend_id() == peer.get(i).getFriend_id()) {
                    LayoutInflater layoutInflater = LayoutInflater
                            .from(getOwner());
                    View layout = layoutInflater.inflate(R.layout.video_item, null);
                    videoListLayout.addView(layout);

                    // The tile side is a quarter of the shorter screen side. Example: 1080x1920
                    // gives 1080 / 4 = 270 px, and the name label gets the same width, placed at
                    // the bottom.
                    int width = getScreenWidth(getOwner());
                    int height = getScreenHeight(getOwner());
                    int w = height;
                    if (width < height) {
                        w = width;
                    }
                    int wt = (int) ((float) w / 4);
                    FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(
                            wt, wt);
                    RelativeLayout fl1 = (RelativeLayout) V.f(layout,
                            R.id.btm_video_layout);
                    fl1.setLayoutParams(para);

                    SurfaceViewRenderer remoteRenderer = (SurfaceViewRenderer) V
                            .f(layout, R.id.btm_video_view);

                    TextView tv = (TextView) V.f(layout,
                            R.id.btm_video_name);
                    para = new FrameLayout.LayoutParams(wt,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    para.gravity = Gravity.BOTTOM;
                    tv.setLayoutParams(para);

                    fl1.setVisibility(View.VISIBLE);
                    videoBeans.add(new FriendVideoBean(fi, tv,
                            remoteRenderer));

                    // Tapping a tile finds its bean by renderer and swaps it into the full-screen
                    // slot.
                    remoteRenderer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (FriendVideoBean fvb : videoBeans) {
                                if (fvb.getRenderer().equals(v)) {
                                    Log.e("sub",
                                            "fv clicked=="
                                                    + fvb.getFriendInfo()
                                                    .getFriend_id());
                                    switchFullScreenBean(fvb);
                                    break;
                                }
                            }
                        }
                    });
                    remoteRenderer.setClickable(true);
                    // The join tip uses the list entry's user name, or the "not named" text when
                    // it is null or the lookup throws.
                    try {
                        if (peer.get(i).getUser_name() == null) {
                            showTip(StringResolver.getString(R.string.not_named)
                                    + StringResolver.getString(R.string.join_call));
                        } else {
                            showTip(peer.get(i).getUser_name() + StringResolver.getString(R.string.join_call));
                        }
                    } catch (Exception e) {
                        showTip(StringResolver.getString(R.string.not_named)
                                + StringResolver.getString(R.string.join_call));
                    }
                    // Re-laid out before returning, so the new renderer sits first among its
                    // parent's children.
                    relayoutVideos();
                    return remoteRenderer;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * Incrementing sharedIntF makes pending emergent or agency timeout messages stale. The
     * synthetic Notification (notify type 1005) has the user's own id as sender, so
     * handleCallNotification takes its sender-is-me branches.
     */
    private void sendBusyMessage() {
        MainActivity.sharedIntF++;
        SdkInterfaceManager.getHostApplicationItf().addlog("callBusyBuySelf");
        Notification mBusyN = new Notification();
        mBusyN.setNotify_type(1005);
        mBusyN.setSenderUid(SdkInterfaceManager.getHostApplicationItf()
                .get_me().getId());
        handleCallNotification(JsonUtils.objectToJson(mBusyN));

    }

    /**
     * Hides the pip view when there are no peers. Names come from the peer list, or from the
     * selector's friends when the list is empty.
     */
    private void updateVideoView() {
        Log.e("sub", "updateVideoView");
        relayoutVideos();

        if (CallUtils.getInst().getPeer_info_list().size() <= 0) {
            pipView.setVisibility(View.GONE);
        }
        if (CallUtils.getInst().getPeer_info_list() != null
                && CallUtils.getInst().getPeer_info_list().size() > 0) {
            updateVideoNames(CallUtils.getInst().getPeer_info_list());
        } else {
            if (friendSelector != null && friendSelector.friendList != null
                    && friendSelector.friendList.size() > 0) {
                updateVideoNames(friendSelector.friendList);
            }
        }
    }

    /**
     * Moves the given renderer into the full-screen slot and returns the renderer that was there,
     * which now sits in the small slot. Nothing changes, and the argument is returned, when its
     * parent is not a RelativeLayout.
     */
    private SurfaceViewRenderer switchFullScreenRenderer(
            SurfaceViewRenderer pipRenderer) {
        SurfaceViewRenderer oldRenderer = fullscreenRenderer;
        if (pipRenderer.getParent() instanceof RelativeLayout) {
            fullscreenRenderer = pipRenderer;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);

            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The outgoing full-screen renderer becomes the small overlay: it fills its new
            // parent, draws as a media overlay, takes clicks, and uses aspect fill.
            oldRenderer.setLayoutParams(lp2);
            oldRenderer.setZOrderMediaOverlay(true);
            oldRenderer.setClickable(true);
            oldRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);

            // The incoming renderer is centred, drawn below the overlay, stops taking clicks, and
            // gets the user's current scaling type.
            pipRenderer.setLayoutParams(lp);
            pipRenderer.setZOrderMediaOverlay(false);
            pipRenderer.setClickable(false);
            pipRenderer.setScalingType(scalingType);

            // swap the two renderers between their parent layouts
            RelativeLayout svs1 = (RelativeLayout) pipRenderer.getParent();
            // Both renderers are detached before either is re-added. A View that still has a
            // parent cannot be added to another one.
            svs1.removeView(pipRenderer);
            RelativeLayout svs2 = (RelativeLayout) oldRenderer.getParent();
            svs2.removeView(oldRenderer);

            svs1.addView(oldRenderer);
            svs2.addView(pipRenderer);
            return oldRenderer;
        }
        Log.e("sub",
                "switchFullScreenRender error!"
                        + String.valueOf(pipRenderer.getParent()));
        return pipRenderer;


    }

    /**
     * For each listed friend with a bean, that bean's label shows the user name, or the phone
     * number when the name is empty. Friends without a bean are skipped.
     */
    private void updateVideoNames(List<FriendInfo> list) {
        for (int j = 0; j < list.size(); j++) {
            FriendVideoBean cFv = null;
            for (FriendVideoBean sbb : videoBeans) {
                if (sbb.getFriendInfo().getFriend_id() == list.get(j)
                        .getFriend_id()) {
                    cFv = sbb;
                    break;
                }
            }
            if (cFv != null) {
                if (cFv.getTextView() != null) {
                    cFv.getTextView()
                            .setText(
                                    TextUtils.isEmpty(list.get(j)
                                            .getUser_name()) ? list.get(j)
                                            .getUser_tel() : list.get(j)
                                            .getUser_name());
                }
            }
        }
    }

    /**
     * Swaps both the labels and the renderers, so each name stays with its video. A null or
     * already-current bean only logs. It relies on currentVideo being set, which happens in
     * onConnected.
     */
    private void switchFullScreenBean(FriendVideoBean changeS) {

        if (changeS != null && changeS != currentVideo) {
            Log.e("sub", "curbg==" + currentVideo.getFriendInfo().getFriend_id()
                    + ",changeFV=," + changeS.getFriendInfo().getFriend_id());
            TextView tmpTv;
            tmpTv = changeS.getTextView();
            changeS.setTextView(currentVideo.getTextView());
            currentVideo.setTextView(tmpTv);
            refreshVideoName(changeS);
            refreshVideoName(currentVideo);
            nameText
                    .setText(TextUtils.isEmpty(changeS.getFriendInfo()
                            .getUser_name()) ? changeS.getFriendInfo()
                            .getUser_tel() : changeS.getFriendInfo()
                            .getUser_name());
            switchFullScreenRenderer(changeS.getRenderer());
            currentVideo = changeS;
        } else {
            Log.e("sub", "curbg==" + currentVideo
                    + ",changeFV=," + changeS);
        }
    }

    /**
     * Shows the user name, or the phone number when the name is empty, on the label currently
     * paired with fv.
     */
    private void refreshVideoName(FriendVideoBean fv) {
        fv.getTextView().setText(
                TextUtils.isEmpty(fv.getFriendInfo().getUser_name()) ? fv
                        .getFriendInfo().getUser_tel() : fv.getFriendInfo()
                        .getUser_name());
    }

    /**
     * Returns whatever the detector reports. The layout's click listener still receives taps,
     * because the down event is not claimed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Each new touch clears the drag marker, so a plain tap after an earlier drag is handled
     * again.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        scrolling = false;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * The timer is created with the fragment, so it exists before onConnected schedules the task.
     * It is nulled on the first low reading or on a full hang-up.
     */
    private Timer bandwidthTimer = new Timer();
    /**
     * One task object per fragment. Its scheduled flag keeps onConnected from scheduling it twice,
     * because Timer.schedule throws for a task that has already been scheduled.
     */
    BandwidthTask bandwidthTask = new BandwidthTask();

    /**
     * Binds RecordService when the "screenrecording" feature is on, so recordService is ready by
     * the time the consent result arrives. recordBound records whether the bind call succeeded.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (QMCoreApi.judgeFunction("screenrecording") && !recordBound) {
            SdkInterfaceManager.getHostApplicationItf().addlog("connect recorder");
            Intent intent = new Intent(getOwner(), RecordService.class);
            recordBound = getOwner().bindService(intent, recordConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * recordService is set when the binding connects. stopScreenRecording and onDestroy unbind
     * only while recordBound is true.
     */
    private ServiceConnection recordConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RecordService.RecordBinder binder = (RecordService.RecordBinder) service;
            recordService = binder.getRecordService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Marks a drag so the video layout's click handler ignores the tap that follows.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        if (!scrolling) {
            scrolling = true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Outside a video call a fling is consumed with no effect. Otherwise the gesture goes to
     * QMCoreApi.controlDevice for the full-screen peer's topic, or for the first peer's topic
     * before any peer is full screen.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (!CallUtils.getInst().isInVideoCall()) {
            return true;
        }
        Log.d("sub", "onFling");

        String topic = "";
        if (currentVideo != null && currentVideo.getFriendInfo() != null) {
            if (currentVideo == null) {
                return true;
            }
            topic = currentVideo.getFriendInfo().getTopic_tome();
        } else {
            if (CallUtils.getInst().getPeer_info_list().size() <= 0) {
                return true;
            }

            topic = CallUtils.getInst().getPeer_info_list().get(0)
                    .getTopic_tome();
        }
        QMCoreApi.controlDevice(topic, e1, e2);
        return true;
    }

    /**
     * Returns 0 when per-uid traffic counters are unsupported on this device. Otherwise it returns
     * the device-wide received total in whole kilobytes.
     */
    private long getRxBytesKb() {
        int uid = MainFragmentController.getInstance().getOwner().getApplicationInfo().uid;
        long RxBytes = TrafficStats.getUidRxBytes(uid);
        if (RxBytes == TrafficStats.UNSUPPORTED)
            return 0L;
        long rx = TrafficStats.getTotalRxBytes();
        return rx / 1024;
    }

    long bandwidthKbps;
    private long lastRxKb = 0;
    private long lastCheckTime = 0;

    /**
     * Runs on the bandwidth Timer's thread and hands the toast to lowBandwidthHandler. Example: 60
     * KB received in 6000 ms gives 60 * 1000 / 6000 = 10, which is below 20, so the warning fires.
     * The baseline then advances to the current reading.
     */
    private void checkBandwidth() {
        long kb = getRxBytesKb();
        long curTime = System.currentTimeMillis();
        bandwidthKbps = (kb - lastRxKb) * 1000 / (curTime - lastCheckTime);
        if (bandwidthKbps < 20)
        {
            lowBandwidthHandler.sendEmptyMessage(0);
        }
        lastRxKb = kb;
        lastCheckTime = curTime;
    }

    /**
     * Increments on every showTip and every scheduled clear. A clear message is honoured only if
     * its code still equals the current value.
     */
    private int tipSeq = 0;

    // clears the tip after 2 seconds unless a newer tip was shown meanwhile
    private void scheduleTipClear() {
        tipClearHandler = new Handler(SdkInterfaceManager
                .getHostApplicationItf().getApplication().getMainLooper(),
                new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == tipSeq) {
                            if (tipText == null) {
                                return false;
                            }
                            tipText.setText("");
                            tipText.setVisibility(View.GONE);
                        }
                        return false;
                    }
                });
        // Example: the first tip takes the counter from 0 to 1 and then to 2, and queues clear
        // code 2. A second tip within 2 seconds moves it to 4, so code 2 is ignored and code 4
        // clears the second tip.
        tipSeq++;
        tipClearHandler.sendEmptyMessageDelayed(tipSeq, 2000);
    }

    /**
     * Bumping the counter first makes any clear already queued stale, even when no tip view exists
     * yet.
     */
    public void showTip(String tip) {
        tipSeq++;
        if (tipText == null) {
            return;
        }
        tipText.setText("");
        if (tipText.getVisibility() == View.GONE) {
            tipText.setVisibility(View.VISIBLE);
        }
        if (tip != null) {
            tipText.setText(tip);
        }
        scheduleTipClear();

    }

    /**
     * Handles a peer leg reported for uid. If the uid is a known peer and the call is answered, a
     * new leg that is not the first peer's topic and not already in a call gets a tile and is
     * accepted. Before the answer, the leg is queued for acceptCall.
     */
    public void onNetworkChanged(String uid, List<FriendInfo> sl) {
        try {
            // The orientation reported by CallUtils drives the landscape flag, which setLandscape
            // ignores in "yjh.device" mode.
            if (CallUtils.getInst().getLanOrport() != null && CallUtils.getInst().getLanOrport().equals("landscape")) {
                setLandscape(true);
            } else {
                setLandscape(false);
            }

            for (int i = 0; i < sl.size(); i++) {
                if (Long.valueOf(uid).longValue() == sl.get(i).getFriend_id()) {
                    if (CallUtils.getInst().getPeerInfoById(sl.get(i).getFriend_id()) != null) {
                        if (isCallAnswered()) {
                            if (!CallUtils.getInst().isAreadyCall(
                                    sl.get(i).getTopic_tome())
                                    && !sl.get(i)
                                    .getTopic_tome()
                                    .equals(CallUtils.getInst()
                                            .getPeer_info_list().get(0)
                                            .getTopic_tome())) {
                                Log.e("sub", "otherPeerConnection3="
                                        + sl.get(i).getFriend_id());
                                SurfaceViewRenderer renderer = addVideoRenderer(
                                        sl, sl.get(i));
                                if (renderer != null) {
                                    QMCoreApi
                                            .acceptCall(sl.get(i), renderer);

                                }
                            }
                        } else {
                            addNeedAnswer(sl.get(i));
                        }
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Bumping sharedIntF makes any pending emergent or agency 20-second timeout stale once another
     * party has answered.
     */
    public void onOtherAnswer(String pm) {
        if (CallUtils.getInst().getLanOrport() != null && CallUtils.getInst().getLanOrport().equals("landscape")) {
            setLandscape(true);
        } else {
            setLandscape(false);
        }
        MainActivity.sharedIntF++;
        statusText.setText(StringResolver.getString(R.string.other_person_answer));
    }

    /**
     * Set when screen-capture consent is requested and cleared by stopScreenRecording. It stops a
     * second request within one call.
     */
    private boolean recording = false;
    private RecordService recordService;
    private boolean recordBound = false;
    /**
     * Empty until a consent result starts recording. saveCallHistory appends ".mp4" to it in every
     * case.
     */
    private String videoFileName = "";
    private long callerId = 0; // 主叫方id
    private long calledId = 0; // 被叫方id
    /**
     * True by default. The network-quality toast in onConnected's monitor is shown only while it
     * is true.
     */
    private boolean voiceMode = true;
    /**
     * Set by both hang-up buttons. saveCallHistory reads it to skip recording an unread missed
     * call and then clears it.
     */
    boolean hungUpLocally = false;

    /**
     * An empty pm means the whole call has ended. Any other value is the friend id of one
     * participant who left, and only that tile is removed. Both paths then re-lay out tiles,
     * possibly send the SOS text, update isFirstInvite and possibly send the missed-call SMS.
     */
    public void onPeerHangUp(String pm) {
        Log.e("sub", "s==" + pm);
        if (pm.equals("")) {
            // Clears the static invite guard and the monitor skip, and bumps sharedIntG so that a
            // pending push timeout (startIosTimeout) is ignored.
            inviting = false;
            skipMonitor = false;
            MainActivity.sharedIntG++;
            Object out3 = SdkInterfaceManager.getHostApplicationItf()
                    .getGlobalMap().get("timerHeart");
            // A "timerHeart" value of "1" shows a toast naming the first peer, and the entry is
            // consumed. Without the entry, a plain "call over" tip is shown instead.
            if (out3 != null) {
                if (((String) out3).equals("1")) {
                    SdkInterfaceManager.getHostApplicationItf().toast(
                            StringResolver.getString(R.string.timeheart1)
                                    + CallUtils.getInst().getPeer_info_list()
                                    .get(0).getUser_name() + StringResolver.getString(R.string.timeheart2));
                }
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                        .remove("timerHeart");
            } else {
                showTip(StringResolver.getString(R.string.call_over));
            }
            // The caller and called ids go into the record built by saveCallHistory, so they must
            // be set before it runs. Both read the first peer.
            if (CallUtils.getInst().isCallOut()) {
                callerId = SdkInterfaceManager.getHostApplicationItf()
                        .get_me().getId();
                calledId = CallUtils.getInst().getPeer_info_list().get(0)
                        .getFriend_id();
            } else {
                callerId = CallUtils.getInst().getPeer_info_list().get(0)
                        .getFriend_id();
                calledId = SdkInterfaceManager.getHostApplicationItf()
                        .get_me().getId();
            }
            stopScreenRecording();
            SdkInterfaceManager.getHostApplicationItf()
                    .releaseMediaPlayerInstance();
            // Both timers are cancelled and nulled, so no bandwidth check or countdown tick runs
            // after the call.
            if (bandwidthTimer != null) {
                bandwidthTimer.cancel();
                bandwidthTimer = null;
            }
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            if (pipRenderer != null) {
                pipRenderer.release();
                pipRenderer.setVisibility(View.GONE);
            }
            if (fullscreenRenderer != null) {
                fullscreenRenderer.release();
                fullscreenRenderer.setVisibility(View.GONE);
            }
            // Tile renderers are released only when more than one bean exists. The two main
            // renderers were released just above and are excluded by identity.
            if (videoBeans != null && videoBeans.size() > 1) {
                for (FriendVideoBean sb : videoBeans) {
                    if ((sb.getRenderer() != null)
                            && !sb.getRenderer().equals(fullscreenRenderer)
                            && !sb.getRenderer().equals(pipRenderer)) {
                        sb.getRenderer().release();
                        sb.getRenderer().setVisibility(View.GONE);
                        sb.setRenderer(null);
                    }
                }
            }
            pipRenderer = null;
            fullscreenRenderer = null;
            videoBeans.clear();
            // Drops queued countdown ticks, the give-up message and auto-answer, so none of them
            // acts on a finished call.
            callHandler.removeMessages(4);
            callHandler.removeMessages(8);
            callHandler.removeMessages(12);
            ChatFragmentNavigator.hideChat();
            // The "back" navigation happens only while the call screen is current. If the global
            // "picList" holds new pictures, they then go to the album fragment, or to the contact
            // fragment with the "btcpic" feature.
            if (MainFragmentController.getInstance().currentTag != null) {
                if (MainFragmentController.getInstance().currentTag
                        .equals("call_in")
                        || MainFragmentController.getInstance().currentTag
                        .equals("call_out")) {
                    MainFragmentController.getInstance().chgFragment("back");
                    try {
                        Object pic = SdkInterfaceManager
                                .getHostApplicationItf().getGlobalMap()
                                .get("picList");
                        if (pic != null) {
                            LinkedList<String> pica = (LinkedList<String>) pic;
                            if (!QMCoreApi.judgeFunction("btcpic")) {
                                Bundle data = new Bundle();
                                data.putBoolean("isNewPhoto", true);
                                data.putSerializable("newpic_list", pica);
                                MainFragmentController
                                        .getInstance()
                                        .chgFragment(
                                                SubAlbumFragment.class
                                                        .getName(), data);
                            } else {
                                try {
                                    SubContactFragment cf = (SubContactFragment) MainFragmentController
                                            .getInstance().getFragmentByTag(
                                                    SubContactFragment.class
                                                            .getName());
                                    if (cf != null) {
                                        cf.showNewPictures(pica);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        L.e(e.toString());
                    }
                }
            }
            // From here on, createOrFindInstance builds a new fragment for the next call.
            releaseInstance();
            if (PluginCommon.start_mode.equals("yjh.device")) {
                // In "yjh.device" mode with device state 3: under "BrightscreenWay" "1" the screen
                // is lit for 10 s only when "blackFragment" is "1", and that entry is consumed.
                // Other ways always light it for 10 s. Other start modes light it for 5 s.
                if (DeviceStateManager.getInstance().getState() == 3) {
                    String brightScreenWay = SdkPreferenceUtil.getInstance()
                            .getString("BrightscreenWay", "0");
                    if (brightScreenWay.equals("1")) {
                        Object fra = SdkInterfaceManager
                                .getHostApplicationItf().getGlobalMap()
                                .get("blackFragment");
                        if (fra != null) {
                            if (((String) fra).equals("1")) {
                                WakeLockMgr.getInst(getOwner())
                                        .showScreen(10000);
                                SdkInterfaceManager
                                        .getHostApplicationItf()
                                        .getGlobalMap()
                                        .remove("blackFragment");
                            }
                        }
                    } else {
                        WakeLockMgr.getInst(getOwner()).showScreen(10000);

                    }

                }
            } else {
                WakeLockMgr.getInst(getOwner()).showScreen(5000);
            }
            // With the landscape flag set, the stored orientation preference is written back
            // unchanged and applied again.
            if (landscape) {
                if ("landscape".equals(SdkPreferenceUtil.getInstance().getString(
                        "screenOrientation", "portrait"))) {
                    SdkPreferenceUtil.getInstance().setString(
                            "screenOrientation", "landscape");
                    MainFragmentController
                            .getInstance()
                            .getOwner()
                            .setRequestedOrientation(
                                    android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    SdkPreferenceUtil.getInstance().setString(
                            "screenOrientation", "portrait");
                    MainFragmentController
                            .getInstance()
                            .getOwner()
                            .setRequestedOrientation(
                                    android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

            }
            // Runs while the peer list and call names are still populated, because the history
            // record reads them.
            saveCallHistory();
            // Makes any pending emergent or agency timeout message stale.
            MainActivity.sharedIntF++;
            boolean flag = false;
            boolean okk = false;
            // Two global flags decide whether to return to the home launcher: "nowIsForward", and
            // "needBackDesk", which is consumed (set false) together with "photoPlaying". The
            // return happens only when the desk app is installed.
            Object pic = SdkInterfaceManager.getHostApplicationItf()
                    .getGlobalMap().get("nowIsForward");
            if (pic != null) {
                flag = (Boolean) (pic);
            }
            pic = SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                    .get("needBackDesk");
            if (pic != null) {
                okk = (Boolean) (pic);
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                        .put("needBackDesk", false);
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                        .put("photoPlaying", false);
            }
            if (CommonUtils.deskIsInstalled(getOwner())) {
                if (flag || okk) {
                    CommonUtils.xjbBackToHome();
                }
            }
        } else {
            // With "amhg", a single participant leaving changes nothing here.
            if (QMCoreApi.judgeFunction("amhg")) {
                return;
            }
            for (FriendVideoBean fv : videoBeans) {
                if (fv.getFriendInfo().getFriend_id() == Long.valueOf(pm)
                        .longValue()) {
                    Log.e("sub", "remove fv=" + fv + "," + currentVideo);
                    // If the leaving peer is on the full-screen slot, another bean is swapped in
                    // first, so its renderer is not the one released and hidden.
                    if ((currentVideo != null) && fv.equals(currentVideo)) {
                        for (FriendVideoBean fvv : videoBeans) {
                            if (!fvv.equals(currentVideo)) {
                                switchFullScreenBean(fvv);
                                break;
                            }
                        }
                    }
                    fv.getRenderer().setVisibility(View.GONE);
                    fv.getRenderer().setClickable(false);
                    fv.getRenderer().release();
                    // The renderer's grandparent is the tile layout inflated by addVideoRenderer,
                    // and hiding it removes the whole tile.
                    View rfv = (View) fv.getRenderer().getParent()
                            .getParent();
                    rfv.setVisibility(View.GONE);
                    videoBeans.remove(fv);
                    Object out3 = SdkInterfaceManager.getHostApplicationItf()
                            .getGlobalMap().get("timerHeart");
                    if (out3 != null) {
                        if (((String) out3).equals("1")) {
                            SdkInterfaceManager.getHostApplicationItf().toast(
                                    StringResolver.getString(R.string.timeheart1)
                                            + fv.getFriendInfo().getUser_name() +
                                            StringResolver.getString(R.string.timeheart2));
                        }
                        SdkInterfaceManager.getHostApplicationItf()
                                .getGlobalMap().remove("timerHeart");
                    } else {
                        showTip(fv.getFriendInfo().getUser_name() +
                                StringResolver.getString(R.string.call_over_by));
                    }
                    // The bean was just removed from the list being iterated, so the loop must end
                    // here.
                    break;
                }
            }
        }
        relayoutVideos();
        // CommonUtils.judgeSend receives the SOS text whenever no peers remain after the hang-up.
        if (CallUtils.getInst().getPeer_info_list().size() <= 0
                && CallUtils.getInst().getPeer_info_list().size() == 0) {
            CommonUtils.judgeSend(StringResolver.getString(R.string.pre_sos_sms)
                    + SdkInterfaceManager.getHostApplicationItf()
                    .get_me().getUser_name()
                    + StringResolver.getString(R.string.suffix_sos_sms));
        }
        // count is 1 plus the number of peers. When it is below 3, meaning at most one peer
        // remains, isFirstInvite is cleared and refreshButtons hides hang-up-all.
        boolean first = true;
        int count = 1;
        if (CallUtils.getInst().getPeer_info_list() != null) {
            count = count + CallUtils.getInst().getPeer_info_list().size();
            Log.e("sub", "count+n=" + CallUtils.getInst().getPeer_info_list().size());
        }
        if (CallUtils.getInst().getPeer_info_list().size() > 0) {
            if (CallUtils.getInst().getPeer_info_list() != null) {
                if (CallUtils.getInst().getPeer_info_list().size() > 0) {
                    for (FriendInfo f : CallUtils.getInst().getPeer_info_list()) {
                        if (f.getFriend_id() == CallUtils.getInst().getPeer_info_list().get(0).getFriend_id()) {
                            first = false;
                        }
                    }
                    if(first) {
                        Log.e("sub", "count+1=" + CallUtils.getInst().getPeer_info_list().get(0).getFriend_id());
                        count++;
                    }
                }
            }

        }

        Log.e("sub", "count=" + count);
        if (count < 3) {
            isFirstInvite = false;
        }
        // With the "sendsms" feature in "yjh.device" mode, a "WAITFSMS" value of "1" sends a
        // missed-call SMS to the first peer's phone, and the entry is consumed. onConnected
        // removes the entry, so this happens only for calls that never connected.
        if (QMCoreApi.judgeFunction("sendsms")) {
            try {
                if (PluginCommon.start_mode.equals("yjh.device")) {
                    Object obj = SdkInterfaceManager.getHostApplicationItf()
                            .getGlobalMap().get("WAITFSMS");
                    if (obj != null) {
                        if (((String) obj).equals("1")) {
                            SdkInterfaceManager.getHostApplicationItf().addlog("CALL SENDSMS");
                            SdkInterfaceManager.getHostApplicationItf()
                                    .getGlobalMap().remove("WAITFSMS");
                            SendSmsCallback rc = new SendSmsCallback();
                            SMSInfo s = new SMSInfo();
                            String content = SdkInterfaceManager
                                    .getHostApplicationItf().get_me()
                                    .getUser_name()
                                    + StringResolver.getString(R.string.miss_phone);
                            s.setContent(content);
                            s.setPhonenum(CallUtils.getInst()
                                    .getPeer_info_list().get(0).getUser_tel());
                            SdkInterfaceManager.getHostNetItf().c2s_cmd(
                                    "/app/user/sendsms",
                                    "smsinfo", s, rc);
                        }
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Handles a busy notification from a peer or from sendBusyMessage. The first match decides:
     * emergent calling (global "startemCall") tries the next emergent contact, an agency call
     * tries the next agency service, and an experience call adds the next experience peer and
     * resends its offer. Any other sender's channel is closed with code 1004.
     */
    public void handleCallNotification(String msg) {
        Notification n = JsonUtils.jsonToBean(msg,
                Notification.class);
        boolean isExpCall = false;
        boolean isAgencyCall = false;
        // An experience call needs the "nb" feature and a sender listed in the global
        // "experienceList".
        if (QMCoreApi.judgeFunction("nb")) {
            List<FriendInfo> expl = (List<FriendInfo>) SdkInterfaceManager
                    .getHostApplicationItf().getGlobalMap().get("experienceList");
            if (expl != null) {
                for (FriendInfo f : expl) {
                    if (f.getFriend_id() == n.getSenderUid()) {
                        isExpCall = true;
                        break;
                    }
                }
            }
        }
        List<FriendInfo> ogss = (List<FriendInfo>) SdkInterfaceManager
                .getHostApplicationItf().getGlobalMap().get("ogServices");
        if (ogss != null) {
            for (FriendInfo f : ogss) {
                Log.e("sub", "f.getFriend_id()=" + f.getFriend_id() + ","
                        + n.getSenderUid());
                // The sender-is-me test sits inside the loop, so a busy notification from the
                // user's own id counts as an agency call only when the "ogServices" list is
                // non-empty.
                if (f.getFriend_id() == n.getSenderUid() || n.getSenderUid() == SdkInterfaceManager
                        .getHostApplicationItf().get_me()
                        .getId()) {
                    isAgencyCall = true;
                }
            }
        }

        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                .get("startemCall") != null) {
            // If no further emergent contact exists and the notice came from the user's own id,
            // the first peer's channel is closed with 1001 and the SOS text is sent with
            // "needSendText" set. If the notice came from another sender, that sender's channel is
            // closed with 1002.
            if (!switchEmergentPeer()) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.onekeyfail));
                if (n.getSenderUid() == SdkInterfaceManager
                        .getHostApplicationItf().get_me().getId()) {
                    CallUtils.getInst().onChannelClose(
                            CallUtils.getInst().getPeer_info_list().get(0)
                                    .getFriend_id(),
                            1001);
                    String st = StringResolver.getString(R.string.pre_sos_sms)
                            + SdkInterfaceManager.getHostApplicationItf()
                            .get_me().getUser_name()
                            + StringResolver.getString(R.string.suffix_sos_sms);
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("needSendText", true);
                    CommonUtils.judgeSend(st);
                } else {
                    CallUtils.getInst().onChannelClose(n.getSenderUid(),
                            1002);
                }
            } else {
                // On success the replaced peer gets a bye and its bean, expected at index 0, is
                // dropped. The screen then shows the new head of the peer list, which is pushed or
                // called, and in the latter case gets a fresh bean on pipRenderer.
                CallUtils.getInst().getCallnamelist().clear();
                SdkInterfaceManager.getHostApplicationItf().toast(
                        StringResolver.getString(R.string.onekeynext));
                if (CallFragment.emergentPeer != null) {
                    QMCoreApi.sendByeToService(CallFragment.emergentPeer);
                    try {
                        videoBeans.remove(0);
                    } catch (Exception e) {

                    }
                    CallFragment.emergentPeer = null;
                }
                AvatarLoader.loadAvatar(headPhoto, CallUtils.getInst()
                        .getPeer_info_list().get(0));

                AvatarLoader.loadAvatar(headPhoto2, CallUtils.getInst()
                        .getPeer_info_list().get(0));
                if (CallUtils.getInst().getPeer_info_list().get(0)
                        .getFriend_alias_name() != null) {
                    statusText.setText(StringResolver.getString(R.string.calling)
                            + CallUtils.getInst().getPeer_info_list().get(0)
                            .getFriend_alias_name() + waitingTip);
                } else if (CallUtils.getInst().getPeer_info_list().get(0)
                        .getUser_name() != null) {
                    statusText.setText(
                            StringResolver.getString(R.string.calling) + CallUtils
                                    .getInst().getPeer_info_list().get(0)
                                    .getUser_name() + waitingTip);
                } else {

                    statusText.setText(
                            StringResolver.getString(R.string.calling) + CallUtils
                                    .getInst().getPeer_info_list().get(0)
                                    .getUser_tel() + waitingTip);
                }
                if (!sendPushIfNeeded(CallUtils.getInst().getPeer_info_list().get(0))) {
                    CallUtils.getInst().startCall(pipRenderer,
                            CallUtils.getInst().getPeer_info_list().get(0),
                            true);
                    videoBeans.add(new FriendVideoBean(CallUtils
                            .getInst().getPeer_info_list().get(0),
                            remoteNameText, pipRenderer));
                }
            }

        } else if (isAgencyCall) {
            // isAgencyAvailable puts the next agency service with a known topic at the head of the
            // peer list. On failure, the same 1001 or 1002 split as above closes the channel,
            // without the SOS text.
            if (!isAgencyAvailable()) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.whole_service_busy));
                if (n.getSenderUid() == SdkInterfaceManager
                        .getHostApplicationItf().get_me().getId()) {
                    CallUtils.getInst().onChannelClose(
                            CallUtils.getInst().getPeer_info_list().get(0)
                                    .getFriend_id(),
                            1001);
                } else {
                    CallUtils.getInst().onChannelClose(n.getSenderUid(),
                            1002);
                }
            } else {
                CallUtils.getInst().getCallnamelist().clear();
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.service_call_busy));
                if (CallFragment.agencyPeer != null) {
                    QMCoreApi.sendByeToService(CallFragment.agencyPeer);
                    try {
                        videoBeans.remove(0);
                    } catch (Exception e) {

                    }
                    CallFragment.agencyPeer = null;
                }
                CallUtils.getInst().startCall(pipRenderer,
                        CallUtils.getInst().getPeer_info_list().get(0),
                        true);
                videoBeans.add(new FriendVideoBean(CallUtils.getInst()
                        .getPeer_info_list().get(0), remoteNameText,
                        pipRenderer));
            }
        } else if (isExpCall) {
            boolean can = false;
            // changeInstance appends the next experience peer when it returns a fragment. The
            // offer and ICE candidates are then resent to the last entry of the peer list.
            CallFragment cf = changeInstance();
            if (cf != null) {
                can = true;
            }
            if (!can) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.whole_service_busy));
                CallUtils.getInst().onChannelClose(n.getSenderUid(),
                        1003);
            } else {
                CallUtils.getInst().reSendOffer(
                        CallUtils.getInst().getPeer_info_list()
                                .get(CallUtils.getInst().getPeer_info_list()
                                        .size() - 1));
                CallUtils.getInst().reSendCandidate(
                        CallUtils.getInst().getPeer_info_list()
                                .get(CallUtils.getInst().getPeer_info_list()
                                        .size() - 1));
            }
        } else {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.other_person_calling_wait));
            CallUtils.getInst().onChannelClose(n.getSenderUid(),
                    1004);
        }
    }

    /**
     * monitorTimeout turns true 10 seconds after the latest scheduleMonitorCheck, and a low-rate
     * warning needs it. monitorSeq lets only the newest check count. skipMonitor stops the rate
     * checks once three or more parties are present.
     */
    boolean monitorTimeout = false;
    int monitorSeq = 0;
    boolean skipMonitor = false;

    // re-arms the "network is bad" warning after 10 seconds
    private void scheduleMonitorCheck() {
        // The handler uses the looper of the thread that first calls this, which is onConnected's
        // caller. Only the message whose code equals the current monitorSeq sets the timeout flag.
        monitorSeq++;
        if (monitorHandler == null) {
            monitorHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    if (msg.what == monitorSeq) {
                        monitorTimeout = true;
                    }
                    return false;
                }
            });
        }
        Message msg = new Message();
        msg.what = monitorSeq;
        monitorHandler.sendMessageDelayed(msg, 10000L);
    }

    /**
     * Called each time a leg connects. The first connection of the first peer runs the one-time
     * setup: recording, the rate monitor, the renderer swap, the chronometer, the bandwidth checks
     * and the call start time. Later connections only show the matching tile.
     */
    public void onConnected(FriendInfo fi) {
        Log.e("sub", "connected:" + fi.getFriend_id());
        // Connecting ends the pending SMS, emergent calling and emergent list, and bumping
        // sharedIntF makes any queued emergent or agency timeout stale.
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("WAITFSMS");
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("startemCall");
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ecServices");
        MainActivity.sharedIntF++;
        if (!connected && fi.getFriend_id() == CallUtils.getInst().getPeer_info_list().get(0).getFriend_id()) {
            if (isAudioCall()) {
                setNoVideoVisible(false);
            }
            connected = true;
            startScreenRecording();
            // Messages with code 100 carry a String that is parsed as "Rx:<n>kb/s,Tx:<n>kb/s".
            // Example: "Rx:12.5kb/s,Tx:8kb/s" gives rx 12.5 and tx 8. Their sum of 20.5 is below
            // 25, so with the timeout flag set and voiceMode on, the network toast appears (except
            // on audio calls) and the 10-second wait is re-armed.
            seqHandler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 100) {
                        int count = 1;
                        if (CallUtils.getInst().getPeer_info_list() != null
                                && CallUtils.getInst().getPeer_info_list()
                                .size() > 0) {
                            count = count
                                    + CallUtils.getInst().getPeer_info_list()
                                    .size();
                        }
                        // With three or more parties, the flag stays set until a full hang-up
                        // clears it, so later samples are neither shown nor checked.
                        if (count >= 3) {
                            skipMonitor = true;
                        }
                        if (!skipMonitor) {
                            if (SdkPreferenceUtil
                                    .getInstance()
                                    .getString(
                                            "OpenMonitor",
                                            "0")
                                    .equals("1")) {
                                monitorText.setText(msg.obj
                                        + "\n"
                                        + CallUtils.getInst()
                                        .getMonitorStrBuffer());
                            }
                            String mObj = (String) msg.obj;
                            String rates[] = mObj.split(",");
                            String rxs = rates[0].replace("Rx:", "").replace(
                                    "kb/s", "");
                            String txs = rates[1].replace("Tx:", "").replace(
                                    "kb/s", "");
                            double rx = Double.valueOf(rxs.trim());
                            double tx = Double.valueOf(txs.trim());

                            if (SdkPreferenceUtil
                                    .getInstance()
                                    .getString(
                                            "OpenMonitor",
                                            "0")
                                    .equals("1")) {
                                SdkInterfaceManager.getHostApplicationItf()
                                        .addlog("Rx:" + rx + "kb/s,Tx:" + tx + "kb/s");
                            }
                            if ((rx + tx < 25) && monitorTimeout && voiceMode) {
                                if (!isAudioCall()) {
                                    SdkInterfaceManager.getHostApplicationItf()
                                            .toast(StringResolver.getString(R.string.netisbad));
                                }
                                monitorTimeout = false;
                                scheduleMonitorCheck();
                            }
                        }
                    }
                    return false;
                }
            });
            scheduleMonitorCheck();
            // The handler is handed to CallUtils, which is expected to post the samples to it.
            CallUtils.getInst().setMonitorHandler(seqHandler);
            pipView.setVisibility(View.VISIBLE);
            // The local preview box is a square a quarter of the shorter screen side, for example
            // 180 px on a 720x1280 screen.
            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) localVideoLayout.getLayoutParams();
            int width = getScreenWidth(getOwner());
            int height = getScreenHeight(getOwner());
            int w = height;
            if (width < height) {
                w = width;
            }
            lParams.width = lParams.height = (int) ((float) w / 4);
            localVideoLayout.setLayoutParams(lParams);
            // After the swap, the renderer given to the first peer's invite or accept is full
            // screen, and the field receives the renderer passed to initCall, which is now the
            // small one. Only that small one is mirrored.
            pipRenderer = switchFullScreenRenderer(pipRenderer);
            fullscreenRenderer.setMirror(false);
            pipRenderer.setMirror(true);
            // Tapping the full-screen renderer looks for a bean using it. switchFullScreenBean
            // then ignores that bean if it is already current.
            fullscreenRenderer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (FriendVideoBean fv : videoBeans) {
                        if (fv.getRenderer().equals(v)) {
                            Log.e("sub",
                                    "fv clicked=="
                                            + fv.getFriendInfo().getFriend_id());
                            switchFullScreenBean(fv);
                            break;
                        }
                    }

                }
            });

            // The remote label shows the first peer's alias, then the name, then the phone number,
            // skipping empty strings. That peer's bean becomes currentVideo and points at the
            // full-screen renderer.
            if (remoteNameText != null
                    && CallUtils.getInst().getPeer_info_list().size() > 0) {
                if (CallUtils.getInst().getPeer_info_list().get(0)
                        .getFriend_alias_name() != null
                        && !CallUtils.getInst().getPeer_info_list().get(0)
                        .getFriend_alias_name().equals("")) {
                    remoteNameText.setText(CallUtils.getInst()
                            .getPeer_info_list().get(0).getFriend_alias_name());
                } else if (CallUtils.getInst().getPeer_info_list().get(0)
                        .getUser_name() != null
                        && !CallUtils.getInst().getPeer_info_list().get(0)
                        .getUser_name().equals("")) {
                    remoteNameText.setText(CallUtils.getInst()
                            .getPeer_info_list().get(0).getUser_name());
                } else {
                    remoteNameText.setText(CallUtils.getInst()
                            .getPeer_info_list().get(0).getUser_tel());
                }
                for (FriendVideoBean fv : videoBeans) {
                    if (fv.getFriendInfo().getFriend_id() == CallUtils.getInst()
                            .getPeer_info_list().get(0).getFriend_id()) {
                        fv.setRenderer(fullscreenRenderer);
                        currentVideo = fv;
                    }
                }

            }
            try {
                if (localNameText != null) {
                    localNameText.setText(TextUtils.isEmpty(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name())
                            ? SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel() : SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name());
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            updateVideoView();
            hideButtons();
            // The chronometer switches from countdown to elapsed time. The countdown timer is
            // cancelled so message 4 stops overwriting it.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            callStartTime = System.currentTimeMillis();
            // Sets the baseline for checkBandwidth. The first check runs 3 seconds later and then
            // every 6 seconds.
            lastRxKb = getRxBytesKb();
            lastCheckTime = System.currentTimeMillis();
            if ((bandwidthTimer != null) && !bandwidthTask.isScheduled()) {
                bandwidthTimer.schedule(bandwidthTask, 3000L, 6000L);
                bandwidthTask.setScheduled(true);
            }

        } else {
            updateVideoView();

            for (FriendVideoBean fv : videoBeans) {
                if (fv.getFriendInfo().getFriend_id() == fi.getFriend_id()) {
                    // The full-screen peer's renderer draws below overlays. Any other tile loses
                    // its btm_video_process child and draws as a media overlay.
                    if (fv.equals(currentVideo)) {
                        fv.getRenderer().setZOrderMediaOverlay(false);
                    } else {
                        RelativeLayout half = (RelativeLayout) fv
                                .getRenderer().getParent();

                        View zd = half
                                .findViewById(R.id.btm_video_process);
                        if (zd != null) {
                            half.removeView(zd);
                        }
                        fv.getRenderer().setZOrderMediaOverlay(true);
                    }
                    fv.getRenderer().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Formats call start times for the history record, for example "2020-01-02 03:04:05" style
     * text built from local time fields.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private long callStartTime;

    /**
     * Builds one VideoHistory entry and one upload record. A call still counted as in video is a
     * completed call: type 13 or 14 with several names, otherwise 1 for outgoing and 0 for
     * incoming, with the measured duration. Any other call is unanswered: type 4 for outgoing, 3
     * for incoming, timed at the end with a duration of 0.
     */
    private void saveCallHistory() {
        long endTime = System.currentTimeMillis();
        VideoHistory vh = new VideoHistory();
        if (CallUtils.getInst().isInVideoCall()) {
            // The duration is whole seconds since onConnected set callStartTime. Example: 125,400
            // ms gives 125.
            int dur = (int) (endTime - callStartTime) / 1000;
            vh.setTime(dateFormat.format(new Date(callStartTime)));
            vh.setDuration(dur);
            vh.setVideomessagefile("");
            if (CallUtils.getInst().getCallnamelist().size() > 1) {
                if (CallUtils.getInst().isCallOut()) {
                    vh.setMsg_type(13);
                } else {
                    vh.setMsg_type(14);

                }
            } else {
                if (CallUtils.getInst().isCallOut()) {
                    vh.setMsg_type(1);
                } else {
                    vh.setMsg_type(0);
                }
            }
            StringBuffer nameAppender = new StringBuffer();
            for (String fName : CallUtils.getInst().getCallnamelist()) {
                if (fName == null || fName.equals("null")) {
                    fName = StringResolver.getString(R.string.not_named);
                }
                nameAppender.append(fName + ",");
            }
            try {
                // Names are joined with commas, and the count follows in brackets. Example:
                // ["Ann", null] gives "Ann,<not named>(2)". An empty name list throws on the
                // substring and leaves the content unset.
                vh.setMsg_content(nameAppender.substring(0, nameAppender.length() - 1) + "(" + CallUtils.getInst().getCallnamelist().size() + ")");
            } catch (Exception e) {
            }
            vh.setIsvideomessage(0);
            vh.setReadflag(0);
        } else {
            if (CallUtils.getInst().isCallOut()) {
                vh.setMsg_type(4);
            } else {
                vh.setMsg_type(3);
            }
            vh.setTime(dateFormat.format(Long.valueOf(endTime)));
            vh.setDuration(0);
            vh.setVideomessagefile("");
            vh.setReadflag(0);
        }
        String contactid = "";
        try {
            Log.e("sub", "getPeer_info()"
                    + String.valueOf(CallUtils.getInst().getPeer_info_list().get(0)));
        }catch(Exception e){
            ThrowableExtension.printStackTrace(e);
        }
        // Agency-service peers get the contact id "-2". The upload record still uses the real
        // friend id, and "-2" is put back on the history entry before the unread count and
        // addHistory.
        if (CallUtils.getInst().getPeer_info_list().size() > 0) {
            contactid = CallUtils.getInst().getPeer_info_list().get(0).getFriend_id() + "";
            boolean isAS = CommonUtils.isAgencyService(
                    CallUtils.getInst().getPeer_info_list().get(0));
            if(isAS) {
                contactid = "-2";
            }
        }
        if (contactid.equals("-2")) {
            vh.setContactid("" + CallUtils.getInst().getPeer_info_list().get(0).getFriend_id());
        } else {
            vh.setContactid("" + contactid);
        }
        Log.e("sub", "addhistory" + vh.getContactid() + "," + vh.getMsg_type());
        Type listType = new TypeToken<ArrayList<VideoCallRecordInfo>>() {
        }.getType();
        Gson gs = new Gson();
        // Records pile up as a JSON list in the "tempvideohistory" preference. An empty value
        // parses to null, so a new list is started. CommonUtils.uploadVideoHistory is called right
        // after the list is saved.
        List<VideoCallRecordInfo> videoInfo = gs.fromJson(SdkPreferenceUtil.getInstance().getString("tempvideohistory", ""), listType);
        if (videoInfo == null) {
            videoInfo = new ArrayList<VideoCallRecordInfo>();
        }
        VideoCallRecordInfo info = new VideoCallRecordInfo();
        info.setCalled_id(calledId);
        info.setCall_details(vh.getMsg_content());
        info.setCaller_id(callerId);
        info.setRecord_file_url(new String(videoFileName + ".mp4"));
        info.setCall_type(vh.getMsg_type());
        info.setCall_duration(vh.getDuration());
        info.setCall_start_time(vh.getTime());
        videoInfo.add(info);
        SdkPreferenceUtil.getInstance().setString("tempvideohistory", gs.toJson(videoInfo));
        CommonUtils.uploadVideoHistory();
        if (contactid.equals("-2")) {
            vh.setContactid("-2");
        }
        // Outside "yjh.device" mode, a missed incoming call (type 3) adds an unread entry unless
        // the user hung up locally. The local flag is cleared either way for the next call.
        if (!PluginCommon.start_mode
                .equals("yjh.device")) {
            if (vh.getMsg_type() == 3) {
                if (hungUpLocally) {
                    hungUpLocally = false;
                } else {
                    recordUnreadMsg(vh.getContactid());
                }
            }
        }
        SdkInterfaceManager.getHostApplicationItf().addHistory(getOwner(),
                SdkPreferenceUtil.getInstance().getIdentity() + ".db", vh);

    }

    private TextView monitorTextHolder;

    /**
     * On success a toast appears only while the fragment still has an owner. The log line is
     * written in either case.
     */
    public class SendSmsCallback extends ResultCallback {
        @Override
        public void processMessage(String result) {
            if (getOwner() != null) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.send_sms_ok));

            }
            SdkInterfaceManager.getHostApplicationItf().addlog("send sms success ");
        }

        @Override
        public void onError(int errorCode) {
            SdkInterfaceManager.getHostApplicationItf().addlog(
                    "send sms error code:"+ errorCode);
        }
    }

    /**
     * Runs checkBandwidth on the bandwidth Timer's thread. The scheduled flag is kept by the
     * caller, because a TimerTask can be scheduled only once.
     */
    class BandwidthTask extends TimerTask {
        private boolean scheduled;

        public boolean isScheduled() {
            return scheduled;
        }

        public void setScheduled(boolean scheduled) {
            this.scheduled = scheduled;
        }

        @Override
        public void run() {
            checkBandwidth();
        }
    }

    /**
     * Under the call lock, this walks the global "ogServices" list. Once it passes the entry
     * matching the first peer, which it stores as agencyPeer and whose heart count it drops, the
     * next entry with a topic replaces the first peer. The return is true only then. No stored
     * fragment, no list, or no later entry with a topic gives false.
     */
    public static boolean isAgencyAvailable() {
        boolean can = false;
        Log.d("sub", "CallFragment Agency changeInstance");
        getCallLock().lock();
        try {
            if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                    .get("call_frag") != null) {

                List<FriendInfo> oss = (List<FriendInfo>) SdkInterfaceManager
                        .getHostApplicationItf().getGlobalMap()
                        .get("ogServices");
                if (oss != null) {
                    boolean flag = false;
                    boolean gotIt = false;
                    for (FriendInfo f : oss) {
                        if (flag) {
                            if (f.getTopic_tome() != null) {
                                // The old head is removed before the new service is added.
                                // addPeerInfo is what places the new entry in the list.
                                CallUtils.getInst().getPeer_info_list().remove(0);
                                CallUtils.getInst().addPeerInfo(f);
                                gotIt = true;
                                break;
                            }
                        } else {
                            if (f.getFriend_id() == CallUtils.getInst()
                                    .getPeer_info_list()
                                    .get(0)
                                    .getFriend_id()) {
                                agencyPeer = CallUtils.getInst().getPeer_info_list().get(0);

                                CallUtils.getInst().getHeartNumMap().remove(f.getFriend_id());
                                flag = true;

                            }
                        }

                    }

                    if (gotIt) {
                        return true;
                    }
                }
            }
        } finally {
            getCallLock().unlock();
        }
        return can;
    }

    /**
     * Under the call lock, this sorts the global "ecServices" beans by position, compared as text.
     * The current first peer becomes emergentPeer, and the first bean that is online, not yet
     * called and has a topic replaces it and is marked called. It returns true in that case, and
     * false when nothing matches or anything throws.
     */
    public static boolean switchEmergentPeer() {
        boolean can = false;
        Log.d("sub", "CallFragment Emergent changeInstance");
        getCallLock().lock();
        try {
            if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                    .get("call_frag") != null) {

                List<EmergentCallBean> ecc = (List<EmergentCallBean>) SdkInterfaceManager.getHostApplicationItf()
                        .getGlobalMap().get("ecServices");
                Collections.sort(ecc, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return comparePosition((EmergentCallBean) lhs, (EmergentCallBean) rhs);
                    }

                    public int comparePosition(EmergentCallBean lhs, EmergentCallBean rhs) {

                        String un1 = String.valueOf(lhs.getPostion());

                        String un2 = String.valueOf(rhs.getPostion());

                        return un1.compareTo(un2);
                    }

                });
                if (ecc == null) {
                    return can;
                }
                FriendInfo ef = CallUtils.getInst().getPeer_info_list().get(0);
                emergentPeer = ef;
                CallUtils.getInst().getHeartNumMap().remove(ef.getFriend_id());
                for (EmergentCallBean ecb : ecc) {
                    if (ecb.isIsonline() && !ecb.isIscalled() && ecb.getFriendInfo().getTopic_tome() != null) {
                        can = true;
                        ecb.setIscalled(true);
                        CallUtils.getInst().getPeer_info_list()
                                .remove(0);
                        CallUtils.getInst()
                                .addPeerInfo(ecb.getFriendInfo());
                        Log.e("sub", "called=" + ecb.getFriendId() + "="
                                + ecb.getFriendInfo().getUser_name() + "," + ecb.getFriendInfo().getUser_online() + "," + ecb.getPostion() + "," + ecb.isIscalled());
                        // Clears the static invite guard so that the new peer can be invited.
                        inviting = false;
                        break;
                    }
                }
                // When no candidate is left, the list, with its called marks, is stored back under
                // "ecServices".
                if (!can) {
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("ecServices", ecc);
                }
            }
        } catch(Exception e) {
            return false;
        } finally {
            getCallLock().unlock();
        }
        return can;
    }

    /**
     * Read by refreshButtons to show hang-up-all. It is public so that other code can set it, and
     * onPeerHangUp clears it when at most one peer remains.
     */
    public boolean isFirstInvite = false;


    /**
     * Registers the emergent and agency listeners with the engine. Each perCall, in "yjh.device"
     * mode, arms a 20-second timeout keyed by sharedIntF. Each perBye tries the next contact when
     * an outgoing call that never connected ends, and returns true when it handled the bye.
     */
    private void registerCallListeners() {
        QMCoreApi.addeEmergentCallListener(new CallUtils.EmergentCallListener() {

            @Override
            public void perCall(String topic) {
                if (PluginCommon.start_mode.equals("yjh.device")) {
                    if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("startemCall") != null) {
                        if (emergentHandler == null) {
                            emergentHandler = new Handler(SdkInterfaceManager
                                    .getHostApplicationItf().getApplication()
                                    .getMainLooper(),
                                    new Handler.Callback() {

                                        @Override
                                        public boolean handleMessage(Message msg) {
                                            // Example: sharedIntF goes from 5 to 6 and message 6
                                            // is queued. If onConnected bumps it to 7 within 20
                                            // seconds, message 6 is ignored. If nothing bumps it,
                                            // the head peer gets a bye, its bean is dropped, and
                                            // sendBusyMessage moves on to the next contact.
                                            if (msg.what == MainActivity.sharedIntF) {
                                                try {
                                                    if (CallUtils.getInst().getPeer_info_list().size() > 0) {
                                                        QMCoreApi
                                                                .sendByeToService(CallUtils
                                                                        .getInst()
                                                                        .getPeer_info_list()
                                                                        .get(0));
                                                        try {
                                                            videoBeans.remove(0);
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    ThrowableExtension.printStackTrace(e);
                                                }

                                                sendBusyMessage();
                                            }
                                            return false;
                                        }
                                    });
                        }
                        // Each new outgoing emergent call bumps the counter, which makes earlier
                        // queued timeouts stale before the new one is queued.
                        MainActivity.sharedIntF++;
                        emergentHandler
                                .sendEmptyMessageDelayed(
                                        MainActivity.sharedIntF,
                                        20000L);
                    }
                }
            }

            @Override
            public boolean perBye(String topic) {
                // Only an outgoing emergent call that never connected advances to the next
                // contact. When none is left, "ecServices" is removed and the head peer's channel
                // is closed with 1005.
                if (PluginCommon.start_mode.equals("yjh.device")) {
                    if (!CallUtils.getInst().isInVideoCall()) {
                        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("startemCall") != null) {
                            if (!CallUtils
                                    .getInst().isInVideoCall()) {
                                if (CallUtils
                                        .getInst().isCallOut()) {
                                    boolean ifExist = switchEmergentPeer();
                                    Log.e("sub",
                                            "changeEmergentInstance="
                                                    + ifExist);
                                    if (!ifExist) {
                                        SdkInterfaceManager
                                                .getHostApplicationItf()
                                                .getGlobalMap()
                                                .remove("ecServices");
                                        CallUtils
                                                .getInst()
                                                .onChannelClose(
                                                        CallUtils.getInst().getPeer_info_list().get(0).getFriend_id(),
                                                        1005);
                                    } else {
                                        CallUtils.getInst().getCallnamelist().clear();
                                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.onekeynext));
                                        QMCoreApi.sendByeToService(CallFragment.emergentPeer);
                                        try {
                                            videoBeans.remove(0);
                                        } catch (Exception e) {
                                        }
                                        if (CallUtils.getInst().getPeer_info_list().get(0)
                                                .getFriend_alias_name() != null) {
                                            statusText.setText(StringResolver.getString(R.string.calling)
                                                    + CallUtils.getInst().getPeer_info_list().get(0)
                                                    .getFriend_alias_name() + waitingTip);
                                        } else if (CallUtils.getInst().getPeer_info_list().get(0)
                                                .getUser_name() != null) {
                                            statusText.setText(
                                                    StringResolver.getString(R.string.calling) + CallUtils
                                                            .getInst().getPeer_info_list().get(0)
                                                            .getUser_name() + waitingTip);
                                        } else {

                                            statusText.setText(
                                                    StringResolver.getString(R.string.calling) + CallUtils
                                                            .getInst().getPeer_info_list().get(0)
                                                            .getUser_tel() + waitingTip);
                                        }

                                        AvatarLoader.loadAvatar(headPhoto, CallUtils.getInst().getPeer_info_list().get(0));
                                        AvatarLoader.loadAvatar(headPhoto2, CallUtils.getInst().getPeer_info_list().get(0));
                                        if (!sendPushIfNeeded(CallUtils.getInst().getPeer_info_list().get(0))) {
                                            CallUtils.getInst().startCall(pipRenderer,
                                                    CallUtils.getInst().getPeer_info_list().get(0),
                                                    true);
                                            videoBeans.add(new FriendVideoBean(CallUtils.getInst().getPeer_info_list().get(0),
                                                    remoteNameText, pipRenderer));
                                        }
                                    }
                                    // Returning true reports the bye as handled here, whether or
                                    // not a further contact was found.
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            }
        });
        QMCoreApi.addAgencyCallListener(new CallUtils.AgencyCallListener() {

            @Override
            public void perCall(String topic) {
                // An agency call is recognised when the topic, parsed as a long, equals an id in
                // "ogServices". The topic must therefore be a numeric string.
                if (PluginCommon.start_mode.equals("yjh.device")) {
                    boolean isAgencyc = false;
                    List<FriendInfo> ogss = (List<FriendInfo>) SdkInterfaceManager
                            .getHostApplicationItf().getGlobalMap()
                            .get("ogServices");
                    if (ogss != null) {
                        for (FriendInfo f : ogss) {
                            if (f.getFriend_id() == Long.valueOf(topic).longValue()) {
                                isAgencyc = true;
                                break;
                            }
                        }
                    }

                    if (isAgencyc) {
                        if (emergentHandler == null) {
                            emergentHandler = new Handler(SdkInterfaceManager
                                    .getHostApplicationItf().getApplication()
                                    .getMainLooper(),
                                    new Handler.Callback() {

                                        @Override
                                        public boolean handleMessage(Message msg) {
                                            if (msg.what == MainActivity.sharedIntF) {
                                                try {
                                                    if (CallUtils.getInst().getPeer_info_list().size() > 0) {
                                                        QMCoreApi
                                                                .sendByeToService(CallUtils
                                                                        .getInst()
                                                                        .getPeer_info_list()
                                                                        .get(0));
                                                        try {
                                                            videoBeans.remove(0);
                                                        } catch (Exception e) {

                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    ThrowableExtension.printStackTrace(e);
                                                }
                                                sendBusyMessage();
                                            }
                                            return false;
                                        }
                                    });
                        }
                        MainActivity.sharedIntF++;
                        emergentHandler
                                .sendEmptyMessageDelayed(
                                        MainActivity.sharedIntF,
                                        20000L);
                    }
                }
            }

            @Override
            public boolean perBye(String topic) {
                if (PluginCommon.start_mode.equals("yjh.device")) {
                    boolean isAgencyc = false;
                    List<FriendInfo> ogss = (List<FriendInfo>) SdkInterfaceManager
                            .getHostApplicationItf().getGlobalMap()
                            .get("ogServices");
                    if (ogss != null) {
                        for (FriendInfo f : ogss) {
                            if (f.getFriend_id() == Long.valueOf(topic).longValue()) {
                                isAgencyc = true;
                                break;
                            }
                        }
                    }

                    // Mirrors the emergent perBye with isAgencyAvailable. With no further service,
                    // "ogServices" is removed and the channel is closed with 1005. Otherwise the
                    // old agencyPeer gets a bye and the new head is called.
                    if (!CallUtils.getInst().isInVideoCall() && isAgencyc) {
                        if (!CallUtils
                                .getInst().isInVideoCall()) {
                            if (CallUtils
                                    .getInst().isCallOut()) {
                                boolean ifExist = isAgencyAvailable();
                                if (!ifExist) {
                                    SdkInterfaceManager
                                            .getHostApplicationItf()
                                            .getGlobalMap()
                                            .remove("ogServices");
                                    CallUtils
                                            .getInst()
                                            .onChannelClose(
                                                    CallUtils.getInst()
                                                            .getPeer_info_list()
                                                            .get(0)
                                                            .getFriend_id(),
                                                    1005);
                                } else {
                                    CallUtils.getInst().getCallnamelist().clear();
                                    SdkInterfaceManager
                                            .getHostApplicationItf()
                                            .toast(StringResolver.getString(R.string.service_call_busy));
                                    QMCoreApi.sendByeToService(CallFragment.agencyPeer);
                                    try {
                                        videoBeans.remove(0);
                                    } catch (Exception e) {
                                    }
                                    CallUtils.getInst().startCall(pipRenderer,
                                            CallUtils.getInst().getPeer_info_list()
                                                    .get(0),
                                            true);
                                    videoBeans.add(new FriendVideoBean(CallUtils
                                            .getInst().getPeer_info_list()
                                            .get(0), remoteNameText,
                                            pipRenderer));
                                }
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Armed only while emergent calling ("startemCall") is active. Each call bumps sharedIntG,
     * sets "iostimeout" and queues a check 20 seconds later. A full hang-up bumps the counter
     * again, which cancels it.
     */
    public void startIosTimeout() {
        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                .get("startemCall") != null) {
            if (iosTimeoutHandler == null) {
                iosTimeoutHandler = new Handler(SdkInterfaceManager
                        .getHostApplicationItf().getApplication()
                        .getMainLooper(), new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        // The check acts only if no newer timeout or hang-up has bumped the
                        // counter, in "yjh.device" mode, while not in a video call and with
                        // "iostimeout" still present, which it then consumes.
                        if (msg.what == MainActivity.sharedIntG) {
                            if (PluginCommon.start_mode
                                    .equals("yjh.device")) {
                                if (!CallUtils
                                        .getInst().isInVideoCall()) {
                                    if (SdkInterfaceManager
                                            .getHostApplicationItf()
                                            .getGlobalMap()
                                            .get("iostimeout") != null) {
                                        Log.e("sub", "in iostimeout");
                                        SdkInterfaceManager
                                                .getHostApplicationItf()
                                                .getGlobalMap()
                                                .remove("iostimeout");
                                        if (SdkInterfaceManager
                                                .getHostApplicationItf()
                                                .getGlobalMap()
                                                .get("startemCall") != null) {
                                            if (!CallUtils
                                                    .getInst().isInVideoCall()) {
                                                if (CallUtils
                                                        .getInst().isCallOut()) {
                                                    boolean ifExist = switchEmergentPeer();
                                                    Log.e("sub",
                                                            "changeEmergentInstance="
                                                                    + ifExist);
                                                    if (!ifExist) {
                                                        SdkInterfaceManager
                                                                .getHostApplicationItf()
                                                                .getGlobalMap()
                                                                .remove("ecServices");
                                                        CallUtils
                                                                .getInst()
                                                                .onChannelClose(
                                                                        CallUtils.getInst().getPeer_info_list().get(0).getFriend_id(),
                                                                        1005);
                                                    } else {
                                                        CallUtils.getInst().getCallnamelist().clear();
                                                        SdkInterfaceManager
                                                                .getHostApplicationItf()
                                                                .toast(StringResolver.getString(R.string.onekeynext));
                                                        QMCoreApi
                                                                .sendByeToService(CallFragment.emergentPeer);
                                                        try {
                                                            videoBeans.remove(0);
                                                        } catch (Exception e) {
                                                        }
                                                        if (CallUtils
                                                                .getInst()
                                                                .getPeer_info_list()
                                                                .get(0)
                                                                .getFriend_alias_name() != null) {
                                                            statusText
                                                                    .setText(StringResolver.getString(R.string.calling)
                                                                            + CallUtils
                                                                            .getInst()
                                                                            .getPeer_info_list()
                                                                            .get(0)
                                                                            .getFriend_alias_name()
                                                                            + waitingTip);
                                                        } else if (CallUtils
                                                                .getInst()
                                                                .getPeer_info_list()
                                                                .get(0)
                                                                .getUser_name() != null) {
                                                            statusText
                                                                    .setText(StringResolver.getString(R.string.calling)
                                                                            + CallUtils
                                                                            .getInst()
                                                                            .getPeer_info_list()
                                                                            .get(0)
                                                                            .getUser_name()
                                                                            + waitingTip);
                                                        } else {

                                                            statusText
                                                                    .setText(StringResolver.getString(R.string.calling)
                                                                            + CallUtils
                                                                            .getInst()
                                                                            .getPeer_info_list()
                                                                            .get(0)
                                                                            .getUser_tel()
                                                                            + waitingTip);
                                                        }
                                                        AvatarLoader
                                                                .loadAvatar(headPhoto,
                                                                        CallUtils
                                                                                .getInst()
                                                                                .getPeer_info_list()
                                                                                .get(0)
                                                                );
                                                        AvatarLoader
                                                                .loadAvatar(headPhoto2,
                                                                        CallUtils
                                                                                .getInst()
                                                                                .getPeer_info_list()
                                                                                .get(0)
                                                                );
                                                        if (!sendPushIfNeeded(CallUtils
                                                                .getInst()
                                                                .getPeer_info_list()
                                                                .get(0))) {
                                                            // Unlike the perBye path, the next contact is
                                                            // invited through QMCoreApi.inviteCall rather than
                                                            // CallUtils.startCall.
                                                            QMCoreApi
                                                                    .inviteCall(
                                                                            CallUtils
                                                                                    .getInst()
                                                                                    .getPeer_info_list()
                                                                                    .get(0),
                                                                            pipRenderer);
                                                            videoBeans
                                                                    .add(new FriendVideoBean(
                                                                            CallUtils
                                                                                    .getInst()
                                                                                    .getPeer_info_list()
                                                                                    .get(0),
                                                                            remoteNameText,
                                                                            pipRenderer));
                                                        }
                                                    }

                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }
                        return false;
                    }
                });
            }
            MainActivity.sharedIntG++;
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                    .put("iostimeout", "1");
            iosTimeoutHandler.sendEmptyMessageDelayed(
                    MainActivity.sharedIntG, 20000L);
        }
    }

    /**
     * Forwards to CallUtils, which the outgoing or incoming choice in initView and saveCallHistory
     * reads through isCallOut.
     */
    public void setIsCallOut2(boolean b) {
        CallUtils.getInst().setIsCallOut(b);
    }

    /**
     * Increments the unread count for sender in a JSON map stored under "<own id>UnReadMsgBean".
     * Example: a stored count of 2 for friend 1001 becomes 3. Ordinary senders count only when the
     * friend list is non-empty. "-2" counts only when the preference keyed by the user's own id is
     * non-empty.
     */
    public void recordUnreadMsg(String sender) {
        Gson gs = new Gson();
        Type userType = new TypeToken<Map<Long, UnReadMsgBean>>() {
        }.getType();
        Map<Long, UnReadMsgBean> unrm = null;
        String unString = SdkPreferenceUtil.getInstance().getString(
                SdkInterfaceManager.getHostApplicationItf().get_me().getId()
                        + "UnReadMsgBean", "");
        // An empty stored string skips parsing and starts a new map.
        if (!unString.equals("")) {
            unrm = gs.fromJson(unString, userType);
        }
        if (unrm == null) {
            unrm = new HashMap<Long, UnReadMsgBean>();
        }
        if (!sender.equals("-2")) {
            List<FriendInfo> fl = SdkInterfaceManager.getHostApplicationItf()
                    .get_friendList();
            if (fl != null && fl.size() > 0) {
                MsgNotify mn = new MsgNotify();
                mn.setSenderUID(sender);
                mn.setRevUID(String.valueOf(SdkInterfaceManager
                        .getHostApplicationItf().get_me().getId()));

                Long fid = Long.valueOf(sender);
                UnReadMsgBean umb = unrm.get(fid);
                if (umb == null) {
                    umb = new UnReadMsgBean();
                    umb.setFriendId(Long.valueOf(sender));
                }
                umb.setNum(umb.getNum() + 1);
                unrm.put(fid, umb);
            }
        } else if (!TextUtils.isEmpty(SdkPreferenceUtil.getInstance()
                .getString("" + SdkInterfaceManager.getHostApplicationItf().get_me().getId(), ""))) {
            UnReadMsgBean umb = unrm.get(-2L);
            if (umb == null) {
                umb = new UnReadMsgBean();
                umb.setFriendId(-2L);
            }
            umb.setNum(umb.getNum() + 1);
            unrm.put(-2L, umb);
        }
        SdkPreferenceUtil.getInstance().setString(
                SdkInterfaceManager.getHostApplicationItf().get_me().getId()
                        + "UnReadMsgBean", gs.toJson(unrm));
    }

    @Override
    public String getRealName() {
        return "Call";
    }

    /**
     * The switch-lens processor calls this. It switches the camera through CallUtils.
     */
    public void switchlens() {
        CallUtils.getInst().cameraSwitch();
    }

}
