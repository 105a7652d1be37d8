/*
 * Encodes a string's UTF-8 bytes as single-line Base64, e.g. "hi" gives "aGk=".
 */
package com.mellerel.framework.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class StringUtil {
    public static String toBase64fromString(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
