/*
 * Plain mutable holder for an online payment's inputs, meaning two numeric ids, an app id string
 * and an amount, each read and written only through its own accessor with no checks or conversion.
 */
package com.obmevo.plugin.substitute.entity;

public class OnlinePaymentParam { // web平台创建在线支付
    private long people_id;
    // 微信公众号配置参数
    private String wx_appid;
    private long user_id;
    /**
     * Stored as a double with no rounding or range check, so an object never passed to
     * setTrans_amount carries 0.0.
     */
    private double trans_amount; // 支付金额
    public String getWx_appid() {
        return wx_appid;
    }

    public void setWx_appid(String wx_appid) {
        this.wx_appid = wx_appid;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
    public long getPeople_id() {
        return people_id;
    }

    public void setPeople_id(long people_id) {
        this.people_id = people_id;
    }

    public double getTrans_amount() {
        return trans_amount;
    }

    public void setTrans_amount(double trans_amount) {
        this.trans_amount = trans_amount;
    }
}
