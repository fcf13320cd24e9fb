package com.obmevo.plugin.substitute.entity;

/**
 * Number of unread messages from a friend.
 */
public class UnReadMsgBean {
    private long friendId;
    private int num;

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
