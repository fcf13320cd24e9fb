package com.obmevo.common.c2c;

/**
 * Content of a bind QR code: the device's topic and a check code.
 */
public class BindQRInfo {
    private String topic;
    private String verifycode;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getVerifycode() {
        return verifycode;
    }
}
