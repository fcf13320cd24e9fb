package com.obmevo.plugin.substitute.entity;

/**
 * Request of a payment SMS code.
 */
public class FWMVerifyCode {
    private Long orderId;
    private String phoneNum;

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
