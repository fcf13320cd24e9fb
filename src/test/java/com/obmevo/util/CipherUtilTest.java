package com.obmevo.util;

import android.util.Base64;

import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The session key exchange (/app/init) and the AES form fields and replies, with the key shapes the
 * session code uses: Base64 X.509 / PKCS#8 RSA keys from the preferences, AESUtil's key and iv.
 */
public class CipherUtilTest {

    private static String pub(KeyPair kp) {
        return Base64.encodeToString(kp.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private static String pri(KeyPair kp) {
        return Base64.encodeToString(kp.getPrivate().getEncoded(), Base64.NO_WRAP);
    }

    @Test
    public void rsaBlockCarriesSessionKeyToServerOnly() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair server = gen.generateKeyPair();
        KeyPair client = gen.generateKeyPair();
        String key = AESUtil.generateKey();
        String iv = AESUtil.generateIV();

        // client side, as InitSessionBaseHandler: server public key + client private key
        String keyBlock = CipherUtil.makeRSABlock(key, pub(server), pri(client));
        String ivBlock = CipherUtil.makeRSABlock(iv, pub(server), pri(client));
        assertNotNull(keyBlock);
        assertNotEquals(key, keyBlock);

        // server side: client public key + server private key
        assertEquals(key, CipherUtil.getDataFromRSA(keyBlock, pub(client), pri(server)));
        assertEquals(iv, CipherUtil.getDataFromRSA(ivBlock, pub(client), pri(server)));
        // another private key cannot open it, another sender's key does not verify
        assertNull(CipherUtil.getDataFromRSA(keyBlock, pub(client), pri(client)));
        assertNull(CipherUtil.getDataFromRSA(keyBlock, pub(server), pri(server)));
        // an unusable key gives null, which makes InitSessionBaseHandler reload the keys
        assertNull(CipherUtil.makeRSABlock(iv, pub(server), "YOUR_RSA_PRIVATE_KEY"));
    }

    @Test
    public void aesBlockRoundTripsFormFieldsAndReplies() throws Exception {
        String key = AESUtil.generateKey();
        String iv = AESUtil.generateIV();
        String json = "{\"user_tel\":\"13800000000\",\"user_name\":\"张三\"}";

        String field = CipherUtil.makeAESBlock(json, key, iv);
        assertNotEquals(json, field);
        assertEquals(json, CipherUtil.getDataFromAES(field, key, iv));
        assertNotEquals(json, CipherUtil.getDataFromAES(field, AESUtil.generateKey(), iv));
    }
}
