package com.obmevo.wdmj.entity;

/**
 * A doctor's schedule entry: date, am/pm, places left.
 */
public class DoctorScheduleBean {
    private int schedulId;
    private String reserveDate;
    private String partCode;
    private int remianCount;

    public int getSchedulId() {
        return schedulId;
    }

    public String getReserveDate() {
        return reserveDate;
    }

    public String getPartCode() {
        return partCode;
    }

    public int getRemianCount() {
        return remianCount;
    }
}
