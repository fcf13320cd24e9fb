/*
 * Turns numbered Bluetooth device messages into app actions: authorising the device when its SN
 * first arrives, waking the screen, handling the main button and starting an emergency call. One
 * shared instance lives in the host global map under "BluetoothMsgHandler"; attachListener creates
 * or rewires it and getHandler fetches it, so senders post to that single object. Much of the
 * state passes through the global map rather than fields, including battery status, the open call
 * fragment and the emergency call list. An emergency call stores its targets under "ecServices"
 * before startEmergentCall reads them back, notifies each target and arms timers that clear the
 * flags.
 */
package com.obmevo.plugin.substitute.bluetooth;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.c2s.FriendListResult;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.InitPluginService;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.HostMethodUtils;
import com.obmevo.plugin.substitute.common.SendSmsUtils;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.entity.CheckOLNotification;
import com.obmevo.plugin.substitute.entity.EmergentCallBean;
import com.obmevo.plugin.substitute.entity.EmergentFriendBean;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment.CallFragment;
import com.obmevo.plugin.substitute.fragment3.BlackFragment;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugin.substitute.fragment3.SubLedFragment;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.PluginCommon;
import com.obmevo.util.JsonUtils;
import com.obmevo.util.TimeUtil;
import com.obmevo.util.WakeLockMgr;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//蓝牙相关的消息循环，实例保存在全局 map 中
public class BluetoothMsgHandler extends Handler {

	/**
	 * Receives device callbacks (authorised, ready, unavailable); it may be null, so each use is
	 * guarded.
	 */
	private BluetoothStatusCallback listener;
	/**
	 * Static, so it is shared by all instances and refreshed on every attachListener call.
	 */
	private static DeviceStateManager statusManager;

	/**
	 * Time of the last accepted message 3 or 7, in milliseconds; both cases share this one
	 * throttle, and its start value of 0 lets the first message through.
	 */
	long lastTriggerTime = 0;

	public void setLastTriggerTime(long lastTriggerTime) {
		this.lastTriggerTime = lastTriggerTime;
	}

	/**
	 * Returns the shared handler, creating it on first use. A new instance gets the listener but
	 * no immediate state report, while swapping the listener on an existing instance reports the
	 * current state at once: state 3 gives onDeviceAuthorized then onDeviceReady, and any other
	 * state gives onDeviceUnavailable. Passing the same listener again changes nothing.
	 */
	public static Handler attachListener(BluetoothStatusCallback listener) {
		BluetoothMsgHandler bluetoothMsgHandler = (BluetoothMsgHandler) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("BluetoothMsgHandler");

		statusManager = DeviceStateManager.getInstance();
		if (bluetoothMsgHandler == null) {
			// The no-argument Handler constructor binds to the looper of the thread making this
			// first call, so every later message runs on that thread.
			bluetoothMsgHandler = new BluetoothMsgHandler();
			bluetoothMsgHandler.listener = listener;
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothMsgHandler",bluetoothMsgHandler);
		} else {
			if (bluetoothMsgHandler.listener != listener) {
				bluetoothMsgHandler.listener = listener;
				SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothMsgHandler",bluetoothMsgHandler);

				if (listener != null) {
					if (DeviceStateManager.getInstance().getState() == 3) {
						listener.onDeviceAuthorized();
						listener.onDeviceReady();
					} else {
						listener.onDeviceUnavailable();
					}
				}
			}
		}

		// Read back from the map rather than returning the local, so callers get whatever instance
		// the map holds.
		return (Handler) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("BluetoothMsgHandler");
	}

