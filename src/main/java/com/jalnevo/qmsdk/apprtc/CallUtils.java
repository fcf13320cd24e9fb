/*
 * Runs WebRTC calls with one or more peers through a single shared instance. initCall reads codec,
 * bitrate and audio settings from stored preferences, builds the rendering context and connection
 * factory through the QMRtcItf from SdkInterfaceManager, and starts a five-second heartbeat timer.
 * startCall then creates one peer connection per friend in onConnectedToRoomInternal. The event
 * callbacks of each connection send offers, answers and ICE candidates to that peer's topic as
 * type-2001 notifications, while remote SDP and candidates come in through onRemoteDescription and
 * onRemoteIceCandidate on the main looper. The peer list, the uid lists, heartNumMap, sdpMap and
 * the hung-up flag are shared by all of these. hangUp or hangUpByNoContext resets them, and
 * initCall must run first because mContext and rootEglBase are set there.
 */
package com.jalnevo.qmsdk.apprtc;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.obmevo.common.IceServer;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.plugincommon.QMRtcItf;
import com.obmevo.plugincommon.PeerConnectionEvents;
import com.obmevo.plugincommon.PeerConnectionParameters;
import com.obmevo.plugincommon.PluginCommon;
import com.jalnevo.qmsdk.common.Attendant;
import com.jalnevo.qmsdk.common.CallHeartNotification;
import com.jalnevo.qmsdk.common.NetWorkSpeedUtils;
import com.jalnevo.qmsdk.common.UploadComonMethod;
import com.jalnevo.qmsdk.common.WebRtcIIExpNotification;
import com.jalnevo.qmsdk.common.util.App;
import com.jalnevo.qmsdk.common.util.PingUtil;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.monitoringcall.MonitoringCall;
import com.jalnevo.qmsdk.notification.impl.CallResNotification;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import org.a.a.a_2;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

public class CallUtils {
    /**
     * Passed to enableStatsEvents when the first peer connects, and it sets how often
     * onPeerConnectionStatsReady delivers reports to updateEncoderStatistics. The upload counter
     * there counts these callbacks.
     */
    private static final int STAT_CALLBACK_PERIOD = 1000;
    /**
     * Set by initCall and set to null by both hang-up paths. Callbacks and per-peer hang-ups check
     * it for null because they can still arrive after the whole call has been torn down.
     */
    private QMRtcItf peerConnectionClient;
    private Activity mContext;
    /**
     * Becomes true when a peer first reaches ICE connection and false in disconnect(). Together
     * with isCallOut, onChannelClose uses it to choose between ending the whole call and dropping
     * a single peer.
     */
    private boolean isConnected;
    private EglBase rootEglBase;
    /**
     * True from initCall until a hang-up. While it is false, onRemoteIceCandidate buffers incoming
     * candidates in iceCandidatesMap instead of passing them to the client.
     */
    private boolean peerConnectionCreated = false;
    private PeerConnectionParameters peerConnectionParameters;
    /**
     * Orientation text placed in offers and answers. When it is null, the "screenOrientation"
     * preference is sent instead, with "portrait" as the default. Both hang-up paths clear it.
     */
    private String lanOrport;
    /**
     * One entry per peer in this call, de-duplicated by friend id in addPeerInfo. The heartbeat,
     * bye broadcasts, callbacks and lookups all search it linearly by friend id or topic.
     */
    private List<FriendInfo> peer_info_list = new ArrayList<FriendInfo>();
    /**
     * Ids for which a peer connection has been started. onConnectedToRoomInternal adds an id
     * before creating the connection and skips any id already present, and isAreadyCall checks it.
     */
    private List<Long> calling_uids = new ArrayList<Long>();
    /**
     * Filled through setRev_offer_uid with no duplicate check. Per-peer hang-ups remove one
     * occurrence of the id, and full hang-ups clear the list.
     */
    private List<Long> rev_offer_uids = new ArrayList<Long>();
    /**
     * Static, so every instance shares it. It maps a peer id to the number of heartbeats sent
     * since the last reset. A count is reset to 0 when a connection is created for the peer or an
     * offer arrives from it, and the timer in initCall drops a peer whose count reaches 5.
     */
    private static Map<Long, Integer> heartNumMap = new ConcurrentHashMap<Long, Integer>();
    private Timer timerHeartBeat;
    /**
     * Starts true, so nothing counts as an active call until initCall calls setHungup(false). Most
     * callbacks, the timer and reSendOffer return early while it is true.
     */
    private boolean isHungup = true;
    /**
     * The latest local offer, kept only on the calling side so that reSendOffer can send it again.
     * It is cleared when ICE connects and on hang-up.
     */
    public SessionDescription localSdp = null;
    /**
     * Local candidates gathered since the last ICE connection, kept for reSendCandidate. It stays
     * null until the first candidate arrives and is set back to null on ICE connection and
     * hang-up.
     */
    private List<IceCandidate> localCandidateList = null;
    /**
     * Attendant list per peer id. sendOfferSdp attaches it to the offer for that peer only when it
     * is non-empty.
     */
    public Map<Long, List<Attendant>> attendants = new HashMap<Long, List<Attendant>>();
    private a_2 audioManager = null;
    private LinkedList<IceServer> iceServers;
    /**
     * Remote candidates received while peerConnectionCreated is false, keyed by peer id.
     * onConnectedToRoomInternal drains a peer's list after setting the remote offer and creating
     * the answer.
     */
    private Map<Long, List<IceCandidate>> iceCandidatesMap;
    private AudioManager am = null;
    public boolean isCallOutModel = false;
    /**
     * Remote offer per peer id. setSignalingParameters keeps the first one and ignores later ones,
     * and the answering path in onConnectedToRoomInternal reads it to create the answer.
     */
    public Map<Long, SessionDescription> sdpMap = new HashMap<Long, SessionDescription>();
    /**
     * Set on the first ICE connection of a call. It makes the start time and the "iceconnected"
     * report happen once per call, not once per peer.
     */
    private boolean inVideoCall = false;
    private long callStartedTimeMs = 0;
    private CpuMonitor cpuMonitor;
    private boolean isMonitoringCall = false;
    /**
     * Attendants for this call. onRemoteDescription removes the entry that matches an answering
     * peer, and onChannelClose compares its size plus one with the peer count.
     */
    List<Attendant> rev_attent = new ArrayList<Attendant>();
    /**
     * Created lazily by initWaitHandler and set to null on hang-up, so each call gets a fresh
     * handler with a new generation id.
     */
    private Handler waitHandler;
    /**
     * Peers that have not reached ICE connection yet. The 60-second timeout only acts on ids still
     * in this list, and onIceConnected removes the peer that connected.
     */
    private List<Long> waiting_uids = new ArrayList<Long>();
    /**
     * Generation id copied into Message.what of each timeout. Full hang-ups wrap it from 99999
     * back to 1 instead of incrementing further.
     */
    private int waithandlerId = 1;
    /**
     * Names of peers in the order their connections were created. disconnect() clears it.
     */
    private List<String> callnamelist = new ArrayList<String>();
    /**
     * Set true by startCall and set false once an offer or answer has been sent, or on a full
     * hang-up.
     */
    private boolean isSending = false;
    private Handler monitorHandler;
    NetWorkSpeedUtils netWorkSpeedUtils;
    /**
     * Set when a peer connects while more than one peer is listed, and cleared on hang-up.
     */
    private boolean isThreePartyCall = false;
    /**
     * Makes callConnected start network-speed and stats monitoring only once per call, even when
     * several peers connect.
     */
    private boolean initMonitor = false;
    private String startTime;
    private long startTimeMillis;

    /**
     * Group id of the current call, written into candidates, answers, offers and hang-up messages.
     * An empty value means none has been chosen yet, so sendOfferSdp generates one. Both hang-up
     * paths reset it to empty.
     */
    private String groupId = "";

    private static CallUtils inst;
    private AdjAngCmd adjAngCmd;

    /**
     * Returns the one shared instance and creates it on the first call. Every other class here
     * reaches the call state through this.
     */
    public static CallUtils getInst() {
        if (inst == null) {
            inst = new CallUtils();
        }
        return inst;
    }

    private CallTimeOutListener callTimeOutListener = null;
    private AgencyCallListener agencyCallListener;

    public CallTimeOutListener getCallTimeOutListener() {
        return callTimeOutListener;
    }

    public void setCallTimeOutListener(CallTimeOutListener callTimeOutListener) {
        this.callTimeOutListener = callTimeOutListener;
    }

    public AgencyCallListener getAgencyCallListener() {
        return agencyCallListener;
    }

    public void setAgencyCallListener(AgencyCallListener agencyCallListener) {
        this.agencyCallListener = agencyCallListener;
    }

    public void setAdjAngCmd(AdjAngCmd adjAngCmd) {
        this.adjAngCmd = adjAngCmd;
    }

