/*
 * Flat mutable record of one order: identity and status codes, the person and address it concerns,
 * payment, service timing, price changes, the product bought, and complaint, refund and after-sale
 * state. Fields are filled through setters and read back unchanged, and no method computes one
 * field from another, so Date values and their _str twins, amount and changed_amount, or ids and
 * their names agree only if callers set them together. Wrapper-typed fields start as null while
 * int, long and double fields start at zero, which decides whether "not set" can be told apart
 * from a real zero.
 */
package com.obmevo.plugin.substitute.entity;

import java.util.Date;
import java.util.List;

public class OrderBasicInfoWeb {
    /**
     * Primitive long, so a record whose id was never set reads 0 rather than null.
     */
    private long id;
    private String order_no; // 订单编号
    /**
     * Integer, so null can mark an unknown status; the status codes themselves are not defined in
     * this class.
     */
    private Integer order_status; // 订单状态
    /**
     * ppl_id is a long defaulting to 0, while the name and the three address levels below are
     * Strings defaulting to null.
     */
    private long ppl_id;
    private String ppl_name;
    private String ppl_address_l1;
    private String ppl_address_l2;
    private String ppl_address_l3;
    /**
     * Images and audio are held as plain strings; the class neither parses nor checks their
     * format.
     */
    private String order_images_file;
    private String order_audio_file;
    private String contact_phone;    // 联系电话
    private String distribution_street;
    private String distribution_community;

    private String create_operator_name;

    private String distribution_address; // 配送地址
    /**
     * pay_way, pay_status, service_item and service_type are Integer codes whose values are not
     * defined here, and null means not yet filled.
     */
    private Integer pay_way; // 支付方式
    private Integer pay_status; // 支付状态
    private Integer service_item; // 服务项目
    private Integer service_type; // 服务类型
    private Double amount; // 订单金额
    private Date create_time; // 创建时间
    /**
     * Each Date field here has a separately stored _str string, and nothing in the class formats
     * one from the other, so updating only the Date leaves its string unchanged.
     */
    private String create_time_str;
    private Date service_plan_time; // 计划上门
    private String service_plan_time_str;
    private Date service_start_time; // 开始时间
    private String service_start_time_str;
    private Date service_completion_time; // 完成时间
    private String service_completion_time_str;
    private String service_personnel_name;
    /**
     * A Long, unlike the primitive ppl_id, so an order with no assigned staff can keep null here.
     */
    private Long service_personnel_id;

    private Integer order_level; // 紧急程度
    private String order_note;

    /**
     * changed_amount and amount are independent Doubles: setting a changed price does not alter
     * amount, so readers must decide which one applies.
     */
    private Double changed_amount;   // 改价金额
    private String change_amount_reason;   // 改价原因
    private String undo_reason;     // 取消原因


    private String order_text;  //订单说明
    /**
     * order_type and deal_with_type are primitive ints, so an unset value reads 0 and cannot be
     * told from a real code 0.
     */
    private int order_type; // 订单类型
    private int deal_with_type; // 处理类型

    /**
     * Nullable Integer behind an int getter and two setter overloads; the getter reports null as
     * 0.
     */
    private Integer visitCount;

    /**
     * effective_service_duration and itemList, like the dispatch, complaint, refund and after-sale
     * fields below, have package access, so other classes in this package can read or replace them
     * without the accessors.
     */
    double effective_service_duration;
    /**
     * Same List<LongCareItem> type that OrderStartBean carries; getItemList returns this
     * reference, so a caller that edits the returned list edits this order's items.
     */
    List<LongCareItem> itemList;

    /**
     * product_price and product_num are stored side by side but never multiplied here: setting
     * price 20.0 and num 3 changes neither amount nor any other field.
     */
    private Double product_price; //服务商品单价
    private Integer product_num;  //这笔订单所属的服务商品的数量
    private Long product_id;    //服务商品Id
    private String product_picture; //商品图片url
    private String product_name;    //商品名称
    private String service_item_name;        //服务项目名称
    private String service_type_name;        //服务类型名称

    /**
     * Integer, so an order not yet rated can hold null instead of a rating value.
     */
    private Integer service_evaluation; //服务完成以后客户填写的评价等级

    /**
     * The CONFIG_ constants below give 1 for YES and 2 for NO, but this field defaults to 0, which
     * equals neither, so an object whose config was never set matches no constant.
     */
    int orderDispatchAcceptEnableConfig;
    public static final int CONFIG_ORDER_DISPATCH_ACCEPT_ENABLED_YES=1;
    public static final int CONFIG_ORDER_DISPATCH_ACCEPT_ENABLED_NO=2;
    /**
     * Unlike the config field, its default 0 equals ORDER_DISPATCH_ACCEPT_STATUS_NO, so a record
     * never updated reads as the NO status; YES is 1.
     */
    int dispatch_accept_status;
    public static final int ORDER_DISPATCH_ACCEPT_STATUS_NO=0;
    public static final int ORDER_DISPATCH_ACCEPT_STATUS_YES=1;

