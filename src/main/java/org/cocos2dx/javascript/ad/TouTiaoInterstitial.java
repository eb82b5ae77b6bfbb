/*
 * Loads and shows one express interstitial ad, keeping AppActivity's interShowing flag in step and
 * reporting each stage to the script side through TouTiaoManager.returnAdClick. loadAD requests
 * and renders an ad, and the first render success reports "onSuccIntersititial" once, gated by the
 * loaded flag. showAD runs on the UI thread, sets interShowing and shows the stored ad over
 * AppActivity. Dismissal, load errors and render failures clear the flag or the stored ad and
 * report back. The expected order is loadAD, then the success report, then showAD. If showAD runs
 * with no stored ad, it reports a dismiss instead.
 */
package org.cocos2dx.javascript.ad;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.javascript.SplashActivity;
import org.cocos2dx.javascript.talkingData.TalkingDataStats;

public class TouTiaoInterstitial implements TouTiaoInterface {

    /**
     * True once the current ad's render success has been reported; reset to false for each newly
     * loaded ad and on dismiss, so each ad reports success at most once.
     */
    private boolean loaded = false;

    private ImageView mAdImageView;
    private TextView mDislikeView;
    private View bannerView;
    private RequestManager mRequestManager;
    public static TTInteractionAd ttInteraction;
    private TTNativeAd ad;
    /**
     * The loaded interstitial waiting to be shown; nulled on dismiss and on render failure so
     * showAD can tell no ad is ready.
     */
    private TTNativeExpressAd mTTAd;

