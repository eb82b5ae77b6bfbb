/*
 * Sends JSON POST requests over one OkHttp client shared by all instances, and turns the replies
 * into RequestResult objects plus listener callbacks on the main thread. A caller sets the URL and
 * an optional listener, then calls execute. execute picks a path by URL: on the V3 path the
 * subclass builds the body and decodes the reply. On the classic path the body may be
 * RSA-encrypted and signed, and the reply is decrypted with the client private key. The transport
 * outcome goes into mStatus, and server code, data and message are added afterwards.
 */
package com.xiaomi.mgp.sdk.utils.net;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.commoncomponent.apimonitor.okhttp.ApiMonitorEventListenerFactory;
import com.peldadex.sdk.utils.network.SSLSocketFactoryCompat;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.RSAHelper;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;

import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

abstract class Connection {
    private static final int CONN_TIME_OUT = 10;
    private static final int MAX_TRY_COUNT = 3;
    private static final int READ_TIME_OUT = 8;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread called
     * execute.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so the first instance that posts builds it, and every later instance reuses it,
     * including that first instance's event listener factory.
     */
    private static OkHttpClient mOkHttpClient;
    private ApiMonitorEventListenerFactory apiMonitorEventListenerFactory;
    private HttpListener mListener;
    private int mTryCount;


    /**
     * Recomputed from the URL on each execute call and later used to choose how the reply's data
     * is decoded.
     */
    protected boolean isV3Request = false;

    protected JSONObject mRequestData;

    private boolean needVerifyToken = false;

    protected String mUrlString;

