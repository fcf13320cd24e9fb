/*
 * Holds a nurse's mark that a care worker's service is done: the order id, the worker id and the
 * list of items covered.
 */
package com.obmevo.plugin.substitute.entity;

import java.util.List;

//护士标记护工服务完成
public class NurseCompleteInfo {
    private long order_id;
    /**
     * Named in camelCase while order_id uses snake_case, so any code that maps by field name sees
     * both styles.
     */
    private long staffId;//护工ID
    /**
     * Null until setItemList runs; the setter keeps the caller's list without copying it.
     */
    private List<LongCareItem> itemList;

    public long getOrder_id() {
        return order_id;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }

    public List<LongCareItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<LongCareItem> itemList) {
        this.itemList = itemList;
    }

    public long getStaffId() {
        return staffId;
    }

    public void setStaffId(long staffId) {
        this.staffId = staffId;
    }
}
