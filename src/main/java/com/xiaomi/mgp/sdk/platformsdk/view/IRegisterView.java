/*
 * Register page callbacks for the name check result and for registration success or failure.
 */
package com.xiaomi.mgp.sdk.platformsdk.view;

public interface IRegisterView {

    void onCheckUserAccountCompleted(boolean canUse, String msg);

    void onRegisterSuccess(String userName, String pwd, String message);

    void onRegisterFailed(String message);
}
