/*
 * Wraps a rewarded-video ad SDK behind static methods that JS calls, and reports each SDK event
 * back to JS. initByteDanceSdk sets up TTAdSdk once on the UI thread, then sets initSdk and
 * creates ttAdNative. loadAd requests an ad and keeps it in mttRewardVideoAd. showAd plays that
 * stored ad once and then clears it. loadAd and showAd do nothing until initSdk is true, so init
 * must succeed first. Every callback goes through ByteDanceAdListen, which turns a status and a
 * param into a JS call.
 */
package org.cocos2dx.javascript.ad;

import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class ByteDanceAdManager {

    /**
     * Created by the init runnable. Used by loadAd only after initSdk is true, so it is never read
     * before it is set.
     */
    private static TTAdNative ttAdNative; //工厂类，负责加载广告相关接口
    /**
     * Holds at most one ad. onRewardVideoAdLoad fills it, and showAd empties it.
     */
    private static TTRewardVideoAd mttRewardVideoAd; //穿山甲广告实例
    /**
     * Set to true on the first download progress callback and reset to false on idle.
     */
    private static boolean mHasShowDownloadActive = false;//是否显示下载中
    /**
     * The flag is written on the UI thread and read from the caller's thread, so volatile is
     * needed to make that write visible to callers.
     */
    private static volatile boolean initSdk=false;

    /**
     * Builds a JS expression such as ByteDanceAdListen({"status":"onAdShow","param":"onAdShow"})
     * and queues it onto the GL surface's thread, where evalString runs it. Because of the
     * JSONObject quoting, quotes in msg cannot break the expression. Failures are only logged, so
     * the caller never learns whether JS got the event.
     */
    public static void ByteDanceAdListen(String name ,String msg) {
        try {
            final StringBuffer enumStr = new StringBuffer("ByteDanceAdListen(");
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("status", name);
            jsonObj.put("param", msg);
            enumStr.append(jsonObj.toString());
            enumStr.append(")");
            final String methodName = enumStr.toString();
            // Callers may be on the UI thread or on SDK callback threads, so the call is always
            // handed to the GL thread here.
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                public void run() {
                    try {
                        Log.v(MIConst.DDZTag, "ByteDanceAdListen runOnGLThread:"+methodName);
                        Cocos2dxJavascriptJavaBridge.evalString(methodName);
                    }catch (Exception e){
                        Log.e(MIConst.DDZTag, "ByteDanceAdListen error:"+e.getMessage());
                    }
                }
            });
        }catch (Exception e){
            Log.e(MIConst.DDZTag, "ByteDanceAdListen error:"+e.getMessage());
        }
    }

    public static void initByteDanceSdk(final String byteDanceAdAppid ,final String byteDanceAdAppName){

        // If init has already succeeded, the call skips any work and just reports success "1" to
        // JS again.
        if(initSdk) {
            ByteDanceAdListen("initByteDance","1");
        }else {
            Log.v(MIConst.DDZTag, "initByteDanceSdk---getSDKVersion : " + TTAdSdk.getAdManager().getSDKVersion());
            AppActivity.Get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because two calls can both pass the outer test before the
                    // first runnable sets the flag. The runnables run in order on the UI thread,
                    // so the second one sees true and only reports success.
                    if(initSdk) {
                        ByteDanceAdListen("initByteDance","1");
                        return;
                    }
                    try {
                        TTAdSdk.init(AppActivity.Get(), new TTAdConfig.Builder()
                                .appId(byteDanceAdAppid)
                                .useTextureView(false)//使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                                .appName(byteDanceAdAppName)//appName
                                .titleBarTheme(1)
                                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                                .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                                .supportMultiProcess(false)//是否支持多进程
                                .build());

                        //获取adNative
                        ttAdNative = TTAdSdk.getAdManager().createAdNative(AppActivity.getContext());

                        // The flag is set only after createAdNative returns, so loadAd never sees
                        // initSdk true while ttAdNative is still null.
                        initSdk=true;
                        ByteDanceAdListen("initByteDance","1");
                    }catch (Exception e){
                        // The flag stays false on failure, so a later call tries the whole init
                        // again.
                        ByteDanceAdListen("initByteDance","0");
                        Log.e(MIConst.DDZTag, "initByteDanceSdk error:"+e.getMessage());
                    }
                }
            });
        }
    }

    //init the rewardVideo
    public static void loadAd(final String codeId){
        // Any exception while building or sending the request is logged and not reported to JS.
        try{
            // Before init, the call returns silently and JS receives no event.
            if(initSdk) {
                //创建广告请求参数AdSlot
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(codeId) //广告位id
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(1080, 1920)
                        .setRewardName("金币") //奖励的名称
                        .setRewardAmount(3)   //奖励的数量
                        .setUserID("user123")//用户id
                        .setMediaExtra("media_extra") //附加参数，可选
                        .setOrientation(2) //期望视频的播放方向
                        .build();
                //请求广告
                ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

                    @Override
                    public void onError(int code, String message) {
                            // Code and message are joined into one param. For example, code 5 and
                            // message "x" give "code:5,message:x".
                            ByteDanceAdListen("onError","code:"+code+",message:"+message);
                    }

                    //视频广告加载后，视频资源缓存到本地的回调
                    @Override
                    public void onRewardVideoCached() {
                        ByteDanceAdListen("onRewardVideoCached","Cached");
                    }

                    //视频广告素材加载完成的回调，保存广告实例并设置监听
                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                        // A new load replaces any earlier ad that was never shown.
                        mttRewardVideoAd = ad;
                        // Each callback below forwards its own name as both status and param,
                        // except onRewardVerify, which sends values, and onSkippedVideo, which
                        // sends nothing.
                        mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                            //这个方法是视频显示的时候
                            @Override
                            public void onAdShow() {
                                ByteDanceAdListen("onAdShow","onAdShow");
                            }

                            //这个是点击“查看详情”的时候调用
                            @Override
                            public void onAdVideoBarClick() {
                                ByteDanceAdListen("onAdVideoBarClick","onAdVideoBarClick");
                            }

                            //关闭广告时的回调
                            @Override
                            public void onAdClose() {
                                ByteDanceAdListen("onAdClose","onAdClose");
                            }

                            //视频播放完成回调
                            @Override
                            public void onVideoComplete() {
                                ByteDanceAdListen("onVideoComplete","onVideoComplete");
                            }

                            @Override
                            public void onVideoError() {
                                ByteDanceAdListen("onVideoError","onVideoError");
                            }

                            //奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int i1, String s1) {
                                // Example: true, 3, "a" gives
                                // "rewardVerify:true,rewardAmount:3,rewardName:a". The last two
                                // arguments are not forwarded.
                                ByteDanceAdListen("onRewardVerify","rewardVerify:"+rewardVerify+",rewardAmount:"+rewardAmount+",rewardName:"+rewardName);
                            }

                            // A skip is not forwarded, so JS learns of it only through the later
                            // onAdClose.
                            @Override
                            public void onSkippedVideo() {
                            }

                        });

                        //穿山甲下载
                        mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                            @Override
                            public void onIdle() {
                                mHasShowDownloadActive = false;
                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                // Only the first active callback changes the flag. Later progress
                                // updates leave it true.
                                if (!mHasShowDownloadActive) {
                                    mHasShowDownloadActive = true;
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {

                            }
                        });
                    }
                });
            }
        }catch (Exception e){
            Log.e(MIConst.DDZTag, "ByteDanceAdManager loadAd error:"+e.getMessage());
        }
    }

    /**
     * Before init, the call does nothing and sends no event to JS.
     */
    public static void showAd(){
        if(initSdk) {
            AppActivity.Get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Show and clear both run on the UI thread, so they are ordered with the other
                    // UI-thread work in this class.
                    try {
                        //在获取到广告后展示，展示后清空实例
                        if (mttRewardVideoAd != null) {
                            mttRewardVideoAd.showRewardVideoAd(AppActivity.Get());
                            // Clearing right after the show means each loaded ad plays at most
                            // once. A second showAd without a new loadAd only logs that the ad is
                            // null.
                            mttRewardVideoAd = null;
                        } else {
                            Log.v(MIConst.DDZTag, "showAd mttRewardVideoAd is null");
                        }
                    }catch (Exception e){
                        Log.e(MIConst.DDZTag, "ByteDanceAdManager showAd:"+e.getMessage());
                    }
                }
            });
        }
    }
}
