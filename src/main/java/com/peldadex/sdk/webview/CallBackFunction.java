/*
 * BridgeWebView supplies the implementation; the string becomes the argument of the page's
 * callback.
 */
package com.peldadex.sdk.webview;

/**
 * 把一条回复送回发出消息的页面回调
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
