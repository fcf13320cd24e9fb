package com.jalnevo.qmsdk;

import static com.jalnevo.qmsdk.NetworkJobsTest.await;
import static com.jalnevo.qmsdk.NetworkJobsTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnevo.qmsdk.NetworkJobsTest.Reply;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.obmevo.backend.BackendServer;
import com.obmevo.common.plugincommon.HostNetItf;
import com.obmevo.plugin.substitute.common.C2SMethod;
import com.obmevo.plugin.substitute.common.NFCCardInfo;
import com.obmevo.plugin.substitute.common.NFCDetailBean;
import com.obmevo.plugin.substitute.common.PayOrderInfo;
import com.obmevo.plugin.substitute.common.PlugInC2SApi;
import com.obmevo.plugin.substitute.common.SendSmsUtils;
import com.obmevo.plugin.substitute.entity.FWMVerifyCode;
import com.obmevo.plugin.substitute.entity.MedicationBean;
import com.obmevo.plugin.substitute.entity.OrderAccpetOrderAddReqInfo;
import com.obmevo.plugin.substitute.entity.OrderBasicInfoWeb;
import com.obmevo.plugin.substitute.entity.OrderInfo;
import com.obmevo.plugin.substitute.notify.MedicationFetchProc;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.paho.android.service.MqttService;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The plug-in's service jobs against the backend stand-in, through the plug-in's own calls with
 * the requests its screens build: a service order's life, paying by NFC card, the medication list
 * and the SOS SMS. The SDK is logged in as a service staff member; an elder with an account
 * balance, a product and the orders placed on the web shop are set up on the server (ServiceDesk's
 * in-process side). The tests run in name order and share that state.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServiceJobsTest {
    static final String STAFF_TEL = "13800000021", ELDER_TEL = "13900000022";
    static BackendServer server;
    static IBinder mqttService;
    static long staffUser, elder, product;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        if (server != null) {
            // Robolectric forgets service bindings between tests
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), mqttService);
            return;
        }
        Security.addProvider(new BouncyCastleProvider());
        Security.insertProviderAt(new NetworkJobsTest.AndroidTls(), 1);
        server = new BackendServer();
        try {
            server.start(0);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        staffUser = server.addUser(STAFF_TEL, null, "secret1", 1);
        server.desk.linkPeople(staffUser, server.desk.addPeople(json("{ppl_name:'Staff One', ppl_tel:'" + STAFF_TEL + "', staff_skill_level:2}")), 3);
        elder = server.desk.addPeople(json("{ppl_name:'Elder One', ppl_tel:'" + ELDER_TEL + "', money:100}"));
        product = server.desk.addProduct(json("{name:'Home cleaning', nowPrice:'30.00', catalogName:'Cleaning', parentCatalogName:'Home'}"));

        mqttService = NetworkJobsTest.startSdk(server);
        assertEquals(1, call(cb -> net().login(STAFF_TEL, "secret1", cb)).what);
    }

    @Test
    public void a_orderAddedCompletedAndPaidWithSmsCode() {
        long placed = server.desk.placeOrder(elder, product, 1);
        // ServiceStaffFragment's order form: a product for the elder, and the placed order accepted
        OrderBasicInfoWeb added = new OrderBasicInfoWeb();
        added.setProduct_id(product);
        added.setPpl_id(elder);
        added.setProduct_num(1);
        OrderBasicInfoWeb accepted = new OrderBasicInfoWeb();
        accepted.setId(placed);
        OrderAccpetOrderAddReqInfo form = new OrderAccpetOrderAddReqInfo();
        form.setOrderList(Collections.singletonList(added));
        form.setAccpetList(Collections.singletonList(accepted));
        assertEquals(1, call(cb -> net().c2s_cmd("/app/user/addOrder", "orderInfo", form, cb)).what);
        // the placed order is taken now: accepting it again is a partial success
        assertEquals(PlugInC2SApi.RESPONSE_PORTION_SUCCESS, call(cb -> net().c2s_cmd("/app/user/addOrder", "orderInfo", form, cb)).what);

        OrderInfo tab = new OrderInfo();
        tab.setOrder_status(PlugInC2SApi.ORDER_STATUS_ASSIGNED);
        tab.setPageNo(1);
        Reply assigned = call(cb -> net().c2s_cmd("/app/user/getorderlist", "orderInfo", tab, cb));
        assertEquals(3, assigned.json().get("totalCount").getAsInt());
        long id = assigned.json().getAsJsonArray("result").get(0).getAsJsonObject().get("id").getAsLong();

        C2SMethod.operateOrder("" + id, PlugInC2SApi.COMPLETE_ORDER_URL, "done");
        await(() -> server.desk.order(id).get("order_status").getAsInt() == PlugInC2SApi.ORDER_STATUS_COMPLETED);

        // FuWuMaPayFragment: a payment code goes to the elder's phone, the staff member types it in
        FWMVerifyCode request = new FWMVerifyCode();
        request.setOrderId(id);
        request.setPhoneNum(ELDER_TEL);
        assertEquals(1, call(cb -> net().c2s_cmd("/app/user/paymentvericoderequest", "encodeInfo", request, cb)).what);
        JsonObject sms = server.desk.sms().get(server.desk.sms().size() - 1);
        assertEquals(ELDER_TEL, sms.get("phonenum").getAsString());
        String code = sms.get("content").getAsString().replaceAll(".*code (\\d+) .*", "$1");
        PayOrderInfo pay = new PayOrderInfo();
        pay.setOrderID(id);
        pay.setPayWay(5);
        pay.setPaymentVeriCode(code + "0");
        assertEquals(PlugInC2SApi.RESPONSE_PAYMENT_VERI_CODE_NOT_MATCH, call(cb -> net().c2s_cmd("/app/user/payorder", "payInfo", pay, cb)).what);
        pay.setPaymentVeriCode(code);
        assertEquals(1, call(cb -> net().c2s_cmd("/app/user/payorder", "payInfo", pay, cb)).what);
        assertEquals(70.0, server.desk.people(elder).get("money").getAsDouble(), 0.001);

        C2SMethod.evaluateOrder("" + id, 5);
        await(() -> server.desk.order(id).has("service_evaluation"));
        assertEquals(5, server.desk.order(id).get("service_evaluation").getAsInt());
    }

    @Test
    public void b_cardBoundThenPasswordAndBalanceChecked() {
        server.desk.addCard("04A1B2C3", "1000000001");
        // AddCardForOldMenFragment: the card read, looked up, bound to the elder with a password
        NFCCardInfo card = new NFCCardInfo();
        card.setNfc_internal_id("04A1B2C3");
        Reply found = call(cb -> net().c2s_cmd("/app/user/nfccardinfoquery", "encodeInfo", card, cb));
        assertEquals("1000000001", new Gson().fromJson(found.obj, NFCCardInfo.class).getNfc_card_number());
        card.setPeople_id(elder);
        card.setNfc_pass_word("2468");
        assertEquals(1, call(cb -> net().c2s_cmd("/app/user/nfccardbind", "encodeInfo", card, cb)).what);

        // ReadNfcFragment: the card shows its holder and balance, then pays an accepted order
        NFCCardInfo read = new NFCCardInfo();
        read.setNfc_internal_id("04A1B2C3");
        NFCDetailBean holder = new Gson().fromJson(call(cb -> net().c2s_cmd("/app/user/nfcpeoplecardquery", "nfccardInfo", read, cb)).obj, NFCDetailBean.class);
        assertEquals("Elder One", holder.getPpl_name());
        assertEquals(70.0, Double.valueOf(holder.getPpl_trans_summary().getBalance()), 0.001);
        read.setNfc_internal_id("FFFF");
        assertEquals(PlugInC2SApi.RESPONSE_PARAM_CARD_NOT_EXIST, call(cb -> net().c2s_cmd("/app/user/nfcpeoplecardquery", "nfccardInfo", read, cb)).what);

        long id = server.desk.placeOrder(elder, product, 3);
        C2SMethod.operateOrder("" + id, PlugInC2SApi.ACCEPT_ORDER_URL, "");
        await(() -> server.desk.order(id).get("order_status").getAsInt() == PlugInC2SApi.ORDER_STATUS_ASSIGNED);
        PayOrderInfo pay = new PayOrderInfo();
        pay.setOrderID(id);
        pay.setPayWay(3);
        pay.setNfcInternalID("04A1B2C3");
        pay.setPassword("1357");
        assertEquals(PlugInC2SApi.RESPONSE_NFC_PASSWORD_WRONG, call(cb -> net().c2s_cmd("/app/user/payorder", "payInfo", pay, cb)).what);
        pay.setPassword("2468");
        assertEquals(PlugInC2SApi.RESPONSE_CARDBALANCE_ERROR, call(cb -> net().c2s_cmd("/app/user/payorder", "payInfo", pay, cb)).what);
        // a lower price with its reason, as ExecuteOrderFragment sends it
        pay.setIsChanged(PayOrderInfo.IS_CHANGED_YES);
        pay.setChangedAmount(50.0);
        pay.setChangedNote("two rooms only");
        assertEquals(1, call(cb -> net().c2s_cmd("/app/user/payorder", "payInfo", pay, cb)).what);
        assertEquals(20.0, server.desk.people(elder).get("money").getAsDouble(), 0.001);
        assertEquals(PlugInC2SApi.ORDER_STATUS_COMPLETED, server.desk.order(id).get("order_status").getAsInt());
    }

    @Test
    public void c_medicationFetchedThenClosed() {
        server.desk.setMedication(staffUser, JsonParser.parseString(
                "[{name:'Aspirin', dose:'100 mg', medicationTimes:['08:00','20:00'], note:'after meals'}]").getAsJsonArray());
        // notice 1035: the list is fetched and kept for the reminders
        new MedicationFetchProc().process("{\"notify_type\":1035}");
        await(() -> !SdkPreferenceUtil.getInstance().getString("medication_remind", "").isEmpty());
        MedicationBean[] list = new Gson().fromJson(SdkPreferenceUtil.getInstance().getString("medication_remind", ""), MedicationBean[].class);
        assertEquals("Aspirin", list[0].getName());
        assertEquals("20:00", list[0].getMedicationTimes()[1]);
        // MedicationFragment's "no reminders"
        assertEquals(1, call(cb -> net().c2s_cmd("/app/user/closeMedication", null, null, cb)).what);
        assertEquals("[]", call(cb -> net().c2s_cmd("/app/user/getMedication", null, null, cb)).obj);
    }

    @Test
    public void d_sosSmsToEveryEmergencyContact() {
        SdkPreferenceUtil.getInstance().setString("ListEcp",
                "[{\"ECName\":\"Son\",\"ECNumber\":\"139 0000 0031\"},{\"ECName\":\"Daughter\",\"ECNumber\":\"13900000032\"}]");
        int before = server.desk.sms().size();
        SendSmsUtils.sendSmsToECP();
        await(() -> server.desk.sms().size() == before + 2);
        // one request per contact, sent at the same time: they may land in either order
        List<String> numbers = new ArrayList<>();
        for (JsonObject sms : server.desk.sms().subList(before, before + 2)) {
            numbers.add(sms.get("phonenum").getAsString());
            assertTrue(sms.get("content").getAsString().contains(STAFF_TEL));
        }
        assertTrue(numbers.containsAll(Arrays.asList("13900000031", "13900000032")));

        QMCoreApi.userExit();
        await(() -> SdkInterfaceManager.getHostApplicationItf().get_me() == null);
    }

    static HostNetItf net() {
        return SdkInterfaceManager.getHostNetItf();
    }

    static JsonObject json(String lenient) {
        return JsonParser.parseString(lenient).getAsJsonObject();
    }
}
