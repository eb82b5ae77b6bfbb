/*
 * Handles the login screen's choices. A picked login type is tracked as a visitor click or a
 * channel click, then passed to UserProxy.loginChannelUser with the SDK context. Cancelling tracks
 * its own click and ends login through MiGameSdk.onLoginCompleted.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.view.IUserLoginView;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

public class UserLoginPresenter extends BasePresenter<IUserLoginView> implements IUserLoginPresenter {

    public UserLoginPresenter(IUserLoginView view) {
        super(view);
    }

    @Override
    public void onUserLogin(int loginType, boolean other) {
        Log.d("MiGameSDK", "UserLoginPresenter onUserLogin-->" + loginType);
        if (Constants.isVisitor(loginType)) {
            Analytics.track(BeanFactory.createClick(
                    "165.54.3.1.2514", loginType + ""));
        } else {
            Analytics.track(BeanFactory.createClick(
                    "165.54.1.1.2512", loginType + ""));
        }
        UserProxy.getInstance().loginChannelUser(MiGameSdk.getInstance().getContext(), loginType);
    }

    @Override
    public void onUserCancel() {
        Analytics.track(BeanFactory.createClick(
                "165.54.0.1.2511"));
        // Cancel is reported with code 51003 and a MiGameUser built from 100 and 0, not with a
        // null user.
        MiGameSdk.getInstance().onLoginCompleted(51003, new MiGameUser(100, 0));
    }
}
