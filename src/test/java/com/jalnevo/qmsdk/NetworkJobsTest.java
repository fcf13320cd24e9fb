package com.jalnevo.qmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnevo.qmsdk.common.util.App;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.entity.MessageBean;
import com.jalnevo.qmsdk.listener.Conversation;
import com.jalnevo.qmsdk.listener.FriendListener;
import com.jalnevo.qmsdk.mqtt.MqttUtil;
import com.jalnevo.qmsdk.notification.impl.BindRspSeccussNotificationProc;
import com.jalnevo.qmsdk.notification.impl.FriendGETOKNotificationProc;
import com.jalnevo.qmsdk.notification.impl.NewMessageNotificationProc;
import com.jalnevo.qmsdk.plugin.HostApplicationImp;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.obmevo.backend.BackendKeys;
import com.obmevo.backend.BackendServer;
import com.obmevo.common.bean.MsgInfo;
import com.obmevo.common.c2s.IceServerInfo;
import com.obmevo.common.c2s.RegistInfo;
import com.obmevo.common.plugincommon.HostNetItf;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.host.HostApplication;
import com.obmevo.plugincommon.FileDeliver;
import com.obmevo.plugincommon.HostInterfaceManager;
import com.obmevo.util.JsonUtils;
import com.obmevo.util.Tea;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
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

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * The SDK's network jobs against the backend stand-in (in-process) and the local mosquitto
 * (stubs/mqtt, 127.0.0.1:28883). The SDK keeps one client per process (static App, MqttUtil), so
 * it plays the phone user; the device user's side is a plain Paho client plus what the device's
 * own requests would do on the server (BackendServer's in-process calls). The tests run in name
 * order and share that state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkJobsTest {
    static final String TEL = "13800000001", PWD = "secret1";
    static BackendServer server;
    static long phone, device;
    static MqttClient deviceClient;
    static final BlockingQueue<JsonObject> deviceInbox = new LinkedBlockingQueue<>();
    static String pictureUrl;
    static IBinder mqttService;

    @Before
    public void setUp() throws Exception {
        if (server != null) {
            // Robolectric forgets service bindings between tests
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(RuntimeEnvironment.getApplication(), MqttService.class), mqttService);
            return;
        }
        // Android has the BKS keystore type, and its "TLSv1" SSLContext speaks TLS 1.2/1.3 too
        Security.addProvider(new BouncyCastleProvider());
        Security.insertProviderAt(new AndroidTls(), 1);
        server = new BackendServer();
        server.start(0);
        phone = server.addUser(TEL, null, PWD, 1);
        device = server.addUser(null, "SN0001", "devpwd", 2);

        Application app = RuntimeEnvironment.getApplication();
        mqttService = startSdk(server);
        // the SDK processors the plug-in's InitPluginService registers
        net().addNotificationProcessor(1009, new BindRspSeccussNotificationProc());
        net().addNotificationProcessor(1024, new NewMessageNotificationProc());
        net().addNotificationProcessor(1031, new FriendGETOKNotificationProc());

        deviceClient = new MqttClient("ssl://127.0.0.1:28883", "device-" + device, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setSocketFactory(brokerTrust().getSocketFactory());
        deviceClient.connect(options);
        deviceClient.subscribe(server.topic(device), (topic, m) ->
                deviceInbox.add(JsonParser.parseString(new String(m.getPayload(), "UTF-8")).getAsJsonObject()));
    }

    /**
     * The SDK as the host starts it, at this server, with the key pair the server knows (and the MQTT
     * service bound); returns the service's binder, which Robolectric forgets between tests.
     */
    static IBinder startSdk(BackendServer server) {
        Application app = RuntimeEnvironment.getApplication();
        HostInterfaceManager.setHostApplicationItf(new HostApplication(app));
        SdkInterfaceManager.setHostApplicationItf(new HostApplicationImp());
        IBinder mqttService = Robolectric.buildService(MqttService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), mqttService);
        QMCoreApi.initXJBCore(app);
        QMCoreApi.initActivityContext(app);
        QMCoreApi.initIPAddress("http://127.0.0.1:" + server.port(), "127.0.0.1");
        SdkPreferenceUtil.getInstance().setString("server_public_key", BackendKeys.SERVER_PUBLIC_KEY);
        SdkPreferenceUtil.getInstance().setString("client_private_key", BackendKeys.CLIENT_PRIVATE_KEY);
        return mqttService;
    }

    @Test
    public void a_registerWithVerifyCode() {
        String tel = "13800000002";
        Reply code = call(cb -> net().get_verifycode(tel, cb));
        assertEquals(1, code.what);
        RegistInfo info = new RegistInfo();
        info.setUser_tel(tel);
        info.setUser_pwd("pw2");
        info.setUser_type(1);
        info.setVcode("x" + code.json().get("code").getAsString());
        assertEquals(10, call(cb -> net().c2s_cmd("/app/register", "userinfo", info, cb)).what);
        info.setVcode(code.json().get("code").getAsString());
        assertEquals(1, call(cb -> net().c2s_cmd("/app/register", "userinfo", info, cb)).what);
        assertEquals(2, call(cb -> net().get_verifycode(tel, cb)).what);
        assertEquals(1, call(cb -> net().login(tel, "pw2", cb)).what);
        // the login fetches the MQTT address; a later "no such user" reply must not clear the user first
        await(() -> MqttUtil.getInst() != null && MqttUtil.getInst().isConnected());
    }

    @Test
    public void b_resetAndChangePassword() {
        assertEquals(4, call(cb -> net().reset_pwd("13900000009", cb)).what);
        Reply code = call(cb -> net().reset_pwd(TEL, cb));
        assertEquals(1, code.what);
        String submit = "{\"newUserPwd\":\"reset1\",\"userType\":\"1\",\"vericode\":\"%s\"}";
        assertEquals(10, call(cb -> net().c2s_cmd("/app/user/resetpwdsubmit", "resetpwdinfo",
                String.format(submit, "000000x"), cb)).what);
        assertEquals(1, call(cb -> net().c2s_cmd("/app/user/resetpwdsubmit", "resetpwdinfo",
                String.format(submit, code.json().get("code").getAsString()), cb)).what);
        assertEquals(1, call(cb -> net().login(TEL, "reset1", cb)).what);
        String modify = "{\"oldUserPwd\":\"reset1\",\"newUserPwd\":\"" + PWD + "\"}";
        assertEquals(1, call(cb -> net().c2s_cmd("/app/user/modifypwdsubmit", "modifypwdinfo", modify, cb)).what);
    }

    @Test
    public void c_sessionAndLogin() {
        assertEquals(12, call(cb -> net().login(TEL, "wrong", cb)).what);
        assertEquals(4, call(cb -> net().login("13900000009", PWD, cb)).what);
        assertEquals(1, call(cb -> net().login(TEL, PWD, cb)).what);
        assertEquals(phone, SdkInterfaceManager.getHostApplicationItf().get_me().getId());
        assertEquals("127.0.0.1", App.getInst().getUserMe().getMqtt_rsa_server_ip());
        assertTrue(server.isOnline(phone));
    }

    @Test
    public void d_reloginOnRetCode3() {
        server.expireSessions();
        Reply friends = call(cb -> net().c2s_cmd("/app/relation/getfriend", null, null, cb));
        assertEquals(1, friends.what);
        assertTrue(friends.json().has("friendlst"));
    }

    @Test
    public void e_mqttPublishReceiveAndHeartbeat() throws Exception {
        await(() -> MqttUtil.getInst().isConnected());
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        net().addNotificationProcessor(1050, got::add);
        await(() -> publishToPhone("{\"notify_type\":1050,\"senderUid\":" + device + "}") && !got.isEmpty());

        com.obmevo.common.Notification n = new com.obmevo.common.Notification();
        n.setNotify_type(1051);
        net().c2c_cmd_bytopic(server.topic(device), n);
        assertEquals(phone, next(1051).get("senderUid").getAsLong());

        // the probe (1014 to the own topic) goes out once the reconnect timer has stopped
        MqttUtil.setLastRevPacketTick(0);
        await(() -> {
            MqttUtil.startReconnect(false);
            return MqttUtil.getLastRevPacketTick() > 0;
        });
        assertFalse(App.getInst().isHeartbeat());
        assertTrue(MqttUtil.getInst().isConnected());
    }

    @Test
    public void f_bindDeviceByFunctionCodeAndFriendList() throws Exception {
        boolean[] bound = new boolean[1];
        QMCoreApi.addFriend(server.functionCode(device), new FriendListener.addFriendListener() {
            public void addFriendFail() {
            }

            public void addFriendSuc() {
                bound[0] = true;
            }
        });
        JsonObject req = next(1007);
        // the device's side: /app/user/bindphone with the requester's uid, then 1009 back
        server.bind(device, req.get("uid").getAsLong());
        publish(req.get("topic").getAsString(), "{\"notify_type\":1009,\"senderUid\":" + device + "}");
        await(() -> bound[0]);

        Reply friends = call(cb -> net().c2s_cmd("/app/relation/getfriend", null, null, cb));
        assertEquals(device, friends.json().getAsJsonArray("friendlst").get(0).getAsJsonObject().get("friend_id").getAsLong());

        Reply list = ask(cb -> QMCoreApi.getFriends(server.topic(device), cb));
        JsonObject ask = next(1030);
        JsonObject answer = new JsonObject();
        answer.addProperty("notify_type", 1031);
        answer.add("friendInfoList", server.friends(device));
        publish(server.topic(ask.get("senderUid").getAsLong()), answer.toString());
        await(() -> list.what != 0);
        assertEquals(phone, list.json().getAsJsonArray("friendInfoList").get(0).getAsJsonObject().get("friend_id").getAsLong());
        assertNotNull(SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("getfriendlst"));
    }

    @Test
    public void g_chatTextVoicePictureWithPull() throws Exception {
        File voice = File.createTempFile("voice", ".amr");
        Files.write(voice.toPath(), new byte[]{1, 2, 3, 4, 5});
        Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        send(1, m -> m.setMsg_content("hello"));
        send(2, m -> {
            m.setVoice_file(voice);
            m.setVoice_time(3);
        });
        send(3, m -> m.setShare_pic(picture));
        for (int i = 0; i < 3; i++) {
            next(1024);
        }
        // the device's /app/user/pullmsg
        JsonArray msgs = server.pullMessages(device);
        assertEquals("hello", msgs.get(0).getAsJsonObject().get("msg_content").getAsString());
        String voicePath = JsonParser.parseString(msgs.get(1).getAsJsonObject().get("msg_content").getAsString())
                .getAsJsonObject().get("path").getAsString();
        assertTrue(voicePath.startsWith("/upload/"));
        pictureUrl = msgs.get(2).getAsJsonObject().get("msg_content").getAsString();

        // the device answers: pushmsg, then 1024 to the phone, which pulls
        String[] received = new String[1];
        QMCoreApi.registMessageListener(new Conversation.getMsgListener() {
            public void getMessage(String msg) {
                received[0] = msg;
            }

            public void getMessageError(int errCode) {
            }
        });
        JsonObject back = new JsonObject();
        back.addProperty("receiver_uid", phone);
        back.addProperty("msg_type", 1);
        back.addProperty("msg_content", "hi phone");
        assertTrue(server.pushMessage(device, back));
        publishToPhone("{\"notify_type\":1024,\"senderUid\":" + device + "}");
        await(() -> received[0] != null);
        assertTrue(received[0].contains("hi phone"));
    }

    @Test
    public void h_iceServersAndPictureDownload() {
        Reply ice = call(cb -> net().c2s_cmd("/app/user/retrieveiceserver", null, null, cb));
        IceServerInfo info = JsonUtils.jsonToBean(ice.obj, IceServerInfo.class);
        assertEquals(server.iceServer().getUsername(), Tea.decrypt(info.getIceServers().get(0).getUsername()));

        FileDeliver[] file = new FileDeliver[1];
        net().c2s_getBitmap(pictureUrl, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                file[0] = (FileDeliver) msg.obj;
            }
        }, null);
        await(() -> file[0] != null);
        assertEquals(8, ((Bitmap) file[0].getFile()).getWidth());

        // a file the server doesn't have (404) is a failed download, not an empty saved file
        int[] download = new int[1];
        net().downloadFile("http://127.0.0.1:" + server.port() + "/update/none.apk", "download_cache",
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        download[0] = msg.what;
                    }
                });
        await(() -> download[0] != 0);
        assertEquals(11012, download[0]);
    }

    @Test
    public void i_logout() {
        QMCoreApi.userExit();
        await(() -> !server.isOnline(phone));
        assertNull(SdkInterfaceManager.getHostApplicationItf().get_me());
        assertNull(MqttUtil.getInst());
    }

    // ---- helpers ----

    static HostNetItf net() {
        return SdkInterfaceManager.getHostNetItf();
    }

    static class Reply {
        volatile int what;
        String obj;

        JsonObject json() {
            return JsonParser.parseString(obj).getAsJsonObject();
        }
    }

    static Reply call(Consumer<ResultCallback> request) {
        Reply reply = ask(request);
        await(() -> reply.what != 0);
        return reply;
    }

    /** Sends the request; the reply is filled in later. */
    static Reply ask(Consumer<ResultCallback> request) {
        Reply reply = new Reply();
        request.accept(new ResultCallback() {
            @Override
            public void processMessage(String result) {
                reply.obj = result;
                reply.what = 1;
            }

            @Override
            public void onError(int code) {
                reply.what = code;
            }
        });
        return reply;
    }

    static void send(int type, Consumer<MessageBean> content) {
        MessageBean bean = new MessageBean();
        bean.setUid(device);
        bean.setToken(server.topic(device));
        bean.setMsg_type(type);
        content.accept(bean);
        boolean[] done = new boolean[1];
        QMCoreApi.sendMessage(bean, new Conversation.sendMsgListener() {
            public void uploadStart() {
            }

            public void uploadComplete(MsgInfo msg) {
                done[0] = true;
            }

            public void uploadFailure(int errCode) {
                fail("send failed: " + errCode);
            }
        });
        await(() -> done[0]);
    }

    /** The next notification of this type the device receives. */
    static JsonObject next(int type) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            JsonObject n = deviceInbox.poll();
            if (n != null && n.get("notify_type").getAsInt() == type) {
                return n;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no notification " + type);
    }

    static boolean publishToPhone(String json) {
        publish(server.topic(phone), json);
        return true;
    }

    static void publish(String topic, String json) {
        try {
            deviceClient.publish(topic, json.getBytes("UTF-8"), 0, false);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (where the SDK's handlers live) until the condition holds. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static SSLContext brokerTrust() throws Exception {
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        try (FileInputStream in = new FileInputStream("stubs/mqtt/broker.crt")) {
            trust.setCertificateEntry("broker", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(null, tmf.getTrustManagers(), null);
        return context;
    }

    /** SSLContext "TLSv1" as Android gives it (the JDK's one speaks TLS 1.0 only). */
    public static class AndroidTls extends Provider {
        public AndroidTls() {
            super("AndroidTls", 1.0, "SSLContext TLSv1 with TLS 1.2/1.3");
            put("SSLContext.TLSv1", Context.class.getName());
        }

        public static class Context extends SSLContextSpi {
            private final SSLContext tls;

            public Context() throws Exception {
                tls = SSLContext.getInstance("TLS", "SunJSSE");
            }

            @Override
            protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) throws KeyManagementException {
                tls.init(km, tm, sr);
            }

            @Override
            protected SSLSocketFactory engineGetSocketFactory() {
                return tls.getSocketFactory();
            }

            @Override
            protected SSLServerSocketFactory engineGetServerSocketFactory() {
                return tls.getServerSocketFactory();
            }

            @Override
            protected SSLEngine engineCreateSSLEngine() {
                return tls.createSSLEngine();
            }

            @Override
            protected SSLEngine engineCreateSSLEngine(String host, int port) {
                return tls.createSSLEngine(host, port);
            }

            @Override
            protected SSLSessionContext engineGetServerSessionContext() {
                return tls.getServerSessionContext();
            }

            @Override
            protected SSLSessionContext engineGetClientSessionContext() {
                return tls.getClientSessionContext();
            }
        }
    }
}
