/*
 * Stand-in for the host app's implementation of HostApplicationItf, which the host hands to the
 * plug-in through com.obmevo.plugincommon.HostInterfaceManager. A small host: an application
 * context, the shared global map (with the version keys the host writes) and message handler, a log,
 * toasts, the tick timer, the activity list with exit/restart, the call ring, and "startActivity" (starts
 * the plug-in's MainActivity with the intent kept under "startIntent"). What only the real host can
 * do (status bar, tip sounds, upush, payment, location, updates, camera) is logged and does nothing.
 */
package com.obmevo.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.common.c2c.RemoteSettingNotification;
import com.obmevo.common.plugincommon.HostApplicationItf;
import com.obmevo.plugincommon.VideoHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostApplication implements HostApplicationItf {
    private final Context application;
    private final Map<String, Object> globalMap = new ConcurrentHashMap<>();
    private Handler globalMessage;
    private UserInfo me;
    private final List<Activity> activities = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Runnable ticker;
    private Ring ring;

    public HostApplication(Context application) {
        this.application = application;
        globalMap.put("main_verion_str", "1.0.0");
        globalMap.put("plugin_verion_str", "1.0.0");
        globalMap.put("plugin_verion", "1.0.0");
    }

    @Override
    public void addlog(String content) {
        Log.i("host", content);
    }

    @Override
    public Map<String, Object> getGlobalMap() {
        return globalMap;
    }

    @Override
    public void setGlobalMessage(Handler handler) {
        globalMessage = handler;
    }

    @Override
    public Handler getGlobalMessage() {
        return globalMessage;
    }

    @Override
    public Context getApplication() {
        return application;
    }

    @Override
    public Object hostMethod(String method, String param, Handler handler) {
        addlog("hostMethod " + method + "(" + param + ")");
        if ("startActivity".equals(method)) {
            // with the intent the plug-in left under "startIntent" (the page to open, change_tag)
            Object kept = globalMap.get("startIntent");
            Intent start = kept instanceof Intent ? new Intent((Intent) kept) : new Intent();
            application.startActivity(start.setClassName(application,
                    "com.obmevo.plugin.substitute.activity.MainActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return null;
    }

    @Override
    public String parentFileName() {
        return "qingmang";
    }

    @Override
    public void set_me(UserInfo me) {
        this.me = me;
    }

    @Override
    public UserInfo get_me() {
        return me;
    }

    @Override
    public void addIconToStatusbar() {
    }

    @Override
    public void addIconToStatusbar(String icon_str) {
    }

    @Override
    public void deleteIconFromStatusbar() {
    }

    @Override
    public void set_friendList(List<FriendInfo> contacts) {
    }

    @Override
    public List<FriendInfo> get_friendList() {
        return new ArrayList<>();
    }

    @Override
    public void set_selFriend(FriendInfo selFriend) {
    }

    @Override
    public FriendInfo get_selFriend() {
        return null;
    }

    @Override
    public FriendInfo get_friendById(long id) {
        return null;
    }

    @Override
    public void del_friend(long id) {
    }

    @Override
    public void add_friend(FriendInfo fi) {
    }

    @Override
    public void removeOffline(long time) {
    }

    @Override
    public void addOfflineList(String deviceNo) {
    }

    @Override
    public boolean modifyFriendInfoByid(FriendInfo info) {
        return false;
    }

    @Override
    public void setAllFriendOffline() {
    }

    @Override
    public void setOfflineTimer(int time) {
    }

    @Override
    public void startDeamonService() {
    }

    @Override
    public void keepDeamonService() {
    }

    @Override
    public void exit() {
        addlog("exit");
        stopTimer();
        for (Activity act : new ArrayList<>(activities)) {
            act.finish();
        }
        activities.clear();
    }

    /** The host closes its activities and starts the plug-in again from its main activity. */
    @Override
    public void restart(boolean isClearSetting) {
        exit();
        hostMethod("startActivity", null, null);
    }

    @Override
    public MediaPlayer getMediaPlayerInstance(boolean isNeedZoom) {
        // the host's call ring, played until released
        if (ring == null) {
            ring = new Ring();
        }
        return ring;
    }

    /**
     * The call ring as a player the call page starts and releases: the ringing tone (1 s on, 4 s
     * off) until released. A tone, not a sound file: no file can be prepared under Robolectric.
     */
    private static final class Ring extends MediaPlayer {
        private final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_RING, ToneGenerator.MAX_VOLUME);

        @Override
        public void start() {
            tone.startTone(ToneGenerator.TONE_SUP_RINGTONE);
        }

        @Override
        public void release() {
            tone.release();
            super.release();
        }
    }

    @Override
    public void releaseMediaPlayerInstance() {
        if (ring != null) {
            ring.release();
            ring = null;
        }
    }

    @Override
    public void playTipSound() {
    }

    @Override
    public void playMedicationSound() {
    }

    @Override
    public void toast(final String show) {
        addlog("toast " + show);
        main.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(application, show, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Ticks the handler (empty message 0) every time seconds on the main looper. */
    @Override
    public void startTimerThread(final long time, final Handler handler) {
        stopTimer();
        ticker = new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                main.postDelayed(this, time * 1000);
            }
        };
        main.postDelayed(ticker, time * 1000);
    }

    /** Keeps the tick going: a tick that was dropped is scheduled again. */
    @Override
    public void checkTimerThread() {
        if (ticker != null && !main.hasCallbacks(ticker)) {
            main.post(ticker);
        }
    }

    private void stopTimer() {
        if (ticker != null) {
            main.removeCallbacks(ticker);
            ticker = null;
        }
    }

    @Override
    public boolean isBackground() {
        return false;
    }

    @Override
    public void addActivity(Activity act) {
        if (!activities.contains(act)) {
            activities.add(act);
        }
    }

    @Override
    public void removeActivity(Activity act) {
        activities.remove(act);
    }

    @Override
    public void startActivity(int type) {
    }

    @Override
    public void uploadLog() {
    }

    @Override
    public void toForegrand() {
    }

    @Override
    public List<VideoHistory> getHistoryById(Context context, String deviceId, String userid) {
        return new ArrayList<>();
    }

    @Override
    public void addHistory(Context context, String userId, VideoHistory history) {
    }

    @Override
    public void setRemoteSetting(RemoteSettingNotification setting) {
    }

    @Override
    public RemoteSettingNotification getRemoteSetting() {
        return null;
    }

    @Override
    public void setBatteryStatus(int batteryStatus) {
    }

    @Override
    public void uploadRecordVideo() {
    }
}
