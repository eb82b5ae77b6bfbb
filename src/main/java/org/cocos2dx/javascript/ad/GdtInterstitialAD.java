/*
 * Runs an interstitial ad. loadAD destroys any previous ad and creates and loads a new
 * UnifiedInterstitialAD. onADReceive marks it ready, showAD shows it only when ready, and
 * onADClosed resets the state. The shared flag AppActivity.interShowing also works as a toggle: if
 * it is set when loadAD or showAD runs, that call clears it and reports to JS instead of loading
 * or showing. Every outcome reaches JS through GdtManager.returnAdClick. The listener passed to
 * the ad is GdtManager.gdtInterstitialAD, so callbacks reach the instance GdtManager created.
 */
package org.cocos2dx.javascript.ad;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.javascript.talkingData.TalkingDataStats;

public class GdtInterstitialAD implements UnifiedInterstitialADListener,GdtInterface {

    public  UnifiedInterstitialAD iad;
    /**
     * True only between onADReceive and the next onADClosed or reload. showAD needs it before
     * calling show.
     */
    public  boolean loaded=false;//判断是否准备好了

    @Override
    public void loadAD() {
        AppActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //flag为true时，说明广告正在显示，false 说明广告未显示
                if(AppActivity.Get().interShowing==true) {
                    AppActivity.Get().interShowing=false;
                    GdtManager.returnAdClick("onErrorIntersititial","onErrorIntersititial");
                } else {
                    try {
                        // Once this block runs, iad is null, so the check below always passes and
                        // every load builds a fresh ad.
                        if (iad != null) {
                            iad.close();
                            iad.destroy();
                            iad = null;
                            loaded = false;
                        }
                        if (iad == null) {
                            AppActivity.Get().interShowing=false;//显示状态－false
                            // The interstitial container is hidden while the new ad loads. The SDK
                            // shows the ad itself through iad.show().
                            FrameLayout layout = (FrameLayout)AppActivity.Get().findViewById(MIConst.frameLayoutInterstitialId);
                            layout.setVisibility(View.GONE);//隐藏

                            //创建广告实例
                            Map<String, String> extraParam = new HashMap<String, String>();
                            extraParam.put("tag_i1", "value_i1");
                            extraParam.put("tag_i2", "value_i2");
                            // Reads MIConst.GdtInterteristalPosID now, so the position ID must be
                            // set before this call.
                            iad = new UnifiedInterstitialAD(AppActivity.Get(), MIConst.GdtAPPID, MIConst.GdtInterteristalPosID, GdtManager.gdtInterstitialAD,extraParam);
                        }

                        Log.i("loadAD", String.format("LoadInterstitialAd Fail,error msg: %s", iad));
                        // The result arrives later through onADReceive or onNoAD.
                        iad.loadAD();//加载广告
                        Log.e(MIConst.DDZTag, "GDTINTER loadAD:"+iad);
                    }catch (Exception e){
                        Log.e(MIConst.DDZTag, "loadAD error:"+e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void onADReceive() {
        loaded = true;
        GdtManager.returnAdClick("onSuccIntersititial","onSuccIntersititial");
    }

    @Override
    public void onVideoCached() {
        Log.i("GdtInterstitialAD", "onVideoCached");

    }
    @Override
    public void onNoAD(AdError error) {
        Log.i("GdtInterstitialAD", "onNoAD");
        // Locale.getDefault formats the code. For example, code 5 and message "x" give "onNoAD,
        // error code: 5, error msg: x".
        GdtManager.returnAdClick("onErrorIntersititial", String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",error.getErrorCode(), error.getErrorMsg()));
    }

    @Override
    public void onADOpened() {
        Log.i("GdtInterstitialAD", "onADOpened");
        GdtManager.returnAdClick("onAdShowIntersititial","onAdShowIntersititial");
    }

    @Override
    public void onADExposure() {
        Log.i("GdtInterstitialAD", "onADExposure");
        TalkingDataStats.onCustomEvent("广点通插屏", "插屏广告曝光", MIConst.GdtInterteristalPosID);
    }

    @Override
    public void onADClicked() {
        TalkingDataStats.onCustomEvent("广点通插屏", "插屏广告点击", MIConst.GdtInterteristalPosID);
        GdtManager.returnAdClick("onAdClickedIntersititial","onAdClickedIntersititial");
    }

    @Override
    public void onADLeftApplication() {}

    @Override
    public void onADClosed() {
        GdtManager.returnAdClick("onAdDismissIntersititial","onAdDismissIntersititial");

        //注意在ADClosed时指定没有加载状态
        loaded = false;
        // Clearing the flag here lets the next loadAD or showAD take its normal branch.
        AppActivity.Get().interShowing=false;
        FrameLayout layout = (FrameLayout)AppActivity.Get().findViewById(MIConst.frameLayoutInterstitialId);
        layout.setVisibility(View.GONE);
    }

    @Override
    public void showAD() {
        Log.e(MIConst.DDZTag, "GDTINTER showAD:"+iad);
        AppActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FrameLayout layout = (FrameLayout)AppActivity.Get().findViewById(MIConst.frameLayoutInterstitialId);
                    // The container is hidden before every branch, so it never stays on screen
                    // after a show request.
                    layout.setVisibility(View.GONE);

                    //1-如果标志为true，即显示出来了，返回false
                    if(AppActivity.Get().interShowing==true) {
                        // A show request while the flag is set counts as a dismissal. JS gets
                        // onAdDismissIntersititial, and nothing is shown.
                        AppActivity.Get().interShowing=false;
                        GdtManager.returnAdClick("onAdDismissIntersititial","onAdDismissIntersititial");
                    }else {//2-如果没显示，看视频是否加载好了
                        // Both checks are needed, because loaded can be false while a non-null ad
                        // is still loading.
                        if (loaded && iad!=null) {
                            //终于展示了
                            AppActivity.Get().interShowing = true;//显示状态－true
                            // loaded stays true here and is cleared only when onADClosed runs.
                            iad.show();
                        }else {
                            GdtManager.returnAdClick("onErrorIntersititial","onErrorIntersititial");
                            AppActivity.Get().interShowing=false;
                        }
                    }
                }catch (Exception e) {
                    Log.e(MIConst.DDZTag, "showAD error:"+e.getMessage());
                }
            }
        });
    }
}
