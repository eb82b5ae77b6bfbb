/*
 * Callback that delivers an operations config string together with its result code.
 */
package com.peldadex.sdk.additional.listener;

/**
 * 运营配置的结果，1为成功
 */
public interface PeldaDexKrvConfigListener {
    void onResult(int errcode, String content);
}
