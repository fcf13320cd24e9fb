package com.jalnevo.qmsdk.common;

import com.obmevo.common.Notification;

/**
 * A notification that carries one message string.
 */
public class UpushNotification extends Notification {
	String sMsg;

	/**
	 * @return the sMsg
	 */
	public String getsMsg() {
		return sMsg;
	}

	/**
	 * @param sMsg the sMsg to set
	 */
	public void setsMsg(String sMsg) {
		this.sMsg = sMsg;
	}
}
