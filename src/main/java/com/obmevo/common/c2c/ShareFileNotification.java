package com.obmevo.common.c2c;

import com.obmevo.common.Notification;

/**
 * A shared picture: who sends it and where to fetch it.
 */
public class ShareFileNotification extends Notification {
    private long uid;
    private int user_type;
    private String file_url;

    public long getUid() {
        return uid;
    }

    public int getUser_type() {
        return user_type;
    }

    public String getFile_url() {
        return file_url;
    }
}
