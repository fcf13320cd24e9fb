/*
 * Stand-in for the product's backend server (the HTTP API the SDK reaches at Utilities.ipAddress,
 * http://127.0.0.1:28057), which can't be had here. It speaks the protocol as the SDK uses it:
 * /app/init takes the session's AES key and iv as RSA blocks (BackendKeys) and opens a session
 * (cookie JSESSIONID); every POST carries one form field AES-encrypted with the session's key;
 * every reply is {retCode, data} with data AES-encrypted. State is kept in memory: users with
 * passwords and topics, sessions, verify codes, relations, messages, function codes, ICE servers,
 * uploaded files (served back under /upload/), operators and experience devices, and the update
 * check's version file (/update/version.xml) with the release package it names (release). The service
 * side (people, cards, orders, payments, medication, SMS, uploads) is ServiceDesk, reached as
 * desk. The MQTT address it hands out is the local broker (stubs/mqtt/mosquitto.conf).
 * Start in-process with new BackendServer().start(port), or as a program (main, port 28057).
 */
package com.obmevo.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obmevo.common.IceServer;
import com.obmevo.util.CipherUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class BackendServer implements HttpHandler {

    public static final int PORT = 28057;
    /** R.string.VERSIONFILE: the update check's version file, and the folder of the packages it names. */
    static final String VERSION_FILE = "/update/version.xml";

    // retCodes as the SDK and screens read them
    static final int OK = 1, USER_EXISTS = 2, NOT_LOGGED_IN = 3, NO_USER = 4, FAILED = 5,
            BAD_CODE_OR_SESSION = 10, ILLEGAL = 11, BAD_PASSWORD = 12;

    /** Paths served without a login: a missing session answers 10 (open a new one) there, 3 elsewhere. */
    private static final List<String> OPEN = Arrays.asList("/app/login", "/app/register", "/app/verify",
            "/app/user/resetpwdrequest", "/app/user/resetpwdsubmit");

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    /** A user as UserInfo's JSON gives it; the password and relations stay on the server. */
    static class User {
        long id;
        String topic_tome, topic_aboutme, user_name, user_tel, user_photo, client_version,
                plugin_version, device_serial_num, image_server_ip, mqtt_rsa_server_ip;
        int user_type, user_online = 1, mqtt_rsa_port, user_category, user_sub_category, bind_type, service_provider_flag;
        long people_id;
        LinkedList<IceServer> iceServers;
        transient String pwd;
        /** friend id -> relation (alias, flag) */
        transient Map<Long, JsonObject> friends = new LinkedHashMap<>();
        transient List<JsonObject> inbox = new ArrayList<>();
    }

    static class Session {
        String id, key, iv, resetTel;
        Long uid;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Map<String, Long> functionCodes = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final LinkedList<IceServer> iceServers = new LinkedList<>();
    private final List<Long> operators = new ArrayList<>(), experienceDevices = new ArrayList<>();
    public final ServiceDesk desk = new ServiceDesk(this);
    private final String mqttHost;
    private final int mqttPort;
    private long nextId = 10001;
    private HttpServer http;
    /** The release the update check finds: by default the app's own version (its manifest gives no versionCode: 0), no package. */
    private int appVersion;
    private String appPackage;

    public BackendServer() {
        this("127.0.0.1", 28883);
    }

    public BackendServer(String mqttHost, int mqttPort) {
        this.mqttHost = mqttHost;
        this.mqttPort = mqttPort;
        iceServers.add(new IceServer("turn:127.0.0.1:3478", "qm" + digits(6), UUID.randomUUID().toString()));
    }

    public static void main(String[] args) throws IOException {
        new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("backend stand-in on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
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

    // ---- in-process API: what a second client, an SMS or an operator would do ----

    public synchronized long addUser(String tel, String serial, String pwd, int userType) {
        User u = new User();
        u.id = nextId++;
        // the id as the topic's second part, followed by another ("u/7/tome"): the code reads
        // the id as split("/")[1], also out of the quoted topic a reply carries
        u.topic_tome = "u/" + u.id + "/tome";
        u.topic_aboutme = "u/" + u.id + "/about";
        u.user_tel = tel;
        u.user_name = tel != null ? tel : serial;
        u.device_serial_num = serial;
        u.pwd = pwd;
        u.user_type = userType;
        users.put(u.id, u);
        return u.id;
    }

    public synchronized String topic(long uid) {
        return users.get(uid).topic_tome;
    }

    /** A new function code for the user, as /app/user/functioncoderequest makes it. */
    public synchronized String functionCode(long uid) {
        String code = digits(8);
        functionCodes.put(code, uid);
        return code;
    }

    /** Binds a device and a phone user as friends, as /app/user/bindphone does. */
    public synchronized void bind(long a, long b) {
        bindPhone(users.get(a), users.get(b));
    }

    /** A friend request from one user waiting at another: flag 30 there, 20 (invited) at the asker. */
    public synchronized void request(long from, long to) {
        relate(users.get(to), users.get(from), null, 30, 20);
    }

    /** The topic of the user the function code was made for, as /app/user/functioncodesubmit answers it. */
    public synchronized String codeTopic(String code) {
        Long uid = functionCodes.get(code);
        return uid == null ? null : users.get(uid).topic_tome;
    }

    /** The user's friend list, FriendInfo as JSON. */
    public synchronized JsonArray friends(long uid) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, JsonObject> e : users.get(uid).friends.entrySet()) {
            list.add(friendJson(users.get(e.getKey()), e.getValue()));
        }
        return list;
    }

    /** A user the service employs as an operator (/app/user/getoperatorlist). */
    public synchronized void addOperator(long uid) {
        operators.add(uid);
    }

    /** A device anyone may try out (/app/getexperiencexjb). */
    public synchronized void addExperienceDevice(long uid) {
        experienceDevices.add(uid);
    }

    /** Stores a message for its receiver, as /app/user/pushmsg does; false for an unknown receiver. */
    public synchronized boolean pushMessage(long from, JsonObject msg) {
        User to = users.get(msg.has("receiver_uid") ? msg.get("receiver_uid").getAsLong() : 0L);
        if (to == null) {
            return false;
        }
        msg.addProperty("sender_uid", from);
        to.inbox.add(msg);
        return true;
    }

    /** Hands out and clears the user's waiting messages (MsgInfo as JSON), as /app/user/pullmsg does. */
    public synchronized JsonArray pullMessages(long uid) {
        JsonArray list = new JsonArray();
        for (JsonObject m : users.get(uid).inbox) {
            list.add(m);
        }
        users.get(uid).inbox.clear();
        return list;
    }

    public boolean isOnline(long uid) {
        return users.get(uid).user_online == 2;
    }

    public IceServer iceServer() {
        return iceServers.getFirst();
    }

    /** Publishes a release: the version file offers versionCode, and its url serves the package under this name. */
    public synchronized void release(int versionCode, String name, byte[] apk) {
        appVersion = versionCode;
        appPackage = "/update/" + name;
        files.put(appPackage, apk);
    }

    /** Forgets every session, as a server restart or session timeout would. */
    public void expireSessions() {
        sessions.clear();
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals(VERSION_FILE)) {
                versionFile(ex);
                return;
            }
            if (path.startsWith("/upload/") || path.startsWith("/update/")) {
                byte[] file = files.get(path);
                ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
                if (file != null) {
                    ex.getResponseBody().write(file);
                }
                return;
            }
            Session s = sessions.get(cookie(ex));
            if (path.equals("/app/init")) {
                s = init(form(body).get("init_info"));
                if (s == null) {
                    reply(ex, null, ILLEGAL, null);
                } else {
                    ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + s.id + "; Path=/");
                    JsonObject data = new JsonObject();
                    data.addProperty("sessionId", s.id);
                    reply(ex, s, OK, data);
                }
                return;
            }
            if (path.equals("/app/user/uploadportrait")) {
                upload(ex, s, body);
                return;
            }
            JsonElement in = null;
            Map<String, String> form = form(body);
            if (!form.isEmpty()) {
                String plain = s == null ? null
                        : CipherUtil.getDataFromAES(form.values().iterator().next(), s.key, s.iv);
                if (plain == null) {
                    reply(ex, null, OPEN.contains(path) ? BAD_CODE_OR_SESSION : NOT_LOGGED_IN, null);
                    return;
                }
                in = JsonParser.parseString(plain);
            }
            synchronized (this) {
                route(ex, path, s, in);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Session s, JsonElement in) throws IOException {
        JsonObject o = in != null && in.isJsonObject() ? in.getAsJsonObject() : new JsonObject();
        switch (path) {
            case "/app/login": login(ex, s, o); return;
            case "/app/register": register(ex, s, o); return;
            case "/app/verify": verify(ex, s, str(o, "phonenum"), false); return;
            case "/app/user/resetpwdrequest": verify(ex, s, str(o, "phonenum"), true); return;
            case "/app/user/resetpwdsubmit": resetPassword(ex, s, o); return;
        }
        User me = s == null || s.uid == null ? null : users.get(s.uid);
        if (me == null) {
            reply(ex, s, NOT_LOGGED_IN, null);
            return;
        }
        switch (path) {
            case "/app/logout":
                sessions.remove(s.id);
                me.user_online = 1;
                reply(ex, s, OK, null);
                return;
            case "/app/testconnect":
                reply(ex, s, OK, null);
                return;
            case "/app/user/modifypwdsubmit":
                if (!me.pwd.equals(str(o, "oldUserPwd"))) {
                    reply(ex, s, FAILED, null);
                    return;
                }
                me.pwd = str(o, "newUserPwd");
                reply(ex, s, OK, null);
                return;
            case "/app/user/retrievemqttserver": {
                JsonObject data = new JsonObject();
                data.addProperty("ip", mqttHost);
                data.addProperty("port", mqttPort);
                reply(ex, s, OK, data);
                return;
            }
            case "/app/user/retrieveiceserver": {
                JsonObject data = new JsonObject();
                data.add("iceServers", gson.toJsonTree(iceServers));
                reply(ex, s, OK, data);
                return;
            }
            case "/app/user/pushmsg":
                reply(ex, s, pushMessage(me.id, o) ? OK : FAILED, null);
                return;
            case "/app/user/pullmsg":
                reply(ex, s, OK, pullMessages(me.id));
                return;
            case "/app/user/functioncoderequest": {
                JsonObject data = new JsonObject();
                data.addProperty("functionCode", functionCode(me.id));
                data.addProperty("codeType", o.has("codeType") ? o.get("codeType").getAsInt() : 1);
                reply(ex, s, OK, data);
                return;
            }
            case "/app/user/functioncodesubmit": {
                Long target = functionCodes.get(str(o, "functionCode"));
                if (target == null) {
                    reply(ex, s, FAILED, null);
                    return;
                }
                reply(ex, s, OK, gson.toJsonTree(users.get(target).topic_tome));
                return;
            }
            case "/app/user/bindphone": {
                User other = o.has("uid") ? users.get(o.get("uid").getAsLong()) : byTel(str(o, "phonenum"));
                if (other == null) {
                    reply(ex, s, FAILED, null); // NO_USER would tell the SDK its own user is gone
                    return;
                }
                bindPhone(me, other);
                reply(ex, s, OK, null);
                return;
            }
            case "/app/relation/getfriend": {
                JsonObject data = new JsonObject();
                data.add("friendlst", friends(me.id));
                reply(ex, s, OK, data);
                return;
            }
            case "/app/relation/addfriend":
            case "/app/relation/delfriend":
            case "/app/relation/modifyfriend": {
                User other = users.get(o.has("friend_id") ? o.get("friend_id").getAsLong() : 0L);
                if (other == null || (!path.endsWith("addfriend") && !me.friends.containsKey(other.id))) {
                    reply(ex, s, FAILED, null);
                    return;
                }
                if (path.endsWith("addfriend")) {
                    relate(me, other, str(o, "friend_alias_name"), FRIEND, FRIEND);
                } else if (path.endsWith("delfriend")) {
                    me.friends.remove(other.id);
                    other.friends.remove(me.id);
                } else {
                    JsonObject rel = me.friends.get(other.id);
                    if (o.has("friend_alias_name")) {
                        rel.add("friend_alias_name", o.get("friend_alias_name"));
                    }
                    if (o.has("flag")) {
                        rel.add("friend_flag", o.get("flag"));
                    }
                }
                reply(ex, s, OK, null);
                return;
            }
            case "/app/user/search": {
                String keyword = str(o, "keyword");
                JsonArray found = new JsonArray();
                for (User u : users.values()) {
                    if (keyword != null && (keyword.equals(u.user_tel) || (u.user_name != null && u.user_name.contains(keyword)))) {
                        found.add(userJson(u));
                    }
                }
                JsonObject data = new JsonObject();
                data.add("user", found);
                reply(ex, s, OK, data);
                return;
            }
            case "/app/user/update":
                if (o.has("user_name")) me.user_name = str(o, "user_name");
                if (o.has("user_photo")) me.user_photo = str(o, "user_photo");
                if (o.has("client_version")) me.client_version = str(o, "client_version");
                if (o.has("plugin_version")) me.plugin_version = str(o, "plugin_version");
                reply(ex, s, OK, null);
                return;
            case "/app/user/updateFlag": {
                JsonObject rel = me.friends.get(o.has("friend_id") ? o.get("friend_id").getAsLong() : 0L);
                if (rel != null) {
                    rel.add("friend_flag", o.get("flag_result"));
                }
                reply(ex, s, rel != null ? OK : FAILED, null);
                return;
            }
            case "/app/user/getoperatorlist":
            case "/app/getexperiencexjb": {
                JsonArray list = new JsonArray();
                for (Long id : path.endsWith("getoperatorlist") ? operators : experienceDevices) {
                    JsonObject rel = new JsonObject();
                    rel.addProperty("friend_id", id);
                    rel.addProperty("friend_alias_name", users.get(id).user_name);
                    list.add(friendJson(users.get(id), rel));
                }
                JsonObject data = new JsonObject();
                data.add("friendlst", list);
                reply(ex, s, OK, data);
                return;
            }
            case "/app/user/getuuid": {
                JsonObject data = new JsonObject();
                data.addProperty("uuid", UUID.nameUUIDFromBytes(("user" + me.id).getBytes(UTF8)).toString());
                reply(ex, s, OK, data);
                return;
            }
            case "/app/user/unbindphone":
            case "/app/user/resetuserrequest":
                // a device's factory reset drops its relations; closing the account drops the user too
                for (Long friend : me.friends.keySet()) {
                    users.get(friend).friends.remove(me.id);
                }
                me.friends.clear();
                me.bind_type = 0;
                if (me.device_serial_num != null) {
                    me.user_tel = null; // the master's number, taken on the first bind
                }
                if (path.endsWith("resetuserrequest")) {
                    users.remove(me.id);
                    operators.remove(me.id);
                    experienceDevices.remove(me.id);
                }
                reply(ex, s, OK, null);
                return;
            default:
                try {
                    reply(ex, s, OK, desk.route(path, me, o));
                } catch (ServiceDesk.Refusal r) {
                    if (r.code == 404) {
                        ex.sendResponseHeaders(404, -1);
                    } else {
                        reply(ex, s, r.code, null);
                    }
                }
        }
    }

    private Session init(String initInfo) {
        if (initInfo == null) {
            return null;
        }
        JsonObject o = JsonParser.parseString(initInfo).getAsJsonObject();
        Session s = new Session();
        s.key = CipherUtil.getDataFromRSA(str(o, "key"), BackendKeys.CLIENT_PUBLIC_KEY, BackendKeys.SERVER_PRIVATE_KEY);
        s.iv = CipherUtil.getDataFromRSA(str(o, "iv"), BackendKeys.CLIENT_PUBLIC_KEY, BackendKeys.SERVER_PRIVATE_KEY);
        if (s.key == null || s.iv == null) {
            return null;
        }
        s.id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(s.id, s);
        return s;
    }

    private void login(HttpExchange ex, Session s, JsonObject o) throws IOException {
        if (s == null) {
            reply(ex, null, BAD_CODE_OR_SESSION, null);
            return;
        }
        User u = byTel(str(o, "user_tel"));
        if (u == null) {
            u = bySerial(str(o, "device_serial_num"));
        }
        if (u == null) {
            reply(ex, s, NO_USER, null);
            return;
        }
        if (!u.pwd.equals(str(o, "user_pwd"))) {
            reply(ex, s, BAD_PASSWORD, null);
            return;
        }
        s.uid = u.id;
        u.user_online = 2;
        if (o.has("client_version")) u.client_version = str(o, "client_version");
        if (o.has("plugin_version")) u.plugin_version = str(o, "plugin_version");
        JsonObject data = new JsonObject();
        data.addProperty("sessionid", s.id);
        JsonArray list = new JsonArray();
        list.add(userJson(u));
        data.add("user", list);
        reply(ex, s, OK, data);
    }

    private void register(HttpExchange ex, Session s, JsonObject o) throws IOException {
        String tel = str(o, "user_tel");
        String serial = str(o, "device_serial_num");
        int type = o.has("user_type") ? o.get("user_type").getAsInt() : 1;
        if (tel != null && !tel.isEmpty()) {
            if (byTel(tel) != null) {
                reply(ex, s, USER_EXISTS, null);
                return;
            }
            // SDK users (type 5) register with the api key in place of an SMS code
            if (type != 5 && (str(o, "vcode") == null || !str(o, "vcode").equals(verifyCodes.get(tel)))) {
                reply(ex, s, BAD_CODE_OR_SESSION, null);
                return;
            }
            verifyCodes.remove(tel);
        } else if (serial == null || serial.isEmpty()) {
            reply(ex, s, ILLEGAL, null);
            return;
        } else if (bySerial(serial) != null) {
            reply(ex, s, USER_EXISTS, null);
            return;
        }
        addUser(tel, serial, str(o, "user_pwd"), type);
        reply(ex, s, OK, null);
    }

    /** /app/verify (new number) and resetpwdrequest (known number): an SMS code, also in the reply. */
    private void verify(HttpExchange ex, Session s, String tel, boolean reset) throws IOException {
        if (s == null) {
            reply(ex, null, BAD_CODE_OR_SESSION, null);
            return;
        }
        if (tel == null || (byTel(tel) != null) != reset) {
            reply(ex, s, reset ? NO_USER : USER_EXISTS, null);
            return;
        }
        String code = digits(6);
        verifyCodes.put(tel, code);
        if (reset) {
            s.resetTel = tel;
        }
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        reply(ex, s, OK, data);
    }

    private void resetPassword(HttpExchange ex, Session s, JsonObject o) throws IOException {
        String code = str(o, "vericode");
        if (s == null || s.resetTel == null || code == null || !code.equals(verifyCodes.get(s.resetTel))) {
            reply(ex, s, BAD_CODE_OR_SESSION, null);
            return;
        }
        verifyCodes.remove(s.resetTel);
        byTel(s.resetTel).pwd = str(o, "newUserPwd");
        reply(ex, s, OK, null);
    }

    /** The version file UpdateManager reads (VersionInfoParser): version, and the package's name and url. */
    private synchronized void versionFile(HttpExchange ex) throws IOException {
        String url = "http://" + ex.getRequestHeaders().getFirst("Host") + appPackage;
        byte[] xml = ("<update><version>" + appVersion + "</version>" + (appPackage == null ? "" : "<name>"
                + appPackage.substring(8) + "</name><url>" + url + "</url><device_url>" + url + "</device_url>")
                + "</update>").getBytes(UTF8);
        ex.sendResponseHeaders(200, xml.length);
        ex.getResponseBody().write(xml);
    }

    private void upload(HttpExchange ex, Session s, byte[] body) throws IOException {
        if (s == null || s.uid == null) {
            reply(ex, s, NOT_LOGGED_IN, null);
            return;
        }
        // multipart/form-data: the part named "file"
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String all = new String(body, LATIN1);
        int start = all.indexOf("name=\"file\"");
        if (start < 0) {
            reply(ex, s, ILLEGAL, null);
            return;
        }
        int from = all.indexOf("\r\n\r\n", start) + 4;
        int to = all.indexOf("\r\n" + boundary, from);
        String name = "file";
        int fn = all.indexOf("filename=\"", start);
        if (fn >= 0 && fn < from) {
            name = all.substring(fn + 10, all.indexOf('"', fn + 10)).replaceAll("[^A-Za-z0-9._-]", "_");
        }
        String url = "/upload/" + s.uid + "/" + UUID.randomUUID().toString().substring(0, 8) + "_" + name;
        byte[] file = new byte[to - from];
        System.arraycopy(body, from, file, 0, file.length);
        files.put(url, file);
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        reply(ex, s, OK, data);
    }

    // ---- helpers ----

    /**
     * Relation flags as the screens read them (low six bits): 10 a friend, 11 the device's master;
     * 0x40 marks the bound pair: the phone's own device, the device's master.
     */
    static final int FRIEND = 10, BOUND_BY_DEVICE = 11 | 0x40, BOUND_BY_PHONE = 10 | 0x40;

    /**
     * A device's first bind makes the phone its master: the device takes the master's number as
     * its user_tel. A device that has a master takes the phone as a friend.
     */
    private void bindPhone(User device, User phone) {
        boolean first = device.user_tel == null;
        if (first) {
            device.user_tel = phone.user_tel;
        }
        relate(device, phone, null, first ? BOUND_BY_DEVICE : FRIEND, first ? BOUND_BY_PHONE : FRIEND);
    }

    private void relate(User a, User b, String alias, int flagAB, int flagBA) {
        JsonObject ab = new JsonObject();
        ab.addProperty("friend_id", b.id);
        ab.addProperty("friend_alias_name", alias != null ? alias : b.user_name);
        ab.addProperty("friend_flag", flagAB);
        a.friends.put(b.id, ab);
        JsonObject ba = new JsonObject();
        ba.addProperty("friend_id", a.id);
        ba.addProperty("friend_alias_name", a.user_name);
        ba.addProperty("friend_flag", flagBA);
        b.friends.put(a.id, ba);
    }

    private JsonObject friendJson(User f, JsonObject relation) {
        JsonObject o = relation.deepCopy();
        o.addProperty("topic_tome", f.topic_tome);
        o.addProperty("topic_aboutme", f.topic_aboutme);
        o.addProperty("user_name", f.user_name);
        o.addProperty("user_tel", f.user_tel != null ? f.user_tel : "");
        o.addProperty("user_type", f.user_type);
        o.addProperty("user_online", f.user_online);
        o.addProperty("user_photo", f.user_photo);
        o.addProperty("client_version", f.client_version);
        o.addProperty("device_serial_num", f.device_serial_num);
        return o;
    }

    JsonObject userJson(User u) {
        u.image_server_ip = "127.0.0.1:" + port();
        u.mqtt_rsa_server_ip = mqttHost;
        u.mqtt_rsa_port = mqttPort;
        u.iceServers = iceServers;
        return gson.toJsonTree(u).getAsJsonObject();
    }

    private User byTel(String tel) {
        for (User u : users.values()) {
            if (tel != null && tel.equals(u.user_tel)) {
                return u;
            }
        }
        return null;
    }

    private User bySerial(String serial) {
        for (User u : users.values()) {
            if (serial != null && serial.equals(u.device_serial_num)) {
                return u;
            }
        }
        return null;
    }

    private void reply(HttpExchange ex, Session s, int retCode, JsonElement data) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("retCode", retCode);
        if (data != null && s != null) {
            try {
                result.addProperty("data", CipherUtil.makeAESBlock(gson.toJson(data), s.key, s.iv));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        byte[] out = gson.toJson(result).getBytes(UTF8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static String cookie(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                if (part.trim().startsWith("JSESSIONID=")) {
                    return part.trim().substring(11);
                }
            }
        }
        return "";
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(body, UTF8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
