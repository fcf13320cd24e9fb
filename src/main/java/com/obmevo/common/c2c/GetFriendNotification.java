package com.obmevo.common.c2c;

import com.obmevo.common.Notification;
import com.obmevo.common.bean.FriendInfo;

import java.util.List;

/**
 * A friend list sent to a friend.
 */
public class GetFriendNotification extends Notification {
    private List<FriendInfo> friendInfoList;

    public List<FriendInfo> getFriendInfoList() {
        return friendInfoList;
    }

    public void setFriendInfoList(List<FriendInfo> friendInfoList) {
        this.friendInfoList = friendInfoList;
    }
}
