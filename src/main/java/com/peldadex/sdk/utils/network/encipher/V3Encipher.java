/*
 * Turns request bodies into ciphertext, signs request JSON and decrypts response bodies, choosing
 * the scheme from the login flag fixed at construction. Login requests use RSA with the given key
 * and SignUtils.encStr, while all other requests use AES in CBC mode with Base64 text and
 * SignUtils.encStrV3.
 */
package com.peldadex.sdk.utils.network.encipher;

import com.peldadex.sdk.utils.AESEncryption;
import com.peldadex.sdk.utils.Base64;
import com.peldadex.sdk.utils.RSAEncHelper;
import com.peldadex.sdk.utils.SignUtils;

import org.json.JSONObject;

public class V3Encipher implements RequestEncipher {

    /**
     * Set once in the constructor; it selects the branch in encrypt and sign but has no effect on
     * decrypt.
     */
    private boolean isLoginRequest;

    public V3Encipher(boolean isLoginRequest) {
        this.isLoginRequest = isLoginRequest;
    }

    /**
     * 解密
     *
     * @param response 返回的body
     * @param key8     aes解密用的key
     */
    @Override
    public String decrypt(String response, String key8) throws Exception {
        // The key string's bytes in the platform default charset form the AES key, and the
        // decrypted bytes are read as UTF-8, the same way for login and other requests.
        return new String(AESEncryption.Decrypt_CBC(Base64.decode(response),
                key8.getBytes()), "UTF-8");
    }

    /**
     * 加密body
     * 登录请求用RSA公钥加密,其他请求用aes加密
     *
     * @param data  需要加密的数据
     * @param key8 加密用的key
     * @return 加密后的字符串
     */
    @Override
    public String encrypt(String data, String key8) throws Exception {
        String result;
        if (isLoginRequest) {
            result = RSAEncHelper.encryptByPublicKey(data, key8);
        } else {
            result = Base64.encode(AESEncryption.Encrypt_CBC(data, key8.getBytes()));
        }
        return result;
    }

    @Override
    public String sign(JSONObject data) {
        return  isLoginRequest ? SignUtils.encStr(data) : SignUtils.encStrV3(data);
    }
}
