/*
 * The fallback bridge handler; it accepts a null function, in which case the message is only
 * logged.
 */
package com.peldadex.sdk.webview;

import android.util.Log;

/**
 * 没有注册处理者的消息由它接收：记录下来，并给页面一个空回复，页面的回调不会一直等待
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        Log.d("BridgeWebView", "DefaultHandler received: " + data);
        if (function != null) {
            function.onCallBack("");
        }
    }
}
