/*
 * Messages from the page reach postMessage off the main thread, are posted to the main looper,
 * parsed in dispatch and routed to a handler. Every script sent back to the page goes through
 * callJs, which makes sure loadUrl runs on the main thread. The handler map and defaultHandler are
 * the state shared between registration and dispatch.
 */
package com.peldadex.sdk.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带JS消息桥的WebView。
 * 页面 → 原生：页面脚本调用 window.WebViewJavascriptBridge.callHandler(name, data, callback)，
 * 消息 {"handlerName","data","callbackId"} 经 JavascriptInterface 到达，交给按名注册的处理者（没有则交给默认处理者），
 * 处理者的回复经 _handleResponse(callbackId, data) 回到页面回调。
 * 原生 → 页面：send(data) 调用 _handleMessage(data)，页面用 WebViewJavascriptBridge.onMessage 接收。
 * 桥脚本在每个页面加载完成时注入。
 */
public class BridgeWebView extends WebView {

    private static final String TAG = "BridgeWebView";
    private static final String JS_INTERFACE = "PeldaDexBridge";
    /**
     * The early return stops the injection on each page load from replacing the callback table.
     * Callback ids run cb_0, cb_1 and so on, and an empty id means the page wants no reply.
     */
    private static final String BRIDGE_JS = "javascript:(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var callbacks={},uid=0;"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){var id='';if(cb){id='cb_'+(uid++);callbacks[id]=cb;}"
            + JS_INTERFACE + ".postMessage(JSON.stringify({handlerName:name,data:data,callbackId:id}));},"
            + "send:function(data,cb){this.callHandler('',data,cb);},"
            + "onMessage:null,"
            + "_handleResponse:function(id,data){var cb=callbacks[id];if(cb){delete callbacks[id];cb(data);}},"
            + "_handleMessage:function(data){if(this.onMessage){this.onMessage(data);}}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * Set in advance so that unmatched messages still get an empty reply; setting it to null makes
     * them be dropped.
     */
    private BridgeHandler defaultHandler = new DefaultHandler();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, JS_INTERFACE);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // BRIDGE_JS already starts with the javascript: scheme, so it goes to loadUrl
                // directly instead of through callJs.
                loadUrl(BRIDGE_JS);
            }
        });
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        // A null handler is ignored, and registering a name again replaces the earlier handler.
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /**
     * 发一条消息给页面
     */
    public void send(String data) {
        // JSONObject.quote escapes data into a quoted JS string literal, and the leading guard
        // makes the call do nothing before the bridge script has been injected.
        callJs("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleMessage(" + JSONObject.quote(data) + ");");
    }

    /**
     * 页面发来的消息，在主线程交给对应的处理者
     */
    @JavascriptInterface
    public void postMessage(final String message) {
        // JavaScript interface methods run on a WebView background thread, so dispatch, and the
        // handlers it calls, are moved to the main looper.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(message);
            }
        });
    }

    private void dispatch(String message) {
        final String callbackId;
        String handlerName;
        String data;
        try {
            JSONObject json = new JSONObject(message);
            handlerName = json.optString("handlerName");
            // isNull is also true for a missing key, so missing or null data reaches the handler
            // as null. Object data arrives as its JSON text:
            // {"handlerName":"pay","data":{"a":1},"callbackId":"cb_0"} gives the handler pay the
            // string {"a":1}.
            data = json.isNull("data") ? null : json.optString("data");
            callbackId = json.optString("callbackId");
        } catch (JSONException e) {
            Log.e(TAG, "bad bridge message: " + message);
            return;
        }
        BridgeHandler handler = handlers.get(handlerName);
        if (handler == null) {
            // Unknown names, including the empty name that the page's send uses, go to the default
            // handler.
            handler = defaultHandler;
        }
        if (handler == null) {
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String response) {
                // An empty callbackId means the page gave no callback, so nothing is sent; a null
                // response is sent as an empty string.
                if (!TextUtils.isEmpty(callbackId)) {
                    callJs("WebViewJavascriptBridge._handleResponse(" + JSONObject.quote(callbackId) + ","
                            + JSONObject.quote(response == null ? "" : response) + ");");
                }
            }
        });
    }

    private void callJs(final String script) {
        // WebView methods must be called on the main thread, so calls from other threads are
        // posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl("javascript:" + script);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:" + script);
            }
        });
    }
}
