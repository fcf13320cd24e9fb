/*
 * Wraps a list of CareWorkerInfo in one object that can be built empty or around an existing list.
 */
package com.obmevo.plugin.substitute.entity;

import java.util.List;

public class CareWorkerListBean {
    private List<CareWorkerInfo> staffList;

    public CareWorkerListBean() {
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up through
     * getStaffList.
     */
    public CareWorkerListBean(List<CareWorkerInfo> staffList) {
        this.staffList = staffList;
    }

    public List<CareWorkerInfo> getStaffList() {
        return staffList;
    }

    public void setStaffList(List<CareWorkerInfo> staffList) {
        this.staffList = staffList;
    }
}
