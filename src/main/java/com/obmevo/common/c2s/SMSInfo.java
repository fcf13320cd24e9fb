package com.obmevo.common.c2s;

/**
 * Request of /app/user/sendsms.
 */
public class SMSInfo {
    private String phonenum;
    private String content;

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
