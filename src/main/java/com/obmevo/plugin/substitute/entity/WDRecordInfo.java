/*
 * Keeps a list of WDRecordBean entries that starts as an empty ArrayList, so the getter returns
 * non-null until setWdRecordList is given null.
 */
package com.obmevo.plugin.substitute.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 同屏设备所记录的信息
 */
public class WDRecordInfo {

    private List<WDRecordBean> wdRecordList = new ArrayList<>();

    public List<WDRecordBean> getWdRecordList() {
        return wdRecordList;
    }

    public void setWdRecordList(List<WDRecordBean> wdRecordList) {
        this.wdRecordList = wdRecordList;
    }

}