    /**
     * Status ints default to 0 while their ids are Longs defaulting to null, so a record can show
     * status 0 with no complaint or refund id, and callers must check an id for null before
     * unboxing it.
     */
    int complaint_status;//投诉一般状态
    Long complain_id;//投诉Id
    int refund_status;//退款一般状态
    Long refund_id;//退款Id
    /**
     * Boolean wrapper, so null means not determined and unboxing it to a boolean throws
     * NullPointerException. Its accessors are named getAfterSaleServiceExpired and
     * setAfterSaleServiceExpired, so JavaBeans introspection sees the property as
     * afterSaleServiceExpired, not isAfterSaleServiceExpired.
     */
    Boolean isAfterSaleServiceExpired;
    /**
     * Kept as a String rather than a Date, so no parsing or time-zone handling happens in this
     * class.
     */
    String afterSaleExpireTime;//售后服务时间
    /**
     * Private, unlike the package-access fields just above it, so it is reachable only through its
     * accessors at the end of the class.
     */
    private String service_personnel_tel;
    public Boolean getAfterSaleServiceExpired() {
        return isAfterSaleServiceExpired;
    }

    public void setAfterSaleServiceExpired(Boolean afterSaleServiceExpired) {
        isAfterSaleServiceExpired = afterSaleServiceExpired;
    }

    public String getAfterSaleExpireTime() {
        return afterSaleExpireTime;
    }

    public void setAfterSaleExpireTime(String afterSaleExpireTime) {
        this.afterSaleExpireTime = afterSaleExpireTime;
    }

    public Long getRefund_id() {
        return refund_id;
    }

    public void setRefund_id(Long refund_id) {
        this.refund_id = refund_id;
    }

    public int getRefund_status() {
        return refund_status;
    }

    public void setRefund_status(int refund_status) {
        this.refund_status = refund_status;
    }

    public Long getComplain_id() {
        return complain_id;
    }

    public void setComplain_id(Long complain_id) {
        this.complain_id = complain_id;
    }

    public int getComplaint_status() {
        return complaint_status;
    }

    public void setComplaint_status(int complaint_status) {
        this.complaint_status = complaint_status;
    }

    public int getDispatch_accept_status() {
        return dispatch_accept_status;
    }

    public void setDispatch_accept_status(int dispatch_accept_status) {
        this.dispatch_accept_status = dispatch_accept_status;
    }

    public int getOrderDispatchAcceptEnableConfig() {
        return orderDispatchAcceptEnableConfig;
    }

    public void setOrderDispatchAcceptEnableConfig(int orderDispatchAcceptEnableConfig) {
        this.orderDispatchAcceptEnableConfig = orderDispatchAcceptEnableConfig;
    }

