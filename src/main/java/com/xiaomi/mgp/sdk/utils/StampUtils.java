/*
 * Builds request stamps: the current time in milliseconds as a string, and an MD5 nonce hashed
 * from the URL, that time and a random UUID.
 */
package com.xiaomi.mgp.sdk.utils;

import com.peldadex.sdk.utils.MD5;

import java.util.UUID;

/**
 * 请求的时间戳与随机串(nonce)
 */
public class StampUtils {

    /**
     * 当前毫秒时间
     */
    public static String timestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 由请求地址、时间与随机数生成的32位随机串
     */
    public static String randstamp(String url) {
        return MD5.getMD5(url + System.currentTimeMillis() + UUID.randomUUID());
    }
}
