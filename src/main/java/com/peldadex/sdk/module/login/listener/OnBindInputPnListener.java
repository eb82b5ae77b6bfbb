/*
 * Callbacks from phone-number entry: close, or request a code for the number.
 */
package com.peldadex.sdk.module.login.listener;

/**
 * 手机号输入事件
 */
public interface OnBindInputPnListener {

    void onCloseButtonClick();

    void onGetCodeButtonClick(String phoneNum);
}
