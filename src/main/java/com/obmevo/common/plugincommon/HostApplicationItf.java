package com.obmevo.common.plugincommon;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.common.c2c.RemoteSettingNotification;
import com.obmevo.plugincommon.VideoHistory;

import java.util.List;
import java.util.Map;

/**
 * What the host application offers the plug-in: shared state (global map, current user, friend
 * list), host services (log, toast, sounds, status-bar icon, timers, activities) and hostMethod
 * for named host calls. The host hands its implementation over through HostInterfaceManager.
 */
public interface HostApplicationItf {

    void addIconToStatusbar();

    void addIconToStatusbar(String icon_str);

    void deleteIconFromStatusbar();

    void addlog(String content);

    void set_friendList(List<FriendInfo> contacts);

    List<FriendInfo> get_friendList();

    void set_selFriend(FriendInfo selFriend);

    FriendInfo get_selFriend();

    FriendInfo get_friendById(long id);

    void del_friend(long id);

    void add_friend(FriendInfo fi);

    void removeOffline(long time);

    void addOfflineList(String deviceNo);

    boolean modifyFriendInfoByid(FriendInfo info);

    void setAllFriendOffline();

    void setOfflineTimer(int time);

    void startDeamonService();

    void keepDeamonService();

    void set_me(UserInfo me);

    UserInfo get_me();

    void exit();

    void restart(boolean isClearSetting);

    MediaPlayer getMediaPlayerInstance(boolean isNeedZoom);

    void releaseMediaPlayerInstance();

    void playTipSound();

    void playMedicationSound();

    void toast(String show);

    void startTimerThread(long time, Handler handler);

    void checkTimerThread();

    boolean isBackground();

    void addActivity(Activity act);

    void removeActivity(Activity act);

    void startActivity(int type);

    Map<String, Object> getGlobalMap();

    void setGlobalMessage(Handler handler);

    Handler getGlobalMessage();

    void uploadLog();

    void toForegrand();

    List<VideoHistory> getHistoryById(Context context, String deviceId, String userid);

    void addHistory(Context context, String userId, VideoHistory history);

    void setRemoteSetting(RemoteSettingNotification setting);

    RemoteSettingNotification getRemoteSetting();

    void setBatteryStatus(int batteryStatus);

    Context getApplication();

    /**
     * Named host call (e.g. "connectUpush", "startActivity", "payByWX"); the host answers through
     * handler where the call has a result.
     */
    Object hostMethod(String method, String param, Handler handler);

    String parentFileName();

    void uploadRecordVideo();
}
