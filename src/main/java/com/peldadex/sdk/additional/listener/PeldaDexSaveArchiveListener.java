/*
 * Callback that carries only the result code of a cloud save.
 */
package com.peldadex.sdk.additional.listener;

/**
 * 保存云存档的结果，1为成功
 */
public interface PeldaDexSaveArchiveListener {
    void onResult(int errcode);
}
