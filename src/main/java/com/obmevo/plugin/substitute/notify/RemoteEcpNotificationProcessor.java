/*
 * Applies a remote settings notification to the device. It parses the JSON, merges the
 * notification's timer list with the locally held one, and stores the result as the host's remote
 * setting. It then persists emergency contacts, no-disturb settings and one-key buttons, and
 * pushes the user's name and option to the server. Each helper refreshes only the fragment that
 * MainFragmentController reports as current, so the visible screen reloads and hidden ones are
 * left untouched. The order in process matters, because the merged setting is stored before
 * refreshTimers reads it back from the host, and a notification of type 1022 goes back to the
 * sender last.
 */
package com.obmevo.plugin.substitute.notify;

import android.text.TextUtils;

import com.obmevo.common.Notification;
import com.obmevo.common.RemoteEcpNotification;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.common.c2c.RemoteSettingNotification;
import com.obmevo.common.c2c.RemoteTimer;
import com.obmevo.common.plugincommon.ResultCallback;
import com.jalnevo.qmsdk.common.HostC2CMethod;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.entity.EmergentFriendBean;
import com.obmevo.plugin.substitute.entity.NoDisturbModeInfo;
import com.obmevo.plugin.substitute.entity.OneKeyButtonBean;
import com.obmevo.plugin.substitute.fragment3.EmergencyContactFragment;
import com.obmevo.plugin.substitute.fragment3.LocalTimerFragment;
import com.obmevo.plugin.substitute.fragment3.NoDisturbModeFragment;
import com.obmevo.plugin.substitute.fragment3.OneKeyButtonFragment;
import com.obmevo.plugin.substitute.fragment3.SettingFragment;
import com.obmevo.plugin.substitute.fragment3.SubAlbumFragment;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.remote.RemoteSettingManager;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RemoteEcpNotificationProcessor implements NotificationProcessItf {
    /**
     * This is an instance field, so a username received in one notification stays set and is
     * reused by later calls on the same processor whose payload has an empty username. It is only
     * ever overwritten, never cleared.
     */
    String userName = null;    //用来接收报文中的UserName信息，用于更新至手机终端

    @Override
    public void process(String json) {
        RemoteEcpNotification remoteEcpNotification = JsonUtils.jsonToBean(json, RemoteEcpNotification.class);
        /**
         * 合并云端定时器与本地定时器，去掉重复项
         */
        RemoteSettingNotification localSetting = SdkInterfaceManager.getHostApplicationItf().getRemoteSetting();
        // Merging happens only when both lists exist and the remote list is at least as long as
        // the local one. Otherwise the remote list is stored exactly as received.
        if (remoteEcpNotification.getTimerlst() != null && localSetting != null && localSetting.getTimerlst() != null && remoteEcpNotification.getTimerlst().size() >= localSetting.getTimerlst().size()) {
            if (remoteEcpNotification.getTimerlst() != null && remoteEcpNotification.getTimerlst().size() > 0) {
                // The merged list keeps the first occurrence of each timer, remote entries first
                // and then local ones. Two timers count as equal when name, mms, weeks, period,
                // delay and type all match. For example, remote [A, A, B] and local [B, C] give
                // [A, B, C].
                List<RemoteTimer> fitlerList = new ArrayList<>();
                if (localSetting != null && localSetting.getTimerlst() != null && localSetting.getTimerlst().size() > 0) {
                    // The first pass removes duplicates within the remote list itself.
                    for (RemoteTimer remoteTimer : remoteEcpNotification.getTimerlst()) {
                        boolean isNotSampe = true;
                        for (RemoteTimer innerTimer : fitlerList) {
                            if (innerTimer.getName().equals(remoteTimer.getName()) && innerTimer.getMms().equals(remoteTimer.getMms())
                                    && innerTimer.getWeeks().equals(remoteTimer.getWeeks()) && innerTimer.getPeriod() == remoteTimer.getPeriod()
                                    && innerTimer.getDelay() == remoteTimer.getDelay() && innerTimer.getType() == remoteTimer.getType()) {
                                isNotSampe = false;
                            }
                        }
                        if (isNotSampe) {
                            fitlerList.add(remoteTimer);
                        }
                    }
                    // The second pass appends local timers that match none of those already kept.
                    for (RemoteTimer localTimer : localSetting.getTimerlst()) {
                        boolean isNotSampe = true;
                        for (RemoteTimer innerTimer : fitlerList) {
                            if (innerTimer.getName().equals(localTimer.getName()) && innerTimer.getMms().equals(localTimer.getMms())
                                    && innerTimer.getWeeks().equals(localTimer.getWeeks()) && innerTimer.getPeriod() == localTimer.getPeriod()
                                    && innerTimer.getDelay() == localTimer.getDelay() && innerTimer.getType() == localTimer.getType()) {
                                isNotSampe = false;
                            }
                        }
                        if (isNotSampe) {
                            fitlerList.add(localTimer);
                        }
                    }
                    // The merged result is written back into the notification's own list, so
                    // setRemoteSetting and refreshTimers below see it.
                    remoteEcpNotification.getTimerlst().clear();
                    remoteEcpNotification.getTimerlst().addAll(fitlerList);
                }
            }
        }
        // This is stored before the refresh helpers run, and refreshTimers hands the timer screen
        // the setting read back from the host, which is this one.
        SdkInterfaceManager.getHostApplicationItf().setRemoteSetting(remoteEcpNotification);
        if (remoteEcpNotification.getListEcp() != null) {
            //存储云端的紧急联系人信息
            SdkPreferenceUtil.getInstance().setString("ListEcp", JsonUtils.objectToJson(remoteEcpNotification.getListEcp()));
        }
        // Only the currently shown screen is reloaded; the same tag check guards every fragment
        // refresh in this class.
        if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(SubAlbumFragment.class.getName())) {
            SubAlbumFragment subAlbumFragment = (SubAlbumFragment) MainFragmentController.getInstance().getFragmentByTag(SubAlbumFragment.class.getName());
            subAlbumFragment.loadPictureList();
        }
        refreshTimers(remoteEcpNotification);
        refreshEcpList(remoteEcpNotification);
        updateUserInfo(remoteEcpNotification);
        RemoteSettingManager.initRemoteSetting(remoteEcpNotification);
        saveNoDisturbMode(remoteEcpNotification);
        saveOneKeyButtons(remoteEcpNotification.getListOnekeyBtn());

        // This is sent last, after all local updates have been applied, with the sender uid
        // converted to a string as the C2C target.
        Notification notification = new Notification();
        notification.setNotify_type(1022);
        HostC2CMethod.send(String.valueOf(remoteEcpNotification.getSenderUid()), notification);
    }

    /**
     * Copies the on/off state and the start and end times into preferences as strings under three
     * keys, then reloads the no-disturb screen if it is the one shown.
     */
    private void saveNoDisturbMode(RemoteEcpNotification remoteEcpNotification) {
        NoDisturbModeInfo noDisturbModeInfo = remoteEcpNotification.getNoDisturbModeInfo();
        String switchState = noDisturbModeInfo.getIsopen();
        SdkPreferenceUtil.getInstance().setString("NoDisturbMode", switchState);
        SdkPreferenceUtil.getInstance().setString("NDTimeStart", noDisturbModeInfo.getStartTime());
        SdkPreferenceUtil.getInstance().setString("NDTimeEnd", noDisturbModeInfo.getEndTime());
        if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(NoDisturbModeFragment.class.getName())) {
            NoDisturbModeFragment fragment = (NoDisturbModeFragment) MainFragmentController.getInstance().getFragmentByTag(NoDisturbModeFragment.class.getName());
            fragment.loadSettings();
        }
    }

    /**
     * Logs each timer and then refreshes the timer screen. The screen refresh runs whenever the
     * list is non-null, even when it is empty.
     */
    private void refreshTimers(RemoteEcpNotification remoteEcpNotification) {
        if (remoteEcpNotification.getTimerlst() != null) {
            if (remoteEcpNotification.getTimerlst().size() > 0) {
                // Seconds are multiplied by 1000 and formatted as epoch milliseconds, so HH:mm
                // reflects the device's default time zone. In UTC, a delay of 5400 gives 5,400,000
                // ms and logs "01:30".
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                for (int i = 0; i < remoteEcpNotification.getTimerlst().size(); i++) {
                    RemoteTimer timer = remoteEcpNotification.getTimerlst().get(i);
                    // Types 1 and 2 log the delay, and types 3 and 4 log the period. Any other
                    // type skips this line and only gets the raw log below.
                    switch (timer.getType()) {
                        case 1:
                        case 2:
                            SdkInterfaceManager.getHostApplicationItf().addlog("TtoR:tv:read:"+format.format(timer.getDelay()*1000L));
                            break;
                        case 3:
                        case 4:
                            SdkInterfaceManager.getHostApplicationItf().addlog("TtoR:tv:read:"+format.format(timer.getPeriod()*1000L));
                            break;
                    }
                    // Logs the raw seconds for every timer, prefixed with its index in the merged
                    // list.
                    SdkInterfaceManager.getHostApplicationItf().addlog("TtoR:"+i+":read:"+timer.getDelay()+","+timer.getPeriod());
                }
            }
            if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(LocalTimerFragment.class.getName())) {
                LocalTimerFragment fragment = (LocalTimerFragment) MainFragmentController.getInstance().getFragmentByTag(LocalTimerFragment.class.getName());
                fragment.updateSetting(SdkInterfaceManager.getHostApplicationItf().getRemoteSetting());
            }
        }
    }

    /**
     * This runs after process has stored ListEcp in preferences, so a reload of the contacts
     * screen happens after the new list is saved.
     */
    private void refreshEcpList(RemoteEcpNotification remoteEcpNotification) {
        if (remoteEcpNotification.getListEcp() != null) {
            if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(EmergencyContactFragment.class.getName())) {
                EmergencyContactFragment fragment = (EmergencyContactFragment) MainFragmentController.getInstance().getFragmentByTag(EmergencyContactFragment.class.getName());
                fragment.loadContacts();
            }
        }
    }

    /**
     * 将服务端获取的用户名和类型更新至手机本地
     */
    private void updateUserInfo(RemoteEcpNotification remoteEcpNotification) {
        /**
         * 未下发用户名时保留本地保存的，否则更新
         */
        final UserInfo user = SdkInterfaceManager.getHostApplicationItf().get_me();
        // An empty or null username leaves userName as it was, either null or a value from an
        // earlier notification.
        if (!TextUtils.isEmpty(remoteEcpNotification.getUsername())) {
            userName = remoteEcpNotification.getUsername();
        }
        final int option = remoteEcpNotification.getOption();    // final变量，供下面的回调内部类使用
        // On success, the callback applies the name and option to the host's current user record,
        // fetched again. It then rebroadcasts the call-ring preference as 1 or 0, refreshes the
        // contact or settings screen if one is shown, and hides chat. On failure it only hides
        // chat.
        ResultCallback resultCallback = new ResultCallback() {

            @Override
            public void processMessage(String s) {
                if (userName != null) {
                    SdkInterfaceManager.getHostApplicationItf().get_me().setUser_name(userName);
                }
                SdkInterfaceManager.getHostApplicationItf().get_me().setOption(option);
                if(SdkPreferenceUtil.getInstance().getCallringring()){
                    CommonUtils.sendBdcastToDesk(1, "com.jalnevo.home.call.ring", "callring");
                }else{
                    CommonUtils.sendBdcastToDesk(0, "com.jalnevo.home.call.ring", "callring");
                }
                if (MainFragmentController.getInstance().currentTag != null) {
                    if (MainFragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
                        SubContactFragment fragment = (SubContactFragment) MainFragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName());
                        fragment.refreshUserInfo();
                    } else if (MainFragmentController.getInstance().currentTag.equals(SettingFragment.class.getName())) {
                        SettingFragment fragment = (SettingFragment) MainFragmentController.getInstance().getFragmentByTag(SettingFragment.class.getName());
                        fragment.refreshMyName();
                    }
                }
                ChatFragmentNavigator.hideChat();
            }

            @Override
            public void onError(int i) {
                ChatFragmentNavigator.hideChat();
            }
        };
        // The local user object is updated before the request, so it holds the new option and name
        // even if the server call fails. With no current user, nothing is sent and the callback
        // never runs.
        if (user != null) {
            user.setOption(option);
            if (userName != null)
                user.setUser_name(userName);
            SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/update", "userinfo", user, resultCallback);
        }
    }

    /**
     * 一键按钮开启时加入紧急联系人列表，关闭时从列表中移除
     */
    private void saveOneKeyButtons(List<OneKeyButtonBean> oneKeyButtonBeanList) {
        // With a null list, the one-key screen is not refreshed either.
        if (oneKeyButtonBeanList == null) {
            return;
        }
        // Each button reloads and rewrites the "<myId>emlst" preference, so later buttons see
        // earlier changes. For example, stored [5] with buttons 7 on, then 5 off, becomes [5, 7]
        // and then [7].
        for (OneKeyButtonBean oneKeyButtonBean : oneKeyButtonBeanList) {
            if (oneKeyButtonBean.isIsokb()) {
                List<EmergentFriendBean> emlst = JsonUtils.jsonToList(SdkPreferenceUtil.getInstance().getString(SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst", ""),
                        new com.google.gson.reflect.TypeToken<List<EmergentFriendBean>>() {
                        }.getType());
                // When nothing is stored or parsing yields null, an empty list is used instead.
                if (emlst == null) {
                    emlst = new ArrayList<>();
                }
                // A friend id already present in the list is not added a second time.
                boolean isNotSame = true;
                for (EmergentFriendBean emergentFriendBean : emlst) {
                    if (emergentFriendBean.getFriendId() == oneKeyButtonBean.getFriendInfo().getFriend_id()) {
                        isNotSame = false;
                        break;
                    }
                }
                if (isNotSame) {
                    EmergentFriendBean bean = new EmergentFriendBean();
                    bean.setFriendId(oneKeyButtonBean.getFriendInfo().getFriend_id());
                    bean.setFriendInfo(oneKeyButtonBean.getFriendInfo());
                    // A friend id of -2 sets the service flag; every other id clears it.
                    if(oneKeyButtonBean.getFriendInfo().getFriend_id()==-2){
                        bean.setService(true);
                    }else{
                        bean.setService(false);
                    }
                    emlst.add(bean);
                    SdkPreferenceUtil.getInstance().setString(SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst", JsonUtils.objectToJson(emlst));
                }
            } else {
                List<EmergentFriendBean> emlst = JsonUtils.jsonToList(SdkPreferenceUtil.getInstance().getString(SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst", ""),
                        new com.google.gson.reflect.TypeToken<List<EmergentFriendBean>>() {
                        }.getType());
                if (emlst == null) {
                    emlst = new ArrayList<>();
                }
                // Only the first entry with a matching id is removed, and the preference is
                // rewritten only when such an entry was found.
                EmergentFriendBean findBean = null;
                for (EmergentFriendBean emergentFriendBean : emlst) {
                    if (emergentFriendBean.getFriendId() == oneKeyButtonBean.getFriendInfo().getFriend_id()) {
                        findBean = emergentFriendBean;
                        break;
                    }
                }
                if (findBean != null) {
                    emlst.remove(findBean);
                    SdkPreferenceUtil.getInstance().setString(SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst", JsonUtils.objectToJson(emlst));
                }
            }
        }
        // Exceptions from the screen refresh are printed and swallowed. The preference writes
        // above are already done by then.
        try {
            if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(OneKeyButtonFragment.class.getName())) {
                OneKeyButtonFragment fragment = (OneKeyButtonFragment) MainFragmentController.getInstance().getFragmentByTag(OneKeyButtonFragment.class.getName());
                fragment.requestFriends();
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
}
