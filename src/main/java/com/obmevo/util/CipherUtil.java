package com.obmevo.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's encryption.
 * <p>
 * RSA block (key exchange): the text is encrypted with the receiver's public key (RSA PKCS#1,
 * in pieces as long as the key allows) and signed with the sender's private key (SHA256withRSA).
 * The block is Base64(cipher) + ":" + Base64(signature). Keys are Base64 X.509 (public) and
 * Base64 PKCS#8 (private). The receiver opens it with the sender's public key and its own private
 * key.
 * <p>
 * AES block (form fields and replies): AES/CBC/PKCS5Padding with the UTF-8 bytes of the session
 * key and iv, Base64 without line breaks.
 */
public class CipherUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final String RSA = "RSA/ECB/PKCS1Padding";

    private static final String SIGN = "SHA256withRSA";

    private static final String AES = "AES/CBC/PKCS5Padding";

    /** Returns the RSA block of data, or null when a key is unusable. */
    public static String makeRSABlock(String data, String publicKey, String privateKey) {
        try {
            PublicKey pub = toPublicKey(publicKey);
            PrivateKey pri = toPrivateKey(privateKey);
            byte[] plain = data.getBytes(UTF8);
            Cipher cipher = Cipher.getInstance(RSA);
            cipher.init(Cipher.ENCRYPT_MODE, pub);
            byte[] encrypted = pieces(cipher, plain, keyBytes(pub) - 11);
            Signature signature = Signature.getInstance(SIGN);
            signature.initSign(pri);
            signature.update(plain);
            return Base64.encodeToString(encrypted, Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens an RSA block: publicKey is the sender's, privateKey the receiver's. Returns null when
     * the block cannot be decrypted or its signature does not match.
     */
    public static String getDataFromRSA(String data, String publicKey, String privateKey) {
        try {
            PublicKey pub = toPublicKey(publicKey);
            PrivateKey pri = toPrivateKey(privateKey);
            String[] parts = data.split(":");
            Cipher cipher = Cipher.getInstance(RSA);
            cipher.init(Cipher.DECRYPT_MODE, pri);
            byte[] plain = pieces(cipher, Base64.decode(parts[0], Base64.DEFAULT), keyBytes(pri));
            Signature signature = Signature.getInstance(SIGN);
            signature.initVerify(pub);
            signature.update(plain);
            if (!signature.verify(Base64.decode(parts[1], Base64.DEFAULT))) {
                return null;
            }
            return new String(plain, UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String makeAESBlock(String data, String key, String iv)
            throws GeneralSecurityException {
        Cipher cipher = aes(Cipher.ENCRYPT_MODE, key, iv);
        return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF8)), Base64.NO_WRAP);
    }

    /** Returns the text of an AES block, or null when it cannot be decrypted. */
    public static String getDataFromAES(String data, String key, String iv) {
        try {
            Cipher cipher = aes(Cipher.DECRYPT_MODE, key, iv);
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher aes(int mode, String key, String iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(mode, new SecretKeySpec(key.getBytes(UTF8), "AES"),
                new IvParameterSpec(iv.getBytes(UTF8)));
        return cipher;
    }

    private static byte[] pieces(Cipher cipher, byte[] input, int size)
            throws GeneralSecurityException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < input.length; off += size) {
            byte[] piece = cipher.doFinal(input, off, Math.min(size, input.length - off));
            out.write(piece, 0, piece.length);
        }
        return out.toByteArray();
    }

    private static int keyBytes(Object key) {
        return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
    }

    private static PublicKey toPublicKey(String key) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
    }

    private static PrivateKey toPrivateKey(String key) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
    }
}
