/*
 * Reacts to a friend-sync notification by showing a status-bar icon and, when a ContactListUIItf
 * is stored under "contactview" in the host's global map, reloading the friend list and refreshing
 * the user's status. In "yjh.device" start mode the list comes from a server request. Its callback
 * merges server friends with cached online states, sets each friend's online value directly or by
 * sending a probe command over the friend's topic, moves certain entries to the front and stores
 * the result as the host's friend list. It then starts the offline timer. In other start modes
 * only the "revAddFriendMsg" flag is set.
 */
package com.obmevo.plugin.substitute.notify;

import android.util.Log;

import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.c2s.FriendListResult;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.entity.CheckOLNotification;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.ContactListUIItf;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.plugincommon.PluginCommon;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

public class FriendSyncProcessor implements NotificationProcessItf {

    @Override
    public void process(String msg) {
        SdkInterfaceManager.getHostApplicationItf().addIconToStatusbar(StringResolver.resolve(R.string.ensure_friends_request));

        // Both checks must pass for the reload and refresh; otherwise the notification only adds
        // the status-bar icon.
        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") != null
                && SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof ContactListUIItf) {
            // loadFriendList returns as soon as the request is sent, so refreshMystatus runs
            // before the callback has changed the friend list.
            loadFriendList();
            ((ContactListUIItf) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).refreshMystatus();
        }
    }

    private void loadFriendList() {
        if (PluginCommon.start_mode.equals("yjh.device")) {
            // No request is made while the contact fragment is the current screen.
            if (!MainFragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
                String url = "/app/relation/getfriend";
                ResultCallback GET_FRIEND = new ResultCallback() {
                    @Override
                    public void processMessage(String s) {

                        Log.e("sub", "s=" + s);

                        // A user with no tel sets isBindViewShow to true and stops here, so
                        // neither the friend list nor reconnect is touched. A user with a tel sets
                        // the flag to false and continues. If get_me is null, neither flag is
                        // written and processing goes on.
                        if (SdkInterfaceManager.getHostApplicationItf().get_me() != null) {
                            if (SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel() == null) { // 还未绑定
                                SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                                        .put("isBindViewShow", true);
                                return;
                            } else {
                                SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                                        .put("isBindViewShow", false);
                            }
                        }
                        // Reconnect is started with false before the reply is parsed, and it runs
                        // even when the reply is null.
                        SdkInterfaceManager.getHostNetItf().startReconnect(false);
                        List<FriendInfo> cacheFriends = SdkInterfaceManager.getHostApplicationItf().get_friendList();
                        // A null reply updates nothing, but the success log below is still
                        // written.
                        if (s != null) {
                            FriendListResult re = JsonUtils.jsonToBean(s, FriendListResult.class);
                            List<FriendInfo> friends = re.getFriendlst();
                            List<FriendInfo> _updatelst = new ArrayList<>();
                            // For bind_type 1, a made-up agency entry is built from the user's own
                            // tel with online 2, friend flag 10 and user type 1.
                            if (SdkInterfaceManager.getHostApplicationItf().get_me() != null && SdkInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
                                List<FriendInfo> localAgency = (List<FriendInfo>) SdkInterfaceManager
                                        .getHostApplicationItf().getGlobalMap()
                                        .get("agencyService");
                                FriendInfo agencyService = new FriendInfo();
                                agencyService.setUser_tel(SdkInterfaceManager.getHostApplicationItf().get_me()
                                        .getUser_tel());
                                agencyService.setUser_online(2);
                                agencyService.setFriend_flag(10);
                                agencyService.setUser_type(1);
                                agencyService.setUser_name(StringResolver.resolve(R.string.agency_service));
                                // A reply without a friend list gets an empty one here.
                                if (friends == null) {
                                    friends = new ArrayList<>();
                                }
                                // Inserting at index 0 is what lets the friends.get(0) edits below
                                // target the agency entry.
                                friends.add(0, agencyService);

                                // The first entry of the local "agencyService" list supplies the
                                // name and photo. English keeps its name as is; other languages
                                // append the customer_service string.
                                if (localAgency != null && localAgency.size() > 0) {
                                    if (CommonUtils.isEnLanguage()) {
                                        friends.get(0).setUser_name(localAgency.get(0).getUser_name());
                                    } else {
                                        friends.get(0).setUser_name(localAgency.get(0).getUser_name() + StringResolver.resolve(R.string.customer_service));
                                    }
                                    friends.get(0).setUser_photo(localAgency.get(0).getUser_photo());
                                }
                            }

                            try {
                                if (friends != null && friends.size() > 0) {
                                    for (FriendInfo f : friends) {
                                        for (FriendInfo cacheF : cacheFriends) {
                                            // The online state is copied from the first cached
                                            // friend with the same friend_id, so each friend scans
                                            // the whole cache once.
                                            if (cacheF.getFriend_id() == f.getFriend_id()) {
                                                f.setUser_online(cacheF.getUser_online());
                                                break;
                                            }
                                        }
                                        // The online state is then set again. A type-1 friend
                                        // whose tel equals the user's service_provider_flag as
                                        // text gets 2, and a friend without topic_tome gets 1.
                                        // Only the remaining friends keep the cached value, and
                                        // each of them is probed.
                                        if (f.getUser_type() == 1 && SdkInterfaceManager.getHostApplicationItf().get_me() != null
                                                && String.valueOf(SdkInterfaceManager.getHostApplicationItf().get_me()
                                                .getService_provider_flag()).equals(f.getUser_tel())) {
                                            f.setUser_online(2);
                                        } else if (f.getTopic_tome() == null || f.getTopic_tome().isEmpty()) {
                                            f.setUser_online(1);
                                        } else { // 通过发送验证命令，改变好友在线状态
                                            // The probe carries the user's own version, id and
                                            // topics with notify type 1012, and the friend's id is
                                            // added to the host's offline list.
                                            CheckOLNotification point = new CheckOLNotification();
                                            point.setClient_version(SdkInterfaceManager.getHostApplicationItf().get_me()
                                                    .getClient_version());
                                            point.setNotify_type(1012);
                                            point.setUid(SdkInterfaceManager.getHostApplicationItf().get_me().getId());
                                            point.setTopic_tome(SdkInterfaceManager.getHostApplicationItf().get_me()
                                                    .getTopic_tome());
                                            point.setTopic_aboutme(SdkInterfaceManager.getHostApplicationItf().get_me()
                                                    .getTopic_aboutme());
                                            // dev_status is set to "xjb" only when the device
                                            // state is 3; otherwise the field is left unset.
                                            if (DeviceStateManager.getInstance().getState() == 3) {
                                                point.setDev_status("xjb");
                                            }
                                            SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(
                                                    f.getTopic_tome(), point);
                                            SdkInterfaceManager.getHostApplicationItf().addOfflineList("" + f.getFriend_id());
                                        }
                                        // Only the low six bits of friend_flag are compared, so
                                        // 0x4A & 0x3F = 0x0A = 10 counts as 10. Flag 10 or 11 with
                                        // the user's own tel and type 1 or 4 goes to the front,
                                        // and every other friend is appended in order. The agency
                                        // entry fits that rule, so it ends up first.
                                        if ((f.getFriend_flag() & 0x3F) == 10
                                                || (f.getFriend_flag() & 0x3F) == 11) {
                                            if (f.getUser_tel() != null
                                                    && f.getUser_tel().equals(
                                                    SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel())
                                                    && (f.getUser_type() == 1 || f.getUser_type() == 4)) {
                                                _updatelst.add(0, f);
                                            } else {
                                                _updatelst.add(f);
                                            }
                                        } else {
                                            _updatelst.add(f);
                                        }
                                    }
                                }
                                // The host's list is replaced as a whole; an empty or missing
                                // server list stores an empty list.
                                SdkInterfaceManager.getHostApplicationItf().set_friendList(_updatelst);
                                // 启动好友在线状态Timer
                                SdkInterfaceManager.getHostApplicationItf().setOfflineTimer(5000);
                            } catch (Exception e) {
                                // On an exception, neither the list nor the timer is set, and the
                                // host keeps its previous friend list.
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }
                        }
                        Log.w("sub", "更新联系人成功");
                    }

                    @Override
                    public void onError(int responseCode) {
                        // A failed request only logs the code; the host's friend list is left as
                        // it was.
                        Log.e("sub", "GET_FRIEND_URL:" + responseCode);
                    }
                };
                SdkInterfaceManager.getHostNetItf().c2s_cmd(url, null, null, GET_FRIEND);
            }
        } else {
            // Outside device mode, no request is made and the flag is the only effect.
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("revAddFriendMsg", true);
        }
    }
}
