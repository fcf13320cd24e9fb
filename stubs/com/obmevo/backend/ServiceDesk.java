/*
 * Part of the backend stand-in (see BackendServer): the service side of the product's backend,
 * which can't be had here. It keeps, in memory, the people the service looks after or employs
 * (people records as PeopleBase's JSON, with the account balance as "money"), their NFC cards and
 * QR codes, the product catalogue, service orders and their workflow (add, accept, dispatch, start,
 * complete, pay by card, QR code or SMS payment code, evaluate), long-care plans, medication lists,
 * SMS and push messages it would send (recorded, nothing leaves the machine) and the records
 * devices upload. Online payment (alipaySign, wechatprepay) is third-party billing: it answers
 * "not available" until a test turns it on, and a top-up stays unpaid until a test confirms it.
 * BackendServer routes the paths here; the public methods are the in-process side (what an
 * operator's console, a card issuer or a second client would do).
 */
package com.obmevo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ServiceDesk {

    // retCodes as the screens read them (PlugInC2SApi and the payment screens)
    static final int CARD_BALANCE = 16, ORDER_STATUS = 17, CARD_NOT_FOUND = 111, PORTION_SUCCESS = 120,
            CARD_NOT_OWNER = 132, NFC_PASSWORD_NOT_SET = 141, QR_INVALID = 143, QR_NOT_MATCH = 144,
            PAY_CODE_WRONG = 145, PAY_PHONE_WRONG = 146, PAY_CODE_ORDER = 147, NFC_PASSWORD_WRONG = 151;
    // order_status and pay_status values
    static final int NEW = 1, ASSIGNED = 2, COMPLETED = 3, CANCELLED = 4, UNPAID = 1, PAID = 2;

    /** A request the server turns down with this retCode (404: no such path). */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private final BackendServer server;
    private final Map<Long, JsonObject> people = new LinkedHashMap<>();
    private final Map<Long, JsonObject> orders = new LinkedHashMap<>();
    private final Map<Long, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, JsonObject> cards = new LinkedHashMap<>();
    private final Map<String, Long> qrCodes = new HashMap<>();
    private final Map<Long, String> payCodes = new HashMap<>();
    private final Map<Long, JsonArray> medications = new HashMap<>();
    private final Map<Long, JsonArray> carePlans = new HashMap<>();
    private final Map<String, JsonObject> topUps = new HashMap<>();
    private final Map<String, JsonArray> records = new HashMap<>();
    private final List<JsonObject> sms = new ArrayList<>();
    private JsonObject serviceItems = new JsonObject();
    private boolean onlinePayment;
    private long nextId = 1;

    ServiceDesk(BackendServer server) {
        this.server = server;
        serviceItems.add("nextLevel", new JsonArray());
    }

    // ---- in-process API ----

    /** A new people record (ppl_name, ppl_tel, staff_skill_level for staff, money ...); its id. */
    public long addPeople(JsonObject fields) {
        synchronized (server) {
            JsonObject p = fields.deepCopy();
            p.addProperty("id", nextId++);
            if (!p.has("money")) {
                p.addProperty("money", 0);
            }
            people.put(p.get("id").getAsLong(), p);
            return p.get("id").getAsLong();
        }
    }

    /** The live record, for an operator's changes (balance, vip_due_time, busy status ...). */
    public JsonObject people(long id) {
        synchronized (server) {
            return people.get(id);
        }
    }

    /** Makes the account the person's own (UserInfo.people_id) with the given user_category. */
    public void linkPeople(long uid, long pplId, int userCategory) {
        synchronized (server) {
            BackendServer.User u = server.users.get(uid);
            u.people_id = pplId;
            u.user_category = userCategory;
            u.user_sub_category = integer(people.get(pplId), "ppl_type_sub");
        }
    }

    /** The person's QR code (and the code printed under it), made on first asking. */
    public String qrCode(long pplId) {
        synchronized (server) {
            for (Map.Entry<String, Long> e : qrCodes.entrySet()) {
                if (e.getValue() == pplId) {
                    return e.getKey();
                }
            }
            String code = "QM" + server.digits(12);
            qrCodes.put(code, pplId);
            return code;
        }
    }

    /** A blank NFC card issued to the service (not yet bound to anyone). */
    public void addCard(String internalId, String cardNumber) {
        synchronized (server) {
            JsonObject card = new JsonObject();
            card.addProperty("id", nextId++);
            card.addProperty("nfc_internal_id", internalId);
            card.addProperty("nfc_card_number", cardNumber);
            card.addProperty("nfc_card_status", 0);
            card.addProperty("people_id", 0);
            cards.put(internalId, card);
        }
    }

    /** A product in the catalogue (name, nowPrice, catalogName, parentCatalogName); its id. */
    public long addProduct(JsonObject product) {
        synchronized (server) {
            JsonObject p = product.deepCopy();
            p.addProperty("id", nextId++);
            products.put(p.get("id").getAsLong(), p);
            return p.get("id").getAsLong();
        }
    }

    /** An order placed for the person outside the app (web shop, operator): new, not dispatched. */
    public long placeOrder(long pplId, long productId, int num) {
        synchronized (server) {
            return num(newOrder(people.get(pplId), products.get(productId), num), "id");
        }
    }

    public JsonObject order(long id) {
        synchronized (server) {
            return orders.get(id);
        }
    }

    /** The user's medication list (MedicationBean as JSON), as a doctor enters it. */
    public void setMedication(long uid, JsonArray list) {
        synchronized (server) {
            medications.put(uid, list.deepCopy());
        }
    }

    /** The long-care items planned for the person (LongCareItem as JSON). */
    public void setCarePlan(long pplId, JsonArray items) {
        synchronized (server) {
            carePlans.put(pplId, items.deepCopy());
        }
    }

    /** The long-care service item tree (LongCareItemTreeNode as JSON). */
    public void setServiceItems(JsonObject root) {
        synchronized (server) {
            serviceItems = root.deepCopy();
        }
    }

    /** Lets the online payment services sign top-ups (they answer "not available" until then). */
    public void enableOnlinePayment() {
        synchronized (server) {
            onlinePayment = true;
        }
    }

    /** The payment service reports the top-up paid: the person's balance grows; false if unknown or paid. */
    public boolean confirmTopUp(String tradeNo) {
        synchronized (server) {
            JsonObject t = topUps.get(tradeNo);
            if (t == null || t.get("paid").getAsBoolean()) {
                return false;
            }
            t.addProperty("paid", true);
            JsonObject p = people.get(num(t, "people_id"));
            p.addProperty("money", dbl(p, "money") + dbl(t, "trans_amount"));
            String channel = str(t, "channel") + "_top_up_amount";
            p.addProperty(channel, dbl(p, channel) + dbl(t, "trans_amount"));
            return true;
        }
    }

    /** The SMS the server has sent (phonenum, content, sender_uid). */
    public List<JsonObject> sms() {
        synchronized (server) {
            return new ArrayList<>(sms);
        }
    }

    /** What the user uploaded or was sent on this path (records, logs, pushes, comments). */
    public JsonArray records(long uid, String path) {
        synchronized (server) {
            JsonArray list = records.get(uid + path);
            return list == null ? new JsonArray() : list.deepCopy();
        }
    }

    // ---- paths (called with the server's lock held) ----

    JsonElement route(String path, BackendServer.User me, JsonObject o) {
        switch (path) {
            case "/app/user/addOrder": return addOrder(me, o);
            case "/app/user/getorderlist":
                return orderPage(o, order -> mine(order, me) && integer(order, "order_status") == integer(o, "order_status"));
            case "/app/user/getneworderlist": return orderPage(o, order -> integer(order, "order_status") == NEW);
            case "/app/user/getselforderlist":
                return filter(orders.values(), order -> me.people_id != 0 && num(order, "ppl_id") == me.people_id);
            case "/app/user/getServicePackageOrderList":
                return filter(orders.values(), order -> integer(order, "order_status") == NEW
                        && (num(o, "ppl_id") == 0 || num(order, "ppl_id") == num(o, "ppl_id")) && named(order, "product_name", str(o, "product_name")));
            case "/app/user/getPurchaseList": return purchases(o);
            case "/app/user/acceptorder":
                assign(status(order(o, "order_id"), NEW), self(me), false);
                return null;
            case "/app/user/completeorder":
                complete(status(order(o, "order_id"), ASSIGNED), o);
                return null;
            case "/app/user/longcare/completenurseorder": {
                JsonObject order = status(order(o, "order_id"), ASSIGNED);
                if (people.containsKey(num(o, "staffId"))) {
                    assign(order, people.get(num(o, "staffId")), false);
                }
                complete(order, o);
                return null;
            }
            case "/app/user/updateorder": return updateOrder(o);
            case "/app/user/redispatchorder": {
                JsonObject order = order(o, "order_id");
                if (integer(order, "order_status") != NEW) {
                    status(order, ASSIGNED);
                }
                assign(order, staff(num(o, "staffId")), true);
                copy(o, order, "order_note");
                return null;
            }
            case "/app/user/queryeordercurrentstatus": return startResult(order(o, "id"));
            case "/app/user/payorder": return pay(me, o, integer(o, "payWay"));
            case "/app/user/nfcpay": return pay(me, o, 3);
            case "/app/user/paymentvericoderequest": {
                JsonObject order = order(o, "orderId");
                if (str(o, "phoneNum") == null || !str(o, "phoneNum").equals(str(order, "contact_phone"))) {
                    throw new Refusal(PAY_PHONE_WRONG);
                }
                String code = server.digits(6);
                payCodes.put(num(order, "id"), code);
                sendSms(me.id, str(o, "phoneNum"), "Payment code " + code + " for order " + str(order, "order_no"));
                return new JsonObject();
            }
            case "/app/user/evaluateOrder": {
                JsonObject order = status(order(o, "order_id"), COMPLETED);
                order.addProperty("service_evaluation", integer(o, "service_evaluation"));
                return null;
            }
            case "/app/user/getuserlistbyorderno": {
                JsonObject order = order(o, "order_id");
                JsonArray list = new JsonArray();
                for (BackendServer.User u : server.users.values()) {
                    if (u.people_id == num(order, "ppl_id") || (u.user_tel != null && u.user_tel.equals(str(order, "contact_phone")))) {
                        list.add(server.userJson(u));
                    }
                }
                return list;
            }
            case "/app/user/getavailablestafflist":
            case "/app/user/longcare/getcareworkerlist": return staffList(o);
            case "/app/user/longcare/getpeoplelongcareplaninfot": {
                JsonObject plan = new JsonObject();
                plan.add("itemList", carePlans.containsKey(num(o, "id")) ? carePlans.get(num(o, "id")) : new JsonArray());
                return plan;
            }
            case "/app/user/longcare/getserviceitemlist": return serviceItems;
            case "/app/user/getFriendPeopleList": {
                JsonArray list = new JsonArray();
                for (Long friend : me.friends.keySet()) {
                    BackendServer.User f = server.users.get(friend);
                    if (f != null && people.containsKey(f.people_id) && !list.contains(people.get(f.people_id))) {
                        list.add(people.get(f.people_id));
                    }
                }
                return list;
            }
            case "/app/user/getselfpeopleinfo": {
                JsonObject info = self(me).deepCopy();
                if (people.containsKey(num(info, "merchant_id"))) {
                    info.add("ppl_merchant_info", people.get(num(info, "merchant_id")));
                }
                return info;
            }
            case "/app/user/getStatus": return self(me);
            case "/app/user/updateStatus":
                self(me).addProperty("ppl_busy_status", integer(o, "ppl_busy_status"));
                return null;
            case "/app/user/getPeopleCard":
            case "/app/user/nfcpeoplecardquery": {
                String internal = str(o, "nfc_internal_id");
                JsonObject p = people.get(internal != null ? num(card(internal, true), "people_id") : num(o, "people_id"));
                if (p == null) {
                    throw new Refusal(CARD_NOT_FOUND);
                }
                JsonObject pc = peopleCard(p);
                if (path.equals("/app/user/nfcpeoplecardquery")) {
                    // NFCDetailBean reads these as whole numbers; the exact balance is in ppl_trans_summary
                    for (String f : new String[]{"money", "cash_top_up_amount", "card_top_up_amount", "wechat_top_up_amount", "alipay_top_up_amount"}) {
                        if (pc.has(f)) {
                            pc.addProperty(f, (long) dbl(pc, f));
                        }
                    }
                }
                return pc;
            }
            case "/app/user/getPeopleInfoByQR": return qrPeople(o);
            case "/app/user/QRcodesubmit": {
                JsonObject p = qrPeople(o);
                me.people_id = num(p, "id");
                me.bind_type = 1;
                me.service_provider_flag = integer(p, "service_provider_flag");
                JsonObject result = new JsonObject();
                result.addProperty("service_code", me.service_provider_flag);
                return result;
            }
            case "/app/user/getpeoplevipinfo": {
                JsonObject p = people.get(num(o, "peopleId") != 0 ? num(o, "peopleId") : me.people_id);
                if (p == null) {
                    throw new Refusal(BackendServer.FAILED);
                }
                JsonObject vip = new JsonObject();
                String due = str(p, "vip_due_time");
                vip.addProperty("vip_status", due != null && due.compareTo(now().substring(0, 10)) >= 0 ? 2 : 1);
                vip.addProperty("vip_due_time", due);
                vip.addProperty("balance", dbl(p, "money"));
                return vip;
            }
            case "/app/user/nfccardinfoquery": return cardJson(card(str(o, "nfc_internal_id"), false));
            case "/app/user/nfccardbind": {
                JsonObject card = card(str(o, "nfc_internal_id"), false);
                if (!people.containsKey(num(o, "people_id"))
                        || (num(card, "people_id") != 0 && num(card, "people_id") != num(o, "people_id"))) {
                    throw new Refusal(BackendServer.FAILED);
                }
                card.addProperty("people_id", num(o, "people_id"));
                card.addProperty("nfc_card_status", 1);
                card.addProperty("nfc_bind_time", now());
                card.addProperty("operator_id", me.id);
                card.addProperty("operator_name", me.user_name);
                copy(o, card, "nfc_pass_word");
                return null;
            }
            case "/app/user/getProductList":
                return filter(products.values(), p -> named(p, "name", str(o, "name")));
            case "/app/user/getMedication":
                return medications.containsKey(me.id) ? medications.get(me.id) : new JsonArray();
            case "/app/user/closeMedication":
                medications.remove(me.id);
                return null;
            case "/app/user/sendsms":
                if (str(o, "phonenum") == null || str(o, "phonenum").isEmpty()) {
                    throw new Refusal(BackendServer.FAILED);
                }
                sendSms(me.id, str(o, "phonenum"), str(o, "content"));
                return null;
            case "/app/user/sendmsg":
                if (!server.users.containsKey(num(o, "uid"))) {
                    throw new Refusal(BackendServer.FAILED);
                }
                o.addProperty("sender_uid", me.id);
                record(num(o, "uid"), path, o);
                return null;
            case "/app/user/uploadwdlist":
                records.remove(me.id + path);
                record(me.id, path, o);
                return null;
            case "/app/user/uploadwdrecordlist":
            case "/app/user/uploadvideohistory":
            case "/app/user/uploadmissedcall":
            case "/app/user/uploadlocationinfo":
            case "/app/user/uploadDeviceAlarms":
            case "/app/user/uploadVideoCall":
            case "/app/user/uploadVideoCallList":
            case "/app/user/comment":
                record(me.id, path, o);
                return null;
            case "/app/user/alipaySign":
            case "/app/user/wechatprepay": return topUp(me, o, path.endsWith("alipaySign") ? "alipay" : "wechat");
            default:
                throw new Refusal(404);
        }
    }

    // ---- orders ----

    private JsonElement addOrder(BackendServer.User me, JsonObject o) {
        JsonObject staff = self(me);
        int done = 0, failed = 0;
        for (JsonElement e : array(o, "orderList")) {
            JsonObject req = e.getAsJsonObject();
            if (people.containsKey(num(req, "ppl_id")) && products.containsKey(num(req, "product_id"))) {
                JsonObject order = newOrder(people.get(num(req, "ppl_id")), products.get(num(req, "product_id")),
                        Math.max(1, integer(req, "product_num")));
                order.addProperty("create_operator_name", me.user_name);
                copy(req, order, "pay_way");
                assign(order, staff, false);
                done++;
            } else {
                failed++;
            }
        }
        for (JsonElement e : array(o, "accpetList")) {
            JsonObject order = orders.get(num(e.getAsJsonObject(), "id"));
            if (order != null && integer(order, "order_status") == NEW) {
                assign(order, staff, false);
                done++;
            } else {
                failed++;
            }
        }
        if (failed > 0) {
            throw new Refusal(done > 0 ? PORTION_SUCCESS : ORDER_STATUS);
        }
        return null;
    }

    private JsonObject newOrder(JsonObject p, JsonObject product, int num) {
        JsonObject order = new JsonObject();
        long id = nextId++;
        order.addProperty("id", id);
        order.addProperty("order_no", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
        order.addProperty("order_status", NEW);
        order.addProperty("order_type", 1);
        order.addProperty("order_level", 1);
        order.add("ppl_id", p.get("id"));
        order.add("ppl_name", p.get("ppl_name"));
        order.add("contact_phone", p.get("ppl_tel"));
        order.add("product_id", product.get("id"));
        order.add("product_name", product.get("name"));
        order.add("service_item_name", product.get("parentCatalogName"));
        order.add("service_type_name", product.get("catalogName"));
        double price = Double.parseDouble(str(product, "nowPrice").replace("￥", ""));
        order.addProperty("product_price", price);
        order.addProperty("product_num", num);
        order.addProperty("amount", price * num);
        order.addProperty("pay_status", UNPAID);
        order.addProperty("pay_way", 3); // paid at the end from the person's balance, as the form's orders
        order.addProperty("create_time_str", now());
        orders.put(id, order);
        return order;
    }

    /** Gives the order to the staff member; a dispatch waits for the staff member's acceptance. */
    private void assign(JsonObject order, JsonObject staff, boolean dispatched) {
        order.addProperty("order_status", ASSIGNED);
        order.add("service_personnel_id", staff.get("id"));
        order.add("service_personnel_name", staff.get("ppl_name"));
        order.add("service_personnel_tel", staff.get("ppl_tel"));
        order.addProperty("orderDispatchAcceptEnableConfig", dispatched ? 1 : 2);
        order.addProperty("dispatch_accept_status", dispatched ? 0 : 1);
    }

    private void complete(JsonObject order, JsonObject o) {
        order.addProperty("order_status", COMPLETED);
        order.addProperty("service_completion_time_str", now());
        copy(o, order, "order_note", "itemList");
    }

    /** updateorder: a new planned time (OrderInfo), the start of service (1) or a dispatch accepted (2). */
    private JsonElement updateOrder(JsonObject o) {
        JsonObject order = status(order(o, "order_id"), ASSIGNED);
        if (!o.has("updateType")) {
            order.add("service_plan_time_str", o.get("service_plan_time"));
        } else if (integer(o, "updateType") == 2) {
            order.addProperty("dispatch_accept_status", 1);
        } else {
            if (str(o, "nfcInternalID") != null && num(card(str(o, "nfcInternalID"), true), "people_id") != num(order, "ppl_id")) {
                throw new Refusal(CARD_NOT_OWNER);
            }
            if (!order.has("service_start_time_str")) {
                order.addProperty("service_start_time_str", now());
            }
            copy(o, order, "itemList");
        }
        return startResult(order);
    }

    /** StaffUpdateOrderResult: service_start_time is "" until the service starts. */
    private JsonObject startResult(JsonObject order) {
        JsonObject result = new JsonObject();
        result.add("id", order.get("id"));
        result.add("order_status", order.get("order_status"));
        result.addProperty("service_start_time", order.has("service_start_time_str") ? str(order, "service_start_time_str") : "");
        return result;
    }

    /** payorder: 3 card and password, 4 the person's QR code, 5 SMS payment code (all from the person's balance); others paid already. */
    private JsonElement pay(BackendServer.User me, JsonObject o, int way) {
        JsonObject order = order(o, "orderID");
        JsonObject p = people.get(num(order, "ppl_id"));
        if (integer(order, "order_status") == CANCELLED || integer(order, "pay_status") == PAID) {
            throw new Refusal(ORDER_STATUS);
        }
        double amount = integer(o, "isChanged") == 1 ? dbl(o, "changedAmount") : dbl(order, "amount");
        if (way == 3) {
            JsonObject card = card(str(o, "nfcInternalID"), true);
            if (num(card, "people_id") != num(order, "ppl_id")) {
                throw new Refusal(CARD_NOT_OWNER);
            }
            if (str(card, "nfc_pass_word") == null || str(card, "nfc_pass_word").isEmpty()) {
                throw new Refusal(NFC_PASSWORD_NOT_SET);
            }
            if (!str(card, "nfc_pass_word").equals(str(o, "password"))) {
                throw new Refusal(NFC_PASSWORD_WRONG);
            }
        } else if (way == 4) {
            Long owner = qrCodes.get(str(o, "QRCodeContent"));
            if (owner == null) {
                throw new Refusal(QR_INVALID);
            }
            if (owner != num(order, "ppl_id")) {
                throw new Refusal(QR_NOT_MATCH);
            }
        } else if (way == 5) {
            String code = payCodes.get(num(order, "id"));
            if (code == null) {
                throw new Refusal(PAY_CODE_ORDER);
            }
            if (!code.equals(str(o, "paymentVeriCode"))) {
                throw new Refusal(PAY_CODE_WRONG);
            }
            payCodes.remove(num(order, "id"));
        }
        if (way >= 3 && way <= 5) {
            if (dbl(p, "money") < amount) {
                throw new Refusal(CARD_BALANCE);
            }
            p.addProperty("money", Math.round((dbl(p, "money") - amount) * 100) / 100.0);
        }
        if (integer(o, "isChanged") == 1) {
            order.addProperty("changed_amount", amount);
            order.add("change_amount_reason", o.get("changedNote"));
        }
        copy(o, order, "order_text", "order_images_file", "order_audio_file", "itemList", "longCarePlan");
        if (way != 0) {
            order.addProperty("pay_way", way);
        }
        order.addProperty("pay_status", PAID);
        if (integer(order, "order_status") != COMPLETED) {
            complete(order, new JsonObject());
        }
        return null;
    }

    /** The person's orders not yet paid (ServicePackagePurchaseRecordInfo). */
    private JsonElement purchases(JsonObject o) {
        JsonArray list = new JsonArray();
        for (JsonObject order : orders.values()) {
            if ((num(o, "ppl_id") == 0 || num(order, "ppl_id") == num(o, "ppl_id")) && integer(order, "pay_status") != PAID
                    && integer(order, "order_status") != CANCELLED) {
                JsonObject r = new JsonObject();
                r.add("id", order.get("id"));
                r.add("ppl_id", order.get("ppl_id"));
                r.addProperty("complete_status", integer(order, "order_status") == COMPLETED ? 1 : 0);
                r.add("amount", order.get("amount"));
                r.addProperty("actual_amount", order.has("changed_amount") ? dbl(order, "changed_amount") : dbl(order, "amount"));
                list.add(r);
            }
        }
        return list;
    }

    /** {result, totalCount}: newest first, pageSize 0 for all. */
    private JsonElement orderPage(JsonObject o, Predicate<JsonObject> which) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : orders.values()) {
            if (which.test(order)) {
                found.add(0, order);
            }
        }
        int size = integer(o, "pageSize"), from = size > 0 ? (Math.max(1, integer(o, "pageNo")) - 1) * size : 0;
        JsonArray result = new JsonArray();
        for (int i = from; i < found.size() && (size <= 0 || i < from + size); i++) {
            result.add(found.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("result", result);
        page.addProperty("totalCount", found.size());
        return page;
    }

    private JsonObject order(JsonObject o, String idField) {
        JsonObject order = orders.get(num(o, idField));
        if (order == null) {
            throw new Refusal(BackendServer.FAILED);
        }
        return order;
    }

    private static JsonObject status(JsonObject order, int status) {
        if (integer(order, "order_status") != status) {
            throw new Refusal(ORDER_STATUS);
        }
        return order;
    }

    private static boolean mine(JsonObject order, BackendServer.User me) {
        return me.people_id != 0 && num(order, "service_personnel_id") == me.people_id;
    }

    /** Staff free for work ({staffList}: CareWorkerInfo), of the given type, but not the order's own. */
    private JsonElement staffList(JsonObject o) {
        JsonObject order = orders.get(num(o, "order_id"));
        JsonArray list = new JsonArray();
        for (JsonObject p : people.values()) {
            if (integer(p, "staff_skill_level") > 0 && integer(p, "ppl_busy_status") == 0
                    && (integer(o, "ppl_type_sub") == 0 || integer(p, "ppl_type_sub") == integer(o, "ppl_type_sub"))
                    && (order == null || num(order, "service_personnel_id") != num(p, "id"))) {
                list.add(p);
            }
        }
        JsonObject result = new JsonObject();
        result.add("staffList", list);
        return result;
    }

    private JsonObject staff(long id) {
        JsonObject p = people.get(id);
        if (p == null || integer(p, "staff_skill_level") == 0) {
            throw new Refusal(BackendServer.FAILED);
        }
        return p;
    }

    // ---- people, cards, payments ----

    private JsonObject self(BackendServer.User me) {
        JsonObject p = people.get(me.people_id);
        if (p == null) {
            throw new Refusal(BackendServer.FAILED);
        }
        return p;
    }

    private JsonObject qrPeople(JsonObject o) {
        Long id = qrCodes.get(str(o, "QRCodeContent"));
        if (id == null) {
            throw new Refusal(QR_INVALID);
        }
        return people.get(id);
    }

    /** The card by its internal id; bound: only one given to someone. */
    private JsonObject card(String internalId, boolean bound) {
        JsonObject card = internalId == null ? null : cards.get(internalId);
        if (card == null || (bound && num(card, "people_id") == 0)) {
            throw new Refusal(CARD_NOT_FOUND);
        }
        return card;
    }

    private static JsonObject cardJson(JsonObject card) {
        JsonObject c = card.deepCopy();
        c.remove("nfc_pass_word");
        return c;
    }

    /** PeopleCard: the person with their card and balance (ppl_trans_summary). */
    private JsonObject peopleCard(JsonObject p) {
        JsonObject pc = p.deepCopy();
        for (JsonObject card : cards.values()) {
            if (num(card, "people_id") == num(p, "id")) {
                pc.add("ppl_nfccard", cardJson(card));
            }
        }
        JsonObject summary = new JsonObject();
        summary.add("people_id", p.get("id"));
        summary.addProperty("balance", dbl(p, "money"));
        pc.add("ppl_trans_summary", summary);
        return pc;
    }

    /** A top-up through the online payment service: signed (OnlinePaymentAppInfo) and kept unpaid. */
    private JsonElement topUp(BackendServer.User me, JsonObject o, String channel) {
        long pplId = num(o, "people_id") != 0 ? num(o, "people_id") : me.people_id;
        if (!onlinePayment || !people.containsKey(pplId) || dbl(o, "trans_amount") <= 0) {
            throw new Refusal(BackendServer.FAILED);
        }
        String tradeNo = "T" + System.currentTimeMillis() + server.digits(4);
        JsonObject t = new JsonObject();
        t.addProperty("people_id", pplId);
        t.addProperty("trans_amount", dbl(o, "trans_amount"));
        t.addProperty("channel", channel);
        t.addProperty("paid", false);
        topUps.put(tradeNo, t);
        JsonObject info = new JsonObject();
        info.addProperty("orderString", "out_trade_no=" + tradeNo + "&total_amount=" + dbl(o, "trans_amount"));
        info.addProperty("app_id", str(o, "wx_appid"));
        info.addProperty("partner_id", "local");
        info.addProperty("prepay_id", tradeNo);
        info.addProperty("nonce_str", server.digits(16));
        info.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        info.addProperty("sign", Integer.toHexString((tradeNo + info.get("nonce_str").getAsString()).hashCode()));
        return info;
    }

    private void sendSms(long from, String phone, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("phonenum", phone);
        m.addProperty("content", content);
        m.addProperty("sender_uid", from);
        sms.add(m);
    }

    private void record(long uid, String path, JsonObject o) {
        if (!records.containsKey(uid + path)) {
            records.put(uid + path, new JsonArray());
        }
        records.get(uid + path).add(o);
    }

    // ---- helpers ----

    private static JsonArray filter(Iterable<JsonObject> all, Predicate<JsonObject> which) {
        JsonArray list = new JsonArray();
        for (JsonObject o : all) {
            if (which.test(o)) {
                list.add(o);
            }
        }
        return list;
    }

    private static boolean named(JsonObject o, String field, String part) {
        return part == null || (str(o, field) != null && str(o, field).contains(part));
    }

    private static void copy(JsonObject from, JsonObject to, String... fields) {
        for (String f : fields) {
            if (from.has(f) && !from.get(f).isJsonNull()) {
                to.add(f, from.get(f));
            }
        }
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    private static String str(JsonObject o, String name) {
        return BackendServer.str(o, name);
    }

    private static long num(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsLong() : 0;
    }

    private static int integer(JsonObject o, String name) {
        return (int) num(o, name);
    }

    private static double dbl(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsDouble() : 0;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
