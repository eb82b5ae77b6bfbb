/*
 * Encrypts a UTF-8 string and decrypts bytes with AES in CBC mode; each call builds a fresh Cipher
 * whose IV is the key bytes. Because the IV must be 16 bytes, only a 16-byte key passes init, and
 * any other length throws to the caller.
 */
package com.peldadex.sdk.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding，key为16字节，IV取key本身
 */
public class AESEncryption {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static byte[] Encrypt_CBC(String data, byte[] key) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
    }

    public static byte[] Decrypt_CBC(byte[] data, byte[] key) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
    }

    private static Cipher cipher(int mode, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return cipher;
    }
}
