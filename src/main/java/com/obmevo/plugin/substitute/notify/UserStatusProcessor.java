/*
 * Applies a user-status change to the host's friend list: the friend with the notified uid is
 * looked up and, if its online value differs, a clone holding the new value and friend_flag 0 is
 * passed to modifyFriendInfoByid. Unknown uids and unchanged states do nothing. Any exception is
 * logged with its message instead of being thrown.
 */
package com.obmevo.plugin.substitute.notify;

import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.s2c.UserStatusChangedNotify;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class UserStatusProcessor implements NotificationProcessItf {
    @Override
    public void process(String msg) {
        try {
            UserStatusChangedNotify msg_user_status_changed = JsonUtils.jsonToBean(msg, UserStatusChangedNotify.class);
            FriendInfo f = SdkInterfaceManager.getHostApplicationItf().get_friendById(msg_user_status_changed.getUid());
            if (f != null) {
                if (f.getUser_online() != msg_user_status_changed.getNewstatus()) {
                    // The change is made on a clone and passed to the host, not set on the
                    // looked-up friend object.
                    FriendInfo n = f.clone();
                    n.setUser_online(msg_user_status_changed.getNewstatus());
                    n.setFriend_flag(0);
                    SdkInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(n);
                }
            }
        } catch (Exception e) {
            SdkInterfaceManager.getHostApplicationItf().addlog("userstatus error:" + e.getMessage());
        }
    }
}
