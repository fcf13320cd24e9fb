package com.obmevo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.jh.R;
import com.obmevo.backend.BackendServer;
import com.obmevo.base.FragmentController;
import com.obmevo.plugin.substitute.entity.OrderBasicInfoWeb;
import com.obmevo.plugin.substitute.fragment2.HistoryMoreFragment;
import com.obmevo.plugin.substitute.fragment2.MasterHistoryFragment;
import com.obmevo.plugin.substitute.fragment2.MasterSettingFragment2;
import com.obmevo.plugin.substitute.fragment2.ModifyFriendNameFragment;
import com.obmevo.plugin.substitute.fragment2.SendTextFragment;
import com.obmevo.plugin.substitute.fragment3.SubLedFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.LEDView;
import com.obmevo.plugincommon.VideoHistory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

/** Phone, service and device pages from the start, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PagesTest {
    static int users;
    Activity activity;
    long phone, device;

    @After
    public void exit() throws InterruptedException {
        HostStart.exit();
    }

    @Test
    public void textCutBackTo100WhenPastedOrTyped() throws Exception {
        openHistory();
        click(R.id.rl_master_history_sendtxt, SendTextFragment.class);
        EditText input = view(R.id.et_sendtext_text);
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(
                ClipData.newPlainText(null, new String(new char[150]).replace('\0', 'a')));
        input.onTextContextMenuItem(android.R.id.paste); // 150 characters pasted
        String max = activity.getString(R.string.input_word_max);
        await(() -> max.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(max, ShadowToast.getTextOfLatestToast());
        input.getText().insert(100, "b"); // the 101st character, typed at the end
        assertEquals(new String(new char[100]).replace('\0', 'a'), input.getText().toString());
        assertEquals(100, input.getSelectionStart());
        assertEquals("100/100", ((TextView) view(R.id.tv_number)).getText().toString());
    }

    @Test
    public void renamedFriendShownOnReturn() throws Exception {
        openHistory();
        click(R.id.iv_history_more, HistoryMoreFragment.class);
        click(R.id.rl_master_history_more_name, ModifyFriendNameFragment.class);
        ((EditText) view(R.id.et_modifyname_newname)).setText("Grandpa");
        view(R.id.tv_modifyname_save).performClick();
        await(() -> MainFragmentController.getInstance().currentTag.equals(HistoryMoreFragment.class.getName()));
        assertEquals("Grandpa", ((TextView) view(R.id.tv_master_history_more_name)).getText().toString());
        click(R.id.tv_back, MasterHistoryFragment.class);
        TextView title = view(R.id.tv_history_name);
        await(() -> "Grandpa".equals(title.getText().toString()));
        assertEquals("Grandpa", title.getText().toString());
    }

    @Test
    public void staffOrderTabsShowTheirOwnPages() throws Exception {
        // a service staff member (user_category 4) with an order in service and a completed one
        BackendServer server = HostStart.backend();
        String tel = nextTel();
        long staff = server.addUser(tel, null, "pw", 1);
        long me = server.desk.addPeople(JsonParser.parseString("{ppl_name:'Staff',ppl_tel:'" + tel + "',staff_skill_level:2}").getAsJsonObject());
        server.desk.linkPeople(staff, me, 4);
        long elder = server.desk.addPeople(JsonParser.parseString("{ppl_name:'Elder',ppl_tel:'13900001600'}").getAsJsonObject());
        for (String product : new String[]{"Cleaning", "Cooking"}) {
            long id = server.desk.placeOrder(elder, server.desk.addProduct(JsonParser.parseString(
                    "{name:'" + product + "',nowPrice:'30.00'}").getAsJsonObject()), 1);
            server.desk.order(id).addProperty("service_personnel_id", me);
            server.desk.order(id).addProperty("order_status", product.equals("Cleaning") ? 2 : 3);
        }
        activity = HostStart.startLoggedIn("yjh.phone", tel, "pw");
        view(R.id.ll_gd).performClick();
        HostStart.settle();
        ViewPager pager = view(R.id.my_view_pager);
        assertEquals("[Cleaning]", orders(shownPage(pager)));

        view(R.id.tv_order_had_complete).performClick(); // 已完成
        HostStart.settle();
        assertEquals("[Cooking]", orders(shownPage(pager)));

        view(R.id.tv_order_had_undo).performClick();
        HostStart.settle();
        view(R.id.tv_addOrder).performClick(); // 下单: the order form, built once
        HostStart.settle();
        assertNotNull(shownPage(pager).findViewById(R.id.btn_addOrder));
        int forms = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            forms += pager.getChildAt(i).findViewById(R.id.step1) != null ? 1 : 0;
        }
        assertEquals(1, forms);

        // on to 2-1-0-3-0-1: only the shown page stays in the pager
        for (int tab : new int[]{R.id.tv_order_had_undo, R.id.tv_order_had_complete, R.id.tv_order_had_send,
                R.id.tv_addOrder, R.id.tv_order_had_send, R.id.tv_order_had_complete}) {
            view(tab).performClick();
            HostStart.settle();
        }
        assertEquals(1, pager.getChildCount());
        assertEquals("[Cooking]", orders(shownPage(pager)));
    }

    @Test
    public void deviceMessagePopUpHasRoomInPortrait() throws Exception {
        // a message from the bound phone waits on the server; the device pulls it once connected
        BackendServer server = HostStart.backend();
        device = server.addUser(null, "QMDEV0167771", "7771", 2);
        phone = server.addUser(nextTel(), null, "pw", 1);
        server.bind(device, phone);
        JsonObject msg = new JsonObject();
        msg.addProperty("receiver_uid", device);
        msg.addProperty("msg_type", 1);
        msg.addProperty("msg_content", "Dinner at six");
        msg.addProperty("time", "2024-05-01 18:00:00");
        server.pushMessage(phone, msg);
        activity = HostStart.startLoggedIn("yjh.device", "QMDEV016", "7771");
        await(() -> SubLedFragment.class.getName().equals(MainFragmentController.getInstance().currentTag));
        HostStart.settle();
        layOut();
        LEDView clock = view(R.id.ledview_land);
        assertEquals(View.VISIBLE, clock.getVisibility());
        assertEquals(clock.getMinimumHeight(), clock.getHeight());
        assertTrue(view(R.id.sl_subled_msg).getHeight() > clock.getHeight());
        assertEquals("Dinner at six", ((TextView) view(R.id.tv_msgitem_txt)).getText().toString());
    }

    @Test
    public void sentPictureReachesHistory() throws Exception {
        openHistory();
        view(R.id.rl_master_history_sharepic).performClick();
        // the gallery: a picture saved on the phone
        File picture = picture(Color.RED);
        shadowOf(activity.getContentResolver()).setCursor(new BaseCursor() {
            @Override
            public int getColumnIndexOrThrow(String column) {
                return 0;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return picture.getPath();
            }
        });
        answer(new Intent().setData(Uri.fromFile(picture)));
        await(() -> history().size() > 0);
        assertEquals(9, history().get(0).getMsg_type());
    }

    @Test
    public void secondAvatarChangeUploadsTheNewPicture() throws Exception {
        String tel = nextTel();
        HostStart.backend().addUser(tel, null, "pw", 1);
        activity = HostStart.startLoggedIn("yjh.phone", tel, "pw");
        go(() -> MainFragmentController.getInstance().chgFragment(MasterSettingFragment2.class.getName()),
                MasterSettingFragment2.class);
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            String before = SdkInterfaceManager.getHostApplicationItf().get_me().getUser_photo();
            view(R.id.civ_mastersetting_myphoto).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 相册
            answer(new Intent().setData(Uri.fromFile(picture(color))));
            // the crop screen writes the cropped picture where it is asked to, a content URI as Android 7 and later require
            Uri cropped = shadowOf(activity).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals("content", cropped.getScheme());
            try (OutputStream out = activity.getContentResolver().openOutputStream(cropped)) {
                Files.copy(picture(color).toPath(), out);
            }
            answer(null);
            await(() -> !Objects.equals(before, SdkInterfaceManager.getHostApplicationItf().get_me().getUser_photo())
                    && MasterSettingFragment2.class.getName().equals(MainFragmentController.getInstance().currentTag));
            try (InputStream in = new URL(activity.getString(R.string.MAIN_SERVER)
                    + SdkInterfaceManager.getHostApplicationItf().get_me().getUser_photo()).openStream()) {
                assertEquals(color & 0xFF808080, BitmapFactory.decodeStream(in).getPixel(4, 4) & 0xFF808080);
            }
            Thread.sleep(1000); // the next change in another second
        }
    }

    // ---- the start ----

    /** A family member's phone, logged in before, bound to a home device; the device's history page. */
    void openHistory() throws Exception {
        BackendServer server = HostStart.backend();
        String tel = nextTel();
        phone = server.addUser(tel, null, "pw", 1);
        device = server.addUser(null, "QMDEV016" + tel.substring(7), "pw", 2);
        server.bind(device, phone);
        activity = HostStart.startLoggedIn("yjh.phone", tel, "pw");
        await(() -> SdkInterfaceManager.getHostApplicationItf().get_friendById(device) != null);
        // what a tap on the device in the contact list does
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", device);
        go(() -> MainFragmentController.getInstance().chgFragment(MasterHistoryFragment.class.getName()),
                MasterHistoryFragment.class);
    }

    static String nextTel() {
        return "138000016" + (10 + users++);
    }


    /** The view of that id on the page shown. */
    static <T extends View> T view(int id) {
        FragmentController pages = MainFragmentController.getInstance();
        return pages.getFragmentByTag(pages.currentTag).getView().findViewById(id);
    }

    void click(int id, Class<? extends Fragment> page) throws InterruptedException {
        go(() -> view(id).performClick(), page);
    }

    /** Does what leads to the page (pages switch no faster than every 500 ms), then waits for it. */
    void go(Runnable action, Class<? extends Fragment> page) throws InterruptedException {
        Thread.sleep(500);
        action.run();
        await(() -> page.getName().equals(MainFragmentController.getInstance().currentTag));
        activity.getFragmentManager().executePendingTransactions();
        StartTest.assertShown(activity, page);
    }

    /** The pager's page on screen: the one laid out where the pager has scrolled to. */
    View shownPage(ViewPager pager) {
        layOut();
        for (int i = pager.getChildCount() - 1; i >= 0; i--) { // the one drawn last is on top
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** What the activity started for a result answers with. */
    void answer(Intent data) {
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    static File picture(int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("picture", ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The history with the device, where the history page reads it. */
    List<VideoHistory> history() {
        return SdkInterfaceManager.getHostApplicationItf().getHistoryById(activity,
                SdkPreferenceUtil.getInstance().getIdentity() + ".db", "" + device);
    }

    void layOut() {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
    }

    /** The products of the orders a list page shows. */
    static String orders(View page) {
        ListAdapter rows = ((ListView) page.findViewById(R.id.lv_multi)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof OrderBasicInfoWeb) {
                names.add(((OrderBasicInfoWeb) rows.getItem(i)).getProduct_name());
            }
        }
        return names.toString();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
