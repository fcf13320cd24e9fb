/*
 * Screens an incoming add-friend request: the sender is looked up in the host's friend list and
 * put through three acceptance tests. Only an accepted request is forwarded to the server by
 * C2SMethod.requestAddFriend; otherwise a toast is shown and the sender is answered with notify
 * type 1029.
 */
package com.obmevo.plugin.substitute.notify;

import com.jh.R;
import com.obmevo.common.Notification;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.c2c.MngFriendNotification;
import com.jalnevo.qmsdk.common.HostC2CMethod;
import com.obmevo.plugin.substitute.common.C2SMethod;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 * @category 处理添加好友请求
 */
public class AddFriendRequestProc implements NotificationProcessItf {

    MngFriendNotification friendNotification;

    @Override
    public void process(String notficationJson) {
        friendNotification = JsonUtils.jsonToBean(
                notficationJson, MngFriendNotification.class);
        // An unknown sender becomes a placeholder with its id, an empty phone number and flag 0,
        // so the tests below run on it instead of on null.
        FriendInfo friend = SdkInterfaceManager.getHostApplicationItf().get_friendById(
                friendNotification.getSenderUid());
        if (friend == null) {
            friend = new FriendInfo();
            friend.setFriend_id(friendNotification.getSenderUid());
            friend.setUser_tel("");
            friend.setFriend_flag(0);
        }
        // The sender is kept when its phone number equals the user's own, when bit 0x40 of its
        // friend flag is set (flag 0x4A gives 0x4A & 0x40 = 0x40, so it passes), or when
        // CommonUtils.isAgencyService accepts it; otherwise friend becomes null.
        if (friend.getUser_tel().equals(SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel())
                || (friend.getFriend_flag() & 0x40) > 0
                || CommonUtils.isAgencyService(friend)) {//主被角色
        } else {
            friend = null;
        }
        // Rejects both a failed test and a friend id that differs from the request's sender.
        if (friend == null || friendNotification.getSenderUid() != friend.getFriend_id()) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.not_master_send));//不是主从账号发送的信令，保护数据。
            Notification notfc = new Notification();
            notfc.setNotify_type(1029);
            HostC2CMethod.send(""+friendNotification.getSenderUid(),notfc);
            return;
        } else {
            C2SMethod.requestAddFriend(friendNotification);
        }
    }

}
