/*
 * Serves the plugin's host-application interface by routing each call to one of four places.
 * Friend list, selected friend, current user and offline bookkeeping go to the App singleton, so
 * all of those getters and mutators share one store. Video history is read and written through a
 * fresh DBOperate, and remote settings go to RemotesettingOpt. Status-bar, logging, sound, media
 * player, timer, activity, global map and lifecycle calls are forwarded to the HostApplicationItf
 * held by HostInterfaceManager, and exit also closes MQTT before the host exits.
 */
package com.jalnevo.qmsdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.common.c2c.RemoteSettingNotification;
import com.obmevo.common.plugincommon.HostApplicationItf;
import com.obmevo.plugincommon.HostInterfaceManager;
import com.obmevo.plugincommon.VideoHistory;
import com.jalnevo.qmsdk.common.util.App;
import com.jalnevo.qmsdk.database.DBOperate;
import com.jalnevo.qmsdk.mqtt.MqttUtil;
import com.jalnevo.qmsdk.remotesetting.RemotesettingOpt;

import java.util.List;
import java.util.Map;

public class HostApplicationImp implements HostApplicationItf {

	@Override
	public void addIconToStatusbar() {
		// Each forwarding method fetches the registered host interface at call time instead of
		// caching it, so a call reaches whichever implementation HostInterfaceManager holds at
		// that moment.
		HostInterfaceManager.getHostApplicationItf().addIconToStatusbar();

	}

	@Override
	public void addIconToStatusbar(String icon_str) {
		HostInterfaceManager.getHostApplicationItf().addIconToStatusbar(
				icon_str);

	}

	@Override
	public void deleteIconFromStatusbar() {
		HostInterfaceManager.getHostApplicationItf().deleteIconFromStatusbar();
	}

	@Override
	public void addlog(String content) {
		HostInterfaceManager.getHostApplicationItf().addlog(content);
	}

	@Override
	public void set_friendList(List<FriendInfo> contacts) {
		// The list is stored in the App singleton, so get_friendList, get_friendById, del_friend,
		// add_friend and modifyFriendInfoByid below all work on what was set here.
		App.getInst().setFriendList(contacts);
	}

	@Override
	public List<FriendInfo> get_friendList() {
		return App.getInst().getUserListResultClone();
	}

	@Override
	public void set_selFriend(FriendInfo selFriend) {
		App.getInst().setSelFriend(selFriend);
	}

	@Override
	public FriendInfo get_selFriend() {
		return App.getInst().getSelFriend();
	}

	@Override
	public FriendInfo get_friendById(long id) {
		return App.getInst().getFriendById(id);
	}

	@Override
	public void del_friend(long id) {
		App.getInst().deleteFriend(id);
	}

	@Override
	public void add_friend(FriendInfo fi) {
		App.getInst().addFriend(fi);
	}

	@Override
	public void removeOffline(long time) {
		App.getInst().removeOffline(time);
	}

	@Override
	public void addOfflineList(String deviceNo) {
		App.getInst().addOfflineList(deviceNo);
	}

	@Override
	public boolean modifyFriendInfoByid(FriendInfo info) {
		return App.getInst().modifyFriendInfoByid(info);
	}

	@Override
	public void setAllFriendOffline() {
		App.getInst().setAllContactOffline();
	}

	@Override
	public void setOfflineTimer(int time) {
		App.getInst().setOfflineTimer(time);
	}

	@Override
	public void startDeamonService() {

	}

	@Override
	public void keepDeamonService() {

	}

	@Override
	public void set_me(UserInfo me) {
		App.getInst().setUserMe(me);
	}

	@Override
	public UserInfo get_me() {
		return App.getInst().getUserMe();
	}

	@Override
	public void exit() {
		// The MQTT connection is finished before the host exit runs; the null check skips that
		// step when MQTT has no instance.
		if (MqttUtil.getInst() != null) {
			MqttUtil.getInst().finish();
		}
		HostInterfaceManager.getHostApplicationItf().exit();
	}

	@Override
	public void restart(boolean isClearSetting) {
		HostInterfaceManager.getHostApplicationItf().restart(isClearSetting);
	}

	@Override
	public MediaPlayer getMediaPlayerInstance(boolean isNeedZoom) {
		return HostInterfaceManager.getHostApplicationItf()
				.getMediaPlayerInstance(isNeedZoom);
	}

