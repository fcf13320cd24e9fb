package com.obmevo.common.s2c;

import com.obmevo.common.Notification;

/**
 * A friend's online status changed.
 */
public class UserStatusChangedNotify extends Notification {
    private long uid;
    private int newstatus;

    public long getUid() {
        return uid;
    }

    public int getNewstatus() {
        return newstatus;
    }
}
