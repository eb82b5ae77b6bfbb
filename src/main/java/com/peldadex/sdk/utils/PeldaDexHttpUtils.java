/*
 * Wraps the SDK's HTTP calls around Connection and ConnectionV3. It offers form-encoded GET and
 * POST helpers that add the cached pointSession as initSession and can sign the parameters. It
 * also offers an encrypted JSON POST whose body is an envelope built by generateBodyParam and
 * signed through SignUtils, and plain JSON POST, GET and PUT helpers. The String-returning request
 * methods give the response text only for an OK status and null for a failed status or a caught
 * exception, so null means failure. App id, keys, channel and session come from the PeldaDexSDK
 * singleton, which the request methods read on every call.
 */
package com.peldadex.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.utils.network.Connection;
import com.peldadex.sdk.utils.network.ConnectionV3;
import com.peldadex.sdk.utils.network.ContentType;
import com.peldadex.sdk.utils.network.MethodType;
import com.peldadex.sdk.utils.network.NetworkSuccessStatus;
import com.peldadex.sdk.utils.network.RequestResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http相关操作的工具类
 */

public class PeldaDexHttpUtils {
    //name和value分隔符
    private static final String NAME_VALUE_SEPARATOR = "=";
    //参数分隔符
    private static final String PARAMETER_SEPARATOR = "&";


