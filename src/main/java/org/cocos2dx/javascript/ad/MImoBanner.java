/*
 * Manages one banner ad worker for the game, drawn into the container view that AppActivity finds
 * by MIConst.frameLayoutId. createAdWorker must run first: it binds a new worker to that container
 * and recycles any earlier one. loadAD then makes the container visible and asks the worker to
 * load and show the banner at the configured position. closeFrameLayout recycles the worker and
 * hides the container. Every view or worker call is posted to the UI thread and failures are only
 * logged, except a failed load, which is also reported to the script through
 * MImoManager.returnAdClick.
 */
package org.cocos2dx.javascript.ad;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.javascript.SplashActivity;
import org.cocos2dx.javascript.talkingData.TalkingDataStats;

public class MImoBanner implements MImoInterface {
    /**
     * Static, so all MImoBanner instances share one worker; a later createAdWorker replaces the
     * worker an earlier instance made.
     */
    private static IAdWorker mBannerAd;
    @Override
    public void loadAD() {
        try {
            // View changes must happen on the UI thread, so the work is posted there and this
            // method returns before the banner loads. Exceptions thrown inside the runnable are
            // caught by the inner handler, not the outer one.
            AppActivity.Get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.v(MIConst.DDZTag,"loadAD mBannerAd");
                        RelativeLayout rl = AppActivity.Get().findViewById(MIConst.frameLayoutId);
                        // The container has to be visible before the banner is shown in it,
                        // because closeFrameLayout leaves it GONE.
                        rl.setVisibility(View.VISIBLE);
                        mBannerAd.loadAndShow(MIConst.MimoBannerPositionsId);
                    }catch (Exception e){
                        Log.e(MIConst.DDZTag,"closeFrameLayout error:"+e.getMessage());
                    }
                }
            });

        }catch (Exception e){
            Log.e(MIConst.DDZTag,"loadAD error:"+e.getMessage());
        }
    }

    @Override
    public void showAD() {

    }

    public void closeFrameLayout(){
        SplashActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.v(MIConst.DDZTag, "join closeFrameLayout");
                    if(mBannerAd!=null) {
                        // Recycling releases the worker, and the container is then set to GONE so
                        // it takes no layout space. Both steps are skipped when no worker was ever
                        // created.
                        mBannerAd.recycle();
                        RelativeLayout rl = AppActivity.Get().findViewById(MIConst.frameLayoutId);
                        rl.setVisibility(View.GONE);
                    }

                }catch (Exception e){
                    Log.e(MIConst.DDZTag,"closeFrameLayout error:"+e.getMessage());
                }
            }
        });
    }

    @Override
    public void createAdWorker() {
        try {
            SplashActivity.Get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup viewGroup;
                    // The banner is drawn into this container, so it must already exist in
                    // AppActivity's layout. The logged height stays 0 until the view has been laid
                    // out.
                    viewGroup = AppActivity.Get().findViewById(MIConst.frameLayoutId);
                    Log.v(MIConst.DDZTag, "MImoBanner onCreate viewGroup:" + viewGroup.getHeight() + " id:" + viewGroup.getId());
                    try {
                        // The previous worker is released before the static reference to it is
                        // overwritten.
                        if (mBannerAd != null) {
                            mBannerAd.recycle();
                        }
                        mBannerAd = AdWorkerFactory.getAdWorker(AppActivity.Get(), viewGroup, new MimoAdListener() {
                            @Override
                            public void onAdDismissed() {
                                Log.v(MIConst.DDZTag, "MImoBanner onAdDismissed");
                            }

                            @Override
                            public void onAdLoaded(int i) {
                                Log.v(MIConst.DDZTag, "MImoBanner onAdLoaded:" + i);
                            }

                            @Override
                            public void onAdFailed(String reason) {
                                Log.v(MIConst.DDZTag, "MImoBanner onAdFailed" + reason);
                                // A failed load reaches the script as status onAdDismissedBanner
                                // with param 0.
                                MImoManager.returnAdClick("onAdDismissedBanner", "0");
                            }

                            @Override
                            public void onAdPresent() {
                                Log.v(MIConst.DDZTag, "MImoBanner onAdPresent");
                                // Exposure and click callbacks only log a stats event under the
                                // banner position id; they send nothing to the script.
                                TalkingDataStats.onCustomEvent("米盟banner", "banner广告曝光", MIConst.MimoBannerPositionsId);

                            }

                            @Override
                            public void onAdClick() {
                                Log.v(MIConst.DDZTag, "MImoBanner onAdClick");
                                TalkingDataStats.onCustomEvent("米盟banner", "banner广告点击", MIConst.MimoBannerPositionsId);

                            }

                            @Override
                            public void onStimulateSuccess() {
                                Log.v(MIConst.DDZTag, "MImoBanner onStimulateSuccess");
                            }
                        }, AdType.AD_BANNER);
                    }catch (Exception e){
                        Log.e(MIConst.DDZTag, "createAdWorker runOnUiThread"+ e.getMessage());
                    }
                }
            });

        }catch (Exception e){
            Log.v(MIConst.DDZTag, "createAdWorker error:" + e.getMessage());
        }
    }
}
