/*
 * Produces the lowercase hex MD5 digest of a string; the registration screen uses it to hash the
 * password before sending.
 */
package com.xiaomi.mgp.sdk.platformsdk.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtils {

    /**
     * Empty or null input returns "" without hashing. Each digest byte is masked to 0–255 and
     * padded to two hex digits, e.g. byte -1 becomes 255, then "ff", and byte 10 becomes "a", then
     * "0a", for 32 characters in all. getBytes uses the default charset.
     */
    public static String md5(String txt){
        if (TextUtils.isEmpty(txt)) {
            return "";
        }
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(txt.getBytes());
            for (byte b : bytes){
                int i = b&0xff;
                String str = Integer.toHexString(i);
                if (str.length() == 1){
                    str = "0" + str;
                }
                result += str;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

}
