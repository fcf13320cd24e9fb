/*
 * Handles the results of MQTT connect, disconnect, subscribe and publish requests, each instance
 * built for one Action and one client ID. Successes are acted on only when that ID matches the
 * client currently held by MqttUtil: a connect marks the connection CONNECTED, resubscribes and
 * posts a log notification, and a subscribe made while sub_type is SUB_TYPE_RESUB shows a
 * reconnect toast, refreshes the user's status and sends notifications. Connect and subscribe
 * failures mark the connection DISCONNECTED and start a reconnect; other failures are mainly
 * logged.
 */
package com.jalnevo.qmsdk.mqtt;

import android.content.Context;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.common.Notification;
import com.obmevo.common.c2c.ReportLogNotification;
import com.obmevo.plugincommon.HostInterfaceManager;
import com.jalnevo.qmsdk.common.util.App;
import com.jalnevo.qmsdk.common.util.ToastPopupwindow;
import com.jalnevo.qmsdk.net.C2CMessageUtil;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

//mqtt操作（连接、断开、订阅、发布）的回调
class ActionListener implements IMqttActionListener {
	private Context context;
	private Action action;
	private String clientId;
	
	public static int SUB_TYPE_NOMORL = 1;   //正常的
	public static int SUB_TYPE_RESUB = 2;   //重新订阅的
	public static int SUB_TYPE_UNSUB = 3;   //取消订阅的
	/**
	 * Static, so shared by every listener; subscribe() runs the reconnect follow-up steps only
	 * while it equals SUB_TYPE_RESUB, and it starts as SUB_TYPE_NOMORL.
	 */
	public static int sub_type = SUB_TYPE_NOMORL;

	public ActionListener(Action action,String clientId) {
		this.context = context;
		this.action = action;
		this.clientId = clientId;
	}

	@Override
	public void onSuccess(IMqttToken token) {
		// Guards against callbacks from an earlier client object: if MqttUtil has no instance or
		// holds a different client ID, the success is only logged.
		if(MqttUtil.getInst()!=null&&clientId.equals(MqttUtil.getInst().getClientId())){
		switch (action) {
		case CONNECT:
			connect();
			break;
		case DISCONNECT:
			disconnect();
			break;
		case SUBSCRIBE:
			subscribe();
			break;
		case PUBLISH:
			publish();
			break;
		default:
		}
		}
		else{
			HostInterfaceManager.getHostApplicationItf().addlog("onSuccess clientId error!");
		}
	}
	
	private void publish() {
		Log.i("mqtt","publish success!");
	}

	private void subscribe() {
		Log.i("mqtt","subscribe success!");
		if(sub_type==SUB_TYPE_RESUB){
			HostInterfaceManager.getHostApplicationItf().addlog("resub ok!");
			//toast复链
        	ToastPopupwindow.getInstance().notify(ToastPopupwindow.CONNECT);
        	//1.刷新我的状态
			App.getInst().refreshMystatusforce();
			// Notifies the user's own topic with notify_type 1024 after a resubscribe, then
			// reports the event to the performance log topic.
			Notification notification = new Notification();
			notification.setNotify_type(1024);
			C2CMessageUtil.sendmsgbytopic(App.getInst().getUserMe().getTopic_tome(), notification);
			
			ReportLogNotification reportlog = new ReportLogNotification();
			reportlog.setError("resub!");
			C2CMessageUtil.sendmsgbytopic("performance_log_topic_xiangjiabao",reportlog);
		}
	}

	private void disconnect() {
		Log.i("mqtt","disconnected!");
		if(!MqttUtil.isStart())
			return;
	}

	private void connect() {
		// Marks the connection CONNECTED first, then asks MqttUtil to resubscribe.
		MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).changeConnectionStatus(Connection.ConnectionStatus.CONNECTED);
		MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).resubscribe();
		ReportLogNotification reportlog = new ReportLogNotification();
		reportlog.setError("connected!");
		C2CMessageUtil.sendmsgbytopic("performance_log_topic_xiangjiabao",reportlog);
	}

	@Override
	public void onFailure(IMqttToken token, Throwable e) {
		// There is no client-ID check here, so a failure from any client updates the shared
		// MqttUtil state.
		switch (action) {
		case CONNECT:
			connect(e);
			break;
		case DISCONNECT:
			disconnect(e);
			break;
		case SUBSCRIBE:
			subscribe(e);
			break;
		case PUBLISH:
			publish(e);
			break;
		default:
		}
	}
	
	private void publish(Throwable e) {
		Log.e("mqtt","publish failed!");
		HostInterfaceManager.getHostApplicationItf().addlog("pub fail:"+ (e==null?"null":e.getMessage()));
		// Only a failure without an exception marks the connection down and restarts reconnecting;
		// a failure carrying an exception is just logged.
		if(e==null){
			MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
    		MqttUtil.startReconnect(false);
		}
	}
	
	private void subscribe(Throwable exception) {
		MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
		HostInterfaceManager.getHostApplicationItf().addlog("sub fail:"+ (exception==null?"null":exception.getMessage()));
		MqttUtil.startReconnect(false);
	}

	private void disconnect(Throwable e) {
		HostInterfaceManager.getHostApplicationItf().addlog("dis fail:"+ (e==null?"null":e.getMessage()));
	}

	private void connect(Throwable e) {
		MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
		MqttUtil.startReconnect(false);
		HostInterfaceManager.getHostApplicationItf().addlog("con fail:"+ (e==null?"null":e.getMessage()));
		// Only a non-null exception is passed to ThrowableExtension.printStackTrace.
		if(e!=null)
			ThrowableExtension.printStackTrace(e);
		
	}
	enum Action {
		CONNECT, DISCONNECT, SUBSCRIBE, PUBLISH;
	}
}
