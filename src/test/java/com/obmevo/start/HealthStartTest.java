package com.obmevo.start;

import static com.obmevo.start.NotifyProcessorsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonObject;
import com.google.zxing.Result;
import com.jalnevo.qmsdk.NetworkJobsTest;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.mqtt.MqttUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.jh.R;
import com.obmevo.backend.BackendServer;
import com.obmevo.partner.PartnerServer;
import com.obmevo.plugin.substitute.activity.MainActivity;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.fragment.CallFragment;
import com.obmevo.plugin.substitute.fragment2.QrOldMenFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.wdmj.common.DateUtils;
import com.obmevo.wdmj.common.RealNamePicture;
import com.obmevo.wdmj.fragment.OnlineBookingFragment;
import com.obmevo.wdmj.fragment.WDMJCallFragment;
import com.obmevo.wdmj.net.InterfaceMethodManager;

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
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

/**
 * The health module on the home device from the start: the person it is about, and each entry of
 * the health page against the partner stand-in (which knows the person by the ID number of the
 * device's own person record at the backend).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HealthStartTest {
    static final String ID_NUMBER = "11010519491231002X";
    static PartnerServer partner;
    static String uuid;
    static long device, family;
    MainActivity activity;

    @Before
    public void startDevice() throws Exception {
        BackendServer server = HostStart.backend();
        if (partner == null) {
            partner = new PartnerServer();
            partner.start(0);
            uuid = partner.addResident("张三", ID_NUMBER);
            device = server.addUser(null, "QMDEV0177717", "7717", 2);
            JsonObject person = new JsonObject();
            person.addProperty("ppl_name", "张三");
            person.addProperty("ppl_IDnumber", ID_NUMBER);
            server.desk.linkPeople(device, server.desk.addPeople(person), 0);
            family = server.addUser("13800000173", null, "pw173", 1);
            server.bind(device, family);
        }
        InterfaceMethodManager.PARTNER_SERVER = "http://127.0.0.1:" + partner.port();
        activity = HostStart.startLoggedIn("yjh.device", "QMDEV017", "7717");
        await(() -> uuid.equals(SdkPreferenceUtil.getInstance().getString("WDUUID", "")));
    }

    @After
    public void exit() throws InterruptedException {
        HostStart.exit();
    }

    @Test
    public void devicePersonAndSigns() throws Exception {
        String today = DateUtils.dateFormat.format(new Date());
        partner.addSign(uuid, "bloodPressure", today + "T080000", "systolic", "135", "diastolic", "85");
        partner.addSign(uuid, "bloodPressure", today + "T200000", "systolic", "128", "diastolic", "80");
        // the device's own record (getselfpeopleinfo), and the partner's ids for its ID number
        assertTrue(SdkPreferenceUtil.getInstance().getString("oldmenInfo", "").contains(ID_NUMBER));
        assertEquals(uuid, SdkPreferenceUtil.getInstance().getString("WDUUID", ""));
        assertTrue(!SdkPreferenceUtil.getInstance().getString("WDCUSTOMERID", "").isEmpty());
        // the "wdmj" flag shows the health tab; it opens on the signs, this month's blood pressure
        View tab = activity.findViewById(R.id.tv_subcontact_health);
        assertEquals(View.VISIBLE, tab.getVisibility());
        tab.performClick();
        LineChart chart = activity.findViewById(R.id.lineChart);
        await(() -> chart.getLineData() != null);
        assertEquals(2, chart.getLineData().getDataSets().get(0).getValues().size());
        assertEquals("张三", text(R.id.tv_info_name));
    }

    @Test
    public void elderQrOnThePhone() throws Exception {
        BackendServer server = HostStart.backend();
        server.addUser("13800000171", null, "pw171", 1);
        JsonObject elder = new JsonObject();
        elder.addProperty("ppl_name", "李四");
        elder.addProperty("ppl_IDnumber", "110105195001010011");
        String code = server.desk.qrCode(server.desk.addPeople(elder));
        String other = partner.addResident("李四", "110105195001010011");
        exit();
        SdkPreferenceUtil saved = HostStart.preferences();
        saved.setIdentify("13800000171");
        saved.setPassword("pw171");
        saved.setIsLogin(true);
        activity = HostStart.start("yjh.phone");
        Thread.sleep(500);
        MainFragmentController.getInstance().chgFragment(QrOldMenFragment.class.getName());
        activity.getFragmentManager().executePendingTransactions();
        ((QrOldMenFragment) activity.getFragmentManager().findFragmentById(R.id.frame_main)).handleDecode(new Result(code, null, null, null), null);
        await(() -> other.equals(SdkPreferenceUtil.getInstance().getString("WDUUID", "")));
        assertEquals(other, SdkPreferenceUtil.getInstance().getString("WDUUID", ""));
        assertTrue(SdkPreferenceUtil.getInstance().getString("oldmenInfo", "").contains("李四"));
    }

    @Test
    public void recordsWithDetails() throws Exception {
        partner.addReport(uuid, "市第一医院", "血常规", "2024-03-05T09:30:00",
                new String[][]{{"血红蛋白", "135", "115-150", "g/L"}, {"白细胞", "6.1", "3.5-9.5", "10^9/L"}});
        partner.addReport(uuid, "市第一医院", "尿常规", "2024-03-06T09:30:00", new String[][]{{"尿蛋白", "阴性", "阴性", ""}});
        partner.addVisit(uuid, "市第一医院", "内科", null, "2024-03-05T09:30:00", "高血压"); // no visit type
        entry(R.id.tv_health_record);
        AdapterView<?> visits = activity.findViewById(R.id.visitingList);
        await(() -> visits.getAdapter() != null && visits.getAdapter().getCount() == 1);
        assertEquals("科室：内科", ((TextView) visits.getAdapter().getView(0, null, visits).findViewById(R.id.tv_departments)).getText().toString());
        AdapterView<?> reports = activity.findViewById(R.id.inspectionList);
        await(() -> reports.getAdapter() != null && reports.getAdapter().getCount() == 2);
        View row = reports.getAdapter().getView(0, null, reports);
        View more = row.findViewById(R.id.btn_more);
        for (View v = more; v != row; v = (View) v.getParent()) {
            assertEquals("the details button is shown", View.VISIBLE, v.getVisibility());
        }
        more.performClick();
        AdapterView<?>[] items = new AdapterView<?>[1];
        await(() -> (items[0] = reports.getAdapter().getView(0, null, reports).findViewById(R.id.resultList)).getAdapter() != null);
        assertEquals(View.VISIBLE, ((View) items[0].getParent()).getVisibility());
        assertEquals(2, items[0].getAdapter().getCount());
    }

    @Test
    public void realNameStatusKept() throws Exception {
        entry(R.id.tv_health_real_name);
        await(() -> !SdkPreferenceUtil.getInstance().getString("WDSTATUS", "").isEmpty()); // the state asked on opening
        assertEquals(ID_NUMBER, text(R.id.tv_real_id_card));
        activity.findViewById(R.id.ll_picture).performClick();
        // the camera's picture comes back through MainActivity to the page on show
        activity.onActivityResult(RealNamePicture.REQUEST_CAMERA, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
        activity.findViewById(R.id.btn_commit).performClick();
        await(() -> activity.findViewById(R.id.ll_wait).getVisibility() == View.VISIBLE);
        assertEquals("2", SdkPreferenceUtil.getInstance().getString("WDSTATUS", ""));
        // reopened after the partner refused: the reason
        partner.reviewRealName(uuid, false, "照片不清晰");
        entry(R.id.tv_health_real_name);
        await(() -> activity.findViewById(R.id.ll_failure).getVisibility() == View.VISIBLE);
        assertEquals("照片不清晰", text(R.id.tv_reason));
    }

    @Test
    public void bookingThenBookingRecords() throws Exception {
        String doctor = partner.addDoctor(partner.addDepartment(partner.addHospital("市第一医院"), "心内科"), "李医生", "主任医师", "50");
        partner.addDoctor(partner.addDepartment(partner.addHospital("市第二医院"), "内科"), "王医生", "主治医师", "30");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar day = Calendar.getInstance();
        partner.addSchedule(doctor, format.format(day.getTime()), "am", 1);
        day.add(Calendar.DATE, 1);
        partner.addSchedule(doctor, format.format(day.getTime()), "am", 1);
        partner.addSchedule(doctor, format.format(day.getTime()), "pm", 1);
        book(0, R.id.img_forenoon);
        book(1, R.id.img_afternoon); // the day's second half
        MainFragmentController.getInstance().chgFragment("back");
        entry(R.id.tv_health_booking_record);
        AdapterView<?> calendar = activity.findViewById(R.id.my_grid_view);
        // the booked days of this month and the next are marked
        await(() -> booked(calendar) > 0);
        int marked = booked(calendar);
        activity.findViewById(R.id.iv_month_bottom).performClick();
        assertEquals(2, marked + booked(calendar));
    }

    @Test
    public void assessmentAndMonitoring() throws Exception {
        partner.addKnowledge("少盐饮食", "每日食盐不超过5克", "2024-03-01", null, null);
        partner.addKnowledge("适量运动", "每周运动五次", "2024-03-02", null, null);
        entry(R.id.tv_health_monitoring);
        AdapterView<?> advice = activity.findViewById(R.id.dietary_advice_list);
        await(() -> advice.getAdapter() != null);
        assertEquals(2, advice.getAdapter().getCount());
        // the lifestyle questionnaire answered twice, then its history
        entry(R.id.tv_health_assess);
        for (int i = 0; i < 2; i++) {
            AdapterView<?> templates = activity.findViewById(R.id.my_list_view);
            for (int t = 0; t < templates.getAdapter().getCount(); t++) {
                AdapterView<?> questions = templates.getAdapter().getView(t, null, templates).findViewById(R.id.optio_list);
                for (int q = 0; q < questions.getAdapter().getCount(); q++) {
                    questions.getAdapter().getView(q, null, questions).findViewById(R.id.rb_1).performClick();
                }
            }
            activity.findViewById(R.id.btn_commit).performClick();
            await(() -> activity.findViewById(R.id.ll_results_assess).getVisibility() == View.VISIBLE);
            activity.findViewById(R.id.btn_create).performClick();
        }
        activity.findViewById(R.id.btn_history_assess).performClick();
        AdapterView<?> history = activity.findViewById(R.id.history_questionnaire_list);
        await(() -> history.getAdapter() != null);
        assertEquals(2, history.getAdapter().getCount());
    }

    @Test
    public void doctorCall() throws Exception {
        partner.addOffice("全科");
        partner.addOffice("心内科");
        BackendServer server = HostStart.backend();
        long doctor = server.addUser("13800000172", null, "pw172", 1);
        server.addOperator(doctor);
        MqttClient client = new MqttClient("ssl://127.0.0.1:28883", "doctor-" + System.nanoTime(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setSocketFactory(NetworkJobsTest.brokerTrust().getSocketFactory());
        client.connect(options);
        // the doctor's side, once there, answers the online check (1012) with its call status (1013)
        String answer = "{\"notify_type\":1013,\"uid\":" + doctor + ",\"senderUid\":" + doctor + ",\"topic_tome\":\""
                + server.topic(doctor) + "\"}";
        int[] asked = {0};
        boolean[] there = {false};
        client.subscribe(server.topic(doctor), (topic, m) -> {
            if (new String(m.getPayload(), "UTF-8").contains("\"notify_type\":1012,")) {
                asked[0]++;
                if (there[0]) {
                    client.publish(server.topic(device), answer.getBytes("UTF-8"), 0, false);
                }
            }
        });
        await(() -> MqttUtil.getInst() != null && MqttUtil.getInst().isConnected());
        HostStart.settle(); // its subscription
        try {
            // no answer in 10 s: no doctor online, and the family's calls in and out use the ordinary call page
            callDoctor();
            await(() -> asked[0] == 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            HostStart.settle();
            assertEquals(activity.getString(R.string.no_customer_service_online), ShadowToast.getTextOfLatestToast());
            client.publish(server.topic(device), CallPageTest.signalling(family, "offer", family + ",1", null).toString().getBytes("UTF-8"), 0, false);
            await(() -> "call_in".equals(MainFragmentController.getInstance().currentTag));
            assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame_main) instanceof CallFragment);
            client.publish(server.topic(device), CallPageTest.signalling(family, "bye", family + ",1", null).toString().getBytes("UTF-8"), 0, false);
            await(() -> CallFragment.getInstance() == null);
            Thread.sleep(500);
            CommonUtils.selCallMod(SdkInterfaceManager.getHostApplicationItf().get_friendById(family));
            activity.getFragmentManager().executePendingTransactions();
            assertEquals("call_out", MainFragmentController.getInstance().currentTag);
            assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame_main) instanceof CallFragment);
            activity.findViewById(R.id.iv_call_out_hungup).performClick();
            await(() -> CallFragment.getInstance() == null);

            there[0] = true; // the doctor answers
            callDoctor();
            await(() -> "call_out".equals(MainFragmentController.getInstance().currentTag));
            assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame_main) instanceof WDMJCallFragment);
            assertNotNull(SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("officeId"));
            activity.findViewById(R.id.iv_call_out_hungup).performClick();
            await(() -> SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("wdmjcallfragment") == null
                    && !"call_out".equals(MainFragmentController.getInstance().currentTag));
        } finally {
            client.disconnect(0);
            client.close();
        }
    }

    /** Asks for a doctor of the second department (OnlinedDoctorFragment). */
    private void callDoctor() throws Exception {
        entry(R.id.tv_health_booking_record);
        Thread.sleep(500);
        activity.findViewById(R.id.ll_online).performClick();
        activity.getFragmentManager().executePendingTransactions();
        ViewGroup offices = activity.findViewById(R.id.abl_department);
        await(() -> offices.getChildCount() == 2);
        offices.getChildAt(1).findViewById(R.id.tv_departments).performClick();
    }

    /** Books the first hospital's first doctor on the half day (its picture's id) dayOffset days from today. */
    private void book(int dayOffset, int halfDay) throws Exception {
        entry(R.id.tv_health_booking);
        AdapterView<?> hospitals = activity.findViewById(R.id.hospitalList);
        await(() -> hospitals.getAdapter() != null && hospitals.getAdapter().getCount() >= 2);
        hospitals.getAdapter().getView(0, null, hospitals).findViewById(R.id.tv_hospital).performClick();
        ViewGroup departments = activity.findViewById(R.id.abl_department);
        await(() -> departments.getChildCount() == 1);
        departments.getChildAt(0).findViewById(R.id.tv_departments).performClick();
        AdapterView<?> doctors = activity.findViewById(R.id.doctorList);
        await(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() == 1);
        doctors.getAdapter().getView(0, null, doctors).findViewById(R.id.ll_grid_doctor).performClick();
        ViewGroup days = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.choose_time_list)).getChildAt(0);
        await(() -> days.getChildCount() == 11);
        days.getChildAt(dayOffset).findViewById(halfDay).performClick();
        activity.findViewById(R.id.btn_commit).performClick();
        await(() -> activity.findViewById(R.id.ll_complete).getVisibility() == View.VISIBLE);
        assertTrue(text(R.id.tv_info_phone).startsWith("您的号码:"));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame_main) instanceof OnlineBookingFragment);
    }

    /** Opens an entry of the device's health page (the health tab first, from the home page). */
    private void entry(int id) throws Exception {
        Thread.sleep(500); // pages are not switched within 500 ms of each other
        if (!MainFragmentController.getInstance().currentTag.endsWith("SubContactFragment")) {
            MainFragmentController.getInstance().chgFragment("back");
            activity.getFragmentManager().executePendingTransactions();
        }
        activity.findViewById(R.id.tv_subcontact_health).performClick();
        activity.findViewById(id).performClick();
        activity.getFragmentManager().executePendingTransactions();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int booked(AdapterView<?> calendar) {
        int n = 0;
        for (int i = 0; i < calendar.getAdapter().getCount(); i++) {
            n += ((TextView) calendar.getAdapter().getView(i, null, calendar)).getCurrentTextColor() == 0xffffffff ? 1 : 0;
        }
        return n;
    }
}
