/*
 * Extends Notification with a device status, user id, two topic strings and a client version
 * string. Its fields are package-private, so other classes in this package can change them without
 * going through the setters.
 */
package com.obmevo.plugin.substitute.entity;

import com.obmevo.common.Notification;

public class CheckOLNotification extends Notification {
    String dev_status;
    /**
     * Starts at 0 until setUid runs, so 0 also marks a notification whose user was never set.
     */
    long uid;
    /**
     * topic_tome and topic_aboutme are separate strings; setting one leaves the other unchanged.
     */
    String topic_tome;
    String topic_aboutme;

    String client_version;

    public String getClient_version() {
        return client_version;
    }

    public void setClient_version(String client_version) {
        this.client_version = client_version;
    }

    public String getDev_status() {
        return dev_status;
    }

    public void setDev_status(String dev_status) {
        this.dev_status = dev_status;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }


    public String getTopic_tome() {
        return topic_tome;
    }

    public void setTopic_tome(String topic_tome) {
        this.topic_tome = topic_tome;
    }

    public String getTopic_aboutme() {
        return topic_aboutme;
    }

    public void setTopic_aboutme(String topic_aboutme) {
        this.topic_aboutme = topic_aboutme;
    }
}
