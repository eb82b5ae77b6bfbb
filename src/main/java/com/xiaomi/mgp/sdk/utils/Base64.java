/*
 * Wraps android.util.Base64 with NO_WRAP, so encoded output has no line breaks.
 */
package com.xiaomi.mgp.sdk.utils;

import java.io.UnsupportedEncodingException;

/**
 * Base64(不换行)
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static String encode(String data, String charset) throws UnsupportedEncodingException {
        return encode(data.getBytes(charset));
    }

    public static byte[] decode2Bytes(String data) {
        return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
    }

    public static String decode(String data) throws UnsupportedEncodingException {
        // Always decodes as UTF-8, so text encoded with another charset through encode(String,
        // String) won't read back unchanged.
        return new String(decode2Bytes(data), "UTF-8");
    }
}
