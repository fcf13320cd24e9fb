/*
 * A Notification subtype carrying a device rotation and a device status as strings, through plain
 * accessors with no checks or conversion.
 */
package com.jalnevo.qmsdk.common;

import com.obmevo.common.Notification;

public class CallHeartNotification extends Notification {
	private String dev_rotation;
	private String dev_status;
	public String getDev_rotation() {
		return dev_rotation;
	}

	public void setDev_rotation(String dev_rotation) {
		this.dev_rotation = dev_rotation;
	}


	public String getDev_status() {
		return dev_status;
	}

	public void setDev_status(String dev_status) {
		this.dev_status = dev_status;
	}
}
