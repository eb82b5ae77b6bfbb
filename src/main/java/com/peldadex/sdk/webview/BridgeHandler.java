/*
 * BridgeWebView looks up named handlers by the message's handlerName field.
 */
package com.peldadex.sdk.webview;

/**
 * 处理页面发来的一条消息；function把回复送回页面
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
