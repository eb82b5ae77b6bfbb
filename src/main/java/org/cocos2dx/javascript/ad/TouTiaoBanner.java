/*
 * Loads one express banner ad through the shared ad-native object from TouTiaoManager, renders it,
 * and puts the rendered view with an "X" close button into the activity's banner RelativeLayout.
 * loadAD sends the request. A successful load clears the container, destroys the previous ad,
 * stores the new one in mTTAd, binds listeners and calls render(). onRenderSuccess then attaches
 * the view and makes the container visible. A load error or a render failure clears the container
 * and reports "onAdDismissedBanner" with "0" to the script side through
 * TouTiaoManager.returnAdClick. closeFrameLayout hides the container and destroys the current ad
 * on the UI thread.
 */
package org.cocos2dx.javascript.ad;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.javascript.SplashActivity;
import org.cocos2dx.javascript.talkingData.TalkingDataStats;

public class TouTiaoBanner implements TouTiaoInterface {

    /**
     * Current banner, shared by the load, render and close paths; it is destroyed before a new ad
     * replaces it, on render failure and on close.
     */
    private TTNativeExpressAd mTTAd;//模板广告
    @Override
    public void loadAD(String byteDanceCodeId) {
        Log.v(MIConst.DDZTag,"---loadBannerAd byteDanceCodeId : "+byteDanceCodeId );
        // One ad is requested, so only ads.get(0) is used below; the express view width asked for
        // is 640 dp.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(byteDanceCodeId)//广告位id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(640, 0) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(600, 320)
                .setAdCount(1) //请求广告数量
                .build();
        // ttAdNative is only assigned by TouTiaoManager.initByteDanceSdk, so this must run after
        // that init has succeeded; touTiaoDispatchEvent enforces this with its initSdk check.
        TouTiaoManager.ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.v(MIConst.DDZTag,"loadBannerAd error : "+code+", "+message );
                ((RelativeLayout) AppActivity.Get().findViewById(MIConst.frameLayoutId)).removeAllViews();
                TouTiaoManager.returnAdClick("onAdDismissedBanner", "0");
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result is reported like an error, but the container and the previous ad
                // are left as they are.
                if (ads == null || ads.size() == 0) {
                    TouTiaoManager.returnAdClick("onAdDismissedBanner", "0");
                    return;
                }
                ((RelativeLayout) AppActivity.Get().findViewById(MIConst.frameLayoutId)).removeAllViews();
                // The old ad is destroyed before its reference is overwritten, so at most one
                // loaded banner is held at a time.
                if (mTTAd != null) {
                    mTTAd.destroy();
                }
                Log.v(MIConst.DDZTag,"loadBannerAd loadNativeAd : "+ads.get(0) );
                mTTAd = ads.get(0);
                // Listeners are bound before render() so the render callbacks below are in place
                // when rendering reports back.
                bindAdListener(mTTAd);
                if (mTTAd != null) {
                    mTTAd.render();
                }
            }
        });
    }

    @Override
    public void showAD() {

    }

    /**
     * Attaches the display callbacks that put the rendered view on screen or clean up on failure,
     * and for download-type ads a download listener whose callbacks only log.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                TalkingDataStats.onCustomEvent("头条banner", "banner广告点击", MIConst.TouTiaoBannerPositionsId);
                Log.v(MIConst.DDZTag,"广告被创意按钮被点击");

            }

            @Override
            public void onAdShow(View view, int type) {
                TalkingDataStats.onCustomEvent("头条banner", "banner广告曝光", MIConst.TouTiaoBannerPositionsId);
                Log.v(MIConst.DDZTag,"广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView","render fail:" + (System.currentTimeMillis()));
                Log.e(MIConst.DDZTag,"头条banner 渲染失败");
                ((RelativeLayout) AppActivity.Get().findViewById(MIConst.frameLayoutId)).removeAllViews();
                if (mTTAd != null) {
                    mTTAd.destroy();
                }
                TouTiaoManager.returnAdClick("onAdDismissedBanner", "0");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("ExpressView","render suc:" + (System.currentTimeMillis()));
                Log.v(MIConst.DDZTag,"头条banner 渲染成功");
                // The container is looked up by id on each render rather than cached.
                RelativeLayout layout = (RelativeLayout) AppActivity.Get().findViewById(MIConst.frameLayoutId);
                // Clearing first leaves the container holding just this banner and one close
                // button, even after repeated loads.
                layout.removeAllViews();
                layout.addView(view);
                // Sets VISIBLE again because closeFrameLayout hides the container with GONE and
                // does not remove its views.
                layout.setVisibility(View.VISIBLE);
                // A new close button is built on each render; tapping it calls closeFrameLayout on
                // the banner instance held by TouTiaoManager.
                Button button = new Button(AppActivity.Get());
                button.setText("X");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TouTiaoManager.touTiaoBanner.closeFrameLayout();
                    }
                });
                // The button sizes itself to its "X" text and sits in the container's top end
                // corner; -1 is RelativeLayout.TRUE for the ALIGN_PARENT_END rule.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_END, -1);
                layout.addView(button, params);
            }
        });
        // The download listener is attached only for ads whose interaction type is download.
        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ad.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    Log.v(MIConst.DDZTag,"点击开始下载");

                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.v(MIConst.DDZTag,"下载中，点击暂停");

                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.v(MIConst.DDZTag,"下载暂停，点击继续");
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.v(MIConst.DDZTag,"下载失败，点击重新下载");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    Log.v(MIConst.DDZTag,"点击安装");
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    Log.v(MIConst.DDZTag,"安装完成，点击图片打开");
                }
            });
        }
    }
    /**
     * Hides the banner with GONE and destroys the current ad; the views stay in the container
     * until the next load or render clears them. Work is posted to the UI thread, and any
     * exception is logged rather than thrown to the caller.
     */
    public void closeFrameLayout() {
        SplashActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.v(MIConst.DDZTag,"join closeFrameLayout");
                    ((RelativeLayout) AppActivity.Get().findViewById(MIConst.frameLayoutId)).setVisibility(View.GONE);
                    if (mTTAd!=null){
                        mTTAd.destroy();
                    }
                } catch (Exception ex) {
                    Log.e(MIConst.DDZTag,"closeFrameLayout error:" + ex.getMessage());
                }
            }
        });
    }
}
