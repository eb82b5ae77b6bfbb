/*
 * Sends form-encoded POST requests to the account server with OkHttp and delivers each outcome
 * through IHttpListener on the main thread. gennerateBody turns every key of the JSON parameters
 * into a form field and appends the app id and area from the build config. synPost prefixes the
 * given path with the base address, enqueues the call, and sorts the reply into either a success
 * callback or a failure callback. Every callback is posted through the shared main-looper Handler,
 * so listeners can touch views directly.
 */
package com.xiaomi.mgp.sdk.platformsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.mgp.sdk.BuildConfig;
import com.xiaomi.mgp.sdk.platformsdk.PlatformSdk;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PFHttpHelper {
    /**
     * Bound to the main looper, so OkHttp's background callbacks are re-posted to the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * onSuccess always gets code 0 and the "data" object, which may be null. onFailed gets either
     * an HTTP-level code or the server's code, together with a display message.
     */
    public interface IHttpListener {
        void onSuccess(int code, JSONObject data);

        void onFailed(int code, String message);
    }

    /**
     * Values are read with getString, so numbers are sent in string form, and a key that cannot be
     * read is printed and left out. appid and area are added after the caller's keys, so
     * {"name":"abc123"} becomes the fields name, appid and area.
     */
    private static FormBody gennerateBody(JSONObject params) {

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        Iterator<String> iterator = params.keys();

        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            try {
                bodyBuilder.add(key, params.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        bodyBuilder.add("appid", BuildConfig.PF_APPID);
        bodyBuilder.add("area", BuildConfig.PF_AREA);
        return bodyBuilder.build();
    }

    /**
     * 向账号服务器发送表单POST请求，结果在主线程回调
     */
    public static void synPost(String url, JSONObject params, final IHttpListener listener) {
        // The call is asynchronous: a new client with these timeouts is built for each request,
        // and enqueue returns at once.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        String BASE_URL = "https://login.example";
        // The url argument is a path that is appended directly to the fixed base address.
        String urlValid = BASE_URL + url;

        final Request request = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                .url(urlValid)
                .post(gennerateBody(params))
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {


                Log.d("PlatformSDK", "request failed because the network");

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed(404, ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_network_error"));
                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Only HTTP 200 is parsed. Any other status closes the response and reports that
                // status code with the network tip.
                if (response.code() == 200) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.body().string());
                        Log.d("PlatformSDK", "request success --> " + jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A body that is not valid JSON is reported as a failure with code 200 and the
                    // network tip.
                    if (jsonObject == null) {


                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailed(response.code(), ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_network_error"));
                            }
                        });
                    } else {
                        // optInt yields 0 when "code" is missing or not numeric, so such a reply
                        // is treated as success.
                        final int code = jsonObject.optInt("code");
                        if (code == 0) {
                            // A missing or non-object "data" leaves finalData null, and onSuccess
                            // still fires with it.
                            JSONObject dataTmp = null;
                            try {
                                dataTmp = jsonObject.getJSONObject("data");

                                Log.d("PlatformSDK", "request success --> " + request.toString());


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            final JSONObject finalData = dataTmp;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess(code, finalData);
                                }
                            });
                        } else {
                            // The server's "msg" is the default text, and the codes listed below
                            // replace it with localized tips. For example, code 6018 with msg "x"
                            // reaches onFailed(6018, password-error tip), while an unlisted code
                            // keeps "msg", or null if it was absent.
                            String msg = null;
                            try {
                                msg = jsonObject.getString("msg");
                                Log.d("PlatformSDK", "request success but failed -->" + msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            switch (code) {

                                case 6018://密码错误
                                    msg = ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_password_error");
                                    break;
                                case 5002://用户名错误
                                case 6067:
                                    msg = ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_account_error");
                                    break;
                                case 6066://检测账号重名
                                    msg = ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_register_account_check_error");
                                    break;


                            }
                            final String finalMsg = msg;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFailed(code, finalMsg);
                                }
                            });
                        }
                    }
                } else {
                    // The body is closed here because it is never read on this path;
                    // response.code() stays available inside the posted runnable.
                    response.close();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(response.code(), ResourceHelper.getString(PlatformSdk.getInstance().getContext(), "pf_tips_network_error"));
                        }
                    });
                }
            }
        });

    }
}
