package com.obmevo.common.s2c;

import com.obmevo.common.Notification;

/**
 * The server logged this user out (another login).
 */
public class KickoffNotification extends Notification {
    private long kicked_uid;

    public long getKicked_uid() {
        return kicked_uid;
    }
}
