package com.obmevo.plugin.substitute.entity;

import com.obmevo.common.Notification;

/**
 * A phone asks a device for its settings.
 */
public class RequestSettingNotification extends Notification {
    private String topic;

    public String getTopic() {
        return topic;
    }
}
