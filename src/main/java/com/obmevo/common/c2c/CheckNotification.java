package com.obmevo.common.c2c;

import com.obmevo.common.Notification;

/**
 * Online check between friends (1012/1013): who asks and on which topics.
 */
public class CheckNotification extends Notification {
    private long uid;
    private String topic_tome;
    private String topic_aboutme;
    private String dev_status;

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

    public String getDev_status() {
        return dev_status;
    }
}
