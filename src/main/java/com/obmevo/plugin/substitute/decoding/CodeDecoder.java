package com.obmevo.plugin.substitute.decoding;

import android.util.Base64;

/**
 * Reads the short form of an emergency-tool code: Base64 of 17 bytes, the tool type followed by
 * the 16-byte radio id. The result is the type digit and the id as 32 lower-case hex characters
 * (the form the 433 MHz receiver reports ids in), 33 characters in all.
 */
public class CodeDecoder {

    public static String decode(String text) throws Exception {
        byte[] raw = Base64.decode(text.trim(), Base64.DEFAULT);
        if (raw.length != 17) {
            throw new IllegalArgumentException("not a tool code: " + raw.length + " bytes");
        }
        StringBuilder code = new StringBuilder().append(raw[0] & 0xff);
        for (int i = 1; i < raw.length; i++) {
            code.append(String.format("%02x", raw[i] & 0xff));
        }
        return code.toString();
    }
}
