package com.xiaomi.mgp.sdk.utils;

import java.security.MessageDigest;

public class MD5 {

    /**
     * 32位小写十六进制摘要
     */
    public static String getMD5(String text) {
        return getMD5(text.getBytes());
    }

    /**
     * 32位摘要的中间16位
     */
    public static String getMD5_16(byte[] data) {
        return getMD5(data).substring(8, 24);
    }

    private static String getMD5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
