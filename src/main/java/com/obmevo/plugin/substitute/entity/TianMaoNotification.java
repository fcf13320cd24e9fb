package com.obmevo.plugin.substitute.entity;

import com.obmevo.common.Notification;

/**
 * A voice-assistant command (SOSHelp, Sayok, VideoCall, Rotate, Call).
 */
public class TianMaoNotification extends Notification {
    private String msg_type;
    private String msg_data;

    public String getMsg_type() {
        return msg_type;
    }

    public String getMsg_data() {
        return msg_data;
    }
}
