package com.obmevo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnevo.qmsdk.NetworkJobsTest;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.ScreenRecordTest;
import com.jalnevo.qmsdk.apprtc.CallUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.mqtt.MqttUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.jh.R;
import com.obmevo.backend.BackendServer;
import com.obmevo.plugin.substitute.activity.MainActivity;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.fragment.CallFragment;
import com.obmevo.plugin.substitute.fragment2.ContactMainFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugincommon.VideoHistory;
import com.obmevo.service.RecordService;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The call page as the phone app shows it from the start (logged in, the home device bound): it
 * follows the call the SDK reports (connected, hang-up, the peer's bye), saves the call history,
 * and a function code opens it. The device is a plain Paho client on the local broker that reads
 * and writes the call signalling; once, the app runs on the device and that client is the phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CallPageTest {
    static long phone, device;
    MainActivity activity;
    MqttClient deviceClient;
    long peer; // whom deviceClient speaks as: the device, or the phone when the app runs on the device
    final LinkedBlockingQueue<JsonObject> deviceInbox = new LinkedBlockingQueue<>();

    @Before
    public void startPhone() throws Exception {
        BackendServer server = HostStart.backend();
        if (phone == 0) {
            phone = server.addUser("13800000031", null, "pw31", 1);
            device = server.addUser(null, "QMDEV0099777", "9777", 2);
            server.bind(device, phone);
        }
        activity = HostStart.startLoggedIn("yjh.phone", "13800000031", "pw31");
        peer = device;
        NotifyProcessorsTest.await(() -> SdkInterfaceManager.getHostApplicationItf().get_friendById(device) != null
                && MqttUtil.getInst() != null && MqttUtil.getInst().isConnected());
        HostStart.settle();

        deviceClient = new MqttClient("ssl://127.0.0.1:28883", "device-" + System.nanoTime(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setSocketFactory(NetworkJobsTest.brokerTrust().getSocketFactory());
        deviceClient.connect(options);
        deviceClient.subscribe(server.topic(device), (topic, m) ->
                deviceInbox.add(JsonParser.parseString(new String(m.getPayload(), "UTF-8")).getAsJsonObject()));
    }

    @After
    public void exit() throws Exception {
        deviceClient.disconnect();
        deviceClient.close();
        HostStart.exit();
    }

    @Test
    public void callPageFollowsCallsOutAndIn() throws Exception {
        String history = "/app/user/uploadvideohistory";
        int uploads = HostStart.backend().desk.records(phone, history).size(), kept = localHistory().size();
        // out: the device answers, the page shows it connected, past the 40 s countdown and a minute
        CallFragment page = callOut();
        signal("answer", next("offer").get("groupId").getAsString(), null);
        NotifyProcessorsTest.await(() -> CallUtils.getInst().isConnected());
        HostStart.settle();
        assertEquals(activity.getString(R.string.other_person_answer), text(page, R.id.tv_status));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        HostStart.settle();
        assertTrue(CallUtils.getInst().isConnected());
        assertEquals("00:00", text(page, R.id.chronometer)); // started on connecting, no countdown since
        assertEquals("call_out", MainFragmentController.getInstance().currentTag);

        // hang-up: the page closes and one history entry is kept and uploaded
        page.getView().findViewById(R.id.iv_call_out_hungup).performClick();
        next("bye");
        assertClosed();
        List<VideoHistory> local = localHistory();
        assertEquals(kept + 1, local.size());
        assertEquals(1, local.get(0).getMsg_type()); // an outgoing call, connected
        JsonArray uploaded = HostStart.backend().desk.records(phone, history);
        assertEquals(uploads + 1, uploaded.size());
        JsonArray records = uploaded.get(uploads).getAsJsonObject().getAsJsonArray("recordInfo");
        assertEquals(1, records.size());
        assertEquals(device, records.get(0).getAsJsonObject().get("called_id").getAsLong());

        // in: accepted on the page, ended by the device
        signal("offer", device + ",1", null);
        NotifyProcessorsTest.await(() -> shown() instanceof CallFragment);
        ((CallFragment) shown()).getView().findViewById(R.id.iv_call_in_accept).performClick();
        assertEquals(device + ",1", next("answer").get("groupId").getAsString());
        NotifyProcessorsTest.await(() -> CallUtils.getInst().isConnected());
        signal("bye", device + ",1", null);
        assertClosed();

        // out again, answered busy: the page closes
        callOut();
        next("offer");
        JsonObject busy = new JsonObject();
        busy.addProperty("notify_type", 1005);
        busy.addProperty("senderUid", device);
        publish(busy);
        assertClosed();
    }

    @Test
    public void recordedCallWritesMp4OnFreshStorage() throws Exception {
        File videos = new File(Environment.getExternalStorageDirectory(), QMCoreApi.getParentFileName() + "/video");
        assertFalse(videos.getParentFile().exists());
        // what MainActivity.onCreate keeps in a build with the "screenrecording" feature; the codecs a device has
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("mMediaProjectionManager",
                activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE));
        ScreenRecordTest.addEncoder("enc.avc", MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 480),
                new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface});
        ScreenRecordTest.addEncoder("enc.aac", MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 1), null);

        // the device calls and asks for the call to be recorded; accepted on the page
        JsonObject record = new JsonObject();
        record.addProperty("needrecording", "1");
        signal("offer", device + ",2", record);
        NotifyProcessorsTest.await(() -> shown() instanceof CallFragment);
        shown().getView().findViewById(R.id.iv_call_in_accept).performClick();
        next("answer");
        NotifyProcessorsTest.await(() -> CallUtils.getInst().isConnected());
        // the user grants the screen capture the page asks for
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, ScreenRecordTest.projectionGrant());
        HostStart.settle();
        signal("bye", device + ",2", null);
        assertClosed();
        Thread.sleep(500);
        assertEquals(1, videos.list().length);
        assertTrue(videos.list()[0].endsWith(".mp4"));
    }

    @Test
    public void deviceRecordsCallWhenAsked() throws Exception {
        // the home device in a build with the "screenrecording" feature; the phone calls it
        HostStart.exit();
        activity = HostStart.startLoggedIn("yjh.device", "QMDEV009", "9777");
        peer = phone;
        NotifyProcessorsTest.await(() -> SdkInterfaceManager.getHostApplicationItf().get_friendById(phone) != null
                && MqttUtil.getInst() != null && MqttUtil.getInst().isConnected());
        HostStart.settle();
        SdkPreferenceUtil.getInstance().setString("OEMInfo", "screenrecording");
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("mMediaProjectionManager",
                activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE));
        RecordService recorder = Robolectric.buildService(RecordService.class).create().get();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, RecordService.class), recorder.onBind(null));

        // asked to record, accepted, the capture granted: recording until the phone's bye
        JsonObject record = new JsonObject();
        record.addProperty("needrecording", "1");
        signal("offer", phone + ",3", record);
        NotifyProcessorsTest.await(() -> shown() instanceof CallFragment);
        shown().getView().findViewById(R.id.iv_call_in_accept).performClick();
        NotifyProcessorsTest.await(() -> CallUtils.getInst().isConnected());
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, ScreenRecordTest.projectionGrant());
        assertTrue(recorder.isRunning());
        signal("bye", phone + ",3", null);
        NotifyProcessorsTest.await(() -> CallFragment.getInstance() == null);
        assertFalse(recorder.isRunning());
    }

    @Test
    public void functionCodeCallsItsUser() throws Exception {
        String code = HostStart.backend().functionCode(device);
        SdkPreferenceUtil.getInstance().setString("OEMInfo", "qmcall");
        // the host resumes the plug-in with a link that carries the code
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("qmcall://call?code=" + code)));
        NotifyProcessorsTest.await(() -> shown() instanceof CallFragment);
        assertEquals("call_out", MainFragmentController.getInstance().currentTag);
        assertEquals(device, CallUtils.getInst().getPeer_info_list().get(0).getFriend_id());
        next("offer");
        QMCoreApi.byeAll();
        assertClosed();
    }

    // ---- the phone's side ----

    CallFragment callOut() {
        CommonUtils.selCallMod(SdkInterfaceManager.getHostApplicationItf().get_friendById(device));
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (CallFragment) shown();
    }

    void assertClosed() throws InterruptedException {
        NotifyProcessorsTest.await(() -> shown() instanceof ContactMainFragment);
        StartTest.assertShown(activity, ContactMainFragment.class);
        assertNull(CallFragment.getInstance());
    }

    List<VideoHistory> localHistory() {
        return SdkInterfaceManager.getHostApplicationItf().getHistoryById(activity,
                SdkPreferenceUtil.getInstance().getIdentity() + ".db", String.valueOf(device));
    }

    static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.frame_main);
    }

    // ---- the device's side ----

    void signal(String type, String groupId, JsonObject extra) throws Exception {
        publish(signalling(peer, type, groupId, extra));
    }

    /** The call signalling (2001) a peer's client sends as this user. */
    static JsonObject signalling(long from, String type, String groupId, JsonObject extra) throws Exception {
        JsonObject msg = extra == null ? new JsonObject() : extra;
        msg.addProperty("type", type);
        msg.addProperty("sdp", "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        msg.addProperty("groupId", groupId);
        JsonObject n = new JsonObject();
        n.addProperty("notify_type", 2001);
        n.addProperty("senderUid", from);
        n.addProperty("topic", HostStart.backend().topic(from));
        n.addProperty("name", "device");
        n.addProperty("msg", msg.toString());
        n.add("iceServers", new Gson().toJsonTree(Collections.singletonList(HostStart.backend().iceServer())));
        return n;
    }

    void publish(JsonObject n) throws Exception {
        deviceClient.publish(HostStart.backend().topic(peer == device ? phone : device), n.toString().getBytes("UTF-8"), 0, false);
    }

    /** The signalling JSON (msg) of the next 2001 of this type the device receives. */
    JsonObject next(String type) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            JsonObject n = deviceInbox.poll();
            if (n != null && n.get("notify_type").getAsInt() == 2001) {
                JsonObject msg = JsonParser.parseString(n.get("msg").getAsString()).getAsJsonObject();
                if (type.equals(msg.get("type").getAsString())) {
                    return msg;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type);
    }
}
