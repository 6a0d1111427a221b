package com.syledor.tapatalkpro.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Decodes the base64 text values of forum API replies into UTF-8 bytes.
 */
public class StringCodec {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Text that is not valid base64 comes back as its own UTF-8 bytes.
     */
    public static byte[] decode(String text) {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return text.getBytes(UTF_8);
        }
    }

    /**
     * User names may arrive as plain text; only text that is all base64 characters, whitespace
     * left aside, is decoded.
     */
    public static byte[] decodeUserName(String text) {
        String trimmed = text.replaceAll("\\s", "");
        if (trimmed.length() % 4 == 0 && trimmed.matches("[A-Za-z0-9+/]*={0,2}")) {
            return decode(trimmed);
        }
        return text.getBytes(UTF_8);
    }
}
