/*
 * User plugin contract: capability check, login variants, switching, logout, exit, account linking
 * and visitors, user and account centers, account info through a listener, gift codes,
 * anti-addiction, real-name registration, product query, and submitting user extra data.
 */
package com.peldadex.sdk.protocol;

import com.peldadex.sdk.UserExtraData;
import com.peldadex.sdk.base.IAcquireAccountListener;

/**
 * 渠道用户插件（PluginFactory类型1）
 */
public interface IUser {
    boolean isSupportMethod(String methodName);

    void login();

    void loginCustom(String customStr);

    void switchLogin();

    void logout();

    void exit();

    void linkUser();

    void generateVisitor();

    void openUserCenter();

    boolean showAccountCenter();

    void acquireAccountMessage(IAcquireAccountListener listener);

    void postGiftCode(String giftCode);

    void queryAntiAddiction();

    void queryProducts();

    void realNameRegister();

    void signInUser(UserExtraData data, boolean isRegist);

    void submitExtraData(UserExtraData data);
}
