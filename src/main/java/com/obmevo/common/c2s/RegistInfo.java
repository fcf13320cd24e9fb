package com.obmevo.common.c2s;

/**
 * Request of /app/register.
 */
public class RegistInfo {
    private String user_tel;
    private String user_pwd;
    private int user_type;
    private String device_serial_num;
    private String vcode;

    public void setUser_tel(String user_tel) {
        this.user_tel = user_tel;
    }

    public void setUser_pwd(String user_pwd) {
        this.user_pwd = user_pwd;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public void setDevice_serial_num(String device_serial_num) {
        this.device_serial_num = device_serial_num;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }
}
