/*
 * Handles a busy notification from a call peer by telling the matching call or the app callbacks
 * that the sender is busy. In monitoring mode the busy signal goes to a MonitoringCall instance
 * and nothing else runs. Otherwise each matching peer is reported through the app callback, then
 * the sender id through the second callback.
 */
package com.jalnevo.qmsdk.notification.impl;

import com.obmevo.common.Notification;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.apprtc.CallUtils;
import com.jalnevo.qmsdk.common.util.App;
import com.jalnevo.qmsdk.monitoringcall.MonitoringCall;

public class CallBusyNotificationProc implements NotificationProcessItf {
    @Override
    public void process(String content) {
        Notification notification = JsonUtils.jsonToBean(content, Notification.class);
        // A MonitoringCall is looked up by the sender's uid first and then by the current group
        // id. If neither exists, the busy notification is dropped.
        if (CallUtils.getInst().isMonitoringCall()) {
            MonitoringCall call = MonitoringCall.getInstance(Long.valueOf(notification.getSenderUid()).longValue());
            if (call==null){
                call = MonitoringCall.getInstance(CallUtils.getInst().getGroupId());
            }
            if (call==null){
                return;
            }
            call.getBusy(content);
            return;
        }
        // Each peer whose friend id matches the sender is reported by its topic id turned into a
        // string. A missing peer list skips this loop.
        if (CallUtils.getInst().getPeer_info_list() != null) {
            for (FriendInfo info :
                    CallUtils.getInst().getPeer_info_list()) {
                if (info.getFriend_id()== notification.getSenderUid()){
                    App.getInst().getCallBack().onBusy(info.getTopic_tome()+"");
                }
            }

        }
        // This runs on every non-monitoring path, even when no peer matched.
        App.getInst().getXJBCallBack().onBusy(notification.getSenderUid() + "");
    }
}
