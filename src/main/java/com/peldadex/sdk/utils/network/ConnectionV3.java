/*
 * Turns a parameter map into an encrypted, signed JSON envelope, sends it through the inherited
 * execute(String) and decrypts the reply. The constructor compares the URL with the tourist-login
 * and auth URLs to set the mode. Login requests add a fresh random key as clientAesKey and encrypt
 * with the app public key, while other requests add the server token and use the token's AES key
 * both ways. The envelope holds appid, timestamp, nonce, sdkVersion, data and, outside login,
 * token, and is signed last. Failures return null, and a reply whose code is not 1 comes back raw
 * with a state field.
 */
package com.peldadex.sdk.utils.network;

import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.EncryptUtils;
import com.peldadex.sdk.utils.MD5;
import com.peldadex.sdk.utils.SharedPreferenceUtil;
import com.peldadex.sdk.utils.XmToken;
import com.peldadex.sdk.utils.network.encipher.V3Encipher;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionV3 extends Connection {
    private static final String TAG = "PeldaDexSDK";
    private boolean isLoginRequest;
    private V3Encipher mEncipher;
    private XmToken mToken;
    //请求生成的随机数
    private String mRequestRandomKey;

    public ConnectionV3(String url) {
        super(url);
        // Runs after super has stored the URL, which isLoginRequest reads; the mode stays fixed
        // for the object's life.
        this.isLoginRequest = this.isLoginRequest();
        this.mEncipher = new V3Encipher(this.isLoginRequest);
        this.mToken = XmToken.getInstance();
    }

    public JSONObject execute(Map<String, String> paramsData) {
        Log.d(TAG, "createV3RequestParams begin");

        JSONObject dataObj = null;

        // A new key is made on each call; login requests send it inside the encrypted data and
        // later decrypt the reply with it, so it must stay unchanged until getFinalAesKey runs at
        // the end of this same call.
        this.mRequestRandomKey = MD5.getMD5_16(UUID.randomUUID().toString().getBytes());
        try {
            // The caller's map is modified in place; a null or unmodifiable map throws here, and
            // the catch returns null.
            if (this.isLoginRequest) {
                paramsData.put("clientAesKey", this.mRequestRandomKey);
            } else {
                // Without a token object or a server token, nothing is sent and null is returned.
                if (mToken == null) {
                    Log.d(TAG, "xm token is null");
                    return dataObj;
                }

                String serverToken = this.mToken.getServerToken();

                if (TextUtils.isEmpty(serverToken)) {
                    Log.d(TAG, "xm s token is null");
                    return dataObj;
                }

                paramsData.put("token", serverToken);
            }

            // Adds the cached session from shared preferences only when one is stored.
            String sessionId = getPointSession();
            if (!TextUtils.isEmpty(sessionId)) {
                paramsData.put("initSession", sessionId);
            }

            //1.data
            JSONObject realData = paramsToJson(paramsData);
            // Null only when the map has no entries left; empty values are dropped by
            // paramsToJson.
            if (realData == null) {
                return dataObj;
            }

            String encryptStr = realData.toString();
            // the params carry the client AES key and the token, so only the keys are logged
            Log.d(TAG, "Data Params keys=" + realData.names());

            //2.encrypt
            String encrypt = this.mEncipher.encrypt(encryptStr, this.getPublicKey());

            // An empty encryption result stops the call before anything is sent.
            if (TextUtils.isEmpty(encrypt)) {
                Log.d(TAG, "encrypt is null");
                return dataObj;
            }
            //3.base params 4.token 5.sign
            JSONObject baseParams = this.createBaseParams();
            // For non-login requests the token appears twice: inside the encrypted data and in the
            // clear base params.
            if (!this.isLoginRequest) {
                baseParams.put("token", this.mToken.getServerToken());
            }
            baseParams.put("data", encrypt);
            //Sig

            String sign = this.mEncipher.sign(baseParams);
            if (TextUtils.isEmpty(sign)) {
                Log.d(TAG, "sign is null");
                return dataObj;
            }
            // The signature is computed before this key is added, so it covers every other
            // envelope field but not itself.
            baseParams.put("sign", sign);

            // Goes through Connection.execute(String), so the envelope is sent as the body only
            // after setMethod(false); on the default GET path the string is not sent. The parent's
            // retry settings apply here.
            RequestResult requestResult = execute(baseParams.toString());
            if (requestResult.getStatus() != NetworkSuccessStatus.OK) {
                Log.d(TAG, "result is not ok");
                return dataObj;
            }

            dataObj = new JSONObject(requestResult.getContent());
            // A reply without an integer code throws JSONException, and the catch returns null.
            int code = dataObj.getInt("code");
            // Code 1 means success; any other code returns the outer reply with the code copied to
            // state, and data is not decrypted.
            if (code != 1) {
                dataObj.put("state", code);
                return dataObj;
            }

            // URLs that PathConstants lists as having no data also return the outer reply on
            // success.
            if (PathConstants.isV3NoDataUrl(mUrlString)) {
                dataObj.put("state", code);
                return dataObj;
            }

            String responseData = dataObj.getString("data");
            // getString turns a JSON null into the text "null", so that value and an empty one
            // both count as no data and return null; a missing key throws and also ends as null.
            if ("null".equals(responseData) || TextUtils.isEmpty(responseData)) {
                return null;
            }

            // Decrypts with the same key choice as the request side: the random key for login
            // requests, the token's AES key otherwise.
            String resultStr = mEncipher.decrypt(responseData, getFinalAesKey());
            Log.d(TAG, "parseV3Response empty=" + TextUtils.isEmpty(resultStr));

            if (TextUtils.isEmpty(resultStr)) {
                return null;
            }

            // On success the decrypted object replaces the outer reply and state is set to 1.
            dataObj = new JSONObject(resultStr);
            dataObj.put("state", code);
        } catch (Exception e) {
            dataObj = null;
            e.printStackTrace();
        }
        return dataObj;
    }

    /**
     * Exact string match against the two login URLs, so a URL differing by any character is
     * treated as a normal request.
     */
    private boolean isLoginRequest() {
        return TextUtils.equals(mUrlString, PathConstants.getInstance().getTouristLoginUrl())
                || TextUtils.equals(mUrlString, PathConstants.getInstance().getAuthUrl());
    }

    /**
     * timestamp is in milliseconds since the epoch; nonce comes from randstamp, which reads the
     * clock separately, so its time may differ from this one.
     */
    private JSONObject createBaseParams() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appid", PeldaDexSDK.getInstance().getAppID());
        jsonObject.put("timestamp", System.currentTimeMillis());
        jsonObject.put("nonce", randstamp(mUrlString));
        jsonObject.put("sdkVersion", PeldaDexSDK.getInstance().getSDKVersionCode());
        return jsonObject;
    }


    /**
     * Empty when neither a login key nor a token exists.
     */
    private String getFinalAesKey() {
        //如果是登录请求
        String aesKey = "";

        if (this.isLoginRequest) {
            aesKey = this.mRequestRandomKey;
        } else if (this.mToken != null) {
            aesKey = this.mToken.getAesKey();
        }
        return aesKey;
    }

    /**
     * Value stored under pointSession in shared preferences; it is also written to the log.
     */
    private String getPointSession() {
        String pointSession = SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance().getApplication()).getString("pointSession");
        Log.e(TAG, "httpGet the pointSession cache -->" + pointSession);
        return pointSession;
    }

    /**
     * For non-login requests this returns the token's AES key, not a public key; mToken is
     * non-null here because execute returns earlier without it.
     */
    private String getPublicKey() {
        String pubKey = "";
        if (this.isLoginRequest) {
            pubKey = PeldaDexSDK.getInstance().getAppPubkey();
        } else {
            pubKey = this.mToken.getAesKey();
        }

        return pubKey;
    }


    /**
     * Unlike the inherited paramsToJson, values are put as they are, without URL encoding; empty
     * values are skipped, and a null or empty map gives null.
     */
    public JSONObject paramsToJson(Map<String, String> paramters) {
        JSONObject jsonObject = null;
        if (paramters != null && paramters.size() != 0) {
            jsonObject = new JSONObject();
            Iterator<Map.Entry<String, String>> entries = paramters.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, String> entry = entries.next();
                if (TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    /**
     * The parameter hides the field of the same name. The nonce changes every millisecond because
     * both arguments passed to EncryptUtils.hmac are built from the current time.
     */
    public String randstamp(String mUrlString) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        return EncryptUtils.hmac(timestamp + mUrlString, timestamp);
    }
}
