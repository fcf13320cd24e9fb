/*
 * Handles a peer's online-check notification and answers it. process marks the sender online in
 * the host's friend data. If the host does not know the uid and the start mode is "yjh.device", it
 * either logs in again (when the bind view flag is set) or reloads the friend list from
 * "/app/relation/getfriend". It then reuses the parsed notification as a type 1013 reply carrying
 * this account's topics and id, and sends it to the sender's topic. friendListCallback rebuilds
 * the friend list from the server result: it carries over old online values, sends a type 1012
 * check to each friend that has a topic, orders entries flagged 10 or 11, and stores the list.
 */
package com.obmevo.plugin.substitute.notify;

import android.util.Log;

import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.c2s.FriendListResult;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.entity.CheckOLNotification;
import com.obmevo.plugin.substitute.entity.EmergentFriendBean;
import com.obmevo.plugin.substitute.fragment2.ContactFragment;
import com.obmevo.plugin.substitute.fragment2.ContactMainFragment;
import com.obmevo.plugin.substitute.fragment3.BindFragment;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.reflect.TypeToken;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.plugincommon.PluginCommon;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

public class CheckOnlineNotifyProcess implements NotificationProcessItf {
    /**
     * Used only by updateRelation; it replaces the host friend list when the server answers.
     */
    ResultCallback friendListCallback = new ResultCallback() {
        @Override
        public void processMessage(String result) {

            // The old list is read before replacement so its online values can be copied onto the
            // new entries. A null result leaves the list untouched and only logs.
            List<FriendInfo> oldFriendlst = SdkInterfaceManager.getHostApplicationItf().get_friendList();
            if (result != null) {
                FriendListResult fl = JsonUtils
                        .jsonToBean(result, FriendListResult.class);
                // A null server list becomes an empty list, so the synthetic entry below can still
                // be added.
                List<FriendInfo> friendlst = fl.getFriendlst() != null ? fl.getFriendlst() : new ArrayList<FriendInfo>();
                List<FriendInfo> voicelst = new ArrayList<>();

                // For bind type 1, a synthetic service entry is added at index 0 with this
                // account's tel, flag 10, user type 1 and online value 2. Its name and photo come
                // from the first "agencyService" entry when one exists, and English drops the
                // customer_service suffix.
                if (SdkInterfaceManager.getHostApplicationItf().get_me() != null && SdkInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
                    List<FriendInfo> agencyService = (List<FriendInfo>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
                    FriendInfo f = new FriendInfo();
                    f.setUser_tel(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
                    f.setUser_online(2);
                    f.setFriend_flag(10);
                    f.setUser_type(1);
                    f.setUser_name(StringResolver.getString(R.string.agency_service));
                    friendlst.add(0, f);
                    if (agencyService != null && agencyService.size() > 0) {
                        if (CommonUtils.isEnLanguage()) {
                            friendlst.get(0).setUser_name(agencyService.get(0).getUser_name());
                        } else {
                            friendlst.get(0).setUser_name(agencyService.get(0).getUser_name() + StringResolver.getString(R.string.customer_service));
                        }

                        friendlst.get(0).setUser_photo(agencyService.get(0).getUser_photo());
                    }
                }
                List<FriendInfo> fList = new ArrayList<>();
                if (friendlst != null && friendlst.size() > 0) {
                    for (FriendInfo fr : friendlst) {
                        // Copies the online value from the first old entry with the same
                        // friend_id; entries with no match keep the server's value. The branches
                        // below may still override it.
                        for (FriendInfo fo : oldFriendlst) {
                            if (fo.getFriend_id() == fr.getFriend_id()) {
                                fr.setUser_online(fo.getUser_online());
                                break;
                            }
                        }
                        // A type 1 entry whose tel equals this account's service_provider_flag as
                        // text is forced online and not checked. Example: flag 5 matches tel "5".
                        if (fr.getUser_type() == 1 && String.valueOf(SdkInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()).equals(fr.getUser_tel())) {
                            fr.setUser_online(2);
                        } else {
                            // Without a topic there is nowhere to send a check, so the friend is
                            // set to online value 1 directly.
                            if (fr.getTopic_tome() == null || fr.getTopic_tome().isEmpty()) {
                                fr.setUser_online(1);
                            } else {
                                CheckOLNotification cred = new CheckOLNotification();
                                cred.setClient_version(SdkInterfaceManager.getHostApplicationItf().get_me()
                                        .getClient_version());
                                cred.setNotify_type(1012);
                                cred.setUid(SdkInterfaceManager.getHostApplicationItf().get_me().getId());
                                cred.setTopic_tome(SdkInterfaceManager.getHostApplicationItf().get_me()
                                        .getTopic_tome());
                                cred.setTopic_aboutme(SdkInterfaceManager.getHostApplicationItf()
                                        .get_me().getTopic_aboutme());
                                if (DeviceStateManager.getInstance().getState() == 3)
                                    cred.setDev_status("xjb");
                                SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(fr.getTopic_tome(), cred);
                                //添加到检查在线状态列表
                                SdkInterfaceManager.getHostApplicationItf().addOfflineList(fr.getFriend_id() + "");
                            }
                        }
                        // friends flagged 10 or 11; the own account's service entry goes first
                        if ((fr.getFriend_flag() & 0x3F) == 10 || (fr.getFriend_flag() & 0x3F) == 11) {
                            // For flags 10 and 11, an entry with this account's tel and user type
                            // 1 or 4 goes to index 0 of both lists; others are appended. The mask
                            // keeps only the low six bits, so a flag of 74 (64+10) still counts as
                            // 10.
                            if (fr.getUser_tel() != null && fr.getUser_tel().equals(SdkInterfaceManager.getHostApplicationItf().get_me()
                                    .getUser_tel()) && (fr.getUser_type() == 1 || fr.getUser_type() == 4)) {
                                voicelst.add(0, fr);
                                fList.add(0, fr);
                            } else {
                                voicelst.add(fr);
                                fList.add(fr);
                            }
                        } else {
                            fList.add(fr);
                        }
                    }
                }
                try {
                    // The list replacement and the 5000 ms timer share one try, so a failure here
                    // is printed and the success log below still runs.
                    SdkInterfaceManager.getHostApplicationItf().set_friendList(fList);
                    SdkInterfaceManager.getHostApplicationItf().setOfflineTimer(5 * 1000);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            Log.w("sub", "更新联系人成功");
        }

        @Override
        public void onError(int errorCode) {
            // Errors are only logged; the friend list stays as it was.
            Log.e("sub", "GET_FRIEND_URL:" + errorCode);

        }
    };

    @Override
    public void process(String msg) {
        // When "bindTopic" is set, only the contact screen that is current, matched by class-name
        // tag, is told about the new bind; any other screen is left alone.
        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("bindTopic") != null) {
            if (ContactFragment.class.getName().equals(MainFragmentController.getInstance().currentTag)) {
                ContactFragment cf = (ContactFragment) MainFragmentController.getInstance().getFragmentByTag(ContactFragment.class.getName());
                cf.markNewBindFriend();
            } else if (ContactMainFragment.class.getName().equals(MainFragmentController.getInstance().currentTag)) {
                ContactMainFragment cf = (ContactMainFragment) MainFragmentController.getInstance().getFragmentByTag(ContactMainFragment.class.getName());
                cf.refreshForNewBindFriend();
            }
        }

        ResultCallback callback = new ResultCallback() {
            @Override
            public void processMessage(String result) {
                Log.d("sub", "登录成功");
                // Marks the plugin as logged in, hides chat and clears a true "isBindViewShow"
                // flag before choosing which screen to refresh.
                PluginCommon.isLogin = true;
                ChatFragmentNavigator.hideChat();
                Boolean flg = (Boolean) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow");
                if (flg != null && flg == true) {
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow", false);
                }
                // A stored SubContactFragment is refreshed in place. Otherwise, only from
                // BindFragment, all fragments are removed, the stale "contactview" is dropped and
                // SubContactFragment is shown.
                if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") != null &&
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof SubContactFragment) {
                    ((SubContactFragment) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).refreshMystatusforce();
                    ((SubContactFragment) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).refreshContacts();
                } else {
                    if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(BindFragment.class.getName())) {
                        MainFragmentController.getInstance().removeAll();
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
                        MainFragmentController.getInstance().chgFragment(SubContactFragment.class.getName());
                    }
                }
            }

            @Override
            public void onError(int code) {
                // A failed login only hides chat and clears the flag; there is no retry.
                ChatFragmentNavigator.hideChat();
                Boolean flg = (Boolean) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow");
                if (flg != null && flg == true) {
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow", false);
                }
            }
        };
        CheckOLNotification note = JsonUtils.jsonToBean(msg, CheckOLNotification.class);
        long uid = note.getUid();
        SdkInterfaceManager.getHostApplicationItf().removeOffline(uid);
        FriendInfo f1 = new FriendInfo();
        f1.setFriend_id(uid);
        f1.setTopic_aboutme(note.getTopic_aboutme());
        f1.setTopic_tome(note.getTopic_tome());
        f1.setUser_online(2);
        f1.setDev_status(note.getDev_status());
        f1.setFriend_flag(0);
        f1.setClient_version(note.getClient_version());
        JsonUtils.jsonToList(SdkPreferenceUtil.getInstance().getString(SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst", ""), new TypeToken<List<EmergentFriendBean>>() {
        }.getType());
        // A false result means the host has no record for this uid, which is logged. Recovery is
        // attempted only in "yjh.device" mode.
        if (!SdkInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(f1)) {
            SdkInterfaceManager.getHostApplicationItf().addlog("uid not found:" + uid);
            if (PluginCommon.start_mode.equals("yjh.device")) {
                Boolean flg = (Boolean) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow");
                // With the bind view flag set, the app logs in again with type 2 and stores that
                // type. Otherwise the friend list is fetched again asynchronously.
                if (flg != null && flg == true) {
                    ChatFragmentNavigator.showChatAndToast(StringResolver.getString(R.string.log_back_in));
                    SdkInterfaceManager.getHostNetItf().fast_login(2, callback);
                    SdkPreferenceUtil.getInstance().setType(2);
                } else {
                    updateRelation();
                }
                // If the sender is a known agency service, its stored record is replaced by the
                // partial record f1.
                if (CommonUtils.getAgencyService(f1.getFriend_id()) != null) {
                    CommonUtils.setAgencyService(f1);
                }
            }
        }
        // The sender's topic is saved before the notification is overwritten, because the reply
        // goes to it. Fields not set here, such as client_version, keep the sender's values.
        String topic = note.getTopic_tome();
        note.setNotify_type(1013);
        note.setTopic_tome(SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
        note.setTopic_aboutme(SdkInterfaceManager.getHostApplicationItf().get_me()
                .getTopic_aboutme());
        note.setUid(SdkInterfaceManager.getHostApplicationItf().get_me().getId());
        // The sender's dev_status is cleared so it is not echoed back; "xjb" is set only in
        // "yjh.device" mode with device state 3.
        note.setDev_status(null);
        if (PluginCommon.start_mode.equals("yjh.device") && DeviceStateManager.getInstance().getState() == 3)
            note.setDev_status("xjb");
        SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic, note);
    }

    /**
     * Sends a friend-list request whose result goes to friendListCallback; exceptions from sending
     * it are printed and the current list stays unchanged.
     */
    private void updateRelation() {
        SdkInterfaceManager.getHostApplicationItf().addlog("update relation");
        try {
            SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend", null, null, friendListCallback);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
