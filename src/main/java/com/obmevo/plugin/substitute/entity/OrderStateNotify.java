package com.obmevo.plugin.substitute.entity;

/**
 * Order state tip.
 */
public class OrderStateNotify {
    private String orderTxt;

    public String getOrderTxt() {
        return orderTxt;
    }
}
