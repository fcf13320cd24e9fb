package com.obmevo.util;

import java.security.SecureRandom;

/**
 * Makes the session's AES key and iv: 16 random letters and digits each (AES-128, used as their
 * UTF-8 bytes by CipherUtil).
 */
public class AESUtil {

    private static final String CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateKey() {
        return randomString(16);
    }

    public static String generateIV() {
        return randomString(16);
    }

    private static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
