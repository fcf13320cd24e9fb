package com.jalnevo.qmsdk.entity;

import com.obmevo.common.Notification;

/**
 * Bind request of a phone to a device.
 */
public class NewBindReqNotification extends Notification {
    private String uid;
    private String phoneNum;
    private String topic;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
