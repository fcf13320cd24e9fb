/*
 * Notification handler whose process method ignores the message.
 */
package com.obmevo.plugin.substitute.notify;

import com.obmevo.plugincommon.NotificationProcessItf;

/**
 * 空实现
 */
public class EmptyNotifyProcess implements NotificationProcessItf {

    @Override
    public void process(String msg) {

    }
}
