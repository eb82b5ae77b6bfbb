/*
 * Stand-in for the QQ connect SDK's IUiListener (com.tencent.tauth), a sign-in service that is not
 * rebuilt here: the answer of a login.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
