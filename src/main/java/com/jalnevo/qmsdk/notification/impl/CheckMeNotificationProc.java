/*
 * Answers the check notification by clearing the app's heartbeat flag and cancelling the MQTT
 * check that is pending.
 */
package com.jalnevo.qmsdk.notification.impl;

import com.obmevo.plugincommon.NotificationProcessItf;
import com.jalnevo.qmsdk.common.util.App;
import com.jalnevo.qmsdk.mqtt.MqttUtil;

public class CheckMeNotificationProc implements NotificationProcessItf {
        @Override
        public void process(String content) {
            App.getInst().setHeartbeat(false);
            MqttUtil.cancelCheck();
        }

    }
