/*
 * Makes the host application restart at once when this notification arrives, whatever its content.
 */
package com.jalnevo.qmsdk.notification.impl;

import com.obmevo.plugincommon.HostInterfaceManager;
import com.obmevo.plugincommon.NotificationProcessItf;

public class ReStartForceNotificationProc implements NotificationProcessItf {
        @Override
        public void process(String content) {
            HostInterfaceManager.getHostApplicationItf().restart(true);
        }

    }
