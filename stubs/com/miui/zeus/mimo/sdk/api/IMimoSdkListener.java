/*
 * Stand-in for the Mimo (Xiaomi ads) SDK's init listener.
 */
package com.miui.zeus.mimo.sdk.api;

public interface IMimoSdkListener {
    void onSdkInitSuccess();

    void onSdkInitFailed();
}
