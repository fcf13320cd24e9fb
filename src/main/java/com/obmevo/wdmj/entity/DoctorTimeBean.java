/*
 * Describes one schedule entry, with string fields for week, working flag, time name, date and two
 * half-day slots, plus an int id.
 */
package com.obmevo.wdmj.entity;

public class DoctorTimeBean {
    private String week;
    private String iswork;
    private  String timeName;

    /**
     * serviceDate is declared below these accessors, which is legal because a field's scope is its
     * whole class.
     */
    public String getServiceDate() {
        return serviceDate;
    }

    public void setServiceDate(String serviceDate) {
        this.serviceDate = serviceDate;
    }

    private  String serviceDate;
    private String am;
    private String pm;
    /**
     * As an int, schedulId is 0 until it is set, so an unset id cannot be told apart from an id of
     * 0.
     */
    private int schedulId;

    public int getSchedulId() {
        return schedulId;
    }

    public void setSchedulId(int schedulId) {
        this.schedulId = schedulId;
    }


    public String getWeek() {
        return week;

    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getIswork() {
        return iswork;

    }

    public void setIswork(String iswork) {
        this.iswork = iswork;
    }

    public String getTimeName() {
        return timeName;
    }

    public void setTimeName(String timeName) {
        this.timeName = timeName;
    }

    public String getAm() {
        return am;
    }

    public void setAm(String am) {
        this.am = am;
    }

    public String getPm() {
        return pm;
    }

    public void setPm(String pm) {
        this.pm = pm;
    }
}
