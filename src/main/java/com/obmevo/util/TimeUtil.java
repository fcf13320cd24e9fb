package com.obmevo.util;

import java.util.Calendar;

public class TimeUtil {

    /** Minute of the (local) day of a time in milliseconds: 0 .. 1439. */
    public static int getMuniteForDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }
}
