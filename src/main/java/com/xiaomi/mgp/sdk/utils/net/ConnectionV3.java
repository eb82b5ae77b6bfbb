/*
 * Turns a JSON request body into an encrypted, signed parameter string, decrypts the response, and
 * retries a request once after refreshing the token. The login and token-refresh URLs get a fresh
 * random key added to the body and are RSA-encrypted with the server public key. Other requests
 * need a token and are AES-CBC encrypted with the token's AES key. createV3RequestParams stores
 * the random key, token and login flag in fields that parseV3Response reads through
 * getFinalAesKey, so it must run first on the same instance. refreshToken2Token sends the refresh
 * call through a second instance, then re-runs the stored request data on this one.
 */
package com.xiaomi.mgp.sdk.utils.net;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.peldadex.sdk.utils.AESEncryption;
import com.xiaomi.mgp.sdk.utils.Base64;
import com.peldadex.sdk.utils.MD5;
import com.xiaomi.mgp.sdk.utils.RSAHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionV3 extends Connection{

    /**
     * Key made from the MD5 of a random UUID, new for each request; login bodies carry it as
     * clientAesKey, and it decrypts their reply.
     */
    private String mRequestRandomKey;

    /**
     * Token captured when the request was built; it supplies the AES key and server token for
     * non-login requests.
     */
    private MiToken mMiToken;

    /**
     * Login flag saved for the last built request; it chooses RSA or AES and which key decrypts
     * the response.
     */
    private boolean isLoginRequest;

    /**
     * Counts refresh attempts on this instance and is never reset, so only the first
     * refreshToken2Token call refreshes.
     */
    private int tokenIndex = 0;

    /**
     * Login and refresh calls use the per-request random key, others use the token's AES key, and
     * an empty string is returned when no token was captured.
     */
    private String getFinalAesKey() {
        if(isLoginRequest){
            return mRequestRandomKey;
        }else if(mMiToken != null){
            return mMiToken.getAesKey();
        }
        return "";
    }

    /**
     * Exact string match against both endpoints; any other URL, even one with extra query text,
     * counts as a regular request.
     */
    private boolean isLoginRequest(){
        return TextUtils.equals(mUrlString, UrlPath.getInstance().login()) || TextUtils.equals(mUrlString, UrlPath.getInstance().refreshToken());
    }

    @Override
    public String createV3RequestParams(JSONObject jsonObject) {
        String params = null;
        Log.d("MiGameSDK", "createV3RequestParams begin");

        // 生成一个字符串于登录请求携带
        mRequestRandomKey = MD5.getMD5_16(UUID.randomUUID().toString().getBytes());

        // Reads mUrlString, so the URL must be set before the params are built.
        isLoginRequest = isLoginRequest();

        Log.d("MiGameSDK", "Request is login:" + isLoginRequest);

        // 获取token
        mMiToken = MiToken.getInstance();

        // JSON errors here are only printed, and the body is then encrypted as it stands.
        try{
            // 处理RequestBody
            if(isLoginRequest){
                // Login bodies drop any sign field and carry the random key; parseV3Response later
                // decrypts the reply with this same key.
                jsonObject.remove("sign");
                jsonObject.put("clientAesKey", mRequestRandomKey);
            }else if(mMiToken != null){
                // The token is only replaced, never added, so bodies without a token field are
                // sent without one.
                if(jsonObject.has("token")){
                    jsonObject.remove("token");
                    jsonObject.put("token", mMiToken.getServerToken());
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        try{
            String dataParams = jsonObject.toString();

            // 使用aes或者rsa加密
            String requestData;
            // Login data is RSA-encrypted with the server public key; other data is AES-CBC
            // encrypted with the token key and then Base64-encoded.
            if (isLoginRequest) {
                requestData = RSAHelper.encryptByPublicKey(dataParams, MiGameSdk.getInstance().getServerPublicKey());
            } else {
                // A non-login request without a token returns null, which differs from the empty
                // string returned on an exception.
                if(mMiToken == null){
                    Log.d("MiGameSDK", "createV3RequestParams token is null 1");
                    return params;
                }
                byte[] encryptBytes = AESEncryption.Encrypt_CBC(dataParams, mMiToken.getAesKey().getBytes());
                requestData = Base64.encode(encryptBytes);
            }

            // The encrypted payload goes under data in the base parameters from the parent class.
            JSONObject baseJsonObject = createBaseParams();
            Log.d("MiGameSDK", "v3 baseJsonObject:" + baseJsonObject);

            // 加上data field
            baseJsonObject.put("data", requestData);

            // 重新生成sign
            if(!isLoginRequest){
                // The plain server token is put on the outer object before signing; login calls
                // use encStr instead of encStrV3.
                if(mMiToken == null){
                    Log.d("MiGameSDK", "createV3RequestParams token is null 2");
                    return params;
                }
                baseJsonObject.put("token", mMiToken.getServerToken());
                SignUtils.encStrV3(baseJsonObject);
            }else{
                SignUtils.encStr(baseJsonObject);
            }

            Log.d("MiGameSDK", "createV3RequestParams success");
            // 拿到最终的参数
            params = baseJsonObject.toString();
        }catch (Exception e){
            // Any failure gives an empty string rather than null.
            e.printStackTrace();
            Log.d("MiGameSDK", "createV3RequestParams exception");
            params = "";
        }

        return params;
    }

    @Override
    public String parseV3Response(String content) {
        Log.d("MiGameSDK", "parseV3Response begin");
        String decryptString = null;

        // Null or empty content returns null without trying to decrypt.
        if(TextUtils.isEmpty(content)){
            Log.d("MiGameSDK", "parseV3Response content is null");
            return decryptString;
        }

        // 通过使用aesKey解密
        try {
            byte[] bytesBase64Decode = Base64.decode2Bytes(content);
            // The key depends on state left by createV3RequestParams; decryption errors are only
            // printed, and the result stays null.
            String keyString = getFinalAesKey();

            byte[] decryptBytes = AESEncryption.Decrypt_CBC(bytesBase64Decode, keyString.getBytes());
            decryptString = new String(decryptBytes, "UTF-8");

            Log.d("MiGameSDK", "parseV3Response success");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decryptString;
    }

    @Override
    public String refreshToken2Token() {
        try {
            Log.d("MiGameSDK", "refreshToken2Token begin");

            // The first call refreshes; any later call on the same instance clears the token and
            // reports code 2003.
            if(tokenIndex < 1){
                tokenIndex ++;
                // 统计accessToken失效的情况
                if(mRequestData != null){
                    int accountId = mRequestData.optInt("channelId");
                    String pageId = "";
                    if(mUrlString.equals(UrlPath.getInstance().createOrder())){
                        pageId = "165.64.3.1.2501";
                    }else if(mUrlString.equals(UrlPath.getInstance().queryPurchaseLimitsUrl())){
                        pageId = "165.64.3.1.7431";
                        accountId = -9999;
                    }
                    if(!TextUtils.isEmpty(pageId)){
                        Analytics.track(BeanFactory.createOrder(pageId, 1, 510060, "", accountId));
                    }
                }

                final long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
                // userId falls back to 0 when none is stored.
                final long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
                final String refreshToken = MiToken.getInstance().getRefreshToken();

                JSONObject requestData = new JSONObject();
                requestData.put("appid", appId);
                requestData.put("userId", userId);
                requestData.put("refreshToken", refreshToken);
                requestData.put("nonce", StampUtils.randstamp(UrlPath.getInstance().refreshToken()));

                // A separate instance keeps this one's URL, data and keys intact for the retry;
                // its refresh URL makes isLoginRequest true, so the refresh body is RSA-encrypted
                // with a new random key.
                ConnectionV3 connection = new ConnectionV3();
                connection.setUrlString(UrlPath.getInstance().refreshToken());

                RequestResult result = connection.execute(requestData, true);
                // On API code 1 the new tokens are saved and the original request runs again on
                // this instance; its outcome comes through execute, and this method still returns
                // null.
                if (result.mStatus == NetworkSuccessStatus.OK && result.mApiCode == 1) {
                    MiToken.updateToken(result.mResponseJson);

                    // 再请求一次
                    Log.d("MiGameSDK", "refreshToken2Token success");
                    execute(mRequestData, true);
                } else if(result.mApiCode == 2009) {
                    MiToken.reset();
                    setResult(result.mApiCode, null, "\u7528\u6237\u767b\u5f55\u4fe1\u606f\u8fc7\u671f\uff0c\u8bf7\u5c1d\u8bd5\u91cd\u65b0\u767b\u5f55");
                    Log.d("MiGameSDK", "refreshToken2Token fail:" + result.mApiCode);
                } else {
                    setResult(result.mApiCode, null, "\u7528\u6237\u767b\u5f55\u4fe1\u606f\u8fc7\u671f\uff0c\u8bf7\u5c1d\u8bd5\u91cd\u65b0\u767b\u5f55");
                    Log.d("MiGameSDK", "refreshToken2Token fail:" + result.mApiCode);
                }
            }else{
                MiToken.reset();
                setResult(2003, null, "\u7528\u6237\u767b\u5f55\u4fe1\u606f\u8fc7\u671f\uff0c\u8bf7\u5c1d\u8bd5\u91cd\u65b0\u767b\u5f55");
                Log.d("MiGameSDK", "refreshToken2Token index >= 1");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MiGameSDK", "refreshToken2Token exception");
        }

        return null;
    }
}