    /**
     * Serves as the trust manager for the compatibility socket factory only on API levels below
     * 21. A null or empty chain gets IllegalArgumentException, and a certificate outside its
     * validity period gets CertificateException, before the platform check runs.
     */
    private static X509TrustManager trustAllCert =
            new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] arg0, String arg1)
                        throws CertificateException {
                    // no-op
                }

                @Override
                public void checkServerTrusted(X509Certificate[] x509Certificates, String s)
                        throws CertificateException {
                    Log.i("MiGameSDK", "checkServerTrusted start");
                    if (x509Certificates == null) {
                        throw new IllegalArgumentException("Check Server x509Certificates is null");
                    }

                    if (x509Certificates.length > 0) {
                        for (X509Certificate certificate : x509Certificates) {
                            try {
                                certificate.checkValidity();
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw new CertificateException("Certificate not valid or trusted.");
                            }
                        }
                        // Validity dates alone say nothing about the issuer; verify the chain with the system trust store
                        getPlatformTrustManager().checkServerTrusted(x509Certificates, s);
                        Log.i("MiGameSDK", "checkServerTrusted end");
                    } else {
                        throw new IllegalArgumentException("Check Server x509Certificates is empty");
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };

    public Connection() {
        apiMonitorEventListenerFactory = new ApiMonitorEventListenerFactory(null, null);
    }

    /**
     * A TrustManagerFactory initialised with a null KeyStore uses the platform's default CA store,
     * and the first X509TrustManager it offers is returned. Any setup failure becomes a
     * CertificateException, so the handshake fails.
     */
    private static X509TrustManager getPlatformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
            throw new CertificateException("No platform trust manager", e);
        }
        throw new CertificateException("No platform trust manager");
    }

    /**
     * Builds the shared client lazily; later calls return the cached one, so settings here apply
     * only while the static field is still null.
     */
    private OkHttpClient createOkHttpClient() {
        if (mOkHttpClient == null) {
            HttpLoggingInterceptor logging =
                    new HttpLoggingInterceptor(
                            new HttpLoggingInterceptor.Logger() {
                                @Override
                                public void log(String message) {
                                    try {
                                        // Lines that look like a JSON object are pretty-printed.
                                        // Any other line, or one the JSON printer fails on, goes
                                        // to the plain log.
                                        if (message.startsWith("{")) {
                                            LogUtil.printJson("", message);
                                        } else {
                                            Log.i("MiGameSDK", message);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e("MiGameSDK", message);
                                    }
                                }
                            });
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder.eventListenerFactory(apiMonitorEventListenerFactory);

            okHttpClientBuilder.connectTimeout(CONN_TIME_OUT, TimeUnit.SECONDS);
            okHttpClientBuilder.readTimeout(READ_TIME_OUT, TimeUnit.SECONDS);

            // Application interceptors run in the order they are added, so RetryInterceptor wraps
            // the logging one and each call it passes down is logged.
            okHttpClientBuilder.addInterceptor(new RetryInterceptor());
            okHttpClientBuilder.addInterceptor(logging);

            if (Build.VERSION.SDK_INT < 21) {
                okHttpClientBuilder.sslSocketFactory(new SSLSocketFactoryCompat(trustAllCert), trustAllCert);
            }

            mOkHttpClient = okHttpClientBuilder.build();
        }
        return mOkHttpClient;
    }

    /**
     * Maps the transport outcome to a status: an empty body gives NOT_OK with no call made, and a
     * null URL gives URL_NONE. HTTP 200 gives OK and any other code NOT_OK. A socket timeout gives
     * IO_ERROR, and any other exception, such as a malformed URL, gives NO_ANYMORE.
     */
    private RequestResult doPost(String body) {
        RequestResult result = new RequestResult();
        Response response = null;
        if (TextUtils.isEmpty(body)) {
            result.mStatus = NetworkSuccessStatus.NOT_OK;
        } else {
            try {
                if (mUrlString == null) {
                    result.mStatus = NetworkSuccessStatus.URL_NONE;
                } else {
                    URL url = new URL(mUrlString);
                    String mediaType = "application/json";
                    MediaType jsonType = MediaType.parse(mediaType);
                    OkHttpClient httpClient = createOkHttpClient();

                    RequestBody requestBody = RequestBody.create(jsonType, body);
                    Request request = new Request.Builder().url(url).post(requestBody).build();

                    long startTime = System.currentTimeMillis();
                    response = httpClient.newCall(request).execute();
                    long endTime = System.currentTimeMillis();
                    Log.d("MiGameSDK", "Request Time Post:" + (endTime - startTime));
                    if (response.code() == 200) {
                        result.mStatus = NetworkSuccessStatus.OK;
                    } else {
                        Log.e("MiGameSDK", "url：" + mUrlString + "\n***【Post failed】***");
                        Log.e("MiGameSDK", response.code() + " ： rsp code");

                        result.mStatus = NetworkSuccessStatus.NOT_OK;
                    }

                    // The body is read for non-200 replies too, so error text stays in mContent.
                    result.mContent = response.body().string();
                }
            } catch (SocketTimeoutException e) {
                result.mStatus = NetworkSuccessStatus.IO_ERROR;
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("MiGameSDK", "url：" + mUrlString + "\n***【Exception error】***");
                result.mStatus = NetworkSuccessStatus.NO_ANYMORE;

            } finally {
                if (response != null) {
                    try {
                        response.close();
                        Log.e("TAG", "POST close");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Encrypts the JSON text with the server public key and wraps it as {appid, timestamp, nonce,
     * sdkVersion: 1, data, sign}. The sign is added last so that it covers data.
     */
    private String generateBodyParam(String param) throws JSONException {
        String bodyStr = RSAHelper.encryptByPublicKey(param,
                MiGameSdk.getInstance().getServerPublicKey());
        JSONObject params = createBaseParams();
        params.put("data", bodyStr);
        SignUtils.encStr(params);
        return params.toString();
    }

    private RequestResult setResult(RequestResult result, int apiCode, JSONObject response, String errorMsg) {
        result.mApiCode = apiCode;
        result.mResponseJson = response;
        result.errorMsg = errorMsg;

        return result;
    }

    /**
     * mUrlString must already be set, because the nonce is derived from it. The timestamp is in
     * milliseconds.
     */
    protected JSONObject createBaseParams() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("appid", MiGameSdk.getInstance().getAppId());
        params.put("timestamp", System.currentTimeMillis());
        String randStamp = StampUtils.randstamp(mUrlString);
        params.put("nonce", randStamp);
        params.put("sdkVersion", 1);
        return params;
    }

    public abstract String createV3RequestParams(JSONObject jsonObj);

    /**
     * A null object sends an empty body, which without encryption ends as NOT_OK. Any exception
     * while building the body also gives NOT_OK.
     */
    public RequestResult doPost(JSONObject paramObject, boolean paramBoolean) {
        RequestResult result = new RequestResult();
        String body = "";
        try {
            if (paramObject != null) {
                body = paramObject.toString();
            }
            if (paramBoolean) {
                body = generateBodyParam(body);
            }
            result = doPost(body);
        } catch (Exception e) {
            e.printStackTrace();
            result.mStatus = NetworkSuccessStatus.NOT_OK;
        }
        return result;
    }


    public RequestResult execute(JSONObject postData, boolean encrypt) {
        mRequestData = postData;

        isV3Request = UrlPath.isV3RequestUrl(mUrlString);
        needVerifyToken = UrlPath.needVerifyToken(mUrlString);

        RequestResult result = null;

        if (isV3Request) {
            String requestBody = createV3RequestParams(mRequestData);
            // An empty V3 body stops before any network call: the listener gets failure 2009 and a
            // fresh result carrying 2009 is returned.
            if (TextUtils.isEmpty(requestBody)) {
                setResult(2009, null, "");
                return setResult(new RequestResult(), 2009, null, "");
            }
            result = doPost(requestBody);
        } else {
            //如果请求token有更新则更新，只处理顶层
            try {
                // Only a top-level "token" is refreshed, and the object is re-signed only if it
                // already had a sign. A null postData simply lands in the catch.
                if (postData.has("token") && MiToken.getInstance() != null) {
                    postData.remove("token");
                    postData.put("token", MiToken.getInstance().getServerToken());
                    if (postData.has("sign")) {
                        SignUtils.encStr(postData);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // mRequestData is the same object as postData, so the refreshed token and sign are
            // what get sent.
            result = doPost(mRequestData, encrypt);
        }

        if (result == null || result.getStatus() == NetworkSuccessStatus.IO_ERROR) {
            setResult(404, null, "网络开小差啦");
            return setResult(result, 404, null, "网络开小差啦");

        } else if (result != null && result.getStatus() == NetworkSuccessStatus.OK) {
            try {
                JSONObject jsonResponse = new JSONObject(result.getContent());

                JSONObject data = null;
                int code = jsonResponse.getInt("code");
                String msg = jsonResponse.getString("desc");

                // Code 1 means success. A "data" value that is empty or the text "null" leaves
                // data null. Otherwise it is RSA-decrypted for classic requests or passed to
                // parseV3Response for V3 requests.
                if (code == 1) {

                    String dataStr = jsonResponse.getString("data");
                    if ("null".equals(dataStr) || TextUtils.isEmpty(dataStr)) {
                        Log.e("MiGameSDK", "url：" + mUrlString + "\n***【Post Success】***" + jsonResponse.toString());

                    } else {
                        if (!isV3Request) {
                            dataStr = RSAHelper.decryptByPrivateKey(dataStr,
                                    MiGameSdk.getInstance().getClientPrivateKey());
                            data = new JSONObject(dataStr);
                        } else {
                            dataStr = parseV3Response(dataStr);
                            data = new JSONObject(dataStr);
                        }
                    }

                    setResult(code, data, msg);
                    // The listener receives the server's desc as its message, while the returned
                    // result keeps errorMsg null.
                    result = setResult(result, code, data, null);

                } else {
                    Log.e("MiGameSDK", "url：" + mUrlString + "\n***【Post Success but wrong】***" + result.getContent());

                    // For code 2003 on a token-verified URL, only refreshToken2Token is called.
                    // Neither the listener nor the result's api fields are set here.
                    if (code == 2003 && needVerifyToken) {
                        refreshToken2Token();
                    } else {
                        setResult(code, null, msg);
                        result = setResult(result, code, null, msg);
                    }
                }

            } catch (Exception e) {
                // A missing code, desc or data key, unparsable JSON or a failed decryption all end
                // here as code 999.
                e.printStackTrace();
                Log.e("MiGameSDK", "url：" + mUrlString + "\n***【Post Success but wrong】***" + result.getContent());
                setResult(999, null, "json decode error");
                result = setResult(result, 999, null, "json decode error");
            }
        } else if (result != null && result.getStatus() == NetworkSuccessStatus.NOT_OK) {
            // NOT_OK covers empty bodies and non-200 replies, and both are reported as a network
            // error with 404.
            setResult(404, null, "网络开小差啦");
            result = setResult(result, 404, null, "网络开小差啦");

        } else {
            // The remaining statuses, URL_NONE and NO_ANYMORE, become 404 with the unknown-error
            // message.
            setResult(404, null, "未知异常");
            result = setResult(result, 404, null, "未知异常");
        }

        return result;
    }

    public abstract String parseV3Response(String encryptResponse);

    public abstract String refreshToken2Token();

    public void setListener(HttpListener listener) {
        mListener = listener;
    }

    /**
     * Runs later on the main thread and reads mListener only then. Code 1 goes to onSuccess with
     * the data, and any other code goes to onFailed, which gets no data. Nothing happens when no
     * listener is set.
     */
    protected void setResult(final int errCode, final JSONObject jsonObj, final String errMsg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    if (errCode == 1) {
                        mListener.onSuccess(errCode, jsonObj, errMsg);
                    } else {
                        mListener.onFailed(errCode, errMsg);
                    }
                }
            }
        });
    }

    public void setUrlString(String urlString) {
        mUrlString = urlString;
    }
}