	@Override
	public void handleMessage(Message msg) {
		int batterystatus;
		// These three durations are picked by battery status in cases 3 and 7; case 6 repeats the
		// same numbers inline.
		final int wakeuptimeShort = 10 * 1000;// 续命时间
		final int wakeuptimeMiddle = 30 * 1000;
		final int wakeuptimeLong = 5 * 60 * 1000;
		Activity ac=null;
		int wakeuptime;

		switch (msg.what) {
		case 1:// 清零蓝牙心跳失败次数
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("bluetoothHeartBeatFailCount", 0);
			break;
		case 0:
			SdkInterfaceManager.getHostApplicationItf().checkTimerThread();
			break;
		// Runs only while the "isFirstGetSN" flag is set and removes it, so one flag gives one
		// authorisation pass.
		case 2:// 首次获取到设备SN
			if(SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("isFirstGetSN")!=null){
				// The success toast is skipped during an incoming or outgoing call; a null tag
				// also skips it.
				if (MainFragmentController.getInstance().currentTag!=null && (!MainFragmentController.getInstance().currentTag.equals("call_in")&&!MainFragmentController.getInstance().currentTag.equals("call_out"))) {
					SdkInterfaceManager.getHostApplicationItf().toast(HostMethodUtils.get_app_name()+ StringResolver.getString(R.string.mainframe_auth_success));
				}
				SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("isFirstGetSN");
				if(listener!=null){
					listener.onDeviceAuthorized();
					listener.onDeviceReady();
				}

				String sn = SdkPreferenceUtil.getInstance().getDevSN();
				// Only in the "yjh.device" start mode is the SN turned into the login identity.
				if (PluginCommon.start_mode.equals("yjh.device")) {
					boolean isOnline = true;
					// Online means a current user exists whose user_online is 2; otherwise message
					// 4 with obj 1 goes to the plugin service handler, and the mismatch check
					// below also re-saves the identity.
					if(SdkInterfaceManager.getHostApplicationItf().get_me()==null||SdkInterfaceManager.getHostApplicationItf().get_me().getUser_online()!=2){
						isOnline=false;
						if (InitPluginService.messageHandler != null) {
							Message control = new Message();
							control.what = 4;
							control.obj = 1;
							InitPluginService.messageHandler.sendMessage(control);
						}
					}
					// SN 前段作为账号，后四位作为密码
					String sn1 = sn.substring(0, sn.length() - 4);
					String sn2 = sn.substring(sn.length() - 4);
					String sn3 = SdkPreferenceUtil.getInstance().getIdentity();
					String sn4=SdkPreferenceUtil.getInstance().getPassword();
					// With no stored identity, the SN pair is saved and the contact view, if
					// registered under "contactview", is told the identity is new; break leaves
					// the switch.
					if(sn3.isEmpty()){
						SdkPreferenceUtil.getInstance().setIdentify(sn.substring(0, sn.length() - 4));
						SdkPreferenceUtil.getInstance().setPassword(sn.substring( sn.length() - 4));
						SubContactFragment frg=(SubContactFragment)SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
						if(frg!=null){
							frg.onIdentityInitialized();
						}
						break;
					}
					// A changed account, changed password or offline user rewrites the pair and
					// asks the contact view to refresh instead.
					if(!sn1.equals(sn3)||!sn2.equals(sn4)||!isOnline){
						SdkPreferenceUtil.getInstance().setIdentify(sn.substring(0, sn.length() - 4));
						SdkPreferenceUtil.getInstance().setPassword(sn.substring( sn.length() - 4));
						SubContactFragment frg=(SubContactFragment)SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
						if(frg!=null){
							frg.onIdentityRefreshed();
						}
						break;
					}
					// When nothing changed and the contact fragment is showing, only its onShow
					// runs, posted to the owner activity's UI thread.
					if (MainFragmentController.getInstance().currentTag!=null && MainFragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
						MainFragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SubContactFragment fr=(SubContactFragment)MainFragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName());
								fr.onShow();
							}
						});
					}

				}
			}
			break;
		case 3:// 亮屏，一分钟内只触发一次
			// Example: accepted at 100000 ms, a message at 130000 ms is dropped (30000 < 60000),
			// one at 170000 ms passes and becomes the new mark.
			if(System.currentTimeMillis()-lastTriggerTime<1000*60){
				return;
			}
			setLastTriggerTime(System.currentTimeMillis());

			// The screen is woken only while the main activity is registered under "main_that".
			ac = (Activity) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that");
			if(ac!=null){
				// Status 1 keeps the screen on 10 s, status 2 for 30 s, and any other status, or
				// no status at all, for 5 minutes.
				if(SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("BatteryReceiver:batterystatus") != null){
					batterystatus = (Integer)SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("BatteryReceiver:batterystatus");
					if(batterystatus == 1){
						wakeuptime = wakeuptimeShort;
					} else if(batterystatus == 2){
						wakeuptime = wakeuptimeMiddle;
					}  else {
						wakeuptime = wakeuptimeLong;
					}
				}else{
					wakeuptime = wakeuptimeLong;
				}
				// The wake happens only when the "BrightscreenWay" preference is "0", which is
				// also its default.
				if (SdkPreferenceUtil.getInstance().getString("BrightscreenWay","0").equals("0")){
					WakeLockMgr.getInst(ac).showScreen(wakeuptime);
				}
			}
			break;
		case 6:// 主按键短按
			ac = (Activity) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that");
			if(ac!=null){

				// A missing status counts as 0 and so falls to the 5 minute branch.
				Object status = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("BatteryReceiver:batterystatus");
				batterystatus = status != null ? (Integer) status : 0;
				if(batterystatus == 1){
					wakeuptime = 10 * 1000;// 续命10秒
				} else if(batterystatus == 2){
					wakeuptime = 30 * 1000;
				}  else {
					wakeuptime = 5 * 60 * 1000;
				}
				WakeLockMgr.getInst(ac).showScreen(wakeuptime);

				if (CommonUtils.xjbIsBg()) {//如果应用处于后台，就使设备按下一次返回键
					// Instrumentation.sendKeyDownUpSync refuses to run on the app's main thread;
					// when injecting the key throws, a HOME intent is started instead, and the
					// return skips all call handling below.
					try {
						Instrumentation mInst = new Instrumentation();
						mInst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
					} catch (Exception e) {
						com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);

						try {
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addCategory(Intent.CATEGORY_HOME);
							MainFragmentController.getInstance().getOwner().startActivity(intent);
						} catch (Exception ex) {
							com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
						}
					}
					return;
				}
				// One button gives three call actions: an outgoing call is hung up, an unanswered
				// incoming call is accepted, and an answered one is hung up. Nothing happens
				// unless a CallFragment is stored under "call_frag".
				if ("call_out".equals(MainFragmentController.getInstance().currentTag)) {
					CallFragment frg = (CallFragment)SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
					if (frg != null) {
						QMCoreApi.byeAll();// 挂断电话
					}
				} else if ("call_in".equals(MainFragmentController.getInstance().currentTag)) {
					CallFragment frg = (CallFragment)SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
					if (frg != null) {
						if (frg.isCallAnswered()) {
							QMCoreApi.byeAll();// 挂断电话
						} else {
							frg.acceptCall();// 来电接听
						}
					}
				} else if (SubContactFragment.class.getName().equals(MainFragmentController.getInstance().currentTag)) {
					// On the contact screen the button goes home only when deskIsInstalled is
					// true; otherwise it does nothing.
					boolean hasNoLcode = CommonUtils.deskIsInstalled(MainFragmentController.getInstance().getOwner());
					if(hasNoLcode){
						CommonUtils.xjbBackToHome();
					}
				} else if (SubLedFragment.class.getName().equals(MainFragmentController.getInstance().currentTag)) {
					boolean hasNoLcode = CommonUtils.deskIsInstalled(MainFragmentController.getInstance().getOwner());
					if(hasNoLcode){
						CommonUtils.xjbBackToHome();
					}else{
						MainFragmentController.getInstance().chgFragment("back");
					}
				} else if (!SubContactFragment.class.getName().equals(MainFragmentController.getInstance().currentTag)) {
					MainFragmentController.getInstance().chgFragment("back");
				}
			}else{
				SdkInterfaceManager.getHostApplicationItf().addlog("DEV_BL_MAINBUTTON_SHORTPRESS:ac==null");
			}
			break;
		case 5:// 一键紧急呼叫
			// The chat and screen are brought up and the SMS sent before the target list is read,
			// so these happen even when no targets are set.
			ChatFragmentNavigator.showChatAndToast("");
			prepareScreenWake();
			SendSmsUtils.sendSmsToECP();
			// Targets are stored as JSON under the current user's id followed by "emlst".
			String str = SdkInterfaceManager.getHostApplicationItf().get_me() == null ? "" : SdkPreferenceUtil.getInstance().getString(SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst", "");
			Log.e("sub", "emstr=" + str);
			List<EmergentFriendBean> emergentlist = JsonUtils.jsonToList(str, new com.google.gson.reflect.TypeToken<List<EmergentFriendBean>>() {
			}.getType());
			boolean serviceflag = false;
			// Only the first entry flagged as service matters; its index becomes the position
			// given to every operator fetched from the server.
			if (emergentlist != null && emergentlist.size() > 0) {
				int servicepostion = -1;
				for (int i = 0; i < emergentlist.size(); i++) {
					if (emergentlist.get(i).isService()) {
						servicepostion = i;
						break;
					}
				}
				if (servicepostion != -1) {
					List<EmergentCallBean> services = new ArrayList<EmergentCallBean>();
					final int position = servicepostion;
					final List<EmergentFriendBean> finalEmergentlist = emergentlist;
					// The operator list is fetched asynchronously; serviceflag is set right after
					// the request, so the synchronous path below is skipped and the call starts
					// only from a callback.
					SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getoperatorlist", null, null, new ResultCallback() {
						@Override
						public void processMessage(String result) {
							Log.e("sub", "organizeion3Hander=" + result);
							ChatFragmentNavigator.hideChat();
							// Cleared first so the list holds only this callback's targets,
							// personal contacts before operators.
							services.clear();
							for (int i = 0; i < finalEmergentlist.size(); i++) {
								EmergentFriendBean emergentFriendBean = finalEmergentlist.get(i);
								// Entries without topic_tome or flagged as service are left out;
								// isIOS entries are marked online up front, the rest offline.
								if (emergentFriendBean.getFriendInfo().getTopic_tome() != null && !emergentFriendBean.isService()) {
									EmergentCallBean emergentCallBean = new EmergentCallBean();
									emergentCallBean.setFriendId(emergentFriendBean.getFriendId());
									emergentCallBean.setFriendInfo(emergentFriendBean.getFriendInfo());
									emergentCallBean.setIscalled(false);
									if (CommonUtils.isIOS(emergentFriendBean.getFriendInfo())) {
										emergentCallBean.setIsonline(true);
									} else {
										emergentCallBean.setIsonline(false);
									}
									emergentCallBean.setPostion(i);
									services.add(emergentCallBean);
								}
							}
							// A null result builds no call: the chat is hidden and
							// startEmergentCall is not reached.
							if (result != null) {
								FriendListResult friendListResult = JsonUtils.jsonToBean(result, FriendListResult.class);
								List<FriendInfo> friends = friendListResult.getFriendlst();
								ArrayList<FriendInfo> lst = new ArrayList<FriendInfo>();
								// When the "nophoneservice" function is on, only operators whose
								// client_version contains "web" are kept.
								if (QMCoreApi.judgeFunction("nophoneservice")) {
									for (FriendInfo friend : friends) {
										if (friend.getClient_version() != null && friend.getClient_version().contains("web")) {
											lst.add(friend);
										}
									}
								} else {
									lst.addAll(friends);
								}
								SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyService", lst);
								// An empty operator list still starts the call with the personal
								// contacts gathered above, but logs and toasts a failure first.
								if (lst != null && lst.size() > 0) {
									for (FriendInfo friendInfo : lst) {
										if (friendInfo.getTopic_tome() != null) {
											EmergentCallBean emergentCallBean = new EmergentCallBean();
											emergentCallBean.setFriendId(friendInfo.getFriend_id());
											emergentCallBean.setFriendInfo(friendInfo);
											emergentCallBean.setIscalled(false);
											if (CommonUtils.isIOS(friendInfo)) {
												emergentCallBean.setIsonline(true);
											} else {
												emergentCallBean.setIsonline(false);
											}
											emergentCallBean.setPostion(position);
											services.add(emergentCallBean);
										}
									}
								} else {
									SdkInterfaceManager.getHostApplicationItf().addlog("Get Organization null!");
									SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.calling_fail));
								}
								// startEmergentCall reads this list back from the map and casts it
								// to ArrayList, so it must be stored before the call.
								SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("ecServices", services);
								SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("startTime", new Date());
								startEmergentCall();
							}
						}

						@Override
						public void onError(int error_code) {
							ChatFragmentNavigator.hideChat();
							services.clear();
							for (int i = 0; i < finalEmergentlist.size(); i++) {
								EmergentFriendBean emergentFriendBean = finalEmergentlist.get(i);
								if (emergentFriendBean.getFriendInfo().getTopic_tome() != null && !emergentFriendBean.isService()) {
									EmergentCallBean emergentCallBean = new EmergentCallBean();
									emergentCallBean.setFriendId(emergentFriendBean.getFriendId());
									emergentCallBean.setFriendInfo(emergentFriendBean.getFriendInfo());
									emergentCallBean.setIscalled(false);
									emergentCallBean.setIsonline(false);
									emergentCallBean.setPostion(i);
									services.add(emergentCallBean);
								}
							}
							SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("ecServices", services);
							startEmergentCall();
							SdkInterfaceManager.getHostApplicationItf().addlog("Get Organization failed!");
							SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.calling_fail));
						}
					});
					serviceflag = true;
				}
				// Without a service entry the list is built synchronously with the same filter and
				// online rule, and the call starts at once.
				if (!serviceflag) {
					List<EmergentCallBean> servicesend = new ArrayList<EmergentCallBean>();
					for (int i = 0; i < emergentlist.size(); i++) {
						EmergentFriendBean emergentFriendBean = emergentlist.get(i);
						if (emergentFriendBean.getFriendInfo().getTopic_tome() != null && !emergentFriendBean.isService()) {
							EmergentCallBean emergentCallBean = new EmergentCallBean();
							emergentCallBean.setFriendId(emergentFriendBean.getFriendId());
							emergentCallBean.setFriendInfo(emergentFriendBean.getFriendInfo());
							emergentCallBean.setIscalled(false);
							if (CommonUtils.isIOS(emergentFriendBean.getFriendInfo())) {
								emergentCallBean.setIsonline(true);
							} else {
								emergentCallBean.setIsonline(false);
							}
							emergentCallBean.setPostion(i);
							servicesend.add(emergentCallBean);
						}
					}
					SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("ecServices", servicesend);
					startEmergentCall();
				}
			} else {
				SdkInterfaceManager.getHostApplicationItf().toast("没有设置一键呼叫对象");
			}
			break;
		case 7:// 计数并亮屏，一分钟内只触发一次
			// Shares lastTriggerTime with case 3, so either case blocks the other for one minute.
			if(System.currentTimeMillis()-lastTriggerTime<1000*60){
				return;
			}
			setLastTriggerTime(System.currentTimeMillis());

			// The counter goes up before the call check, so a message during a call is still
			// counted and still consumes the one-minute window.
			if (isInExceptionPeriod()) {
				int someneoneCount = SdkPreferenceUtil.getInstance().getSomneoneCount() + 1;
				SdkPreferenceUtil.getInstance().setSomneoneCount(someneoneCount);
			}
			if(MainFragmentController.getInstance().currentTag!=null){
				// No screen wake during an incoming or outgoing call; break ends the case.
				if(MainFragmentController.getInstance().currentTag.equals("call_in")||MainFragmentController.getInstance().currentTag.equals("call_out")){
					break;
				}
			}
			ac = (Activity) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that");
			if(ac!=null){
				if(SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("BatteryReceiver:batterystatus") != null){
					batterystatus = (Integer)SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("BatteryReceiver:batterystatus");
					if(batterystatus == 1){
						wakeuptime = wakeuptimeShort;// 续命10秒
					} else if(batterystatus == 2){
						wakeuptime = wakeuptimeMiddle;
					}  else {
						wakeuptime = wakeuptimeLong;
					}
				}else{
					wakeuptime = wakeuptimeLong;
				}
				if (SdkPreferenceUtil.getInstance().getString("BrightscreenWay","0").equals("0")){
					WakeLockMgr.getInst(ac).showScreen(wakeuptime);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a type 1012 CheckOLNotification to each target's topic_tome, marking dev_status "xjb"
	 * when the device is in state 3, then arms two timers and finally sends one notification to
	 * the user's own topic_tome without the dev_status mark.
	 */
	private void startEmergentCall() {
		ChatFragmentNavigator.showChatAndToast("");
		// Requires "ecServices" to hold an ArrayList; every caller above stores one just before
		// calling.
		ArrayList<EmergentCallBean> emccallList = (ArrayList<EmergentCallBean>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("ecServices");
		Log.e("sub","startEmergentCall.size="+emccallList.size());
		for (EmergentCallBean emergentCallBean : emccallList) {
			if (emergentCallBean.getFriendInfo().getTopic_tome() != null) {
				CheckOLNotification notification = new CheckOLNotification();
				notification.setClient_version(SdkInterfaceManager.getHostApplicationItf().get_me().getClient_version());
				notification.setNotify_type(1012);
				notification.setUid(SdkInterfaceManager.getHostApplicationItf().get_me().getId());
				notification.setTopic_tome(SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
				notification.setTopic_aboutme(SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
				if(DeviceStateManager.getInstance().getState()==3){
					notification.setDev_status("xjb");
				}
				SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(emergentCallBean.getFriendInfo().getTopic_tome(), notification);
			}
		}
		// "waitingemcall" is set for 2 s; the timer removes it whatever happened meanwhile.
		SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("waitingemcall", "1");
		//延时两秒
		new Handler().postDelayed(new Runnable() {
			public void run() {
				SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("waitingemcall");
			}
		}, 2000);
		// If "ecoutoftime" is still present after 10 s, the attempt is closed: chat hidden, target
		// list and flags removed, and a missed record uploaded when a call screen is showing.
		SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("ecoutoftime", "0");
		// 创建一个Handler
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("ecoutoftime") != null) {
					ChatFragmentNavigator.hideChat();
					SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ecServices");
					SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ecoutoftime");
					if(MainFragmentController.getInstance().currentTag!=null){
						if(MainFragmentController.getInstance().currentTag.equals("call_in")||MainFragmentController.getInstance().currentTag.equals("call_out")){
							CommonUtils.uploadAgencyMissed();
						}
					}
					SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("waitingemcall");
				}
			}
		}, 10000);
		CheckOLNotification notification = new CheckOLNotification();
		notification.setClient_version(SdkInterfaceManager.getHostApplicationItf().get_me().getClient_version());
		notification.setNotify_type(1012);
		notification.setUid(SdkInterfaceManager.getHostApplicationItf().get_me().getId());
		notification.setTopic_tome(SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
		notification.setTopic_aboutme(SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
		SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_tome(), notification);
	}

	/**
	 * Wakes the screen with duration 0 and sets "needBackDesk" only when BlackFragment is current;
	 * with the desk installed, a background app is brought to the front.
	 */
	private void prepareScreenWake() {
		CommonUtils.setPhotoPlayState();
		if (BlackFragment.class.getName().equals(MainFragmentController.getInstance().currentTag)) {
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("needBackDesk", true);
			Activity _this = MainFragmentController.getInstance().getOwner();
			WakeLockMgr.getInst(_this).showScreen(0);
		}
		if (CommonUtils.deskIsInstalled(MainFragmentController.getInstance().getOwner())) {
			if(SdkInterfaceManager.getHostApplicationItf().isBackground()){
				SdkInterfaceManager.getHostApplicationItf().toForegrand();
			}
		}
	}

	/**
	 * Returns null until attachListener has stored an instance.
	 */
	public static Handler getHandler() {
		return (Handler) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("BluetoothMsgHandler");
	}

	private boolean isInExceptionPeriod() {
		// Stored start and end are in seconds and are multiplied by 1000 to match Date.getTime,
		// which is in milliseconds.
		long st = SdkPreferenceUtil.getInstance().getExceptionStartTime() * 1000L;
		long et = SdkPreferenceUtil.getInstance().getExceptionEndTime() * 1000l;
		int startTime = TimeUtil.getMuniteForDay(st);
		int endTime = TimeUtil.getMuniteForDay(et);
		int curTime = TimeUtil.getMuniteForDay((new Date()).getTime());

		// A plain inclusive range: if the helper gives start 480, end 1200 and now 750, the result
		// is true, while a start above the end matches no value.
		if (startTime <= curTime && curTime <= endTime) {
			return true;
		}
		return false;
	}

}
