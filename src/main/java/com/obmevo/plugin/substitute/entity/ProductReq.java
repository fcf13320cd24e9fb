package com.obmevo.plugin.substitute.entity;

/**
 * Product list request.
 */
public class ProductReq extends PageReqBase {
    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
