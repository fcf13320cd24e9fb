/*
 * Holds a person's VIP status, the VIP due time as an unparsed string, and the account balance.
 */
package com.obmevo.plugin.substitute.entity;

public class PeopleVipInfoGetResult {
    /**
     * Starts as VIP_STATUS_NO (1), so an object whose status is never set reads as not VIP; the
     * setter accepts any int, not only 1 or 2.
     */
    int vip_status = VIP_STATUS_NO;
    String vip_due_time;
    double balance; // 用户账号的余额

    final static int VIP_STATUS_NO = 1;
    final static int VIP_STATUS_YES = 2;

    public int getVip_status() {
        return vip_status;
    }

    public void setVip_status(int vip_status) {
        this.vip_status = vip_status;
    }

    public String getVip_due_time() {
        return vip_due_time;
    }

    public void setVip_due_time(String vip_due_time) {
        this.vip_due_time = vip_due_time;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }
}
