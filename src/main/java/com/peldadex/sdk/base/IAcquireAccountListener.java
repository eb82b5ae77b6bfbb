/*
 * Single callback that receives the channel account information as a JSON string.
 */
package com.peldadex.sdk.base;

/**
 * 渠道帐号信息（JSON）获取结果
 */
public interface IAcquireAccountListener {
    void onAcquireAccountResult(String userInfo);
}
