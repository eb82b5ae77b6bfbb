/*
 * Sends one HTTP request through the shared OkHttp client and reports the outcome as a
 * RequestResult. The status is OK only for HTTP 200, with the body kept as content, and IO_ERROR
 * for any other code, any exception, cancellation or no network. Callers give the URL to the
 * constructor, add parameters and settings, then call one of two entry points. execute takes a GET
 * or POST path chosen by setMethod, and executeRequest uses the method, headers and content type
 * set on the object. GET sends the stored parameters in the query string, while POST and
 * executeRequest send a caller-supplied body string; mTryCount is never reset, so both entry
 * points share one budget of three retries per object.
 */
package com.peldadex.sdk.utils.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.SDKTools;
import com.peldadex.sdk.PeldaDexSDK;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import org.json.JSONObject;

public class Connection {
    private static final String CONTENT_TYPE_JSON = "application/json";
    private static final String CONTENT_TYPE_URLENCODE = "application/x-www-form-urlencoded";
    private static final String TAG = "PeldaDexSDK";
    protected String mUrlString;
    /**
     * Parameters added by addParamter and addParamterMap; the concurrent map rejects null keys and
     * values and keeps no order, so paramsToString sorts keys while handlerUrl and paramsToJson
     * emit them in map order.
     */
    private ConcurrentMap<String, String> mParamters = new ConcurrentHashMap();
    private boolean isGet = true;
    private int mResponseCode;
    private boolean isEnableRetry = false;
    /**
     * Retries made so far on this object, incremented before each recursive attempt; with
     * MAX_TRY_COUNT at 3 a request gets at most four attempts.
     */
    private int mTryCount = 0;
    private static final int MAX_TRY_COUNT = 3;
    /**
     * The latest call created by doGet, doPost or doRequest, kept so cancelRequest on another
     * thread can cancel a call while it blocks in execute.
     */
    private Call mCall = null;
    /**
     * Volatile so a cancelRequest from another thread is seen by the retry checks in execute and
     * executeRequest; it is never set back to false, so no later attempt on this object is
     * retried.
     */
    private volatile boolean mCanceled = false;
    private URL mUrl;
    /**
     * whether the url needs the parameters appended before a GET request
     */
    private boolean needHandlerUrl = true;
    private HashMap<String, String> httpHeaders;
    /**
     * Used only by executeRequest; if it is still null there, method.name() throws inside
     * doRequest's try and the attempt ends as IO_ERROR.
     */
    private MethodType httpMethod;
    /**
     * Picks the body's media type in doPost and doRequest; the GET path ignores it.
     */
    private ContentType mContentType = ContentType.URLENCODED;

