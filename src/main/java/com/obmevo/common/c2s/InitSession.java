package com.obmevo.common.c2s;

/**
 * Request of /app/init: the session's AES key and iv, each as an RSA block.
 */
public class InitSession {
    private int encrypt_type;
    private String key;
    private String iv;

    public void setEncrypt_type(int encrypt_type) {
        this.encrypt_type = encrypt_type;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }
}
