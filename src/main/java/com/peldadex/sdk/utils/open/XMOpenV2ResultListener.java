/*
 * A parameterless completion signal, so listeners receive no result data.
 */
package com.peldadex.sdk.utils.open;

/**
 * OpenV2地区查询结束（无论成功与否）
 */
public interface XMOpenV2ResultListener {
    void onResult();
}
