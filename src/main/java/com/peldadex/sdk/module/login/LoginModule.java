/*
 * Gives callers one shared login entry point that logs each call under the "MiGameSDK" tag and
 * forwards init, login and request-helper registration to the MobileAgent singleton. It keeps no
 * state of its own, and the activity-result and destroy hooks have empty bodies.
 */
package com.peldadex.sdk.module.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.peldadex.sdk.module.login.listener.OnLoginCallback;
import com.peldadex.sdk.module.login.listener.RequestHelperCallback;
import com.peldadex.sdk.module.login.manager.MobileAgent;

public class LoginModule {

    private LoginModule() {
        Log.d("MiGameSDK", "LoginModule constructor called");
    }

    /**
     * The JVM loads this holder class only when getInstance first reads it, so the single instance
     * is created lazily, exactly once, and class initialization publishes it safely across
     * threads.
     */
    private static class Holder {
        private static final LoginModule mInstance = new LoginModule();
    }

    public static LoginModule getInstance() {
        return Holder.mInstance;
    }

    public void init(Activity context, SetupConfig setup) {
        Log.d("MiGameSDK", "LoginModule init called");
        MobileAgent.getInstance().init(context, setup);
    }

    public void login(Activity activity, OnLoginCallback callback) {
        Log.d("MiGameSDK", "LoginModule login called");
        MobileAgent.getInstance().login(activity, callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void registerRequestHelper(RequestHelperCallback callback) {
        Log.d("MiGameSDK", "LoginModule registerRequestHelper called");
        MobileAgent.getInstance().registerHelper(callback);
    }

    public void unregisterRequestHelper() {
        Log.d("MiGameSDK", "LoginModule unregisterRequestHelper called");
        MobileAgent.getInstance().unregisterHelper();
    }

    public void onDestory() {

    }
}
