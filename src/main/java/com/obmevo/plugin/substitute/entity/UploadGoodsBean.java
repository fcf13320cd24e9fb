package com.obmevo.plugin.substitute.entity;

/**
 * A picture of an order: its url and whether it is uploaded already.
 */
public class UploadGoodsBean {
    private String url;
    private boolean uploaded;

    public UploadGoodsBean(String url, boolean uploaded) {
        this.url = url;
        this.uploaded = uploaded;
    }

    public String getUrl() {
        return url;
    }
}
