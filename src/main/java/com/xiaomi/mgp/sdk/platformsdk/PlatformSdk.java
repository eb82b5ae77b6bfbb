/*
 * Process-wide hub between the platform activities and the game: setupSdk stores the launching
 * activity, and each on*Result method fans one outcome out to every registered PFSdkListener.
 * Delivery always goes through runOnMainThread, so listeners run on the main thread on a later
 * looper turn, never inside the reporting call. Listeners are only ever added, and equal
 * duplicates are skipped.
 */
package com.xiaomi.mgp.sdk.platformsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlatformSdk {
    private Activity context;
    /**
     * Set by setupSdk to the same activity as context, or separately through setApplication.
     */
    private Context application;
    private Handler handler;

    private List<PFSdkListener> sdkListeners;
    private List<PFActivityListener> activityListeners;

    private static PlatformSdk mInstance;

    private PlatformSdk() {
        // Bound to the main looper so posted runnables run on the UI thread, whatever thread
        // reports a result.
        handler = new Handler(Looper.getMainLooper());

        // Copy-on-write lists let a listener be added while a dispatch loop is iterating, with no
        // ConcurrentModificationException; the loop sees the snapshot taken when it started.
        sdkListeners = new CopyOnWriteArrayList<>();
        activityListeners = new CopyOnWriteArrayList<>();
    }

    public static PlatformSdk getInstance() {
        if (null == mInstance) {
            synchronized (PlatformSdk.class) {
                if (null == mInstance) {
                    mInstance = new PlatformSdk();
                }
            }
        }
        return mInstance;
    }

    public Context getApplication() {
        return application;
    }

    public Activity getContext() {
        return context;
    }

    /**
     * Arguments are captured as finals; the listener list is read only when the runnable runs, so
     * listeners added before the post executes also receive the result.
     */
    public void onInitResult(final int status, final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PFSdkListener listener : sdkListeners) {
                    listener.onInitCompleted(status, msg);
                }
            }
        });
    }

    public void onLoginResult(final int state, final String uid, final String sToken, final String pToken, final String name) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PFSdkListener listener : sdkListeners) {
                    listener.onLoginCompleted(state, uid, sToken, pToken, name);
                }
            }
        });
    }

    public void onModifyResult(final int state, final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PFSdkListener listener : sdkListeners) {
                    listener.onModifyCompleted(state, msg);
                }
            }
        });
    }

    public void onRegisterResult(final int state, final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PFSdkListener listener : sdkListeners) {
                    listener.onRegisterCompleted(state, msg);
                }
            }
        });
    }

    /**
     * Always posts, even from the main thread, so listeners never run synchronously; the
     * runOnUiThread branch applies only when handler is null.
     */
    public void runOnMainThread(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        } else if (context != null) {
            context.runOnUiThread(runnable);
        }
    }

    public void setActivityListener(PFActivityListener listener) {

    }

    public void setApplication(Context application) {
        this.application = application;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    /**
     * Skips null and any listener already present by equals; anonymous adapters compare by
     * identity, so each new adapter object is added.
     */
    public void setSdkListener(PFSdkListener listener) {
        if (!sdkListeners.contains(listener) && listener != null) {
            sdkListeners.add(listener);
        }
    }


    /**
     * Reports success with status 1 and a fixed message right after storing the activity.
     */
    public void setupSdk(Activity activity) {
        this.context = activity;
        this.application = activity;

        onInitResult(1, "init platform sdk success");
    }

    public interface PFSdkListener {
        void onInitCompleted(int status, String ex);

        void onLoginCompleted(int state, String uid, String sToken, String pToken, String name);

        void onRegisterCompleted(int state, String ex);

        void onModifyCompleted(int state, String ex);
    }

    public interface PFActivityListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onCreate();

        void onDestroy();

        void onPause();

        void onResume();

        void onSaveInstanceState(Bundle outState);

        void onStart();

        void onStop();
    }
}
