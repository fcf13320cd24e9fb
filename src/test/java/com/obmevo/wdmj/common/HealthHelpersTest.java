package com.obmevo.wdmj.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The id-card rule the health module's people pages use. */
@RunWith(RobolectricTestRunner.class)
public class HealthHelpersTest {

    @Test
    public void ageFromIdNumber() {
        // born on this day in a leap year: full years, also after February in a common year
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -22);
        while (born.getActualMaximum(Calendar.DAY_OF_YEAR) != 366) {
            born.add(Calendar.YEAR, -1);
        }
        int years = Calendar.getInstance().get(Calendar.YEAR) - born.get(Calendar.YEAR);
        String birth = new SimpleDateFormat("yyyyMMdd").format(born.getTime());
        assertEquals(years, IdcardUtils.getAgeByBirthDay(IdcardUtils.getBirthByIdCard("110101" + birth + "123X")));
        // the old 15-digit form (yyMMdd, 1900s)
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1960,
                IdcardUtils.getAgeByBirthDay(IdcardUtils.getBirthByIdCard("110101600101123")));
        // no date in the number
        assertEquals(0, IdcardUtils.getAgeByBirthDay(IdcardUtils.getBirthByIdCard("110101" + "19991332" + "1234")));
    }
}
