package com.obmevo.wdmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.obmevo.host.HostApplication;
import com.obmevo.partner.PartnerServer;
import com.obmevo.plugincommon.HostInterfaceManager;
import com.obmevo.util.JsonUtils;
import com.obmevo.util.PreferenceUtil;
import com.obmevo.wdmj.common.FullwayEncrypter;
import com.obmevo.wdmj.common.HtmlUtils;
import com.obmevo.wdmj.entity.AssessHistoryBean;
import com.obmevo.wdmj.entity.BloodGlucoseIndexBean;
import com.obmevo.wdmj.entity.BloodPressureIndexBean;
import com.obmevo.wdmj.entity.BookingRecordBean;
import com.obmevo.wdmj.entity.DepartmentBean;
import com.obmevo.wdmj.entity.DoctorBean;
import com.obmevo.wdmj.entity.DoctorScheduleBean;
import com.obmevo.wdmj.entity.HealthDrugBean;
import com.obmevo.wdmj.entity.HealthRecordDetailBean;
import com.obmevo.wdmj.entity.HistoryTextBean;
import com.obmevo.wdmj.entity.InspectionReportBean;
import com.obmevo.wdmj.entity.InspectionReportDetailBean;
import com.obmevo.wdmj.entity.LifeWayBean;
import com.obmevo.wdmj.entity.MedicalRecordBean;
import com.obmevo.wdmj.entity.OfficeListBean;
import com.obmevo.wdmj.entity.SendTextSucBean;
import com.obmevo.wdmj.entity.SubscribeHospitalList;
import com.obmevo.wdmj.entity.TCMAnswerBean;
import com.obmevo.wdmj.entity.TCMAnswerIndexBean;
import com.obmevo.wdmj.entity.TCMResultBean;
import com.obmevo.wdmj.net.InterfaceMethodManager;
import com.obmevo.wdmj.net.NetCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

