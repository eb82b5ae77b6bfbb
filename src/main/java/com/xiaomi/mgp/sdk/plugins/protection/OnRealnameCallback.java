/*
 * Result of a real-name check; failure carries an exiting flag.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

/**
 * 实名校验结果
 */
public interface OnRealnameCallback {

    void onRealnameSuccess();

    void onRealnameFailed(boolean exiting);
}
