package com.xiaomi.mgp.sdk;

/**
 * 游客生成结果回调(onGenerateVisitorResult)
 */
public interface OnVisitorRegisterCallback {
}
