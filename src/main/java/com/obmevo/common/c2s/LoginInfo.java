package com.obmevo.common.c2s;

/**
 * Request of /app/login.
 */
public class LoginInfo {
    private String client_version;
    private String plugin_version;
    private int login_type;
    private int user_type;
    private String user_tel;
    private String user_pwd;
    private String device_serial_num;
    private String dev_id;

    public LoginInfo(String client_version, String plugin_version) {
        this.client_version = client_version;
        this.plugin_version = plugin_version;
    }

    public void setClient_version(String client_version) {
        this.client_version = client_version;
    }

    public void setPlugin_version(String plugin_version) {
        this.plugin_version = plugin_version;
    }

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public void setUser_tel(String user_tel) {
        this.user_tel = user_tel;
    }

    public void setUser_pwd(String user_pwd) {
        this.user_pwd = user_pwd;
    }

    public void setDevice_serial_num(String device_serial_num) {
        this.device_serial_num = device_serial_num;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }
}
