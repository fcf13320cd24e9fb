/*
 * Holds a device status string on top of the shared Notification fields, read and written only
 * through its own getter and setter.
 */
package com.obmevo.plugin.substitute.entity;

import com.obmevo.common.Notification;

public class CallHeartNotification extends Notification {
	private  String dev_status;

	public String getDev_status() {
		return dev_status;
	}

	public void setDev_status(String dev_status) {
		this.dev_status = dev_status;
	}
}
