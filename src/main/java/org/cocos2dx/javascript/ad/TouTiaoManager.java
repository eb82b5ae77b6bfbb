/*
 * Static entry point for the script side. It initializes the ad SDK once, creates the shared
 * TTAdNative and one instance of each ad wrapper, stores ad position ids in MIConst, and routes
 * named events to the wrappers. Results go back through returnAdClick, which builds a
 * ByteDanceAdListen(json) call and evaluates it on the GL thread. initByteDanceSdk must have
 * succeeded before touTiaoDispatchEvent does anything, and createWorker (or createRewardVideoByID
 * for reward video) must set the position ids before the matching load event.
 */
package org.cocos2dx.javascript.ad;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.javascript.talkingData.TalkingDataStats;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class TouTiaoManager {
    public static TTAdNative ttAdNative;
    /**
     * Written inside the UI-thread runnable and read by callers on other threads, hence volatile.
     */
    public static volatile boolean initSdk = false;
    public static TouTiaoRewardVideo touTiaoRewardVideo;
    public static TouTiaoBanner touTiaoBanner;
    public static TouTiaoInterstitial touTiaoInterstitial;


    public static void initByteDanceSdk(final String byteDanceAdAppid, final String byteDanceAdAppName) {
        // A repeat call reports success again without re-initializing.
        if (initSdk) {
            returnAdClick("initByteDance", "1");
            return;
        }
        Log.v(MIConst.DDZTag, "---Toutiao loadAD onNativeAdLoad : " + byteDanceAdAppid + "/" + byteDanceAdAppName);
        Log.v(MIConst.DDZTag, "---getSDKVersion : " + TTAdSdk.getAdManager().getSDKVersion());
        // Init runs on the UI thread, so its result reaches the script asynchronously through
        // returnAdClick.
        AppActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TTAdSdk.init(AppActivity.Get(),
                            new TTAdConfig.Builder()
                                    .appId(byteDanceAdAppid)
                                    .useTextureView(false) //是否使用TextureView控件播放视频
                                    .appName(byteDanceAdAppName)
                                    .titleBarTheme(1)
                                    .allowShowNotify(true) //是否允许sdk展示通知栏提示
                                    .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                                    .debug(false) //是否打开调试日志
                                    .directDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI, TTAdConstant.NETWORK_STATE_3G) //允许直接下载的网络状态集合
                                    .supportMultiProcess(false)//是否支持多进程
                                    .build());
                    // The shared ad-native object and the wrappers are created before initSdk is
                    // set, so a dispatch that sees initSdk true finds them all assigned.
                    ttAdNative = TTAdSdk.getAdManager().createAdNative(AppActivity.getContext());

                    touTiaoRewardVideo = new TouTiaoRewardVideo();
                    touTiaoBanner = new TouTiaoBanner();
                    touTiaoInterstitial =new TouTiaoInterstitial();
                    initSdk = true;

                    returnAdClick("initByteDance", "1");
                } catch (Exception e) {
                    // On failure initSdk stays false, so dispatch keeps ignoring events and a
                    // later init call tries again.
                    returnAdClick("initByteDance", "0");
                    Log.e(MIConst.DDZTag, "initByteDanceSdk error:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Loads nothing: it only stores the reward-video position id and logs a custom stat event
     * whose label is desc.
     */
    public static void createRewardVideoByID(String positionId,String desc){

            try{
                Log.v(MIConst.DDZTag,"ToutiaoManager createRewardVideoByID positionid:"+positionId);
                Log.v(MIConst.DDZTag,"ToutiaoManager createRewardVideoByID desc:"+desc);
                MIConst.TouTiaoRVPositionsId = positionId;
                TalkingDataStats.onCustomEvent("头条激励视频", desc, MIConst.TouTiaoRVPositionsId);
            }catch (Exception ex) {
                Log.e(MIConst.DDZTag, "ToutiaoManager init error:" + ex.getMessage());
            }
    }
    public static void createWorker(String poistions){
        try{
            Log.v(MIConst.DDZTag,"ToutiaoManager createWorker positions:"+poistions );
            // Expects a JSON object with keys rewardVideo, mImoBanner and interstitial; get throws
            // on a missing key, which is logged, and ids assigned before it keep their new values.
            // For example {"rewardVideo":"1","mImoBanner":"2"} sets the reward and banner ids,
            // then fails on interstitial.
            JSONObject positionsJson = new JSONObject(poistions);
            MIConst.TouTiaoRVPositionsId = positionsJson.get("rewardVideo").toString();
            MIConst.TouTiaoBannerPositionsId = positionsJson.get("mImoBanner").toString();
            Log.v(MIConst.DDZTag,"createWorker MIConst.TouTiaoBannerPositionsId:::"+MIConst.TouTiaoBannerPositionsId );
            MIConst.TouTiaoInterstitialPositionId = positionsJson.get("interstitial").toString();
        }catch (Exception ex) {
            Log.e(MIConst.DDZTag, "ToutiaoManager init error:" + ex.getMessage());
        }
    }
    /**
     * Wraps name and param as a JSON object's status and param, and builds a script call
     * ByteDanceAdListen(...) around it. For example, name "initByteDance" with param "1" gives a
     * call whose object holds status "initByteDance" and param "1". The call is queued onto the GL
     * thread, where the JavaScript engine runs, and errors there are only logged.
     */
    protected static void returnAdClick(String name, String param) {
        try {
            StringBuffer cmd = new StringBuffer("ByteDanceAdListen(");
            JSONObject jb = new JSONObject();
            jb.put("status", name);
            jb.put("param", param);
            cmd.append(jb.toString()).append(")");
            final String methodName = cmd.toString();
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.v(MIConst.DDZTag,"ByteDanceAdListen runOnGLThread:" + methodName);
                        Cocos2dxJavascriptJavaBridge.evalString(methodName);
                    } catch (Exception e) {
                        Log.e(MIConst.DDZTag,"ByteDanceAdListen error:" + e.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            Log.e(MIConst.DDZTag, "ByteDanceAdListen error:" + ex.getMessage());
        }
    }

    /**
     * Before init succeeds every event is ignored silently, as are unknown names. Load events read
     * their position ids from MIConst at call time, so those ids must be set first.
     */
    public static void touTiaoDispatchEvent(String eventName) {
        try {
            Log.v(MIConst.DDZTag,"touTiaoDispatchEvent adType:" + eventName+initSdk);
            if (!initSdk) return;
            switch (eventName) {
                case "AD_BANNER":{
                    touTiaoBanner.loadAD(MIConst.TouTiaoBannerPositionsId);
                    break;
                }
                case "CLOSE_AD_BANNER":{
                    touTiaoBanner.closeFrameLayout();
                    break;
                }
                case "Load_AD_REWARDED_VIDEO":{
                    touTiaoRewardVideo.loadAD(MIConst.TouTiaoRVPositionsId);
                    break;
                }
                case "Show_AD_REWARDED_VIDEO":{
                    touTiaoRewardVideo.showAD();
                    break;
                }
                case "Load_AD_Interstitial":{
                    touTiaoInterstitial.loadAD(MIConst.TouTiaoInterstitialPositionId);
                    break;
                }
                case "Show_AD_Interstitial":{
                    touTiaoInterstitial.showAD();
                    break;
                }
                default:{

                    break;
                }
            }
        } catch (Exception ex) {
            Log.e(MIConst.DDZTag,"touTiaoDispatchEvent error:" + ex.getMessage());
        }
    }

}
