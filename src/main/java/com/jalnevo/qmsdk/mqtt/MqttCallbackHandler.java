/*
 * Receives connection-loss and message events from the MQTT client for one client ID, which the
 * constructor also puts into the host's global map under "mqttclientId". Each event is handled
 * only if that ID matches the client currently held by MqttUtil; otherwise it is just logged. A
 * lost connection marks the status DISCONNECTED and starts a reconnect, and incoming payloads are
 * turned into strings and passed to NotificationService.
 */
package com.jalnevo.qmsdk.mqtt;

import com.obmevo.plugincommon.HostInterfaceManager;
import com.obmevo.plugincommon.PluginCommon;
import com.jalnevo.qmsdk.notification.NotificationService;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttCallbackHandler implements MqttCallback {
	private String clientId;
	public MqttCallbackHandler(String clientId) {
		this.clientId = clientId;
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("mqttclientId",this.clientId);
	}
	
	@Override
	public void connectionLost(Throwable err) {
		if(MqttUtil.getInst()!=null&&clientId.equals(MqttUtil.getInst().getClientId())){
		HostInterfaceManager.getHostApplicationItf().addlog("connectionLost");
		// When MqttUtil is not started, the loss is logged but the status stays unchanged and no
		// reconnect begins.
		if(!MqttUtil.isStart())
			return;
		MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
		//电话端，在电话锁屏下，不重连
		if(PluginCommon.start_mode=="yjh.phone"&&HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("screen")!=null){
			return;
		}
		MqttUtil.startReconnect(false);
		}
		else{
			HostInterfaceManager.getHostApplicationItf().addlog("connectionLost clientId error!");
		}
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		if(MqttUtil.getInst()!=null&&clientId.equals(MqttUtil.getInst().getClientId())){
		// Decodes the payload bytes with the platform default charset.
		String payload = new String(message.getPayload());
		NotificationService.instance().processMessage(payload);
		}
		else{
			HostInterfaceManager.getHostApplicationItf().addlog("messageArrived clientId error!");
		}
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}


}
