/*
 * Sends SDK requests either on a shared cached thread pool, delivering results to an HttpListener,
 * or on the caller's thread, returning a RequestResult. Every path except sendTargetPost builds a
 * ConnectionV3 through post; sendTargetPost uses ConnectionTar with the full URL.
 */
package com.xiaomi.mgp.sdk.utils;

import com.xiaomi.mgp.sdk.utils.net.ConnectionTar;
import com.xiaomi.mgp.sdk.utils.net.ConnectionV3;
import com.xiaomi.mgp.sdk.utils.net.RequestResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * SDK服务端请求入口。V3地址由 ConnectionV3 自行加密;其余地址的请求体用服务端公钥加密。
 * send* 在后台线程发送,结果经 HttpListener 回到主线程;其余为阻塞调用。
 */
public class HttpSender {
    /**
     * A cached pool starts threads as needed and reuses idle ones, so concurrent requests never
     * queue behind each other.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static void sendSynPost(final String url, final JSONObject body, final HttpListener listener) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The RequestResult is dropped here; the outcome reaches the caller only through
                // the listener.
                post(url, body, listener);
            }
        });
    }

    /**
     * 完整地址的明文请求(如防沉迷心跳),服务端 code 0 为成功
     */
    public static void sendTargetPost(final String url, final JSONObject body, final HttpListener listener) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ConnectionTar connection = new ConnectionTar();
                connection.setUrlString(url);
                connection.setListener(listener);
                connection.execute(body, false);
            }
        });
    }

    /**
     * 阻塞请求,返回解密后的 data 文本;失败或无数据时为 ""
     */
    public static String httpSyncPost(String url, JSONObject body) {
        RequestResult result = syncPostForResult(url, body);
        // An api code other than 1, or a null response JSON, gives "".
        return result.getmApiCode() == 1 && result.getmResponseJson() != null ? result.getmResponseJson().toString() : "";
    }

    public static RequestResult syncPostForResult(String url, JSONObject body) {
        // With no listener, the caller reads the returned result instead, and the call blocks this
        // thread.
        return post(url, body, null);
    }

    public static RequestResult synHttpPost(String url, JSONObject body) {
        return syncPostForResult(url, body);
    }

    private static RequestResult post(String url, JSONObject body, HttpListener listener) {
        ConnectionV3 connection = new ConnectionV3();
        connection.setUrlString(url);
        connection.setListener(listener);
        return connection.execute(body, true);
    }
}
