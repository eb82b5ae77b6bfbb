/*
 * Stand-in for the Mimo (Xiaomi ads) worker factory. A worker loads for its position id (an empty
 * one is an error told through onAdFailed) and shows a plain ad view in the container it was
 * given (a banner across it, an interstitial over all of it); a reward video plays through at
 * once and grants the reward. recycle() frees the shown ad, and the worker can load again.
 * Listeners run on the main thread.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
        return new ViewAdWorker(context, container, listener, type);
    }

    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String positionId, AdType type) {
        return new RewardVideoAdWorker(positionId);
    }

    private static class ViewAdWorker implements IAdWorker {
        private final Context context;
        private final ViewGroup container;
        private final MimoAdListener listener;
        private final AdType type;
        private boolean ready;
        private String positionId;
        private View ad;

        ViewAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
            this.context = context;
            this.container = container;
            this.listener = listener;
            this.type = type;
        }

        @Override
        public void loadAndShow(String positionId) {
            load(positionId, true);
        }

        @Override
        public void load(String positionId) {
            load(positionId, false);
        }

        /**
         * Any non-empty position id loads at once, with no network request and no real creative,
         * unlike the Mimo SDK, which fetches an ad and can report a failure even for a valid id.
         */
        private void load(final String positionId, final boolean show) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(positionId)) {
                        listener.onAdFailed("empty position id");
                        return;
                    }
                    ready = true;
                    ViewAdWorker.this.positionId = positionId;
                    listener.onAdLoaded(1);
                    if (show) {
                        present();
                    }
                }
            });
        }

        @Override
        public void show() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ready) {
                        present();
                    } else {
                        listener.onAdFailed("no loaded ad to show");
                    }
                }
            });
        }

        private void present() {
            recycle();
            boolean banner = type == AdType.AD_BANNER;
            ad = new View(context);
            ad.setBackgroundColor(banner ? Color.rgb(0, 150, 136) : Color.rgb(156, 39, 176));
            ad.setContentDescription(positionId);
            ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClick();
                }
            });
            int height = banner ? Math.round(50 * context.getResources().getDisplayMetrics().density) : ViewGroup.LayoutParams.MATCH_PARENT;
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            listener.onAdPresent();
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void recycle() {
            ready = false;
            if (ad != null) {
                container.removeView(ad);
                ad = null;
            }
        }
    }

    private static class RewardVideoAdWorker implements IRewardVideoAdWorker {
        private final String positionId;
        private MimoRewardVideoListener listener;
        private boolean ready;

        RewardVideoAdWorker(String positionId) {
            this.positionId = positionId;
        }

        @Override
        public void setListener(MimoRewardVideoListener listener) {
            this.listener = listener;
        }

        @Override
        public void load() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(positionId)) {
                        listener.onAdFailed("empty position id");
                        return;
                    }
                    ready = true;
                    listener.onAdLoaded(1);
                }
            });
        }

        @Override
        public void show() {
            // Every reward callback fires back to back in one main-thread task, so the reward is
            // granted at once and onVideoPause never fires; the Mimo SDK instead plays a video and
            // calls these as playback goes on and the user closes it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!ready) {
                        listener.onAdFailed("no loaded ad to show");
                        return;
                    }
                    ready = false;
                    listener.onAdPresent();
                    listener.onVideoStart();
                    listener.onVideoComplete();
                    listener.onStimulateSuccess();
                    listener.onAdDismissed();
                }
            });
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void recycle() {
            ready = false;
        }
    }
}
