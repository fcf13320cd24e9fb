package com.jalnevo.qmsdk.entity;

import com.obmevo.common.Notification;

/**
 * Report of a call's signalling step.
 */
public class ReportSignallingNotification extends Notification {
    private String groupid;
    private String time;
    private String call_uid;
    private String peer_uid;
    private String type;

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setCall_uid(String call_uid) {
        this.call_uid = call_uid;
    }

    public void setPeer_uid(String peer_uid) {
        this.peer_uid = peer_uid;
    }

    public void setType(String type) {
        this.type = type;
    }
}
