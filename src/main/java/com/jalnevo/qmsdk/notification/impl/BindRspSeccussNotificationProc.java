/*
 * Reports a successful friend bind to the add-friend listener the host keeps in its global map,
 * and ignores the notification content.
 */
package com.jalnevo.qmsdk.notification.impl;

import com.obmevo.plugincommon.HostInterfaceManager;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.jalnevo.qmsdk.listener.FriendListener;

public class BindRspSeccussNotificationProc implements NotificationProcessItf {
        @Override
        public void process(String content) {
            Object l = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("addFriendListener");

            // The listener is optional, so nothing happens if none is registered under that key.
            if (l != null) {
                ((FriendListener.addFriendListener) l).addFriendSuc();
            }
        }

    }
