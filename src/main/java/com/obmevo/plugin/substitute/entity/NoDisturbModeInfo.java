package com.obmevo.plugin.substitute.entity;

import java.io.Serializable;

/**
 * Do-not-disturb mode of a device: on ("1") and the time window (HH:mm).
 */
public class NoDisturbModeInfo implements Serializable {
    private String isopen;
    private String startTime;
    private String endTime;

    public String getIsopen() {
        return isopen;
    }

    public void setIsopen(String isopen) {
        this.isopen = isopen;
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
