package com.jalnevo.qmsdk.mqtt;

import org.eclipse.paho.android.service.MqttAndroidClient;

/**
 * One MQTT client (made for clientId at host:port, over SSL or not) and its last known status.
 */
public class Connection {

    public enum ConnectionStatus {
        CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED, ERROR, NONE
    }

    private final MqttAndroidClient client;
    private ConnectionStatus status = ConnectionStatus.NONE;

    public Connection(String clientId, String host, int port, MqttAndroidClient client, boolean sslConnection) {
        this.client = client;
    }

    public MqttAndroidClient getClient() {
        return client;
    }

    public synchronized boolean isConnected() {
        return status == ConnectionStatus.CONNECTED;
    }

    public synchronized void changeConnectionStatus(ConnectionStatus connectionStatus) {
        status = connectionStatus;
    }
}