    public boolean isAreadyCall(String topic) {
        if (calling_uids != null) {
            try {
                for (long uid : calling_uids) {
                    // The peer id is the second "/"-separated part of the topic, so "x/42" gives
                    // 42. It is parsed only when calling_uids has entries. A topic with fewer
                    // parts or a non-numeric part throws, the exception is caught and printed, and
                    // the method returns false.
                    long localuid = Long.valueOf(topic.split("\\/")[1]);
                    if (uid == localuid) {
                        return true;
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    public boolean isMonitoringCall() {
        return isMonitoringCall;
    }

    public void setMonitoringCall(boolean isMonitoringCall) {
        this.isMonitoringCall = isMonitoringCall;
    }

    public List<Attendant> getRev_attent() {
        return rev_attent;
    }

    public void setRev_attent(List<Attendant> rev_attent) {
        this.rev_attent = rev_attent;
    }

    public List<Long> getRev_offer_uids() {
        return rev_offer_uids;
    }

    public void setRev_offer_uid(Long uid) {
        this.rev_offer_uids.add(uid);
    }

    /**
     * Creates the map again if something has set it to null, so callers never receive null.
     */
    public Map<Long, List<Attendant>> getAttendants() {
        if (attendants == null) {
            attendants = new HashMap<Long, List<Attendant>>();
        }
        return attendants;
    }

    /**
     * Replaces any list already stored for this uid.
     */
    public void setAttendants(long uid, List<Attendant> attendants) {
        this.attendants.put(uid, attendants);
    }

    IBinder binder;

    /**
     * Raises the voice-call stream by one step and shows the system volume UI. It does nothing
     * until initAudio has set am, and after stopAudio or a hang-up has cleared it.
     */
    public void adjustRaiseVolume() {
        if (am != null)
            am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    public void adjustLowerVolume() {
        if (am != null)
            am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Only has an effect between initAudio and stopAudio or a hang-up, while audioManager is set.
     */
    public void setSpeakerOn(boolean isSpeakerOn) {
        if (audioManager != null)
            audioManager.a(isSpeakerOn);
    }

    public boolean isInVideoCall() {
        return inVideoCall;
    }

    public void setInVideoCall(boolean inVideoCall) {
        this.inVideoCall = inVideoCall;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public void setIsCallOut(boolean isCallOutModel) {
        this.isCallOutModel = isCallOutModel;
    }

    public boolean isCallOut() {
        return isCallOutModel;
    }

    /**
     * Linear search that returns the first peer with a matching friend id, or null when none
     * matches.
     */
    public FriendInfo getPeerInfoById(Long uid) {
        for (int i = 0; i < peer_info_list.size(); i++) {

            if (peer_info_list.get(i).getFriend_id() == uid) {
                return peer_info_list.get(i);
            }
        }
        return null;
    }

    /**
     * Keeps the first entry for each friend id. A later FriendInfo with the same id is ignored,
     * even when its other fields differ.
     */
    public void addPeerInfo(FriendInfo peer_info) {
        boolean isNew = true;
        for (int i = 0; i < peer_info_list.size(); i++) {
            if (peer_info_list.get(i).getFriend_id() == peer_info.getFriend_id()) {
                isNew = false;
            }
        }
        if (isNew) {
            peer_info_list.add(peer_info);
        }

    }

    /**
     * Builds a new list of each peer's topic, in peer-list order. onRemoteDescription passes it to
     * onInvite as the other parties of the call.
     */
    public List<String> getOther_token() {
        List<String> other_token = new ArrayList<String>();
        for (FriendInfo info : peer_info_list) {
            other_token.add(info.getTopic_tome());
        }
        return other_token;
    }

    public String getLanOrport() {
        return lanOrport;
    }

    public void setLanOrport(String lanOrport) {
        this.lanOrport = lanOrport;
    }

    public List<FriendInfo> getPeer_info_list() {
        return peer_info_list;
    }

    public LinkedList<IceServer> getIceServers() {
        return iceServers;
    }

    public void setIceServers(LinkedList<IceServer> iceServers) {
        this.iceServers = iceServers;
    }

    /**
     * Adds a log line on every query while hung up. The timer and every callback call it, so the
     * log grows for as long as callbacks keep arriving after a hang-up.
     */
    public boolean isHungup() {
        if (isHungup) {
            SdkInterfaceManager.getHostApplicationItf().addlog("already hangup");
        }
        return isHungup;
    }

    /**
     * Mirrors the state into the host's global map under "callstatus": the value is "calling"
     * while a call is active, and the key is removed on hang-up, so code outside this class can
     * read the call state.
     */
    public void setHungup(boolean isHungup) {
        this.isHungup = isHungup;
        if (!isHungup) {
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("callstatus", "calling");
        } else {
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("callstatus");
        }
    }

    /**
     * mContext must already be set by initCall, because the system AudioManager used for the
     * volume steps is fetched from it at the end.
     */
    public void initAudio() {

        SdkInterfaceManager.getHostApplicationItf().releaseMediaPlayerInstance();
        // Create and audio manager that will take care of audio routing,
        // audio modes, audio device enumeration etc.
        audioManager = a_2.a(SdkInterfaceManager.getHostApplicationItf().getApplication());
        Log.d("SDK", "Starting the audio manager...");
        audioManager.a(new a_2.b() {
            // This method will be called each time the audio state (number and
            // type of devices) has been changed.
            @Override
            public void onAudioDeviceChanged(
                    a_2.a_3 audioDevice, Set<a_2.a_3> availableAudioDevices) {
                onAudioManagerDevicesChanged(audioDevice, availableAudioDevices);
            }
        });
        // Used only by adjustRaiseVolume and adjustLowerVolume.
        am = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Releases the host media player and the audio module, then drops both audio references. A
     * second call finds both references null and only releases the media player again.
     */
    public void stopAudio() {
        SdkInterfaceManager.getHostApplicationItf().releaseMediaPlayerInstance();
        if (audioManager != null) {
            audioManager.a(); // 释放音频模块
            audioManager = null;
        }

        if (am != null) {
            am = null;
        }
    }


    /**
     * 初始化电话
     * */

    public void initCall(Activity mContext, int VIDEO_RESOLUTION_WIDTH, int VIDEO_RESOLUTION_HEIGHT, SurfaceViewRenderer localRender) {

        // Marked active first so that the heartbeat timer and the connection callbacks started
        // below do not return early as if hung up.
        setHungup(false);
        cpuMonitor = new CpuMonitor(mContext);
        boolean videoCallEnabled = true;
        // Hardware codec acceleration is on only when the stored value is "1", which is also the
        // default.
        boolean hwCodecAcceleration = SdkPreferenceUtil.getInstance().getString("HARDWARE_ACCELERATION", "1").equals("1");
        String VIDEO_CODEC;
        // CODED_FORMAT picks the video codec: "0" gives VP8, "1" gives VP9, "2" (the default)
        // gives H264, "3" gives H264 High, and any other value falls back to VP9.
        if ((SdkPreferenceUtil.getInstance().getString("CODED_FORMAT", "2")).equals("0")) {
            VIDEO_CODEC = "VP8";
        } else if ((SdkPreferenceUtil.getInstance().getString("CODED_FORMAT", "2")).equals("1")) {
            VIDEO_CODEC = "VP9";
        } else if ((SdkPreferenceUtil.getInstance().getString("CODED_FORMAT", "2")).equals("2")) {
            VIDEO_CODEC = "H264";
        } else if ((SdkPreferenceUtil.getInstance().getString("CODED_FORMAT", "2")).equals("3")) {
            VIDEO_CODEC = "H264 High";
        } else {
            VIDEO_CODEC = "VP9";
        }

        String AUDIO_CODEC;
        // ACOUSTIC_CODE "0" (the default) selects opus, and any other value selects ISAC.
        if ((SdkPreferenceUtil.getInstance().getString("ACOUSTIC_CODE", "0")).equals("0")) {
            AUDIO_CODEC = "opus";
        } else if ((SdkPreferenceUtil.getInstance().getString("ACOUSTIC_CODE", "0")).equals("1")) {
            AUDIO_CODEC = "ISAC";
        } else {
            AUDIO_CODEC = "ISAC";
        }
        SdkInterfaceManager.getHostApplicationItf().addlog(new StringBuilder().append("HARDWARE_ACCELERATION:").append(hwCodecAcceleration).append(",CODED_FORMAT=").append(VIDEO_CODEC).append(",ACOUSTIC_CODE=").append(AUDIO_CODEC).toString());

        // These preferences must hold decimal integers. Integer.valueOf throws
        // NumberFormatException for anything else, which leaves initCall after setHungup(false)
        // has already run.
        int VIDEO_FPS = Integer.valueOf(SdkPreferenceUtil.getInstance().getString("VIDEO_FPS", "3")); //  视频帧率
        int VIDEO_BITRATE = Integer.valueOf(SdkPreferenceUtil.getInstance().getString("VIDEO_BITRATE", "0")); //  视频比特率
        int AUDIO_BITRATE = Integer.valueOf(SdkPreferenceUtil.getInstance().getString("AUDIO_BITRATE", "0")); //   音频比特率

        // Boolean.valueOf gives true only for "true" in any letter case. Any other stored text,
        // including a typo, reads as false.
        boolean NOAUDIOPROCESSING = Boolean.valueOf(SdkPreferenceUtil.getInstance().getString("NOAUDIOPROCESSING", "false"));
        boolean AECDUMP = Boolean.valueOf(SdkPreferenceUtil.getInstance().getString("AECDUMP", "false")); // 通话时启用aecdump
        boolean OPENSLES = Boolean.valueOf(SdkPreferenceUtil.getInstance().getString("OPENSLES", "false")); // 通话时启用OpenSl
        boolean BUILT_IN_AEC = Boolean.valueOf(SdkPreferenceUtil.getInstance().getString("BUILT_IN_AEC", "false"));
        boolean BUILT_IN_AGC = Boolean.valueOf(SdkPreferenceUtil.getInstance().getString("BUILT_IN_AGC", "false"));
        boolean BUILT_IN_NS = Boolean.valueOf(SdkPreferenceUtil.getInstance().getString("BUILT_IN_NS", "false"));

        // 噪声等级调节
        boolean Audio_level_control = Boolean.valueOf(SdkPreferenceUtil.getInstance().getString("LEVEL_CONTROL", "true"));

        Log.e("sub", "fps=" + VIDEO_FPS + ",vb=" + VIDEO_BITRATE + ",ab=" + AUDIO_BITRATE);
        Log.e("sub", "NOAUDIOPROCESSING=" + NOAUDIOPROCESSING);
        Log.e("sub", "AECDUMP=" + AECDUMP);
        Log.e("sub", "OPENSLES=" + OPENSLES);
        Log.e("sub", "BUILT_IN_AEC=" + BUILT_IN_AEC);
        Log.e("sub", "BUILT_IN_AGC=" + BUILT_IN_AGC);
        Log.e("sub", "BUILT_IN_NS=" + BUILT_IN_NS);
        Log.e("sub", "LEVEL_CONTROL=" + Audio_level_control);

        // Video is always enabled here. Width and height come from the caller, and every other
        // value comes from the preferences read above.
        peerConnectionParameters = new PeerConnectionParameters(videoCallEnabled, false,
                false, VIDEO_RESOLUTION_WIDTH, VIDEO_RESOLUTION_HEIGHT, VIDEO_FPS, VIDEO_BITRATE, VIDEO_CODEC,
                hwCodecAcceleration, true,
                AUDIO_BITRATE, AUDIO_CODEC,
                NOAUDIOPROCESSING, AECDUMP, OPENSLES, BUILT_IN_AEC, BUILT_IN_AGC, BUILT_IN_NS, Audio_level_control);

        // initPeerConnection runs first. The renderer is then bound to the new EGL context, and
        // the factory receives that same renderer and EglBase, so the local preview and the
        // factory share one rendering context.
        peerConnectionClient = SdkInterfaceManager.getQMRtcItf();
        rootEglBase = EglBase.create();
        peerConnectionClient.initPeerConnection();
        localRender.init(this.rootEglBase.getEglBaseContext(), null);
        localRender.setZOrderMediaOverlay(true);
        localRender.setEnableHardwareScaler(true);
        peerConnectionClient.createPeerConnectionFactory(mContext,
                localRender, this.rootEglBase, peerConnectionParameters);
        // mContext is assigned only after the factory exists. Everything that posts to the UI
        // thread or fetches system services depends on this assignment.
        this.mContext = mContext;
        peerConnectionCreated = true;
        // The task runs on the Timer's own thread, first at once and then every 5000 ms, which is
        // why closing a peer goes through onChannelClose, which posts to the UI thread.
        timerHeartBeat = new Timer();

        timerHeartBeat.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked on every tick, because hang-ups cancel the timer on the UI thread and a
                // tick may already be running.
                if (isHungup()) {
                    return;
                }
                List<Long> is = null;
                try {
                    is = new ArrayList<Long>();
                    // Read once per tick. A non-null "startemCall" entry keeps failing or silent
                    // peers while no video call has started.
                    Object callOBJ = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("startemCall");
                    if (heartNumMap == null) {
                        return;
                    }
                    if (heartNumMap.size() == 0) {
                        return;
                    }
                    for (Map.Entry<Long, Integer> entry : heartNumMap.entrySet()) {
                        // Peers with fewer than 5 unanswered heartbeats get a type-1015
                        // notification and an increment. Starting from 0 when the connection is
                        // created, ticks at 0, 5, 10, 15 and 20 seconds raise the count to 5. If
                        // nothing resets it, the tick at 25 seconds takes the else branch below.
                        if (entry.getValue() < 5) {// callHeart
                            try {
                                CallHeartNotification notification = new CallHeartNotification();
                                notification.setNotify_type(1015);
                                String topic = "";
                                // The peer's topic is looked up by friend id, and the last match
                                // wins. When no peer matches, the topic stays empty, nothing is
                                // sent, and the count is still incremented.
                                if (peer_info_list != null) {
                                    for (int i = 0; i < peer_info_list.size(); i++) {
                                        if (peer_info_list.get(i) != null && entry.getKey() == peer_info_list.get(i).getFriend_id()) {
                                            topic = peer_info_list.get(i).getTopic_tome();
                                        }
                                    }
                                }
                                // When the host reports BLE_CONNECTED as "1", the heartbeat
                                // carries device status "xjb" and a rotation taken from the
                                // TurnScreen preference: "0" gives "positive", and any other value
                                // gives "reverse".
                                Object o = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("BLE_CONNECTED");
                                if (o != null) {
                                    if (String.valueOf(o).equals("1")) {
                                        notification.setDev_status("xjb");
                                        String turnscreen = SdkPreferenceUtil.getInstance().getString("TurnScreen", "0");
                                        if (turnscreen.equals("0")) {
                                            notification.setDev_rotation("positive");
                                        } else
                                            notification.setDev_rotation("reverse");
                                    }
                                }

                                if (!topic.equals(""))
                                    SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic, notification);
                                // Writing to the ConcurrentHashMap while iterating its entry set
                                // is allowed, because its iterators are weakly consistent and
                                // never throw ConcurrentModificationException.
                                heartNumMap.put(entry.getKey(), entry.getValue() + 1);
                            } catch (Exception e) {
                                SdkInterfaceManager.getHostApplicationItf().addlog("callheart:" + e.getMessage());
                                // A failed send does not end the call on its own. The peer is
                                // either kept, or marked for closing with tag 1 and queued for
                                // removal from the heartbeat map after the loop.
                                Object service = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");

                                // Both alternatives require callOBJ to be non-null and no video
                                // call yet. So the peer is kept exactly when a "startemCall" entry
                                // exists and ICE has not connected, and is closed otherwise.
                                if ((service != null && ((List<FriendInfo>) service).size() > 0 && CallUtils.getAgencyService(entry.getKey()) != null && !isInVideoCall() && callOBJ != null) || (callOBJ != null && !isInVideoCall())) {

                                } else {
                                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("timerHeart", "1");
                                    onChannelClose(entry.getKey(), 0x01);
                                    is.add(entry.getKey());
                                }

                            }

                        } else {
                            // The count has reached 5. The peer is kept when a matching agency
                            // service is registered or "startemCall" is set, in either case only
                            // before the video call starts; otherwise "timerHeart" is flagged and
                            // the peer is closed with tag 2.
                            Object service = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");

                            if ((service != null && ((List<FriendInfo>) service).size() > 0 && CallUtils.getAgencyService(entry.getKey()) != null && !isInVideoCall()) || (callOBJ != null && !isInVideoCall())) {

                            } else {
                                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("timerHeart", "1");
                                onChannelClose(entry.getKey(), 0x02);
                                is.add(entry.getKey());
                            }

                        }

                    }
                } catch (Exception e) {
                }

                // Closed ids are removed only after the loop, so each one leaves the heartbeat
                // map, and the next tick does not process it again.
                try {
                    if (is != null) {
                        Iterator it = is.iterator();
                        while (it.hasNext()) {
                            long uid = (long) it.next();
                            heartNumMap.remove(uid);
                        }
                    }
                } catch (Exception e) {
                }

            }
        }, 0, 5000);
    }


    /**
     * Sends the stored offer again on the UI thread. Nothing is sent after a hang-up, on the
     * answering side, or once ICE has connected, because localSdp is null in all of those cases.
     */
    public void reSendOffer(final FriendInfo peer_info) {
        long delta = System.currentTimeMillis() - callStartedTimeMs;
        final long fDelta = delta;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("sub",
                        "reSending " + (localSdp != null ? localSdp.type : null) + ", delay=" + fDelta + "ms");
                if (isHungup()) {
                    return;
                }
                if (localSdp != null) {
                    sendOfferSdp(peer_info, localSdp);
                }
            }
        });
    }

    /**
     * Sends every stored local candidate again to this peer, in the order they were gathered. The
     * list is null after ICE connection or a hang-up, so nothing is sent then.
     */
    public void reSendCandidate(final FriendInfo peer_info) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (localCandidateList != null) {
                    for (IceCandidate localCandidate : localCandidateList) {
                        sendLocalIceCandidate(peer_info, localCandidate);
                    }
                }
            }
        });
    }

    /**
     * Adds the friend to waiting_uids and posts a 60-second timeout for it. The handler is created
     * on the calling thread's looper; startCall reaches this on the UI thread. With a null info,
     * it only makes sure the list and the handler exist.
     */
    private void initWaitHandler(FriendInfo info) {
        if (waiting_uids == null) {
            waiting_uids = new ArrayList<Long>();
        }
        if (info != null) {
            Log.e("sub", "waiting_uids=" + info.getFriend_id());
            waiting_uids.add(info.getFriend_id());
        }

        // A new handler raises the generation id before it is created, so timeouts posted under
        // the previous id can no longer match.
        if (waitHandler == null) {
            waithandlerId++;
            waitHandler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message arg0) {
                    // what carries the waithandlerId value from when the message was posted. Each
                    // hang-up and each new handler bumps the id, so only timeouts posted during
                    // the current call can match. Ones left from earlier calls are ignored.
                    if (arg0.what == waithandlerId) {

                        // obj holds the boxed friend id, so the comparison below is made on its
                        // decimal text, for example 42 against "42".
                        String msg = arg0.obj.toString();
                        // Each waiting id that matches fires the timeout listener with the peer's
                        // topic and then closes the channel with tag 3. An unset listener throws
                        // inside the try, which is swallowed, and the channel is still closed.
                        for (int i = 0; i < waiting_uids.size(); i++) {
                            if (waiting_uids.get(i) == null) {
                                continue;
                            }
                            long u = waiting_uids.get(i);
                            String uid = String.valueOf(u);
                            if (uid.equals(msg)) {
                                try {
                                    List<FriendInfo> infos = getPeer_info_list();
                                    for (FriendInfo info : infos) {
                                        if (info.getFriend_id() == u) {
                                            CallUtils.this.callTimeOutListener.getCallTimeOut(info.getTopic_tome() + "");
                                        }
                                    }
                                } catch (Exception e) {
                                }

                                Log.e("sub", "onChannelClose2");
                                onChannelClose(u, 0x03);
                            }
                        }
                    }

                    return false;
                }
            });
        }
        // The message carries the generation id that is current at posting time.
        if (info != null) {
            Message message = new Message();
            message.what = waithandlerId;
            message.obj = info.getFriend_id();
            waitHandler.sendMessageDelayed(message, 60 * 1000);
        }
    }

    /**
     * Looks up the host's "agencyService" list and returns the first entry with this friend id, or
     * null when there is no list or no match.
     */
    public static FriendInfo getAgencyService(Long uid) {
        List<FriendInfo> services = (List<FriendInfo>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
        if (services != null) {
            for (FriendInfo info : services) {
                if (info.getFriend_id() == uid) {
                    return info;
                }
            }
        }
        return null;
    }

    public List<String> getCallnamelist() {
        return callnamelist;
    }

    /**
     * Matches the argument against each peer's topic, not its friend id. It returns the first
     * match's user name, or an empty string when none matches.
     */
    public String getFriendNameById(String friendId) {
        String friendName = "";
        for (FriendInfo info : peer_info_list) {
            if (info.getTopic_tome().equals(friendId)) {
                friendName = info.getUser_name();
                break;
            }
        }
        return friendName;
    }

    /**
     * Can be called from the timer thread or the handler, so the decision runs on the UI thread.
     * If posting fails, for example while mContext is still null before initCall, the whole call
     * is reset through hangUpByNoContext.
     */
    public void onChannelClose(final long uid, final int tag) {

        SdkInterfaceManager.getHostApplicationItf().addlog("onChannelClose:tag=" + tag + " uid=" + uid);
        try {
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    Log.d("sub", "onChannelClose:");
                    FriendInfo friend = null;
                    for (FriendInfo f : peer_info_list) {
                        if (f.getFriend_id() == uid) {
                            friend = f;
                            break;
                        }
                    }
                    if (friend == null) {
                        return;
                    }
                    // A callee that never connected ends the whole call with tag 1, whichever peer
                    // failed.
                    if (isConnected() == false && !isCallOut()) {
                        hangUp(0x01);
                    } else {
                        // Otherwise the whole call ends only when no more than the attendants plus
                        // one peer remain. For example, with 3 peers and no attendants, 3 > 1, so
                        // only this peer is dropped with tag 3; with 1 peer, 1 <= 1, so everything
                        // ends with tag 2.
                        if (peer_info_list.size() <= (getRev_attent().size() + 1)) {
                            hangUp(0x02);
                        } else {
                            hangUp(friend, 0x03);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Falls back to a reset that needs no Activity and sends no bye.
            ThrowableExtension.printStackTrace(e);
            hangUpByNoContext();
        }

    }


    public void setVideoEnabled(boolean enable) {
        peerConnectionClient.setVideoEnabled(enable);
    }

    /**
     * The ICE server list is replaced on every call, but only the first remote SDP per uid is
     * kept, so repeated offers from a peer do not overwrite the one used for the answer.
     */
    public void setSignalingParameters(long uid, LinkedList<IceServer> list,
                                       SessionDescription sdp) {
        iceServers = list;
        if (sdpMap.get(uid) == null) {
            sdpMap.put(uid, sdp);
        }

    }

    /**
     * Runs on the caller's thread. It sends bye and clears the per-peer bookkeeping like
     * hangUp(friend, tag), but it does not remove the peer from peer_info_list and fires no bye
     * callbacks. sendBye also drops the peer's heartbeat count.
     */
    public void sendByeToService(FriendInfo friendInfo) {
        try {
            sendBye(friendInfo);
            sdpMap.remove(friendInfo.getFriend_id());
            calling_uids.remove(friendInfo.getFriend_id());
            rev_offer_uids.remove(friendInfo.getFriend_id());
            waiting_uids.remove(friendInfo.getFriend_id());

            if (peerConnectionClient == null) {
                return;
            }
            // In isamhg mode the peer's connection is kept open after the bye.
            if (isamhg() == false) {
                peerConnectionClient.close(friendInfo.getFriend_id());
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Ends the call with one peer on the UI thread: bye, per-peer bookkeeping, connection close,
     * bye callback and finally removal from the peer list. Other peers keep their connections.
     */
    public void hangUp(final FriendInfo friendInfo, final int tag) {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                SdkInterfaceManager.getHostApplicationItf().addlog("hungUp tag:" + tag + " uid:" + friendInfo.getFriend_id());
                try {
                    sendBye(friendInfo);
                    heartNumMap.remove(friendInfo.getFriend_id());
                    sdpMap.remove(friendInfo.getFriend_id());
                    calling_uids.remove(friendInfo.getFriend_id());
                    rev_offer_uids.remove(friendInfo.getFriend_id());
                    waiting_uids.remove(friendInfo.getFriend_id());
                } catch (Exception e) {
                }

                // After a full hang-up the client is null, so this returns before the callbacks
                // and before the peer is removed from the list.
                if (peerConnectionClient == null) {
                    return;
                }
                if (isamhg() == false) {
                    peerConnectionClient.close(friendInfo.getFriend_id());
                }

                if (isMonitoringCall()) {
                    // The monitoring call is taken from the host's "in_call" entry first, then
                    // looked up by the current group id.
                    MonitoringCall out_call = (MonitoringCall) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("in_call");
                    if (out_call == null) {
                        out_call = MonitoringCall
                                .getInstance(CallUtils.getInst().getGroupId());
                    }
                    if (out_call != null) {
                        out_call.getBye(friendInfo.getFriend_id() + "");
                    }
                } else {
                    App.getInst().getCallBack().onBye(friendInfo.getTopic_tome() + "");// 电话的状态回调
                    App.getInst().getXJBCallBack().onBye(friendInfo.getFriend_id() + "");

                }
                // List.remove(Object) uses FriendInfo.equals, so it removes the element equal to
                // the instance passed in.
                peer_info_list.remove(friendInfo);

            }
        });


    }

    /**
     * Performs the same reset as hangUp(int), but on the caller's thread, without sending any bye,
     * reporting to the server or firing bye callbacks. onChannelClose uses it when it cannot reach
     * the UI thread.
     */
    public void hangUpByNoContext() {
        Log.e("sub", "hangUpByNoContext()");
        setHungup(true);
        localCandidateList = null;
        localSdp = null;
        if (timerHeartBeat != null) {
            timerHeartBeat.cancel();
            timerHeartBeat = null;
        }
        lanOrport = null;
        try {
            heartNumMap.clear();
            sdpMap.clear();
            calling_uids.clear();
            rev_offer_uids.clear();
            waitHandler = null;
            // The generation id wraps from 99999 back to 1, so stale timeout messages never match
            // the new value.
            if (waithandlerId == 99999) {
                waithandlerId = 1;
            } else {
                waithandlerId++;
            }
            waiting_uids.clear();
        } catch (Exception e) {
        }

        groupId = "";
        if (sdpMap != null) {
            sdpMap.clear();
        }
        if (peerConnectionClient != null) {
            peerConnectionClient.close();
            peerConnectionClient = null;
        }

        if (attendants != null) {
            attendants.clear();
        }
        if (netWorkSpeedUtils != null) {
            netWorkSpeedUtils.stopShowNetSpeed();
            netWorkSpeedUtils = null;
        }
        initMonitor = false;
        isThreePartyCall = false;

        if (peer_info_list != null) {
            peer_info_list.clear();
        }

        if (iceServers != null) {
            iceServers.clear();
            iceServers = null;
        }
        isSending = false;
        if (audioManager != null) {
            audioManager.a(); // 释放音频模块
            audioManager = null;
        }

        if (am != null) {
            am = null;
        }

        if (iceCandidatesMap != null) {
            iceCandidatesMap.clear();
            iceCandidatesMap = null;
        }
        peerConnectionCreated = false;
        if (timerHeartBeat != null) {
            timerHeartBeat.cancel();
            timerHeartBeat = null;
        }
        if (rootEglBase != null) {
            rootEglBase = null;
        }
        if (cpuMonitor != null) {
            cpuMonitor.pause();
        }

        try {
            Object productId = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("productId");
            if (productId != null) {
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("productId");
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        disconnect();
    }

    // Hangup current call.
    public void hangUp(final int tag) {

        // Incremented on the caller's thread before the teardown is posted.
        PingUtil.pingId++;

        mContext.runOnUiThread(new Runnable() {
            public void run() {
                SdkInterfaceManager.getHostApplicationItf().addlog("hungUp tag:" + tag);
                // Marked hung up first, so that callbacks arriving during the teardown return
                // early.
                setHungup(true);
                localCandidateList = null;
                localSdp = null;
                // This runnable is already on the UI thread, so runOnUiThread inside sendByeAll
                // runs the bye loop at once, before peer_info_list is cleared further down.
                sendByeAll();
                if (timerHeartBeat != null) {
                    timerHeartBeat.cancel();
                    timerHeartBeat = null;
                }
                lanOrport = null;
                try {
                    heartNumMap.clear();
                    sdpMap.clear();
                    calling_uids.clear();
                    rev_offer_uids.clear();
                    waitHandler = null;
                    if (waithandlerId == 99999) {
                        waithandlerId = 1;
                    } else {
                        waithandlerId++;
                    }
                    waiting_uids.clear();
                } catch (Exception e) {
                }
                // Builds a list of peer ids with a leading separator, so ids 7 and 9 give "|7|9".
                String uids = "";
                for (FriendInfo info : peer_info_list) {
                    uids += "|" + info.getFriend_id();
                }
                try {
                    // Reported before groupId is reset, so the "byeall" record carries the call's
                    // group id. Failures are ignored.
                    UploadComonMethod.reportSignalling(groupId, SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "", uids + "", "byeall");
                } catch (Exception e) {
                }

                // Reset only after the report above has used it.
                groupId = "";
                if (sdpMap != null) {
                    sdpMap.clear();
                }
                // Closing the client with no argument ends every peer connection at once, unlike
                // the per-peer close.
                if (peerConnectionClient != null) {
                    peerConnectionClient.close();
                    peerConnectionClient = null;
                }

                if (attendants != null) {
                    attendants.clear();
                }

                if (netWorkSpeedUtils != null) {
                    netWorkSpeedUtils.stopShowNetSpeed();
                    netWorkSpeedUtils = null;
                }
                initMonitor = false;
                isThreePartyCall = false;

                if (iceServers != null) {
                    iceServers.clear();
                    iceServers = null;
                }

                if (audioManager != null) {
                    audioManager.a(); // 释放音频模块
                    audioManager = null;
                }

                if (am != null) {
                    am = null;
                }

                if (iceCandidatesMap != null) {
                    iceCandidatesMap.clear();
                    iceCandidatesMap = null;
                }
                peerConnectionCreated = false;
                if (timerHeartBeat != null) {
                    timerHeartBeat.cancel();
                    timerHeartBeat = null;
                }
                if (rootEglBase != null) {
                    rootEglBase = null;
                }
                if (cpuMonitor != null) {
                    cpuMonitor.pause();
                }
                // An empty id in the bye callback stands for the whole call rather than a single
                // peer.
                if (isMonitoringCall()) {
                    MonitoringCall out_call = (MonitoringCall) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("in_call");
                    if (out_call == null) {
                        out_call = MonitoringCall
                                .getInstance(CallUtils.getInst().getGroupId());
                    }
                    // Without a monitoring call instance no bye is reported, but the rest of the
                    // reset below still runs.
                    if (out_call != null) {
                        out_call.getBye("");
                    }
                } else {
                    try {
                        App.getInst().getCallBack().onBye("");// 电话的状态回调
                        App.getInst().getXJBCallBack().onBye("");
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                isSending = false;
                if (peer_info_list != null) {
                    peer_info_list.clear();
                }
                try {
                    Object productId = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("productId");
                    if (productId != null) {
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("productId");
                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                disconnect();
            }
        });
    }


    int timenum = 1;

    /**
     * Sends {"type":"bye"} as a type-2001 notification to every non-null peer topic, on the UI
     * thread. Unlike sendBye(FriendInfo), it leaves heartNumMap untouched.
     */
    public void sendByeAll() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                jsonPut(json, "type", "bye");
                WebRtcIIExpNotification notification = new WebRtcIIExpNotification();

                notification.setNotify_type(2001);
                notification.setMsg(json.toString());

                for (int i = 0; i < peer_info_list.size(); i++) {
                    if (peer_info_list.get(i) != null) {
                        SdkInterfaceManager.getHostApplicationItf().addlog("send Bye " + peer_info_list.get(i).getFriend_id());
                        SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(
                                peer_info_list.get(i).getTopic_tome(), notification);
                    }
                }
                Log.d("sub", "sendBye:" + json.toString());
            }
        });
    }

    /**
     * Sends bye to a raw topic. With no peer id at hand, the heartbeat map is not touched.
     */
    public void sendBye(String topic) {
        JSONObject json = new JSONObject();
        jsonPut(json, "type", "bye");
        WebRtcIIExpNotification notification = new WebRtcIIExpNotification();
        notification.setNotify_type(2001);
        notification.setMsg(json.toString());
        SdkInterfaceManager.getHostApplicationItf().addlog("send Bye " + topic);
        SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic, notification);
    }

    /**
     * Sends bye to the peer's topic, then removes its heartbeat count so the timer stops probing
     * it.
     */
    public void sendBye(FriendInfo peer_info) {
        JSONObject json = new JSONObject();
        jsonPut(json, "type", "bye");
        WebRtcIIExpNotification notification = new WebRtcIIExpNotification();

        notification.setNotify_type(2001);
        notification.setMsg(json.toString());
        SdkInterfaceManager.getHostApplicationItf().addlog("send Bye " + peer_info.getFriend_id());
        SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(peer_info.getTopic_tome(), notification);
        heartNumMap.remove(peer_info.getFriend_id());
    }

    /**
     * Switches only when the device reports at least two cameras and a call client exists;
     * otherwise it does nothing.
     */
    public void cameraSwitch() {
        if (Camera.getNumberOfCameras() >= 2 && peerConnectionClient != null) {
            peerConnectionClient.switchCamera();
        }
    }

    /**
     * Resets the flags that onChannelClose and onIceConnected read, and clears the name list.
     */
    private void disconnect() {
        callnamelist.clear();
        setConnected(false);
        setInVideoCall(false);
    }

    /**
     * Updates every listed entry with this friend id, not just the first.
     */
    public void setDev_state(Long uid, String dev_status) {
        if (peer_info_list != null) {
            for (int i = 0; i < peer_info_list.size(); i++) {
                if (peer_info_list.get(i) != null && uid == peer_info_list.get(i).getFriend_id()) {
                    peer_info_list.get(i).setDev_status(dev_status);
                }
            }
        }
    }

    private void onAudioManagerChangedState() {
    }

    private void onAudioManagerDevicesChanged(
            final a_2.a_3 device, final Set<a_2.a_3> availableDevices) {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isSending() {
        return isSending;
    }

    public void setSending(boolean isSending) {
        this.isSending = isSending;
    }

    /**
     * Sets isSending right away, then does the rest on the UI thread. The renderer is bound again
     * to the EGL context from initCall, and any exception from that, such as an already
     * initialised renderer, is ignored.
     */
    public void startCall(final SurfaceViewRenderer localRender, final FriendInfo friend, final boolean isCallOut) {
        isSending = true;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    localRender.init(rootEglBase.getEglBaseContext(), null);
                    localRender.setEnableHardwareScaler(true);
                    localRender.setZOrderMediaOverlay(true);
                } catch (Exception e) {
                }
                // In isamhg mode on a "yjh.device" start mode, the friend argument is ignored and
                // the targets come from the host's friend list instead.
                if (isamhg() && PluginCommon.start_mode.equals("yjh.device")) {
                    // Call every friend of type 10 or 11; the one with our own phone number goes first.
                    List<FriendInfo> friends = SdkInterfaceManager.getHostApplicationItf().get_friendList();
                    try {
                        List<FriendInfo> targets = new ArrayList<FriendInfo>();
                        for (FriendInfo info : friends) {
                            // Only the low six bits of the flag count, so a flag of 0x4A (74)
                            // gives 74 & 0x3f = 10 and the friend is included.
                            if ((info.getFriend_flag() & 0x3f) != 10 && (info.getFriend_flag() & 0x3f) != 11) {
                                continue;
                            }
                            if (info.getUser_tel() != null && info.getUser_tel().equals(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel())) {
                                // The friend with our own phone number goes to the front, so its
                                // connection is created first. A friend without a phone number
                                // keeps its place in the list.
                                targets.add(0, info);
                                continue;
                            }
                            targets.add(info);
                        }
                        // Each target gets its own connection. Targets already in calling_uids are
                        // skipped inside onConnectedToRoomInternal.
                        if (targets.size() > 0) {
                            for (FriendInfo info : targets) {
                                onConnectedToRoomInternal(localRender, info, isCallOut);
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    onConnectedToRoomInternal(localRender, friend, isCallOut);
                }
            }
        });
    }

    public boolean isThreePartyCall() {
        return isThreePartyCall;
    }

    /**
     * Creates one peer connection for the friend and starts the offer or answer for it. Callbacks
     * bound to that friend drive the rest of the signalling.
     */
    private void onConnectedToRoomInternal(final SurfaceViewRenderer localRender,
                                           final FriendInfo friend,
                                           final boolean isCallOut
    ) {

        if (isHungup()) {
            return;
        }
        // A second call for the same friend id does nothing, so duplicate start requests cannot
        // create two connections.
        for (long uid : calling_uids) {
            if (uid == friend.getFriend_id()) {
                return;
            }
        }

        // The id is recorded before the connection is created. An early return or a caught failure
        // below still leaves it marked as calling until a hang-up.
        calling_uids.add(friend.getFriend_id());

        Log.e("sub", "Creating peer connection,isCallout:" + isCallOut);

        // The callbacks capture this friend, and each re-posts its work to the UI thread, checking
        // the hung-up flag both before posting and again inside the posted work.
        final PeerConnectionEvents mPeerConnectionEvents = new PeerConnectionEvents() {
            private FriendInfo f = friend;

            // The local description is sent as an offer on the calling side and as an answer
            // otherwise. Only offers are kept in localSdp for reSendOffer.
            @Override
            public void onLocalDescription(final Object f_sdp) {
                JSONObject json = new JSONObject();
                jsonPut(json, "sdp", ((SessionDescription) f_sdp).description);
                Log.e("sub", "sendSdp=" + f.getTopic_tome() + "==" + json.toString());
                if (isHungup()) {
                    return;
                }

                final long delta = System.currentTimeMillis() - callStartedTimeMs;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("sub",
                                    "Sending " + ((SessionDescription) f_sdp).type + ", delay=" + delta + "ms");
                            SdkInterfaceManager.getHostApplicationItf().addlog("onLocalDescription:" + f.getFriend_id() + ":" + isCallOut);
                        } catch (Exception e) {
                        }
                        if (isHungup()) {
                            return;
                        }
                        if (isCallOut) {
                            localSdp = (SessionDescription) f_sdp;
                            if (f != null) {
                                sendOfferSdp(f, (SessionDescription) f_sdp);
                            }
                        } else {
                            if (f != null) {
                                sendAnswerSdp(f, ((SessionDescription) f_sdp));
                            }
                        }
                    }
                });
            }

            // Each local candidate is kept for reSendCandidate and sent to the peer right away, on
            // the UI thread.
            @Override
            public void onIceCandidate(final Object f_candidate) {
                if (isHungup()) {
                    return;
                }
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        if (localCandidateList == null) {
                            localCandidateList = new ArrayList<IceCandidate>();
                        }
                        localCandidateList.add((IceCandidate) f_candidate);
                        sendLocalIceCandidate(f, (IceCandidate) f_candidate);
                    }
                });
            }

            @Override
            public void onIceCandidatesRemoved(final Object[] candidates) {
            }

            // The first ICE connection of a peer ends its pending timeout, starts monitoring, and
            // notifies either the monitoring call or the app callbacks.
            @Override
            public void onIceConnected() {
                if (isHungup()) {
                    return;
                }
                final long delta = System.currentTimeMillis() - callStartedTimeMs;
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.e("sub", "ICE connected, delay=" + delta + "ms");

                        // The replay buffers are cleared once connected, so reSendOffer and
                        // reSendCandidate have nothing left to send.
                        localCandidateList = null;// 清空收集的candicate
                        localSdp = null;
                        SdkInterfaceManager.getHostApplicationItf().addlog("iceconnect:" + f.getFriend_id());
                        // Only the first peer to connect records the start time and sends the
                        // "iceconnected" report.
                        if (!isInVideoCall()) {
                            inVideoCall = true;
                            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            startTimeMillis = System.currentTimeMillis();
                            startTime = sDateFormat.format(new Date(startTimeMillis));

                            try {
                                UploadComonMethod.reportSignalling(groupId, SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "", f.getFriend_id() + "", "iceconnected");
                            } catch (Exception e) {
                            }

                        }

                        if (isMonitoringCall()) {
                            MonitoringCall out_call = MonitoringCall
                                    .getInstance(f.getFriend_id());
                            if (out_call == null) {
                                out_call = MonitoringCall
                                        .getInstance(CallUtils.getInst().getGroupId());
                            }
                            // Without a monitoring call this returns, which skips setConnected,
                            // callConnected and the removal from waiting_uids, so the 60-second
                            // timeout for this peer stays armed.
                            if (out_call == null) {
                                return;
                            }
                            out_call.getConnected(f);
                        } else {
                            App.getInst().getCallBack().connected(f.getTopic_tome());
                            App.getInst().getXJBCallBack().connected(f);
                        }

                        setConnected(true);
                        callConnected();
                        // More than one listed peer at the moment this peer connects marks the
                        // call as three-party.
                        if (getPeer_info_list() != null && getPeer_info_list().size() > 1) {
                            isThreePartyCall = true;
                        }
                        try {
                            // Leaving the waiting list makes the pending 60-second timeout for
                            // this peer do nothing.
                            waiting_uids.remove(f.getFriend_id());
                        } catch (Exception e) {
                        }
                    }
                });
            }

            // Only reports the disconnection to the server. No hang-up is started from here.
            @Override
            public void onIceDisconnected() {
                if (isHungup()) {
                    return;
                }
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d("sub", "onIceDisconnected:");
                        try {
                            UploadComonMethod.reportSignalling(groupId, SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "", f.getFriend_id() + "", "IceDisconnected");
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onPeerConnectionClosed() {
                if (isHungup()) {
                    return;
                }
            }

            // Stats are processed on the UI thread. Any failure is printed and does not affect the
            // call.
            @Override
            public void onPeerConnectionStatsReady(final Object[] f_reports) {

                if (isHungup()) {
                    return;
                }
                mContext.runOnUiThread(() -> {
                    Log.d("sub", "onPeerConnectionStatsReady:");
                    try {
                        updateEncoderStatistics((StatsReport[]) f_reports);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                });

            }

            public void onPeerConnectionError(final String description) {
                if (isHungup()) {
                    return;
                }
                mContext.runOnUiThread(() -> Log.d("sub", "onPeerConnectionError:" + description));
            }
        };
        for (int i = 0; i < peer_info_list.size(); i++) {
            SdkInterfaceManager.getHostApplicationItf().addlog("peer_info=" + i + ":" + ((peer_info_list != null && peer_info_list.get(i) != null) ? peer_info_list.get(i).getFriend_id() : "null"));
        }
        if (isHungup()) {
            return;
        }
        // A missing renderer stops here, after the id is already in calling_uids but before any
        // timeout or heartbeat is set up.
        if (localRender == null) {
            SdkInterfaceManager.getHostApplicationItf().addlog("renderer==null!!!!!!");
            return;
        }
        Log.e("sub", "createPeerConnection...start");
        try {
            // A "qzzf" preference of "1" restricts ICE to relay candidates. Any other value allows
            // every candidate type.
            if (SdkPreferenceUtil.getInstance().getString("qzzf", "0").equals("1")) {
                SdkInterfaceManager.getHostApplicationItf().addlog("call RELAY");
                peerConnectionClient.createPeerConnection(friend.getFriend_id(), localRender,
                        iceServers, PeerConnection.IceTransportsType.RELAY,
                        isCallOut, mPeerConnectionEvents);
            } else {
                SdkInterfaceManager.getHostApplicationItf().addlog("call ALL");
                peerConnectionClient.createPeerConnection(friend.getFriend_id(), localRender,
                        iceServers, PeerConnection.IceTransportsType.ALL,
                        isCallOut, mPeerConnectionEvents);
            }

            Log.e("sub", "pingtime:" + PingUtil.pingIceServer);
            UploadComonMethod.reportSignalling(CallUtils.getInst().getGroupId(), SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "", friend.getFriend_id() + "", "callin pingtime :" + PingUtil.pingIceServer);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }


        // Each new connection arms its 60-second timeout, starts its heartbeat count at 0 and
        // records the peer's name.
        initWaitHandler(friend);
        setiHeartNum(friend.getFriend_id(), 0);
        callnamelist.add(friend.getUser_name());
        // The offer is requested through SdkInterfaceManager.getQMRtcItf(), the same accessor
        // initCall used for peerConnectionClient. The resulting SDP comes back through
        // onLocalDescription.
        if (isCallOut) {
            SdkInterfaceManager.getHostApplicationItf().addlog("Creating OFFER...");
            SdkInterfaceManager.getQMRtcItf().createOffer(friend.getFriend_id());
        } else {
            SdkInterfaceManager.getHostApplicationItf().addlog("Creating ANSWER..." + sdpMap.get(friend.getFriend_id()));
            // An answer needs the stored remote offer. The remote description is set first, the
            // answer is created, and only then are buffered candidates applied.
            if (sdpMap.get(friend.getFriend_id()) != null) {
                peerConnectionClient.setRemoteDescription(friend.getFriend_id(), sdpMap.get(friend.getFriend_id()));

                Log.e("sub", "peerConnectionClient=" + peerConnectionClient + "," + friend.getFriend_id());
                peerConnectionClient.createAnswer(friend.getFriend_id());
                Log.e("sub", "iceCandidatesMap=" + iceCandidatesMap);
                if (iceCandidatesMap != null) {
                    List<IceCandidate> ics = iceCandidatesMap.get(friend.getFriend_id());
                    if (ics != null) {
                        for (IceCandidate i : ics) {
                            SdkInterfaceManager.getQMRtcItf().addRemoteIceCandidate(friend.getFriend_id(), i);
                        }
                        // The buffered list is emptied and its map entry removed, so the same
                        // candidates are not applied twice.
                        ics.clear();
                        iceCandidatesMap.remove(friend.getFriend_id());
                    }
                }
            } else {
                // Without a stored offer no answer is created here; the path only logs.
                SdkInterfaceManager.getHostApplicationItf().addlog("Creating Else" + sdpMap.get(friend.getFriend_id()));
            }
        }
        SdkInterfaceManager.getHostApplicationItf().addlog("Creating END...");
    }

    private StringBuffer monitorStrBuffer = new StringBuffer();


    public void setMonitorHandler(Handler monitorHandler) {
        this.monitorHandler = monitorHandler;
    }

    public Handler getMonitorHandler() {
        return monitorHandler;
    }

    public Activity getmContext() {
        return mContext;
    }

    /**
     * Called on each peer's ICE connection. It does nothing once the client has been cleared by a
     * hang-up.
     */
    private void callConnected() {

        if (peerConnectionClient == null) {
            Log.w("sub", "Call is connected in closed or error state");
            return;
        }
        // Network-speed display and periodic stats start once per call. initMonitor is reset only
        // by a hang-up.
        if (initMonitor == false) {
            netWorkSpeedUtils = new NetWorkSpeedUtils(mContext, monitorHandler);
            netWorkSpeedUtils.ShowNetSpeed();
            peerConnectionClient.getBaseState();
            peerConnectionClient.enableStatsEvents(true, STAT_CALLBACK_PERIOD);
            initMonitor = true;
        }
    }


    // Send local candidate.
    private void sendLocalIceCandidate(FriendInfo friend, IceCandidate candidate) {
        // The candidate goes out as {"type":"candidate","label":mline
        // index,"id":mid,"candidate":sdp,"groupId":...} in a type-2001 notification to the peer's
        // topic.
        JSONObject json = new JSONObject();
        jsonPut(json, "type", "candidate");
        jsonPut(json, "label", candidate.sdpMLineIndex);
        jsonPut(json, "id", candidate.sdpMid);
        jsonPut(json, "candidate", candidate.sdp);
        jsonPut(json, "groupId", getGroupId());
        WebRtcIIExpNotification notification = new WebRtcIIExpNotification();
        notification.setNotify_type(2001);
        notification.setMsg(json.toString());
        SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(friend
                .getTopic_tome(), notification);
        Log.d("sub", "sendLocalIceCandidate:" + json.toString());
        SdkInterfaceManager.getHostApplicationItf().addlog("send candidate");
    }

    /**
     * Builds the answer JSON with sdp, type, orientation, the current groupId and, when the host's
     * "needrecording" is "1", a needrecording flag. The current ICE servers are attached, and
     * isSending is cleared after sending.
     */
    private void sendAnswerSdp(FriendInfo friend, final SessionDescription sdp) {
        JSONObject json = new JSONObject();
        jsonPut(json, "sdp", sdp.description);
        jsonPut(json, "type", "answer");
        Log.e("sub", "lanOrport=" + lanOrport);
        if (lanOrport != null) {
            SdkInterfaceManager.getHostApplicationItf().addlog("orientation=" + lanOrport);
            jsonPut(json, "orientation", lanOrport);
        } else {
            // Without an orientation from lanOrport, the stored screen orientation is sent, with
            // "portrait" as the default.
            jsonPut(json, "orientation", SdkPreferenceUtil.getInstance().getString("screenOrientation", "portrait"));
        }

        // The answer sends whatever groupId is current and never generates one. An answerer that
        // has not been given a group id sends an empty string.
        jsonPut(json, "groupId", groupId);
        Object calltype = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("needrecording");
        if (calltype != null && ((String) calltype).equals("1")) {
            SdkInterfaceManager.getHostApplicationItf().addlog("needrecording");
            jsonPut(json, "needrecording", "1");
        }
        WebRtcIIExpNotification notification = new WebRtcIIExpNotification();
        notification.setNotify_type(2001);
        notification.setMsg(json.toString());
        if (iceServers != null) {
            notification.setIceServers(iceServers);
        }

        SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(friend.getTopic_tome(), notification);
        isSending = false;
        Log.d("sub", "sendSdpAnswer:" + friend.getTopic_tome() + ":" + json.toString());
        SdkInterfaceManager.getHostApplicationItf().addlog("send answer");
    }

    /**
     * When true, per-peer hang-ups leave the connection open, and startCall may call several
     * friends from the host's friend list.
     */
    boolean isamhg = false;

    public boolean isamhg() {
        return isamhg;
    }

    public void setIsamhg(boolean isamhg) {
        this.isamhg = isamhg;
    }


    /**
     * Notifies the listeners, then builds the offer JSON from the SDP and from host global-map
     * entries. "iscellphone", "serivcecall" and "isMcall" are removed once sent, so they apply to
     * a single offer. "productId", "isAudioCall" and "needrecording" are only read.
     */
    private void sendOfferSdp(FriendInfo peer_info, SessionDescription sdp) {
        try {
            getAgencyCallListener().perCall(peer_info.getFriend_id() + "");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Each listener call has its own try, so a failing or unset listener does not stop the
        // offer from being sent.
        try {
            getEmergentCallListener().perCall(peer_info.getFriend_id() + "");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        JSONObject json = new JSONObject();
        jsonPut(json, "sdp", sdp.description);
        jsonPut(json, "type", "offer");
        // Presence of the entry is enough, whatever its value, and it is removed after use.
        Object object = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("iscellphone");
        if (object != null) {
            SdkInterfaceManager.getHostApplicationItf().addlog("offertype=cellphone");
            jsonPut(json, "offertype", "cellphone");
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("iscellphone");
        }

        Log.e("sub", "lanOrport=" + lanOrport);
        if (lanOrport != null) {
            SdkInterfaceManager.getHostApplicationItf().addlog("orientation=" + lanOrport);
            jsonPut(json, "orientation", lanOrport);
        } else {
            jsonPut(json, "orientation", SdkPreferenceUtil.getInstance().getString("screenOrientation", "portrait"));
        }

        // productId stays in the host map until a hang-up removes it, so every offer in the call
        // carries it.
        Object productId = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("productId");
        if (productId != null) {
            SdkInterfaceManager.getHostApplicationItf().addlog("productId=" + productId);
            jsonPut(json, "productId", (String) productId);
        }

        // Sent only when the entry is a non-empty string, and removed after use.
        Object seriv = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("serivcecall");
        if (seriv != null && !((String) seriv).equals("")) {
            Log.e("sub", "serivcecall=" + seriv);
            SdkInterfaceManager.getHostApplicationItf().addlog("serivcecall");
            jsonPut(json, "serivcecall", (String) seriv);
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("serivcecall");
        }

        // A group id is generated only when none is set, so later offers in the same call reuse
        // it. The format is "<id>,<current millis><six-digit random>": id 42, millis 1000 and
        // random 7 give "42,1000000007". In "yjh.phone" mode the peer's id is used, otherwise our
        // own id.
        if (groupId.equals("")) {
            if (PluginCommon.start_mode.equals("yjh.phone")) {
                groupId = peer_info.getFriend_id() + ","
                        + System.currentTimeMillis()
                        + String.format("%06d", new Random().nextInt(999999));
            } else {
                groupId = SdkInterfaceManager.getHostApplicationItf().get_me().getId() + ","
                        + System.currentTimeMillis()
                        + String.format("%06d", new Random().nextInt(999999));
            }
        }


        // Every offer carries the group id, whether it was just generated or set earlier.
        jsonPut(json, "groupId", groupId);
        Object calltype = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("isMcall");
        if (calltype != null) {
            SdkInterfaceManager.getHostApplicationItf().addlog("Mcall");
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("isMcall");
            jsonPut(json, "isMcall", "1");
        }
        calltype = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("isAudioCall");
        if (calltype != null && ((String) calltype).equals("1")) {
            SdkInterfaceManager.getHostApplicationItf().addlog("AudioCall");
            jsonPut(json, "isAudioCall", "1");
        }
        calltype = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("needrecording");
        if (calltype != null && ((String) calltype).equals("1")) {
            SdkInterfaceManager.getHostApplicationItf().addlog("needrecording");
            jsonPut(json, "needrecording", "1");
        }

        WebRtcIIExpNotification notification = new WebRtcIIExpNotification();
        notification.setNotify_type(2001);
        notification.setMsg(json.toString());
        notification.setName(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name());
        notification.setTopic(SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
        // Attendants are attached only when this peer has a non-empty list.
        if (attendants.get(peer_info.getFriend_id()) != null && attendants.get(peer_info.getFriend_id()).size() > 0) {
            notification.setAttendants(attendants.get(peer_info.getFriend_id()));
        }

        if (iceServers != null) {
            notification.setIceServers(iceServers);
        }
        SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(peer_info.getTopic_tome(), notification);
        // The peer is recorded after sending, so the heartbeat and bye broadcasts can find its
        // topic. A peer already listed is not added twice.
        getInst().addPeerInfo(peer_info);
        isSending = false;
        Log.d("sub", "sendSdpOffer:" + peer_info.getTopic_tome() + ":" + json.toString());
        SdkInterfaceManager.getHostApplicationItf().addlog("send offer");

    }

    /**
     * Called when a remote description arrives from the other call party.
     */
    public void onRemoteDescription(final long uid, final SessionDescription sdp) {
        // The work is posted to the main looper, so the network thread that delivered the SDP
        // never touches call state directly.
        Handler handler = new Handler(SdkInterfaceManager.getHostApplicationItf().getApplication().getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                SdkInterfaceManager.getHostApplicationItf().addlog("remote sdp:" + uid + ":" + sdp.type);

                if (isHungup()) {
                    return;
                }

                // An ANSWER is reported as an accept, and the attendant bookkeeping is updated
                // before the remote description is applied. Any other type is treated as an
                // incoming call.
                if (sdp.type == SessionDescription.Type.ANSWER) {
                    // Stays 0 in monitoring mode and when the uid is not a listed peer, so the
                    // attendant lookup below then searches for id 0.
                    long attend_uid = 0;

                    if (isMonitoringCall()) {
                        List<FriendInfo> infos = getPeer_info_list();
                        for (FriendInfo info : infos) {
                            if (info.getFriend_id() != uid) {
                                continue;
                            }
                            MonitoringCall out_call = MonitoringCall
                                    .getInstance(info.getFriend_id());
                            if (out_call == null) {
                                out_call = MonitoringCall
                                        .getInstance(CallUtils.getInst().getGroupId());
                            }
                            if (out_call == null) {
                                return;
                            }
                            // In monitoring mode only an answer from the first listed peer is
                            // reported as an accept.
                            if (info.getFriend_id() == getPeer_info_list().get(0)
                                    .getFriend_id()) {
                                out_call.getAccept(info.getFriend_id() + "");
                            }
                            break;
                        }
                    } else {
                        List<FriendInfo> infos = getPeer_info_list();
                        for (FriendInfo info : infos) {
                            if (info.getFriend_id() != uid) {
                                continue;
                            }
                            attend_uid = info.getFriend_id();
                            App.getInst().getXJBCallBack().onAccept(info.getFriend_id() + "");

                            App.getInst().getCallBack().onAccept(info.getTopic_tome() + "");
                            break;
                        }
                    }
                    // An answering peer that was an expected attendant is removed from rev_attent.
                    // Otherwise every other peer is told about it with a 4010 notification.
                    int index = -1;
                    for (int i = 0; i < getRev_attent().size(); i++) {
                        if (attend_uid == getRev_attent().get(i).getUid()) {
                            index = i;
                            break;
                        }
                    }
                    // For example, with peers 7, 8 and 9, no attendants and an answer from 8,
                    // peers 7 and 9 each receive a 4010 with friendId "8".
                    if (index == -1) {
                        CallResNotification inviteNotification = new CallResNotification();
                        inviteNotification
                                .setSenderUid(SdkInterfaceManager.getHostApplicationItf().get_me().getId());
                        inviteNotification.setNotify_type(4010);
                        inviteNotification.setFriendId(attend_uid + "");
                        inviteNotification.setGroupId(CallUtils.getInst().getGroupId());
                        List<FriendInfo> peerinfo = CallUtils.getInst().getPeer_info_list();
                        for (FriendInfo info : peerinfo) {
                            if (info.getFriend_id() == attend_uid) {
                                continue;
                            }
                            SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(info.getTopic_tome(), inviteNotification);
                        }
                    } else {
                        getRev_attent().remove(index);
                    }

                    if (peerConnectionClient == null) {
                        return;
                    }
                    peerConnectionClient.setRemoteDescription(uid, sdp);
                } else {

                    // The offer is not applied here. The remote description for an incoming call
                    // comes from sdpMap when onConnectedToRoomInternal builds the answer.
                    setiHeartNum(uid, 0);

                    // Only a uid that is already listed leads to an invite callback. An offer from
                    // an unlisted peer is ignored apart from the heartbeat reset.
                    if (isMonitoringCall()) {
                        for (int i = 0; i < peer_info_list.size(); i++) {
                            if (uid == peer_info_list.get(i).getFriend_id()) {
                                MonitoringCall out_call = MonitoringCall
                                        .createInstance(getPeer_info_list().get(i), true);
                                if (out_call == null) {
                                    out_call = MonitoringCall
                                            .getInstance(getGroupId());
                                }
                                if (out_call == null) {
                                    return;
                                }
                                out_call.getInvite(getPeer_info_list().get(i)
                                        .getFriend_id() + "", getPeer_info_list());
                                out_call.initCall();
                                return;
                            }
                        }
                    } else {
                        for (int i = 0; i < peer_info_list.size(); i++) {
                            if (uid == peer_info_list.get(i).getFriend_id()) {

                                App.getInst().getXJBCallBack().onInvite(peer_info_list.get(i).getFriend_id() + "", getPeer_info_list());
                                App.getInst().getCallBack().onInvite(peer_info_list.get(i).getTopic_tome() + "", getOther_token());

                                break;
                            }
                        }

                    }
                }
            }
        });
    }

    /**
     * Called when an ICE candidate arrives from the other call party.
     */

    public void onRemoteIceCandidate(final long uid, final IceCandidate candidate) {
        // Posted to the main looper, the same thread the connections are driven from.
        Handler handler = new Handler(SdkInterfaceManager.getHostApplicationItf().getApplication().getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                // Candidates are buffered per peer while no factory exists. Any that arrive after
                // a hang-up are buffered too and wait until a later call drains them for the same
                // id or the next hang-up clears the map.
                if (!peerConnectionCreated) {
                    if (iceCandidatesMap == null) {
                        iceCandidatesMap = new ConcurrentHashMap<Long, List<IceCandidate>>();
                    }
                    List<IceCandidate> ics = iceCandidatesMap.get(uid);
                    if (ics == null) {
                        ics = new LinkedList<IceCandidate>();
                        iceCandidatesMap.put(uid, ics);
                    }
                    ics.add(candidate);
                } else {
                    SdkInterfaceManager.getHostApplicationItf().addlog("added RemoteIceCandidate:" + uid);
                    if (peerConnectionClient != null) {
                        peerConnectionClient.addRemoteIceCandidate(uid,
                                candidate);
                    }
                }
            }
        });
    }


    /**
     * Synchronized on this instance. It sends a "hangup" message with the current group id to the
     * single friend passed in, and changes no local state.
     */
    public synchronized void sendHangUpAll(FriendInfo friend) {
        JSONObject json = new JSONObject();
        jsonPut(json, "type", "hangup");
        jsonPut(json, "groupId", groupId);
        WebRtcIIExpNotification notification = new WebRtcIIExpNotification();
        notification.setNotify_type(2001);
        notification.setMsg(json.toString());
        SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(friend
                .getTopic_tome(), notification);
        Log.d("sub", "sendHangUpAll:" + friend.getTopic_tome() + ":" + json.toString());
        SdkInterfaceManager.getHostApplicationItf().addlog("send hangUp All");
    }

    //机器人旋转


    public interface AdjAngCmd {
        /**
         * Receives horizontal and vertical angles as sign-plus-three-digit strings, plus a command
         * type byte.
         */
        public void adjAngMetod(String HAngle, String VAngle, byte type);
    }

    /**
     * Handles messages of the form "Rotate;<left-right>;<up-down>" only in "yjh.device" mode. A
     * message shorter than six characters makes substring throw, and missing or non-numeric fields
     * make split indexing or parseFloat throw.
     */
    public void onDataMes(String mes) {
        // setAdjAngCmd must have been called before a rotate message produces a non-zero angle,
        // because the command is sent through that listener.
        if (mes.substring(0, 6).equals("Rotate") && PluginCommon.start_mode.equals("yjh.device")) {
            String[] rotate_msg = mes.split(";");
            float leftright = Float.parseFloat(rotate_msg[1]);
            float updown = Float.parseFloat(rotate_msg[2]);

            String left_right_angle = "+000";
            String up_down_angle = "+000";
            // Left-right takes priority, and up-down is read only when left-right is exactly 0. A
            // nonzero left-right below 100 in size sends nothing, even when up-down is set.
            if (leftright != 0) {
                if (leftright >= 100) {
                    int angle = (int) ((leftright / 100) * 20);
                    if (angle > 90) {
                        angle = 90;
                    }
                    left_right_angle = "+" + String.format("%03d", angle);
                } else if (leftright <= -100) {
                    int angle = (int) (-(leftright / 100) * 20);
                    if (angle > 90) {
                        angle = 90;
                    }
                    left_right_angle = "-" + String.format("%03d", angle);
                }
            } else {
                // Up-down uses 10 degrees per 100 units, half the horizontal rate: 150 gives
                // "+015", and -2000 gives 200, which is capped to "-090".
                if (updown != 0) {
                    if (updown >= 100) {
                        int angle = (int) ((updown / 100) * 10);
                        if (angle > 90) {
                            angle = 90;
                        }
                        up_down_angle = "+" + String.format("%03d", angle);
                    } else if (updown <= -100) {
                        int angle = (int) (-(updown / 100) * 10);
                        if (angle > 90) {
                            angle = 90;
                        }
                        up_down_angle = "-" + String.format("%03d", angle);
                    }
                }
            }
            // For left-right, 250 gives 2.5 * 20 = 50, so "+050" is sent. Values between -100 and
            // 100 leave both at "+000", so no command is sent.
            if (!left_right_angle.equals("+000") || !up_down_angle.equals("+000")) {
                adjAngCmd.adjAngMetod(left_right_angle, up_down_angle, (byte) 0x3D);
            }
        }
    }

    public StringBuffer getMonitorStrBuffer() {
        return monitorStrBuffer;
    }

    public void turnForward() {
    }

    public void turnBackward() {
    }

    public void turnLeft() {
    }

    public void turnRight() {
    }


    /**
     * Turns JSONObject.put's checked JSONException, thrown for example for NaN or infinite
     * numbers, into an unchecked exception, so builders can chain puts without try blocks.
     */
    public static void jsonPut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Returns the live shared map, not a copy, so changes by callers affect the heartbeat timer
     * directly.
     */
    public static Map<Long, Integer> getHeartNumMap() {
        return heartNumMap;
    }

    /**
     * Sets or resets a peer's heartbeat count. ConcurrentHashMap rejects a null key with
     * NullPointerException, which is swallowed here, so a null uid is ignored.
     */
    public static void setiHeartNum(Long uid, int heartnum) {
        try {
            heartNumMap.put(uid, heartnum);
        } catch (Exception e) {
        }

    }

    /**
     * Notified through perCall just before each offer is sent, like the agency listener. It may be
     * left unset.
     */
    private EmergentCallListener emergentCallListener;

    /**
     * perCall receives the peer's friend id as text just before each offer is sent.
     */
    public interface AgencyCallListener {
        void perCall(String topic);

        boolean perBye(String topic);
    }

    /**
     * Receives the peer's topic when its 60-second connection timeout expires.
     */
    public interface CallTimeOutListener {
        void getCallTimeOut(String topic);
    }

    /**
     * Compares the new stats reports with the previous ones stored in the host map, builds a short
     * summary in monitorStrBuffer and, when enabled, uploads performance data. Every failure is
     * swallowed, so stats problems never affect the call.
     */
    public void updateEncoderStatistics(final StatsReport[] reports) {
        try {
            StringBuilder bweSb = new StringBuilder();
            StringBuilder candidateSb = new StringBuilder();
            StringBuilder sendSb = new StringBuilder();
            StringBuilder recvSb = new StringBuilder();

            // A new buffer replaces the previous one on each call. getMonitorStrBuffer then
            // returns the latest summary, while callers holding the old reference keep the old
            // text.
            monitorStrBuffer = new StringBuffer();
            // Without a "baselineReport" entry the method returns here, before storing the current
            // reports as the next baseline.
            Object baselineReportObject = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("baselineReport");
            if (baselineReportObject == null) {
                return;
            }
            StatsReport[] baselineReport = (StatsReport[]) baselineReportObject;

            String fpsSent = null;
            int baselineReportLength = baselineReport.length;
            double packetsSent_baseline = 0.0;
            double packetsRecv_baseline = 0.0;


            // From the baseline, only the sent video track (track id containing "ARDAMSv0") and
            // received video tracks (those with a received frame width) give packet counts.
            for (int i = 0; i < baselineReportLength; ++i) {
                StatsReport report = baselineReport[i];
                if (report.type.equals("ssrc") && report.id.contains("ssrc")
                        && report.id.contains("send")) {
                    Map<String, String> reportMap = getReportMap(report);
                    String trackId = reportMap.get("googTrackId");
                    if (trackId != null && trackId.contains("ARDAMSv0")) {
                        fpsSent = reportMap.get("googFrameRateSent");
                        sendSb.append(report.id).append("\n");
                        for (StatsReport.Value value : report.values) {
                            // The "goog" prefix is dropped from the names used for display, but
                            // the comparisons use the names after that change.
                            String name = value.name.replace("goog", "");
                            if (name.equals("packetsSent")) {
                                packetsSent_baseline = Double.valueOf(value.value);
                            }
                            sendSb.append(name).append("=").append(value.value)
                                    .append("\n");
                        }
                    }
                } else if (report.type.equals("ssrc") && report.id.contains("ssrc")
                        && report.id.contains("recv")) {
                    Map<String, String> reportMap = getReportMap(report);
                    // Match with received video tracks.
                    String frameWidthReceivedStr = reportMap.get("googFrameWidthReceived");
                    if (frameWidthReceivedStr != null) {
                        recvSb.append(report.id).append("\n");
                        for (StatsReport.Value value : report.values) {
                            String name = value.name.replace("goog", "");
                            if (name.equals("packetsReceived")) {
                                packetsRecv_baseline = Double.valueOf(value.value);
                            }
                            recvSb.append(name).append("=").append(value.value)
                                    .append("\n");
                        }
                    }
                }
            }

            // The current reports also provide bandwidth-estimation values and the stats of the
            // active candidate pair.
            int reportLength = reports.length;
            String bweTargetEnc = null;
            String bweActualEnc = null;
            double packetsRecv = 0.0;
            double packetsSent = 0.0;
            double packetsLost = 0.0;

            for (int i = 0; i < reportLength; ++i) {
                StatsReport report = reports[i];
                if (report.type.equals("ssrc") && report.id.contains("ssrc")
                        && report.id.contains("send")) {
                    Map<String, String> reportMap = getReportMap(report);
                    String trackId = reportMap.get("googTrackId");
                    if (trackId != null && trackId.contains("ARDAMSv0")) {
                        fpsSent = reportMap.get("googFrameRateSent");
                        sendSb.append(report.id).append("\n");
                        for (StatsReport.Value value : report.values) {
                            String name = value.name.replace("goog", "");
                            if (name.equals("packetsLost")) {
                                packetsLost = Double.valueOf(value.value);
                            }
                            if (name.equals("packetsSent")) {
                                packetsSent = Double.valueOf(value.value);
                            }
                            sendSb.append(name).append("=").append(value.value)
                                    .append("\n");
                        }
                    }
                } else if (report.type.equals("ssrc") && report.id.contains("ssrc")
                        && report.id.contains("recv")) {
                    Map<String, String> reportMap = getReportMap(report);
                    // Match with received video tracks.
                    String frameWidthReceivedStr = reportMap.get("googFrameWidthReceived");
                    if (frameWidthReceivedStr != null) {
                        recvSb.append(report.id).append("\n");
                        for (StatsReport.Value value : report.values) {
                            String name = value.name.replace("goog", "");
                            if (name.equals("packetsReceived")) {
                                packetsRecv = Double.valueOf(value.value);
                            }
                            recvSb.append(name).append("=").append(value.value)
                                    .append("\n");
                        }
                    }
                } else if (report.id.equals("bweforvideo")) {
                    // Target and actual encoder bitrates come from the "bweforvideo" report, with
                    // "goog" and "Available" removed from the display names.
                    Map<String, String> reportMap = getReportMap(report);
                    bweTargetEnc = reportMap.get("googTargetEncBitrate");
                    bweActualEnc = reportMap.get("googActualEncBitrate");
                    bweSb.append(report.id).append("\n");
                    for (StatsReport.Value value : report.values) {
                        final String name = value.name.replace("goog", "")
                                .replace("Available", "");
                        bweSb.append(name).append("=").append(value.value)
                                .append("\n");
                    }
                } else if (report.type.equals("googCandidatePair")) {
                    // Only the pair marked as the active connection is recorded.
                    Map<String, String> reportMap = getReportMap(report);
                    String activeConnection = reportMap.get("googActiveConnection");
                    if (activeConnection != null && activeConnection.equals("true")) {
                        candidateSb.append(report.id).append("\n");
                        for (StatsReport.Value value : report.values) {
                            final String name = value.name.replace("goog", "");
                            candidateSb.append(name).append("=").append(value.value)
                                    .append("\n");
                        }
                    }
                }
            }

            // Output only encoder stats for outbound rtp.
            StringBuilder encoderStat = new StringBuilder(128);
            // Encoder figures are added only when the static video flag is on and the value exists
            // in the reports.
            if (PeerConnectionParameters.videoCallEnabled) {
                if (fpsSent != null) {
                    monitorStrBuffer.append("FPS:" + fpsSent).append(",");
                    encoderStat.append("Fps:  ").append(fpsSent)
                            .append("\n");
                }
                if (bweTargetEnc != null) {
                    encoderStat.append("Target BR: ").append(bweTargetEnc)
                            .append("\n");
                }
                if (bweActualEnc != null) {
                    encoderStat.append("Actual BR: ").append(bweActualEnc)
                            .append("\n");
                }
            }

            // CPU figures come from the monitor created in initCall, and any failure there does
            // not stop the rest of the stats.
            StringBuffer cpuMessage = new StringBuffer();
            /**
             * CPU使用
             */
            try {
                if (cpuMonitor != null) {
                    cpuMessage.append("Cpu Current Usage:" + cpuMonitor.getCpuUsageCurrent());
                    cpuMessage.append(";");
                    cpuMessage.append("Cpu Average Usage:" + cpuMonitor.getCpuUsageAverage());
                    monitorStrBuffer.append("CPU%: ")
                            .append(cpuMonitor.getCpuUsageCurrent()).append("/")
                            .append(cpuMonitor.getCpuUsageAverage())
                            .append(",");
                    encoderStat.append("CPU%: ")
                            .append(cpuMonitor.getCpuUsageCurrent()).append("/")
                            .append(cpuMonitor.getCpuUsageAverage())
                            .append(". Freq: ").append(cpuMonitor.getFrequencyScaleAverage());
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            /**
             * 视频丢包率
             */
            DecimalFormat decimalFormat = new DecimalFormat("0.0000");
            // Loss is formatted with four decimals. The value kept is packetsLost / packetsSent
            // from the current reports, so 5 lost out of 1000 sent gives "0.0050".
            String packet_lost = "";

            // 发送丢包率
            double packetsLost_diff = packetsSent - packetsSent_baseline;
            // Difference in received packets between the baseline and the current reports.
            double packetsRecv_diff = packetsRecv - packetsRecv_baseline;

            // A failure in formatting is printed, and loss stays an empty string for the upload.
            try {
                packet_lost = decimalFormat.format((packetsLost_diff - packetsRecv_diff) / packetsLost_diff);
                packet_lost = decimalFormat.format(packetsLost / packetsSent);
                monitorStrBuffer.append("packetsLost: ").append(packet_lost);

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            // The current reports become the baseline for the next callback.
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("baselineReport", reports);

            /**
             * 网络流速
             */
            String NetSpeed = netWorkSpeedUtils.showNetSpeed();
            // netWorkSpeedUtils must exist, as set up by callConnected, for the line above;
            // otherwise the outer catch skips the upload.
            String lossRate = packet_lost;

            // 监测信息上传
            if (SdkPreferenceUtil.getInstance().getString("UploadMonitor", "0").equals("1")) {
                // 推流用户
                String subscribe_uid = "";
                // timenum counts stats callbacks from 1 to 5 and uploads on 5, so with
                // UploadMonitor set to "1" every fifth callback is uploaded. The subscriber uid is
                // always sent empty.
                if (timenum >= 5) {
                    UploadComonMethod.reportPerformance(groupId,
                            SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "",
                            subscribe_uid,
                            lossRate,
                            fpsSent,
                            cpuMessage.toString(),
                            NetSpeed
                    );
                }

                // Resets to 1 after an upload, so the cycle starts again.
                if (timenum == 5) {
                    timenum = 1;
                } else {
                    timenum++;
                }
            }


        } catch (Exception e) {
        }
    }

    /**
     * Maps each value name to its value. When a name repeats, the later value wins.
     */
    private Map<String, String> getReportMap(StatsReport report) {
        Map<String, String> reportMap = new HashMap<String, String>();
        for (StatsReport.Value value : report.values) {
            reportMap.put(value.name, value.value);
        }
        return reportMap;
    }

    public EmergentCallListener getEmergentCallListener() {
        return emergentCallListener;
    }

    public void setEmergentCallListener(
            EmergentCallListener emergentCallListener) {
        this.emergentCallListener = emergentCallListener;
    }

    /**
     * Same shape as AgencyCallListener. perCall gets the peer's friend id as text before every
     * offer.
     */
    public interface EmergentCallListener {
        public void perCall(String topic);

        public boolean perBye(String topic);
    }
}
