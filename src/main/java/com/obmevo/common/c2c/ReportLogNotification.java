package com.obmevo.common.c2c;

import com.obmevo.common.Notification;

/**
 * An error report with the sender's versions.
 */
public class ReportLogNotification extends Notification {
    private String error;
    private String phone_type;
    private String system_ver;
    private String sdk_ver;
    private int version;

    public void setError(String error) {
        this.error = error;
    }

    public void setPhone_type(String phone_type) {
        this.phone_type = phone_type;
    }

    public void setSystem_ver(String system_ver) {
        this.system_ver = system_ver;
    }

    public void setSdk_ver(String sdk_ver) {
        this.sdk_ver = sdk_ver;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
