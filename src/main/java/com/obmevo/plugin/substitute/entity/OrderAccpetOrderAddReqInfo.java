/*
 * Pairs two lists of OrderBasicInfoWeb records, one under accpetList and one under orderList; both
 * stay null until set, and the getters return the stored list objects themselves.
 */
package com.obmevo.plugin.substitute.entity;

import java.util.List;

public class OrderAccpetOrderAddReqInfo {
    private List<OrderBasicInfoWeb> accpetList;
    private List<OrderBasicInfoWeb> orderList;

    public List<OrderBasicInfoWeb> getAccpetList() {
        return accpetList;
    }

    public void setAccpetList(List<OrderBasicInfoWeb> accpetList) {
        this.accpetList = accpetList;
    }

    public List<OrderBasicInfoWeb> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<OrderBasicInfoWeb> orderList) {
        this.orderList = orderList;
    }
}
