package com.obmevo.plugin.substitute.common;

/**
 * Request body naming one order by id.
 */
public class OrderIdBean {

    private String order_id;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
