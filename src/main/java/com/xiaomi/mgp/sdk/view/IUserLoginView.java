/*
 * Login screen callbacks: redraw its list of models and show a toast.
 */
package com.xiaomi.mgp.sdk.view;

import com.xiaomi.mgp.sdk.model.UserLoginModel;

import java.util.List;

public interface IUserLoginView {

    void refresh(List<UserLoginModel> models);

    void showToast(String message);
}
