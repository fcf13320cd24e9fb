package com.obmevo.plugin.substitute.entity;

/**
 * A phone number to bind.
 */
public class NewPhoneNum {
    private String uid;
    private String phonenum;
    private String type;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public void setType(String type) {
        this.type = type;
    }
}
