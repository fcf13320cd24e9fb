/*
 * Runs the video call screen. The static factory methods keep one fragment in the host's global
 * map under "call_frag", guarded by a lock also stored there, and decide whether a new peer may
 * join the running call. initView builds the screen, starts the local camera through QMCoreApi and
 * then takes either the outgoing path (ringback and invite) or the incoming path (ring, then
 * manual or timed accept). The public getConnected, getAccept, getInvite, getBye and getBusy
 * handlers update the peer_topics map of renderer slots (-1 for the main view, 0 and up for small
 * windows) and the counters that void delayed messages. getBye with an empty id tears everything
 * down, writes the call record and clears the global instance.
 */
package com.obmevo.wdmj.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.projection.MediaProjectionManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jh.R;
import com.obmevo.common.Notification;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.c2c.VideoCtrl;
import com.obmevo.common.c2s.IceServerInfo;
import com.obmevo.common.c2s.UserMsg;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.dialog.ActionSheetDialog;
import com.obmevo.plugin.substitute.adapter.VideoHistoryAdapter;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.L;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.device.manager.AdjustAngleHandler;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.dialog.FriendSelector;
import com.obmevo.plugin.substitute.entity.FriendVideoBean;
import com.obmevo.plugin.substitute.entity.TurnScreenNotification;
import com.obmevo.plugin.substitute.entity.VideoCallRecordInfo;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.fragment3.SubAlbumFragment;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.CircleImageView;
import com.obmevo.plugin.substitute.webrtc.PercentFrameLayout;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.PluginCommon;
import com.obmevo.plugincommon.VideoHistory;
import com.obmevo.util.JsonUtils;
import com.obmevo.util.WakeLockMgr;
import com.obmevo.wdmj.entity.HistoryTextBean;
import com.obmevo.wdmj.entity.SendTextSucBean;
import com.obmevo.wdmj.net.InterfaceMethodManager;
import com.obmevo.wdmj.net.NetCallBack;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.apprtc.CallUtils;
import com.jalnevo.qmsdk.common.Attendant;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.RendererCommon.ScalingType;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

/**
 * 视频通话界面
 */
public class WDMJCallFragment extends BaseFragment implements GestureDetector.OnGestureListener, OnTouchListener, com.jalnevo.qmsdk.notification.impl.FlashlightOpenNotificationProc.SwitchLensProcessItf {
    private static final int REMOTE_X = 0;
    private static final int REMOTE_Y = 0;
    private static final int REMOTE_WIDTH = 100;
    private static final int REMOTE_HEIGHT = 100;
    /**
     * Position used by updateVideoView for the local preview while ICE is not yet connected.
     */
    private static final int LOCAL_X_CONNECTING = 0;
    private static final int LOCAL_Y_CONNECTING = 0;
    private static final int LOCAL_WIDTH_CONNECTING = 100;
    private static final int LOCAL_HEIGHT_CONNECTING = 100;
    private static final int LOCAL_X_CONNECTED = 72;
    private static final int LOCAL_Y_CONNECTED = 2;
    private static final int LOCAL_WIDTH_CONNECTED = 25;
    private static final int LOCAL_HEIGHT_CONNECTED = 25;
    /**
     * Shared across instances: changeAgencyInstance stores here the agency peer being replaced,
     * and getBusy and perBye send it a bye before calling the next one; getBusy then clears it.
     */
    private static FriendInfo agencyFriend = null;
    /**
     * When true, judgeIsDeviceTopic shows the hang-up-all button; getBye resets it once fewer than
     * three participants are counted.
     */
    public boolean isFirstInvite = false;
    public boolean isNeedLand() {
        return needLand;
    }

