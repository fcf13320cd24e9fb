/*
 * Answers a remote settings request. process parses the request into a field, builds a
 * RemoteEcpNotification from host state, stored preferences and the host's remote setting, then
 * asks the server for the friend list. The friend-list callback merges online status from the
 * host's cached list, probes friends for presence, updates stored emergency contacts, and passes
 * the friend list to buildOneKeyButtons, which attaches a button list to the notification and
 * sends it to the requester's uid and topic. Both fields are shared between process and the
 * callback, so process must run before the response arrives.
 */
package com.obmevo.plugin.substitute.notify;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.jh.R;
import com.obmevo.common.RemoteEcpNotification;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.c2c.RemoteSettingNotification;
import com.obmevo.common.c2s.FriendListResult;
import com.obmevo.common.plugincommon.ResultCallback;
import com.jalnevo.qmsdk.common.HostC2CMethod;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.entity.CheckOLNotification;
import com.obmevo.plugin.substitute.entity.EmergencyContactsInfo;
import com.obmevo.plugin.substitute.entity.EmergentFriendBean;
import com.obmevo.plugin.substitute.entity.NoDisturbModeInfo;
import com.obmevo.plugin.substitute.entity.OneKeyButtonBean;
import com.obmevo.plugin.substitute.entity.RequestSettingNotification;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

public class RemoteSettingProcess implements NotificationProcessItf {
    /**
     * Reply being assembled; process fills it and buildOneKeyButtons completes it with the button
     * list before sending.
     */
    private RemoteEcpNotification ecpNotification;
    /**
     * Request parsed from the incoming message; its sender uid and topic address the reply. It
     * stays null until process runs, and while it is null buildOneKeyButtons returns without
     * sending.
     */
    private RequestSettingNotification settingNotification;

    @Override
    public void process(String msg) {
        // Stores the parsed request in the field; the local declared on the next line shadows it
        // for the rest of this method.
        settingNotification = JsonUtils.jsonToBean(msg, RequestSettingNotification.class);
        // The settings copied into the reply below come from this host-held remote setting, not
        // from the parsed request.
        RemoteSettingNotification settingNotification = SdkInterfaceManager.getHostApplicationItf().getRemoteSetting();
        ecpNotification = new RemoteEcpNotification();
        {
            // The flag is read from the host's global map and cast to Boolean; when absent, the
            // reply's infrared field is left at its default.
            Object hasInfrared = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("hasInfrared");
            if (hasInfrared != null) {
                ecpNotification.setHasInfrared((Boolean) hasInfrared);
            }
            // The default "-1" marks that no contact list is stored, so parsing is skipped and the
            // reply's list stays unset.
            String listEcpString = SdkPreferenceUtil.getInstance().getString("ListEcp","-1");
            if(!listEcpString.equals("-1")){
                List<EmergencyContactsInfo> listEcp = JsonUtils.jsonToList(listEcpString,new TypeToken<List<EmergencyContactsInfo>>(){}.getType());
                ecpNotification.setListEcp(listEcp);
            }
            ecpNotification.setiAutoAnswerNum(settingNotification.getiAutoAnswerNum());
            ecpNotification.setbCallringring(settingNotification.isbCallringring());
            ecpNotification.setExceptionObj(settingNotification.getExceptionObj());
            ecpNotification.setTimerlst(settingNotification.getTimerlst());
            ecpNotification.setbAutoAnswer(settingNotification.isbAutoAnswer());
            ecpNotification.setSenderUid(settingNotification.getSenderUid());
            ecpNotification.setSerialno(settingNotification.getSerialno());
            ecpNotification.setUsername(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name());
            ecpNotification.setOption(SdkInterfaceManager.getHostApplicationItf().get_me().getOption());
            ecpNotification.setNotify_type(1020);

            // Do-not-disturb values fall back to "0" and empty start and end times when nothing is
            // stored.
            NoDisturbModeInfo noDisturbModeInfo = new NoDisturbModeInfo();
            noDisturbModeInfo.setIsopen(SdkPreferenceUtil.getInstance().getString("NoDisturbMode", "0"));
            noDisturbModeInfo.setStartTime(SdkPreferenceUtil.getInstance().getString("NDTimeStart", ""));
            noDisturbModeInfo.setEndTime(SdkPreferenceUtil.getInstance().getString("NDTimeEnd", ""));
            ecpNotification.setNoDisturbModeInfo(noDisturbModeInfo);

        }

        // The reply is not sent here; it goes out only after the friend-list response returns and
        // buildOneKeyButtons adds the button list.
        refreshFriendList();
    }

