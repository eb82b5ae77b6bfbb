package com.xiaomi.mgp.sdk.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES(16字节密钥): CBC 以密钥为向量,用于V3请求;ECB 用于本地token文件
 */
public class AESEncryption {

    public static byte[] Encrypt_CBC(String data, byte[] key) throws Exception {
        return cbc(Cipher.ENCRYPT_MODE, data.getBytes("UTF-8"), key);
    }

    public static byte[] Decrypt_CBC(byte[] data, byte[] key) throws Exception {
        return cbc(Cipher.DECRYPT_MODE, data, key);
    }

    public static byte[] Encrypt(byte[] data, byte[] key) throws Exception {
        return ecb(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] Decrypt(byte[] data, byte[] key) throws Exception {
        return ecb(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] cbc(int mode, byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return cipher.doFinal(data);
    }

    private static byte[] ecb(int mode, byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
