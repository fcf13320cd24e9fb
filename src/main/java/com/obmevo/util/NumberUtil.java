package com.obmevo.util;

/**
 * Switch values travel as numbers: 1 is on, 0 is off.
 */
public class NumberUtil {

    public static boolean numberToBoolean(int number) {
        return number != 0;
    }

    public static int booleanToNumber(boolean value) {
        return value ? 1 : 0;
    }
}
