/*
 * Keeps one banner view inside the activity container with id MIConst.frameLayoutId. loadAD
 * destroys any old view, then adds a new UnifiedBannerView to the shown container and starts its
 * request. closeFrameLayout removes and destroys the view and hides the container. Both methods
 * use bv and bannerContainer and run on the UI thread. The listener passed to the view is
 * GdtManager.gdtBanner, so callbacks reach the instance GdtManager created. They log, record stats
 * through TalkingDataStats, or report a failed load to JS.
 */
package org.cocos2dx.javascript.ad;

import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.javascript.talkingData.TalkingDataStats;

public class GdtBanner implements UnifiedBannerADListener ,GdtInterface{

    /**
     * Non-null only between a loadAD and the next closeFrameLayout. closeFrameLayout uses it to
     * decide whether any work is needed.
     */
    UnifiedBannerView bv= null;//必需最外面进行销毁
    ViewGroup bannerContainer=null;//必需最外面进行销毁

    /**
     * The width is fixed at 1024 px and the height is the screen width divided by 6.4. For
     * example, a 1080 px wide screen gives round(168.75) = 169 px.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        AppActivity.Get().getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(1024, Math.round(screenSize.x / 6.4f));
    }

    /**
     * Destroys the banner and hides its container on the UI thread. It does nothing if no banner
     * exists. The view is removed from the container before it is destroyed.
     */
    public void closeFrameLayout() {
        Log.v(MIConst.DDZTag, "closeFrameLayout");
        AppActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.v(MIConst.DDZTag, "join closeFrameLayout");
                    if(bv!=null){
                        // bannerContainer is set whenever bv is non-null, because loadAD assigns
                        // the container before it creates the view.
                        bannerContainer.removeView(bv);
                        bv.destroy();
                        bv = null;

                        // This cast needs the container to be a RelativeLayout. If it is not, the
                        // exception is caught and only logged, and the container stays visible.
                        RelativeLayout layout = (RelativeLayout)AppActivity.Get().findViewById(MIConst.frameLayoutId);
                        layout.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    Log.e(MIConst.DDZTag, "closeFrameLayout error:"+e.getMessage());
                }
            }
        });
    }

    @Override
    public void loadAD(){
        //如果该参数非UI线程的话，会引起闪退
        AppActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The old banner is removed and destroyed before a new one is built. bv is not
                    // nulled here because it is replaced below.
                    if(bv!=null){
                        bannerContainer.removeView(bv);
                        bv.destroy();
                    }

                    // The container is looked up again on every load, so the field always matches
                    // the current activity layout.
                    bannerContainer = (ViewGroup) AppActivity.Get().findViewById(MIConst.frameLayoutId);
                    Log.v(MIConst.DDZTag, "join loadAD"+bannerContainer);
                    bannerContainer.setVisibility(View.VISIBLE);
                    //额外参数
                    Map<String, String> extraParam = new HashMap<String, String>();
                    extraParam.put("tag_b1", "value_b1");
                    extraParam.put("tag_b2", "value_b2");
                    Log.v(MIConst.DDZTag, "MIConst.GdtBannerPosID:::"+MIConst.GdtBannerPosID);
                    // Reads MIConst.GdtBannerPosID at this moment, so the position ID must be set,
                    // for example by GdtManager.createWorker, before loading.
                    bv = new UnifiedBannerView(AppActivity.Get(), MIConst.GdtAPPID, MIConst.GdtBannerPosID, GdtManager.gdtBanner,extraParam);

                    //如果开发者传入的是Activity，在Activity调用destroy或者finish时，就不需要调用destroy了。
                    //否则就需要在不需要广告时，自行调用这个接口将其回收。
                    //可传入0或者30-120的整数值，传入其它值无效
                    //设置广告轮播时间为30秒后，传入0点表示关闭广告轮播功能
                    bv.setRefresh(30);

                    //将创建出来的广告视图View加到传入的bannerContainer中
                    bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
                    //开始广告请求流程
                    bv.loadAD();
                }catch (Exception e){
                    Log.e(MIConst.DDZTag, "closeFrameLayout error:"+e.getMessage());
                }
            }
        });
    }

    /**
     * Left empty because the banner is already visible once loadAD adds it to the shown container.
     */
    @Override
    public void showAD() {}

    @Override
    public void onADReceive() {
        Log.i(MIConst.DDZTag, "onADReceive::");
    }

    @Override
    public void onNoAD(AdError error) {
        Log.i(MIConst.DDZTag, "onNoAD::"+error.getErrorCode());
        Log.i(MIConst.DDZTag, "onNoAD::"+error.getErrorMsg());

        // A failed load is reported to JS as a banner dismissal with param "0".
        GdtManager.returnAdClick("onAdDismissedBanner","0");
    }

    @Override
    public void onADClicked() {
        Log.i(MIConst.DDZTag, "onADClicked::");
        // Position ID is passed as the stats label, so clicks can be told apart per ad slot.
        TalkingDataStats.onCustomEvent("广点通banner", "banner广告点击", MIConst.GdtBannerPosID);
    }

    @Override
    public void onADExposure() {
        Log.i(MIConst.DDZTag, "onADExpose");
        TalkingDataStats.onCustomEvent("广点通banner", "banner广告曝光",MIConst.GdtBannerPosID);
    }

    @Override
    public void onADClosed() {
        Log.i(MIConst.DDZTag, "onADClosed::");
    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADOpenOverlay() {

    }

    @Override
    public void onADCloseOverlay() {

    }
}
