/*
 * Called when the privacy request ends, with true when the user agreed.
 */
package com.xiaomi.mgp.sdk.listener;

/**
 * 隐私协议请求结果
 */
public interface OnRequestPrivacyCallback {

    void onFinished(boolean isPrivacyAgree);
}
