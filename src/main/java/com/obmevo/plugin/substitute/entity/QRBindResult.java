/*
 * Returns one int service code from a QR binding, 0 until set.
 */
package com.obmevo.plugin.substitute.entity;

public class QRBindResult {
    int service_code;

    public int getService_code() {
        return service_code;
    }

    public void setService_code(int service_code) {
        this.service_code = service_code;
    }
}
