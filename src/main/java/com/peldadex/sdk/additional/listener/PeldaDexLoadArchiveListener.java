/*
 * Callback that returns cloud-save info together with its result code.
 */
package com.peldadex.sdk.additional.listener;

import com.peldadex.sdk.additional.GameArchiveInfo;

/**
 * 读取云存档的结果，1为成功
 */
public interface PeldaDexLoadArchiveListener {
    void onResult(int errcode, GameArchiveInfo info);
}
