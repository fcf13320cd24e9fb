package com.obmevo.start;

import static com.obmevo.start.NotifyProcessorsTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.jh.R;
import com.obmevo.backend.BackendServer;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.FileUtil;
import com.obmevo.plugin.substitute.common.NFCCardInfo;
import com.obmevo.plugin.substitute.dialog.PayMethodDialog;
import com.obmevo.plugin.substitute.entity.OrderAccpetOrderAddReqInfo;
import com.obmevo.plugin.substitute.entity.OrderBasicInfoWeb;
import com.obmevo.plugin.substitute.fragment.H5Fragment;
import com.obmevo.plugin.substitute.fragment2.ContactMainFragment;
import com.obmevo.plugin.substitute.fragment2.PayForFragment;
import com.obmevo.plugin.substitute.fragment2.QrPayFragment;
import com.obmevo.plugin.substitute.fragment2.ReadNfcFragment;
import com.obmevo.plugin.substitute.fragment2.RegistFragment;
import com.obmevo.plugin.substitute.fragment3.AddEmergencyToolFragment;
import com.obmevo.plugin.substitute.fragment3.BackupFragment;
import com.obmevo.plugin.substitute.fragment3.EmergencyToolScanFragment;
import com.obmevo.plugin.substitute.fragment3.NoDisturbModeFragment;
import com.obmevo.plugin.substitute.fragment3.ShopFragment3;
import com.obmevo.plugin.substitute.fragment3.SubstituteSettingFragment;
import com.obmevo.plugin.substitute.message.MessageReceiver;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.PayPwdEditText;
import com.obmevo.plugincommon.VideoHistory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * Service orders paid by card or QR code, the shop and H5 pages, the update check, media messages, the photo
 * backup and emergency tools, each from the start against the backend stand-in: a staff member's
 * phone, and a home device bound to a phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ServiceAndDevicePagesTest {
    static final String STAFF_TEL = "13800000061";
    static long elder, product, device, phone;

    @After
    public void exit() throws InterruptedException {
        HostStart.exit();
    }

    /** The phone, logged in before as a service staff member, serving an elder with a balance. */
    static Activity startStaff() throws Exception {
        BackendServer server = HostStart.backend();
        if (elder == 0) {
            long staff = server.addUser(STAFF_TEL, null, "pw61", 1);
            server.desk.linkPeople(staff, server.desk.addPeople(JsonParser.parseString("{ppl_name:'Staff Six', ppl_tel:'" + STAFF_TEL + "'}").getAsJsonObject()), 3);
            elder = server.desk.addPeople(JsonParser.parseString("{ppl_name:'Elder Six', ppl_tel:'13900000062', money:100}").getAsJsonObject());
            product = server.desk.addProduct(JsonParser.parseString("{name:'Meal', nowPrice:'20.00', catalogName:'Food', parentCatalogName:'Home'}").getAsJsonObject());
        }
        return start("yjh.phone", STAFF_TEL, "pw61");
    }

    /** The home device bound to a family member's phone, logged in before with its serial number. */
    static Activity startDevice() throws Exception {
        if (device == 0) {
            device = HostStart.backend().addUser(null, "QMDEV0076161", "6161", 2);
            phone = HostStart.backend().addUser("13800000063", null, "pw63", 1);
            HostStart.backend().bind(device, phone);
        }
        return start("yjh.device", "QMDEV007", "6161");
    }

    static Activity start(String mode, String identity, String password) throws Exception {
        Activity activity = HostStart.startLoggedIn(mode, identity, password);
        await(() -> SdkInterfaceManager.getHostApplicationItf().get_me() != null);
        return activity;
    }

    /** The app's own request through its network interface, answered OK. */
    static void call(String url, String param, Object request) throws InterruptedException {
        String[] reply = new String[1];
        SdkInterfaceManager.getHostNetItf().c2s_cmd(url, param, request, new ResultCallback() {
            @Override
            public void processMessage(String data) {
                reply[0] = "ok";
            }

            @Override
            public void onError(int code) {
                reply[0] = "error " + code;
            }
        });
        await(() -> reply[0] != null);
        assertEquals(url, "ok", reply[0]);
    }

    /** Opens the page as the program does (after the controller's 500 ms between switches). */
    static Fragment open(String tag) throws InterruptedException {
        Thread.sleep(600);
        MainFragmentController.getInstance().chgFragment(tag);
        return shown(tag);
    }

    static Fragment shown(String tag) throws InterruptedException {
        await(() -> tag.equals(MainFragmentController.getInstance().currentTag));
        HostStart.settle();
        assertEquals(tag, MainFragmentController.getInstance().currentTag);
        return MainFragmentController.getInstance().getFragmentByTag(tag);
    }

    static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    static void confirm() {
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.ensure));
    }

    @Test
    public void shopOrderFinishedPaidByQrAndListedCompleted() throws Exception {
        Activity activity = startStaff();
        BackendServer server = HostStart.backend();
        // the elder's service package from the web shop, accepted through the order form's accept list
        long order = server.desk.placeOrder(elder, product, 1);
        OrderBasicInfoWeb accepted = new OrderBasicInfoWeb();
        accepted.setId(order);
        OrderAccpetOrderAddReqInfo form = new OrderAccpetOrderAddReqInfo();
        form.setOrderList(Collections.<OrderBasicInfoWeb>emptyList());
        form.setAccpetList(Collections.singletonList(accepted));
        call("/app/user/addOrder", "orderInfo", form);

        // the staff page's 已派单 list, the order, 去支付, then 完成并支付 confirmed
        activity.findViewById(R.id.ll_gd).performClick();
        HostStart.settle();
        ViewPager pager = activity.findViewById(R.id.my_view_pager);
        await(() -> row(pager, order) != null);
        row(pager, order).performClick();
        shown("com.obmevo.plugin.substitute.fragment2.WorkOrderInfoFragment").getView().findViewById(R.id.btn_info_order_pay_for).performClick();
        shown("com.obmevo.plugin.substitute.fragment2.ExecuteOrderFragment").getView().findViewById(R.id.btn_pay).performClick();
        confirm();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayMethodDialog);

        // 扫码支付 with the elder's code: paid, and back home the staff page shows it under 已完成
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_saoma).performClick();
        ((QrPayFragment) shown(QrPayFragment.class.getName())).handleDecode(
                new com.google.zxing.Result(server.desk.qrCode(elder), null, null, null), null);
        await(() -> server.desk.order(order).get("pay_status").getAsInt() == 2);
        shown(ContactMainFragment.class.getName());
        assertEquals(1, pager.getCurrentItem());
        await(() -> row(pager, order) != null);
        assertNotNull(row(pager, order));
    }

    /** The order's row in the list of the staff page's shown tab, or null. */
    static View row(ViewPager pager, long order) {
        ListView rows = pager.findViewById(R.id.lv_multi);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) instanceof OrderBasicInfoWeb && ((OrderBasicInfoWeb) rows.getAdapter().getItem(i)).getId() == order) {
                return rows.getAdapter().getView(i, null, rows);
            }
        }
        return null;
    }

    @Test
    public void wrongCardPinAskedAgainThenTwoOrdersPaid() throws Exception {
        startStaff();
        BackendServer server = HostStart.backend();
        server.desk.addCard("04C0FFEE61", "1000000061");
        // AddCardForOldMenFragment binds the card to the elder with the PIN
        NFCCardInfo card = new NFCCardInfo();
        card.setNfc_internal_id("04C0FFEE61");
        card.setPeople_id(elder);
        card.setNfc_pass_word("246810");
        call("/app/user/nfccardbind", "encodeInfo", card);
        long snack = server.desk.addProduct(JsonParser.parseString("{name:'Snack', nowPrice:'12.50', catalogName:'Food', parentCatalogName:'Home'}").getAsJsonObject());
        long first = server.desk.placeOrder(elder, snack, 1);
        double money = server.desk.people(elder).get("money").getAsDouble();

        // paid with the default PIN (refused, 151): the PIN page asks again, the right one pays
        PayPwdEditText pin = payByCard(first);
        pin.setText("111111");
        await(() -> pin.getText().length() == 0);
        HostStart.settle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rsp_invalid_pwd), ShadowToast.getTextOfLatestToast());
        assertEquals(PayForFragment.class.getName(), MainFragmentController.getInstance().currentTag);
        pin.setText("246810");
        await(() -> server.desk.order(first).get("pay_status").getAsInt() == 2);
        assertEquals(money - 12.5, server.desk.people(elder).get("money").getAsDouble(), 0.001);
        shown(ContactMainFragment.class.getName());

        // the next order: with fen in the balance the card read still shows the person and pays
        long second = server.desk.placeOrder(elder, product, 1);
        payByCard(second).setText("246810");
        await(() -> server.desk.order(second).get("pay_status").getAsInt() == 2);
        assertEquals(money - 32.5, server.desk.people(elder).get("money").getAsDouble(), 0.001);
    }

    /** ExecuteOrderFragment's NFC payment: the card read shows its person, then the PIN page. */
    static PayPwdEditText payByCard(long order) throws Exception {
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("OrdertoPay", HostStart.backend().desk.order(order).toString());
        Fragment read = open(ReadNfcFragment.class.getName());
        ((Handler) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("NFCHandler")).obtainMessage(11014, "04C0FFEE61").sendToTarget();
        TextView name = read.getView().findViewById(R.id.name);
        await(() -> "Elder Six".contentEquals(name.getText()));
        assertEquals("Elder Six", name.getText().toString());
        HostStart.settle();
        read.getView().findViewById(R.id.btn_confrim).performClick();
        return (PayPwdEditText) shown(PayForFragment.class.getName()).getView().findViewById(R.id.ppe_pwd);
    }

    @Test
    public void shopLinksOpenTheShopPageAndTheH5BridgeAnswersItsOwnSite() throws Exception {
        Activity activity = startStaff();
        // the home's 发现 tab: a link on the page below the shop's first one opens the shop page with it
        activity.findViewById(R.id.ll_gi).performClick();
        HostStart.settle();
        WebView shop = activity.findViewById(R.id.main_fl).findViewById(R.id.webview_shop);
        shadowOf(shop).getWebViewClient().shouldOverrideUrlLoading(shop, "http://shop.example/mall/health/list.html");
        assertEquals("http://shop.example/mall/health/list.html", shadowOf(shop).getLastLoadedUrl());
        shadowOf(shop).getWebViewClient().shouldOverrideUrlLoading(shop, "http://shop.example/mall/health/item.html?id=61");
        WebView item = shown(ShopFragment3.class.getName()).getView().findViewById(R.id.webview_shop);
        assertEquals("http://shop.example/mall/health/item.html?id=61", shadowOf(item).getLastLoadedUrl());

        // the H5 page's native bridge answers the pages of its own site only
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("h5url", "http://127.0.0.1:28057/web/h5/index.html");
        WebView h5 = open(H5Fragment.class.getName()).getView().findViewById(R.id.webview_h5);
        H5Fragment.JsBridge bridge = (H5Fragment.JsBridge) shadowOf(h5).getJavascriptInterface("androidShare");
        String open = "{callbackFunc:'', className:'" + RegistFragment.class.getName() + "', keepCurrent:'true'}";
        Thread.sleep(600);
        h5.loadUrl("http://elsewhere.example/page.html");
        bridge.jsMethod("navigateto", open);
        HostStart.settle();
        assertEquals(H5Fragment.class.getName(), MainFragmentController.getInstance().currentTag);
        h5.loadUrl("http://127.0.0.1:28057/web/h5/next.html");
        bridge.jsMethod("navigateto", open);
        shown(RegistFragment.class.getName());
    }

    @Test
    public void photosBackedUpToTheCardAndAFailedCopyToasted() throws Exception {
        Activity activity = startDevice();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(card, 100, 50, 50);
        File album = new File(FileUtil.getOldPicFilePath());
        album.mkdirs();
        Files.write(new File(album, "p61.jpg").toPath(), "photo".getBytes("UTF-8"));
        backUpToCard();
        assertArrayEquals("photo".getBytes("UTF-8"), Files.readAllBytes(new File(card, "qm/backups/p61.jpg").toPath()));
        assertEquals(card + "/qm/backups", SdkPreferenceUtil.getInstance().getString("photopath", ""));

        // the copy can't be written (a folder stands at its name): the user is told
        SdkPreferenceUtil.getInstance().setString("photopath", "");
        new File(card, "qm/backups/p61.jpg").delete();
        new File(card, "qm/backups/p61.jpg").mkdir();
        backUpToCard();
        assertEquals(activity.getString(R.string.backup_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("", SdkPreferenceUtil.getInstance().getString("photopath", ""));
    }

    /** BackupFragment (the album's 备份): the first target, Sdcard, confirmed. */
    static void backUpToCard() throws InterruptedException {
        ListView targets = open(BackupFragment.class.getName()).getView().findViewById(R.id.my_listview);
        targets.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        HostStart.settle();
    }

    @Test
    public void newerReleaseOfferedDownloadedAndInstalled() throws Exception {
        Activity activity = startDevice();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int own = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        byte[] apk = "the next release".getBytes("UTF-8");
        HostStart.backend().release(own + 1, "care.apk", apk);
        try {
            open(SubstituteSettingFragment.class.getName()).getView().findViewById(R.id.rl_master_setting_checkupdate).performClick();
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.sw_update_msg), shadowOf(offer).getMessage().toString());
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        } finally {
            HostStart.backend().release(own, "care.apk", apk);
        }
    }

    @Test
    public void mediaMessagesListedFromHistoryAndSelectedOnesDeleted() throws Exception {
        Activity activity = startDevice();
        // received from the phone: a picture, a text, a voice message
        new MessageReceiver().getMessage("[{sender_uid:" + phone + ",msg_type:3,msg_content:'/img/p61.jpg',time:'2024-03-01 10:00:00'},"
                + "{sender_uid:" + phone + ",msg_type:1,msg_content:'hello',time:'2024-03-01 10:01:00'},"
                + "{sender_uid:" + phone + ",msg_type:2,msg_content:'{\"path\":\"/v/v61.amr\",\"time\":3}',time:'2024-03-01 10:02:00'}]");
        HostStart.settle();
        Thread.sleep(600);
        activity.sendBroadcast(new Intent("com.obmevo.change.fragment").putExtra("fragmentName", "MultiMediaFragment"));
        View page = shown("com.obmevo.plugin.substitute.fragment.MultiMediaFragment").getView();
        ListView all = (ListView) page.findViewWithTag("0");
        assertEquals(2, all.getAdapter().getCount());
        assertEquals("2024-03-01 10:02:00  [语音]", ((TextView) all.getAdapter().getView(0, null, all)).getText().toString());

        // 编辑, pick the voice message, 删除, confirmed
        page.findViewById(R.id.tv_ensure).performClick();
        all.getChildAt(0).performClick();
        page.findViewById(R.id.tv_ensure).performClick();
        confirm();
        assertEquals(1, all.getAdapter().getCount());
        assertEquals("2024-03-01 10:00:00  [图片]", ((TextView) all.getAdapter().getView(0, null, all)).getText().toString());
        List<VideoHistory> left = SdkInterfaceManager.getHostApplicationItf().getHistoryById(activity,
                SdkPreferenceUtil.getInstance().getIdentity() + ".db", "" + phone);
        assertEquals(2, left.size());
    }

    @Test
    public void noDisturbModeWithAnEmptyWindowNotTurnedOn() throws Exception {
        Activity activity = startDevice();
        SdkPreferenceUtil.getInstance().setString("NoDisturbMode", "0"); // off, then turned on below
        SdkPreferenceUtil.getInstance().setString("NDTimeStart", "08:00");
        SdkPreferenceUtil.getInstance().setString("NDTimeEnd", "08:00");
        View page = open(NoDisturbModeFragment.class.getName()).getView();
        page.findViewById(R.id.sv_no_disturb_mode).performClick();
        page.findViewById(R.id.tv_ok).performClick();
        HostStart.settle();
        assertEquals(activity.getString(R.string.no_disturb_time_tip), ShadowToast.getTextOfLatestToast());
        assertEquals("0", SdkPreferenceUtil.getInstance().getString("NoDisturbMode", "0"));
    }

    @Test
    public void scannedToolSavedAndUploaded() throws Exception {
        BackendServer server = HostStart.backend();
        startDevice();
        open(AddEmergencyToolFragment.class.getName()).getView().findViewById(R.id.btn_add).performClick();
        EmergencyToolScanFragment scan = (EmergencyToolScanFragment) shown(EmergencyToolScanFragment.class.getName());
        byte[] tool = new byte[17];
        tool[0] = 1;
        tool[16] = 0x61;
        scan.handleDecode(new com.google.zxing.Result(Base64.encodeToString(tool, Base64.NO_WRAP), null, null, null), null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> server.desk.records(device, "/app/user/uploadwdlist").size() > 0);
        assertTrue(server.desk.records(device, "/app/user/uploadwdlist").toString().contains("00000000000000000000000000000061"));
    }
}
