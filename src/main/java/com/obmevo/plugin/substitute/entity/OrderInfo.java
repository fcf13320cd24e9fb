/*
 * Mutable holder of order values passed around as one object: order id and number as strings,
 * status, level, payment and service codes as ints, contact and distribution text, a staff id, a
 * notice receiver type and paging values. Getters and setters copy values straight in and out with
 * no checks. Nearly every numeric field is a primitive, so unset values read 0 and cannot be told
 * from an explicit 0; only pageNo and pageSize start elsewhere, at 1 and 5.
 */
package com.obmevo.plugin.substitute.entity;

public class OrderInfo {
    /**
     * order_id is a String here while OrderBasicInfoWeb keeps its id as a long, so moving between
     * the two needs a conversion that this class does not perform.
     */
    private String order_id;
    private String order_no;
    private int pay_way;  //支付方式
    private int pay_status; //支付状态
    private String distribution_community; // 配送小区
    /**
     * Held as text, not as a Date, so its format is whatever the caller supplied; nothing here
     * parses or checks it.
     */
    private String service_plan_time; // 计划上门
    private int service_item; // 服务项目
    private int service_type;

    public long getStaffId() {
        return staffId;
    }

    public void setStaffId(long staffId) {
        this.staffId = staffId;
    }

    private long staffId;
    /**
     * These defaults hold only until the setters are called: a new object reports pageNo 1 and
     * pageSize 5, and setPageNo(0) or a negative size is stored as given with no range check.
     */
    private int pageNo=1;
    private int pageSize=5;

    public String getOrder_note() {
        return order_note;
    }

    public void setOrder_note(String order_note) {
        this.order_note = order_note;
    }

    public int getOrder_noti_receiver_type() {
        return order_noti_receiver_type;
    }

    public void setOrder_noti_receiver_type(int order_noti_receiver_type) {
        this.order_noti_receiver_type = order_noti_receiver_type;
    }

    private int order_noti_receiver_type;//通知对象类型
    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    private String product_name; //商品名称

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getService_plan_time() {
        return service_plan_time;
    }

    public void setService_plan_time(String service_plan_time) {
        this.service_plan_time = service_plan_time;
    }

    public String getService_evaluation() {
        return service_evaluation;
    }

    public void setService_evaluation(String service_evaluation) {
        this.service_evaluation = service_evaluation;
    }

    /**
     * A String here, whereas OrderBasicInfoWeb stores service_evaluation as an Integer, so values
     * need converting between the two types.
     */
    private String service_evaluation;

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    private int order_status; //订单状态
    private int order_level;// 订单紧急程度

    public int getOrder_level() {
        return order_level;
    }

    public void setOrder_level(int order_level) {
        this.order_level = order_level;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public String getDistribution_street() {
        return distribution_street;
    }

    public void setDistribution_street(String distribution_street) {
        this.distribution_street = distribution_street;
    }

    public String getDistribution_community() {
        return distribution_community;
    }

    public void setDistribution_community(String distribution_community) {
        this.distribution_community = distribution_community;
    }

    public int getPay_way() {
        return pay_way;
    }

    public void setPay_way(int pay_way) {
        this.pay_way = pay_way;
    }

    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public int getService_item() {
        return service_item;
    }

    public void setService_item(int service_item) {
        this.service_item = service_item;
    }

    public int getService_type() {
        return service_type;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    public int getCreate_operator_id() {
        return create_operator_id;
    }

    public void setCreate_operator_id(int create_operator_id) {
        this.create_operator_id = create_operator_id;
    }

    private String contact_phone;    // 联系电话
    private String distribution_street; // 配送街道

    /**
     * An int, unlike the long staffId, so it cannot hold a value above Integer.MAX_VALUE.
     */
    private int create_operator_id;
    private String order_note; //订单说明
}
