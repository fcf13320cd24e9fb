/*
 * Wraps one service order ID, 0 by default, for a current-status query.
 */
package com.obmevo.plugin.substitute.entity;

public class QueryOrderCurrentStatusParam {
    long id;//服务订单ID

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
}
