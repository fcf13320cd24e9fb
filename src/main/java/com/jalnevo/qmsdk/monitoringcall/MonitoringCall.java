package com.jalnevo.qmsdk.monitoringcall;

import android.app.Activity;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.common.Notification;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.apprtc.CallUtils;
import com.jalnevo.qmsdk.apprtc.RTCConnection;
import com.jalnevo.qmsdk.common.Attendant;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.entity.FriendVideoBean;
import com.jalnevo.qmsdk.notification.impl.FlashlightOpenNotificationProc;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

/**
 * 1、用于根据全局变量启动不同呼叫过程 2、管理多人业务全局变量
 */
public class MonitoringCall implements FlashlightOpenNotificationProc.SwitchLensProcessItf {
	/**
	 * Static, so it outlives any one instance. Only getBye("") clears it, and releaseInst() leaves
	 * it set.
	 */
	static boolean iscall=false;
	private Activity context;
	private Handler bluetoothHandler; 
	/**
	 * Re-reads "main_that" from the host map on every call and keeps the last value when the key
	 * is absent. Callers cast the result to Activity, so the host must store an Activity there.
	 */
	private Context getContext() {
		if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
				.get("main_that") != null) {
			context = (Activity) SdkInterfaceManager.getHostApplicationItf()
					.getGlobalMap().get("main_that");
		}
		return context;
	}
	private Handler getBluetoothHandler() {
		if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
				.get("bluetoothHandler") != null) {
			bluetoothHandler = (Handler) SdkInterfaceManager.getHostApplicationItf()
					.getGlobalMap().get("bluetoothHandler");
		}
		return bluetoothHandler;
	}
	/**
	 * Single-call variant: returns null whenever a call is already in progress.
	 */
	public static MonitoringCall createInstance(FriendInfo peerInfo)
	{
		return createInstance(peerInfo,false);
	}
	/**
	 * 创建单例
	 * 
	 * @return
	 */
	public static MonitoringCall createInstance(FriendInfo peerInfo,
			boolean manyCall) {
		Log.d("sub", "CallFragment createInstance");
		getLock().lock();
		try {
			MonitoringCall CameraMonitoringFragment = (MonitoringCall) SdkInterfaceManager
					.getHostApplicationItf().getGlobalMap().get("in_call");
			Log.e("sub", "CallFragment createInstance:" + CameraMonitoringFragment);
			if (CameraMonitoringFragment == null) {
				CameraMonitoringFragment = new MonitoringCall();
				if (CallUtils.getInst().getPeerInfoById(peerInfo.getFriend_id()) == null) {
					CallUtils.getInst().addPeerInfo(peerInfo);
				}
				SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
						.put("in_call", CameraMonitoringFragment);
			} else if (!manyCall) {
				return null;
			} else {
				if (CallUtils.getInst().getPeerInfoById(peerInfo.getFriend_id()) != null) {
					return null;
				}
				if (CallUtils.getInst().getPeerInfoById(peerInfo.getFriend_id()) == null) {
					CallUtils.getInst().addPeerInfo(peerInfo);
				}
			}
			return CameraMonitoringFragment;
		} finally {
			getLock().unlock();
		}
	}

	/**
	 * Walks "experienceList" for the first entry already in the call and adds the entry after it.
	 * Example: list [A, B, C] with A in the call adds B. Returns null with no call, no match, or a
	 * match in last place.
	 */
	public static MonitoringCall changeInstance() {
		Log.d("sub", "CallFragment changeInstance");
		getLock().lock();
		try {
			MonitoringCall CameraMonitoringFragment = null;
			if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
					.get("in_call") != null) {
				CameraMonitoringFragment = (MonitoringCall) SdkInterfaceManager
						.getHostApplicationItf().getGlobalMap().get("in_call");
				@SuppressWarnings("unchecked")
				List<FriendInfo> o = (List<FriendInfo>) SdkInterfaceManager
						.getHostApplicationItf().getGlobalMap()
						.get("experienceList");
				if (o != null) {
					boolean isDel = false;
					for (FriendInfo service: o) {
						if (isDel) {
							CallUtils.getInst().addPeerInfo(service);
							return CameraMonitoringFragment;
						}
						if (CallUtils.getInst().getPeerInfoById(
								service.getFriend_id()) != null) {
							isDel = true;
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
	 * Every static accessor shares this lock through the host map, so all instances serialise on
	 * the same ReentrantLock.
	 */
	private static Lock getLock() {
		if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
				.get("call_lock") == null) {
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
					.put("call_lock", new ReentrantLock());
		}
		return (Lock) SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
				.get("call_lock");
	}

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public static MonitoringCall getInstance(long uid) {
		Log.d("sub", "CallFragment getInstanceuid");
		getLock().lock();
		try {
			MonitoringCall CameraMonitoringFragment = (MonitoringCall) SdkInterfaceManager
					.getHostApplicationItf().getGlobalMap().get("in_call");
			if (CameraMonitoringFragment == null) {
				return null;
			} else {
				if (CallUtils.getInst().getPeerInfoById(uid) == null) {
					return null;
				} else {
					return CameraMonitoringFragment;
				}
			}
		} finally {
			getLock().unlock();
		}
	}

	/**
	 * A null or empty gId, or one that differs from the current group id, yields null. A match can
	 * still return null when no call exists.
	 */
	public static MonitoringCall getInstance(String gId) {
		Log.d("sub", "CallFragment getInstancegId");
		getLock().lock();
		try {
			MonitoringCall CameraMonitoringFragment = (MonitoringCall) SdkInterfaceManager
					.getHostApplicationItf().getGlobalMap().get("in_call");
			if (gId == null || gId.equals("")) {
				return null;
			} else {
				if (!gId.equals(CallUtils.getInst().getGroupId())) {
					return null;
				} else {
					return CameraMonitoringFragment;
				}
			}
		} finally {
			getLock().unlock();
		}
	}

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public static MonitoringCall getInstance() {
		Log.d("sub", "CallFragment getInstance");
		getLock().lock();
		try {

			return (MonitoringCall) SdkInterfaceManager.getHostApplicationItf()
					.getGlobalMap().get("in_call");
		} finally {
			getLock().unlock();
		}

	}

	/**
	 * 销毁单例
	 */
	public static void releaseInst() {
		Log.d("sub", "CallFragment releaseInst");
		getLock().lock();
		try {
			CallUtils.getInst().setMonitoringCall(false);
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
					.remove("in_call");
		} finally {
			getLock().unlock();
		}
	}

	/**
	 * Only queues before the call is accepted. Duplicate friend ids are dropped.
	 */
	public void setNeedAnswerList(FriendInfo info) {
		if (!isAccept()) {
			boolean ret = true;

			if (needAnswerList.size() > 0) {
				for (FriendInfo friendinfo : needAnswerList) {
					if (friendinfo.getFriend_id() == info.getFriend_id()) {
						ret = false;
					}
				}
			}
			if (ret) {
				needAnswerList.add(info);
			}
		}
	}

	SurfaceViewRenderer localrenderer;

	/* 常量 */
	private static final String TAG = "sub"; // 用于LOG

	// 执行函数handler
	Handler myHandler = new Handler() {

		// what 4 arrives every second from the call timer. TimeNum counts down from 40, and when
		// it reaches 1, about 39 s after initCall, byeAll runs. It then repeats each second until
		// the timer is cancelled.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				Log.e(TAG, "other_person_calling++++++");
				break;
			case 3:
				Log.e(TAG, "对方已挂断");
				break;
			case 4:
				if(TimeNum==1){
					QMCoreApi.byeAll();
				}else{
					TimeNum = TimeNum - 1;
				}
				break;
			// Sent 40 s after initCall for peers whose low flag bits equal 11.
			case 8:
				QMCoreApi.byeAll();
				break;
			case 10:
				if(TimeNum==1){
					QMCoreApi.byeAll();
				}else{
					TimeNum = TimeNum - 1;
				}
				break;
			// Auto-answer, posted 3 s after initCall.
			case 12:
				accept();
				break;
			default:
				break;
			}
		}
	};
	private int handlerid = 0;

	private Timer timerForAutoHideToolBar = null;
	/**
	 * 自动关闭通话的控制
	 */
	private Timer timer = null;
	private int TimeNum = 40;
	private boolean iceConnected = false;

	private List<FriendVideoBean> peer_list = new ArrayList<FriendVideoBean>();
	private List<FriendInfo> needAnswerList = new ArrayList<FriendInfo>();

	/**
	 * Resets the countdown and connection flag, so this must run once per call before startCall or
	 * accept.
	 */
	public void initCall() {
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
					.put("iSwitchLensProcessItf", this);
			
			if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
					.get("bgcallProcessShow") != null) {
				SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
						.remove("bgcallProcessShow");
			}
			TimeNum = 40;
			iceConnected = false;
		 	int vedioModel;
			// A missing or non-numeric "vedioModel" falls back to 1, which gives 320x240.
			try{
		 	vedioModel=Integer.parseInt(SdkPreferenceUtil.getInstance().getString("vedioModel","1"));
			}catch(Exception e)
			{
				SdkInterfaceManager.getHostApplicationItf().addlog("vedioModel error");
				vedioModel=1;
			}
			// The size is 320x240 scaled by the model. 4 and 6 override the height, giving
			// 1280x720 and 1920x1080 instead of 1280x960 and 1920x1440.
			int videoWidth=320*vedioModel;
			int videoHeight=240*vedioModel;
			switch(vedioModel){
			case 1:
			default:
				break;
			case 4:
				videoHeight=720;
				break;
			case 6:
				videoHeight=1080;
				break;
			}
			//视频区域
			this.localrenderer=new SurfaceViewRenderer(getContext());
			QMCoreApi.initCall((Activity)getContext(),videoWidth,videoHeight,this.localrenderer);
		//启动timeTask，时间控制通话时间
		task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 4;
				myHandler.sendMessage(message); 
			}
		};
		timer = new Timer();
		// Starts at once and ticks every second. getConnected cancels it once the first peer
		// connects.
		timer.schedule(task, 0, 1000);
		//关闭自带的音频控制
		try{
		CallUtils.getInst().stopAudio();
		}catch(Exception e)
		{
		}
		// A call with no peers is ended immediately.
		if (CallUtils.getInst().getPeer_info_list().size()<=0)
		{
				QMCoreApi.byeAll();
		} else {
			Log.d(TAG,"callin>utype:"+CallUtils.getInst().getPeer_info_list().get(0).getUser_type()+",uflag:"+(CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag()&63));
			if(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_type()==1)
			{
			}else if(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_type()==2)
			{
				int uflag =CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag()&63;
			}
			Log.e(TAG,"SdkPreferenceUtil.getInstance().getString(\"isASAutoAnswer\", \"0\")="+SdkPreferenceUtil.getInstance().getString("isASAutoAnswer", "0"));
			// Any stored value other than "0" turns auto-answer on.
			boolean asAutoAnswer = !SdkPreferenceUtil.getInstance().getString("isASAutoAnswer", "0").equals("0");
			// &63 keeps the low six bits of the flag.
			if((CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag()&63)==11){
				myHandler.sendEmptyMessageDelayed(8, 40000);
			}else{
				if (asAutoAnswer) {
					myHandler.sendEmptyMessageDelayed(12, 3000);
				}
			}
		}
		// Has an effect only while a call is registered under "in_call".
		QMCoreApi.addAdjAngMethod(new CallUtils.AdjAngCmd() {
			@Override
			public void adjAngMetod(String dx, String dy, byte cmd) {
				if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("in_call") != null) {
					if (QMCoreApi.judgeFunction("robot")) {
						// The sign decides the direction and the magnitude only has to be
						// positive. "+3" turns left and "-3" turns right, while "0" or "-0" does
						// nothing. A non-numeric value throws NumberFormatException.
						if (dx.contains("+")) {
							if (Double.valueOf(dx.replace("+", "")) > 0) {
								CallUtils.getInst().turnLeft();
							}
						} else {
							if (Double.valueOf(dx.replace("-", "")) > 0) {
								CallUtils.getInst().turnRight();
							}
						}
						if (dy.contains("+")) {
							if (Double.valueOf(dy.replace("+", "")) > 0) {
								CallUtils.getInst().turnBackward();
							}
						} else {
							if (Double.valueOf(dy.replace("-", "")) > 0) {
								CallUtils.getInst().turnForward();
							}
						}
					} else {
						// Without the "robot" feature the raw values go to the host's
						// "bluetoothHandler", which must already be stored in the map.
						Message message = new Message();
						message.what = 11101;
						Bundle bundle = new Bundle();
						bundle.putByte("cmd", cmd);
						bundle.putString("strDx", dx);
						bundle.putString("strDy", dy);
						message.setData(bundle);
						getBluetoothHandler().sendMessage(message);
					}
				}
			}
		});
		// Keeps the handlerid generation counter bounded.
		if (handlerid == 214748) {
			handlerid = 0;
		}
		
			

	}

	private TimerTask task;

	/**
	 * All three strings must parse as decimal integers. Does nothing when there is no RTC
	 * connection.
	 */
	private void setResolvingpower(String videoWidth,String videoHeight,String framerate)
	{
		if(RTCConnection.getInstance()!=null)
		{
			RTCConnection.getInstance().changeCaptureFormat(Integer.parseInt(videoWidth),Integer.parseInt(videoHeight),Integer.parseInt(framerate));
		}
	}
	private void setSamplingrate(String samplingrate)
	{

	}
	private void openOrCloseCamera(boolean is_open)
	{
		if(RTCConnection.getInstance()!=null)
		{
			RTCConnection.getInstance().setVideoEnabled(is_open);
		}
	}
	/**
	 * 扬声器受话器切换
	 */
	private void hornReceiverSwitch(boolean is_horn)
	{
		CallUtils.getInst().setSpeakerOn(is_horn);
	}
	private void openOrCloseHorn(boolean is_open)
	{
		if(RTCConnection.getInstance()!=null)
		{
			RTCConnection.getInstance().setAudioEnabled(is_open);
		}
	}
	private void openOrCloseMic(boolean audio_open)
	{
		if(RTCConnection.getInstance()!=null)
		{
			RTCConnection.getInstance().setLocalAudioEnabled(audio_open);
		}
	}


	/**
	 * WebRTC建立连接
	 */

	public void startCall() {
		// The static flag stops a second outgoing invite until getBye("") clears it.
		if(iscall)return;
		else iscall = true;
		QMCoreApi.inviteCall(CallUtils.getInst().getPeer_info_list().get(0),
				null);
		SurfaceViewRenderer renderer = new SurfaceViewRenderer(
				this.getContext());
		peer_list.add(new FriendVideoBean(CallUtils.getInst()
				.getPeer_info_list().get(0), null, renderer));
		SdkInterfaceManager.getHostApplicationItf().addlog("呼出成功！");
	}
	boolean isaccept=false;
	public boolean isFirstInvite = false;
	public boolean isAccept(){
		return isaccept;
	}
	/**
	 * 呼入接听
	 */
	public void accept() {
		// Set before pending messages are cleared so that setNeedAnswerList stops queuing.
		// Removing 8 and 12 cancels the timed hang-up and the auto-answer.
		isaccept = true;		
		myHandler.removeMessages(8);
		myHandler.removeMessages(12);
		if (CallUtils.getInst().getPeer_info_list().size() <= 0) {
			return;
		}
		if (CallUtils.getInst().getPeer_info_list().size() > 0) {
			CallUtils.getInst().setSending(true);
			Log.e(TAG, "sendSdpAnswer="
					+ CallUtils.getInst().getPeer_info_list().get(0)
							.getTopic_tome());
			SurfaceViewRenderer renderer = new SurfaceViewRenderer(
					this.getContext());
			peer_list.add(new FriendVideoBean(CallUtils.getInst()
					.getPeer_info_list().get(0), null, renderer));
			QMCoreApi.acceptCall(CallUtils.getInst().getPeer_info_list().get(0), renderer);
			for (FriendInfo friendinfo : getNeedAnswerList()) {
				if (friendinfo.getFriend_id() == CallUtils.getInst()
						.getPeer_info_list().get(0).getFriend_id()) {
					// Breaking right after remove avoids ConcurrentModificationException from the
					// for-each.
					getNeedAnswerList().remove(friendinfo);
					break;
				}
			}
		}
		if (getNeedAnswerList().size() > 0) {
			sendNeedAnswer();
		}
		if (needAnswerList != null) {
			Log.e(TAG, "needAnswer:" + needAnswerList.size());
			for (FriendInfo friendInfo : needAnswerList) {
				Log.e(TAG, "needAnswer:" + friendInfo.getFriend_id());
			}
		}
		if (CallUtils.getInst().getRev_attent() != null) {
			if (CallUtils.getInst().getRev_attent().size() > 0) {
				// Attendants are collected first and removed after the loop, because removing
				// inside the for-each would throw.
				List<Attendant> notNeedAnswer = new ArrayList<Attendant>();
				for (Attendant attent : CallUtils.getInst().getRev_attent()) {
					if (attent.getFlag() == null
							|| attent.getFlag().equals("")
							|| attent.getFlag().trim().equals("SENDOFFER")) {
						FriendInfo friendInfo = CallUtils.getInst()
								.getPeerInfoById(attent.getUid());
						if (friendInfo != null) {
							Log.e(TAG,
									"sendSdpOffer="
											+ friendInfo.getTopic_tome());
							SurfaceViewRenderer offerrenderer = otherPeerConnection(
									CallUtils.getInst().getPeer_info_list(),
									friendInfo);
							if (offerrenderer != null) {
								QMCoreApi.inviteOtherCall(offerrenderer,
										friendInfo, null);
							}
							notNeedAnswer.add(attent);
						}
					}
				}
				for (Attendant temp : notNeedAnswer) {
					CallUtils.getInst().getRev_attent().remove(temp);
				}
			}
		}
		// The runnables from sendNeedAnswer captured their FriendInfo, so clearing the list here
		// does not affect them.
		needAnswerListClear();
		CallUtils.getInst().initAudio();
	}

	public List<FriendInfo> getNeedAnswerList() {
		return needAnswerList;
	}

	public void sendNeedAnswer() {
		for (final FriendInfo temp : needAnswerList) {
			if (temp != null) {
				CallUtils.getInst().setSending(true);
				Log.e(TAG, "sendSdpAnswer=" + temp.getTopic_tome());
				((Activity) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!CallUtils.getInst().isAreadyCall(
								temp.getTopic_tome())) {
							Log.e(TAG, "otherPeerConnection2="
									+ temp.getFriend_id());
							SurfaceViewRenderer renderer = otherPeerConnection(
									CallUtils.getInst().getPeer_info_list(),
									temp);
							if (renderer != null) {
								QMCoreApi.acceptCall(temp, renderer);
							}
						}
					}
				});
			}

		}
	}

	private void needAnswerListClear() {
		needAnswerList.clear();
	}

	/**
	 * The parameter peer_list shadows the field, and this.peer_list is the field. Every path
	 * returns null. The effect is to register a renderer bean when remote_info is in the given
	 * list and has no bean yet.
	 */
	public SurfaceViewRenderer otherPeerConnection(List<FriendInfo> peer_list,
			FriendInfo remote_info) {
		Log.e(TAG, "create=" + remote_info.getUser_name());
		for (FriendVideoBean fvBean : this.peer_list) {
			if (fvBean.getFriendInfo().getFriend_id() == remote_info
					.getFriend_id()) {
				SdkInterfaceManager.getHostApplicationItf().addlog("already call:"+ remote_info.getFriend_id());
				return null;
			}
		}
		try {
			for (int i = 0; i < peer_list.size(); i++) {
				if (peer_list.get(i) != null) {
					if (remote_info.getFriend_id() == peer_list.get(i)
							.getFriend_id()) {
						SurfaceViewRenderer renderer = new SurfaceViewRenderer(
								this.getContext());
						this.peer_list.add(new FriendVideoBean(remote_info,
								null, renderer));
						return null;
					} else {
						continue;
					}
				}
			}

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return null;
	}

	// 忙线发送
	private void callBusyBuySelf() {
		// Bumping handlerid first voids any busy check that is still pending.
		handlerid++;
		Notification notification = new Notification();
		notification.setNotify_type(1005);
		SdkInterfaceManager
				.getHostNetItf()
				.c2c_cmd_bytopic(
						SdkInterfaceManager.getHostApplicationItf().get_me()
								.getTopic_tome(), notification);
	}

	private Handler closeCallHandler;

	private void sendOfferSdp(FriendInfo connection_info, SessionDescription sdp) {
		List<FriendInfo> ogtsList = (List<FriendInfo>) SdkInterfaceManager
				.getHostApplicationItf().getGlobalMap().get("ogServices");
		boolean irq = false;
		if (ogtsList != null) {
			for (FriendInfo info : ogtsList) {
				if (info.getFriend_id() == connection_info.getFriend_id()) {
					irq = true;
				}
			}
		}
		// Only "ogServices" peers get a busy check. handlerid acts as a generation token:
		// getAccept, getConnected and getBye bump it, so a stale message is ignored. Example: the
		// offer posts what=5, getAccept moves handlerid to 6, and after 10 s message 5 does
		// nothing.
		if (irq) {
			if (closeCallHandler == null)
				closeCallHandler = new Handler(SdkInterfaceManager
						.getHostApplicationItf().getApplication()
						.getMainLooper(), new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						if (msg.what == handlerid) {
							callBusyBuySelf();
						}
						return false;
					}
				});
			handlerid++;
			closeCallHandler.sendEmptyMessageDelayed(handlerid, 10000);
		}
	}
 
	private Timer bandWidthDetectionTimer = new Timer();
	private String dev_rotation="positive";
	public static int getScreenWidth(Context context) {
		return ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();
	}
	public static int getScreenHeight(Context context) {
		return ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getHeight();
	}

	/**
	 * A TimerTask can be scheduled only once, and isRunning keeps getConnected from scheduling it
	 * a second time.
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

	/* 检测当前的网速 */
	BandWidthDetectionTask bandWidthDetectionTask = new BandWidthDetectionTask();

	/**
	 * Cancels the detection timer, so at most one low-bandwidth event is logged per call.
	 */
	private Handler lowBandWidthNotifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SdkInterfaceManager.getHostApplicationItf().addlog(
					"Low BandWidth speed:" + speed);
			if (bandWidthDetectionTimer != null) {
				bandWidthDetectionTimer.cancel();
				bandWidthDetectionTimer = null;
			}
		}
	};

	/* 网速计算需要的时间跟流量 */
	private long lastTotalRxBytes = 0;
	private long lastTimeStamp = 0;
	long speed;

	/**
	 * Returns 0 when per-uid stats are unsupported. Otherwise it reads the device total, not this
	 * uid, in KB.
	 */
	private long getTotalRxBytes() {
		return TrafficStats.getUidRxBytes(((Activity) getContext())
				.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getTotalRxBytes() / 1024);// 所有流量转化为KB
	}

	boolean three_party_calls = false;

	@Override
	public void switchlens() {
		CallUtils.getInst().cameraSwitch();
	}

	private void showNetSpeed() {
		long nowTotalRxBytes = getTotalRxBytes();
		long nowTimeStamp = System.currentTimeMillis();
		// Gives KB/s. Example: 120 KB over 6000 ms is 20. lastTimeStamp is set in getConnected 3 s
		// before the first run, so the divisor is non-zero.
		speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));// 毫秒转换
		if (speed < 20) {
			lowBandWidthNotifyHandler.sendEmptyMessage(0);
		}
		lastTimeStamp = nowTimeStamp;
		lastTotalRxBytes = nowTotalRxBytes;
	}

	/* 请求呼入 */
	public void getInvite(String conflict_id, List<FriendInfo> conference_info) {
		try {
			// Acts only on the entry whose id equals conflict_id and which is already a peer. A
			// non-numeric conflict_id throws inside the try and is only logged.
			for (int i = 0; i < conference_info.size(); i++) {
				if (Long.valueOf(conflict_id) == conference_info.get(i)
						.getFriend_id()) {
					if (CallUtils.getInst().getPeerInfoById(
							conference_info.get(i).getFriend_id()) != null) {

						// After acceptance it connects at once, unless the peer is already in a
						// call or is the primary peer. Before acceptance it queues the peer for
						// accept().
						if (isAccept()) {
							if (!CallUtils.getInst().isAreadyCall(
									conference_info.get(i).getTopic_tome())
									&& !conference_info
											.get(i)
											.getTopic_tome()
											.equals(CallUtils.getInst()
													.getPeer_info_list().get(0)
													.getTopic_tome())) {
								Log.e(TAG, "otherPeerConnection3="
										+ conference_info.get(i)
												.getFriend_id());
								SurfaceViewRenderer renderer = otherPeerConnection(
										conference_info,
										conference_info.get(i));
								if (renderer != null) {
									QMCoreApi.acceptCall(
											conference_info.get(i),renderer);
								}
							}
						} else {
							setNeedAnswerList(conference_info.get(i));
						}
					}
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/* 接受通话 */
	public void getAccept(String gourd) {
		// Voids any pending busy check from sendOfferSdp.
		handlerid++;// 将定时器发送的id+1 放弃上次发送的定时
	}

	/* bye */
	public void getBye(String gourd) {
		Log.e(TAG,"s=="+gourd);
		// An empty string ends the whole call and resets state for the next one. Otherwise gourd
		// is a friend id and only that peer's renderer is released.
		if(gourd.equals("")){
			iscall = false;
			isaccept = false;
			three_party_calls = false;
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
					.remove("ogServices");
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
					.remove("startemCall");
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
					.remove("ecServices");
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
					.remove("iostimeout");
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
			.remove("callpostion");
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
					.put("agencyCall", "0");
			if(SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
					.get("timerHeart") != null)
			{
				SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
				.remove("timerHeart");
			}
			if (bandWidthDetectionTimer != null) {
				bandWidthDetectionTimer.cancel();
				bandWidthDetectionTimer = null;
			}
			if (this.timer != null) {
				this.timer.cancel();
				this.timer = null;
			}
			try {
				if (this.localrenderer != null) {
					this.localrenderer.release();
					this.localrenderer = null;
				}
				for (FriendVideoBean fvBean : this.peer_list) {
					fvBean.getRenderer().release();
				}
			} catch (Exception e) {}
			this.peer_list.clear();
			// Removing these messages stops a late countdown, hang-up or auto-answer from firing
			// after teardown.
			this.myHandler.removeMessages(4);
			this.myHandler.removeMessages(8);
			this.myHandler.removeMessages(12);
			this.releaseInst();
			handlerid++;
		}else{
			for (FriendVideoBean fvBean : this.peer_list) {
				if (fvBean.getFriendInfo().getFriend_id() == Long.valueOf(gourd)) {
					fvBean.getRenderer().release();
					// Breaking right after remove avoids ConcurrentModificationException.
					this.peer_list.remove(fvBean);
					break;
				}
			}
		}
	}

	/* 忙线 */
	public void getBusy(String gourd) {
		Notification notification = JsonUtils.jsonToBean(gourd,
				Notification.class);
		boolean b = false;
		// With the "nb" feature, a busy reply from an experience-list peer fails over to the next
		// entry. Otherwise the channel closes with 1004.
		if (QMCoreApi.judgeFunction("nb")) {
			@SuppressWarnings("unchecked")
			List<FriendInfo> o = (List<FriendInfo>) SdkInterfaceManager
					.getHostApplicationItf().getGlobalMap()
					.get("experienceList");
			if (o != null) {
				for (FriendInfo service: o) {
					if (service.getFriend_id() == notification.getSenderUid()) {
						b = true;
					}
				}
			}
		}
		if (b) {
			MonitoringCall CameraMonitoringFragment = MonitoringCall
					.changeInstance();
			if (CameraMonitoringFragment == null) {
				CallUtils.getInst().onChannelClose(notification.getSenderUid(),
						1003);
			} else {
				// changeInstance appended the replacement peer last, so the offer and candidates
				// go to that peer.
				FriendInfo p = CallUtils.getInst().getPeer_info_list()
						.get(CallUtils.getInst().getPeer_info_list().size() - 1);
				CallUtils.getInst().reSendOffer(p);
				CallUtils.getInst().reSendCandidate(
						CallUtils.getInst().getPeer_info_list()
								.get(CallUtils.getInst().getPeer_info_list()
										.size() - 1));
			}
		} else {
			CallUtils.getInst().onChannelClose(notification.getSenderUid(),
					1004);
		}
	}

	/* 连接 */
	public void getConnected(FriendInfo connection_info) {
		Log.e(TAG, "connected:" + connection_info.getFriend_id());
		SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
				.remove("WAITFSMS");
		SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
				.remove("startemCall");
		SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
				.remove("ecServices");
		// Disables remote audio on connect.
		openOrCloseHorn(false);
		handlerid++;
		// Only the first connection of the primary peer stops the 40 s countdown and starts
		// bandwidth sampling, 3 s after connecting and then every 6 s.
		if (!iceConnected
				&& connection_info.getFriend_id() == CallUtils.getInst()
						.getPeer_info_list().get(0).getFriend_id()) {
			iceConnected = true;
			if (timer != null)
				this.timer.cancel();
			lastTotalRxBytes = getTotalRxBytes();
			lastTimeStamp = System.currentTimeMillis();

			// 只调度一次网速检测任务
			if (bandWidthDetectionTimer != null
					&& !bandWidthDetectionTask.isRunning()) {
				bandWidthDetectionTimer
						.schedule(bandWidthDetectionTask, 3000, 6000);
				bandWidthDetectionTask.setIsRunning(true);
			}
		}

	}

}
