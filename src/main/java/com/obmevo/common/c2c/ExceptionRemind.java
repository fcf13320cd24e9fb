package com.obmevo.common.c2c;

import java.io.Serializable;

/**
 * Inactivity alert setting of a device: on (1) or off (0), time window (s), number of alerts.
 */
public class ExceptionRemind implements Serializable {
    private int isOpen;
    private long startTime;
    private long endTime;
    private int timesNum;

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getTimesNum() {
        return timesNum;
    }

    public void setTimesNum(int timesNum) {
        this.timesNum = timesNum;
    }
}
