/*
 * Callbacks for the user-acquire screen: redraw its list, receive the result code with its user
 * and extra text, and show a toast.
 */
package com.xiaomi.mgp.sdk.view;

import com.xiaomi.mgp.sdk.model.UserAcquireModel;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;

import java.util.List;

public interface IUserAcquireView {

    void refresh(List<UserAcquireModel> models);

    void onAcquireUserResult(int code, MiGameUser user, String extra);

    void showToast(String message);
}