    public List<LongCareItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<LongCareItem> itemList) {
        this.itemList = itemList;
    }

    public double getEffective_service_duration() {
        return effective_service_duration;
    }

    public void setEffective_service_duration(double effective_service_duration) {
        this.effective_service_duration = effective_service_duration;
    }

    public int getOrder_type() { return order_type; }
    public void setOrder_type(int order_type) {this.order_type = order_type;}
    public String getOrder_text() {return order_text;}
    public void setOrder_text(String order_text) {this.order_text = order_text;}

    public String getOrder_images_file() {
        return order_images_file;
    }

    public void setOrder_images_file(String order_images_file) {
        this.order_images_file = order_images_file;
    }

    public String getOrder_audio_file() {
        return order_audio_file;
    }

    public void setOrder_audio_file(String order_audio_file) {
        this.order_audio_file = order_audio_file;
    }

    public Double getProduct_price() {
        return product_price;
    }

    public void setProduct_price(Double product_price) {
        this.product_price = product_price;
    }

    public Integer getProduct_num() {
        return product_num;
    }

    public void setProduct_num(Integer product_num) {
        this.product_num = product_num;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public Integer getOrder_status() {
        return order_status;
    }

    public void setOrder_status(Integer order_status) {
        this.order_status = order_status;
    }

    public long getPpl_id() {
        return ppl_id;
    }

    public void setPpl_id(long ppl_id) {
        this.ppl_id = ppl_id;
    }

    public String getPpl_name() {
        return ppl_name;
    }

    public void setPpl_name(String ppl_name) {
        this.ppl_name = ppl_name;
    }

    public String getPpl_address_l1() {
        return ppl_address_l1;
    }

    public void setPpl_address_l1(String ppl_address_l1) {
        this.ppl_address_l1 = ppl_address_l1;
    }

    public String getPpl_address_l2() {
        return ppl_address_l2;
    }

    public void setPpl_address_l2(String ppl_address_l2) {
        this.ppl_address_l2 = ppl_address_l2;
    }

    public String getPpl_address_l3() {
        return ppl_address_l3;
    }

    public void setPpl_address_l3(String ppl_address_l3) {
        this.ppl_address_l3 = ppl_address_l3;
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

    public String getDistribution_address() {
        return distribution_address;
    }

    public void setDistribution_address(String distribution_address) {
        this.distribution_address = distribution_address;
    }

    public Integer getPay_way() {
        return pay_way;
    }

    public void setPay_way(Integer pay_way) {
        this.pay_way = pay_way;
    }

    public Integer getPay_status() {
        return pay_status;
    }

    public void setPay_status(Integer pay_status) {
        this.pay_status = pay_status;
    }

    public Integer getService_item() {
        return service_item;
    }

    public void setService_item(Integer service_item) {
        this.service_item = service_item;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    public String getCreate_operator_name() {
        return create_operator_name;
    }

    public void setCreate_operator_name(String create_operator_name) {
        this.create_operator_name = create_operator_name;
    }


    public Date getService_plan_time() {
        return service_plan_time;
    }

    public void setService_plan_time(Date service_plan_time) {
        this.service_plan_time = service_plan_time;
    }

    public Date getService_start_time() {
        return service_start_time;
    }

    public void setService_start_time(Date service_start_time) {
        this.service_start_time = service_start_time;
    }

    public Date getService_completion_time() {
        return service_completion_time;
    }

    public void setService_completion_time(Date service_completion_time) {
        this.service_completion_time = service_completion_time;
    }

    public String getService_personnel_name() {
        return service_personnel_name;
    }

    public void setService_personnel_name(String service_personnel_name) {
        this.service_personnel_name = service_personnel_name;
    }

    public Integer getOrder_level() {
        return order_level;
    }

    public void setOrder_level(Integer order_level) {
        this.order_level = order_level;
    }

    public String getOrder_note() {
        return order_note;
    }

    public void setOrder_note(String order_note) {
        this.order_note = order_note;
    }

    public Integer getService_type() {
        return service_type;
    }

    public void setService_type(Integer service_type) {
        this.service_type = service_type;
    }

    public Long getService_personnel_id() {
        return service_personnel_id;
    }

    public void setService_personnel_id(Long service_personnel_id) {
        this.service_personnel_id = service_personnel_id;
    }

    public int getDeal_with_type() {
        return deal_with_type;
    }

    public void setDeal_with_type(int deal_with_type) {
        this.deal_with_type = deal_with_type;
    }

    public String getUndo_reason() {
        return undo_reason;
    }

    public void setUndo_reason(String undo_reason) {
        this.undo_reason = undo_reason;
    }

    public Double getChanged_amount() {
        return changed_amount;
    }

    public void setChanged_amount(Double changed_amount) {
        this.changed_amount = changed_amount;
    }

    public String getChange_amount_reason() {
        return change_amount_reason;
    }

    public void setChange_amount_reason(String change_amount_reason) {
        this.change_amount_reason = change_amount_reason;
    }

    public Integer getService_evaluation() {
        return service_evaluation;
    }

    public void setService_evaluation(Integer service_evaluation) {
        this.service_evaluation = service_evaluation;
    }

    /**
     * Unboxes visitCount. While the field is still null this returns 0.
     */
    public int getVisitCount() {
        return visitCount == null ? 0 : visitCount;
    }

    /**
     * An int argument selects this overload and is boxed into the field, so this path can never
     * store null.
     */
    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public String getCreate_time_str() {
        return create_time_str;
    }

    public void setCreate_time_str(String create_time_str) {
        this.create_time_str = create_time_str;
    }

    public String getService_plan_time_str() {
        return service_plan_time_str;
    }

    public void setService_plan_time_str(String service_plan_time_str) {
        this.service_plan_time_str = service_plan_time_str;
    }

    public String getService_start_time_str() {
        return service_start_time_str;
    }

    public void setService_start_time_str(String service_start_time_str) {
        this.service_start_time_str = service_start_time_str;
    }

    public String getService_completion_time_str() {
        return service_completion_time_str;
    }

    public void setService_completion_time_str(String service_completion_time_str) {
        this.service_completion_time_str = service_completion_time_str;
    }

    public Long getProduct_id() {
        return product_id;
    }

    public void setProduct_id(Long product_id) {
        this.product_id = product_id;
    }

    public String getProduct_picture() {
        return product_picture;
    }

    public void setProduct_picture(String product_picture) {
        this.product_picture = product_picture;
    }

    public String getService_item_name() {
        return service_item_name;
    }

    public void setService_item_name(String service_item_name) {
        this.service_item_name = service_item_name;
    }

    public String getService_type_name() {
        return service_type_name;
    }

    public void setService_type_name(String service_type_name) {
        this.service_type_name = service_type_name;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    /**
     * A boxed argument selects this overload and may store null, which getVisitCount then reports
     * as 0; for example setVisitCount(null) followed by getVisitCount() returns 0.
     */
    public void setVisitCount(Integer visitCount) {
        this.visitCount = visitCount;
    }

    public String getService_personnel_tel() {
        return service_personnel_tel;
    }

    public void setService_personnel_tel(String service_personnel_tel) {
        this.service_personnel_tel = service_personnel_tel;
    }
}