	@Override
	public void releaseMediaPlayerInstance() {
		HostInterfaceManager.getHostApplicationItf()
				.releaseMediaPlayerInstance();
	}

	@Override
	public void playTipSound() {
		HostInterfaceManager.getHostApplicationItf().playTipSound();
	}

	@Override
	public void playMedicationSound() {
		HostInterfaceManager.getHostApplicationItf().playMedicationSound();
	}

	@Override
	public void toast(String show) {
		HostInterfaceManager.getHostApplicationItf().toast(show);
	}

	@Override
	public void startTimerThread(long time, Handler handler) {
		HostInterfaceManager.getHostApplicationItf()
				.startTimerThread(time, handler);
	}

	@Override
	public void checkTimerThread() {
		HostInterfaceManager.getHostApplicationItf().checkTimerThread();
	}

	@Override
	public boolean isBackground() {
		return HostInterfaceManager.getHostApplicationItf().isBackground();
	}

	@Override
	public void addActivity(Activity act) {
		HostInterfaceManager.getHostApplicationItf().addActivity(act);
	}

	@Override
	public void removeActivity(Activity act) {
		HostInterfaceManager.getHostApplicationItf().removeActivity(act);
	}

	@Override
	public void startActivity(int type) {
		HostInterfaceManager.getHostApplicationItf().startActivity(type);
	}

	@Override
	public Map<String, Object> getGlobalMap() {
		return HostInterfaceManager.getHostApplicationItf().getGlobalMap();
	}

	@Override
	public void setGlobalMessage(Handler handler) {
		HostInterfaceManager.getHostApplicationItf().setGlobalMessage(handler);
	}

	@Override
	public Handler getGlobalMessage() {
		return HostInterfaceManager.getHostApplicationItf().getGlobalMessage();

	}

	@Override
	public void uploadLog() {
		HostInterfaceManager.getHostApplicationItf().uploadLog();
	}

	@Override
	public void toForegrand() {
		HostInterfaceManager.getHostApplicationItf().toForegrand();
	}

	@Override
	public List<VideoHistory> getHistoryById(Context context, String deviceId,
			String userid) {
		// A new DBOperate is built for each history query and insert, so this class keeps no
		// database state between calls.
		DBOperate mdbOperate = new DBOperate();
		List<VideoHistory> mlist = mdbOperate.getHistoryById(context, deviceId,
				userid);
		return mlist;
	}

	@Override
	public void addHistory(Context context, String userId, VideoHistory history) {
		DBOperate mdbOperate = new DBOperate();
		mdbOperate.addHistory(context, userId, history);
	}

	@Override
	public void setRemoteSetting(RemoteSettingNotification setting) {
		// Remote settings are held through RemotesettingOpt's static methods, so setRemoteSetting
		// and getRemoteSetting share that store instead of a field here.
		RemotesettingOpt.setRemoteSetting(setting);
	}

	@Override
	public RemoteSettingNotification getRemoteSetting() {
		return RemotesettingOpt.getRemoteSetting();
	}

	@Override
	public void setBatteryStatus(int batteryStatus) {

	}

	@Override
	public Context getApplication() {
		return HostInterfaceManager.getHostApplicationItf().getApplication();
	}

	@Override
	public Object hostMethod(String method, String param, Handler handler) {
		// The method name and parameter string go to the host unchanged, and the host decides what
		// runs and what comes back; HostNetImp uses it to send closeUpush.
		return HostInterfaceManager.getHostApplicationItf().hostMethod(method,
				param, handler);
	}

	@Override
	public String parentFileName() {
		return HostInterfaceManager.getHostApplicationItf().parentFileName();
	}

	@Override
	public void uploadRecordVideo() {
		HostInterfaceManager.getHostApplicationItf().uploadRecordVideo();
	}

	/**
	 * Scans the contacts in order, skipping null entries, and returns the first whose online
	 * status equals 2; a null or empty list, or one with no such entry, yields null. For example,
	 * statuses [1, null entry, 2, 2] return the third element.
	 */
	private FriendInfo findOnlineContactFirst(List<FriendInfo> contacts) {
		FriendInfo first = null;
		if (contacts == null || contacts.isEmpty()) {
			return first;
		}
		for (FriendInfo temp : contacts) {
			if (temp == null) {
				continue;
			}
			if (temp.getUser_online() == 2) {
				return temp;
			}
		}
		return first;
	}
}
