package com.obmevo.common.c2c;

import com.obmevo.common.Notification;
import com.obmevo.common.bean.FriendInfo;

/**
 * Add, remove or change a device member.
 */
public class MngFriendNotification extends Notification {
    private FriendInfo friendInfo;

    public FriendInfo getFriendInfo() {
        return friendInfo;
    }

    public void setFriendInfo(FriendInfo friendInfo) {
        this.friendInfo = friendInfo;
    }
}