    /**
     * Has no effect when start_mode is "yjh.device". Otherwise stores the flag and, if an owner
     * activity exists, switches the main activity to landscape on the UI thread. A false value
     * never forces portrait here; getBye restores the saved orientation when the call ends.
     * Without an owner the flag is stored but nothing is applied.
     */
    public void setNeedLand(boolean needLand) {
        if (PluginCommon.start_mode.equalsIgnoreCase("yjh.device"))
            return;
        this.needLand = needLand;
        if (null == getOwner()) {
            return;
        }
        getOwner().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (WDMJCallFragment.this.needLand) {
                    MainFragmentController.getInstance().getOwner().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
    }
    /**
     * Read by getBye to decide whether the saved screenOrientation preference must be reapplied
     * after the call.
     */
    private boolean needLand = false;
    /**
     * Request code sent with the screen capture intent; onActivityResult only starts recording for
     * results carrying this code.
     */
    private static final int REQUEST_CODE = 11111;
    private ImageView img_close,img_open;
    private RelativeLayout ll_chat;
    private ListView chatList;
    private EditText etMessage;
    private TextView btn_send_txt;
    /**
     * Shortcut for a two-party call: with isThree false, a fragment that already exists is never
     * handed out again.
     */
    public static WDMJCallFragment createInstance(FriendInfo friend) {
        return createInstance(friend, false);
    }

    /**
     * Runs under the global call lock so two callers can't both create a fragment. Cases: no
     * fragment yet gives a new one, registers the friend as a peer, stores it and returns it; an
     * existing fragment with the friend already a peer gives null; an existing fragment in a call
     * that is not three-way gives null; otherwise the friend is added as an extra peer and the
     * same fragment returned. A null result tells the caller no new screen should be shown.
     */
    public static WDMJCallFragment createInstance(FriendInfo friend, boolean isThree) {
        Log.d("sub", "CallFragment createInstance");
        getLock().lock();
        try {
            WDMJCallFragment frag = (WDMJCallFragment) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
        Log.e("sub", "CallFragment createInstance:" + frag);
            if (frag == null) {
                frag = new WDMJCallFragment();
                CallUtils.getInst().addPeerInfo(friend);
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("call_frag", frag);
                return frag;
            }
            // A null lookup is treated as the friend not yet being in the call.
            if (CallUtils.getInst().getPeerInfoById(friend.getFriend_id()) != null) {
                return null;
            }
            if (!isThree) {
                return null;
            }
            CallUtils.getInst().addPeerInfo(friend);

            return frag;
        } finally {
            getLock().unlock();
        }
    }

    /**
     * Finds the entry of the global "experienceList" that matches the first current peer and adds
     * the entry after it as a new peer, returning the existing fragment. Example: list [A, B, C]
     * with B as first peer adds C; with C first, or with no match, nothing is added and null is
     * returned, as it is when there is no fragment or no list. getBusy treats null as no further
     * service to try.
     */
    public static WDMJCallFragment changeInstance() {
        Log.d("sub", "CallFragment changeInstance");
        getLock().lock();
        try {
            if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag") != null) {
                WDMJCallFragment frag = (WDMJCallFragment) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
                boolean isOne = false;
                List<FriendInfo> list = (List<FriendInfo>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
                if (list != null) {
                    for (FriendInfo f : list) {
                        if (isOne) {
                            CallUtils.getInst().addPeerInfo(f);
                            return frag;
                        }
                        // Index 0 of the peer list is read on every pass, so the list must not be
                        // empty while an experience list is present.
                        if (f.getFriend_id() == CallUtils.getInst().getPeer_info_list().get(0).getFriend_id()) {
                            isOne = true;
                        }
                    }
                }
            }
            return null;
        } finally {
            getLock().unlock();
        }
    }

    /**
     * The lock lives in the host's global map rather than in a static field, so every caller
     * reaching the same map shares one ReentrantLock. It is created on first use; being reentrant,
     * a holder may call the other locked factory methods.
     */
    private static Lock getLock() {
        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_lock") == null) {
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("call_lock", new ReentrantLock());
        }
        return ((Lock) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_lock"));
    }

    /**
     * Returns the current fragment only if the given user is already one of its peers; null when
     * there is no fragment or the user is not in the call.
     */
    public static WDMJCallFragment getInstance(long userId) {
        Log.d("sub", "CallFragment getInstanceuid");
        getLock().lock();
        try {
            WDMJCallFragment frag = (WDMJCallFragment) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
            if (frag == null) {
                return null;
            }
            if (CallUtils.getInst().getPeerInfoById(userId) == null) {
                return null;
            }
            return frag;
        } finally {
            getLock().unlock();
        }
    }

    /**
     * Matches on the group id held by CallUtils; null or empty ids, and ids of another group, give
     * null. The fragment itself may still be null even when the id matches.
     */
    public static WDMJCallFragment getInstance(String gid) {
        Log.d("sub", "CallFragment getInstancegId");
        getLock().lock();
        try {
            WDMJCallFragment frag = (WDMJCallFragment) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
            if (gid == null || gid.equals("")) {
                return null;
            }
            if (!gid.equals(CallUtils.getInst().getGroupId())) {
                return null;
            }
            return frag;
        } finally {
            getLock().unlock();
        }
    }

    /**
     * Plain read of the stored fragment under the lock; null outside a call.
     */
    public static WDMJCallFragment getInstance() {
        Log.d("sub", "CallFragment getInstance");
        getLock().lock();
        try {
            WDMJCallFragment frag = (WDMJCallFragment) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
            return frag;
        } finally {
            getLock().unlock();
        }
    }

    /**
     * Called from getBye at the end of a call so that the next createInstance builds a fresh
     * fragment instead of reusing this one.
     */
    public static void releaseInst() {
        Log.d("sub", "CallFragment releaseInst");
        getLock().lock();
        try {
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("call_frag");
        } finally {
            getLock().unlock();
        }
    }


    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. Codes sent in this class: 4 is the per-second connect countdown from
     * the timer set in initView, 7 the auto-hide of the controls 3 s after a tap, 8 the delayed
     * bye for some incoming calls, and 12 the timed auto-accept. accept and getBye remove 8 and 12
     * so a handled call is not ended or accepted again.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    Log.e("sub", "other_person_calling++++++");
                    tv_status.setText(StringResolver.getString(R.string.other_person_calling));
                    break;
                case 3:
                    tv_status.setText(StringResolver.getString(R.string.other_person_hang_out));
                    L.e("对方已挂断");
                    break;
                // Countdown tick: TimeNum starts at 40 and drops by one per tick, so the values go
                // 40, 39 ... 2; the tick that finds 1, about 39 s after start, abandons the call
                // with byeAll and hands the SOS text to CommonUtils.judgeSend. getConnected
                // cancels the timer, which stops the ticks once the call connects.
                case 4:
                    if (TimeNum != 1) {
                        tv_time.setText(String.valueOf(TimeNum));
                        TimeNum--;
                    } else {
                        tv_time.setText(StringResolver.getString(R.string.sorry_disconnection));
                        QMCoreApi.byeAll();
                        CommonUtils.judgeSend(StringResolver.getString(R.string.pre_sos_sms)
								+ SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name()
								+ StringResolver.getString(R.string.suffix_sos_sms));
                    }
                    break;
                case 5:
                    tv_status.setText(StringResolver.getString(R.string.opening_video));
                    break;
                // Fired 3 s after the controls were shown by a tap on the video area.
                case 7:
                    hideButtons();// 3秒后关闭按钮
                    break;
                // Delayed bye posted for incoming calls in yjh.device mode when the low six bits
                // of the peer's flag equal 11; removed when the call is accepted or ended.
                case 8:
                    QMCoreApi.byeAll();
                    break;
                case 10:
                    if (TimeNum != 1) {
                        tv_time.setText(String.valueOf(TimeNum));
                        TimeNum--;
                    } else {
                        tv_status.setText(StringResolver.getString(R.string.sorry_disconnection));
                        QMCoreApi.byeAll();
                    }
                    break;
                // Timed auto-answer scheduled in initView after autoanswernum seconds; runs
                // accept() on this handler's thread.
                case 12:
                    accept();
                    break;
            }
        }

        ;
    };
    // ////////////////////////
    //录屏
    private boolean isRecording = false;
    /**
     * Base name of the screen recording, set when recording starts; recordHistory appends ".mp4"
     * to it for the call record.
     */
    private String RecordVideoName = "";
    /**
     * Both ids are filled in by getBye just before recordHistory reads them, choosing who is the
     * caller from CallUtils.isCallOut.
     */
    private long caller_id = 0;//主叫id
	private long called_id = 0;//被叫id

    /**
     * Question state for the text panel: the first send goes out with "1" and id "0"; after a
     * successful send isNewQuestion becomes "2" and questionId holds the server's id, so later
     * messages and getHistoryText address the same question.
     */
    private String isNewQuestion = "1";
    private String questionId = "0";

    /**
     * The argument is not read here; the new type is already stored in scalingType, and
     * updateVideoView applies it to every renderer.
     */
    public void videoScalingSwitch(ScalingType scalingType) {
        updateVideoView();
    }

    /**
     * Asks the system for screen capture permission; recording itself starts in onActivityResult.
     * isRecording keeps a second call from launching another permission request. The
     * MediaProjectionManager comes from the host's global map, so nothing is asked if the host has
     * not stored one.
     */
    private void startScreenRecording() {
        // Recording is wanted either when the "screenrecording" function is enabled and the low
        // six bits of the user's option equal 2, or whenever the global map holds a
        // "needrecording" entry; the same test guards start, result handling and stop.
        if (((CommonUtils.judgeFunction("screenrecording") && ((0x3f & SdkInterfaceManager.getHostApplicationItf().get_me().getOption()) == 2))
				|| (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("needrecording") != null))) {

            if (isRecording) {
                SdkInterfaceManager.getHostApplicationItf().addlog("already recording!");
                return;
            } else
                isRecording = true;
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("mMediaProjectionManager");
            if (mediaProjectionManager == null)
                return;
            Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
            // The result comes back through the owner activity; onActivityResult below expects it
            // to be forwarded with REQUEST_CODE.
            getOwner().startActivityForResult(captureIntent, REQUEST_CODE);
            Log.e("sub", "startScreenRecording");
        }
    }


    /**
     * Passes the capture permission result code and intent to QMCoreApi.startRecordVideo only when
     * the request code matches and recording is still wanted. The file name is "Video_" followed
     * by the current millisecond clock, and recordHistory later reuses it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (((CommonUtils.judgeFunction("screenrecording") && ((0x3f & SdkInterfaceManager.getHostApplicationItf().get_me().getOption()) == 2))) || (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("needrecording") != null)) {
                //实例化文件名称
                RecordVideoName = "Video_" + System.currentTimeMillis();
                QMCoreApi.startRecordVideo(RecordVideoName, resultCode, data);
            }
        }
    }
    /**
     * Stops the recording and asks the host to upload it when recording is wanted; isRecording is
     * reset in every case so a later startScreenRecording can ask again.
     */
    private void stopScreenRecording() {
        if (((CommonUtils.judgeFunction("screenrecording") && ((0x3f & SdkInterfaceManager.getHostApplicationItf().get_me().getOption()) == 2))) || (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("needrecording") != null)) {
            QMCoreApi.stopRecordVideo();
            SdkInterfaceManager.getHostApplicationItf().uploadRecordVideo();
        }
        isRecording = false;
    }

    //我的提问记录列表
    public void getHistoryText(){
        // Loads the message history for the current questionId and replaces the chat list adapter
        // with a new one built from it. Errors are ignored, so the old list stays on screen.
        InterfaceMethodManager.getTextList(questionId, new NetCallBack() {
            @Override
            public void processMessage(int cmd, String res) {
                HistoryTextBean bean = JsonUtils.jsonToBean(res,HistoryTextBean.class);
                List<VideoHistory> list = new ArrayList<>();
                if(bean.getList()!=null) {
                    for (int i = 0;i<bean.getList().size();i++){
                        HistoryTextBean.ListBean listBean = bean.getList().get(i);
                        VideoHistory history = new VideoHistory();
                        history.setTime(listBean.getSendTime());
                        history.setMsg_content(listBean.getMsgText());
                        history.setReadflag(0);
                        // Maps each server entry to a local message type: user types 9 and 1 give
                        // 10 for msgType 1 and 6 otherwise; any other user type gives 9 for
                        // msgType 1 and 5 otherwise. Example: userType 3 with msgType 2 becomes
                        // type 5.
                        if (listBean.getUserType()==9||listBean.getUserType()==1){
                            if (listBean.getMsgType() == 1) {
                                history.setMsg_type(10);
                            }else {
                                history.setMsg_type(6);
                            }
                        }else {
                            if (listBean.getMsgType() == 1) {
                                history.setMsg_type(9);
                            }else {
                                history.setMsg_type(5);
                            }
                        }
                        list.add(history);
                    }
                }
                // Stores the first peer's id under "curfriend" before the adapter is built; the
                // peer list must be non-empty here.
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", CallUtils.getInst().getPeer_info_list().get(0).getFriend_id());
                VideoHistoryAdapter adapter = new VideoHistoryAdapter(getOwner(), list);
                chatList.setAdapter(adapter);
            }

            @Override
            public void onError(int errorType) {

            }
        });
    }

    private void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Set while a text send is in flight so repeated taps on the send button are ignored; cleared
     * on success and on error.
     */
    boolean issending = false;
    /**
     * Builds the call screen and starts the call. Order of steps: register as the lens-switch
     * handler and keep the screen on, inflate, wire the chat panel, scaling and video toggles,
     * start the camera at a size chosen from preferences, start the 1 s connect countdown, branch
     * on CallUtils.isCallOut into the outgoing or incoming setup, then register the SDK listeners.
     * Peer index 0 must exist before this runs.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // Stored under "iSwitchLensProcessItf" so other parts of the host can reach this fragment
        // through the SwitchLensProcessItf interface it implements.
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iSwitchLensProcessItf", this);
        WakeLockMgr.getInst(getOwner()).showScreen(0);
        // Reset here because the countdown in myHandler decrements this field; a re-created view
        // starts from 40 again.
        TimeNum = 40;
        _layout = inflater.inflate(R.layout.fragment_call_wdmj, container,
                false);
        // If the fragment is already finishing, the bare layout is returned without wiring views
        // or starting any call work.
        if (isFinished()) {
            return _layout;
        }

        ll_call_in = (LinearLayout) _layout.findViewById(R.id.ll_call_in);
        iv_call_out_hangup = (ImageView) _layout.findViewById(R.id.iv_call_out_hungup);//挂断
        iv_call_switchcam = (ImageView) _layout.findViewById(R.id.iv_call_switch);
        iv_screen_switch = (ImageView) _layout.findViewById(R.id.iv_screen_switch);//全屏
        iv_call_out_adjustlens = (ImageView) _layout.findViewById(R.id.iv_call_out_adjustlens);
        ll_call_in2 = (LinearLayout) _layout.findViewById(R.id.ll_call_in2);
        tv_call_out_hungup = (TextView) _layout.findViewById(R.id.tv_call_out_hungup);
        tv_call_out_adjustlens = (TextView) _layout.findViewById(R.id.tv_call_out_adjustlens);
        tv_call_out_switchlens = (TextView) _layout.findViewById(R.id.tv_call_out_switchlens);
        iv_yuyin_switch = (ImageView) _layout.findViewById(R.id.iv_yuyin_switch);
        tv_monitor = (TextView) V.f(_layout, R.id.tv_monitor);
        show_invite = (LinearLayout) V.f(_layout, R.id.show_invite);
        btn_layout = (LinearLayout) V.f(_layout, R.id.btn_layout);
        ll_novideo = (LinearLayout) V.f(_layout, R.id.ll_novideo);
        civ_call_headphoto_2 = (CircleImageView) V.f(_layout, R.id.civ_call_headphoto_2);//头像
        tv_name_2 = (TextView) V.f(_layout, R.id.tv_name_2);
        img_close = (ImageView) V.f(_layout, R.id.img_close);//关闭
        img_open = (ImageView) V.f(_layout, R.id.img_open);//打开
        ll_chat = (RelativeLayout) V.f(_layout, R.id.ll_chat);
        chatList = (ListView) V.f(_layout, R.id.chatList);
        etMessage = (EditText) V.f(_layout, R.id.etMessage);//提问
        btn_send_txt = (TextView) V.f(_layout, R.id.btn_send_txt);//点击提问
        // The close and open icons swap with each other while hiding or showing the chat panel, so
        // exactly one of them is visible after any tap.
        img_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_chat.setVisibility(View.GONE);
                img_open.setVisibility(View.VISIBLE);
                img_close.setVisibility(View.GONE);
            }
        });
        img_open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_chat.setVisibility(View.VISIBLE);
                img_open.setVisibility(View.GONE);
                img_close.setVisibility(View.VISIBLE);
            }
        });
        isNewQuestion = "1";
        btn_send_txt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is ignored.
                if (!etMessage.getText().toString().equals("")){
                    if (issending) {
                        return;
                    }
                    issending = true;
                    // Sends with the current question state; on success the returned question id
                    // is kept, the box cleared, the keyboard dismissed and the history reloaded to
                    // show the new message.
                    InterfaceMethodManager.sendText(isNewQuestion, questionId, etMessage.getText().toString(), new NetCallBack() {
                        @Override
                        public void processMessage(int cmd, String res) {
                            SendTextSucBean sendTextSucBean = JsonUtils.jsonToBean(res,SendTextSucBean.class);
                            isNewQuestion = "2";
                            questionId = sendTextSucBean.getQuestionId();
                            etMessage.setText("");
                            hideKeyBoard(etMessage);
                            issending = false;
                            getHistoryText();
                        }

						@Override
						public void onError(int errorType) {
							issending = false;
						}
					});
                }
            }
        });
        // Scale factors against a 720 x 1280 reference layout, swapped for landscape. Example: a
        // portrait 1080 x 1920 screen gives 1.5 and 1.5, so the button block below gets left
        // padding 30 and top padding 390 pixels.
        float W_H;//相对屏幕宽高比例
        float H_W;
        if ("landscape".equals(SdkPreferenceUtil.getInstance().getString("screenOrientation", "portrait"))) {
            //横屏
            W_H = (float) getScreenWidth(getOwner()) / 1280;//宽比例
            H_W = (float) getScreenHeight(getOwner()) / 720;//高比例
        } else {
            //竖屏
            W_H = (float) getScreenWidth(getOwner()) / 720;//宽比例
            H_W = (float) getScreenHeight(getOwner()) / 1280;//高比例
        }
        btn_layout.setPadding((int)(W_H*20),(int)(H_W*260),0,0);
        qiehuan = (ImageView) V.f(_layout, R.id.qiehuan);// 视频
        remote_video_name = (TextView) V.f(_layout, R.id.remote_video_name);
        local_video_name = (TextView) V.f(_layout, R.id.local_video_name);
        tv_tips = (TextView) V.f(_layout, R.id.tv_tips);// 提示文字 某某已加入
        local_video_layout_2 = (RelativeLayout) V.f(_layout, R.id.local_video_layout_2);
        my_list_video = (LinearLayout) V.f(_layout, R.id.my_list_video);
        call_views_btm = V.f(_layout, R.id.call_views_btm);
        fl_hang_up_all = (FrameLayout) V.f(_layout, R.id.fl_hang_up_all);
        fl_hang_up_all.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QMCoreApi.sendHangUp2All();
            }
        });
        // Video starts in aspect-fill; the full-screen button toggles between fill and fit and
        // reapplies the type to all renderers through videoScalingSwitch.
        scalingType = ScalingType.SCALE_ASPECT_FILL;
        if (scalingType == ScalingType.SCALE_ASPECT_FILL) {
            iv_screen_switch.setImageResource(R.drawable.quanpingx);
        } else {
            iv_screen_switch.setImageResource(R.drawable.quanpingx);
        }
        //全屏点击事件
        iv_screen_switch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scalingType == ScalingType.SCALE_ASPECT_FILL) {
                    scalingType = ScalingType.SCALE_ASPECT_FIT;
                    iv_screen_switch.setImageResource(R.drawable.quanpingx);
                } else {
                    scalingType = ScalingType.SCALE_ASPECT_FILL;
                    iv_screen_switch.setImageResource(R.drawable.quanpingx);
                }
                videoScalingSwitch(scalingType);
            }
        });

        // With the "amhg" function, qiehuan turns local video sending on and off and ll_novideo is
        // shown while video is off; the initial icon follows videoEnable.
        if (CommonUtils.judgeFunction("amhg")) {
            if (videoEnable) {
                qiehuan.setImageResource(R.drawable.yuying2);
                ll_novideo.setVisibility(View.GONE);
            } else {
                qiehuan.setImageResource(R.drawable.yuying1);
                ll_novideo.setVisibility(View.VISIBLE);
            }
        }
        //视频点击事件
        qiehuan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.judgeFunction("amhg")) {
                    if (videoEnable) {
                        videoEnable = false;
                        CallUtils.getInst().setVideoEnabled(false);
                        qiehuan.setImageResource(R.drawable.yuying1);
                        ll_novideo.setVisibility(View.VISIBLE);
                    } else {
                        videoEnable = true;
                        CallUtils.getInst().setVideoEnabled(true);
                        qiehuan.setImageResource(R.drawable.yuying2);
                        ll_novideo.setVisibility(View.GONE);
                    }
                } else {
                    // Without "amhg" the button sends a camera control command instead: to
                    // xjbTopic when one is known, otherwise in yjh.device mode to this user's own
                    // topic. If neither yields a topic, nothing is sent and no toast is shown.
                    String topic = "";
                    String tip = "";
                    if (xjbTopic.equals("")) {
                        if (PluginCommon.start_mode.equals("yjh.device")) {
                            topic = SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_tome();
                            tip = StringResolver.getString(R.string.changing_local_camera);
                        }
                    } else {
                        topic = xjbTopic;
                        tip = StringResolver.getString(R.string.changing_remote_camera);
                    }
                    if (topic.equals("")) {
                        return;
                    }
                    SdkInterfaceManager.getHostApplicationItf().toast(tip);
                    // Command with notify_type 2002 and cmd 1, delivered by topic through the host
                    // network interface.
                    VideoCtrl videoCtrl = new VideoCtrl();
                    videoCtrl.setNotify_type(2002);
                    videoCtrl.setCmd(1);
                    SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic, videoCtrl);
                }
            }
        });
        // Connection state drives updateVideoView: false keeps the local preview large, and
        // getConnected sets it true so the preview moves into the corner window.
        iceConnected = false;
        localRender = (SurfaceViewRenderer) _layout.findViewById(R.id.local_video_view);
        remoteRender = (SurfaceViewRenderer) _layout.findViewById(R.id.remote_video_view);
        localRenderLayout = (PercentFrameLayout) _layout.findViewById(R.id.local_video_layout);
        remoteRenderLayout = (RelativeLayout) _layout.findViewById(R.id.remote_video_layout);
        // Keeps the local surface drawn above the remote one where they overlap.
        localRender.setZOrderMediaOverlay(true);//本地渲染：最上层 位于：远端渲染
        //切换位置
        remoteRender.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the main remote view asks to bring slot -1 (the first peer) back into
                // the main area; videoChangePostion ignores it when that slot is already there.
                videoChangePostion(-1);
            }
        });
        // Must come after setOnClickListener, which makes a view clickable; the main view stays
        // untappable until a swap turns it into a small window.
        remoteRender.setClickable(false);
        updateVideoView();
        // Picks the capture size from the "vedioModel" preference: a value that can't be parsed
        // becomes 1, values above 2 become 0, and 0 means 1280 x 720; otherwise the size is 320 x
        // 240 times the level. Examples: 1 gives 320 x 240, 2 gives 640 x 480, 5 gives 1280 x 720.
        int net_level = 1;
        try {
            net_level = Integer.parseInt(SdkPreferenceUtil.getInstance().getString("vedioModel", "1"));
        } catch (Exception e) {
            SdkInterfaceManager.getHostApplicationItf().addlog("vedioModel error");
            net_level = 1;
        }
        if (net_level > 2) {
            net_level = 0;
        }
        int vw = 320 * net_level;
        int vh = 240 * net_level;
        if (net_level == 0) {
            vw = 1280;
            vh = 720;
        }
        // Starts local capture at the chosen size into localRender; peer connections are set up
        // later by startCall or accept.
        QMCoreApi.initCall(getOwner(), vw, vh, localRender);
		//挂断
        iv_call_out_hangup.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps don't send several byes. A "needSendText" flag
                // that is true is turned off first.
                iv_call_out_hangup.setEnabled(false);
                if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("needSendText") != null && (Boolean) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("needSendText")) {
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("needSendText", false);
                }
                QMCoreApi.byeAll();
            }
        });
        // Starts the connect countdown: a message 4 at once and then every second until
        // getConnected or getBye cancels the timer.
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 4;
                myHandler.sendMessage(message);
            }
        };
        timer = new Timer();
        timer.schedule(task, 0, 1000);
        tv_status = (TextView) _layout.findViewById(R.id.tv_status);//拨打...等状态
        tv_time = (Chronometer) _layout.findViewById(R.id.chronometer);
        tv_time.setVisibility(View.GONE);
        // A failure while stopping CallUtils audio is ignored so screen setup continues.
        try {
            CallUtils.getInst().stopAudio();
        } catch (Exception e) {
        }
        RelativeLayout rl_video = (RelativeLayout) _layout.findViewById(R.id.rl_video);
        rl_video.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // isFling is set by onScroll during the same gesture, so a drag used for device
                // control does not also toggle the controls.
                if (isFling) {
                    return;
                }
                if (!CallUtils.getInst().isInVideoCall()) {
                    return;
                }
                // The switch-camera icon serves as the visibility marker: visible means the
                // controls are up, so they are hidden now and the pending auto-hide is cancelled.
                if (iv_call_switchcam.getVisibility() == View.VISIBLE) {
                    hideButtons();
                    if (timerForAutoHideToolBar != null) {
                        timerForAutoHideToolBar.cancel();
                        timerForAutoHideToolBar = null;
                    }
                } else {
                    boolean showbutton = true;

                    // If any peer has user type 4 or 1, only the reduced control set from
                    // showButton is shown; otherwise the full set from showButtons. Null entries
                    // in the peer list are skipped.
                    if (CallUtils.getInst().getPeer_info_list().size() > 0
                            && (CallUtils.getInst().getPeer_info_list().get(0).getUser_type() == 4 || CallUtils
                            .getInst().getPeer_info_list().get(0).getUser_type() == 1)) {
                        showbutton = false;
                        showButton();
                    }

                    for (int i = 0; i < CallUtils.getInst().getPeer_info_list().size(); i++) {
                        if (CallUtils.getInst().getPeer_info_list().get(i) == null) {
                            continue;
                        }
                        if (CallUtils.getInst().getPeer_info_list().get(i).getUser_type() == 4
                                || CallUtils.getInst().getPeer_info_list().get(i).getUser_type() == 1) {
                            showbutton = false;
                            showButton();
                        }
                    }
                    if (showbutton) {
                        showButtons();
                    }
                    // Schedules message 7 so the controls hide themselves 3 s after being shown.
                    timerForAutoHideToolBar = new Timer();
                    timerForAutoHideToolBar.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 7;
                            myHandler.sendMessage(message);
                        }
                    }, 3000L);
                }
            }

        });
        // 设置对方头像
        civ_headphoto = (CircleImageView) _layout.findViewById(R.id.civ_call_headphoto);
        // Avatar and name come from peer index 0; the name falls back to the phone number when the
        // user name is empty.
        AvatarLoader.loadAvatar(civ_headphoto, CallUtils.getInst().getPeer_info_list().get(0));
        AvatarLoader.loadAvatar(civ_call_headphoto_2, CallUtils.getInst().getPeer_info_list().get(0));
        tv_name_2.setText(TextUtils.isEmpty(CallUtils.getInst().getPeer_info_list().get(0).getUser_name()) ? CallUtils.getInst().getPeer_info_list().get(0).getUser_tel()
                : CallUtils.getInst().getPeer_info_list().get(0).getUser_name());
        // Touches on the video area feed the gesture detector through onTouch, which drives
        // onFling and the isFling flag.
        rl_video.setOnTouchListener(this);

        mGestureDetector = new GestureDetector(getOwner(), this);

        try {
            // For peers of user type 4 or 1 the lens-adjust button is hidden and, without "amhg",
            // the video toggle too; other peers go through judgeIsDeviceTopic. Any exception here
            // is swallowed so setup continues.
            if (CallUtils.getInst().getPeer_info_list().size() > 0
                    && Integer.valueOf(CallUtils.getInst().getPeer_info_list().get(0).getUser_type()) != null
                    && (CallUtils.getInst().getPeer_info_list().get(0).getUser_type() == 4 || CallUtils.getInst().getPeer_info_list().get(0).getUser_type() == 1)) {
                iv_call_out_adjustlens.setVisibility(View.GONE);
                if (!CommonUtils.judgeFunction("amhg")) {
                    qiehuan.setVisibility(View.GONE);
                }
            } else {
                judgeIsDeviceTopic();
            }
        } catch (Exception e) {
        }
        // Outgoing call: in-call controls are hidden, and the status shows the callee's alias,
        // else user name, else phone number, followed by the waiting text.
        if (CallUtils.getInst().isCallOut()) {
            Log.d("sub", "callout>utype:" + CallUtils.getInst().getPeer_info_list().get(0).getUser_type() + ",uflag:" + (0x3f & CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag()));
            callout_status_tips = "\n" + StringResolver.getString(R.string.waite_someone_conn_video);

            iv_call_switchcam.setVisibility(View.GONE);
            ll_call_in.setVisibility(View.GONE);// 接听挂断
            iv_call_out_adjustlens.setVisibility(View.GONE);
            ll_call_in2.setVisibility(View.GONE);// 接听挂断
            tv_call_out_adjustlens.setVisibility(View.GONE);
            tv_call_out_switchlens.setVisibility(View.GONE);

            if(CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name() != null)
            	tv_status.setText(StringResolver.getString(R.string.calling)
						+ CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name() + callout_status_tips);
            else if(CallUtils.getInst().getPeer_info_list().get(0).getUser_name() != null)
                tv_status.setText(StringResolver.getString(R.string.calling)
						+ CallUtils.getInst().getPeer_info_list().get(0).getUser_name() + callout_status_tips);
            else
                tv_status.setText(StringResolver.getString(R.string.calling)
						+ CallUtils.getInst().getPeer_info_list().get(0).getUser_tel() + callout_status_tips);
            // Disabling the accept button on an outgoing call makes isAccept true from the start,
            // which lets showButtons and showButton act once the call connects.
            iv_call_in_accept = (ImageView) _layout.findViewById(R.id.iv_call_in_accept);
            iv_call_in_accept.setEnabled(false);
            if (isFinished()) {
                return _layout;
            }
            // When judgeCallIOS returns true it has instead asked the server to push a message to
            // the callee, and startCall is not run here; the ringback still starts.
            boolean isIOS = judgeCallIOS(CallUtils.getInst().getPeer_info_list().get(0));
            if (!isIOS) {
                startCall();// 尝试连接
            }
            SdkInterfaceManager.getHostApplicationItf().getMediaPlayerInstance(true).start();
        } else {// 呼入
            // An incoming call without peer data is ended immediately.
            if (CallUtils.getInst().getPeer_info_list().get(0) == null) {
                QMCoreApi.byeAll();
            } else {
                Log.d("sub",
                        "callin>utype:" + CallUtils.getInst().getPeer_info_list().get(0).getUser_type() + ",uflag:"
                                + (0x3f & CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag()));
                // Decides whether the call is answered automatically: own user type 1 never
                // auto-answers, own type 2 with a peer flag whose low six bits are 11 does not
                // either, any other case does. For an agency service peer the "isASAutoAnswer"
                // preference overrides this: "0" means manual, anything else automatic.
                boolean isOwnEle = false;

                if (SdkInterfaceManager.getHostApplicationItf().get_me().getUser_type() == 1) {
                    isOwnEle = false;
                }
                else if (SdkInterfaceManager.getHostApplicationItf().get_me().getUser_type() == 2 && (CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag() & 0x3f) == 11) {
                    isOwnEle = false;
                } else {
                    isOwnEle = true;
                }
                if(CommonUtils.isAgencyService(CallUtils.getInst().getPeer_info_list().get(0))){
                    SdkPreferenceUtil preferenceUtil = SdkPreferenceUtil.getInstance();
                    if(preferenceUtil.getString("isASAutoAnswer", "0").equals("0"))
                        isOwnEle = false;
                    else
                        isOwnEle = true;
                }
                // The status line shows either the auto-answer countdown in seconds or the
                // manual-answer hint; the English literal is used only when "face2face" is enabled
                // and the language is English.
                int autoanswernum = SdkPreferenceUtil.getInstance().getAutoanswernum();
                if (isOwnEle) {
                    if (!CommonUtils.judgeFunction("face2face") || !CommonUtils.isEnLanguage())
                        callin_status_tips = "\n" + autoanswernum + StringResolver.getString(R.string.seconds_end_conn);
                    else {
                        callin_status_tips = "\nAuto -connect in " + autoanswernum + " Seconds";
                    }
                } else {
                    callin_status_tips = "\n" + StringResolver.getString(R.string.manually_placed);
                }
                iv_call_switchcam.setVisibility(View.GONE);
                iv_call_out_hangup.setVisibility(View.GONE);// 挂断
                iv_call_out_adjustlens.setVisibility(View.GONE);
                tv_call_out_hungup.setVisibility(View.GONE);
                tv_call_out_adjustlens.setVisibility(View.GONE);
                tv_call_out_switchlens.setVisibility(View.GONE);
                if(CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name() != null)
                    tv_status.setText(StringResolver.getString(R.string.receive)
							+ CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name()
							+ StringResolver.getString(R.string.someone_calling) + callin_status_tips);
                else if(CallUtils.getInst().getPeer_info_list().get(0).getUser_name() != null)
                  tv_status.setText(StringResolver.getString(R.string.receive)
							+ CallUtils.getInst().getPeer_info_list().get(0).getUser_name()
							+ StringResolver.getString(R.string.someone_calling) + callin_status_tips);
                else
                    tv_status.setText(StringResolver.getString(R.string.receive)
							+ CallUtils.getInst().getPeer_info_list().get(0).getUser_tel()
							+ StringResolver.getString(R.string.someone_calling) + callin_status_tips);
				// 挂断
                ImageView iv_call_in_hangup = (ImageView) _layout.findViewById(R.id.iv_call_in_hungup);
                iv_call_in_hangup.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        iv_call_in_hangup.setEnabled(false);
                        QMCoreApi.byeAll();
                    }
                });
				// 接听
                iv_call_in_accept = (ImageView) _layout.findViewById(R.id.iv_call_in_accept);
                iv_call_in_accept.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        accept();
                    }
                });

                SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.receive_calling));
                // In yjh.device mode ringing depends on the callringring preference, and one
                // delayed action is queued: a bye after 40 s when the peer flag bits are 11, or
                // else an auto-accept after autoanswernum seconds (5 gives 5000 ms) when
                // auto-answer applies. Other modes always ring and wait for the user.
                if (PluginCommon.start_mode.equals("yjh.device")) {
                    if (SdkPreferenceUtil.getInstance().getCallringring())
                        SdkInterfaceManager.getHostApplicationItf().getMediaPlayerInstance(false).start();
                    if ((CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag() & 0x3f) == 11) {
                        myHandler.sendEmptyMessageDelayed(8, 40000);
                    } else if (isOwnEle) {
                        myHandler.sendEmptyMessageDelayed(12, 1000 * autoanswernum);
                    }
                } else {
                    SdkInterfaceManager.getHostApplicationItf().getMediaPlayerInstance(false).start();
                }
            }
        }
        // On a peer connection timeout the tip line names the peer that dropped.
        QMCoreApi.addCallConnectListener(new CallUtils.CallTimeOutListener() {

            @Override
            public void getCallTimeOut(final String remote_uid) {
                toastTips(StringResolver.getString(R.string.sorry_disconnection) + CallUtils.getInst().getFriendNameById(remote_uid));
            }
        });
        addAgencyListener();
        // Angle commands from the peer. With the "robot" function the sign picks the direction and
        // any nonzero size triggers one turn: x "+5" turns left, x "-3" or an unsigned "3" turns
        // right, y "+2" turns backward, y "-1" forward; zero does nothing. Without "robot" the raw
        // values go to AdjustAngleHandler.
        QMCoreApi.addAdjAngMethod(new CallUtils.AdjAngCmd() {

            @Override
            public void adjAngMetod(String angle_x, String angle_y, byte light) {
                if (CommonUtils.judgeFunction("robot")) {
                    if (angle_x.contains("+")) {
                        if (Double.valueOf(angle_x.replace("+", "")) > 0)
                            CallUtils.getInst().turnLeft();
                    } else {
                        if (Double.valueOf(angle_x.replace("-", "")) > 0)
                            CallUtils.getInst().turnRight();
                    }
                    if (angle_y.contains("+")) {
                        if (Double.valueOf(angle_y.replace("+", "")) > 0)
                            CallUtils.getInst().turnBackward();
                    } else {
                        if (Double.valueOf(angle_y.replace("-", "")) > 0)
                            CallUtils.getInst().turnForward();
                    }
                } else
                    AdjustAngleHandler.adjustAngle(angle_x, angle_y, light);
            }
        });
        // 音频
        iv_yuyin_switch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles only whether local video is sent; unlike qiehuan it leaves the icons and
                // the no-video overlay alone.
                if (videoEnable) {
                    videoEnable = false;
                    CallUtils.getInst().setVideoEnabled(false);
                } else {
                    videoEnable = true;
                    CallUtils.getInst().setVideoEnabled(true);
                }
            }
        });
        // handlerid is bumped by many events; when it equals exactly 214748 at this point it
        // restarts at 0.
        if (handlerid == 214748)
            handlerid = 0;
        return _layout;
    }


    /**
     * Invites peer 0 into the main remote renderer and records it as slot -1 in peer_topics, the
     * slot that stands for the main view.
     */
    public void startCall() {
        QMCoreApi.inviteCall(CallUtils.getInst().getPeer_info_list().get(0), remoteRender);
        peer_topics.put(-1, new FriendVideoBean(CallUtils.getInst().getPeer_info_list().get(0), remote_video_name, remoteRender));
        SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.calling_success));
    }

    // 三方通话
    public void startThridCall() {
        // Reads the invited friend's index from the global "callpostion" entry and, on the UI
        // thread, marks CallUtils as sending, creates a small window for that entry of
        // inviteAlertView.friendList and invites it. Nothing happens when no index is stored.
        Object position = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("callpostion");
        if (position != null) {
            final int j = (Integer) position;
            MainFragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CallUtils.getInst().setSending(true);
                    QMCoreApi.inviteOtherCall(otherPeerConnection(inviteAlertView.friendList, inviteAlertView.friendList.get(j)), inviteAlertView.friendList.get(j), inviteAlertView.friendList);
                }
            });
        }
    }
    /**
     * Adds a further peer to a running call unless a call with its topic already exists. The
     * invite only goes out for a CallUtils attendant with the friend's uid whose flag is null,
     * empty or "SENDOFFER"; one small window is created per matching attendant.
     */
    public void startThridCall2(final FriendInfo friend) {
        if (CallUtils.getInst().isAreadyCall(friend.getTopic_tome())) {
            return;
        }
        MainFragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Attendant t : CallUtils.getInst().getRev_attent()) {
                    if (t.getUid() == friend.getFriend_id()) {
                        if (t.getFlag() == null || t.getFlag().equals("") || t.getFlag().trim().equals("SENDOFFER")) {
                            QMCoreApi.inviteOtherCall(otherPeerConnection(CallUtils.getInst().getPeer_info_list(), friend), friend, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Client versions are read as text: the first character is the major number and everything
     * after the last dot the build number. Example: "2.1.70512" gives "2" and 70512, so a push
     * request is sent through "/app/user/sendmsg" and true is returned. A missing or unreadable
     * version falls back to "1" and gives false, as does any major other than "2" or a build below
     * 70512.
     */
    public boolean judgeCallIOS(FriendInfo f) {
        String version = "0";
        String number;
        try {
            String clientVersion = f.getClient_version().trim();
            version = clientVersion.substring(clientVersion.lastIndexOf(".") + 1, clientVersion.length());
            number = clientVersion.substring(0, 1);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            number = "1";
        }
        if (number.equals("2")) {
            if (Long.valueOf(version) >= 70512) {
                try {
                    UserMsg umsg = new UserMsg();
                    umsg.setUid(f.getFriend_id());
                    umsg.setMsg_type(1);
                    umsg.setApp_platform_type("yjh_appstore");
                    String title = SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name()
							+ StringResolver.getString(R.string.someone_calling);
                    // The alert text is this user's name plus the calling text; the payload also
                    // carries type "2011" and this user's topic.
                    umsg.setMsginfo("{\"aps\":{\"alert\":\"" + title
							+ "\",\"badge\":0,\"sound\": \"default\"}, \"type\":\"2011\", \"topic\":\""
							+ SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_tome() + "\"}");
                    SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/sendmsg", "usermsg", umsg,
                            new ResultCallback() {
                                @Override
                                public void processMessage(String res) {
                                }

                                @Override
                                public void onError(int error_code) {
                                    Log.e("sub", "error=" + error_code);
                                }
                            });
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // True even if sending the push request threw, since that exception is only
                // logged.
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the device state on every peer with the given id, skipping null entries.
     */
    public void setDev_state(Long friend_id, String dev_state) {

        if (CallUtils.getInst().getPeer_info_list().size() > 0) {
            if (friend_id == CallUtils.getInst().getPeer_info_list().get(0).getFriend_id()) {
                CallUtils.getInst().getPeer_info_list().get(0).setDev_status(dev_state);
            }
        }
        if (CallUtils.getInst().getPeer_info_list() != null) {
            for (int i = 0; i < CallUtils.getInst().getPeer_info_list().size(); i++) {
                if (CallUtils.getInst().getPeer_info_list().get(i) == null) {
                    continue;
                }
                if (friend_id == CallUtils.getInst().getPeer_info_list().get(i).getFriend_id()) {
                    CallUtils.getInst().getPeer_info_list().get(i).setDev_status(dev_state);
                }
            }
        }
    }

    /**
     * True once the accept button has been disabled, which happens in accept and, for outgoing
     * calls, during initView; false before the view exists.
     */
    public boolean isAccept() {
        if (iv_call_in_accept != null)
            return !iv_call_in_accept.isEnabled();
        else
            return false;
    }

    LinearLayout ll_call_in;
    LinearLayout ll_call_in2;
    ImageView iv_call_in_accept;

    /**
     * Answers the incoming call. On the calling thread it disables accept, drops the queued bye
     * and auto-accept messages and resets the controls, then starts a worker thread and starts
     * audio. The worker accepts peer 0, answers queued peers via sendNeedAnswer, offers to every
     * other peer not in the queue, and finally clears the queue.
     */
    public void accept() {
        if (iv_call_in_accept != null)
            iv_call_in_accept.setEnabled(false);
        // Removing 8 and 12 keeps a queued timed bye or a second auto-accept from acting on the
        // answered call.
        myHandler.removeMessages(8);
        myHandler.removeMessages(12);
        hideButtons();
        if (CallUtils.getInst().getPeer_info_list().get(0) == null) {
            return;
        }
        // Peers of type 4 or 1 get the reduced controls; isAccept is already true here because the
        // button was just disabled.
        if (CallUtils.getInst().getPeer_info_list().get(0).getUser_type() == 4
                || CallUtils.getInst().getPeer_info_list().get(0).getUser_type() == 1) {
            showButton();
        } else
            showButtons();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // CallUtils.isSending acts as a one-at-a-time gate: each signalling step waits in
                // 100 ms sleeps until it reads false, then sets it true. This class only ever sets
                // it to true.
                while (CallUtils.getInst().isSending()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e1) {
                        ThrowableExtension.printStackTrace(e1);
                    }
                }
                // Peer 0 is answered into the main renderer and stored as slot -1, the same layout
                // startCall uses for outgoing calls.
                if (CallUtils.getInst().getPeer_info_list().size() > 0) {
                    CallUtils.getInst().setSending(true);
                    Log.e("sub", "sendSdpAnswer=" + CallUtils.getInst().getPeer_info_list().get(0).getTopic_tome());
                    peer_topics.put(-1,
                            new FriendVideoBean(CallUtils.getInst().getPeer_info_list().get(0), remote_video_name,
                                    remoteRender));
                    QMCoreApi.acceptCall(CallUtils.getInst().getPeer_info_list().get(0), remoteRender);
                }
                // Peers that sent an invite before this side accepted were queued by
                // setNeedAnswerList and are answered now.
                if (getNeedAnswerList().size() > 0) {
                    sendNeedAnswer();
                }
                if (needAnswerList != null) {
                    Log.e("sub", "needAnswer:" + needAnswerList.size());
                    for (FriendInfo f : needAnswerList) {
                        Log.e("sub", "needAnswer:" + f.getFriend_id());
                    }
                }
                if (CallUtils.getInst().getPeer_info_list() != null
                        && CallUtils.getInst().getPeer_info_list().size() > 0) {
                    // Peers in the answer queue are skipped, since sendNeedAnswer already handled
                    // them; the rest may get an offer.
                    for (int i = 0; i < CallUtils.getInst().getPeer_info_list().size(); i++) {
                        boolean needAnswer = false;
                        if (needAnswerList != null) {
                            for (FriendInfo f : needAnswerList) {
                                if (CallUtils.getInst().getPeer_info_list().get(i).getFriend_id() == f.getFriend_id()) {
                                    needAnswer = true;
                                }

                            }
                        }
                        if (needAnswer) {

                            continue;
                        }
                        // Waits for the gate again before each offer; the size check after it
                        // guards against the list having shrunk during the wait.
                        while (CallUtils.getInst().isSending()) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e1) {
                                ThrowableExtension.printStackTrace(e1);
                            }
                        }
                        if (CallUtils.getInst().getPeer_info_list().size() > i
                                && CallUtils.getInst().getPeer_info_list().get(i) != null) {
                            SdkInterfaceManager.getHostApplicationItf().addlog(
                                    StringResolver.getString(R.string.find_three_party));
                            if (CallUtils.getInst().getPeer_info_list().get(i) != null) {
                                Log.e("sub",
                                        "sendSdpOffer=" + CallUtils.getInst().getPeer_info_list().get(i).getTopic_tome());
                                final int j = i;

                                MainFragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // No offer for peer 0, for this user's own topic, or for a
                                        // topic CallUtils already has a call with.
                                        if (CallUtils.getInst().getPeer_info_list().get(j).getTopic_tome()
                                                .equals(CallUtils.getInst().getPeer_info_list().get(0).getTopic_tome())
                                                || CallUtils.getInst().getPeer_info_list().get(j).getTopic_tome()
                                                .equals(SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_tome())
                                                || CallUtils.getInst().isAreadyCall(
                                                CallUtils.getInst().getPeer_info_list().get(j).getTopic_tome())) {
                                            return;
                                        }
                                        MainFragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (CallUtils.getInst().getRev_attent() != null
                                                        && CallUtils.getInst().getRev_attent().size() > 0) {
                                                    for (Attendant t : CallUtils.getInst().getRev_attent()) {
                                                        if (t.getUid() == CallUtils.getInst().getPeer_info_list().get(j)
                                                                .getFriend_id()) {
                                                            // An offer is sent only when CallUtils has an
                                                            // attendant for the peer whose flag is null, empty
                                                            // or "SENDOFFER"; its small window comes from
                                                            // otherPeerConnection.
                                                            if (t.getFlag() == null || t.getFlag().equals("")
                                                                    || t.getFlag().trim().equals("SENDOFFER")) {
                                                                QMCoreApi.inviteOtherCall(otherPeerConnection(
                                                                        CallUtils.getInst().getPeer_info_list(),
                                                                        CallUtils.getInst().getPeer_info_list().get(j)),
                                                                        CallUtils.getInst().getPeer_info_list().get(j),
                                                                        null);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });

                            }
                        }
                    }
                    needAnswerListClear();
                }
            }
        }).

                start();
        // Audio starts on the calling thread without waiting for the worker thread.
        CallUtils.getInst().initAudio();
        tv_status.setText(StringResolver.getString(R.string.is_switched_on));
    }

    private TextView tv_monitor;
    private LinearLayout show_invite;

    /**
     * Returns the live list, not a copy.
     */
    public List<FriendInfo> getNeedAnswerList() {
        return needAnswerList;
    }

    /**
     * Queues a friend to be answered by accept. Ignored once accepted, when getInvite answers
     * directly instead; a friend id already queued is not added twice.
     */
    public void setNeedAnswerList(FriendInfo f) {
        if (isAccept()) {
            return;
        }
        boolean needAnswer = true;
        if (needAnswerList.size() > 0) {
            for (FriendInfo fi : needAnswerList) {
                if (fi.getFriend_id() == f.getFriend_id()) {
                    needAnswer = false;
                }
            }
        }
        if (needAnswer) {
            needAnswerList.add(f);
        }
    }

    /**
     * Runs on accept's worker thread while holding needLock. For each queued friend it waits for
     * the sending gate, closes it, and posts to the UI thread an accept into a new small window,
     * skipped when a call with that topic already exists.
     */
    public void sendNeedAnswer() {
        needLock.lock();
        try {
            for (final FriendInfo f : needAnswerList) {
                while (CallUtils.getInst().isSending()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e1) {
                        ThrowableExtension.printStackTrace(e1);
                    }
                }
                if (f != null) {
                    CallUtils.getInst().setSending(true);
                    Log.e("sub", "sendSdpAnswer=" + f.getTopic_tome());
                    MainFragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (CallUtils.getInst().isAreadyCall(f.getTopic_tome())) {
                                return;
                            }
                            Log.e("sub", "otherPeerConnection2=" + f.getFriend_id());
                            SurfaceViewRenderer renderer = otherPeerConnection(CallUtils.getInst().getPeer_info_list(), f);
                            QMCoreApi.acceptCall(f, renderer);
                        }
                    });

                }
            }
        } finally {

            needLock.unlock();
        }
    }

    /**
     * Guards needAnswerList between sendNeedAnswer and needAnswerListClear.
     */
    private Lock needLock = new ReentrantLock();

    /**
     * Empties the queue under needLock, so it waits for a running sendNeedAnswer loop to finish
     * first.
     */
    private void needAnswerListClear() {
        needLock.lock();
        try {
            needAnswerList.clear();
        } finally {
            needLock.unlock();
        }
    }

    /**
     * Friends whose invite arrived before this side accepted; filled by setNeedAnswerList and
     * emptied at the end of accept's worker thread.
     */
    private List<FriendInfo> needAnswerList = new ArrayList<FriendInfo>();
    private LinearLayout btn_layout;
    private LinearLayout ll_novideo;
    private TextView local_video_name;
    private FrameLayout fl_hang_up_all;

    /**
     * Full control set for an accepted call; does nothing before isAccept is true.
     * judgeIsDeviceTopic then adjusts the lens and video buttons, and "amhg" hides the lens and
     * camera switches. Exceptions, such as from views not yet found, are swallowed.
     */
    private void showButtons() {
        if (!isAccept()) {
            return;
        }
        try {
            iv_call_out_hangup.setVisibility(View.VISIBLE);// 挂断
            iv_call_switchcam.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.VISIBLE);
            tv_call_out_hungup.setVisibility(View.VISIBLE);// 接听挂断
            judgeIsDeviceTopic();
            tv_call_out_switchlens.setVisibility(View.VISIBLE);
            btn_layout.setVisibility(View.GONE);
            // 底部
            call_views_btm.setVisibility(View.VISIBLE);
            if (CommonUtils.judgeFunction("amhg")) {
                iv_call_out_adjustlens.setVisibility(View.GONE);
                tv_call_out_adjustlens.setVisibility(View.GONE);
                iv_call_switchcam.setVisibility(View.GONE);
                tv_call_out_switchlens.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reduced control set used for peers of user type 4 or 1: hang-up, its label and the timer,
     * with full-screen and camera switch hidden.
     */
    private void showButton() {
        if (!isAccept()) {
            return;
        }
        try {
            iv_call_out_hangup.setVisibility(View.VISIBLE);// 挂断
            tv_call_out_hungup.setVisibility(View.VISIBLE);// 接听挂断
            tv_time.setVisibility(View.VISIBLE);
            iv_screen_switch.setVisibility(View.GONE);// 全屏
            btn_layout.setVisibility(View.GONE);
            iv_call_switchcam.setVisibility(View.GONE);
            tv_call_out_switchlens.setVisibility(View.GONE);
            judgeIsDeviceTopic();
            // 底部
            call_views_btm.setVisibility(View.VISIBLE);
            if (CommonUtils.judgeFunction("amhg")) {
                iv_call_out_adjustlens.setVisibility(View.GONE);
                tv_call_out_adjustlens.setVisibility(View.GONE);
                iv_call_switchcam.setVisibility(View.GONE);
                tv_call_out_switchlens.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Decides which device buttons fit the peer in the main area. Topic and device state come from
     * the slot at bgPostion, or from peer 0 when that slot is missing. In yjh.phone or yjh.device
     * mode xjbTopic becomes the topic of the peer whose id heads the group id, and qiehuan shows
     * only when the main topic equals it. A known device state arms the rotation toggle. Any
     * exception ends the method silently.
     */
    private void judgeIsDeviceTopic() {
        try {
            String topic = "";
            String dev_state = null;
            if (peer_topics.get(bgPostion) != null) {
                topic = peer_topics.get(bgPostion).getFriendInfo().getTopic_tome();
                dev_state = peer_topics.get(bgPostion).getFriendInfo().getDev_status();
            }
            if (topic.equals("")) {
                topic = CallUtils.getInst().getPeer_info_list().get(0).getTopic_tome();
                dev_state = CallUtils.getInst().getPeer_info_list().get(0).getDev_status();
            }

            if (!CommonUtils.judgeFunction("amhg")) {
                qiehuan.setVisibility(View.GONE);
            }

            if (PluginCommon.start_mode.equals("yjh.phone") || PluginCommon.start_mode.equals("yjh.device")) {
                if (topic != null && !topic.equals("")) {
                    // Group ids are comma-separated; the first part is parsed as a friend id, so
                    // "1234,5678" selects 1234. A non-numeric part throws and ends the method
                    // through the catch.
                    if (CallUtils.getInst().getGroupId() != null && !CallUtils.getInst().getGroupId().equals("")) {
                        String group = CallUtils.getInst().getGroupId().split(",")[0];
                        if (group == null) {
                            return;
                        }
                        if (group.equals("")) {
                            return;
                        }
                        long fid = Long.valueOf(group);
                        if (CallUtils.getInst().getPeer_info_list().get(0).getFriend_id() == fid) {
                            Log.e("sub", "fid1=" + fid + "," + CallUtils.getInst().getPeer_info_list().get(0).getDev_status());
                            xjbTopic = CallUtils.getInst().getPeer_info_list().get(0).getTopic_tome();
                        }
                        if (CallUtils.getInst().getPeer_info_list().size() > 0) {
                            for (FriendInfo f : CallUtils.getInst().getPeer_info_list()) {
                                if (f.getFriend_id() == fid) {
                                    Log.e("sub", "fid=" + fid + "," + f.getDev_status());
                                    xjbTopic = f.getTopic_tome();
                                    break;
                                }
                            }
                        }
                    }
                }
                if (topic.equals(xjbTopic)) {
                    iv_call_out_adjustlens.setVisibility(View.GONE);
                    tv_call_out_adjustlens.setVisibility(View.GONE);
                    qiehuan.setVisibility(View.VISIBLE);
                } else {
                    iv_call_out_adjustlens.setVisibility(View.GONE);
                    tv_call_out_adjustlens.setVisibility(View.GONE);
                    if (!CommonUtils.judgeFunction("amhg"))
                        qiehuan.setVisibility(View.GONE);
                }
            }
            Log.e("sub", "dev_state=" + dev_state);
            // With a device state the lens icon shows "positive" or the other state, and a click
            // flips between "positive" and "reverse", updates the icon and sends a
            // TurnScreenNotification with notify_type 1036 to the topic captured here.
            if (dev_state != null) {
                iv_call_out_adjustlens.setVisibility(View.GONE);
                tv_call_out_adjustlens.setVisibility(View.GONE);
                dev_rotation = dev_state;
                if (dev_rotation.equals("positive")) {
                    iv_call_out_adjustlens.setImageDrawable(getResources().getDrawable(R.drawable.zhengxiang));
                } else {
                    iv_call_out_adjustlens.setImageDrawable(getResources().getDrawable(R.drawable.fanxiang));
                }

                final String token = topic;
                iv_call_out_adjustlens.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        TurnScreenNotification tnf = new TurnScreenNotification();
                        tnf.setNotify_type(1036);
                        if (dev_rotation.equals("positive")) {
                            tnf.setDev_rotation("reverse");
                            dev_rotation = "reverse";
                            iv_call_out_adjustlens.setImageDrawable(getOwner().getResources().getDrawable(
                                    R.drawable.fanxiang));
                        } else {
                            tnf.setDev_rotation("positive");
                            dev_rotation = "positive";
                            iv_call_out_adjustlens.setImageDrawable(getOwner().getResources().getDrawable(
                                    R.drawable.zhengxiang));
                        }
                        SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(token, tnf);
                    }
                });
            } else {
                iv_call_out_adjustlens.setImageDrawable(getResources().getDrawable(R.drawable.pic_adjustlens_ban));
            }
            // The hang-up-all button is shown only while isFirstInvite is true.
            if (isFirstInvite)
                fl_hang_up_all.setVisibility(View.VISIBLE);
            else
                fl_hang_up_all.setVisibility(View.GONE);
            if (CommonUtils.judgeFunction("amhg")) {
                iv_call_out_adjustlens.setVisibility(View.GONE);
                tv_call_out_adjustlens.setVisibility(View.GONE);
                iv_call_switchcam.setVisibility(View.GONE);
                tv_call_out_switchlens.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    private String dev_rotation = "positive";

    /**
     * Hides every call control; the status line becomes INVISIBLE rather than GONE so the layout
     * keeps its space. Exceptions are swallowed.
     */
    private void hideButtons() {
        try {
            iv_call_out_hangup.setVisibility(View.GONE);// 挂断
            ll_call_in.setVisibility(View.GONE);
            iv_call_switchcam.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
            tv_status.setVisibility(View.INVISIBLE);
            civ_headphoto.setVisibility(View.GONE);
            iv_call_out_adjustlens.setVisibility(View.GONE);
            ll_call_in2.setVisibility(View.GONE);
            tv_call_out_hungup.setVisibility(View.GONE);// 接听挂断
            tv_call_out_adjustlens.setVisibility(View.GONE);
            tv_call_out_switchlens.setVisibility(View.GONE);
            btn_layout.setVisibility(View.GONE);
            // 底部
            call_views_btm.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("sub", "Call onDestroy");
    }

    // 为加入通话的一方创建底部小窗渲染器
    public SurfaceViewRenderer otherPeerConnection(List<FriendInfo> users, FriendInfo friend) {
        // Creates a small video window when the friend's id is in users: the item is inflated into
        // my_list_video as a square one quarter of the screen width (1080 px gives 270),
        // registered as slot createpos in peer_topics with its label, and made tappable to swap
        // into the main area. Returns the renderer for QMCoreApi to draw into, or null when the
        // friend is not found or creation throws. A join tip names the user, or uses the unnamed
        // text.
        Log.e("sub", "create=" + friend.getUser_name());
        try {
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i) != null && friend.getFriend_id() == users.get(i).getFriend_id()) {
                    View item = LayoutInflater.from(getOwner()).inflate(R.layout.video_item, null);
                    my_list_video.addView(item);
                    int size = getOwner().getResources().getDisplayMetrics().widthPixels / 4;
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
                    RelativeLayout layout = (RelativeLayout) V.f(item, R.id.btm_video_layout);
                    layout.setLayoutParams(layoutParams);
                    SurfaceViewRenderer renderer = (SurfaceViewRenderer) V.f(item, R.id.btm_video_view);
                    TextView tv = (TextView) V.f(item, R.id.btm_video_name);
                    FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(
                            size, FrameLayout.LayoutParams.WRAP_CONTENT);
                    tvParams.gravity = Gravity.BOTTOM;
                    tv.setLayoutParams(tvParams);
                    layout.setVisibility(View.VISIBLE);
                    // The label is moved to the end of tvlist, so initOtherName addresses labels
                    // in creation order.
                    if (tvlist.contains(tv))
                        tvlist.remove(tv);
                    tvlist.add(tv);
                    peer_topics.put(createpos, new FriendVideoBean(friend, tv, renderer));
                    // The slot number is copied before createpos advances, so each window's
                    // listener swaps its own slot.
                    final int pos = createpos;
                    renderer.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("sub", "zt==" + pos);
                            videoChangePostion(pos);
                        }
                    });
                    createpos++;
                    renderer.setClickable(true);
                    try {
                        if (users.get(i).getUser_name() == null)
                            toastTips(StringResolver.getString(R.string.not_named) + StringResolver.getString(R.string.join_call));
                        else
                            toastTips(users.get(i).getUser_name() + StringResolver.getString(R.string.join_call));
                    } catch (Exception e) {
                        toastTips(StringResolver.getString(R.string.not_named) + StringResolver.getString(R.string.join_call));
                    }
                    return renderer;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * Bumps handlerid, which voids any pending closeCallHandler timeout, then sends a notification
     * of type 1005 to this user's own topic.
     */
    private void callBusyBuySelf() {
        handlerid++;
        Notification notification = new Notification();
        notification.setNotify_type(1005);
        SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(
                SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_tome(), notification);
    }

    /**
     * For a friend listed in the global "ogServices", arms a 10 s timeout: handlerid is bumped and
     * posted as the message code, and when the message arrives callBusyBuySelf runs only if
     * nothing bumped handlerid meanwhile. Other friends arm nothing.
     */
    private void sendOfferSdp(FriendInfo friend, SessionDescription sdp) {
        boolean isAgencyService = false;
        List<FriendInfo> ogServices = (List<FriendInfo>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
        if (ogServices != null) {
            for (FriendInfo f : ogServices) {
                if (f.getFriend_id() == friend.getFriend_id()) {
                    isAgencyService = true;
                }
            }
        }
        if (isAgencyService) {
            // closeCallHandler is created once, by whichever of this method and perCall runs
            // first, and that callback serves all later timeouts.
            if (closeCallHandler == null) {
                closeCallHandler = new Handler(
                        SdkInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(),
                        new Callback() {
                            public boolean handleMessage(Message message) {
                                if (message.what == handlerid) {
                                    callBusyBuySelf();
                                }
                                return false;
                            }
                        });
            }
            handlerid++;
            closeCallHandler.sendEmptyMessageDelayed(handlerid, 10000);
        }
    }

    private String callout_status_tips = "";
    private String callin_status_tips = "";
    /**
     * Generation counter for closeCallHandler timeouts. Example: a timeout posted as 5 does
     * nothing if getAccept has meanwhile raised handlerid to 6. getConnected, getAccept, getBye
     * and callBusyBuySelf all bump it.
     */
    private int handlerid;
    TextView tv_call_out_hungup;
    CircleImageView civ_headphoto;
    private TextView tv_status;
    private Chronometer tv_time;
    /**
     * Remaining seconds of the connect countdown handled by message 4.
     */
    private int TimeNum = 40;
    private Timer timer = null;
    private TimerTask task;
    private View call_views_btm;
    /**
     * True after onScroll within the current gesture; onDown clears it.
     */
    private boolean isFling = false;


    private TextView remote_video_name;
    private ImageView qiehuan;
    private SurfaceViewRenderer localRender;
    private SurfaceViewRenderer remoteRender;
    private PercentFrameLayout localRenderLayout;
    private RelativeLayout remoteRenderLayout;
    private ScalingType scalingType;
    View _layout;
    private boolean iceConnected = false;
    ImageView iv_call_out_hangup;
    ImageView iv_call_switchcam;
    ImageView iv_screen_switch;
    private ImageView iv_yuyin_switch;
    ImageView iv_call_out_adjustlens;
    TextView tv_call_out_adjustlens;
    TextView tv_call_out_switchlens;
    private TextView tv_name_2;
    private CircleImageView civ_call_headphoto_2;//头像
    private RelativeLayout local_video_layout_2;
    private LinearLayout my_list_video;
    private FriendSelector inviteAlertView;
    /**
     * Topic of the peer named first in the group id, chosen by judgeIsDeviceTopic and used by
     * qiehuan as the command target; empty means none.
     */
    private String xjbTopic = "";
    private ActionSheetDialog mAlertView;
    private TextView tv_tips;
    private TextView tv_lowWifi;
    IceServerInfo info = null;

    /**
     * Renderer slots: key -1 is the first peer in the main area, keys from 0 are small windows in
     * creation order. bgPostion says which slot's renderer currently sits in the main area; getBye
     * empties the map.
     */
    private Map<Integer, FriendVideoBean> peer_topics = new HashMap<Integer, FriendVideoBean>();

    /**
     * Reads the size from the default display; used for the layout scale factors and the local
     * window size.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * Reapplies scaling and mirroring to all renderers and places the local preview. Before ICE
     * connects the local view uses the connecting position; after getConnected it moves into
     * local_video_layout_2, sized a quarter of the shorter screen side (1080 x 1920 gives 270 x
     * 270), and the name labels are filled in. Small-window labels come from the peer list, or
     * from the invite list when there are no peers.
     */
    private void updateVideoView() {
        initOther();
        if (CallUtils.getInst().getPeer_info_list().size() > 0) {
            remoteRender.setScalingType(scalingType);
            remoteRender.setMirror(false);
            // trenderer is the renderer promoted by getBye when the main peer leaves; it gets the
            // same scaling.
            if (trenderer != null) {
                trenderer.setVisibility(View.VISIBLE);
                trenderer.setScalingType(scalingType);
                trenderer.setMirror(false);
                trenderer.requestLayout();
            }
        } else {
            remoteRenderLayout.setVisibility(View.GONE);
        }
        if (remoteRender != null)
            remoteRender.requestLayout();

        if (iceConnected) {
            // The move happens only while localRenderLayout still has children; later calls keep
            // the local view where it is.
            if (localRenderLayout.getChildCount() != 0) {
                ((PercentFrameLayout) localRender.getParent()).removeAllViews();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) local_video_layout_2.getLayoutParams();

                int screenWidth = getScreenWidth(getOwner());
                int screenHeight = getScreenHeight(getOwner());
                int minWidth = screenWidth > screenHeight ? screenHeight : screenWidth;
                int localviewwidth = (int) (minWidth / 4f);
                lp.height = localviewwidth;
                lp.width = localviewwidth;
                local_video_layout_2.setLayoutParams(lp);
                local_video_layout_2.addView(localRender);
                FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                        localviewwidth, FrameLayout.LayoutParams.WRAP_CONTENT);
                params1.gravity = Gravity.BOTTOM;
                local_video_name.setLayoutParams(params1);
            }
            localRender.setScalingType(ScalingType.SCALE_ASPECT_FILL);
            if (remote_video_name != null && CallUtils.getInst().getPeer_info_list().size() > 0) {
                if (CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name() != null && !CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name().equals(""))
                    remote_video_name.setText(CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name());// 设置远端视频昵称
                else if (CallUtils.getInst().getPeer_info_list().get(0).getUser_name() != null && !CallUtils.getInst().getPeer_info_list().get(0).getUser_name().equals(""))
                    remote_video_name.setText(CallUtils.getInst().getPeer_info_list().get(0).getUser_name());// 设置远端视频昵称
                else
                    remote_video_name.setText(CallUtils.getInst().getPeer_info_list().get(0).getUser_tel());// 设置远端视频昵称
            }
            try {
                if (local_video_name != null)// 设置本地端视频昵称
                    local_video_name.setText(TextUtils.isEmpty(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name()) ? SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel()
                            : SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name());
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            // Before connection the local preview takes the connecting position (0, 0, 100, 100)
            // with the current scaling type.
            localRenderLayout.setPosition(
                    LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING, LOCAL_WIDTH_CONNECTING,
                    LOCAL_HEIGHT_CONNECTING);
            localRender.setScalingType(scalingType);
        }
        localRender.setMirror(false);
        localRender.requestLayout();
        if (CallUtils.getInst().getPeer_info_list() != null && CallUtils.getInst().getPeer_info_list().size() > 0) {
            initOtherName(CallUtils.getInst().getPeer_info_list());
        } else {
            if (inviteAlertView != null && inviteAlertView.friendList != null && inviteAlertView.friendList.size() > 0)
                initOtherName(inviteAlertView.friendList);
        }
    }

    /**
     * Applies the current scaling, disables mirroring and raises the z-order of every small-window
     * renderer; slot -1 is handled by updateVideoView.
     */
    private void initOther() {
        for (Map.Entry<Integer, FriendVideoBean> entry : peer_topics.entrySet()) {
            if (entry.getKey() == -1)
                continue;
            SurfaceViewRenderer r = entry.getValue().getRenderer();
            if (r != null) {
                r.setScalingType(scalingType);
                r.setMirror(false);
                r.setZOrderMediaOverlay(true);
                r.requestLayout();
            }
        }
    }

    /**
     * Swaps the renderer in the main area (bg) with a small-window renderer (local) by exchanging
     * their parent RelativeLayouts, under changeview_lock. The map entries keep their renderers;
     * only the views move, which is why videoChangePostion then records the new bgPostion. Labels,
     * the avatar and the name under it follow the peer now in the main area.
     */
    private void initVideoView(int p, FriendVideoBean bg, FriendVideoBean local) {
        changeview_lock.lock();
        try {
            RelativeLayout.LayoutParams params_bg = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params_bg.addRule(RelativeLayout.CENTER_IN_PARENT);

            RelativeLayout.LayoutParams params_local = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            params_local.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The renderer leaving the main area gets match-parent params to fill its small
            // window; the incoming one is centered with wrap-content in the main area.
            bg.getRenderer().setLayoutParams(params_local);
            local.getRenderer().setLayoutParams(params_bg);
            RelativeLayout rl_bg = ((RelativeLayout) bg.getRenderer().getParent());
            RelativeLayout rl_local = ((RelativeLayout) local.getRenderer().getParent());
            // Both parents are emptied before re-adding, since a view can't be added while it
            // still has a parent.
            rl_bg.removeAllViews();
            rl_local.removeAllViews();
            rl_bg.addView(local.getRenderer());
            rl_local.addView(bg.getRenderer());
            TextView tv = null;
            // The small window's label is found under the parent of the layout that now holds the
            // outgoing renderer, matching the item built by otherPeerConnection.
            tv = (TextView) V.f((FrameLayout) rl_local.getParent(), R.id.btm_video_name);
            if (tv != null)
                tv.setText(TextUtils.isEmpty(bg.getFriendInfo().getUser_name()) ? bg.getFriendInfo().getUser_tel()
                        : bg.getFriendInfo().getUser_name());
            remote_video_name.setText(
                    TextUtils.isEmpty(local.getFriendInfo().getUser_name()) ? local.getFriendInfo().getUser_tel()
                            : local.getFriendInfo().getUser_name());
            AvatarLoader.loadAvatar(civ_call_headphoto_2, local.getFriendInfo());//头像
            tv_name_2.setText(TextUtils.isEmpty(local.getFriendInfo().getUser_name()) ? local.getFriendInfo().getUser_tel()
							: local.getFriendInfo().getUser_name());
            // The renderer now in a small window is drawn on top and can be tapped to swap back;
            // the main one is neither.
            bg.getRenderer().setZOrderMediaOverlay(true);
            local.getRenderer().setZOrderMediaOverlay(false);
            local.getRenderer().setClickable(false);
            bg.getRenderer().setClickable(true);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            changeview_lock.unlock();
        }
    }

    /**
     * Sets tvlist labels by index from users, stopping at the first index with no peer_topics
     * slot; indexes beyond tvlist are skipped.
     */
    private void initOtherName(List<FriendInfo> users) {
        for (int i = 0; i < users.size(); i++) {
            if (peer_topics.get(i) == null)
                return;
            if (tvlist != null && tvlist.size() > i)
                tvlist.get(i).setText(TextUtils.isEmpty(users.get(i).getUser_name()) ? users.get(i).getUser_tel()
						: users.get(i).getUser_name());
        }
    }

    /**
     * Slot in peer_topics whose renderer is currently in the main area; -1 until a swap.
     */
    private int bgPostion = -1;

    /**
     * Moves slot p into the main area. Nothing happens when either slot is missing or p is already
     * there. Example: tapping the first small window (slot 0) while bgPostion is -1 swaps them and
     * sets bgPostion to 0; tapping the main view then passes -1 and swaps back.
     */
    private void videoChangePostion(int p) {
        FriendVideoBean bg = peer_topics.get(bgPostion);
        FriendVideoBean local = peer_topics.get(p);
        Log.e("sub", "bg==" + p + "," + bg + "," + local + "," + bgPostion);
        if (bg == null || local == null || bgPostion == p)
            return;
        initVideoView(p, bg, local);
        bgPostion = p;
    }

    private GestureDetector mGestureDetector;

    /**
     * Returns the detector's result; as onDown returns false, taps still reach the click listener
     * of the video area.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Each new gesture starts as not a fling.
     */
    @Override
    public boolean onDown(MotionEvent e) {

        isFling = false;
        return false;
    }

    @Override
    public void onShow() {
        super.onShow();

    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Any scroll marks the gesture so the click listener on the video area ignores it.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!isFling) {
            isFling = true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Volume keys change the call volume. Back closes the invite dialog when show_invite is
     * visible and is otherwise consumed too, so Back never leaves the call screen. Every key
     * returns true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                CallUtils.getInst().adjustLowerVolume();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                CallUtils.getInst().adjustRaiseVolume();
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (show_invite.getVisibility() == View.VISIBLE) {
                    inviteAlertView.dismiss();
                    return true;
                } else {
                    return true;
                }
            default:
                break;
        }
        return true;
    }

    /**
     * Name labels of small windows in creation order; initOtherName writes them by index.
     */
    private List<TextView> tvlist = new ArrayList<TextView>();
    /**
     * Next free small-window key in peer_topics, increased by otherPeerConnection.
     */
    private int createpos = 0;
    private String byename = "";
    private long tempuid = 0;
    int lowWifiHandlerId = 0;

    /**
     * During a video call, passes the fling's start and end events to QMCoreApi.controlDevice for
     * the peer in the main area, or for peer 0 when that slot has no peer data. Always returns
     * true.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!CallUtils.getInst().isInVideoCall()) {
            return true;
        }
        Log.d("sub", "onFling");

        String peertopic = null;
        if (peer_topics.get(bgPostion) != null && peer_topics.get(bgPostion).getFriendInfo() != null) {
            if (peer_topics.get(bgPostion) == null) {
                return true;
            }
            peertopic = peer_topics.get(bgPostion).getFriendInfo().getTopic_tome();
        } else {

            if (CallUtils.getInst().getPeer_info_list().get(0) == null) {
                return true;
            }
            peertopic = CallUtils.getInst().getPeer_info_list().get(0).getTopic_tome();
        }
        QMCoreApi.controlDevice(peertopic, e1, e2);
        return true;
    }

    public void switchlens() {
        CallUtils.getInst().cameraSwitch();
    }

    private SurfaceViewRenderer trenderer = null;
    private Lock changeview_lock = new ReentrantLock();

    /**
     * Created with the fragment and scheduled once by getConnected; cancelled and set to null when
     * low bandwidth is reported or the call ends.
     */
    private Timer bandWidthDetectionTimer = new Timer();
    BandWidthDetectionTask bandWidthDetectionTask = new BandWidthDetectionTask();

    long speed;
    private long startTimeMillis;
    /**
     * Logs and toasts the low speed, then stops detection, so this path warns once and is not
     * rescheduled.
     */
    private Handler lowBandWidthNotifyHandler = new Handler() {
        public void handleMessage(Message msg) {
            SdkInterfaceManager.getHostApplicationItf().addlog("Low BandWidth speed:" + speed);
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.net_bad));

            if (bandWidthDetectionTimer != null) {
                bandWidthDetectionTimer.cancel();
                bandWidthDetectionTimer = null;
            }
        }
    };

    /**
     * isRunning records that the task was scheduled; a TimerTask can be scheduled only once, so
     * getConnected checks it first.
     */
    class BandWidthDetectionTask extends TimerTask {
        private boolean isRunning;

        public boolean isRunning() {
            return isRunning;
        }

        public void setIsRunning(boolean isRunning) {
            this.isRunning = isRunning;
        }

        @Override
        public void run() {
            showNetSpeed();
        }
    }

    /**
     * Baseline for showNetSpeed: received kilobytes and the time of the last sample.
     */
    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;
    private Timer timerForAutoHideToolBar;
    private Handler tipHandler;
    private int tipsid = 0;
    private boolean videoEnable = true;
    private Handler lowWifiHandler;
    private Handler monitorHandler;
    boolean showLowWifi = false;
    private Handler closeCallHandler;

    /**
     * Re-arms the low-network warning 10 s from now. Each call bumps lowWifiHandlerId so only the
     * newest delayed message sets showLowWifi, keeping warnings at least 10 s apart.
     */
    private void showLowWifiHander() {
        lowWifiHandlerId++;
        if (lowWifiHandler == null) {
            lowWifiHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == lowWifiHandlerId)
                        showLowWifi = true;
                    return false;
                }
            });
        }
        Message msg = new Message();
        msg.what = lowWifiHandlerId;
        lowWifiHandler.sendMessageDelayed(
                msg, 10 * 1000);
    }

    /**
     * Handles a peer's connection being established. It voids pending timeouts, marks ICE
     * connected, installs the monitor handler in CallUtils, redraws the video layout and raises
     * the renderer of peer f. On the first connection, while CallUtils does not yet report a video
     * call, it also hides the controls, starts the call timer, stops the countdown and starts
     * bandwidth sampling.
     */
    public void getConnected(FriendInfo f) {
        handlerid++;
        iceConnected = true;

        monitorHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Monitor messages (code 100) carry text such as "Rx:10kb/s,Tx:12kb/s"; the
                // numbers are parsed after stripping the labels. With "OpenMonitor" set to "1"
                // they are also shown and logged. When both add up to under 25 (22 here), a
                // warning is due and video is on, the network tip is shown and the next one
                // delayed by 10 s.
                if (msg.what == 100) {
                    if (SdkPreferenceUtil.getInstance().getString("OpenMonitor", "0").equals("1")) {
                        tv_monitor.setText(msg.obj + "\n" + CallUtils.getInst().getMonitorStrBuffer());
                    }
                    String tmpStr = (String) msg.obj;
                    String Rx = tmpStr.split(",")[0];
                    Rx = Rx.replace("Rx:", "").replace("kb/s", "");
                    String Tx = tmpStr.split(",")[1];
                    Tx = Tx.replace("Tx:", "").replace("kb/s", "");

                    double rx = Double.valueOf(Rx.trim());
                    double tt = Double.valueOf(Tx.trim());
                    if (SdkPreferenceUtil.getInstance().getString("OpenMonitor", "0").equals("1"))
                        SdkInterfaceManager.getHostApplicationItf().addlog("Rx:" + rx + "kb/s,Tx:" + tt + "kb/s");

                    if (((rx + tt) < 25) && showLowWifi && videoEnable) {
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.netisbad));
                        showLowWifi = false;
                        showLowWifiHander();
                    }
                }
                return false;
            }
        });
        showLowWifiHander();
        CallUtils.getInst().setMonitorHandler(monitorHandler);

        updateVideoView();
        for (Map.Entry<Integer, FriendVideoBean> entry : peer_topics.entrySet()) {
            if (entry.getValue().getFriendInfo().getFriend_id() == f.getFriend_id()) {
                entry.getValue().getRenderer().setZOrderMediaOverlay(true);// 提高画面层级
                entry.getValue().getRenderer().setVisibility(View.VISIBLE);
            }
        }
        // Only the first connection starts the timer and sampling; later peers joining leave them
        // running.
        if (!CallUtils.getInst().isInVideoCall()) {
            hideButtons();
            tv_time.setBase(SystemClock.elapsedRealtime());
            tv_time.start();
            if (timer != null)
                timer.cancel();
            // Call start time used by recordHistory for the record's start and duration.
            startTimeMillis = System.currentTimeMillis();
            lastTotalRxBytes = getTotalRxBytes();
            lastTimeStamp = System.currentTimeMillis();
            // Samples every 6 s after a 3 s delay.
            if (bandWidthDetectionTimer != null && !bandWidthDetectionTask.isRunning()) {
                bandWidthDetectionTimer.schedule(bandWidthDetectionTask, 3000L, 6000L);
                bandWidthDetectionTask.setIsRunning(true);
            }
        }
    }

    /**
     * Returns 0 when per-UID traffic counters are unsupported; otherwise the device's total
     * received bytes divided by 1024.
     */
    private long getTotalRxBytes() {
        return TrafficStats.getUidRxBytes(MainFragmentController
                .getInstance().getOwner().getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
                : (TrafficStats.getTotalRxBytes() / 1024);// 转为KB
    }

    /**
     * Speed in KB/s from the change since the last sample. Example: 120 KB more over 6000 ms gives
     * 20, which is not low; 60 KB gives 10, below 20, and triggers the warning handler.
     */
    private void showNetSpeed() {
        long nowTotalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));// 毫秒转换

        if (speed < 20) {
            lowBandWidthNotifyHandler.sendEmptyMessage(0);
        }

        lastTotalRxBytes = nowTotalRxBytes;
        lastTimeStamp = nowTimeStamp;
    }

    /**
     * Each call bumps tipsid and posts it with a 2 s delay; the tip is cleared only by the message
     * carrying the newest id, so a tip shown 1 s after another still stays its full 2 s.
     */
    private void initCloseTips() {
        tipHandler = new Handler(SdkInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(), new Callback() {

            public boolean handleMessage(android.os.Message message) {
                if (message.what == tipsid) {
                    if (tv_tips == null) {
                        return false;
                    }
                    tv_tips.setText("");
                    tv_tips.setVisibility(View.GONE);
                }
                return false;
            }
        });
        tipsid += 1;
        tipHandler.sendEmptyMessageDelayed(tipsid, 2000);
    }

    /**
     * Shows a tip line that hides itself after 2 s; a null tip shows an empty line.
     */
    public void toastTips(String tips) {
        tipsid += 1;
        if (tv_tips == null) {
            return;
        }
        tv_tips.setText("");
        if (tv_tips.getVisibility() == View.GONE) {
            tv_tips.setVisibility(View.VISIBLE);
        }
        if (tips != null) {
            tv_tips.setText(tips);
        }
        initCloseTips();
    }

    /**
     * Handles a peer's invite in a group call. For each listed friend whose id equals fid and who
     * is already a peer: once accepted it is answered at once into a new small window, unless a
     * call with its topic exists or it is peer 0; before acceptance it is queued for accept. The
     * landscape flag follows CallUtils.getLanOrport.
     */
    public void getInvite(String fid, List<FriendInfo> lists) {
        if (CallUtils.getInst().getLanOrport() != null && CallUtils.getInst().getLanOrport().equals("landscape")) {
            setNeedLand(true);
        } else {
            setNeedLand(false);
        }
        for (int i = 0; i < lists.size(); i++) {
            if (Long.valueOf(fid) == lists.get(i).getFriend_id() && CallUtils.getInst().getPeerInfoById(lists.get(i).getFriend_id()) != null) {
                if (isAccept()) {
                    if (!CallUtils.getInst().isAreadyCall(lists.get(i).getTopic_tome()) && !lists.get(i).getTopic_tome().equals(CallUtils.getInst().getPeer_info_list().get(0).getTopic_tome())) {
                        Log.e("sub", "otherPeerConnection3=" + lists.get(i).getFriend_id());
                        SurfaceViewRenderer rend = otherPeerConnection(lists, lists.get(i));
                        QMCoreApi.acceptCall(lists.get(i), rend);
                    }
                } else
                    setNeedAnswerList(lists.get(i));

            }
        }
    }

    /**
     * The callee answered: bumping handlerid voids a pending agency timeout before the status text
     * changes.
     */
    public void getAccept(String fid) {
        if (CallUtils.getInst().getLanOrport() != null && CallUtils.getInst().getLanOrport().equals("landscape")) {
            setNeedLand(true);
        } else {
            setNeedLand(false);
        }
        handlerid++;
        tv_status.setText(StringResolver.getString(R.string.other_person_answer));
    }

    /**
     * Handles a bye. An empty fid ends the whole call; any other fid removes one peer from a group
     * call. Afterwards the SOS text is sent when no peer is left, and isFirstInvite is reset when
     * fewer than three participants remain.
     */
    public void getBye(String fid) {
        Log.e("sub", "s==" + fid);
        // Whole-call teardown: agency state in the global map is reset, a closing tip shown,
        // recording stopped, media player, timers and renderers released, pending auto-actions
        // removed, the call screen closed where applicable, the global instance cleared, the
        // screen woken, orientation restored and the call recorded.
        if (fid.equals("")) {
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ogServices");
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyCall", "0");
            Object tempHeart = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("timerHeart");
            if (tempHeart != null) {
                if (((String) tempHeart).equals("1"))
                    SdkInterfaceManager.getHostApplicationItf().toast(
                            StringResolver.getString(R.string.timeheart1)
									+ CallUtils.getInst().getPeer_info_list().get(0).getUser_name()
									+ StringResolver.getString(R.string.timeheart2));
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("timerHeart");
            } else {
                toastTips(StringResolver.getString(R.string.call_over));
            }
            // A call to an agency service that never reached a video call is reported as missed.
            if (!CallUtils.getInst().isInVideoCall() && CommonUtils.isAgencyService(CallUtils.getInst().getPeer_info_list().get(0))) {
                CommonUtils.uploadAgencyMissed();
            }
            // Caller and callee ids must be set before recordHistory runs below, which copies them
            // into the record.
            if (CallUtils.getInst().isCallOut()) {
                caller_id = SdkInterfaceManager.getHostApplicationItf().get_me().getId();//我自己的ID
                called_id = CallUtils.getInst().getPeer_info_list().get(0).getFriend_id();
            } else {
                caller_id = CallUtils.getInst().getPeer_info_list().get(0).getFriend_id();
                called_id = SdkInterfaceManager.getHostApplicationItf().get_me().getId();
            }
            stopScreenRecording();
            SdkInterfaceManager.getHostApplicationItf().releaseMediaPlayerInstance();
            if (bandWidthDetectionTimer != null) {
                bandWidthDetectionTimer.cancel();
                bandWidthDetectionTimer = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (localRender != null) {
                localRender.release();
                localRender = null;
            }

            // Small-window renderers (keys 0 and up) are released unless they belong to peer 0;
            // slot -1 is covered by remoteRender below.
            if (peer_topics != null && peer_topics.size() > 0) {
                for (Map.Entry<Integer, FriendVideoBean> slot : peer_topics.entrySet()) {
                    FriendVideoBean bean = slot.getKey() >= 0 ? slot.getValue() : null;
                    if (bean != null && CallUtils.getInst().getPeer_info_list().size() > 0 && bean.getFriendInfo().getFriend_id() != CallUtils.getInst().getPeer_info_list().get(0).getFriend_id()) {
                        if (bean.getRenderer() != null)
                            bean.getRenderer().release();
                    }
                }
                peer_topics.clear();
            }
            if (remoteRender != null) {
                remoteRender.release();
                remoteRender = null;
            }

            if (tvlist != null)
                tvlist.clear();
            myHandler.removeMessages(8);
            myHandler.removeMessages(12);
            ChatFragmentNavigator.hideChat();
            // Only when the current fragment tag is "call_in" or "call_out" does it navigate back
            // and pass photos stored under "picList" on: to SubAlbumFragment, or with "btcpic" to
            // the contact fragment.
            if (MainFragmentController.getInstance().currentTag != null
                    && (MainFragmentController.getInstance().currentTag.equals("call_in") || MainFragmentController
                    .getInstance().currentTag.equals("call_out"))) {
                MainFragmentController.getInstance().chgFragment("back");
                try {
                    Object tempList = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("picList");
                    if (tempList != null) {
                        LinkedList<String> picList = (LinkedList<String>) tempList;
                        if (!CommonUtils.judgeFunction("btcpic")) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isNewPhoto", true);
                            bundle.putSerializable("newpic_list", picList);
                            MainFragmentController.getInstance().chgFragment(
                                    SubAlbumFragment.class.getName(), bundle);
                        } else {
                            try {
                                SubContactFragment myFragment = (SubContactFragment) MainFragmentController
                                        .getInstance().getFragmentByTag(
                                                SubContactFragment.class.getName());
                                if (myFragment != null) {
                                    myFragment.addNewPictures(picList);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                    L.e(e.toString());
                }
            }
            // Cleared here so that a later createInstance builds a new fragment.
            releaseInst();
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("wdmjcallfragment");
            // Screen wake time: in yjh.device mode with device state 3, 10 s, subject to the
            // BrightscreenWay preference and the "blackFragment" flag; in other modes 5 s.
            if (PluginCommon.start_mode.equals("yjh.device")) {
                if (DeviceStateManager.getInstance().getState() == 3) {
                    if (SdkPreferenceUtil.getInstance().getString("BrightscreenWay", "0").equals("1")) {
                        Object flag = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("blackFragment");
                        if (flag != null && ((String) flag).equals("1")) {
                            WakeLockMgr.getInst(getOwner()).showScreen(10 * 1000);
                            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("blackFragment");
                        }
                    } else {
                        WakeLockMgr.getInst(getOwner()).showScreen(10 * 1000);
                    }
                }
            } else
                WakeLockMgr.getInst(getOwner()).showScreen(5 * 1000);
            // Applies the saved screenOrientation preference again if the call had forced
            // landscape.
            if (needLand) {
                if ("landscape".equals(SdkPreferenceUtil.getInstance().getString("screenOrientation", "portrait"))) {
                    SdkPreferenceUtil.getInstance().setString("screenOrientation", "landscape");
                    MainFragmentController.getInstance().getOwner().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    SdkPreferenceUtil.getInstance().setString("screenOrientation", "portrait");
                    MainFragmentController.getInstance().getOwner().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            // Recorded while CallUtils still holds the peer list and call state that the record is
            // built from.
            recordHistory();
            handlerid++;
            Object nowIsForward = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("nowIsForward");
            boolean isforward = false;
            if (nowIsForward != null)
                isforward = (Boolean) nowIsForward;
            boolean needBackDesk = false;
            Object object = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("needBackDesk");
            if (object != null) {
                needBackDesk = (Boolean) object;
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("needBackDesk", false);
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("photoPlaying", false);
            }
            // Returns home through CommonUtils.xjbBackToHome when CommonUtils.deskIsInstalled
            // reports true and the call was forwarded or needBackDesk was set; needBackDesk and
            // photoPlaying were reset above.
            if (CommonUtils.deskIsInstalled(getOwner()) && (isforward || needBackDesk))
                CommonUtils.xjbBackToHome();
        } else {
            // With "amhg", a single peer's bye is ignored, including the SOS and participant
            // checks below.
            if (CommonUtils.judgeFunction("amhg")) {
                return;
            }

            Object tempHeart = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("timerHeart");
            FriendInfo f = CallUtils.getInst().getPeerInfoById(Long.valueOf(fid));
            if (tempHeart != null) {
                if (((String) tempHeart).equals("1"))
                    SdkInterfaceManager.getHostApplicationItf().toast(
                            StringResolver.getString(R.string.timeheart1)
									+ f.getUser_name()
									+ StringResolver.getString(R.string.timeheart2));
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("timerHeart");
            } else
                toastTips(f.getUser_name() + StringResolver.getString(R.string.call_over_by));
            // Removes the leaving peer's slot: its renderer is hidden, made untappable and
            // released, and its window container hidden. Removal from the map waits until after
            // the loops, since removing during entrySet iteration would throw.
            int key = -2;
            boolean isdel = false;
            for (Map.Entry<Integer, FriendVideoBean> entry : peer_topics.entrySet()) {
                if (entry.getValue().getFriendInfo().getFriend_id() == Long.valueOf(fid)) {
                    entry.getValue().getRenderer().setVisibility(View.GONE);
                    entry.getValue().getRenderer().setClickable(false);
                    entry.getValue().getRenderer().release();
                    key = entry.getKey();
                    ((View) entry.getValue().getRenderer().getParent().getParent())
                            .setVisibility(View.GONE);
                    Log.e("sub", "map.getKey()=" + entry.getKey() + "," + bgPostion);
                    if (entry.getKey() == bgPostion) {
                        key = bgPostion;
                        isdel = true;
                    } else if (entry.getKey() == -1) {
                        ((View) entry.getValue().getRenderer().getParent().getParent())
                                .setVisibility(View.GONE);
                    }
                }
            }
            // If the leaving peer was in the main area, the first other slot is swapped in, kept
            // as trenderer for later scaling, and its small window container hidden.
            if (isdel) {
                for (Map.Entry<Integer, FriendVideoBean> entry : peer_topics.entrySet()) {
                    if (entry.getKey() == bgPostion) {
                        continue;
                    } else {
                        videoChangePostion(entry.getKey());
                        trenderer = entry.getValue().getRenderer();
                        if (entry.getValue().getRenderer().getParent().getParent() != null)
                            ((View) entry.getValue().getRenderer().getParent().getParent())
                                    .setVisibility(View.GONE);
                        break;
                    }
                }
            }
            peer_topics.remove(key);
        }
        // No remaining peer data triggers the SOS text through CommonUtils.judgeSend.
        if (CallUtils.getInst().getPeer_info_list().size() == 0
				|| CallUtils.getInst().getPeer_info_list().get(0) == null)
            CommonUtils.judgeSend(
					StringResolver.getString(R.string.pre_sos_sms)
							+ SdkInterfaceManager.getHostApplicationItf().get_me()
							.getUser_name() + StringResolver.getString(R.string.suffix_sos_sms));

        // count starts as the number of peers plus one for this user; below 3, as with one peer
        // left giving 2, the hang-up-all button stops being offered.
        boolean flag = true;
        int count = 1;
        if (CallUtils.getInst().getPeer_info_list() != null)
            count = CallUtils.getInst().getPeer_info_list().size() + 1;
        if (CallUtils.getInst().getPeer_info_list().size() > 0) {
            if (CallUtils.getInst().getPeer_info_list() != null
                    && CallUtils.getInst().getPeer_info_list().size() > 0) {
                for (FriendInfo f : CallUtils.getInst().getPeer_info_list()) {
                    if (f.getFriend_id() == CallUtils.getInst().getPeer_info_list().get(0).getFriend_id()) {
                        flag = false;
                    }
                }
            }
            if (flag)
                count++;
        }
        Log.e("sub", "count=" + count);
        if (count < 3)
            isFirstInvite = false;
    }

    /**
     * Handles a busy notice from a callee. An agency service sender, or this user while agency
     * services are listed, moves the call to the next agency entry; an experience service sender
     * moves it to the next experience entry; any other sender ends the channel with a busy toast.
     * When no next entry exists the channel is closed with the code for that case.
     */
    public void getBusy(String msg) {

        boolean isExperienceService = false;
        List<FriendInfo> nb = null;
        Notification notification = JsonUtils.jsonToBean(msg, Notification.class);
        // Experience services are considered only with the "nb" function and a stored
        // "experienceList".
        if (CommonUtils.judgeFunction("nb") && (nb = (List<FriendInfo>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList")) != null) {
            for (FriendInfo f : nb) {
                if (f.getFriend_id() == notification.getSenderUid()) {
                    isExperienceService = true;
                }
            }
        }

        boolean isAgencyService = false;
        List<FriendInfo> ogServices = null;
        if ((ogServices = (List<FriendInfo>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices")) != null) {
            for (FriendInfo f : ogServices) {
                Log.e("sub", "f.getFriend_id()=" + f.getFriend_id() + "," + notification.getSenderUid());
                if (f.getFriend_id() == notification.getSenderUid()
                        || notification.getSenderUid() == SdkInterfaceManager.getHostApplicationItf().get_me().getId()) {
                    isAgencyService = true;
                }
            }
        }
        if (isAgencyService) {
            // Without a next agency entry the channel is closed with 1001 when the busy notice
            // came from this user, otherwise with 1002.
            if (!changeAgencyInstance()) {
                SdkInterfaceManager.getHostApplicationItf().toast(
                        StringResolver.getString(R.string.whole_service_busy));
                if (notification.getSenderUid() == SdkInterfaceManager.getHostApplicationItf().get_me().getId()) {
                    CallUtils.getInst().onChannelClose(CallUtils.getInst().getPeer_info_list().get(0).getFriend_id(),
                            1001);
                } else {
                    CallUtils.getInst().onChannelClose(notification.getSenderUid(), 1002);
                }
            } else {
                // On success the call names are cleared, the replaced agency friend gets a bye and
                // a new call starts into the main renderer for peer 0.
                CallUtils.getInst().getCallnamelist().clear();
                SdkInterfaceManager.getHostApplicationItf().toast(
                        StringResolver.getString(R.string.service_call_busy));
                if (agencyFriend != null) {
                    QMCoreApi.sendBye(agencyFriend);
                    agencyFriend = null;
                }
                CallUtils.getInst().startCall(
                        remoteRender,
                        CallUtils.getInst().getPeer_info_list().get(0), true);
            }
        } else if (isExperienceService) {
            // changeInstance adds the next experience entry; the offer and candidates are then
            // resent to the last peer in the list.
            boolean canCall = false;
            if (changeInstance() != null)
                canCall = true;
            if (!canCall) {
                SdkInterfaceManager.getHostApplicationItf().toast(
                        StringResolver.getString(R.string.whole_service_busy));
                CallUtils.getInst().onChannelClose(notification.getSenderUid(), 1003);
            } else {
                CallUtils.getInst().reSendOffer(
                        CallUtils.getInst().getPeer_info_list().get(CallUtils.getInst().getPeer_info_list().size() - 1));
                CallUtils.getInst().reSendCandidate(
                        CallUtils.getInst().getPeer_info_list().get(CallUtils.getInst().getPeer_info_list().size() - 1));
            }

        } else {
            SdkInterfaceManager.getHostApplicationItf().toast(
                    StringResolver.getString(R.string.other_person_calling_wait));
            CallUtils.getInst().onChannelClose(notification.getSenderUid(), 1004);
        }
    }

    /**
     * Moves the call to the next usable "ogServices" entry: the entry matching peer 0 is kept in
     * agencyFriend and its heart count removed, then the next entry with a topic is added as a
     * peer and true returned. Entries without a topic are skipped, so [A, B without topic, C] with
     * A current adds C. False when there is no fragment, no list or no later entry.
     */
    public static boolean changeAgencyInstance() {
        Log.d("sub", "CallFragment changeInstance");

        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag") != null) {
            List<FriendInfo> ogServices = (List<FriendInfo>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
            if (ogServices != null) {
                boolean isOne = false;
                for (FriendInfo f : ogServices) {
                    if (isOne) {
                        if (f.getTopic_tome() != null) {
                            CallUtils.getInst().addPeerInfo(f);
                            return true;
                        }
                        continue;
                    }
                    if (f.getFriend_id() == CallUtils.getInst().getPeer_info_list().get(0).getFriend_id()) {
                        agencyFriend = CallUtils.getInst().getPeer_info_list().get(0);
                        CallUtils.getInst().getHeartNumMap().remove(f.getFriend_id());
                        isOne = true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Registers agency hooks with QMCoreApi; both act only in yjh.device mode and only for fids
     * found in "ogServices".
     */
    private void addAgencyListener() {
        QMCoreApi.addAgencyCallListener(new CallUtils.AgencyCallListener() {

            @Override
            public void perCall(String fid) {

                // perCall arms a 20 s timeout through closeCallHandler with handlerid as the
                // message code; if nothing bumps handlerid first, a bye goes to peer 0 and
                // callBusyBuySelf runs.
                if (PluginCommon.start_mode.equals("yjh.device")) {
                    boolean isAgencyService = false;
                    List<FriendInfo> ogServices = (List<FriendInfo>) SdkInterfaceManager
                            .getHostApplicationItf().getGlobalMap().get("ogServices");
                    if (ogServices != null) {
                        for (FriendInfo f : ogServices) {
                            if (f.getFriend_id() == Long.valueOf(fid)) {
                                isAgencyService = true;
                            }
                        }
                    }
                    if (isAgencyService) {
                        if (closeCallHandler == null) {
                            closeCallHandler = new Handler(
									SdkInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(),
                                    new Callback() {
                                        public boolean handleMessage(Message message) {
                                            if (message.what == handlerid) {
                                                QMCoreApi.sendBye(
                                                        CallUtils.getInst().getPeer_info_list().get(0).getTopic_tome());
                                                callBusyBuySelf();
                                            }
                                            return false;
                                        }
                                    });
                        }
                        handlerid++;
                        closeCallHandler.sendEmptyMessageDelayed(handlerid, 20000);
                    }
                }
            }

            @Override
            public boolean perBye(String fid) {
                // perBye, before a video call on an outgoing agency call, tries the next agency
                // entry: without one it drops "ogServices" and closes the channel with 1005; with
                // one it clears names, says bye to the replaced friend and invites peer 0.
                // Returning true marks the bye as handled here; every other case returns false.
                if (PluginCommon.start_mode.equals("yjh.device")) {
                    boolean isAgencyService = false;
                    List<FriendInfo> ogServices = (List<FriendInfo>) SdkInterfaceManager
                            .getHostApplicationItf().getGlobalMap().get("ogServices");
                    if (ogServices != null) {
                        for (FriendInfo f : ogServices) {
                            if (f.getFriend_id() == Long.valueOf(fid)) {
                                isAgencyService = true;
                            }
                        }
                    }
                    if (!CallUtils.getInst().isInVideoCall()) {
                        if (isAgencyService) {
                            if (!CallUtils.getInst().isInVideoCall()) {
                                if (CallUtils.getInst().isCallOut()) {
                                    if (!changeAgencyInstance()) {
                                        SdkInterfaceManager.getHostApplicationItf()
                                                .getGlobalMap().remove("ogServices");
                                        CallUtils.getInst().onChannelClose(CallUtils.getInst().getPeer_info_list().get(0).getFriend_id(), 1005);
                                    } else {
                                        CallUtils.getInst().getCallnamelist().clear();
                                        SdkInterfaceManager.getHostApplicationItf().toast(
                                                StringResolver.getString(R.string.service_call_busy));
                                        QMCoreApi.sendBye(
                                                agencyFriend);
                                        QMCoreApi.inviteCall(CallUtils.getInst().getPeer_info_list().get(0), remoteRender);
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    // 通话记录
    private void recordHistory() {
        // Builds a history entry from the call state. A connected call gets its start time,
        // duration in seconds and joined names, with type 13 or 14 for more than one name and 1 or
        // 0 otherwise, outgoing first. An unconnected call gets type 4 or 3, the current time and
        // zero duration. The entry goes into the local database, and a summary record is appended
        // to the pending JSON list before an upload.
        long millis = System.currentTimeMillis();
        VideoHistory history = new VideoHistory();
        if (CallUtils.getInst().isInVideoCall()) {
            // Example: a start 125000 ms ago gives 125.
            int duration = (int) (millis - startTimeMillis) / 1000;
            history.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(startTimeMillis)));
            history.setDuration(duration);
            history.setVideomessagefile("");
            if (CallUtils.getInst().getCallnamelist().size() > 1) {
                if (CallUtils.getInst().isCallOut()) {
                    history.setMsg_type(13);
                } else {
                    history.setMsg_type(14);
                }
            } else {
                if (CallUtils.getInst().isCallOut()) {
                    history.setMsg_type(1);
                } else {
                    history.setMsg_type(0);
                }
            }
            // Names are joined with commas and the count appended, so [A, B] gives "A,B(2)"; null
            // or "null" names use the unnamed text. An empty list makes the substring throw, which
            // is caught and leaves the content unset.
            StringBuffer usernames = new StringBuffer();
            for (String name : CallUtils.getInst().getCallnamelist()) {
                if (name == null || name.equals("null"))
                    name = StringResolver.getString(R.string.not_named);
                usernames.append(name + ",");
            }
            try {
                history.setMsg_content(usernames.substring(0, usernames.length() - 1) + "(" + CallUtils.getInst().getCallnamelist().size() + ")");
            } catch (Exception e) {

            }
            history.setIsvideomessage(0);
            history.setReadflag(0);
        } else {
            if (CallUtils.getInst().isCallOut()) {
                history.setMsg_type(4);
            } else {
                history.setMsg_type(3);
            }
            history.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(millis)));
            history.setDuration(0);
            history.setVideomessagefile("");
            history.setReadflag(0);
        }
        // Contact id is peer 0's id, or "-2" for an agency service peer.
        String id = "";
        Log.e("sub", "getPeer_info()" + CallUtils.getInst().getPeer_info_list().get(0));
        if (CallUtils.getInst().getPeer_info_list().size() > 0) {
            id += CallUtils.getInst().getPeer_info_list().get(0).getFriend_id();
            if (CommonUtils.isAgencyService(CallUtils.getInst().getPeer_info_list().get(0))) {
                id = "-2";
            }
        }
        history.setContactid(id);
        Log.e("sub", "addhistory" + history.getContactid() + "," + history.getMsg_type());

        // Pending records live as a JSON array under "tempvideohistory"; a missing or empty
        // preference yields an empty list, and the new record is appended and written back before
        // CommonUtils.uploadVideoHistory.
        Type listtype = new TypeToken<ArrayList<VideoCallRecordInfo>>() {
        }.getType();
        Gson gson = new Gson();
        List<VideoCallRecordInfo> products = gson.fromJson(SdkPreferenceUtil.getInstance().getString("tempvideohistory", ""),
                listtype);
        if (products == null)
            products = new ArrayList<VideoCallRecordInfo>();

        VideoCallRecordInfo pro = new VideoCallRecordInfo();
        pro.setCalled_id(called_id);//被叫id
        pro.setCall_details(history.getMsg_content());
        pro.setCaller_id(caller_id);//主叫id
        // Recording file name is the base name with ".mp4" appended.
        pro.setRecord_file_url(new String(RecordVideoName + ".mp4"));//录屏文件
        pro.setCall_type(history.getMsg_type());//视频通话记录的类型
        pro.setCall_duration(history.getDuration());// 视频通话记录持续时间 单位秒
        pro.setCall_start_time(history.getTime());//视频通话发起时间
        products.add(pro);
        SdkPreferenceUtil.getInstance().setString("tempvideohistory", gson.toJson(products));
        CommonUtils.uploadVideoHistory();

        // The database file is named after the stored identity with ".db" appended.
        SdkInterfaceManager.getHostApplicationItf().addHistory(getOwner(), SdkPreferenceUtil.getInstance().getIdentity() + ".db", history);
    }

    /**
     * Delegates to CallUtils, whose isCallOut flag chooses the outgoing or incoming setup in
     * initView.
     */
    public void setIsCallOut(boolean isCallOut) {
        CallUtils.getInst().setIsCallOut(isCallOut);
    }

    @Override
    public String getRealName() {
        return "Call";
    }

}