    /**
     * Rejects a null or empty URL at construction; the URL format is not checked until an attempt
     * parses it, where a malformed URL ends as IO_ERROR.
     */
    public Connection(String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            throw new RuntimeException("Connection request url is null");
        }
        mUrlString = urlString;
    }

    /**
     * 执行请求并返回请求结果
     */
    public RequestResult execute() {
        // Sends no body, which suits the default GET path.
        return this.execute(null);
    }

    public RequestResult execute(String post) {
        RequestResult result;
        // This needs PeldaDexSDK to hold an application. With no network it reports IO_ERROR without
        // sending anything or retrying.
        Context context = PeldaDexSDK.getInstance().getApplication().getApplicationContext();
        if (!SDKTools.isNetworkAvailable(context)) {
            result = new RequestResult();
            result.mStatus = NetworkSuccessStatus.IO_ERROR;
        } else {
            if (isGet) {
                result = doGet();
            } else {
                result = doPost(post);
            }
            // Non-200 codes, timeouts, cancellation and any other throwable all end up as
            // IO_ERROR. All of them except cancellation are retried.
            if (result == null || result.getStatus() == NetworkSuccessStatus.IO_ERROR) {
                // Each retry increments the counter before recursing and repeats the network
                // check. Example with every attempt failing: counts 0, 1 and 2 pass the check and
                // recurse, count 3 stops it, so four attempts ran and the last IO_ERROR is
                // returned.
                if (isEnableRetry && !mCanceled && mTryCount < MAX_TRY_COUNT) {
                    mTryCount++;
                    result = execute(post);
                }
            }
        }
        return result;
    }

    /**
     * Unlike execute, this always goes through doRequest with httpHeaders, httpMethod and
     * mContentType, ignoring setMethod, and its retry argument overrides the field set by
     * setEnableRetry. Both methods increment the same mTryCount, so retries spent by one reduce
     * those left for the other.
     */
    public RequestResult executeRequest(String post, boolean isEnableRetry) {
        RequestResult result;
        if (!SDKTools.isNetworkAvailable(PeldaDexSDK.getInstance().getApplication())) {
            result = new RequestResult();
            result.mStatus = NetworkSuccessStatus.IO_ERROR;
        } else {
            // doRequest never returns null, so the status can be read directly.
            result = doRequest(httpHeaders, httpMethod, mContentType, post);
            if (result.getStatus() == NetworkSuccessStatus.IO_ERROR && isEnableRetry && !mCanceled && mTryCount < MAX_TRY_COUNT) {
                mTryCount++;
                result = executeRequest(post, isEnableRetry);
            }
        }
        return result;
    }

    /**
     * Builds a JSON object of the stored parameters with each value URL-encoded as UTF-8, so a
     * value of "a b" is stored as a+b. It returns null rather than an empty object when nothing is
     * stored, and skips empty values.
     */
    public JSONObject paramsToJson() {
        JSONObject jsonObject = null;

        if (null != mParamters && mParamters.size() != 0) {
            jsonObject = new JSONObject();
            Iterator<Map.Entry<String, String>> entries = mParamters.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, String> entry = entries.next();
                if (TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                try {
                    jsonObject.put(entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (Exception e) {
                    Log.w(TAG, "", e);
                }
            }
        }
        return jsonObject;
    }

    /**
     * Returns the parameters as key=value pairs joined by '&', with keys sorted by the default
     * locale's Collator and values URL-encoded as UTF-8, or an empty string when there are none.
     * Example: b="x y" and a="1" give a=1&b=x+y; keys are not encoded.
     */
    public String paramsToString() {
        String requestUrl = "";
        if (null != mParamters && mParamters.size() != 0) {
            StringBuilder postBuilder = new StringBuilder();
            Set<String> keySet = mParamters.keySet();
            ArrayList<String> keyList = new ArrayList<String>(keySet);
            Collections.sort(keyList, Collator.getInstance());
            for (String key : keyList) {
                postBuilder.append(key).append("=");
                try {
                    postBuilder.append(URLEncoder.encode(mParamters.get(key), "UTF-8"));
                } catch (Exception e) {
                    postBuilder.append("");
                }
                postBuilder.append("&");
            }
            int length = postBuilder.length();
            // Always true here, since each pair adds at least '=', one value character and '&'; it
            // strips the trailing '&' after the last pair.
            if (length > 1) {
                postBuilder = postBuilder.deleteCharAt(length - 1);
                requestUrl = postBuilder.toString();
            }
        }
        return requestUrl;
    }

    /**
     * Silently drops pairs with a null or empty key or value, so the map holds only non-empty
     * values; a repeated key replaces the earlier value.
     */
    public void addParamter(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        mParamters.put(key, value);
    }

    /**
     * Copies each entry whose value is non-empty and overwrites existing keys; unlike addParamter
     * it does not check keys, and a null key with a value reaches ConcurrentHashMap.put, which
     * throws NullPointerException.
     */
    public void addParamterMap(HashMap<String, String> paramters) {
        if (null == paramters || paramters.size() == 0) {
            return;
        }
        for (String key : paramters.keySet()) {
            if (TextUtils.isEmpty(paramters.get(key))) {
                continue;
            }
            mParamters.put(key, paramters.get(key));
        }
    }

    /**
     *
     * @param m true get false post
     */
    public void setMethod(boolean m) {
        // Only execute reads this; the default is GET, and it also decides whether handlerUrl
        // appends parameters.
        isGet = m;
    }

    /**
     * This appends only when isGet is true and there are parameters, using '?' or '&' depending on
     * whether a query already exists. Values are URL-encoded and go in unsorted. It rewrites
     * mUrlString, so only the first try appends them; retries reuse that URL.
     */
    private void handlerUrl() {
        // Because this checks isGet rather than httpMethod, doRequest with the default isGet of
        // true also gets the parameters in its URL.
        if (null == mParamters || mParamters.size() == 0 || !isGet || mTryCount > 0) {
            return;
        }
        Set<String> keys = mParamters.keySet();

        String query = null;
        try {
            // A malformed URL throws MalformedURLException, an IOException, so the URL is left
            // unchanged and the caller's own new URL fails the attempt.
            query = new URL(mUrlString).getQuery();

            StringBuilder url = new StringBuilder(mUrlString);
            if (TextUtils.isEmpty(query)) {
                url.append("?");
            } else {
                url.append("&");
            }
            for (String key : keys) {
                url.append(key);
                url.append("=");
                url.append(URLEncoder.encode(mParamters.get(key), "UTF-8"));
                url.append("&");
            }
            // Drops the '&' written after the last pair; the map is non-empty here, so one was
            // written.
            url.deleteCharAt(url.length() - 1);

            mUrlString = url.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Last HTTP status received. It is 0 before any response and is not updated by an attempt that
     * throws, so after a timeout it still holds the previous attempt's code.
     */
    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * 是否启用重试机制默认是false不重试
     *
     * @param enableRetry
     */
    public void setEnableRetry(boolean enableRetry) {
        // Read by execute only; executeRequest takes its own flag.
        isEnableRetry = enableRetry;
    }

    /**
     * 取消一个请求
     */
    public void cancelRequest() {
        // Cancelling makes the blocking execute throw, which turns into IO_ERROR without a
        // retry.
        mCanceled = true;
        // mCall is null until the first attempt creates a call, so cancelling before that only
        // sets the flag, and the first attempt still runs.
        if (null != mCall) {
            mCall.cancel();
        }
    }

	//get
    private RequestResult doGet() {
        RequestResult result = new RequestResult();
        Response response = null;
        if (needHandlerUrl) {
            handlerUrl();
        }
        try {
            mUrl = new URL(mUrlString);
            Log.d(TAG, "Connection Url=" + mUrlString);

            // Stored in mCall before the blocking execute so cancelRequest can reach it.
            mCall = OkHttpClientManager.getOkHttpClient().newCall(new Request.Builder()
                    .url(mUrl)
                    .method("GET", null)
                    .build());

            long start = System.currentTimeMillis();
            // Blocks the calling thread up to the client's timeouts; a cancel from another thread
            // makes it throw, which the catch turns into IO_ERROR.
            response = mCall.execute();
            long end = System.currentTimeMillis();
            Log.d(TAG, "Request Time Get:" + (end - start));

            mResponseCode = response.code();
            if (mResponseCode == HttpURLConnection.HTTP_OK) {
                // Reads the whole body into memory as a string; the finally block then closes the
                // response.
                result.mContent = response.body().string();
                result.mStatus = NetworkSuccessStatus.OK;
            } else {
                // The error body is read only to log it; the result's content stays null.
                String errMsg = response.body().string();
                Log.e(TAG, "Connection errMsg=" + errMsg);
                result.mStatus = NetworkSuccessStatus.IO_ERROR;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            result.mStatus = NetworkSuccessStatus.IO_ERROR;
        } catch (Throwable e) {
            e.printStackTrace();
            result.mStatus = NetworkSuccessStatus.IO_ERROR;
        } finally {
            try {
                // Closing the response returns the connection to OkHttp's pool; cancelling the
                // finished call afterwards leaves the built result unchanged.
                if (response != null) {
                    response.close();
                }
                if (mCall != null) {
                    mCall.cancel();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    //post
    private RequestResult doPost(String post) {
        // Same flow as doGet, but it sends post as the body with a media type from mContentType:
        // JSON gives application/json, and any other value gives the form-urlencoded type. Unlike
        // doGet, it neither logs the error body nor cancels the call in finally.
        RequestResult result = new RequestResult();
        handlerUrl();
        Response response = null;
        MediaType JSON = MediaType.parse(mContentType == ContentType.JSON ? CONTENT_TYPE_JSON : CONTENT_TYPE_URLENCODE);
        try {
            URL url = new URL(mUrlString);
            OkHttpClient client = OkHttpClientManager.getOkHttpClient();
            RequestBody postBody = RequestBody.create(JSON, post);
            mCall = client.newCall(new Request.Builder()
                    .url(url)
                    .post(postBody)
                    .build());
            Log.d(TAG, "Connection Url=" + mUrlString);
            long start = System.currentTimeMillis();
            response = mCall.execute();
            long end = System.currentTimeMillis();
            Log.d(TAG, "Request Time Post:" + (end - start));

            mResponseCode = response.code();
            Log.e(TAG, "Connection POST Response Code=" + mResponseCode);
            if (mResponseCode == HttpURLConnection.HTTP_OK) {
                String responseBody = response.body().string();
                result.mStatus = NetworkSuccessStatus.OK;
                result.mContent = responseBody;
                Log.e(TAG, "Connection POST url=" + mUrlString);
            } else {
                result.mStatus = NetworkSuccessStatus.IO_ERROR;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            result.mStatus = NetworkSuccessStatus.IO_ERROR;
        } catch (Throwable e) {
            e.printStackTrace();
            result.mStatus = NetworkSuccessStatus.IO_ERROR;
        } finally {
            try {
                if (response != null) {
                    response.close();
                    Log.e(TAG, "POST close");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Generic request used by executeRequest: any method name from MethodType, optional headers
     * and an optional body. A body is attached only when OkHttp's HttpMethod says the method
     * requires one and post is non-null. For such a method a null post makes builder.method throw
     * IllegalArgumentException, which is caught and ends as IO_ERROR.
     */
    private RequestResult doRequest(HashMap<String, String> httpHeaders, MethodType method, ContentType contentType, String post) {
        RequestResult result = new RequestResult();
        handlerUrl();
        Response response = null;
        try {
            MediaType JSON = convertContentType(contentType);
            URL url = new URL(mUrlString);
            OkHttpClient client = OkHttpClientManager.getOkHttpClient();

            RequestBody postBody = HttpMethod.requiresRequestBody(method.name()) && null != post ? RequestBody.create(JSON, post) : null;

            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.method(method.name(), postBody);
            if(httpHeaders != null){
                // Headers.of copies the map and replaces any headers already on the builder; a
                // null name or value in the map throws and ends the attempt as IO_ERROR.
                Headers headers = Headers.of(httpHeaders);
                builder.headers(headers);
            }

            mCall = client.newCall(builder.build());

            response = mCall.execute();

            mResponseCode = response.code();
            if (mResponseCode == HttpURLConnection.HTTP_OK) {
                String responseBody = response.body().string();
                result.mStatus = NetworkSuccessStatus.OK;
                result.mContent = responseBody;
            } else {
                result.mStatus = NetworkSuccessStatus.IO_ERROR;
            }
        } catch (Exception e) {
            // Only Exception is caught here, so an Error thrown during the call propagates to
            // executeRequest, whereas doGet and doPost catch Throwable.
            e.printStackTrace();
            result.mStatus = NetworkSuccessStatus.IO_ERROR;
        } finally {
            try {
                if (response != null) {
                    response.close();
                    Log.e(TAG, "POST close");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Maps ContentType to a MediaType: JSON and URLENCODED get their constants, and any other
     * value passes an empty string to MediaType.parse.
     */
    private static MediaType convertContentType(ContentType contentType){
        MediaType JSON = MediaType.parse(contentType == ContentType.JSON ? CONTENT_TYPE_JSON : contentType == ContentType.URLENCODED ? CONTENT_TYPE_URLENCODE : "");
        return JSON;
    }

    /**
     * Affects doPost and doRequest only.
     */
    public void setContentType(ContentType mContentType) {
        this.mContentType = mContentType;
    }

    public void setHttpMethod(MethodType httpMethod) {
        this.httpMethod = httpMethod;
    }

    /**
     * The map is stored by reference and read when doRequest builds the request, so changes made
     * to it before executeRequest are sent.
     */
    public void setHttpHeaders(HashMap<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }
}