    /**
     * 发送post请求
     * @param sdkHttpUrl
     * @param params
     * @return
     */
    public static String httpPost(String sdkHttpUrl, Map<String, String> params) {
        // Stays null unless the request finishes with status OK, so null covers both a failed
        // status and a caught exception.
        String ret = null;

        try {
            String urlParams = "";
            if (params != null) {
                String sessionId = SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance()
                        .getApplication()).getString("pointSession");
                Log.e("PeldaDexSDK", "httpPost find the session-->" + sessionId);

                // The cached pointSession is written into the caller's map as initSession, so the
                // map passed in is changed in place. An empty cached value adds nothing, and the
                // map is then formatted unsigned, dropping null or empty keys and values.
                if (!sessionId.equals("") && !TextUtils.isEmpty(sessionId)) {
                    params.put("initSession", sessionId);
                }

                //格式化url参数
                urlParams = urlParamsFormat(params, "UTF-8", false);
            }
            Log.d("PeldaDexSDK", "urlStr-->" + sdkHttpUrl);
            Log.d("PeldaDexSDK", "paramsEncoded-->" + urlParams);

            Connection conn = new Connection(sdkHttpUrl);
            conn.setMethod(false);
            // The form-encoded string goes to execute as the request body rather than onto the
            // URL. setMethod(false) is the setting the POST helpers here use, while httpGet passes
            // true.
            RequestResult requestResult = conn.execute(urlParams);

            if (requestResult.getStatus() == NetworkSuccessStatus.OK) {
                ret = requestResult.getContent();
                Log.d("PeldaDexSDK", "post connection success. code:" + conn.getResponseCode() + ";url:" + sdkHttpUrl);
            } else {
                Log.d("PeldaDexSDK", "post connection failed. code:" + conn.getResponseCode() + ";url:" + sdkHttpUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PeldaDexSDK", "exception-->" + e.getMessage());
        }

        return ret;
    }

    /**
     * 发送get请求
     *
     * @param sdkHttpUrl
     * @param params
     * @return
     */
    public static String httpGet(String sdkHttpUrl, Map<String, String> params) {
        // Delegates with isSsl false, so no sign parameter is added.
        return httpGet(sdkHttpUrl, params, false);
    }

    /**
     * 发送get请求
     * @param sdkHttpUrl
     * @param params
     * @param isSsl 是否对参数签名
     * @return
     */
    public static String httpGet(String sdkHttpUrl, Map<String, String> params, boolean isSsl) {
        String ret = null;

        try {
            String urlParams = "";
            if (params != null) {
                //读取缓存的pointSession作为initSession
                String sessionId = SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance()
                        .getApplication()).getString("pointSession");
                Log.e("PeldaDexSDK", "httpGet the pointSession cache -->" + sessionId);

                // initSession goes into the map before signing, so the signature covers it.
                if (!sessionId.equals("") && !TextUtils.isEmpty(sessionId)) {
                    params.put("initSession", sessionId);
                }

                //这里将appKey放进去，生成sign
                if (isSsl) {
                    // The signature covers all current params, keyed by the app key.
                    // SignUtils.encStr skips any existing sign entry and returns null for an empty
                    // map or app key; a null sign value is then skipped by urlParamsFormat.
                    params.put("sign", SignUtils.encStr(params, PeldaDexSDK.getInstance().getAppKey()));
                }
                //格式化url参数
                urlParams = urlParamsFormat(params, "UTF-8", isSsl);
            }

            // With null params the URL still ends in a bare "?". For example, base "/api/x" with
            // params {a=1} gives "/api/x?a=1".
            String urlStr = sdkHttpUrl + "?" + urlParams;

            Log.d("PeldaDexSDK", "urlStr-->" + urlStr);
            Log.d("PeldaDexSDK", "paramsEncoded-->" + urlParams);

            Connection conn = new Connection(urlStr);
            conn.setMethod(true);

            RequestResult requestResult = conn.execute();
            if (requestResult.getStatus() == NetworkSuccessStatus.OK) {
                ret = requestResult.getContent();
            } else {
                Log.d("PeldaDexSDK", "get connection failed. code:" + conn.getResponseCode()
                        + ";url:" + urlStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PeldaDexSDK", "exception-->" + e.getMessage());
        }

        return ret;
    }

    /**
     * 发送加密post请求，返回解密后的data
     * @param paramMap
     */
    public static String sendEncPost(String url, JSONObject paramMap) {

        String callbackData = null;

        // Returns null without sending anything when the URL is empty or there is no payload.
        if (TextUtils.isEmpty(url) || paramMap == null) {
            return callbackData;
        }

        try {
            //也就是说 urlStr是不带参数的，只有url
            String jsonStr = generateBodyParam(paramMap);
            // The whole payload travels inside the encrypted envelope built by generateBodyParam,
            // so the URL carries no parameters.
            Connection conn = new Connection(url);
            conn.setContentType(ContentType.JSON);
            conn.setMethod(false);
            // Retry is enabled only on the two encrypted POST paths in this class.
            conn.setEnableRetry(true);

            RequestResult requestResult = conn.execute(jsonStr);
            if (requestResult.getStatus() == NetworkSuccessStatus.OK) {
                String responseStr = requestResult.getContent();
                JSONObject jsonObject = new JSONObject(responseStr);
                int code = jsonObject.optInt("code");
                // Only a response with code 1 is decrypted. Any other code, a missing code (optInt
                // gives 0) or non-JSON content (the JSONException is caught) ends with null.
                if (code == 1) {
                    String data = jsonObject.optString("data");
                    // org.json's optString renders a JSON null as the text "null", so that text is
                    // treated the same as a missing data field.
                    if (!TextUtils.isEmpty(data) && !data.equals("null")) {

                        // The data field is decrypted with the app private key from PeldaDexSDK,
                        // and the plain text becomes this method's return value.
                        callbackData = RSAEncHelper.decryptByPrivateKey(data,
                                PeldaDexSDK.getInstance().getAppPrikey());

                        Log.d("PeldaDexSDK", "urlStr->" + url);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return callbackData;
    }


    /*
    * 发送加密消息
    * 与sendEncPost()方法的区别是，该方法返回的对象是RequestResult，
    * 而不是将解密过的String内容直接返回。
    *
    * 返回的RequestResult的Status{@link NetworkSuccessStatus},
    * 只有Status为OK的时候才能保证内容是正确的。
    *
    * */
    public static RequestResult sendEncPostNew(String url, JSONObject paramMap) {
        if (TextUtils.isEmpty(url) || paramMap == null) {
            return null;
        }

        RequestResult requestResult = null;
        try {
            String jsonStr = generateBodyParam(paramMap);
            Connection conn = new Connection(url);
            conn.setContentType(ContentType.JSON);
            conn.setMethod(false);
            conn.setEnableRetry(true);
            // Unlike sendEncPost, the response is neither parsed nor decrypted here. The raw
            // result is returned whatever its status, and null comes back only for invalid input
            // or an exception.
            requestResult = conn.execute(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return requestResult;
    }

    /**
     * 装载加密数据
     * @param paramMap
     * @return
     * @throws JSONException
     */
    private static String generateBodyParam(JSONObject paramMap) throws JSONException {
        String appPubkey = PeldaDexSDK.getInstance().getAppPubkey();

        String paramMapStr = paramMap.toString();
        // The whole paramMap JSON text is encrypted with the app public key and carried as the
        // single data field; the other envelope fields stay readable.
        String data = RSAEncHelper.encryptByPublicKey(paramMapStr, appPubkey);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appid", PeldaDexSDK.getInstance().getAppID());

        jsonObject.put("sdkVersion", PeldaDexSDK.getInstance().getSDKVersionCode());
        jsonObject.put("timestamp", System.currentTimeMillis());
        // timestamp and nonce come from two separate clock reads, so they can differ by a
        // millisecond. The nonce is that millisecond count with the suffix "sdk", for example
        // 12345sdk.
        jsonObject.put("nonce", System.currentTimeMillis() + "sdk");
        jsonObject.put("data", data);

        // Signing must come last, because encStr signs exactly the fields present at that moment
        // and then adds sign to the same object.
        encStr(jsonObject);

        return jsonObject.toString();
    }

    /**
     * 传入的json不要有sign字段，
     * 会自动生成sign字段，用来验签数据是否合法
     * @param jsonObject
     */
    private static void encStr(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        Map<String,String> map = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();

        String key;
        try {
            while (iterator.hasNext()){
                key = iterator.next();
                // Each JSON value becomes text through toString, so the numeric timestamp is
                // signed as its decimal digits.
                String value = jsonObject.get(key).toString();

                // Fields with empty text and any existing sign are left out of the signature.
                if (!"sign".equals(key) && !TextUtils.isEmpty(value)){
                    map.put(key, value);
                }
            }

            // If SignUtils.encStr returns null, for example with an empty app key, org.json's put
            // with a null value removes the sign key rather than storing null.
            jsonObject.put("sign", SignUtils.encStr(map, PeldaDexSDK.getInstance().getAppKey()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用系统默认的信任管理器创建TLS的SSLContext
     */
    private static SSLContext getSSLContext() {
        SSLContext sslContext = null;
        try {
            // Passing a null KeyStore to init makes the factory use the platform's default trust
            // store.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // The check demands exactly one X509TrustManager. The IllegalStateException it throws
            // is not among the caught exceptions, so it reaches the caller.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // Null when any of the three caught security exceptions occurs.
        return sslContext;
    }

    /**
     * Sends args as plain JSON text with no encryption, signing or session parameter, and null
     * args send an empty body. Returns the response text on OK, otherwise null.
     */
    public static String synJsonPost(String url, JSONObject args) {
        String ret = null;

        try {
            String jsonArgs = args != null ? args.toString() : "";

            Connection conn = new Connection(url);
            conn.setMethod(false);
            conn.setContentType(ContentType.JSON);
            RequestResult result = conn.execute(jsonArgs);
            if (result.getStatus() == NetworkSuccessStatus.OK) {
                ret = result.getContent();
            } else {
                Log.e("PeldaDexSDK", "post connection failed. code:" + conn.getResponseCode() + ";url:" + url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static String sendGet(String url) {
        String ret = null;

        try {
            // An empty URL skips the request and returns null.
            if (!TextUtils.isEmpty(url)) {
                Connection conn = new Connection(url);
                conn.setHttpMethod(MethodType.GET);
                // executeRequest is called with no body.
                RequestResult result = conn.executeRequest(null, true);

                if (result.getStatus() == NetworkSuccessStatus.OK) {
                    ret = result.getContent();
                    Log.e("PeldaDexSDK", "send GET -> " + ret);
                } else {
                    Log.e("PeldaDexSDK", "post connection failed. code:" + conn.getResponseCode() + ";url:" + url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static String sendPut(String url, HashMap<String,String> headers, String body) {
        String ret = null;
        try {
            if (!TextUtils.isEmpty(url)) {
                Connection conn = new Connection(url);
                conn.setHttpMethod(MethodType.PUT);
                conn.setContentType(ContentType.DEFAULT);
                // The headers are handed to the connection as given, and the body is sent with
                // ContentType.DEFAULT. Returns the response text on OK, otherwise null, including
                // for an empty URL.
                conn.setHttpHeaders(headers);

                RequestResult result = conn.executeRequest(body, true);

                if (result.getStatus() == NetworkSuccessStatus.OK) {
                    ret = result.getContent();
                    Log.e("PeldaDexSDK", "send PUT -> " + ret);
                } else {
                    Log.e("PeldaDexSDK", "post connection failed. code:" + conn.getResponseCode() + ";url:" + url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     *
     * @param args json入参
     * @param url 平台相关服务器地址
     * @return 平台返回的json数据
     */
    public static JSONObject sendV3Post(String url, Map<String,String> args) {
        // There is no try/catch here, so any exception thrown by ConnectionV3 reaches the caller.
        // The JSONObject returned is whatever ConnectionV3.execute produces.
        ConnectionV3 conn = new ConnectionV3(url);
        conn.setMethod(false);
        conn.setContentType(ContentType.JSON);
        return conn.execute(args);
    }

    /**
     * url参数格式化
     * @param params
     * @return
     */
    public static String urlParamsFormat(Map<String, String> params, String charset, boolean isSsl) throws UnsupportedEncodingException {
        // Pairs are joined in the map's own iteration order, so a HashMap gives no fixed order. An
        // unsupported charset makes URLEncoder throw UnsupportedEncodingException to the caller.
        StringBuilder urlParams = new StringBuilder();
        String key;
        String value;
        //遍历集合
        for (Iterator<String> iterator = params.keySet().iterator(); iterator.hasNext(); ) {
            key = iterator.next();
            value = params.get(key);
            // Null or empty keys and values are skipped. For example, {a="1 2", b=""} yields
            // "a=1+2", because URLEncoder writes a space as +.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }

            key = URLEncoder.encode(key, charset);
            value = URLEncoder.encode(value, charset);
            // The separator goes before every pair but the first, so there is no trailing &. An
            // empty or fully skipped map gives "".
            if (urlParams.length() > 0) {
                urlParams.append(PARAMETER_SEPARATOR);
            }
            urlParams.append(key)
                    .append(NAME_VALUE_SEPARATOR);
            urlParams.append(value);
        }

        return urlParams.toString();
    }

    /**
     * 获取appId,渠道号,渠道信息，sdk配置信息等
     * @param param
     */
    public static void addBaseParam(Map<String, String> param){
        // Writes into the caller's map and overwrites existing entries under the same keys; the +
        // "" turns each value into text.
        if (param != null){
            param.put("appID", PeldaDexSDK.getInstance().getAppID() + "");
            param.put("channelID", PeldaDexSDK.getInstance().getCurrChannel() + "");
            param.put("subChannelID", PeldaDexSDK.getInstance().getSubChannel() + "");
            param.put("sdkVersionCode", PeldaDexSDK.getInstance().getSDKVersionCode() + "");
            param.put("channelConfigDescId", PeldaDexSDK.getInstance().getChannelConfigDescId());
        }
    }


    /**
     * debug模式下输出并提示当前session
     */
    private static void checkSession(final String session) {
        // Acts only in debug mode. The log runs on a new thread and the Toast is posted to the
        // main looper, because Toast needs a thread with a Looper.
        if (PeldaDexSDK.getInstance().isDebug()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("PeldaDexSDK", "当前本地获取的sessionId为：" + session);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PeldaDexSDK.getInstance().getContext(), "当前session:" + session, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }).start();
        }
    }
}
