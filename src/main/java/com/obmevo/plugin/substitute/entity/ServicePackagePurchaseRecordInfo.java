/*
 * Holds one service package purchase record: the record and person IDs, the package ID and name,
 * the purchase date, a completion status and two amounts. Each accessor stores or returns its
 * value unchanged.
 */
package com.obmevo.plugin.substitute.entity;

import java.util.Date;

public class ServicePackagePurchaseRecordInfo {
    private long id;
    private long ppl_id;
    private long service_package_id;
    private String service_package_name;
    /**
     * The Date is stored and returned by reference, so a caller who changes it after a get or set
     * also changes this record.
     */
    private Date purchase_date;
    /**
     * complete_status and both amounts are boxed types, so they start null and can stay null to
     * mean not given; unboxing a null one in int or double arithmetic throws NullPointerException.
     */
    private Integer complete_status;
    private Double amount;
    private Double actual_amount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPpl_id() {
        return ppl_id;
    }

    public void setPpl_id(long ppl_id) {
        this.ppl_id = ppl_id;
    }

    public long getService_package_id() {
        return service_package_id;
    }

    public void setService_package_id(long service_package_id) {
        this.service_package_id = service_package_id;
    }

    public String getService_package_name() {
        return service_package_name;
    }

    public void setService_package_name(String service_package_name) {
        this.service_package_name = service_package_name;
    }

    public Date getPurchase_date() {
        return purchase_date;
    }

    public void setPurchase_date(Date purchase_date) {
        this.purchase_date = purchase_date;
    }

    public Integer getComplete_status() {
        return complete_status;
    }

    public void setComplete_status(Integer complete_status) {
        this.complete_status = complete_status;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getActual_amount() {
        return actual_amount;
    }

    public void setActual_amount(Double actual_amount) {
        this.actual_amount = actual_amount;
    }
}
