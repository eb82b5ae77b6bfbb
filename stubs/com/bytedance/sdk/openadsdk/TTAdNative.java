/*
 * Stand-in for Pangle's ad loader: an ad loads from its slot's code id (an empty one is an error
 * reported through the listener) and is handed back on the main thread.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TTAdNative {
    final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public void loadSplashAd(final AdSlot adSlot, final SplashAdListener listener, int timeout) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adSlot.codeId) || TTAdSdk.config == null) {
                    listener.onError(40004, "empty code id or sdk not initialised");
                } else {
                    listener.onSplashAdLoad(new TTSplashAd(context, adSlot.codeId));
                }
            }
        });
    }
}
