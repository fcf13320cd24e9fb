package com.obmevo.common.c2s;

/**
 * Reply of /app/verify: the code sent by SMS.
 */
public class VerifyCodeResult {
    private String code;

    public String getCode() {
        return code;
    }
}