    @Override
    public void loadAD(String byteDanceCodeId) {
        try {
            // interShowing set means a show is treated as in progress; a load request then clears
            // the flag and reports an error instead of loading.
            if (AppActivity.Get().interShowing) {
                AppActivity.Get().interShowing = false;
                TouTiaoManager.returnAdClick("onErrorIntersititial", "onErrorIntersititial");
            }else{
                Log.v(MIConst.DDZTag,"---Toutiao loadAD TouTiaoInterstitial onNativeAdLoad: "+ byteDanceCodeId);


                mRequestManager = Glide.with(AppActivity.Get());
                // Requests a single ad, express size 600 by 300 dp.
                AdSlot adSlot = new AdSlot.Builder().setCodeId(byteDanceCodeId)
                        .setSupportDeepLink(true)
                        //期望模板广告的大小,单位dp
                        .setExpressViewAcceptedSize(600, 300)
                        .setImageAcceptedSize(600, 300)
                        .setAdCount(1)
                        .build();

                TouTiaoManager.ttAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Log.v(MIConst.DDZTag,"load error : " + code + ", " + message);
                        // Clears the showing flag and hides the interstitial container so a later
                        // load or show starts from a known state.
                        AppActivity.Get().interShowing = false;
                        ((FrameLayout) AppActivity.Get().findViewById(MIConst.frameLayoutInterstitialId)).setVisibility(View.GONE);
                        TouTiaoManager.returnAdClick("onErrorIntersititial", "onErrorIntersititial");
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // No report is sent to the script for an empty result.
                        if (ads == null || ads.size() == 0) {
                            return;
                        }
                        // Resets the gate so this new ad's onRenderSuccess sends the success
                        // report.
                        loaded = false;
                        ((FrameLayout) AppActivity.Get().findViewById(MIConst.frameLayoutInterstitialId)).setVisibility(View.GONE);
                        // Destroys the previous ad before its reference is replaced.
                        if (mTTAd != null) {
                            mTTAd.destroy();
                        }
                        mTTAd = ads.get(0);
                        // Listeners are bound before render() so the render callbacks are already
                        // in place.
                        bindAdListener(mTTAd);
                        if (mTTAd != null) {
                            mTTAd.render();
                        }
                    }
                });

            }
        } catch (Exception ex) {
            Log.e(MIConst.DDZTag,"TouTiaoInterstitial loadAD error:" + ex.getMessage());
        }
    }


    private void bindAdListener(TTNativeExpressAd ad) {
        // The interstitial listener variant, which adds onAdDismiss to the render and show
        // callbacks.
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                Log.e(MIConst.DDZTag, "广告关闭");
                loaded = false;
                // Clearing interShowing here lets the next loadAD or showAD proceed normally
                // rather than take their already-showing branches.
                AppActivity.Get().interShowing = false;
                ((FrameLayout) AppActivity.Get().findViewById(MIConst.frameLayoutInterstitialId)).setVisibility(View.GONE);
                // Nulling after destroy makes a showAD before the next load take the no-ad branch.
                if (mTTAd != null) {
                    mTTAd.destroy();
                    mTTAd = null;
                }
                TouTiaoManager.returnAdClick("onAdDismissIntersititial", "onAdDismissIntersititial");
            }

            @Override
            public void onAdClicked(View view, int type) {
                Log.e(MIConst.DDZTag, "广告被点击");
                TalkingDataStats.onCustomEvent("头条插屏", "插屏广告点击", MIConst.TouTiaoInterstitialPositionId);
                // A click is reported to the script as a dismiss, the same event onAdDismiss
                // sends.
                TouTiaoManager.returnAdClick("onAdDismissIntersititial", "onAdDismissIntersititial");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.e(MIConst.DDZTag, "广告展示");
                TalkingDataStats.onCustomEvent("头条插屏", "插屏广告曝光", MIConst.TouTiaoInterstitialPositionId);
                TouTiaoManager.returnAdClick("onAdShowIntersititial", "onAdShowIntersititial");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView","render fail:" + (System.currentTimeMillis()));
                Log.e(MIConst.DDZTag,"头条插屏 渲染失败");
                // The failed ad is dropped so showAD cannot show it; the script gets the error
                // event.
                if (mTTAd != null) {
                    mTTAd.destroy();
                    mTTAd = null;
                }
                TouTiaoManager.returnAdClick("onErrorIntersititial", "onErrorIntersititial");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("ExpressView","render suc:" + (System.currentTimeMillis()));
                Log.e(MIConst.DDZTag,"头条插屏 渲染成功");
                // render success can fire more than once for the same ad; the flag limits the
                // report to the first.
                if (!loaded) {
                    loaded = true;
                    TouTiaoManager.returnAdClick("onSuccIntersititial", "onSuccIntersititial");
                }
            }
        });

        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ad.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    Log.e(MIConst.DDZTag, "点击开始下载");

                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.e(MIConst.DDZTag, "下载中，点击暂停");

                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.e(MIConst.DDZTag, "下载暂停，点击继续");
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.e(MIConst.DDZTag, "下载失败，点击重新下载");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    Log.e(MIConst.DDZTag, "点击安装");
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    Log.e(MIConst.DDZTag, "安装完成，点击图片打开");
                }
            });
        }
    }


    @Override
    public void showAD() {
        // Posted to the UI thread because it touches views and shows the ad over AppActivity;
        // exceptions are logged, not thrown.
        SplashActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.v(MIConst.DDZTag, "TouTiaoInterstitial showAD");
                    // A show request while one is already marked showing clears the flag and
                    // reports a dismiss without showing anything.
                    if (AppActivity.Get().interShowing) {
                        AppActivity.Get().interShowing = false;
                        TouTiaoManager.returnAdClick("onAdDismissIntersititial", "onAdDismissIntersititial");
                    } else {
                        ((FrameLayout) AppActivity.Get().findViewById(MIConst.frameLayoutInterstitialId)).setVisibility(View.GONE);
                        // The flag is set before showing; onAdDismiss or the no-ad branch below
                        // clears it.
                        AppActivity.Get().interShowing = true;
                        if (mTTAd != null) {
                            mTTAd.showInteractionExpressAd(AppActivity.Get());
                        }else{
                            if (mTTAd != null) {
                                mTTAd.destroy();
                            }
                            // With no loaded ad the flag is rolled back and a dismiss is reported
                            // so the script does not wait for a show.
                            AppActivity.Get().interShowing = false;
                            TouTiaoManager.returnAdClick("onAdDismissIntersititial", "onAdDismissIntersititial");
                        }
                    }

                } catch (Exception ex) {
                    Log.e(MIConst.DDZTag,"TouTiaoInterstitial showAD error:" + ex.getMessage());
                }
            }
        });
    }

}
