package com.jalnevo.qmsdk.notification.impl;

import com.obmevo.common.Notification;

/**
 * Tells the other parties of group groupId that friendId has answered (notify_type 4010).
 */
public class CallResNotification extends Notification {
    private String friendId;
    private String groupId;

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
