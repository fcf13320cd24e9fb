/*
 * Forwards a WebRTC data message to CallUtils.onDataMes only when its sender uid matches a peer in
 * the current call; otherwise it logs the mismatch and drops the message.
 */
package com.jalnevo.qmsdk.notification.impl;

import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.c2c.WebRtcNotification;
import com.obmevo.plugincommon.HostInterfaceManager;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.apprtc.CallUtils;

public class WebRtcDataNotificationProc implements NotificationProcessItf {
	@Override
	public void process(String json) {
		WebRtcNotification notification = JsonUtils.jsonToBean(json,
				WebRtcNotification.class);

		// Stays false when there is no CallUtils instance or the peer list is empty, so nothing is
		// forwarded then.
		boolean isfind=false;
		if (CallUtils.getInst() != null
				&& CallUtils.getInst().getPeer_info_list().size() > 0) {
			for (FriendInfo ft : CallUtils.getInst().getPeer_info_list()) {
				if (ft.getFriend_id() == notification.getSenderUid()) {
					isfind=true;
					break;
				}
			}
		}
		if(isfind)
		CallUtils.getInst().onDataMes(notification.getMsg());
		else
		HostInterfaceManager.getHostApplicationItf().addlog("peer not equal!");
	}
}
