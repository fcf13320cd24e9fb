/*
 * Takes a friend-list result, stores the parsed friends in the host global map and passes the raw
 * JSON on to the registered friends callback.
 */
package com.jalnevo.qmsdk.notification.impl;

import android.util.Log;

import com.obmevo.common.c2c.GetFriendNotification;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugincommon.HostInterfaceManager;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.QMCoreApi;

public class FriendGETOKNotificationProc implements NotificationProcessItf {
        @Override
        public void process(String content) {
            Log.e("sub", "friends=" + content);
            GetFriendNotification notification = JsonUtils.jsonToBean(content, GetFriendNotification.class);
            // The list is cached under "getfriendlst" for later readers before the callback fires.
            // Parsing must yield a non-null notification here.
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("getfriendlst", notification.getFriendInfoList());
            // The callback is optional; when none is set, only the cache is updated.
            ResultCallback callback = QMCoreApi.getFriendsOKHandler();
            if (callback!=null){
                callback.processMessage(content);
            }
        }

    }
