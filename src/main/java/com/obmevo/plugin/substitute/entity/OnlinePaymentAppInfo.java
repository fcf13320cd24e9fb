package com.obmevo.plugin.substitute.entity;

/**
 * Payment order signed by the server (Alipay order string or WeChat prepay).
 */
public class OnlinePaymentAppInfo {
    private String orderString;
    private String app_id;
    private String partner_id;
    private String prepay_id;
    private String nonce_str;
    private String timestamp;
    private String sign;

    public String getOrderString() {
        return orderString;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getPartner_id() {
        return partner_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
