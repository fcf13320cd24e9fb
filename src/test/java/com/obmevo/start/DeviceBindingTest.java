package com.obmevo.start;

import static com.obmevo.start.NotifyProcessorsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalnevo.qmsdk.NetworkJobsTest;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.mqtt.MqttUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.jh.R;
import com.obmevo.backend.BackendServer;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.plugin.substitute.common.InteractionWithFirmware;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.fragment2.Invite2Fragment;
import com.obmevo.plugin.substitute.fragment2.MasterInvite3Fragment;
import com.obmevo.plugin.substitute.fragment3.BindFragment;
import com.obmevo.plugin.substitute.fragment3.MasterGetQrFragment;
import com.obmevo.plugin.substitute.fragment3.NewFriendFragment;
import com.obmevo.plugin.substitute.fragment3.QrBindFragment;
import com.obmevo.plugin.substitute.fragment3.SettingFragment;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugin.substitute.fragment3.UnbindFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.receiver.UsbStateReceiver;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Binding and pairing on the home device as the host starts it: phones are plain Paho clients on
 * the local broker sending what the phone app sends, the base on the USB port is
 * FirmwareFramesTest's board.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DeviceBindingTest {
    static int users = 0;
    final List<MqttClient> clients = new ArrayList<>();
    BackendServer server;
    long device;
    FirmwareFramesTest.Board board;

    /** A phone user with its own number, reading what reaches its topic. */
    class Phone {
        final String tel = "138015" + (10000 + ++users);
        final long uid;
        final String topic;
        final LinkedBlockingQueue<JsonObject> inbox = new LinkedBlockingQueue<>();
        final MqttClient client;

        Phone() throws Exception {
            uid = HostStart.backend().addUser(tel, null, "pw", 1);
            topic = HostStart.backend().topic(uid);
            client = new MqttClient("ssl://127.0.0.1:28883", "phone-" + uid + "-" + System.nanoTime(), new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setSocketFactory(NetworkJobsTest.brokerTrust().getSocketFactory());
            client.connect(options);
            client.subscribe(topic, (t, m) -> inbox.add(JsonParser.parseString(new String(m.getPayload(), "UTF-8")).getAsJsonObject()));
            clients.add(client);
        }

        void publish(String to, String json) throws Exception {
            client.publish(to, json.getBytes("UTF-8"), 0, false);
        }

        JsonObject next(int type) throws InterruptedException {
            return NotifyProcessorsTest.next(inbox, type);
        }
    }

    /** The device logged in with its serial number's account, bound to master if given. */
    void startDevice(Phone master) throws Exception {
        server = HostStart.backend();
        String id = "QMDEV" + (100 + ++users);
        device = server.addUser(null, id + "1515", "1515", 2);
        if (master != null) {
            server.bind(device, master.uid);
        }
        HostStart.startLoggedIn("yjh.device", id, "1515");
        await(() -> SdkInterfaceManager.getHostApplicationItf().get_me() != null
                && MqttUtil.getInst() != null && MqttUtil.getInst().isConnected()
                && SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow") != null);
        HostStart.settle(); // its subscription
    }

    @After
    public void exit() throws Exception {
        for (MqttClient c : clients) {
            c.disconnect();
            c.close();
        }
        if (board != null) {
            FirmwareFramesTest.unplug();
        }
        HostStart.exit();
    }

    /** A view of the page shown. */
    static View view(int id) {
        String shown = MainFragmentController.getInstance().currentTag;
        return MainFragmentController.getInstance().getFragmentByTag(shown).getView().findViewById(id);
    }

    static void click(int id) throws InterruptedException {
        view(id).performClick();
        HostStart.settle(); // pages are not switched within 500 ms of the last switch
    }

    static void back() throws InterruptedException {
        MainFragmentController.getInstance().chgFragment("back");
        HostStart.settle();
    }

    static void assertShown(Class<?> page) {
        assertEquals(page.getName(), MainFragmentController.getInstance().currentTag);
    }

    /** The home's grid, once it holds that many cards (the home's own fetch of the server's list). */
    static void assertGrid(int cards) throws InterruptedException {
        View home = MainFragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName()).getView();
        GridView grid = home.findViewById(R.id.gv_subcontact_contacts);
        await(() -> grid.getAdapter().getCount() == cards);
        assertEquals(cards, grid.getAdapter().getCount());
    }

    /** The bind page of a device with no master (home, settings, "绑定二维码"). */
    View bindPage() throws InterruptedException {
        assertEquals(true, SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow"));
        click(R.id.tv_subcontact_setting);
        click(R.id.rl_master_setting_qrcode);
        assertShown(BindFragment.class);
        return MainFragmentController.getInstance().getFragmentByTag(BindFragment.class.getName()).getView();
    }

    /** The device took the phone as its master, logged in again and shows it in its grid. */
    void shownAsMaster(Phone master) throws InterruptedException {
        master.next(1009);
        await(() -> SubContactFragment.class.getName().equals(MainFragmentController.getInstance().currentTag)
                && ((GridView) view(R.id.gv_subcontact_contacts)).getAdapter().getCount() == 1);
        assertEquals(master.tel, SdkInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
        FriendInfo shown = (FriendInfo) ((GridView) view(R.id.gv_subcontact_contacts)).getAdapter().getItem(0);
        assertEquals(master.uid, shown.getFriend_id());
        assertEquals(11, shown.getFriend_flag() & 0x3F);
    }

    @Test
    public void freshDeviceBoundByFunctionCode() throws Exception {
        Phone master = new Phone();
        startDevice(null);
        TextView code = (TextView) bindPage().findViewById(R.id.tv_sub_firstuse_code);
        await(() -> code.getText().length() == 8);
        // the phone's QMCoreApi.addFriend: the code's topic (/app/user/functioncodesubmit), a bind request with its uid
        master.publish(server.codeTopic(code.getText().toString()),
                "{\"notify_type\":1007,\"uid\":\"" + master.uid + "\",\"topic\":\"" + master.topic + "\"}");
        shownAsMaster(master);
    }

    @Test
    public void freshDeviceBoundByQrCode() throws Exception {
        Phone master = new Phone();
        startDevice(null);
        Bitmap qr = ((BitmapDrawable) ((ImageView) bindPage().findViewById(R.id.im_sub_firstuse_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // the phone's GetQrFragment: a bind request with its number to the scanned topic
        master.publish(JsonParser.parseString(text).getAsJsonObject().get("topic").getAsString(),
                "{\"notify_type\":1007,\"phoneNum\":\"" + master.tel + "\",\"topic\":\"" + master.topic + "\"}");
        shownAsMaster(master);
    }

    @Test
    public void boundDeviceInvitesAndUnbinds() throws Exception {
        Phone master = new Phone();
        startDevice(master);
        click(R.id.tv_subcontact_setting);
        click(R.id.rl_setting_add_contact);
        assertShown(Invite2Fragment.class);
        // 邀请联系人: the number searched, its row's invite; the loading page ends with the reply
        long invited = server.addUser("13801577777", null, "pw", 1);
        ((EditText) view(R.id.et_mater_inv2_phonenum)).setText("13801577777");
        click(R.id.tv_master_inv2_ok);
        await(() -> MasterInvite3Fragment.class.getName().equals(MainFragmentController.getInstance().currentTag));
        assertShown(MasterInvite3Fragment.class);
        ListView found = (ListView) view(R.id.lv_master_inv3_list);
        found.getAdapter().getView(0, null, found).findViewById(R.id.tv_newfriend_pass).performClick();
        await(() -> SettingFragment.class.getName().equals(MainFragmentController.getInstance().currentTag));
        assertShown(SettingFragment.class);
        assertGrid(2);
        assertEquals(invited, server.friends(device).get(1).getAsJsonObject().get("friend_id").getAsLong());
        click(R.id.tv_subsetting_unbind);
        assertShown(UnbindFragment.class);
        ((EditText) view(R.id.et_subunbind_phonenum)).setText(master.tel);
        click(R.id.tv_subunbind_ok);
        await(() -> server.friends(device).size() == 0);
        assertEquals(0, server.friends(master.uid).size());
        assertShown(SubContactFragment.class);
        // without its master's number the device's next bind is a first one again
        long next = server.addUser("13801599999", null, "pw", 1);
        server.bind(device, next);
        assertEquals("13801599999", server.friends(next).get(0).getAsJsonObject().get("user_tel").getAsString());
    }

    @Test
    public void secondPhonesJoinBoundDevice() throws Exception {
        Phone master = new Phone(), second = new Phone();
        startDevice(master);
        await(() -> SdkInterfaceManager.getHostApplicationItf().get_friendById(master.uid) != null);
        String deviceTopic = server.topic(device);
        // the second phone's own bind request: a friend, the master stays
        second.publish(deviceTopic, "{\"notify_type\":1007,\"uid\":\"" + second.uid + "\",\"topic\":\"" + second.topic + "\"}");
        second.next(1009);
        assertGrid(2);
        // a mistyped id: refused, and the device stays logged in
        second.publish(deviceTopic, "{\"notify_type\":1007,\"uid\":\"99999999\",\"topic\":\"" + second.topic + "\"}");
        second.next(1010);
        assertTrue(SdkInterfaceManager.getHostApplicationItf().get_me() != null && SdkPreferenceUtil.getInstance().getIsLogin());
        // the master adds a third phone (MasterInvite3Fragment: 1025 to its device)
        long third = server.addUser("13801588888", null, "pw", 1);
        master.publish(deviceTopic, "{\"notify_type\":1025,\"senderUid\":" + master.uid
                + ",\"friendInfo\":{\"friend_id\":" + third + ",\"friend_alias_name\":\"third\"}}");
        master.next(1028);
        assertGrid(3);
        JsonArray friends = server.friends(device);
        assertEquals(3, friends.size());
        assertEquals(master.tel, friends.get(0).getAsJsonObject().get("user_tel").getAsString());
        assertEquals(11, friends.get(0).getAsJsonObject().get("friend_flag").getAsInt() & 0x3F);
        assertEquals(10, friends.get(1).getAsJsonObject().get("friend_flag").getAsInt());
        assertEquals(third, friends.get(2).getAsJsonObject().get("friend_id").getAsLong());
    }

    @Test
    public void pairingAndNewFriendScreensOpenFromDevicePages() throws Exception {
        Phone master = new Phone();
        startDevice(master);
        // the home's status line: scan the base's code, one with hex letters, added as the bind dialog's form
        click(R.id.tv_subcontact_status);
        assertShown(MasterGetQrFragment.class);
        ((MasterGetQrFragment) MainFragmentController.getInstance().getFragmentByTag(MasterGetQrFragment.class.getName()))
                .handleDecode(new com.google.zxing.Result("3ED293D4ABCD", null, null, null), null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        HostStart.settle();
        assertEquals("97:13:39:D2:93:D4", SdkPreferenceUtil.getInstance().getBluetoothMac());
        // a request waiting at the server (flag 30), then the server's notice of it (4): the bar, no card
        server.request(server.addUser("13801566666", null, "pw", 1), device);
        master.publish(server.topic(device), "{\"notify_type\":4}");
        await(() -> view(R.id.tv_subcontact_newfriend).getVisibility() == View.VISIBLE);
        assertGrid(1);
        answerRequest(R.id.tv_sub_newfriend_pass);
        assertGrid(2);
        assertEquals(View.GONE, view(R.id.tv_subcontact_newfriend).getVisibility());
        // a refused request shows neither in the bar nor in the grid
        server.request(server.addUser("13801566667", null, "pw", 1), device);
        master.publish(server.topic(device), "{\"notify_type\":4}");
        await(() -> view(R.id.tv_subcontact_newfriend).getVisibility() == View.VISIBLE);
        answerRequest(R.id.tv_sub_newfriend_nopass);
        assertEquals(2, server.friends(device).size());
        assertGrid(2);
        assertEquals(View.GONE, view(R.id.tv_subcontact_newfriend).getVisibility());
        click(R.id.tv_subcontact_setting);
        click(R.id.rl_setting_qrbind);
        assertShown(QrBindFragment.class);
    }

    /** The bar's new-friend page: the one request answered, then back to the home. */
    static void answerRequest(int answer) throws InterruptedException {
        click(R.id.tv_subcontact_newfriend);
        assertShown(NewFriendFragment.class);
        ListView requests = (ListView) view(R.id.lv_new_friend);
        assertEquals(1, requests.getAdapter().getCount());
        requests.getAdapter().getView(0, null, requests).findViewById(answer).performClick();
        await(() -> requests.getAdapter().getCount() == 0);
        back();
        assertShown(SubContactFragment.class);
    }

    @Test
    public void usbSerialNumberLogsInUpToLicenceCheck() throws Exception {
        HostStart.start("yjh.device"); // no account yet
        board = new FirmwareFramesTest.Board(RuntimeEnvironment.getApplication());
        FirmwareFramesTest.plug(board);
        new UsbStateReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        await(() -> !board.written.isEmpty());
        assertTrue(Arrays.equals(InteractionWithFirmware.makeAskSerialCmd(), board.written.get(0)));

        board.send(FirmwareFramesTest.frame(InteractionWithFirmware.MAIN_BOARD, "000000000000000\u0001"));
        board.send(FirmwareFramesTest.frame(InteractionWithFirmware.F2A_SendSerial, "QMDEV0771234\0\0\u0004\u003c"));
        await(() -> !SdkPreferenceUtil.getInstance().getIdentity().isEmpty());
        HostStart.settle();
        assertEquals(8, DeviceStateManager.getInstance().getState()); // the main board's frame keeps the open port's number
        assertEquals("QMDEV077", SdkPreferenceUtil.getInstance().getIdentity());
        assertEquals("1234", SdkPreferenceUtil.getInstance().getPassword());
        // the home logs in with them, and QMCoreApi.loginUser stops at the missing licence
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.subcontact_logging_in),
                ((TextView) view(R.id.tv_subcontact_status)).getText().toString());
        assertEquals(null, SdkInterfaceManager.getHostApplicationItf().get_me());
    }
}
