/*
 * Wraps a Mimo interstitial ad worker held in a static field and reports each stage through
 * MImoManager.returnAdClick as an event name plus a string parameter. createAdWorker builds the
 * worker inside the interstitial container view on the UI thread. loadAD then asks the worker to
 * fetch an ad, or reports at once that one is ready, and showAD makes the container visible and
 * shows the ad. AppActivity's interShowing flag is shared by all three paths and by the listener:
 * it is set just before show and cleared on dismiss, failure or click. createAdWorker has to have
 * finished before loadAD, which uses the worker without a null check.
 */
package org.cocos2dx.javascript.ad;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.javascript.SplashActivity;
import org.cocos2dx.javascript.talkingData.TalkingDataStats;

public class MimoInterstitial implements MImoInterface{
    /**
     * Static, so every instance of this class shares one worker. It is null until the first
     * createAdWorker whose runnable takes the else branch, and each later such call replaces it.
     */
    private static IAdWorker mIntersititialAd;

    public void createAdWorker() {
        try {
            Log.v(MIConst.DDZTag, "MimoInterstitial createAdWorker");
            // The worker is tied to views, so building it is posted to the UI thread;
            // createAdWorker returns before the worker exists.
            SplashActivity.Get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // While an ad is flagged as showing, no worker is built: the flag is
                        // reset, the old worker is kept and a failure event is sent, so the caller
                        // has to call again to get a fresh worker.
                        if (AppActivity.Get().interShowing) {
                            AppActivity.Get().interShowing = false;
                            MImoManager.returnAdClick("onAdFailedIntersititial", "onAdFailedIntersititial");
                        } else {
                            ViewGroup container = (ViewGroup) AppActivity.Get().findViewById(MIConst.frameLayoutInterstitialId);
                            // The previous worker is recycled and the container emptied before the
                            // new one is attached to it, so the container only ever holds one
                            // worker's views.
                            if (mIntersititialAd != null) {
                                mIntersititialAd.recycle();
                            }
                            container.removeAllViews();
                            mIntersititialAd = AdWorkerFactory.getAdWorker(
                                    AppActivity.Get(),
                                    container,
                                    new MimoAdListener() {
                                        @Override
                                        public void onAdDismissed() {
                                            Log.v(MIConst.DDZTag, "onAdDismissed");
                                            // Clearing the flag lets the next createAdWorker or
                                            // showAD take its normal branch instead of the reset
                                            // branch.
                                            AppActivity.Get().interShowing = false;
                                            // After reporting, the container is hidden again,
                                            // undoing the VISIBLE that showAD set.
                                            MImoManager.returnAdClick("onAdDismissedIntersititial", "0");
                                            ((ViewGroup) AppActivity.Get().findViewById(MIConst.frameLayoutInterstitialId)).setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAdFailed(String s) {
                                            Log.v(MIConst.DDZTag, "onAdFailed");
                                            AppActivity.Get().interShowing = false;
                                            // The SDK's failure text is passed through as the
                                            // parameter, whereas most other events send a fixed
                                            // "0".
                                            MImoManager.returnAdClick("onAdFailedIntersititial", s);
                                        }

                                        @Override
                                        public void onAdLoaded(int i) {
                                            Log.v(MIConst.DDZTag, "ad loaded");
                                            // The count from the SDK is sent as its decimal
                                            // string, so 1 arrives as "1", the same value loadAD
                                            // sends when an ad is already ready.
                                            MImoManager.returnAdClick("onAdLoadedIntersititial", i + "");
                                        }

                                        @Override
                                        public void onAdPresent() {
                                            Log.v(MIConst.DDZTag, "onAdPresent");
                                            TalkingDataStats.onCustomEvent("米盟插屏广告","插屏广告曝光",MIConst.MimoInterstitialPositionId);
                                            MImoManager.returnAdClick("onAdPresentIntersititial", "0");
                                        }

                                        @Override
                                        public void onAdClick() {
                                            Log.v(MIConst.DDZTag, "onAdClick");
                                            // A click also clears interShowing, so a later showAD
                                            // shows again rather than reporting a dismissal.
                                            AppActivity.Get().interShowing = false;
                                            TalkingDataStats.onCustomEvent("米盟插屏广告","插屏广告点击",MIConst.MimoInterstitialPositionId);
                                            MImoManager.returnAdClick("onAdClickIntersititial", "0");
                                        }

                                        // Left empty, so nothing is reported for this callback.
                                        @Override
                                        public void onStimulateSuccess() {

                                        }
                                    },
                                    AdType.AD_INTERSTITIAL);
                        }
                    } catch (Exception e){
                        Log.e(MIConst.DDZTag, "MimoInterstitial createAdWorker error:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(MIConst.DDZTag, "MimoInterstitial createAdWorker");
        }
    }

    public void loadAD() {

        try {
            // If the worker is still null here, the NullPointerException is caught below and only
            // logged, and no event reaches MImoManager.
            Log.v(MIConst.DDZTag, "loadAD isReady:" + mIntersititialAd.isReady());
            ((ViewGroup) AppActivity.Get().findViewById(MIConst.frameLayoutInterstitialId)).setVisibility(View.GONE);
            // An ad that is already ready is reported as loaded with "1" straight away, so the
            // caller gets the same event as from onAdLoaded either way.
            if (!mIntersititialAd.isReady()) {
                this.mIntersititialAd.load(MIConst.MimoInterstitialPositionId);
            } else {
                MImoManager.returnAdClick("onAdLoadedIntersititial", "1");
            }
        } catch (Exception e) {
            Log.e(MIConst.DDZTag, "MimoInterstitial loadAD error:" + e.getMessage());
        }

    }

    public void showAD() {
        SplashActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A call while an ad is flagged as showing does not show anything; it clears
                    // the flag and reports a dismissal.
                    if (AppActivity.Get().interShowing) {
                        AppActivity.Get().interShowing = false;
                        MImoManager.returnAdClick("onAdDismissedIntersititial", "0");
                    } else {
                        ((FrameLayout) AppActivity.Get().findViewById(MIConst.frameLayoutInterstitialId)).setVisibility(View.VISIBLE);
                        // The container is already visible at this point; if the worker is null or
                        // not ready, nothing is shown and no event is sent.
                        Log.v(MIConst.DDZTag, "MimoInterstitial showAD");
                        if (mIntersititialAd != null && mIntersititialAd.isReady()) {
                            // The flag is set before show() so that listener callbacks fired
                            // during the show find it set.
                            AppActivity.Get().interShowing = true;
                            Log.v(MIConst.DDZTag, "MimoInterstitial isReady:" + mIntersititialAd.isReady());
                            mIntersititialAd.show();
                        }
                    }

                } catch (Exception e) {
                    Log.e(MIConst.DDZTag, "MimoInterstitial showAD error:" + e.getMessage());
                }
            }
        });

    }
}
