package com.obmevo.common.c2s;

/**
 * Every reply of the server: retCode (1 = success) and data, AES-encrypted JSON.
 */
public class Result {
    private int retCode;
    private String data;

    public int getRetCode() {
        return retCode;
    }

    public String getData() {
        return data;
    }
}
