package com.obmevo.common.c2c;

import com.obmevo.common.Notification;

/**
 * Bind request sent to the topic read from a bind QR code.
 */
public class BindReqNotification extends Notification {
    private String phoneNum;
    private String verifycode;
    private String topic;

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setVerifycode(String verifycode) {
        this.verifycode = verifycode;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
