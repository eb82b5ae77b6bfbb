/*
 * Facade the game side uses for the platform account flow. init sets up PlatformSdk and adapts its
 * PFSdkListener callbacks to an IPlatformListener. login, modify and register each start their own
 * activity with a type extra and no animation. No result comes back from these methods directly:
 * the activities report through PlatformSdk, which dispatches on the main thread to the adapter
 * registered in init.
 */
package com.xiaomi.mgp.sdk.platformsdk;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.platformsdk.activity.PFLoginActivity;
import com.xiaomi.mgp.sdk.platformsdk.activity.PFModifyActivity;
import com.xiaomi.mgp.sdk.platformsdk.activity.PFRegisterActivity;

public class PlatformProxy {
    private Activity mContext;

    /**
     * Lazily created in getInstance with a double-checked lock on the class.
     */
    static private PlatformProxy mInstance;

    // 获得平台代理单例
    static public PlatformProxy getInstance() {
        if (mInstance == null) {
            synchronized (PlatformProxy.class) {
                if (mInstance == null) {
                    mInstance = new PlatformProxy();
                }
            }
        }

        return mInstance;
    }

    public interface IPlatformListener {
        void onPlatformInitResult(int state, String msg);

        void onPlatformLoginResult(int state, String uid, String sToken, String pToken, String name);

        void onPlatformRegisterReuslt(int state, String msg);

        void onPlatformModifyResult(int state, String msg);
    }

    /*
     * @desc 初始化平台
     * @param activity 上下文
     * @param listener　平台登陆回调监听
     */
    public void init(Activity activity, final IPlatformListener listener) {
        // setupSdk posts the init result to the main looper instead of calling listeners at once.
        // When init runs on the main thread, the adapter registered below is already in the list
        // by the time that result is delivered.
        PlatformSdk.getInstance().setupSdk(activity);
        mContext = PlatformSdk.getInstance().getContext();

        // Each callback forwards its arguments unchanged; with a null listener the events are
        // simply dropped.
        PlatformSdk.getInstance().setSdkListener(new PlatformSdk.PFSdkListener() {
            @Override
            public void onInitCompleted(int status, String ex) {
                if (listener != null) {
                    listener.onPlatformInitResult(status, ex);
                }
            }

            @Override
            public void onLoginCompleted(int state, String uid, String sToken, String pToken, String name) {
                if (listener != null) {
                    listener.onPlatformLoginResult(state, uid, sToken, pToken, name);
                }
            }

            @Override
            public void onModifyCompleted(int state, String ex) {
                if (listener != null) {
                    listener.onPlatformModifyResult(state, ex);
                }
            }

            @Override
            public void onRegisterCompleted(int state, String ex) {
                if (listener != null) {
                    listener.onPlatformRegisterReuslt(state, ex);
                }
            }
        });
    }

    /*
     * @desc 平台登录
     * @param activity 上下文
     */
    public void login(Activity activity) {
        // The given activity is both stored and used to build and start the intent, so it must not
        // be null.
        mContext = activity;

        Intent intent = new Intent(mContext, PFLoginActivity.class);
        intent.putExtra("type", "login");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mContext.startActivity(intent);

    }

    /*
     * @desc 平台修改用户信息
     * @param activity 上下文
     */
    public void modify(Activity activity) {
        // Unlike login and register, the intent is built and started from the activity stored by
        // setupSdk or setContext, not from the argument, so one of those must have run first.
        mContext = activity;

        Intent intent = new Intent(PlatformSdk.getInstance().getContext(), PFModifyActivity.class);
        intent.putExtra("type", "modify");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        PlatformSdk.getInstance().getContext().startActivity(intent);
    }

    /*
     * @desc 平台注册
     * @param activity 上下文
     */
    public void register(Activity activity) {
        mContext = activity;

        Intent intent = new Intent(mContext, PFRegisterActivity.class);
        intent.putExtra("type", "register");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mContext.startActivity(intent);
    }
}
