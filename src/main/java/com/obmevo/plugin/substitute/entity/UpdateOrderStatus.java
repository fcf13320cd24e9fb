/*
 * Carries an order ID and an update type; the class names two type values, 1 to start service and
 * 2 to accept a dispatched order, while the field defaults to 0 and the setter takes any int.
 */
package com.obmevo.plugin.substitute.entity;

public class UpdateOrderStatus {
    long order_id;//服务订单ID
    public final static int UPDATE_TYPE_SERVICE_START = 1; //开始服务
    public final static int UPDATE_TYPE_ACCEPT_DISPATCHED_ORDER=2;//接受调度的服务
    int updateType;

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public long getOrder_id() {
        return order_id;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }
}
