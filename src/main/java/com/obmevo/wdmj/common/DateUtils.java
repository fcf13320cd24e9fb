package com.obmevo.wdmj.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Day strings ("yyyyMMdd", the partner's date form before its "T000000" time part) for the health
 * chart ranges: the day, the month and the week (Monday to Sunday).
 */
public class DateUtils {
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    /** The first day of the month of the given day. */
    public static String getMinMonthDate(String date) {
        Calendar c = parse(date);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
        return dateFormat.format(c.getTime());
    }

    /** The last day of the month of the given day. */
    public static String getMaxMonthDate(String date) {
        Calendar c = parse(date);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return dateFormat.format(c.getTime());
    }

    /** Monday of the current week. */
    public static String getCurrentMonday() {
        return dateFormat.format(mondayOfThisWeek().getTime());
    }

    /** Sunday that ends the current week (the Monday above plus six days). */
    public static String getPreviousSunday() {
        Calendar c = mondayOfThisWeek();
        c.add(Calendar.DATE, 6);
        return dateFormat.format(c.getTime());
    }

    private static Calendar mondayOfThisWeek() {
        Calendar c = Calendar.getInstance();
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // Sunday counts as the last day of the week, not the first.
        int back = dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - Calendar.MONDAY;
        c.add(Calendar.DATE, -back);
        return c;
    }

    private static Calendar parse(String date) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(dateFormat.parse(date));
        } catch (ParseException e) {
            c.setTime(new Date());
        }
        return c;
    }
}
