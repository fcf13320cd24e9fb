package com.obmevo.wdmj.entity;

import java.util.List;

/**
 * Booking records.
 */
public class BookingRecordBean {
    private List<AppointRecordListBean> appointRecordList;

    public List<AppointRecordListBean> getAppointRecordList() {
        return appointRecordList;
    }

    public static class AppointRecordListBean {
        private String appointDate;

        public String getAppointDate() {
            return appointDate;
        }
    }
}
