/*
 * Encrypts and decrypts text with RSA in fixed-size blocks, generates and parses key pairs, and
 * packs hex digits. encryptByPublicKey Base64-encodes the plaintext, cuts it into chunks that fit
 * under PKCS#1 padding, encrypts each chunk into one modulus-sized block and Base64-encodes the
 * joined blocks. decryptByPrivateKey reverses these steps. Keys travel as Base64 text of their
 * X.509 (public) or PKCS#8 (private) encodings, which getKeyString produces and getPublicKey and
 * getPrivateKey parse.
 */
package com.xiaomi.mgp.sdk.utils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class RSAHelper {

    /**
     * Set once when the class loads. If no "RSA" cipher is available, the exception is only
     * printed and the field stays null.
     */
    private static Cipher cipher = null;

    static {
        try {
            cipher = Cipher.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs hex digit characters two per byte, with the first digit in the high nibble; an odd
     * count leaves the last low nibble 0. Example: "1A3" with asc_len 3 gives 0x1A and 0x30. Reads
     * ascii_value[0] through ascii_value[asc_len - 1], so asc_len must not exceed the array
     * length.
     */
    public static byte[] ASCII_To_BCD(byte[] ascii_value, int asc_len) {
        byte[] bcd = new byte[(asc_len + 1) / 2];
        int j = 0;

        for (int i = 0; i < (asc_len + 1) / 2; ++i) {
            bcd[i] = asc_to_bcd(ascii_value[j++]);
            // high nibble from the first digit, low nibble from the second (0 when the input is odd)
            bcd[i] = (byte) (((j >= asc_len) ? 0x00 : asc_to_bcd(ascii_value[j++])) + (bcd[i] << 4));
        }
        return bcd;
    }

    /**
     * Maps '0'-'9' to 0-9 and 'A'-'F' or 'a'-'f' to 10-15. Any other byte is offset by 48, like a
     * digit, so 'G' (71) gives 23.
     */
    public static byte asc_to_bcd(byte asc) {
        byte bcd;
        if ((asc >= '0') && (asc <= '9')) {
            bcd = (byte) (asc - '0');
        } else if ((asc >= 'A') && (asc <= 'F')) {
            bcd = (byte) (asc - 'A' + 10);
        } else if ((asc >= 'a') && (asc <= 'f')) {
            bcd = (byte) (asc - 'a' + 10);
        } else {
            bcd = (byte) (asc - 48);
        }
        return bcd;
    }

    /**
     * Writes each byte as two uppercase hex digits, high nibble first, so {0x1A, (byte) 0xFF}
     * becomes "1AFF". The masks keep negative bytes from sign-extending. For an even-length
     * uppercase hex string, this undoes ASCII_To_BCD.
     */
    public static String bcd2Str(byte[] bytes) {
        char temp[] = new char[bytes.length * 2], val;

        for (int i = 0; i < bytes.length; i++) {
            val = (char) (((bytes[i] & 0xf0) >> 4) & 0x0f);
            temp[i * 2] = (char) (val > 9 ? val + 'A' - 10 : val + '0');

            val = (char) (bytes[i] & 0x0f);
            temp[i * 2 + 1] = (char) (val > 9 ? val + 'A' - 10 : val + '0');
        }
        return new String(temp);
    }

    /**
     * 用私钥对信息进行解密
     */
    public static String decryptByPrivateKey(String data, String base64PrivateKey) throws Exception {

        // 解析私钥
        RSAPrivateKey privateKey = (RSAPrivateKey) getPrivateKey(base64PrivateKey);

        // 对数据进行解密
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");

        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // Each ciphertext block is as long as the modulus in bytes, for example 256 for a 2048-bit
        // key. Output of encryptByPublicKey is an exact multiple of that size, so it splits
        // cleanly.
        int bitLength = privateKey.getModulus().bitLength();
        int encryptBlockSize = bitLength / 8;
        byte[][] inputByteArray = splitArray(Base64.decode2Bytes(data), encryptBlockSize);
        String result = "";
        // Each block decrypts to one piece of the Base64 text built by encryptByPublicKey. The
        // pieces are joined in order and only then Base64-decoded, because a chunk boundary can
        // fall inside a Base64 group.
        for ( byte[] bytes : inputByteArray ) {
            result += new String( cipher.doFinal(bytes));
        }

        return Base64.decode(result);
    }

    /**
     * 用公钥对信息进行加密
     */
    public static String encryptByPublicKey(String data, String base64PublicK) {
        String res = null;
        try {
            RSAPublicKey publicKey = (RSAPublicKey) getPublicKey(base64PublicK);

            res = encryptByPublicKey(data, publicKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * 用公钥对信息进行加密
     */
    public static String encryptByPublicKey(String data, RSAPublicKey publicKey) throws Exception {
        // 对数据进行加密
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");

        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        int bitLength = publicKey.getModulus().bitLength();
        int keyBytes = bitLength / 8;
        // PKCS#1 v1.5 padding uses 11 bytes of each block, so a 1024-bit key (128-byte blocks)
        // carries at most 117 plaintext bytes per block.
        int encryptBlockSize = keyBytes - 11;
        //Base64编码
        String base64 = Base64.encode(data, "UTF-8");
        // Base64 text is ASCII, so getBytes turns each character into one byte and a chunk of
        // encryptBlockSize characters fits in one block. Example with a 2048-bit key: 500
        // characters split into 245, 245 and 10, giving 3 blocks and 768 bytes before the final
        // Base64.
        String[] dataArray = splitString(base64, encryptBlockSize);
        byte[] encryptedData = new byte[dataArray.length * keyBytes];
        int ix = 0;
        for ( int i = 0; i < dataArray.length; i++ ) {
            byte[] encryptedBytes = cipher.doFinal(dataArray[i].getBytes());
            for ( int j = 0; j < encryptedBytes.length; j++ ) {
                // Block i starts at offset i * keyBytes, so the blocks lie end to end in the
                // layout that decryptByPrivateKey splits apart.
                encryptedData[ix * keyBytes + j] = encryptedBytes[j];
            }
            ix++;
        }
        return Base64.encode(encryptedData);
    }

    // 生成密钥对

    /**
     * @param dir 存放公钥文件和私钥文件的目录
     */
    public static Map<String, String> generateKeyPair(String dir) {
        // Stays null if generation or either file write throws, because the map is built only
        // after both files are written.
        Map<String, String> resultMap = null;
        try {
            // KeyPairGenerator类用于生成公钥和密钥对，基于RSA算法生成对象
            KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
            // 初始化密钥对生成器，密钥大小为2048位
            keyPairGen.initialize(2048);
            // 生成一个密钥对，保存在keyPair中
            KeyPair keyPair = keyPairGen.generateKeyPair();
            // 得到公钥
            PublicKey publicKey = keyPair.getPublic();
            // 得到私钥
            PrivateKey privateKey = keyPair.getPrivate();
            String base64PublicK = getKeyString(publicKey);
            String base64PrivateK = getKeyString(privateKey);

            // Overwrites publicKey.keystore and privateKey.keystore in dir, each holding one
            // Base64 line with no trailing newline. FileWriter throws if dir does not exist.
            FileWriter fileWriter1 = new FileWriter(dir + "/publicKey.keystore");
            FileWriter fileWriter2 = new FileWriter(dir + "/privateKey.keystore");
            BufferedWriter bufferedWriter1 = new BufferedWriter(fileWriter1);
            BufferedWriter bufferedWriter2 = new BufferedWriter(fileWriter2);
            bufferedWriter1.write(base64PublicK);
            bufferedWriter2.write(base64PrivateK);
            bufferedWriter1.flush();
            bufferedWriter1.close();
            fileWriter1.close();
            bufferedWriter2.flush();
            bufferedWriter2.close();
            fileWriter2.close();

            // 将公钥和私钥保存到Map
            resultMap = new HashMap<String, String>();
            resultMap.put("publicKey", base64PublicK);
            resultMap.put("privateKey", base64PrivateK);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultMap;
    }

    public static String getKeyString(Key key) {
        // getEncoded yields X.509 bytes for an RSA public key and PKCS#8 bytes for a private key,
        // the forms that getPublicKey and getPrivateKey expect.
        byte[] keyBytes = key.getEncoded();
        String s = Base64.encode(keyBytes);
        return s;
    }

    /**
     * 得到私钥
     *
     * @param base64PrivateKey 密钥字符串（经过base64编码）
     */
    public static PrivateKey getPrivateKey(String base64PrivateKey) throws Exception {
        byte[] keyBytes = Base64.decode2Bytes(base64PrivateKey);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        return privateKey;
    }


    /**
     * 得到公钥
     *
     * @param base64PublicKey 密钥字符串（经过base64编码）
     */
    public static PublicKey getPublicKey(String base64PublicKey) throws Exception {
        // 通过X509编码的Key指令获得公钥对象
        // base64编码的公钥
        byte[] keyBytes = Base64.decode2Bytes(base64PublicKey);

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        return publicKey;
    }

    public static void main(String[] args) throws Exception {
        String dir = "D:/RSA";
        // keyPairs is null when generation or writing fails, for example when the directory is
        // absent, and the get calls below then throw NullPointerException.
        Map<String, String> keyPairs = RSAHelper.generateKeyPair(dir);
        String publicKey = keyPairs.get("publicKey");
        String privateKey = keyPairs.get("privateKey");

        System.out.println("public:" + publicKey);
        System.out.println();
        System.out.println("private:" + privateKey);

        String data = "{\"appid\":1,\"timestamp\":1544012978281,\"nonce\":\"22778ac97eaef105ef934d69cccace7d\",\"sign\":\"a506a5644be2a6326cbeed293b02b64b\"}";
        System.out.println("\r加密前文字：\r\n" + data);

        //公钥加密
        String encodedData = RSAHelper.encryptByPublicKey(data, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCJsjcUyRyW17JrpIcwBE1ELlSVkjEZVC8yACiDE/RueClLX7Aq1wRoey/f6rKj+KcZqECEeiU1Q4EqVkKkxrJ9OBPZaPMlKR/umUqV4eMPD2zDYlgWi8R4cUwepyQWKNcmOJFoPxMhiCBFePIkCPuIt93kkbszomAtanyrP1wqqwIDAQAB");
        System.out.println("加密后文字：\r\n" + encodedData);

        //私钥解密
        String decodedData = RSAHelper.decryptByPrivateKey(encodedData, "YOUR_BASE64_PRIVATE_KEY");
        System.out.println("解密后文字: \r\n" + decodedData);
    }


    /**
     * 按照指定长度进行分割。
     * 最后不足长度的话，分到一组
     */
    public static byte[][] splitArray(byte[] bytes, int len) {
        // Every chunk is exactly len bytes, with a short tail padded with zeros. Example: 10 bytes
        // with len 4 gives n 2 and remainder 2, so 3 chunks, the last holding bytes 8 and 9
        // followed by two zeros. Empty input gives no chunks, and len 0 throws
        // ArithmeticException.
        int n = bytes.length / len;
        int remainder = bytes.length % len;

        int arrayLength = (remainder != 0) ? n + 1 : n;
        byte[][] result = new byte[arrayLength][];

        for ( int u = 0; u < arrayLength; u++ ) {
            byte[] subBytes = new byte[len];
            if ( u == arrayLength - 1 && remainder != 0 ) {
                System.arraycopy(bytes, u * len, subBytes, 0, remainder);
            } else {
                System.arraycopy(bytes, u * len, subBytes, 0, len);
            }

            result[u] = subBytes;
        }
        return result;
    }

    public static String[] splitString(String string, int len) {
        // Unlike splitArray, the last chunk keeps its short length with no padding: "abcdefghij"
        // with len 4 gives "abcd", "efgh" and "ij".
        int n = string.length() / len;
        int remainder = string.length() % len;

        int arrayLength = (remainder != 0) ? n + 1 : n;
        String[] result = new String[arrayLength];

        for ( int u = 0; u < arrayLength; u++ ) {
            String subStr;
            if ( u == arrayLength - 1 && remainder != 0 ) {
                subStr = string.substring(u * len, u*len + remainder);
            } else {
                subStr = string.substring(u * len, u*len + len);
            }

            result[u] = subStr;
        }
        return result;
    }
}
