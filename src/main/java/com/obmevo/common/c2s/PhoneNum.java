package com.obmevo.common.c2s;

/**
 * Request of /app/verify and resetpwdrequest.
 */
public class PhoneNum {
    private String phonenum;
    private String type;

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public void setType(String type) {
        this.type = type;
    }
}
