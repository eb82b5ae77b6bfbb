/*
 * Implements the IUser login flow against Xiaomi account OAuth. login starts an authorization-code
 * request and hands the returned future to an AsyncTask, which blocks on it in a cached thread
 * pool. The outcome is kept in the shared results and e fields and then reported on the UI thread
 * through OnLoginUserCallback as success with the code, as cancel, or as failure. init must run
 * before login, because login reads the app id and redirect URL from the configurations init
 * stores.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.plugins.helper.CnUserRouter;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MiPassportLogin implements IUser {
    /** Typed, so that executeOnExecutor passes a Void[] as doInBackground expects. */
    private AsyncTask<Void, Void, ?> waitResultTask;
    private OnLoginUserCallback onLoginUserCallback;
    private Activity context;
    private SDKConfigurations sdkConfigurations;
    private XiaomiOAuthResults results;
    /**
     * Exception from the last wait; written on the worker thread and read in onPostExecute and on
     * the UI thread.
     */
    Exception e;
    /**
     * Each login submits one waiting task here; the cached pool adds threads as needed, so
     * overlapping logins do not queue behind each other.
     */
    private Executor mExecutor = Executors.newCachedThreadPool();

    @Override
    public void init(Activity context, SDKConfigurations sdkConfigurations) {
        Log.d("MiGameSDK", "MiPassportLogin call init success");
        this.context = context;
        this.sdkConfigurations = sdkConfigurations;
        // The same 10 is reported as the first argument of every login callback below.
        CnUserRouter.getInstance().setupRouter(10);
    }

    @Override
    public void login(Activity context, OnLoginUserCallback onLoginUserCallback) {
        Log.d("MiGameSDK", "MiPassportLogin call login success");
        this.context = context;
        this.onLoginUserCallback = onLoginUserCallback;
        // Cleared so that an outcome from an earlier attempt cannot be reported for this one.
        results = null;
        e = null;

        XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize()
                .setAppId(sdkConfigurations.getLong("mipassport_appId"))
                .setRedirectUrl(sdkConfigurations.getString("mipassport_redirectUrl"))
                .setScope(getScope())
                .setKeepCookies(false)
                .setSkipConfirm(false)
                .startGetOAuthCode(context);

        // Returns immediately; the result arrives later through the callback.
        waitAndCallbackResult(future);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MiGameSDK", "MiPassportLogin call onActivityResult success");
    }


    @Override
    public void onDestroy() {
        Log.d("MiGameSDK", "MiPassportLogin call onDestroy success");
        if (null != waitResultTask && !waitResultTask.isCancelled()) {
            // cancel(false) does not interrupt the blocked getResult, but a cancelled AsyncTask
            // skips onPostExecute, so no callback fires.
            waitResultTask.cancel(false);
        }
    }

    /**
     * 等待用户处理授权请求结果
     */
    @SuppressLint("StaticFieldLeak")
    private <V> void waitAndCallbackResult(final XiaomiOAuthFuture<V> future) {
        waitResultTask = new AsyncTask<Void, Void, V>() {

            @Override
            protected V doInBackground(Void... params) {
                Log.d("MiGameSDK", "waiting for Future result getting...");
                V result = null;
                try {
                    // Blocks until the user finishes or abandons authorization; any of the three
                    // caught exceptions leaves result null.
                    result = future.getResult();
                } catch (OperationCanceledException e) {
                    MiPassportLogin.this.e = e;
                } catch (IOException e) {
                    MiPassportLogin.this.e = e;
                } catch (XMAuthericationException e) {
                    MiPassportLogin.this.e = e;
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                Log.d("MiGameSDK", "waiting for Future result"); // main thread
            }

            @Override
            protected void onPostExecute(V result) {
                if (result != null) {
                    if (result instanceof XiaomiOAuthResults) {
                        results = (XiaomiOAuthResults) result;
                    }
                    // A non-null result that is not XiaomiOAuthResults still passes true, but
                    // results stays null, so showResult reports failure.
                    showResult(true, result.toString());
                } else if (e != null) {
                    showResult(false, e.toString());
                } else {
                    // With neither a result nor an exception, no callback is invoked.
                    Log.d("MiGameSDK", "done and ... get no result");
                }
            }
        };
        waitResultTask.executeOnExecutor(mExecutor);
    }

    private void showResult(final boolean success, String msg) {

        Log.d("MiGameSDK", "mipassport showResult：" + msg);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success && results != null) {
                    Log.d("MiGameSDK", "mipassport results.getCode()：" + results.getCode());
                    Log.d("MiGameSDK", "mipassport results.getState()：" + results.getState());
                    JSONObject userInfo = new JSONObject();
                    try {
                        // uid and session are sent empty; only the authorization code carries
                        // data.
                        userInfo.put("uid", "");
                        userInfo.put("session", "");
                        if (!TextUtils.isEmpty(results.getCode())) {
                            userInfo.put("code", results.getCode());
                        } else {
                            if (onLoginUserCallback != null) {
                                // An authorization without a code is reported as failure 510012
                                // instead of success.
                                onLoginUserCallback.onLoginUserFailed(10, 510012);
                            }
                            return;
                        }
                        if (onLoginUserCallback != null) {
                            onLoginUserCallback.onLoginUserSuccess(10, 510011, userInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (onLoginUserCallback != null) {
                            onLoginUserCallback.onLoginUserFailed(10, 510012);
                        }
                    }
                } else if (e != null && e instanceof OperationCanceledException) {
                    if (onLoginUserCallback != null) {
                        onLoginUserCallback.onLoginUserCancel(10, 510013);
                    }
                } else {
                    if (onLoginUserCallback != null) {
                        onLoginUserCallback.onLoginUserFailed(10, 510012);
                    }
                }

            }
        });

    }

    private int[] getScope() {
        int[] scope = new int[]{1};
        // A fresh copy on each call, so callers cannot alter the scope used by later logins.
        return Arrays.copyOf(scope, scope.length);
    }
}
