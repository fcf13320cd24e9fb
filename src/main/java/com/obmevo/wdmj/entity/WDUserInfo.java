/*
 * Pairs a customer id string with a wduuid string through plain getters and setters.
 */
package com.obmevo.wdmj.entity;

public class WDUserInfo {

    /**
     * These fields are package-private, so other classes in this package can read or write them
     * without the accessors.
     */
    String customerId;
    String wduuid;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getWduuid() {
        return wduuid;
    }

    public void setWduuid(String wduuid) {
        this.wduuid = wduuid;
    }
}
