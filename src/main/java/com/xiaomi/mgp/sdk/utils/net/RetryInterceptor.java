/*
 * OkHttp interceptor that resends a request when it fails with an IOException, up to three
 * attempts in all, and rethrows the last failure once those attempts are used up.
 */
package com.xiaomi.mgp.sdk.utils.net;

import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 连接失败(非超时)时重试,最多共3次
 */
public class RetryInterceptor implements Interceptor {
    private static final int MAX_TRY_COUNT = 3;

    @Override
    public Response intercept(Chain chain) throws IOException {
        IOException last = null;
        for (int tryCount = 1; tryCount <= MAX_TRY_COUNT; tryCount++) {
            try {
                return chain.proceed(chain.request());
            } catch (SocketTimeoutException e) {
                // A timeout is rethrown at once, so a slow server is not hit again.
                throw e;
            } catch (IOException e) {
                last = e;
                Log.e("MiGameSDK", "request failed, try " + tryCount + ": " + e.getMessage());
            }
        }
        throw last;
    }
}
