package com.jalnevo.qmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.jalnevo.qmsdk.common.util.App;
import com.jalnevo.qmsdk.mqtt.MqttCallbackHandler;
import com.jalnevo.qmsdk.mqtt.MqttUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationDispatchTest {

    @Test
    public void routesArrivedMessagesByNotifyType() {
        SdkHost.start();
        SdkInterfaceManager.getHostNetItf().setProcessor(new Handler(Looper.getMainLooper()));
        final List<String> got = new ArrayList<>();
        SdkInterfaceManager.getHostNetItf().addNotificationProcessor(7001, got::add);
        MqttCallbackHandler mqtt = new MqttCallbackHandler(MqttUtil.getInst().getClientId());

        mqtt.messageArrived("t", new MqttMessage("{\"notify_type\":7001,\"senderUid\":5}".getBytes()));
        mqtt.messageArrived("t", new MqttMessage("{\"notify_type\":7999}".getBytes()));
        mqtt.messageArrived("t", new MqttMessage("not json".getBytes()));
        assertTrue("runs on the processor's handler", got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertTrue(got.get(0).contains("\"senderUid\":5"));

        // The heartbeat probe's echo (1014) clears the pending heartbeat flag.
        App.getInst().setHeartbeat(true);
        App.getInst().setHeartbeat(true);
        assertTrue(App.getInst().isHeartbeat());
        mqtt.messageArrived("t", new MqttMessage("{\"notify_type\":1014}".getBytes()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(App.getInst().isHeartbeat());
    }
}
