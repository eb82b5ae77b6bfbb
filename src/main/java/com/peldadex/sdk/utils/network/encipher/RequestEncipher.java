/*
 * A pluggable contract: encrypt and decrypt take an explicit key, while sign works only from the
 * JSON body.
 */
package com.peldadex.sdk.utils.network.encipher;

import org.json.JSONObject;

/**
 * 请求体的加密、返回体的解密和请求签名
 */
public interface RequestEncipher {
    String encrypt(String data, String key) throws Exception;

    String decrypt(String response, String key) throws Exception;

    String sign(JSONObject data);
}
