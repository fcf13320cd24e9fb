/*
 * Stand-in for the health partner services (the health cloud, hospital booking, health
 * knowledge, measurement and online doctor HTTP APIs that com.obmevo.wdmj.net.InterfaceMethodManager
 * reaches under PARTNER_SERVER, http://127.0.0.1:28058), which can't be had here. It serves the
 * paths the health module calls, with their parameters and reply shapes as the screens and the
 * wdmj beans read them. The health documents and the real-name check answer as HTML pages carrying
 * the JSON in the meta tags "fullway:keywords" (Base64 of a random IV and AES/CBC/PKCS5 ciphertext
 * under MD5(token)) and "fullway:token" (key text), as FullwayEncrypter reads them; everything else
 * answers JSON. State is kept in memory: residents (uuid, customer id, name, ID number, real-name
 * record; found by ID number as WDUserInfo), hospitals, departments, doctors and their half-day
 * schedules, appointments, health documents (reports, visits, prescriptions), measurements, monitor
 * plans, doctor interventions, knowledge, assessments and doctor questions. A test or an operator
 * sets data up through the public methods. Start in-process with new PartnerServer().start(port),
 * or as a program (main, port 28058).
 */
package com.obmevo.partner;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PartnerServer implements HttpHandler {

    public static final int PORT = 28058;

    /** Real-name states as RealNamePager reads them (WDSTATUS): 1 passed, 2 waiting, 3 refused. */
    static final int RN_PASSED = 1, RN_WAITING = 2, RN_REFUSED = 3;
    /** The code a real-name submission answers when it waits for review. */
    static final int SUBMITTED = 223;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    /** Lifestyle answers in InterfaceMethodManager.lifewayCreate order; answer i takes codes 3i+1..3i+3. */
    private static final String[] LIFEWAY = {"smztSmsj", "smztRssk", "smztSmzl", "ysxgYsph", "ysxgSszl",
            "ysxgYccs", "shxwXy", "shxwBdxy", "shxwYjl", "xlztQxzt", "xlztRjjw", "xlztShmz", "ydxgYdqd",
            "ydxgYdpd", "ydxgYdsj"};
    private static final String[] LIFEWAY_GROUPS = {"smzt", "ysxg", "shxw", "xlzt", "ydxg"};
    private static final String[] LIFEWAY_NAMES = {"睡眠状态", "饮食习惯", "生活行为", "心理状态", "运动习惯"};
    /** TCM constitutions by template code 1..9, as HealthAssessFragment builds its questionnaires. */
    private static final String[] CONSTITUTIONS = {"平和质", "气虚质", "阳虚质", "阴虚质", "痰湿质", "湿热质",
            "血瘀质", "气郁质", "特禀质"};
    /** Questions of the 平和质 template asked the other way round (fatigue, weak voice, ...). */
    private static final List<String> BALANCED_REVERSED = java.util.Arrays.asList("2", "3", "4", "5", "7", "8");

    static class Resident {
        String uuid, customerId, name, idCard, reason = "";
        int realName;
        byte[] photo;
        final List<JsonObject> reports = new ArrayList<>(), visits = new ArrayList<>(),
                drugs = new ArrayList<>(), appointments = new ArrayList<>(), lifeways = new ArrayList<>(),
                constitutions = new ArrayList<>(), plans = new ArrayList<>(), interventions = new ArrayList<>();
        /** measurement type (path segment, e.g. bloodPressure) -> records */
        final Map<String, List<JsonObject>> signs = new HashMap<>();
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Resident> residents = new LinkedHashMap<>();
    /** document id (wdid) -> detail result rows */
    private final Map<String, JsonArray> documents = new HashMap<>();
    private final Map<String, JsonObject> hospitals = new LinkedHashMap<>(), departments = new LinkedHashMap<>(),
            doctors = new LinkedHashMap<>(), offices = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> schedules = new LinkedHashMap<>();
    private final List<JsonObject> knowledge = new ArrayList<>();
    /** question id -> its messages */
    private final Map<String, List<JsonObject>> questions = new LinkedHashMap<>();
    private int nextId = 1;
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        new PartnerServer().start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("health partner stand-in on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The port listened on (start(0) picks a free one). */
    public int port() {
        return http.getAddress().getPort();
    }

    // ---- in-process API: what the partner's own staff, hospitals and devices would enter ----

    /** A resident with an ID number; the uuid is what the app keeps as WDUUID. */
    public synchronized String addResident(String name, String idCard) {
        Resident r = new Resident();
        r.uuid = UUID.randomUUID().toString().replace("-", "");
        r.customerId = id();
        r.name = name;
        r.idCard = idCard;
        residents.put(r.uuid, r);
        return r.uuid;
    }

    /** The outcome of reviewing a waiting real-name submission. */
    public synchronized void reviewRealName(String uuid, boolean passed, String reason) {
        Resident r = residents.get(uuid);
        r.realName = passed ? RN_PASSED : RN_REFUSED;
        r.reason = passed ? "" : reason;
    }

    /** An inspection report; each indicator is {name, result, reference range, unit}. Returns its id. */
    public synchronized String addReport(String uuid, String hospital, String item, String date, String[][] indicators) {
        String wdid = id();
        JsonObject o = obj("account", uuid, "wdid", wdid, "jyrq", date, "yymc", hospital, "sqrq", date,
                "bgdlb", item, "bgdlbbmmc", item);
        o.addProperty("createTime", System.currentTimeMillis());
        residents.get(uuid).reports.add(o);
        JsonArray zb = new JsonArray();
        for (String[] i : indicators) {
            zb.add(obj("bgrq", date, "jczbmc", i[0], "jczbjg", i[1], "ckz", i[2], "jldw", i[3], "ycts", ""));
        }
        JsonObject result = new JsonObject();
        // a report of one indicator comes as a single object (InspectionReportDetail2Bean)
        result.add("zb", zb.size() == 1 ? zb.get(0) : zb);
        JsonArray rows = new JsonArray();
        rows.add(result);
        documents.put(wdid, rows);
        return wdid;
    }

    /** A visit (type e.g. 门诊 or 急诊) with its diagnoses. Returns its id. */
    public synchronized String addVisit(String uuid, String hospital, String department, String type, String date,
                                        String... diagnoses) {
        String wdid = id();
        residents.get(uuid).visits.add(obj("wdid", wdid, "jzrq", date, "jzlx", type, "yymc", hospital,
                "jzksmc", department));
        JsonArray rows = new JsonArray();
        for (String d : diagnoses) {
            rows.add(obj("jzzdsm", d));
        }
        documents.put(wdid, rows);
        return wdid;
    }

    /** A prescription: one row per drug. */
    public synchronized void addPrescription(String uuid, String hospital, String time, String... drugs) {
        for (String d : drugs) {
            residents.get(uuid).drugs.add(obj("yymc", hospital, "kfsj", time, "xmmc", d));
        }
    }

    public synchronized String addHospital(String name) {
        return put(hospitals, obj("hospitalName", name));
    }

    public synchronized String addDepartment(String hospitalCode, String name) {
        return put(departments, obj("hospitalCode", hospitalCode, "departmentName", name));
    }

    public synchronized String addDoctor(String departmentCode, String name, String title, String price) {
        return put(doctors, obj("departmentCode", departmentCode, "doctorName", name, "doctorTitle", title,
                "servicePrice", price, "imageUrl", "", "doctorIntroduction", "", "serviceTime", ""));
    }

    /** A half-day (partCode am or pm) of a doctor on a date (yyyy-MM-dd) with places to book. */
    public synchronized int addSchedule(String doctorCode, String date, String partCode, int places) {
        int id = nextId++;
        JsonObject o = obj("doctorCode", doctorCode, "reserveDate", date, "partCode", partCode);
        o.addProperty("schedulId", id);
        o.addProperty("remianCount", places);
        schedules.put(id, o);
        return id;
    }

    /**
     * A measurement of a type as the base-api path names it (bloodPressure, bloodGlucose,
     * bloodOxygen, bodyMassIndex, ...) at checkTime (yyyyMMdd'T'HHmmss), with its values as name,
     * value pairs, e.g. "systolic", "130"; a "checkType" pair gives the glucose check type code.
     */
    public synchronized void addSign(String uuid, String type, String checkTime, String... pairs) {
        JsonObject values = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            values.add(pairs[i], "checkType".equals(pairs[i]) ? obj("code", pairs[i + 1]) : obj("value", pairs[i + 1]));
        }
        JsonObject o = obj("checkTime", checkTime);
        o.add(type, values);
        Resident r = residents.get(uuid);
        if (!r.signs.containsKey(type)) {
            r.signs.put(type, new ArrayList<JsonObject>());
        }
        r.signs.get(type).add(o);
    }

    /** A monitor plan in force; each item is {measure type, type name, period, span, times}. */
    public synchronized void addMonitorPlan(String uuid, String makeDate, String doctor, String[][] items) {
        JsonObject o = obj("planCode", id(), "planMakeDate", makeDate, "planMakeDoctor", doctor, "residentUuid", uuid);
        o.addProperty("planId", nextId++);
        o.addProperty("status", 1);
        JsonArray list = new JsonArray();
        for (String[] i : items) {
            list.add(obj("messureType", i[0], "messureTypeName", i[1], "messurePeriod", i[2],
                    "messurePeriodSpan", i[3], "messureTime", i[4]));
        }
        o.add("planMakeList", list);
        residents.get(uuid).plans.add(o);
    }

    /** A doctor's intervention for a resident (time yyyy-MM-dd HH:mm:ss). */
    public synchronized void addIntervention(String uuid, String doctor, String time, String measureType, String detail) {
        residents.get(uuid).interventions.add(obj("uuid", id(), "residentUuid", uuid, "interventionTime", time,
                "interventionDoctor", doctor, "messureType", measureType, "symptomatic", "",
                "interventionDetail", detail, "status", "1"));
    }

    /** A health suggestion for an age band (e.g. 60-80) and gender code; null matches every one. */
    public synchronized void addKnowledge(String title, String content, String date, String age, String gender) {
        knowledge.add(obj("title", title, "content", content, "startShowdate", date, "age", age, "gender", gender));
    }

    /** A department of the online doctors. Returns its id (the app's officeId). */
    public synchronized String addOffice(String name) {
        return put(offices, obj("name", name));
    }

    /** A doctor's answer to a question. */
    public synchronized void doctorReply(String questionId, String text) {
        questions.get(questionId).add(message(text, 2, 0));
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> in = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), in);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            JsonObject json = null;
            if (type != null && type.startsWith("multipart/form-data")) {
                file = multipart(body, type.substring(type.indexOf("boundary=") + 9), in);
            } else if (type != null && type.startsWith("application/json")) {
                json = JsonParser.parseString(new String(body, UTF8)).getAsJsonObject();
            } else {
                form(new String(body, UTF8), in);
            }
            synchronized (this) {
                if (path.startsWith("/business-facade-partner/health/")) {
                    health(ex, path.substring(32).split("/"), in, file);
                } else {
                    route(ex, path, in, json);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** /business-facade-partner/health/{uuid}/...: answers are HTML pages with the JSON in meta tags. */
    private void health(HttpExchange ex, String[] p, Map<String, String> in, byte[] file) throws IOException {
        Resident r = residents.get(p[0]);
        String what = p.length > 1 ? p[1] : "";
        if (r == null) {
            page(ex, obj("code", "404", "msg", "用户不存在"));
        } else if (what.equals("certificate") && p.length == 2) {
            if (!r.name.equals(in.get("name")) || !r.idCard.equalsIgnoreCase(String.valueOf(in.get("idCardNum")))) {
                page(ex, obj("code", "400", "msg", "姓名与身份证号不符"));
            } else if (file == null || file.length == 0) {
                page(ex, obj("code", "400", "msg", "请上传身份证照片"));
            } else if (r.realName == RN_PASSED) {
                page(ex, obj("code", "200", "msg", "已通过实名认证"));
            } else {
                r.photo = file;
                r.realName = RN_WAITING;
                r.reason = "";
                page(ex, obj("code", "" + SUBMITTED, "msg", "已提交，等待审核"));
            }
        } else if (what.equals("certificate")) {
            page(ex, obj("code", "200", "status", "" + r.realName, "msg", r.reason));
        } else if (what.equals("document") && p.length == 4 && p[3].equals("summary")) {
            List<JsonObject> list = p[2].equals("report") ? r.reports : p[2].equals("diagnosis") ? r.visits : r.drugs;
            JsonObject o = obj("msg", "");
            o.addProperty("code", 200);
            o.addProperty("total", list.size());
            o.add("result", gson.toJsonTree(list));
            page(ex, o);
        } else if (what.equals("document") && p.length == 5 && documents.containsKey(p[4])) {
            JsonObject o = obj("msg", "");
            o.addProperty("code", 200);
            o.add("result", documents.get(p[4]));
            page(ex, o);
        } else {
            page(ex, obj("code", "404", "msg", "无此记录"));
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> in, JsonObject json) throws IOException {
        if (path.startsWith("/base-api/") && path.endsWith("/v1_0/list")) {
            Resident r = residents.get(in.get("residentUuid"));
            JsonArray list = new JsonArray();
            List<JsonObject> all = r == null ? null : r.signs.get(path.substring(10, path.length() - 10));
            String begin = in.get("beginTime"), end = in.get("endTime");
            for (JsonObject o : all == null ? new ArrayList<JsonObject>() : all) {
                String t = o.get("checkTime").getAsString();
                if ((begin == null || t.compareTo(begin) >= 0) && (end == null || t.compareTo(end) <= 0)) {
                    list.add(o);
                }
            }
            json(ex, 200, list);
            return;
        }
        switch (path) {
            case "/partner-member-api/member/info":
                for (Resident r : residents.values()) {
                    if (r.idCard.equalsIgnoreCase(String.valueOf(in.get("idCardNum")))) {
                        json(ex, 200, obj("wduuid", r.uuid, "customerId", r.customerId));
                        return;
                    }
                }
                json(ex, 404, obj("code", "404", "msg", "用户不存在"));
                return;
            case "/partner-member-api/vipClinic/hospital/list":
                json(ex, 200, select(hospitals, null, null, "hospitalCode"));
                return;
            case "/partner-member-api/vipClinic/department/list":
                json(ex, 200, select(departments, "hospitalCode", in.get("hospitalCode"), "departmentCode"));
                return;
            case "/partner-member-api/vipClinic/doctor/list":
                json(ex, 200, select(doctors, "departmentCode", in.get("departmentCode"), "doctorCode"));
                return;
            case "/partner-member-api/vipClinic/schedule/list": {
                JsonArray list = new JsonArray();
                for (JsonObject s : schedules.values()) {
                    String date = s.get("reserveDate").getAsString();
                    if (s.get("doctorCode").getAsString().equals(in.get("doctorCode"))
                            && date.compareTo(String.valueOf(in.get("startDate"))) >= 0
                            && date.compareTo(String.valueOf(in.get("endDate"))) <= 0) {
                        list.add(s);
                    }
                }
                json(ex, 200, list);
                return;
            }
            case "/partner-member-api/vipClinic/appointment/create":
                book(ex, in);
                return;
            case "/partner-member-api/vipClinic/appointment/list": {
                Resident r = residents.get(in.get("memberUuid"));
                JsonObject o = new JsonObject();
                o.add("appointRecordList", gson.toJsonTree(r == null ? new ArrayList<JsonObject>() : r.appointments));
                json(ex, 200, o);
                return;
            }
            case "/partner-member-api/evaluate/lifeway/create":
                lifeway(ex, in);
                return;
            case "/partner-member-api/evaluate/constitution/create":
                constitution(ex, json);
                return;
            case "/partner-member-api/evaluate/lifeway/list":
            case "/partner-member-api/evaluate/constitution/list": {
                Resident r = residents.get(in.get("memberUuid"));
                json(ex, 200, gson.toJsonTree(r == null ? new ArrayList<JsonObject>()
                        : path.contains("lifeway") ? r.lifeways : r.constitutions));
                return;
            }
            case "/partner-member-api/plan/monitorPlan/list":
            case "/partner-member-api/monitor/intervention/list": {
                Resident r = residents.get(in.get("uuid"));
                json(ex, 200, gson.toJsonTree(r == null ? new ArrayList<JsonObject>()
                        : path.contains("monitorPlan") ? r.plans : r.interventions));
                return;
            }
            case "/backend/anon/knowledge/healthsugest": {
                JsonArray list = new JsonArray();
                for (JsonObject k : knowledge) {
                    if (matches(k, "age", in.get("age")) && matches(k, "gender", in.get("gender"))) {
                        list.add(obj("title", k.get("title").getAsString(), "content", k.get("content").getAsString(),
                                "startShowdate", k.get("startShowdate").getAsString()));
                    }
                }
                JsonObject o = new JsonObject();
                o.add("sugest", list);
                json(ex, 200, o);
                return;
            }
            case "/onlinedoc/integ/custConsP/base/office": {
                JsonObject o = new JsonObject();
                o.add("list", select(offices, null, null, "id"));
                json(ex, 200, o);
                return;
            }
            case "/onlinedoc/integ/custConsP/msg/send":
                ask(ex, in);
                return;
            case "/onlinedoc/integ/custConsP/msg/list": {
                List<JsonObject> all = questions.get(in.get("questionId"));
                if (all == null) {
                    json(ex, 400, obj("code", "400", "msg", "无此咨询"));
                    return;
                }
                int size = Integer.parseInt(in.get("pageSize")), from = (Integer.parseInt(in.get("pageNo")) - 1) * size;
                JsonObject o = new JsonObject();
                o.add("list", gson.toJsonTree(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))));
                json(ex, 200, o);
                return;
            }
        }
        json(ex, 404, obj("code", "404", "msg", "no such service"));
    }

    /** Books a half-day of a doctor: the codes must name one hospital, department, doctor and schedule. */
    private void book(HttpExchange ex, Map<String, String> in) throws IOException {
        Resident r = residents.get(in.get("uuid"));
        JsonObject s = schedules.get(Integer.valueOf(in.get("scheduleId")));
        JsonObject doctor = doctors.get(in.get("doctorCode"));
        JsonObject department = departments.get(in.get("departmentCode"));
        JsonObject hospital = hospitals.get(in.get("hospitalCode"));
        if (r == null || s == null || doctor == null || department == null || hospital == null
                || !s.get("doctorCode").getAsString().equals(in.get("doctorCode"))
                || !s.get("reserveDate").getAsString().equals(in.get("serviceDate"))
                || !doctor.get("departmentCode").getAsString().equals(in.get("departmentCode"))
                || !department.get("hospitalCode").getAsString().equals(in.get("hospitalCode"))) {
            json(ex, 400, obj("code", "400", "msg", "预约信息有误"));
            return;
        }
        int left = s.get("remianCount").getAsInt();
        if (left <= 0) {
            json(ex, 400, obj("code", "400", "msg", "号源已满"));
            return;
        }
        s.addProperty("remianCount", left - 1);
        JsonObject a = obj("orderCode", String.format("%08d", nextId++), "appointDate", in.get("serviceDate"),
                "partCode", s.get("partCode").getAsString(), "hospitalName", hospital.get("hospitalName").getAsString(),
                "departmentName", department.get("departmentName").getAsString(),
                "doctorName", doctor.get("doctorName").getAsString());
        r.appointments.add(a);
        json(ex, 200, a);
    }

    /** Scores each lifestyle group 0..100 from its three answers (the first choice is the healthy one). */
    private void lifeway(HttpExchange ex, Map<String, String> in) throws IOException {
        Resident r = residents.get(in.get("uuid"));
        int[] sums = new int[LIFEWAY_GROUPS.length];
        for (int i = 0; i < LIFEWAY.length; i++) {
            int choice = in.containsKey(LIFEWAY[i]) ? Integer.parseInt(in.get(LIFEWAY[i])) - 3 * i : 0;
            if (r == null || choice < 1 || choice > 3) {
                json(ex, 400, obj("code", "400", "msg", "问卷不完整"));
                return;
            }
            sums[i / 3] += 3 - choice;
        }
        JsonObject o = report(r);
        StringBuilder weak = new StringBuilder();
        for (int g = 0; g < sums.length; g++) {
            int score = sums[g] * 100 / 6;
            o.addProperty(LIFEWAY_GROUPS[g], score);
            if (score < 60) {
                weak.append(weak.length() > 0 ? "、" : "").append(LIFEWAY_NAMES[g]);
            }
        }
        o.addProperty("recommend", weak.length() > 0 ? "建议改善" + weak + "。" : "生活方式良好，请继续保持。");
        r.lifeways.add(o);
        json(ex, 200, o);
    }

    /**
     * Scores each answered constitution as (raw - n) * 100 / 4n over its n answers (1..5); 平和质 is
     * "是" at 60 or more with every other below 30, "基本是" with every other below 40; the others
     * are "是" from 40 and "倾向是" from 30.
     */
    private void constitution(HttpExchange ex, JsonObject json) throws IOException {
        Resident r = json == null ? null : residents.get(json.get("uuid").getAsString());
        double[] scores = new double[CONSTITUTIONS.length];
        java.util.Arrays.fill(scores, -1);
        for (JsonElement t : r == null ? new JsonArray() : json.getAsJsonArray("answerList")) {
            int code = t.getAsJsonObject().get("code").getAsInt();
            JsonArray answers = t.getAsJsonObject().getAsJsonArray("answerList");
            int raw = 0;
            for (JsonElement a : answers) {
                int v = a.getAsJsonObject().get("answerCode").getAsInt();
                boolean reversed = code == 1 && BALANCED_REVERSED.contains(a.getAsJsonObject().get("questionCode").getAsString());
                raw += reversed ? 6 - v : v;
            }
            if (code >= 1 && code <= CONSTITUTIONS.length && answers.size() > 0) {
                scores[code - 1] = (raw - answers.size()) * 100.0 / (4 * answers.size());
            }
        }
        if (r == null || scores[0] < 0) {
            json(ex, 400, obj("code", "400", "msg", "问卷不完整"));
            return;
        }
        double others = 0;
        for (int i = 1; i < scores.length; i++) {
            others = Math.max(others, scores[i]);
        }
        JsonArray results = new JsonArray();
        for (int i = 0; i < scores.length; i++) {
            if (scores[i] >= 0) {
                String result = i == 0 ? (scores[0] >= 60 && others < 30 ? "是" : scores[0] >= 60 && others < 40 ? "基本是" : "否")
                        : scores[i] >= 40 ? "是" : scores[i] >= 30 ? "倾向是" : "否";
                results.add(obj("constitutionName", CONSTITUTIONS[i], "result", result));
            }
        }
        JsonObject o = report(r);
        o.add("resultList", results);
        r.constitutions.add(o);
        json(ex, 200, o);
    }

    /** A question to the online doctors: "1" opens one in a department, "2" adds to one. */
    private void ask(HttpExchange ex, Map<String, String> in) throws IOException {
        String id = "1".equals(in.get("isNewQuestion")) && offices.containsKey(in.get("officeId")) ? id()
                : "2".equals(in.get("isNewQuestion")) && questions.containsKey(in.get("questionId")) ? in.get("questionId") : null;
        if (id == null) {
            json(ex, 400, obj("code", "400", "msg", "无此咨询"));
            return;
        }
        if (!questions.containsKey(id)) {
            questions.put(id, new ArrayList<JsonObject>());
        }
        questions.get(id).add(message(in.get("msgText"), 1, Integer.parseInt(in.get("msgType"))));
        json(ex, 200, obj("questionId", id));
    }

    // ---- helpers ----

    private JsonObject message(String text, int userType, int msgType) {
        JsonObject o = obj("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "msgText", text);
        o.addProperty("userType", userType);
        o.addProperty("msgType", msgType);
        return o;
    }

    private JsonObject report(Resident r) {
        return obj("uuid", r.uuid, "reportCode", id(), "reportDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    private static boolean matches(JsonObject o, String key, String value) {
        return o.get(key).isJsonNull() || o.get(key).getAsString().equals(value);
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    /** Stores o under a new code and returns the code. */
    private String put(Map<String, JsonObject> table, JsonObject o) {
        String code = id();
        table.put(code, o);
        return code;
    }

    /** The rows whose key equals value (all with a null key), each with its code under codeName. */
    private static JsonArray select(Map<String, JsonObject> table, String key, String value, String codeName) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonObject> e : table.entrySet()) {
            if (key == null || e.getValue().get(key).getAsString().equals(value)) {
                JsonObject o = e.getValue().deepCopy();
                o.addProperty(codeName, e.getKey());
                list.add(o);
            }
        }
        return list;
    }

    private static JsonObject obj(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            o.addProperty(pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private void json(HttpExchange ex, int status, JsonElement data) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(data));
    }

    /** An HTML page with the JSON encrypted into its fullway meta tags. */
    private void page(HttpExchange ex, JsonObject data) throws IOException {
        String token = UUID.randomUUID().toString();
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(token.getBytes(UTF8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(gson.toJson(data).getBytes(UTF8));
            byte[] keywords = new byte[16 + sealed.length];
            System.arraycopy(iv, 0, keywords, 0, 16);
            System.arraycopy(sealed, 0, keywords, 16, sealed.length);
            send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head>\n<meta charset=\"UTF-8\">\n"
                    + "<meta name=\"fullway:keywords\" content=\"" + Base64.getEncoder().encodeToString(keywords) + "\">\n"
                    + "<meta name=\"fullway:token\" content=\"" + token + "\">\n"
                    + "<title>health</title>\n</head><body></body></html>");
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] out = text.getBytes(UTF8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
    }

    private static void form(String text, Map<String, String> into) throws IOException {
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Reads a multipart form's fields into into; returns the content of its file part, or null. */
    private static byte[] multipart(byte[] body, String boundary, Map<String, String> into) {
        byte[] file = null;
        for (String part : new String(body, LATIN1).split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            byte[] content = part.substring(head + 4, part.length() - 2).getBytes(LATIN1);
            if (part.substring(0, head).contains("filename=")) {
                file = content;
            } else {
                into.put(part.substring(name + 6, part.indexOf('"', name + 6)), new String(content, UTF8));
            }
        }
        return file;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
