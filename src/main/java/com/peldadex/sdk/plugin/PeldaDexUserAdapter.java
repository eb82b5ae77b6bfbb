/*
 * Abstract base that implements every IUser method as a no-op, so a user-plugin subclass overrides
 * only what it handles. isSupportMethod and showAccountCenter return false. acquireAccountMessage
 * never calls its listener, so a caller waiting on it gets no result unless a subclass overrides
 * it.
 */
package com.peldadex.sdk.plugin;

import com.peldadex.sdk.UserExtraData;
import com.peldadex.sdk.base.IAcquireAccountListener;
import com.peldadex.sdk.protocol.IUser;

/**
 * IUser的空实现，渠道用户插件只覆写自己支持的方法
 */
public abstract class PeldaDexUserAdapter implements IUser {

    /**
     * A subclass that adds real methods should also override this, since the default answers false
     * for any name.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    @Override
    public void login() {
    }

    @Override
    public void loginCustom(String customStr) {
    }

    @Override
    public void switchLogin() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void exit() {
    }

    @Override
    public void linkUser() {
    }

    @Override
    public void generateVisitor() {
    }

    @Override
    public void openUserCenter() {
    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void acquireAccountMessage(IAcquireAccountListener listener) {
    }

    @Override
    public void postGiftCode(String giftCode) {
    }

    @Override
    public void queryAntiAddiction() {
    }

    @Override
    public void queryProducts() {
    }

    @Override
    public void realNameRegister() {
    }

    @Override
    public void signInUser(UserExtraData data, boolean isRegist) {
    }

    @Override
    public void submitExtraData(UserExtraData data) {
    }
}
