/*
 * Carries everything one order payment needs, held in plain fields behind getters and setters.
 * That covers the order and staff ids, the payment way and credentials, optional amount changes
 * and attachments, and the long-care items and plan. No method validates, copies or combines
 * values, so callers are responsible for keeping related fields, such as isChanged and
 * changedAmount, in step.
 */
package com.obmevo.plugin.substitute.common;

import com.obmevo.plugin.substitute.entity.LongCareItem;
import com.obmevo.plugin.substitute.entity.LongCarePlan;

import java.util.List;

public class PayOrderInfo {

    /**
     * These are the values meant for isChanged. The field is a plain int, so setIsChanged accepts
     * any value, and a new object starts at 0, which equals IS_CHANGED_NO.
     */
    public final static int IS_CHANGED_NO = 0;
    public final static int IS_CHANGED_YES = 1;

    private long orderID;
    /**
     * payWay is an int with no constants defined here; it reads 0 until set.
     */
    private int payWay;
    private String nfcInternalID;
    /**
     * A boxed Double, so it is null until set, and unboxing it into a double without a check
     * throws NullPointerException. Whether the amount applies is signalled separately by
     * isChanged.
     */
    private Double changedAmount;
    private String changedNote;
    private int isChanged;
    /**
     * The password is stored and returned as given; this class does no checking on it or on
     * paymentVeriCode.
     */
    private String password;
    private String order_audio_file;
    private String order_images_file;
    private String order_text;
    /**
     * The list reference is stored and returned as is, so edits made through getItemList change
     * the list this object holds. It is null until set.
     */
    private List<LongCareItem> itemList;
    private long staffId;

    /**
     * The plan is null until set and is stored independently of itemList.
     */
    private LongCarePlan longCarePlan;

    /**
     * This field and paymentVeriCode have package-private access, not private, so classes in this
     * package can read and write them directly, bypassing the accessors.
     */
    String QRCodeContent;

    public String getQRCodeContent() {
        return QRCodeContent;
    }

    public void setQRCodeContent(String QRCodeContent) {
        this.QRCodeContent = QRCodeContent;
    }

    String paymentVeriCode;

    public String getPaymentVeriCode() {
        return paymentVeriCode;
    }

    public void setPaymentVeriCode(String paymentVeriCode) {
        this.paymentVeriCode = paymentVeriCode;
    }


    public long getOrderID() {
        return orderID;
    }

    public void setOrderID(long orderID) {
        this.orderID = orderID;
    }

    public int getPayWay() {
        return payWay;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public String getNfcInternalID() {
        return nfcInternalID;
    }

    public void setNfcInternalID(String nfcInternalID) {
        this.nfcInternalID = nfcInternalID;
    }

    public Double getChangedAmount() {
        return changedAmount;
    }

    public void setChangedAmount(Double changedAmount) {
        this.changedAmount = changedAmount;
    }

    public String getChangedNote() {
        return changedNote;
    }

    public void setChangedNote(String changedNote) {
        this.changedNote = changedNote;
    }

    public int getIsChanged() {
        return isChanged;
    }

    public void setIsChanged(int isChanged) {
        this.isChanged = isChanged;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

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


    public String getOrder_text() {
        return order_text;
    }

    public void setOrder_text(String order_text) {
        this.order_text = order_text;
    }

    public List<LongCareItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<LongCareItem> itemList) {
        this.itemList = itemList;
    }

    public long getStaffId() {
        return staffId;
    }

    public void setStaffId(long staffId) {
        this.staffId = staffId;
    }

    public LongCarePlan getLongCarePlan() {
        return longCarePlan;
    }

    public void setLongCarePlan(LongCarePlan longCarePlan) {
        this.longCarePlan = longCarePlan;
    }
}
