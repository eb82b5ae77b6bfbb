/*
 * Runs SDK user login: it picks between a refresh-token auto-login and the login screen, drives
 * the registered channel plugins, posts channel credentials to the server, and turns every outcome
 * into a result for MiGameSdk. Successful results normally go through deliverUserResult to a
 * main-thread handler, which shows a loading fragment, reports the result about 2250 ms later, and
 * dismisses the fragment 250 ms after that. The singleton's handler and loading fragment are
 * shared by all of these paths. init must run first, because it creates the handler that every
 * posted result needs.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.activity.UserCenterActivity;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.fragment.UserLoadingFragment;
import com.xiaomi.mgp.sdk.listener.LoginDataListener;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.login.OnLoginUserCallback;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录代理
 * 描述：用户相关操作接口
 */

public class UserProxy {

    /**
     * Lazily created singleton. getInstance takes the class lock only while the instance is still
     * null.
     */
    private static UserProxy mInstance;

    private boolean isQuite = false;
    /**
     * Created by init on the main thread. Every queued login result, loading step and change
     * request goes through it.
     */
    private MyHandler myHandler;

    /**
     * Shared by showLoading and the handler cases. It is set back to null after each dismissal, so
     * the next showLoading builds a fresh, non-cancelable fragment.
     */
    private UserLoadingFragment mLoadingFragment;

    /**
     * The message codes work out to WAIT 10010, CHANGE 10020, FINAL 10030 and LOADING_FINISH
     * 10031. They only need to differ from each other inside MyHandler.
     */
    private static final int MSG_WAIT_RESULT = 10010;
    private static final int MSG_CHANGE_RESULT = MSG_WAIT_RESULT + 10;
    private static final int MSG_FINAL_RESULT = MSG_CHANGE_RESULT + 10;
    private static final int MSG_LOADING_FINISH = MSG_FINAL_RESULT + 1;

    public static UserProxy getInstance() {
        if (mInstance == null) {
            synchronized (UserProxy.class) {
                if (mInstance == null) {
                    mInstance = new UserProxy();
                }
            }
        }
        return mInstance;
    }

    /**
     * The response code this class passes is 51001 for success, 51002 for failure and 51003 for
     * cancel. The detail code carries the server or plugin reason.
     */
    public interface OnUserLoginListener {

        void onUserLoginSuccess(int channelId, int code, int detailCode, MiGameUser user);

        void onUserLoginFailed(int channelId, int code, int detailCode);

        void onUserLoginCancel(int channelId, int code, int detailCode);
    }

