package com.obmevo.plugincommon;

/**
 * WeChat payment order handed to the host (hostMethod payByWX).
 */
public class WXPayInfo {
    private String appid;
    private String mch_id;
    private String nonce_str;
    private String prepay_id;
    private String sign;
    private String timestamp;

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setMch_id(String mch_id) {
        this.mch_id = mch_id;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
