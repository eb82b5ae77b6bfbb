/*
 * Password change callbacks: new password values and uid on success, a message on failure.
 */
package com.xiaomi.mgp.sdk.platformsdk.view;

public interface IModifyView {

    void onModifySuccess(String newMd5Pwd, String pwd, String uid);

    void onModifyFailed(String msg);
}
