/*
 * Forwards Paho Android service trace output to Android logcat: debug traces at info level, errors
 * and exceptions at error level, exceptions with their stack trace.
 */
package com.jalnevo.qmsdk.mqtt;

import android.util.Log;

import org.eclipse.paho.android.service.MqttTraceHandler;

public class MqttTraceCallback implements MqttTraceHandler {

	@Override
	public void traceDebug(String tag, String message) {
		Log.i(tag, message);
	}

	@Override
	public void traceError(String tag, String message) {
		Log.e(tag, message);
	}

	@Override
	public void traceException(String tag, String message, Exception e) {
		Log.e(tag, message, e);
	}

}
