package com.obmevo.plugin.substitute.decoding;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the long form of an emergency-tool code, a link (64 characters or more) that carries the
 * tool code as its last parameter or path segment: a type digit and the 32-hex-digit radio id.
 * Gives "" when no such code is found.
 */
public class ScanCodeParser {
    private static final Pattern TOOL_CODE = Pattern.compile("([0-9][0-9a-fA-F]{32})$");

    public static String parse(String text) {
        String tail = text.trim();
        int cut = Math.max(tail.lastIndexOf('/'), tail.lastIndexOf('='));
        tail = tail.substring(cut + 1);
        Matcher m = TOOL_CODE.matcher(tail);
        if (tail.length() == 33 && m.find()) {
            return m.group(1).toLowerCase(Locale.US);
        }
        return "";
    }
}
