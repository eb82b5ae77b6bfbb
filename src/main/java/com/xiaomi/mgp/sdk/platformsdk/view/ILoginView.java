/*
 * Login page callbacks: tokens, uid and name on success, a message on failure.
 */
package com.xiaomi.mgp.sdk.platformsdk.view;

public interface ILoginView {

    void onLoginSuccess(String sToken, String pToken, String uid, String name);

    void onLoginFailed(String msg);
}
