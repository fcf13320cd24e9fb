package com.obmevo.wdmj.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Birth date and age from a Chinese resident ID number (18 digits: yyyyMMdd at 6..14; the old
 * 15-digit form: yyMMdd at 6..12, in the 1900s).
 */
public class IdcardUtils {

    /** The birth date, or null when the number holds none. */
    public static Date getBirthByIdCard(String idCard) {
        if (idCard == null) {
            return null;
        }
        String id = idCard.trim();
        String birth;
        if (id.length() == 18) {
            birth = id.substring(6, 14);
        } else if (id.length() == 15) {
            birth = "19" + id.substring(6, 12);
        } else {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            return format.parse(birth);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Full years from the birth date to today; 0 when it is unknown. */
    public static int getAgeByBirthDay(Date birthDay) {
        if (birthDay == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDay);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
                < birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return Math.max(age, 0);
    }
}
