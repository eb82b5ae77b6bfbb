/*
 * Encrypts and decrypts byte arrays with AES in ECB mode with PKCS5 padding; both directions share
 * one helper, so the same key must be used for each.
 */
package com.xiaomi.mgp.sdk.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB(16字节密钥),用于本地token文件;V3请求的CBC在 com.peldadex.sdk.utils.AESEncryption
 */
public class AESEncryption {

    public static byte[] Encrypt(byte[] data, byte[] key) throws Exception {
        return ecb(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] Decrypt(byte[] data, byte[] key) throws Exception {
        return ecb(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] ecb(int mode, byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // init throws if the key is not 16, 24 or 32 bytes; a fresh Cipher per call keeps the
        // calls independent.
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
