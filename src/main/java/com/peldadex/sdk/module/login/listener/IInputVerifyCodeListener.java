/*
 * Callbacks for back, code request, and the finished entered code.
 */
package com.peldadex.sdk.module.login.listener;

/**
 * 验证码输入事件
 */
public interface IInputVerifyCodeListener {

    void clickBackButton();

    void clickVerifyCode();

    void inputComplete(String code);
}
