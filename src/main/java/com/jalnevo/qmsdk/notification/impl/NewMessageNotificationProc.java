/*
 * Reacts to a new-message signal by maybe waking the screen and then pulling the pending messages
 * from the server. The pulled result or error code goes to the conversation listener if one is
 * registered.
 */
package com.jalnevo.qmsdk.notification.impl;

import com.obmevo.common.Notification;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugincommon.HostInterfaceManager;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.obmevo.util.WakeLockMgr;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class NewMessageNotificationProc implements NotificationProcessItf {
    @Override
    public void process(String content) {
        Notification notification = JsonUtils.jsonToBean(content, Notification.class);
        // The host's package name suffix decides the wake-up: ".device", ".home" or ".sub"
        // qualify.
        boolean isSub = SdkInterfaceManager.getHostApplicationItf().getApplication().getPackageName().endsWith(".device");
        boolean isHome = SdkInterfaceManager.getHostApplicationItf().getApplication().getPackageName().endsWith(".home");
        boolean isSubUser = SdkInterfaceManager.getHostApplicationItf().getApplication().getPackageName().endsWith(".sub");
        // The screen wakes only for messages from another user, so the user's own messages never
        // light the screen. A null parse skips the wake but not the pull.
        if ((isSub || isHome||isSubUser) && notification != null && notification.getSenderUid() != SdkInterfaceManager.getHostApplicationItf().get_me().getId()){
            WakeLockMgr.getInst(HostInterfaceManager.getHostApplicationItf().getApplication()).showScreen(0);
        }

        // The listener is looked up when the response arrives, not when the request is made, so a
        // listener registered in between still gets the result.
        ResultCallback callback1 = new ResultCallback() {
            @Override
            public void processMessage(String content) {
                if (QMCoreApi.getConversationListener() != null){
                    QMCoreApi.getConversationListener().getMessage(content);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (QMCoreApi.getConversationListener() != null){
                    QMCoreApi.getConversationListener().getMessageError(errorCode);
                }
                // Errors are logged to the host whether or not a listener exists.
                HostInterfaceManager.getHostApplicationItf().addlog("pull msg error:" + errorCode);
            }
        };
        // The pull happens for every notification, whatever its content.
        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/pullmsg", null, null, callback1);
    }
}
