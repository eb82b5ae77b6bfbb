/*
 * Login page actions: log in with a login type, or cancel.
 */
package com.xiaomi.mgp.sdk.presenter;

public interface IUserLoginPresenter {

    void onUserLogin(int loginType, boolean other);

    void onUserCancel();
}
