package com.obmevo.wdmj.common;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The health screens' helpers as HealthRecordPager and the people pages call them. */
@RunWith(RobolectricTestRunner.class)
public class HealthHelpersTest {

    @Test
    public void partnerPayloadDecodedFromMetaTags() throws Exception {
        // the partner's HTML: "fullway:keywords" holds the payload, "fullway:token" the key
        String token = "k-2f6c1e";
        byte[] iv = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5")
                .digest(token.getBytes(StandardCharsets.UTF_8)), "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal("{\"result\":[]}".getBytes(StandardCharsets.UTF_8));
        byte[] payload = new byte[16 + sealed.length];
        System.arraycopy(iv, 0, payload, 0, 16);
        System.arraycopy(sealed, 0, payload, 16, sealed.length);
        String keywords = Base64.encodeToString(payload, Base64.NO_WRAP);

        assertEquals("{\"result\":[]}", FullwayEncrypter.decode(keywords, token));
        assertEquals("", FullwayEncrypter.decode(keywords, "other key"));
    }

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
