/*
 * getMD5 hands text hashing to EncryptUtils, while getMD5_16 digests raw bytes itself, hex-encodes
 * them with EncryptUtils.toHex and returns an empty string if any step throws.
 */
package com.peldadex.sdk.utils;

import java.security.MessageDigest;

/**
 * md5：32位小写十六进制；getMD5_16取其中间16位（第8到24位），用作16字节的AES key
 */
public class MD5 {

    public static String getMD5(String text) {
        return EncryptUtils.md5(text);
    }

    public static String getMD5_16(byte[] data) {
        try {
            return EncryptUtils.toHex(MessageDigest.getInstance("MD5").digest(data)).substring(8, 24);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
