package com.obmevo.util;

import java.nio.charset.Charset;

/**
 * TEA (32 rounds, 64-bit blocks, PKCS#5 padding) with the app's fixed key, used to keep ICE
 * server credentials unreadable while they are stored or passed around. Cipher text is upper-case
 * hex. null stays null; text that is not such cipher text decrypts to "".
 */
public class Tea {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final int DELTA = 0x9E3779B9;

    private static final int[] KEY = {0x51A7E9F0, 0x2F6B1C3D, 0x7C3E2D19, 0x6A4B8E21};

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        byte[] plain = text.getBytes(UTF8);
        int pad = 8 - plain.length % 8;
        byte[] data = new byte[plain.length + pad];
        System.arraycopy(plain, 0, data, 0, plain.length);
        for (int i = plain.length; i < data.length; i++) {
            data[i] = (byte) pad;
        }
        for (int off = 0; off < data.length; off += 8) {
            int v0 = readInt(data, off);
            int v1 = readInt(data, off + 4);
            int sum = 0;
            for (int i = 0; i < 32; i++) {
                sum += DELTA;
                v0 += ((v1 << 4) + KEY[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + KEY[1]);
                v1 += ((v0 << 4) + KEY[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + KEY[3]);
            }
            writeInt(data, off, v0);
            writeInt(data, off + 4, v1);
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static String decrypt(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() == 0 || hex.length() % 16 != 0) {
            return "";
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return "";
            }
            data[i] = (byte) ((hi << 4) | lo);
        }
        for (int off = 0; off < data.length; off += 8) {
            int v0 = readInt(data, off);
            int v1 = readInt(data, off + 4);
            int sum = DELTA * 32;
            for (int i = 0; i < 32; i++) {
                v1 -= ((v0 << 4) + KEY[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + KEY[3]);
                v0 -= ((v1 << 4) + KEY[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + KEY[1]);
                sum -= DELTA;
            }
            writeInt(data, off, v0);
            writeInt(data, off + 4, v1);
        }
        int pad = data[data.length - 1];
        if (pad < 1 || pad > 8) {
            return "";
        }
        return new String(data, 0, data.length - pad, UTF8);
    }

    private static int readInt(byte[] b, int off) {
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16)
                | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
