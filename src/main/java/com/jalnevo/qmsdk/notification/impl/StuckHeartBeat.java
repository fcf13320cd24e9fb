/*
 * Records a call heartbeat from a peer by resetting that peer's heartbeat counter in CallUtils. It
 * also stores any device state the heartbeat carries.
 */
package com.jalnevo.qmsdk.notification.impl;

import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.apprtc.CallUtils;
import com.jalnevo.qmsdk.common.CallHeartNotification;

public class StuckHeartBeat implements NotificationProcessItf {
        @Override
        public void process(String content) {
            CallHeartNotification notification=JsonUtils.jsonToBean(content, CallHeartNotification.class);
            if (CallUtils.getInst() != null){
                // A missed-heartbeat count of 0 for the sender marks the peer alive again.
                CallUtils.getInst().setiHeartNum(notification.getSenderUid(),0);
                // Each field is optional and written only when present. When a heartbeat has both,
                // the later write wins.
                if (notification.getDev_status()!=null){
                    CallUtils.getInst().setDev_state(notification.getSenderUid(),notification.getDev_status());
                }
                if (notification.getDev_rotation()!=null){
                    CallUtils.getInst().setDev_state(notification.getSenderUid(),notification.getDev_rotation());
                }

            }
        }

    }
