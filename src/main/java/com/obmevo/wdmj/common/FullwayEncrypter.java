package com.obmevo.wdmj.common;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the payload the health partner puts in the meta tags of its HTML answers, as
 * HealthRecordPager passes them: the "fullway:keywords" tag holds the data, Base64 of a 16-byte IV
 * followed by AES/CBC/PKCS5 ciphertext under MD5 of the key, and the "fullway:token" tag holds the
 * key text. The plain text is the JSON answer. Returns "" when the payload cannot be read.
 */
public class FullwayEncrypter {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String decode(String data, String token) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(token.getBytes(UTF8));
            byte[] raw = Base64.decode(data, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(raw, 0, 16)));
            return new String(cipher.doFinal(raw, 16, raw.length - 16), UTF8);
        } catch (Exception e) {
            return "";
        }
    }
}
