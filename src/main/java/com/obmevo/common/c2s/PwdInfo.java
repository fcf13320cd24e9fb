package com.obmevo.common.c2s;

/**
 * Password change.
 */
public class PwdInfo {
    private String oldUserPwd;
    private String newUserPwd;
    private String userType;
    private String vericode;

    public void setOldUserPwd(String oldUserPwd) {
        this.oldUserPwd = oldUserPwd;
    }

    public void setNewUserPwd(String newUserPwd) {
        this.newUserPwd = newUserPwd;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setVericode(String vericode) {
        this.vericode = vericode;
    }
}
