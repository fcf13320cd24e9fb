package com.jalnevo.qmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalnevo.qmsdk.mqtt.MqttUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetChangeTest {

    @Test
    public void onlineReconnectsAndOfflineDisconnects() {
        Application app = SdkHost.start();
        // As the login reply brings it; the broker address points at a closed port here.
        UserInfo me = JsonUtils.jsonToBean("{\"id\":42,\"topic_tome\":\"user/42/tome\",\"iceServers\":[],"
                + "\"mqtt_rsa_server_ip\":\"127.0.0.1\",\"mqtt_rsa_port\":1}", UserInfo.class);
        SdkInterfaceManager.getHostApplicationItf().set_me(me);
        final List<Integer> states = new ArrayList<>();
        SdkInterfaceManager.getHostNetItf().addConnectHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                states.add(msg.what);
            }
        });
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MqttUtil.NETWORK_STATUS_WIFI, MqttUtil.network_status);
            assertTrue("MQTT reconnect started", MqttUtil.isReconnect());

            shadowOf(cm).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MqttUtil.NETWORK_STATUS_CLOSE, MqttUtil.network_status);
            assertTrue("reported DISCONNECTED: " + states, states.contains(4));
        } finally {
            QMCoreApi.userExit();
        }
    }
}
