/*
 * Adds one boolean flag to Notification; the flag starts false until setFlag changes it.
 */
package com.obmevo.plugin.substitute.entity;

import com.obmevo.common.Notification;

public class ChangeYuYinNotification extends Notification {
    boolean flag;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
