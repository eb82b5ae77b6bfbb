/*
 * Stand-in for Pangle's ad loader: an ad loads from its slot (an empty code id, or an SDK not
 * initialised with an app id, is an error reported through the listener) and is handed back on
 * the main thread.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    static final int ERROR_EMPTY_ID = 40004;
    static final String EMPTY_ID = "empty code id or sdk not initialised";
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

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    private static boolean invalid(AdSlot adSlot) {
        return TextUtils.isEmpty(adSlot.codeId) || TTAdSdk.config == null || TextUtils.isEmpty(TTAdSdk.config.appId);
    }

    /**
     * timeout is ignored and onTimeout is never called here; the real SDK calls it when no splash
     * loads in time.
     */
    public void loadSplashAd(final AdSlot adSlot, final SplashAdListener listener, int timeout) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (invalid(adSlot)) {
                    listener.onError(ERROR_EMPTY_ID, EMPTY_ID);
                } else {
                    listener.onSplashAdLoad(new TTSplashAd(context, adSlot.codeId));
                }
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (invalid(adSlot)) {
                    listener.onError(ERROR_EMPTY_ID, EMPTY_ID);
                } else {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot));
                    // Called right after load with nothing downloaded; the real SDK calls it once
                    // the video is cached.
                    listener.onRewardVideoCached();
                }
            }
        });
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd(adSlot, listener);
    }

    public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd(adSlot, listener);
    }

    private void loadExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (invalid(adSlot)) {
                    listener.onError(ERROR_EMPTY_ID, EMPTY_ID);
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                // Builds exactly adCount ads locally; the real SDK fetches them over the network.
                for (int i = 0; i < adSlot.adCount; i++) {
                    ads.add(new TTNativeExpressAd(context, adSlot));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }
}
