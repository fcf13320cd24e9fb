package com.obmevo.common.c2c;

import com.obmevo.common.Notification;

/**
 * A signalling message for one peer.
 */
public class WebRtcNotification extends Notification {
    private String peer_uid;
    private String msg;

    public void setPeer_uid(String peer_uid) {
        this.peer_uid = peer_uid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
