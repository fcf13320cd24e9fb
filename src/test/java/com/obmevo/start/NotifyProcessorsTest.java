package com.obmevo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnevo.qmsdk.NetworkJobsTest;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.mqtt.MqttUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.obmevo.backend.BackendServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * The plug-in's notification processors (InitPluginService.registerNotificationProcessors) on the
 * home device as the host starts it, logged in with its serial number; the bound phone is a plain
 * Paho client on the local broker that sends what the phone app sends and reads the replies.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NotifyProcessorsTest {
    static long device, phone;
    MqttClient phoneClient;
    final LinkedBlockingQueue<JsonObject> phoneInbox = new LinkedBlockingQueue<>();

    @Before
    public void startDevice() throws Exception {
        BackendServer server = HostStart.backend();
        if (device == 0) {
            device = server.addUser(null, "QMDEV0099888", "9888", 2);
            phone = server.addUser("13800000021", null, "pw21", 1);
            server.bind(device, phone);
        }
        // the serial's front part and last four digits, as the device keeps them once its board
        // has sent the serial number (BluetoothMsgHandler)
        HostStart.startLoggedIn("yjh.device", "QMDEV009", "9888");
        await(() -> SdkInterfaceManager.getHostApplicationItf().get_friendById(phone) != null
                && MqttUtil.getInst() != null && MqttUtil.getInst().isConnected());
        HostStart.settle(); // its subscription

        phoneClient = new MqttClient("ssl://127.0.0.1:28883", "phone-" + System.nanoTime(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setSocketFactory(NetworkJobsTest.brokerTrust().getSocketFactory());
        phoneClient.connect(options);
        phoneClient.subscribe(server.topic(phone), (topic, m) ->
                phoneInbox.add(JsonParser.parseString(new String(m.getPayload(), "UTF-8")).getAsJsonObject()));
    }

    @After
    public void exit() throws Exception {
        phoneClient.disconnect();
        phoneClient.close();
        HostStart.exit();
    }

    @Test
    public void phoneQueriesAnswered() throws Exception {
        String deviceTopic = HostStart.backend().topic(device);
        // the phone asks for the device's contacts (QMCoreApi.getFriends)
        publish(deviceTopic, "{\"notify_type\":1030,\"senderUid\":" + phone + "}");
        JsonObject friends = next(1031);
        assertEquals(phone, friends.getAsJsonArray("friendInfoList").get(0).getAsJsonObject().get("friend_id").getAsLong());

        // the phone's online check: the device answers with its own uid and topic
        publish(deviceTopic, "{\"notify_type\":1012,\"uid\":" + phone + ",\"topic_tome\":\""
                + HostStart.backend().topic(phone) + "\"}");
        JsonObject online = next(1013);
        assertEquals(device, online.get("uid").getAsLong());
        assertEquals(deviceTopic, online.get("topic_tome").getAsString());

        // the phone opens the device's remote settings
        publish(deviceTopic, "{\"notify_type\":1019,\"senderUid\":" + phone + ",\"topic\":\""
                + HostStart.backend().topic(phone) + "\"}");
        JsonObject settings = next(1020);
        assertEquals("QMDEV0099888", settings.get("username").getAsString());
        assertNotNull(settings.get("noDisturbModeInfo"));
    }

    @Test
    public void friendStatusChangesStored() throws Exception {
        String deviceTopic = HostStart.backend().topic(device);
        // an online check from the phone marks it online
        publish(deviceTopic, "{\"notify_type\":1012,\"uid\":" + phone + ",\"topic_tome\":\""
                + HostStart.backend().topic(phone) + "\"}");
        await(() -> SdkInterfaceManager.getHostApplicationItf().get_friendById(phone).getUser_online() == 2);
        assertEquals(2, SdkInterfaceManager.getHostApplicationItf().get_friendById(phone).getUser_online());

        // the server's notice that the phone went offline
        publish(deviceTopic, "{\"notify_type\":3,\"uid\":" + phone + ",\"newstatus\":1}");
        await(() -> SdkInterfaceManager.getHostApplicationItf().get_friendById(phone).getUser_online() == 1);
        assertEquals(1, SdkInterfaceManager.getHostApplicationItf().get_friendById(phone).getUser_online());
    }

    void publish(String topic, String json) throws Exception {
        phoneClient.publish(topic, json.getBytes("UTF-8"), 0, false);
    }

    /** The next notification of this type the phone receives. */
    JsonObject next(int type) throws InterruptedException {
        return next(phoneInbox, type);
    }

    /** The next notification of this type in the inbox. */
    static JsonObject next(Queue<JsonObject> inbox, int type) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            JsonObject n = inbox.poll();
            if (n != null && n.get("notify_type").getAsInt() == type) {
                return n;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no notification " + type);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
