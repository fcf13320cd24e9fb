/*
 * Handles a push message by bringing the host to the foreground and then forwarding the message
 * payload to the host's global Handler.
 */
package com.jalnevo.qmsdk.notification.impl;

import android.os.Handler;
import android.util.Log;

import com.obmevo.plugincommon.HostInterfaceManager;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.UpushNotification;

public class UpushNotificationProc implements NotificationProcessItf {

    @Override
    public void process(String content) {
        // The host comes to the front before parsing, so even bad content raises it.
        HostInterfaceManager.getHostApplicationItf().toForegrand();
        Log.e("sub","UpushNotificationProc="+content);
        UpushNotification notification= JsonUtils.jsonToBean(content, UpushNotification.class);
        Log.e("sub","Upushnotification="+notification);
        Handler h = HostInterfaceManager.getHostApplicationItf().getGlobalMessage();
        // Both the handler and the parsed notification must be non-null. Otherwise the payload is
        // dropped after the foreground switch.
        if (  h != null ){
            if(notification !=null) {
                Log.e("sub","Upushsendmsg");
                // The payload goes out as message code 6 with getsMsg() as the obj, for the host's
                // handler to dispatch.
                HostInterfaceManager.getHostApplicationItf().getGlobalMessage().sendMessage(HostInterfaceManager.getHostApplicationItf().getGlobalMessage().obtainMessage(6, notification.getsMsg()));
            }
        }

    }

}
