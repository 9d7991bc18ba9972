package com.fenvovex.helper;

import java.nio.charset.Charset;

/**
 * Base64 for data (standard alphabet) and for names (URL-safe alphabet, so the result holds no
 * "/" and can be a file name or a URL path segment).
 */
public class Base64 {

    private static final int NAME_FLAGS = android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP
            | android.util.Base64.NO_PADDING;

    /**
     * A file name made from text: "default" gives "ZGVmYXVsdA".
     */
    public static String x64_encode(String text) {
        return encode(text.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Standard Base64; whitespace and missing padding are accepted. Text that is not Base64 gives
     * an empty array.
     */
    public static byte[] decode(String text) {
        try {
            return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, NAME_FLAGS);
    }
}
