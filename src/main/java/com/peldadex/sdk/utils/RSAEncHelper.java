/*
 * Encrypts text with an RSA public key and decrypts it with a private key, parsing both keys from
 * Base64 with the package's Base64 helper. Both directions go through doBlocks, which cuts the
 * input into chunks that one doFinal call can take and joins the outputs in order.
 */
package com.peldadex.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding。公钥为Base64的X.509编码，私钥为Base64的PKCS#8编码。
 * 加密：明文UTF-8字节按（模长-11）分块，各块密文按顺序拼接后Base64；解密反之，按模长分块。
 */
public class RSAEncHelper {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * 公钥解析或加密失败时打印异常并返回null
     */
    public static String encryptByPublicKey(String data, String base64PublicKey) {
        try {
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey)));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 padding uses 11 bytes, so a 2048-bit key gives 256 - 11 = 245 plaintext
            // bytes per block; 600 bytes become blocks of 245, 245 and 110.
            int block = key.getModulus().bitLength() / 8 - 11;
            return Base64.encode(doBlocks(cipher, data.getBytes("UTF-8"), block));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike encryption, key, cipher and decoding failures here propagate to the caller instead of
     * returning null.
     */
    public static String decryptByPrivateKey(String data, String base64PrivateKey) throws Exception {
        RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(base64PrivateKey)));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Each ciphertext block is exactly the modulus length, for example 256 bytes for a
        // 2048-bit key, so the decoded input is expected to be a whole number of blocks.
        int block = key.getModulus().bitLength() / 8;
        return new String(doBlocks(cipher, Base64.decode(data), block), "UTF-8");
    }

    private static byte[] doBlocks(Cipher cipher, byte[] input, int block) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A Cipher returns to its initialized state after doFinal, so one cipher can process every
        // chunk; empty input gives an empty array.
        for (int offset = 0; offset < input.length; offset += block) {
            out.write(cipher.doFinal(input, offset, Math.min(block, input.length - offset)));
        }
        return out.toByteArray();
    }
}
