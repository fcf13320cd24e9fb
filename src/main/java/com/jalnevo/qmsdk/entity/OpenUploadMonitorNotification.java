/*
 * A Notification subtype that carries a single string, openOrclose, through plain accessors.
 * Nothing here parses or checks its value.
 */
package com.jalnevo.qmsdk.entity;

import com.obmevo.common.Notification;

/**
 * 描述:用以控制是否进行性能检测上报
 */

public class OpenUploadMonitorNotification extends Notification {
    String openOrclose;

    public String getOpenOrclose() {
        return openOrclose;
    }

    public void setOpenOrclose(String openOrclose) {
        this.openOrclose = openOrclose;
    }
}