    /**
     * Initializes each registered user plugin with the SDK context and configuration, then builds
     * the handler, then notifies the router.
     */
    public void init() {
        SDKConfigurations sdkConfigurations = MiGameSdk.getInstance().getSdkConfigurations();
        Map<Integer, IUser> userPlugins = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
        for (Map.Entry<Integer, IUser> entry : userPlugins.entrySet()) {
            entry.getValue().init(MiGameSdk.getInstance().getContext(), sdkConfigurations);
        }
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A Handler built with no arguments binds to the looper of the thread that creates
                // it. That is why creation is posted to the main thread: messages are then handled
                // there.
                myHandler = new MyHandler();
            }
        });
        MiGameSdk.getInstance().onRouterInit();
    }


    public void login(final Activity activity) {
        // Without privacy consent, login ends at once with 51002 and a null user. No screen is
        // shown.
        if (!MiGameSdk.getInstance().isPrivacyAccepted()) {
            MiGameSdk.getInstance().onLoginCompleted(51002, null);
            return;
        }

        // The stored "isLogin" flag chooses refresh-token login or the login screen. The channel
        // defaults to -1 when none was saved.
        boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
        int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        if (isLogin) {
            autoLogin(activity, channelId);
        } else {
            loginUser(activity);
        }
    }

    /**
     * Auto-login refreshes the saved session. It falls back to the login screen when no token
     * exists, or when the stored userId (default 0) differs from the token's userId; in that
     * second case the token is reset first.
     */
    private void autoLogin(final Activity activity, final int channelId) {
        MiToken oldToken = MiToken.getInstance();
        if (oldToken == null) {
            loginUser(activity);
            return;
        }
        long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");

        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        if (userId != oldToken.getUserId()) {
            MiToken.reset();
            loginUser(activity);
            return;
        }
        String refreshToken = oldToken.getRefreshToken();

        JSONObject object = new JSONObject();
        try {
            object.put("appid", appId);
            object.put("channelId", channelId);
            object.put("userId", userId);
            object.put("refreshToken", refreshToken);
            // The nonce is built from the refresh-token URL path. If a put throws, the exception
            // is only printed and the request is still sent with the fields already added.
            object.put("nonce", StampUtils.randstamp(UrlPath.getInstance().refreshToken()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UserDataManager.getInstance().refreshToken(object, new LoginDataListener() {
            @Override
            public void onLoginDataSuccess(int code, JSONObject jsonData, String errStr) {
                // Only for channel 23, the returned mobile number is saved, and only when it is
                // non-empty.
                if (channelId == 23) {
                    String mobile = jsonData.optString("mobile");
                    if (!TextUtils.isEmpty(mobile)) {
                        SharedPreferencesUtil.getInstance().saveString("mobile", mobile);
                    }
                }

                MiGameUser miGameUser = new MiGameUser(jsonData);
                // The token is updated before delivery, so anything triggered by the result
                // already sees the refreshed token.
                MiToken.updateToken(jsonData);

                // Delivered as success (51001), with the server's code as the detail code.
                deliverUserResult(51001, code, miGameUser);
            }

            @Override
            public void onLoginDataFailed(int code, String errStr) {
                Log.d("MiGameSDK", "UserProxy autoLogin() onLoginDataFailed -->" + code);
                Log.d("MiGameSDK", "UserProxy autoLogin() onLoginDataFailed -->" + errStr);

                // Code 510016 posts WAIT directly and skips deliverUserResult. The loading screen
                // still appears, and onLoginAuthFinished later receives 510016 as both the
                // response and the detail code, with a placeholder user (this channel, 0). Stored
                // user data is then cleared.
                if (code == 510016) {
                    Message message = myHandler.obtainMessage(MSG_WAIT_RESULT, code, 510016, new MiGameUser(channelId, 0));
                    myHandler.sendMessage(message);

                    UserDataManager.getInstance().clearUserData();
                } else if (code == 510017) {
                    //跳转到登录界面

                    UserDataManager.getInstance().clearUserData();
                    // Code 510017 clears user data, shows the expiry toast, and restarts login(),
                    // which reads the stored flag again.
                    String refresh = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_refreshtoken_expire");
                    Toast.makeText(activity, refresh, Toast.LENGTH_SHORT).show();

                    login(activity);
                } else {
                    // Any other failure is reported as 51002. Since that is not 51001,
                    // deliverUserResult reports it at once, with no loading screen.
                    deliverUserResult(51002, code, new MiGameUser(channelId,0));
                }
            }
        });
    }

    /**
     * Forwarded to every plugin. Each plugin decides whether the requestCode belongs to it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MiGameSDK", "UserProxy onActivityResult -->" + requestCode);
        Map<Integer, IUser> userPlugins = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
        for (Map.Entry<Integer, IUser> entry : userPlugins.entrySet()) {
            entry.getValue().onActivityResult(requestCode, resultCode, data);
        }
    }


    public void openUserCenter(Activity activity) {
        boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
        int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        // The user center opens only when logged in with a known channel. Otherwise the call only
        // logs, and the Bundle passed is empty.
        if (isLogin && channelId != -1) {
            Bundle args = new Bundle();
            Intent userIntent = new Intent(activity, UserCenterActivity.class);
            userIntent.putExtra("EXTRA_DATA", args);
            activity.startActivity(userIntent);

            Analytics.track(BeanFactory.createView("165.56.0.1.2462"));
        } else {
            Log.d("MiGameSDK", "please login user first");
        }
    }

    public void getChannelResult(Activity activity, int channelId, final OnLoginUserCallback callback) {
        Log.d("MiGameSDK", "UserProxy getChannelResult");
        Map<Integer, IUser> userPlugins = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
        // An unknown channel only logs an error. The callback is never invoked, so the caller gets
        // no result.
        if (userPlugins.containsKey(channelId)) {
            userPlugins.get(channelId).login(activity, callback);
        } else {
            Log.e("MiGameSDK", "please check the channelId maybe not correct");
        }
    }

    /**
     * Starts a channel login through MiGameSdk. Each outcome is tracked with status 0 (success), 1
     * (failure) or 2 (cancel) and passed to deliverUserResult; failure and cancel use a
     * placeholder user for the channel.
     */
    public void loginChannelUser(final Activity activity, final int channelId) {
        MiGameSdk.getInstance().onLoginUserStart(activity, channelId, new OnUserLoginListener() {
            @Override
            public void onUserLoginSuccess(int loginChannelId, int code, int detailCode, MiGameUser user) {
                Log.d("MiGameSDK", "UserProxy onUserLoginSuccess-->" + user.getUserId());
                Analytics.track(BeanFactory.createLogin("165.63.3.1.2486", 0, code, loginChannelId));
                deliverUserResult(code, detailCode, user);
            }

            @Override
            public void onUserLoginFailed(int loginChannelId, int code, int detailCode) {
                Analytics.track(BeanFactory.createLogin("165.63.3.1.2486", 1, code, loginChannelId));
                Toast.makeText(activity, ResourceHelper.getString(activity, "migame_login_failed"), Toast.LENGTH_SHORT).show();
                deliverUserResult(code, detailCode, new MiGameUser(loginChannelId,0));
            }

            @Override
            public void onUserLoginCancel(int loginChannelId, int code, int detailCode) {
                Analytics.track(BeanFactory.createLogin("165.63.3.1.2486", 2, code, loginChannelId));
                // Detail code 510010 shows the unsupported-channel toast instead of the cancel
                // toast.
                if (detailCode == 510010) {
                    Toast.makeText(activity, ResourceHelper.getString(activity, "migame_login_unsupport_channel"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, ResourceHelper.getString(activity, "migame_login_cancel"), Toast.LENGTH_SHORT).show();
                }
                deliverUserResult(code, detailCode, new MiGameUser(loginChannelId,0));
            }
        });
        // Tracked right after the login start is requested, not after its outcome.
        Analytics.track(BeanFactory.createLogin("165.63.3.1.2483", channelId));
    }

    public void loginVisitor(Activity activity, int channelId, String userName) {
        // Rejected when activity or userName is null, or when the channelId, as a string, is one
        // of the SDK's listed login types.
        if (activity == null || userName == null) {
            Log.e("MiGameSDK", "argument activity or visitorId is null!!!");
            return;
        }

        if (MiGameSdk.getInstance().getLoginTypes().contains(String.valueOf(channelId))) {
            Log.e("MiGameSDK", "visitor type can not be current!!!");
            return;
        }

        MiGameSdk.getInstance().onLoginVisitor(activity, channelId, userName);
    }

    /**
     * Opens UserActivity on the login view with no transition animation.
     */
    public void loginUser(Activity activity) {
        Intent loginIntent = new Intent(activity, UserActivity.class);
        loginIntent.putExtra(ViewsClassKey.CLASS_KEY, ViewsClassKey.KEY_USER_LOGIN_VIEW);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(loginIntent);

        Analytics.track(BeanFactory.createView("165.54.0.1.2459"));
    }

    /**
     * Linking requires a logged-in user with a known channel. The acquire view is started for
     * result, with requestCode passed both as the "acquire_code" extra and as the request code.
     */
    public void linkUser(Activity activity, int requestCode, Bundle bundle) {
        boolean isLogin = SharedPreferencesUtil.getInstance().getBoolean("isLogin", false);
        int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);

        if (!isLogin || channelId == -1) {
            Log.e("MiGameSDK", "sdk user is not login,can not deal with link user command");
            return;
        }

        MiGameSdk.getInstance().onVisitorAcquireUserStart(activity);
        Intent loginIntent = new Intent(activity, UserActivity.class);
        loginIntent.putExtra(ViewsClassKey.CLASS_KEY, ViewsClassKey.KEY_USER_ACQUIRE_VIEW);
        loginIntent.putExtra("acquire_code", requestCode);
        loginIntent.putExtra("extra_data", bundle);
        activity.startActivityForResult(loginIntent, requestCode);

        Analytics.track(BeanFactory.createView("165.57.0.1.2463"));
    }

    public void acquireChannelUser(Activity activity, final int channelId, final OnUserLoginListener loginListener) {
        Map<Integer, IUser> userPlugins = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
        // Checked here so an unknown channel returns before any callback is built.
        if (!userPlugins.containsKey(channelId)) {
            Log.e("MiGameSDK", "please check the channelId maybe not correct");
            return;
        }

        getChannelResult(activity, channelId, new OnLoginUserCallback() {
            @Override
            public void onLoginUserSuccess(int code, int detailCode, JSONObject extension) {
                Analytics.track(BeanFactory.createLogin("165.63.4.1.2484", 0, detailCode, channelId));
                // Visitor channels succeed at once with a synthetic "visitor" user and make no
                // server call.
                if (Constants.isVisitor(channelId)) {
                    MiGameUser miGameUser = new MiGameUser(0, channelId, 0L, "", "", "visitor");
                    loginListener.onUserLoginSuccess(channelId, 51001, detailCode, miGameUser);
                    return;
                }
                String loginType = extension.optString("loginType");
                // For channel 23 with no loginType in the extension, the user is built straight
                // from the extension and the server is skipped. optString gives "" when the key is
                // absent, so a missing key takes this branch.
                if (channelId == 23 && TextUtils.isEmpty(loginType)) {
                    MiGameUser miGameUser = new MiGameUser(channelId, extension);
                    loginListener.onUserLoginSuccess(channelId, 51001, detailCode, miGameUser);
                    return;
                }
                long appid = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");


                // Every other channel's plugin result is sent to the server inside "extension",
                // with an empty userName, a timestamp and a nonce built from the login URL path.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("appid", appid);
                    jsonObject.put("channelId", channelId);
                    jsonObject.put("userName", "");
                    jsonObject.put("timestamp", StampUtils.timestamp());
                    jsonObject.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
                    jsonObject.put("extension", extension);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                fetchLoginData(channelId, jsonObject, loginListener);
            }

            @Override
            public void onLoginUserFailed(int code, int detailCode) {
                // Plugin failure becomes 51002 and cancel becomes 51003. The plugin's detail code
                // is kept.
                Analytics.track(BeanFactory.createLogin("165.63.4.1.2484", 1, detailCode, channelId));
                loginListener.onUserLoginFailed(channelId, 51002, detailCode);
            }

            @Override
            public void onLoginUserCancel(int code, int detailCode) {
                Analytics.track(BeanFactory.createLogin("165.63.4.1.2484", 2, detailCode, channelId));
                loginListener.onUserLoginCancel(channelId, 51003, detailCode);
            }
        });
    }

    public void fetchLoginData(final int channelId, JSONObject param, final OnUserLoginListener loginListener) {
        // A null param does nothing, and the listener is never called. SignUtils.encStr is applied
        // to param before it is sent.
        if (param != null) {
            Analytics.track(BeanFactory.createLogin("165.63.3.1.2485", channelId));
            SignUtils.encStr(param);
            UserDataManager.getInstance().fetchLoginData(param, new LoginDataListener() {
                @Override
                public void onLoginDataSuccess(int code, JSONObject jsonData, String errStr) {
                    // A response that lacks appid or userId fails with 51002/510015, the same
                    // codes as a request failure.
                    if (jsonData == null || jsonData.isNull("appid") || jsonData.isNull("userId")) {
                        loginListener.onUserLoginFailed(channelId, 51002, 510015);
                        return;
                    }

                    // Unlike autoLogin, channel 23 saves the mobile even when it is empty.
                    if (channelId == 23) {
                        String mobile = jsonData.optString("mobile");
                        SharedPreferencesUtil.getInstance().saveString("mobile", mobile);
                    }
                    MiGameUser miGameUser = new MiGameUser(channelId, jsonData);
                    MiToken.parse(jsonData);
                    // Success always reports detail code 510014 and stores the token via
                    // MiToken.parse.
                    loginListener.onUserLoginSuccess(channelId, 51001, 510014, miGameUser);
                }

                @Override
                public void onLoginDataFailed(int code, String errStr) {
                    loginListener.onUserLoginFailed(channelId, 51002, 510015);
                }
            });
        }
    }

    /**
     * Example: 51001 with a non-visitor user posts WAIT, which shows loading, reports via FINAL
     * 2250 ms later and dismisses 250 ms after that. 51002 calls onLoginAuthFinished at once. A
     * visitor with quiet tourist login also skips the loading screen. A null user counts as a
     * non-visitor.
     */
    public void deliverUserResult(int responseCode, int detailCode, MiGameUser user) {
        boolean isVisitor = user != null && Constants.isVisitor(user.getChannelId());

        if (responseCode != 51001) {
            MiGameSdk.getInstance().onLoginAuthFinished(responseCode, detailCode, user);
        } else if (!isVisitor || !MiGameSdk.getInstance().isNeedTouristLoginQuietly()) {
            Message message = myHandler.obtainMessage(MSG_WAIT_RESULT, responseCode, detailCode, user);
            myHandler.sendMessage(message);
        } else {
            MiGameSdk.getInstance().onLoginAuthFinished(responseCode, detailCode, user);
        }
    }

    /**
     * Removes any pending WAIT and FINAL, so a queued result is never reported. CHANGE then
     * dismisses loading and reopens the login screen.
     */
    public void deliverUserChangeMessager() {
        myHandler.removeMessages(MSG_WAIT_RESULT);
        myHandler.removeMessages(MSG_FINAL_RESULT);

        Message message = myHandler.obtainMessage(MSG_CHANGE_RESULT);
        myHandler.sendMessage(message);

        Analytics.track(BeanFactory.createClick("165.54.2.1.2513"));
    }

    /**
     * Adds the fragment under the tag "mi_loading" to the SDK's current activity. The isAdded
     * check prevents a second add.
     */
    private void showLoading() {
        if (mLoadingFragment == null) {
            mLoadingFragment = new UserLoadingFragment();
            mLoadingFragment.setCancelable(false);
        }

        Activity context = MiGameSdk.getInstance().getContext();
        FragmentManager fm = context.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (!mLoadingFragment.isAdded()) {
            ft.add(mLoadingFragment, "mi_loading");
            // commitAllowingStateLoss avoids the IllegalStateException that commit throws once the
            // activity has saved its state.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Overrides dispatchMessage, so the four login codes never reach super. Only other messages
     * get the default callback or handleMessage handling.
     */
    class MyHandler extends Handler {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_WAIT_RESULT:
                    // If another WAIT result is still queued or a FINAL result is still pending,
                    // this one is dropped and only logged, so only one result at a time goes
                    // through the loading screen.
                    if (myHandler.hasMessages(MSG_WAIT_RESULT) || myHandler.hasMessages(MSG_FINAL_RESULT)) {
                        Log.e("MiGameSDK", "Login message is processing please wait for result");
                    } else {
                        showLoading();

                        // Copies the response code, detail code and user into FINAL, which runs
                        // 2250 ms later while the loading fragment is visible.
                        Message message = myHandler.obtainMessage(MSG_FINAL_RESULT, msg.arg1, msg.arg2, msg.obj);
                        myHandler.sendMessageDelayed(message, 2250);
                    }
                    break;
                case MSG_CHANGE_RESULT:
                    if (mLoadingFragment != null) {
                        mLoadingFragment.dismissAllowingStateLoss();
                        mLoadingFragment = null;
                    }

                    // The loading fragment is dismissed first, so the login screen is not opened
                    // under a visible loading dialog.
                    loginUser(MiGameSdk.getInstance().getContext());
                    break;
                case MSG_FINAL_RESULT:
                    MiGameUser miGameUser = (MiGameUser) msg.obj;
                    // The result is reported before the fragment is refreshed and before its
                    // dismissal is scheduled.
                    MiGameSdk.getInstance().onLoginAuthFinished(msg.arg1, msg.arg2, (MiGameUser) msg.obj);
                    int detailCode = msg.arg2;

                    if (mLoadingFragment != null) {
                        if (miGameUser == null) {
                            // With a null user, 100 is passed as the channel.
                            mLoadingFragment.refreshLoadingContent(100, detailCode);
                        } else {
                            mLoadingFragment.refreshLoadingContent(miGameUser.getChannelId(), detailCode);
                        }
                    }

                    // Removing a pending LOADING_FINISH first means only the latest result
                    // schedules the dismissal, 250 ms later.
                    myHandler.removeMessages(MSG_LOADING_FINISH);
                    myHandler.sendEmptyMessageDelayed(MSG_LOADING_FINISH, 250);

                    break;
                case MSG_LOADING_FINISH:
                    // The null check covers a fragment already dismissed by CHANGE.
                    if (mLoadingFragment != null) {
                        mLoadingFragment.dismissAllowingStateLoss();
                        mLoadingFragment = null;
                    }
                    break;
                default:
                    super.dispatchMessage(msg);

            }
        }
    }
}
