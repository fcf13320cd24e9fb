/*
 * Carries an order id, an NFC internal id string, an update type and a list of LongCareItem
 * entries through plain accessors, with no validation of any of them.
 */
package com.obmevo.plugin.substitute.entity;

import java.util.List;

public class OrderStartBean { // 服务操作
    private String order_id;
    private String nfcInternalID;

    public String getNfcInternalID() { return nfcInternalID; }
    public void setNfcInternalID(String nfcInternalID) { this.nfcInternalID = nfcInternalID; }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    /**
     * Starts at 1 rather than 0, so an object whose setUpdateType is never called reports 1.
     */
    private int updateType=1;

    private List<LongCareItem> itemList;

    public List<LongCareItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<LongCareItem> itemList) {
        this.itemList = itemList;
    }
}
