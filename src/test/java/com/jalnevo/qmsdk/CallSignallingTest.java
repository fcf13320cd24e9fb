package com.jalnevo.qmsdk;

import static com.jalnevo.qmsdk.NetworkJobsTest.await;
import static com.jalnevo.qmsdk.NetworkJobsTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnevo.qmsdk.apprtc.CallUtils;
import com.jalnevo.qmsdk.common.WebRtcIIExpNotification;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.listener.XJBVideoCallListener;
import com.jalnevo.qmsdk.mqtt.MqttUtil;
import com.jalnevo.qmsdk.notification.impl.CallBusyNotificationProc;
import com.jalnevo.qmsdk.notification.impl.WebRTCIINotificationImpl;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.obmevo.backend.BackendServer;
import com.obmevo.common.IceServer;
import com.obmevo.common.Notification;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.util.JsonUtils;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.webrtc.SurfaceViewRenderer;

import java.security.Security;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The call jobs (ICE lookup, outgoing and incoming call, signalling, hang-up, busy, monitoring
 * call) through QMCoreApi/CallUtils and the 2001/1005 processors, with the SDK logged in as the
 * phone user against the backend stand-in and the local broker, and each peer played by a plain
 * Paho client that reads and writes the signalling JSON. The tests run in name order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CallSignallingTest {
    static BackendServer server;
    static long phone;
    static Peer b, c;
    static IBinder mqttService;
    static final List<String> events = new CopyOnWriteArrayList<>();
    Activity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (server == null) {
            Security.addProvider(new BouncyCastleProvider());
            Security.insertProviderAt(new NetworkJobsTest.AndroidTls(), 1);
            server = new BackendServer();
            server.start(0);
            phone = server.addUser("13800000011", null, "secret1", 1);
            b = new Peer(server.addUser(null, "SN0011", "devpwd", 2));
            c = new Peer(server.addUser(null, "SN0012", "devpwd", 2));
            mqttService = NetworkJobsTest.startSdk(server);
            // the call processors the plug-in's InitPluginService registers
            SdkInterfaceManager.getHostNetItf().addNotificationProcessor(2001, new WebRTCIINotificationImpl());
            SdkInterfaceManager.getHostNetItf().addNotificationProcessor(1005, new CallBusyNotificationProc());
            assertEquals(1, call(cb -> SdkInterfaceManager.getHostNetItf().login("13800000011", "secret1", cb)).what);
            await(() -> MqttUtil.getInst() != null && MqttUtil.getInst().isConnected());
            QMCoreApi.registVideoListener(new XJBVideoCallListener() {
                public void connected(FriendInfo friend) {
                    events.add("connected:" + friend.getFriend_id());
                }

                public void onBye(String userId) {
                    events.add("bye:" + userId);
                }

                public void onBusy(String userId) {
                    events.add("busy:" + userId);
                }

                public void onAccept(String userId) {
                    events.add("accept:" + userId);
                }

                public void onInvite(String fromID, List<FriendInfo> to) {
                    events.add("invite:" + fromID);
                }
            });
        } else {
            // Robolectric forgets service bindings between tests
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), mqttService);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        events.clear();
    }

    @Test
    public void a_outgoingCallWithIceServersAnswerConnects() throws Exception {
        QMCoreApi.initCall(activity, 640, 480, new SurfaceViewRenderer(activity));
        QMCoreApi.inviteCall(b.topic, new SurfaceViewRenderer(activity));
        WebRtcIIExpNotification offer = b.next("offer");
        JSONObject msg = new JSONObject(offer.getMsg());
        assertEquals(phone, offer.getSenderUid());
        assertEquals(server.topic(phone), offer.getTopic());
        assertTrue(msg.getString("sdp").startsWith("v=0"));
        // the ICE servers come from /app/user/retrieveiceserver and go out with plain credentials
        assertEquals(server.iceServer().getUri(), offer.getIceServers().get(0).getUri());
        assertEquals(server.iceServer().getUsername(), offer.getIceServers().get(0).getUsername());
        assertTrue(new JSONObject(b.next("candidate").getMsg()).getString("candidate").contains("typ host"));

        b.send(phone, signal(b.uid, "answer", msg.getString("groupId")));
        await(() -> events.contains("connected:" + b.uid));
        assertTrue(events.contains("accept:" + b.uid));
        assertTrue(CallUtils.getInst().isConnected());

        // a third party: its offer lists the peer already in the call
        QMCoreApi.inviteOtherCall(new SurfaceViewRenderer(activity), c.topic, Collections.singletonList(c.topic));
        WebRtcIIExpNotification third = c.next("offer");
        assertEquals(b.uid, third.getAttendants().get(0).getUid());
        assertEquals(b.topic, third.getAttendants().get(0).getTopic());
        assertEquals(msg.getString("groupId"), new JSONObject(third.getMsg()).getString("groupId"));
        assertEquals(server.iceServer().getUri(), third.getIceServers().get(0).getUri());
    }

    @Test
    public void b_hangUpSendsByeToEveryPeer() throws Exception {
        QMCoreApi.byeAll();
        b.next("bye");
        c.next("bye");
        await(() -> events.contains("bye:"));
        assertTrue(CallUtils.getInst().isHungup());
        assertFalse(CallUtils.getInst().isConnected());
    }

    @Test
    public void c_incomingCallAcceptedSendsAnswer() throws Exception {
        b.send(phone, offer(b, "", "g-in"));
        await(() -> events.contains("invite:" + b.uid));
        // what the call page does on "call_in": init the call, then accept
        QMCoreApi.initCall(activity, 640, 480, new SurfaceViewRenderer(activity));
        QMCoreApi.acceptCall(b.topic, new SurfaceViewRenderer(activity));
        JSONObject answer = new JSONObject(b.next("answer").getMsg());
        assertEquals("g-in", answer.getString("groupId"));
        assertTrue(answer.getString("sdp").startsWith("v=0"));
        await(() -> events.contains("connected:" + b.uid));
    }

    @Test
    public void d_peerByeEndsTheCall() throws Exception {
        b.send(phone, signal(b.uid, "bye", "g-in"));
        await(() -> events.contains("bye:"));
        assertTrue(CallUtils.getInst().isHungup());
        assertTrue(CallUtils.getInst().getPeer_info_list().isEmpty());
    }

    @Test
    public void e_busyBothWays() throws Exception {
        // in a call of one group, an offer of another group gets 1005 back
        b.send(phone, offer(b, "", "g-1"));
        await(() -> events.contains("invite:" + b.uid));
        c.send(phone, offer(c, "", "g-2"));
        c.next(1005);
        QMCoreApi.byeAll();
        b.next("bye");

        // the SDK calls a peer that answers busy
        QMCoreApi.initCall(activity, 640, 480, new SurfaceViewRenderer(activity));
        QMCoreApi.inviteCall(c.topic, new SurfaceViewRenderer(activity));
        c.next("offer");
        Notification busy = new Notification();
        busy.setNotify_type(1005);
        busy.setSenderUid(c.uid);
        c.send(phone, busy);
        await(() -> events.contains("busy:" + c.uid));
        QMCoreApi.byeAll();
        c.next("bye");
    }

    @Test
    public void f_monitoringCallAnswersByItself() throws Exception {
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("main_that", activity);
        SdkPreferenceUtil.getInstance().setString("isASAutoAnswer", "1");
        b.send(phone, offer(b, "1", "g-m"));
        await(() -> SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("in_call") != null);
        assertTrue(CallUtils.getInst().isMonitoringCall());
        // the auto-answer fires 3 s after the call page is set up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("g-m", new JSONObject(b.next("answer").getMsg()).getString("groupId"));
        await(CallUtils.getInst()::isConnected);
        QMCoreApi.byeAll();
        b.next("bye");
        await(() -> SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("in_call") == null);
    }

    @AfterClass
    public static void logOut() throws Exception {
        // no reconnect of this SDK reaches the next test class
        QMCoreApi.userExit();
        await(() -> !server.isOnline(phone));
        b.client.disconnect();
        c.client.disconnect();
    }

    // ---- the peer's side ----

    /** 2001 as a peer sends it: the signalling JSON in msg. */
    static WebRtcIIExpNotification signal(long from, String type, String groupId) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", type);
        msg.addProperty("sdp", "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        msg.addProperty("groupId", groupId);
        WebRtcIIExpNotification n = new WebRtcIIExpNotification();
        n.setNotify_type(2001);
        n.setSenderUid(from);
        n.setMsg(msg.toString());
        return n;
    }

    /** An offer with the caller's topic, name and ICE servers (credentials in plain, as sent). */
    static WebRtcIIExpNotification offer(Peer from, String isMcall, String groupId) throws Exception {
        WebRtcIIExpNotification n = signal(from.uid, "offer", groupId);
        n.setMsg(new JSONObject(n.getMsg()).put("isMcall", isMcall).toString());
        n.setTopic(from.topic);
        n.setName("peer" + from.uid);
        LinkedList<IceServer> ice = new LinkedList<>();
        IceServer s = server.iceServer();
        ice.add(new IceServer(s.getUri(), s.getUsername(), s.getPassword()));
        n.setIceServers(ice);
        return n;
    }

    static class Peer {
        final long uid;
        final String topic;
        final MqttClient client;
        final BlockingQueue<String> inbox = new LinkedBlockingQueue<>();

        Peer(long uid) throws Exception {
            this.uid = uid;
            topic = server.topic(uid);
            client = new MqttClient("ssl://127.0.0.1:28883", "call-peer-" + uid + "-" + System.nanoTime(),
                    new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setSocketFactory(NetworkJobsTest.brokerTrust().getSocketFactory());
            client.connect(options);
            client.subscribe(topic, (t, m) -> inbox.add(new String(m.getPayload(), "UTF-8")));
        }

        void send(long to, Notification n) throws Exception {
            client.publish(server.topic(to), JsonUtils.objectToJson(n).getBytes("UTF-8"), 0, false);
        }

        /** The next notification of this type, skipping others (heartbeats, candidates ...). */
        String next(int type) throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                String json = inbox.poll();
                if (json != null && JsonParser.parseString(json).getAsJsonObject().get("notify_type").getAsInt() == type) {
                    return json;
                }
                Thread.sleep(20);
            }
            throw new AssertionError(uid + ": no notification " + type);
        }

        /** The next 2001 whose msg has this type. */
        WebRtcIIExpNotification next(String signalType) throws Exception {
            while (true) {
                WebRtcIIExpNotification n = JsonUtils.jsonToBean(next(2001), WebRtcIIExpNotification.class);
                assertNotNull(n.getMsg());
                if (new JSONObject(n.getMsg()).optString("type").equals(signalType)) {
                    return n;
                }
            }
        }
    }
}