/** The health module's jobs through InterfaceMethodManager against the partner stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HealthPartnerTest {
    private PartnerServer server;
    private String uuid;
    private int status;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostInterfaceManager.setHostApplicationItf(new HostApplication(app));
        SdkInterfaceManager.setHostApplicationItf(new HostApplication(app));
        PreferenceUtil.initPreference(app, "health");
        server = new PartnerServer();
        server.start(0);
        InterfaceMethodManager.PARTNER_SERVER = "http://127.0.0.1:" + server.port();
        uuid = server.addResident("张三", "11010519491231002X");
        SdkPreferenceUtil.getInstance().setString("WDUUID", uuid);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void realNameCheck() throws Exception {
        File photo = File.createTempFile("idcard", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        // RealNamePager.isCommit: only code 223 opens the waiting panel, any other code toasts msg
        JSONObject wrong = new JSONObject(page(call(cb -> InterfaceMethodManager.certificate("张三", "110105194912310021", photo, cb))));
        assertEquals("400", wrong.get("code").toString());
        assertEquals("姓名与身份证号不符", wrong.get("msg").toString());
        JSONObject sent = new JSONObject(page(call(cb -> InterfaceMethodManager.certificate("张三", "11010519491231002X", photo, cb))));
        assertEquals(200, status);
        assertEquals("223", sent.get("code").toString());
    }

    @Test
    public void bookingThenBookingRecords() throws Exception {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        String doctorCode = server.addDoctor(server.addDepartment(server.addHospital("市第一医院"), "心内科"), "李医生", "主任医师", "50");
        server.addSchedule(doctorCode, date, "am", 1);
        Gson gson = new Gson();
        // OnlineBookingFragment: hospital -> department -> doctor -> schedule -> appointment
        SubscribeHospitalList hospital = gson.fromJson(new JSONArray(call(InterfaceMethodManager::getSubscribeHospitalList)).get(0).toString(), SubscribeHospitalList.class);
        DepartmentBean department = JsonUtils.jsonToBean(new JSONArray(call(cb -> InterfaceMethodManager.getsubscribeDepartmentList(hospital.getHospitalCode(), cb))).get(0).toString(), DepartmentBean.class);
        DoctorBean doctor = gson.fromJson(new JSONArray(call(cb -> InterfaceMethodManager.getSubscribeDoctorList(department.getDepartmentCode(), cb))).get(0).toString(), DoctorBean.class);
        assertEquals("李医生", doctor.getDoctorName());
        DoctorScheduleBean schedule = gson.fromJson(new JSONArray(call(cb -> InterfaceMethodManager.getScheduleList(doctor.getDoctorCode(), date, "9999-12-31", cb))).get(0).toString(), DoctorScheduleBean.class);
        assertEquals(1, schedule.getRemianCount());
        JSONObject booked = new JSONObject(call(cb -> InterfaceMethodManager.makeAnAppointment(hospital.getHospitalCode(),
                department.getDepartmentCode(), doctor.getDoctorCode(), schedule.getSchedulId(), schedule.getReserveDate(), cb)));
        assertEquals(200, status);
        assertNotNull(booked.get("orderCode"));
        // the half-day is now full: a second booking gets no orderCode
        call(cb -> InterfaceMethodManager.makeAnAppointment(hospital.getHospitalCode(), department.getDepartmentCode(),
                doctor.getDoctorCode(), schedule.getSchedulId(), schedule.getReserveDate(), cb));
        assertEquals(400, status);
        BookingRecordBean records = JsonUtils.jsonToBean(call(InterfaceMethodManager::getAppointmentList), BookingRecordBean.class);
        assertEquals(1, records.getAppointRecordList().size());
        assertEquals(date, records.getAppointRecordList().get(0).getAppointDate());
    }

    @Test
    public void healthRecordPages() throws Exception {
        String report = server.addReport(uuid, "市第一医院", "血常规", "2024-03-05T09:30:00",
                new String[][]{{"血红蛋白", "135", "115-150", "g/L"}, {"白细胞", "6.1", "3.5-9.5", "10^9/L"}});
        String visit = server.addVisit(uuid, "市第一医院", "心内科", "门诊", "2024-03-05T10:00:00", "高血压", "高脂血症");
        server.addPrescription(uuid, "市第一医院", "2024-03-05T10:30:00", "硝苯地平", "阿托伐他汀");
        // HealthRecordPager.getData: every answer is a page whose fullway meta tags carry the JSON
        InspectionReportBean reports = JsonUtils.jsonToBean(page(call(InterfaceMethodManager::getInspectionReportList)), InspectionReportBean.class);
        assertEquals("血常规", reports.getResult().get(0).getBgdlbbmmc());
        assertEquals(report, reports.getResult().get(0).getWdid());
        InspectionReportDetailBean items = JsonUtils.jsonToBean(page(call(cb -> InterfaceMethodManager.getInspectionReportDetail(report, cb))), InspectionReportDetailBean.class);
        assertEquals("白细胞", items.getResult().get(0).getZb().get(1).getJczbmc());
        MedicalRecordBean visits = JsonUtils.jsonToBean(page(call(InterfaceMethodManager::getMedicalRecordList)), MedicalRecordBean.class);
        assertEquals("心内科", visits.getResult().get(0).getJzksmc());
        HealthRecordDetailBean diagnoses = JsonUtils.jsonToBean(page(call(cb -> InterfaceMethodManager.getMedicalRecordDetail(visit, cb))), HealthRecordDetailBean.class);
        assertEquals("高脂血症", diagnoses.getResult().get(1).getJzzdsm());
        HealthDrugBean drugs = JsonUtils.jsonToBean(page(call(InterfaceMethodManager::getHealthDrugList)), HealthDrugBean.class);
        assertEquals(2, drugs.getResult().size());
        assertEquals("阿托伐他汀", drugs.getResult().get(1).getXmmc());
    }

    @Test
    public void signDataForTheChart() throws Exception {
        server.addSign(uuid, "bloodPressure", "20240305T080000", "systolic", "135", "diastolic", "85");
        server.addSign(uuid, "bloodPressure", "20240401T080000", "systolic", "128", "diastolic", "80");
        server.addSign(uuid, "bloodGlucose", "20240305T070000", "checkType", "01", "glucose", "5.6");
        // HealthSignPager.getChartData: the month's range, one bean per array element
        JSONArray pressure = new JSONArray(call(cb -> InterfaceMethodManager.getBloodpressure("20240301T000000", "20240331T235959", cb)));
        assertEquals(1, pressure.length());
        BloodPressureIndexBean bp = JsonUtils.jsonToBean(pressure.get(0).toString(), BloodPressureIndexBean.class);
        assertEquals("135", bp.getBloodPressure().getSystolic().getValue());
        assertEquals("85", bp.getBloodPressure().getDiastolic().getValue());
        JSONArray glucose = new JSONArray(call(cb -> InterfaceMethodManager.getBloodglucose("20240301T000000", "20240331T235959", cb)));
        BloodGlucoseIndexBean bg = JsonUtils.jsonToBean(glucose.get(0).toString(), BloodGlucoseIndexBean.class);
        assertEquals("01", bg.getBloodGlucose().getCheckType().getCode());
        assertEquals(5.6, bg.getBloodGlucose().getGlucose().getValue(), 0.001);
    }

    @Test
    public void assessments() throws Exception {
        // HealthAssessFragment: lifestyle choices 1..3 per question; sleep all healthy, sport all worst
        LifeWayBean lifeway = JsonUtils.jsonToBean(call(cb -> InterfaceMethodManager.lifewayCreate(1, 1, 1, 1, 2, 3, 1, 1, 1,
                2, 2, 2, 3, 3, 3, cb)), LifeWayBean.class);
        assertEquals(100, lifeway.getSmzt());
        assertEquals(0, lifeway.getYdxg());
        assertTrue(lifeway.getRecommend().contains("运动习惯"));
        JSONArray history = new JSONArray(call(InterfaceMethodManager::getLifeWayList));
        assertEquals(lifeway.getReportCode(), JsonUtils.jsonToBean(history.get(0).toString(), AssessHistoryBean.class).getReportCode());
        // TCM: the balanced constitution answered at its best, qi deficiency "没有" throughout
        List<TCMAnswerBean> answers = Arrays.asList(template("1", 5, 1, 1, 1, 1, 5, 1, 1), template("2", 1, 1, 1, 1, 1, 1, 1, 1));
        TCMResultBean tcm = JsonUtils.jsonToBean(call(cb -> InterfaceMethodManager.TCMSystemCreate(answers, cb)), TCMResultBean.class);
        assertEquals("平和质", tcm.getResultList().get(0).getConstitutionName());
        assertEquals("是", tcm.getResultList().get(0).getResult());
        assertEquals("否", tcm.getResultList().get(1).getResult());
    }

    @Test
    public void doctorConsultation() throws Exception {
        server.addOffice("全科");
        // OnlinedDoctorFragment puts the chosen office into the global map; WDMJCallFragment sends and lists
        OfficeListBean offices = JsonUtils.jsonToBean(call(InterfaceMethodManager::getVideoDepartMentList), OfficeListBean.class);
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("officeId", offices.getList().get(0).getId());
        String question = JsonUtils.jsonToBean(call(cb -> InterfaceMethodManager.sendText("1", "", "最近头晕", cb)), SendTextSucBean.class).getQuestionId();
        server.doctorReply(question, "请每天早晚测量血压");
        HistoryTextBean history = JsonUtils.jsonToBean(call(cb -> InterfaceMethodManager.getTextList(question, cb)), HistoryTextBean.class);
        assertEquals(2, history.getList().size());
        assertEquals("最近头晕", history.getList().get(0).getMsgText());
        assertEquals("请每天早晚测量血压", history.getList().get(1).getMsgText());
    }

    private static TCMAnswerBean template(String code, int... values) {
        TCMAnswerBean bean = new TCMAnswerBean();
        bean.setCode(code);
        List<TCMAnswerIndexBean> list = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            TCMAnswerIndexBean answer = new TCMAnswerIndexBean();
            answer.setQuestionCode("" + (i + 1));
            answer.setAnswerCode("" + values[i]);
            list.add(answer);
        }
        bean.setAnswerList(list);
        return bean;
    }

    /** The JSON in a page's fullway meta tags, read the way the screens read it. */
    private static String page(String html) {
        return FullwayEncrypter.decode(HtmlUtils.getMetaFromHtmlByName(html, "fullway:keywords"),
                HtmlUtils.getMetaFromHtmlByName(html, "fullway:token"));
    }

    /** Makes one request with a NetCallBack and waits on the main looper for its answer; keeps the status. */
    private String call(Consumer<NetCallBack> request) throws InterruptedException {
        final String[] body = new String[1];
        final int[] what = new int[1];
        request.accept(new NetCallBack() {
            @Override
            public void processMessage(int code, String text) {
                what[0] = code;
                body[0] = text;
            }

            @Override
            public void onError(int code) {
                what[0] = code;
            }
        });
        long end = System.currentTimeMillis() + 20000;
        while (what[0] == 0) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        status = what[0];
        return body[0];
    }
}
