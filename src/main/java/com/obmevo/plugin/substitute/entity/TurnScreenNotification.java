/*
 * Extends Notification with one rotation value, kept as a String and null until set, for a
 * screen-turn push.
 */
package com.obmevo.plugin.substitute.entity;

import com.obmevo.common.Notification;

/**
 * 翻转方向推送
 */
public class TurnScreenNotification extends Notification {
    private String dev_rotation;

    public String getDev_rotation() {
        return dev_rotation;
    }

    public void setDev_rotation(String dev_rotation) {
        this.dev_rotation = dev_rotation;
    }
}