    /**
     * Requests the friend list from the server with no arguments and routes the response to
     * friendListCallback; a thrown exception is printed and no reply is sent.
     */
    public void refreshFriendList() {
        SdkInterfaceManager.getHostApplicationItf().addlog("update relation");
        try {
            SdkInterfaceManager.getHostNetItf().c2s_cmd(
                    "/app/relation/getfriend", null, null,
                    friendListCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This callback is held in a field and, as an inner class, reads ecpNotification and
     * settingNotification when the response arrives, so a later process call replaces what an
     * earlier pending response will send.
     */
    ResultCallback friendListCallback = new ResultCallback() {
        @Override
        public void processMessage(String result) {
            // The host's cached list supplies online status for friends that also appear in the
            // new list.
            List<FriendInfo> oldFriendLst = SdkInterfaceManager.getHostApplicationItf().get_friendList();
            List<FriendInfo> friendLst = null;
            // A null result skips all processing, including the reply; only the log line below
            // runs.
            if (result != null) {
                FriendListResult frd = JsonUtils.jsonToBean(
                        result, FriendListResult.class);
                friendLst = frd.getFriendlst();
                // A response without a list becomes an empty list, so the agency-service entry can
                // still be added.
                if (friendLst == null) {
                    friendLst = new ArrayList<FriendInfo>();
                }
                List<FriendInfo> friendInfos = new ArrayList<FriendInfo>();
                // Unless the stored "noneedKF" value is "1", users with bind type 1 get a
                // synthetic agency-service entry at the head of the list.
                if (!SdkPreferenceUtil.getInstance().getString("noneedKF", "0").equals("1")) {
                    if (SdkInterfaceManager.getHostApplicationItf().get_me() != null && SdkInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
                        List<FriendInfo> agencyServiceList = (List<FriendInfo>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
                        // The entry uses friend id -2, online 2, flag 10, type 1 and the user's
                        // own phone number, so the ordering checks below move it to the front of
                        // friendInfos.
                        FriendInfo kf = new FriendInfo();
                        kf.setUser_tel(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
                        kf.setUser_online(2);
                        kf.setFriend_flag(10);
                        kf.setUser_type(1);
                        kf.setUser_name(StringResolver.getString(R.string.agency_service));
                        kf.setFriend_id(-2L);
                        friendLst.add(0, kf);
                        // When the global map holds agency-service data, its first item supplies
                        // the name and photo; outside English the customer-service suffix is
                        // appended to the name.
                        if (agencyServiceList != null && agencyServiceList.size() > 0) {
                            if(CommonUtils.isEnLanguage()){
                                friendLst.get(0).setUser_name(agencyServiceList.get(0).getUser_name());
                            }else {
                                friendLst.get(0).setUser_name(agencyServiceList.get(0).getUser_name() + StringResolver.getString(R.string.customer_service));
                            }
                            friendLst.get(0).setUser_photo(agencyServiceList.get(0).getUser_photo());
                        }
                    }
                }
                // Emergency contacts are stored per user under the user id followed by "emlst", so
                // id 42 reads key "42emlst"; a missing entry reads as an empty string, and a null
                // parse becomes an empty list.
                List<EmergentFriendBean> emList = JsonUtils.jsonToList(SdkPreferenceUtil.getInstance().getString(SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst", ""),
                        new TypeToken<List<EmergentFriendBean>>() {
                        }.getType());
                if (emList == null) {
                    emList = new ArrayList<>();
                }
                List<FriendInfo> kfFriedlst = new ArrayList<>();
                if (friendLst != null && friendLst.size() > 0) {
                    for (FriendInfo mfriend : friendLst) {
                        // The first cached friend with the same id lends its online status; the
                        // checks below may then override it.
                        for (FriendInfo hostfriend : oldFriendLst) {
                            if (hostfriend.getFriend_id() == mfriend.getFriend_id()) {
                                mfriend.setUser_online(hostfriend.getUser_online());
                                break;
                            }
                        }
                        if (mfriend.getUser_type() == 1 && String.valueOf(SdkInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()).equals(mfriend.getUser_tel())) {//系统推送的客服，默认在线
                            mfriend.setUser_online(2);
                        } else {
                            // A friend with no topic is marked online 1 directly. Otherwise a
                            // presence-check notification of type 1012, carrying the user's id,
                            // topics and client version, goes to the friend's topic, and the
                            // friend is added to the host's offline list.
                            if (mfriend.getTopic_tome() == null || mfriend.getTopic_tome().isEmpty()) {
                                mfriend.setUser_online(1);
                            } else {
                                CheckOLNotification not = new CheckOLNotification();
                                not.setClient_version(SdkInterfaceManager.getHostApplicationItf().get_me().getClient_version());
                                not.setNotify_type(1012);
                                not.setUid(SdkInterfaceManager.getHostApplicationItf().get_me().getId());
                                not.setTopic_tome(SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                                not.setTopic_aboutme(SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
                                // Device state 3 adds a device status to the probe; other states
                                // leave it unset.
                                if (DeviceStateManager.getInstance().getState() == 3) {
                                    not.setDev_status("xjb");
                                }
                                SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(mfriend.getTopic_tome(), not);
                                SdkInterfaceManager.getHostApplicationItf().addOfflineList(mfriend.getFriend_id() + "");
                            }
                        }
                        // Masking with 63 keeps the low six bits, so a flag of 74 (64 + 10) counts
                        // as 10. Values 10 and 11 go into both lists; other values go only into
                        // friendInfos.
                        if ((mfriend.getFriend_flag() & 63) == 10 || (mfriend.getFriend_flag() & 63) == 11) {
                            // A match on the user's own phone with type 1 or 4 is inserted at
                            // index 0, so when several match, the last one processed ends up
                            // first.
                            if (mfriend.getUser_tel() != null && mfriend.getUser_tel().equals(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel()) && (mfriend.getUser_type() == 1 || mfriend.getUser_type() == 4)) {
                                kfFriedlst.add(0, mfriend);
                                friendInfos.add(0, mfriend);//客服放在第一个
                            } else {
                                kfFriedlst.add(mfriend);
                                friendInfos.add(mfriend);
                            }
                        } else {
                             friendInfos.add(mfriend);
                        }
                        // Every stored emergency contact with this friend's id receives the fresh
                        // FriendInfo.
                        for (EmergentFriendBean bean : emList) {
                            if (bean.getFriendId() == mfriend.getFriend_id()) {
                                bean.setFriendInfo(mfriend);
                            }
                        }
                        // The contact list is re-saved after each friend, so once the loop ends
                        // the stored copy holds FriendInfo for every matched friend.
                        SdkPreferenceUtil.getInstance().setString(SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst", JsonUtils.objectToJson(emList));
                    }
                }
                // friendInfos holds every friend from the response, with matched service entries
                // moved to the front.
                buildOneKeyButtons(friendInfos);
            }
            Log.w("sub", "更新联系人成功");
        }

        @Override
        public void onError(int errcode) {
            Log.e("sub", "GET_FRIEND_URL:" + errcode);
        }
    };

    /**
     * Reloads the contacts the callback saved, drops those whose friend now masks to flag 50, and
     * saves the result. It then builds one-key buttons (isokb true) for the remaining contacts,
     * followed by non-one-key buttons for flag 10 or 11 friends that have no button yet.
     */
    private void buildOneKeyButtons(List<FriendInfo> friendInfos) {
        List<OneKeyButtonBean> oneKeyButtonBeans = new ArrayList<>();
        try {
            List<EmergentFriendBean> emlst = JsonUtils.jsonToList(SdkPreferenceUtil.getInstance().getString(SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst", ""),
                    new TypeToken<List<EmergentFriendBean>>() {
                    }.getType());
            for (FriendInfo info : friendInfos) {
                // For example, a flag of 114 (64 + 50) masks to 50 and removes the first saved
                // contact with that friend id.
                if ((info.getFriend_flag() & 63) == 50) {
                    EmergentFriendBean oldBean = null;
                    for (EmergentFriendBean bean : emlst) {
                        if (bean.getFriendId() == info.getFriend_id()) {
                            oldBean = bean;
                            break;
                        }
                    }
                    if (oldBean != null) {
                        emlst.remove(oldBean);
                    }

                }
            }
            // The pruned list is written back before any buttons are built, so later reads of this
            // key see the removal.
            SdkPreferenceUtil.getInstance().setString(SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst", JsonUtils.objectToJson(emlst));
            if (emlst != null && emlst.size() > 0) {
                for (EmergentFriendBean bean : emlst) {
                    OneKeyButtonBean okb = new OneKeyButtonBean();
                    // Each one-key button takes the FriendInfo attached during the callback; a
                    // contact with no matching friend keeps the FriendInfo stored earlier.
                    okb.setFriendInfo(bean.getFriendInfo());
                    okb.setIsokb(true);
                    oneKeyButtonBeans.add(okb);
                }
            }

            for (FriendInfo info : friendInfos) {
                if ((info.getFriend_flag() & 63) == 10 || (info.getFriend_flag() & 63) == 11) {
                    boolean isadd = true;
                    for (OneKeyButtonBean okbbean : oneKeyButtonBeans) {
                        // A friend that already has a button is skipped. The id-zero test sits
                        // inside this loop, so it excludes such a friend only when at least one
                        // button already exists.
                        if (okbbean.getFriendInfo().getFriend_id() == info.getFriend_id() || info.getFriend_id() == 0) {
                            isadd = false;
                            break;
                        }
                    }
                    if (isadd) {
                        OneKeyButtonBean kfbean = new OneKeyButtonBean();
                        kfbean.setFriendInfo(info);
                        kfbean.setIsokb(false);
                        oneKeyButtonBeans.add(kfbean);
                    }
                }
            }

            // Nothing is sent unless process has built the reply; the return inside the try only
            // skips the send.
            if (ecpNotification != null) {
                ((RemoteEcpNotification) ecpNotification).setListOnekeyBtn(oneKeyButtonBeans);
                if (settingNotification == null)
                    return;

                // The reply goes to the requester's uid, as a string, on the topic carried by the
                // request.
                HostC2CMethod.send(String.valueOf(settingNotification.getSenderUid()), settingNotification.getTopic(), ecpNotification);
            }

        } catch (Exception e) {
            // Any failure while reading, pruning or sending is printed, and the reply is not sent.
            e.printStackTrace();
        }
    }

}
