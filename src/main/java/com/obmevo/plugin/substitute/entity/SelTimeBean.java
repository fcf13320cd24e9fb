package com.obmevo.plugin.substitute.entity;

/**
 * Service time of one weekday.
 */
public class SelTimeBean {
    private int weeks;
    private String weeksName;
    private String startTime;
    private String endTime;

    public SelTimeBean(int weeks, String weeksName, String startTime, String endTime) {
        this.weeks = weeks;
        this.weeksName = weeksName;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getWeeks() {
        return weeks;
    }

    public String getWeeksName() {
        return weeksName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
