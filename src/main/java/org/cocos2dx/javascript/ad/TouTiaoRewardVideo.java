/*
 * Loads a ByteDance rewarded video and shows it later, passing load and playback events to
 * TouTiaoManager.returnAdClick and some of them to TalkingDataStats. Call loadAD first. Its
 * success callback stores the ad in a static field. showAD plays that ad on the UI thread and then
 * clears the field, so each loaded ad plays at most once. Both methods do nothing while
 * TouTiaoManager.initSdk is false.
 */
package org.cocos2dx.javascript.ad;

import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.javascript.talkingData.TalkingDataStats;

public class TouTiaoRewardVideo implements TouTiaoInterface {
    /**
     * Shared by all instances. The load callback sets it, which replaces any earlier ad that was
     * never shown, and showAD sets it back to null after playing it.
     */
    private static TTRewardVideoAd mttRewardVideoAd;
    /**
     * Tracks whether download progress has been seen since the last idle state. onIdle clears it
     * and the first onDownloadActive sets it.
     */
    private static boolean mHasShowDownloadActive = false;

    public void loadAD(String adunitId) {
        try {
            Log.i(MIConst.DDZTag, "loadADloadADloadADloadAD ::" + adunitId + "::" + TouTiaoManager.initSdk);
            // When the SDK is not initialized the method returns without a word, so the manager
            // gets no onError event.
            if (TouTiaoManager.initSdk) {
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(adunitId)
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(1080, 1920)
                        .setRewardName("金币")
                        .setRewardAmount(3)
                        .setUserID("user123")
                        .setMediaExtra("media_extra")
                        .setOrientation(2)
                        .build();

                // The request is asynchronous. The result arrives in onError or
                // onRewardVideoAdLoad, and later onRewardVideoCached.
                TouTiaoManager.ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        // For example, code 5 with text "x" is reported as "code:5,message:x".
                        String msg = "code:" + i + ",message:" + s;
                        Log.i(MIConst.DDZTag, "onError ::" + msg);
                        TouTiaoManager.returnAdClick("onError", msg);
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                        Log.i(MIConst.DDZTag, "onRewardVideoAdLoad ::");
                        mttRewardVideoAd = ttRewardVideoAd;
                        // Each interaction callback passes its own name to the manager. Show,
                        // bar-click and completion events are also counted in TalkingData under
                        // the reward-video position id.
                        mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                Log.i(MIConst.DDZTag, "onAdShow ::");
                                TalkingDataStats.onCustomEvent("头条激励视频", "激励视频广告曝光", MIConst.TouTiaoRVPositionsId);
                                TouTiaoManager.returnAdClick("onAdShow", "onAdShow");
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                Log.i(MIConst.DDZTag, "onAdVideoBarClick ::");
                                TalkingDataStats.onCustomEvent("头条激励视频", "激励视频广告点击", MIConst.TouTiaoRVPositionsId);
                                TouTiaoManager.returnAdClick("onAdVideoBarClick", "onAdVideoBarClick");
                            }

                            @Override
                            public void onAdClose() {
                                Log.i(MIConst.DDZTag, "onAdClose ::");
                                TouTiaoManager.returnAdClick("onAdClose", "onAdClose");
                            }

                            @Override
                            public void onVideoComplete() {
                                Log.i(MIConst.DDZTag, "onVideoComplete ::");
                                TalkingDataStats.onCustomEvent("头条激励视频", "激励视频播放完成", MIConst.TouTiaoRVPositionsId);
                                TouTiaoManager.returnAdClick("onVideoComplete", "onVideoComplete");
                            }

                            @Override
                            public void onVideoError() {
                                Log.i(MIConst.DDZTag, "onVideoError ::");
                                TouTiaoManager.returnAdClick("onVideoError", "onVideoError");
                            }

                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                                // errorCode and errorMsg are left out of the message. For example,
                                // true, 3 and name N give
                                // "rewardVerify:true,rewardAmount:3,rewardName:N".
                                String msg = "rewardVerify:" + rewardVerify + ",rewardAmount:" + rewardAmount + ",rewardName:" + rewardName;
                                Log.i(MIConst.DDZTag, "onRewardVerify ::" + msg);
                                TouTiaoManager.returnAdClick("onRewardVerify", msg);
                            }

                            @Override
                            public void onSkippedVideo() {
                                // Skips are only logged and never passed on, so the game side sees
                                // no event for a skipped video.
                                Log.i(MIConst.DDZTag, "onSkippedVideo ::");
                            }
                        });
                        mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                            @Override
                            public void onIdle() {
                                mHasShowDownloadActive = false;
                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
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

                    @Override
                    public void onRewardVideoCached() {
                        Log.i(MIConst.DDZTag, "onRewardVideoCached ::");
                        // Tells the caller that the video is stored locally and ready to play
                        // without waiting.
                        TouTiaoManager.returnAdClick("onRewardVideoCached", "Cached");
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while building the slot or sending the request is only logged, and the
            // caller gets no onError event.
            Log.e(MIConst.DDZTag, "ByteDanceAdManager loadAd error:" + e.getMessage());
        }
    }

    public void showAD() {
        Log.i(MIConst.DDZTag, "showADshowADshowADshowAD ::" + TouTiaoManager.initSdk);
        if (TouTiaoManager.initSdk) {
            // The field is read inside the runnable, so the ad used is the one stored when the UI
            // thread runs it, not when showAD was called.
            AppActivity.Get().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (mttRewardVideoAd != null) {
                            mttRewardVideoAd.showRewardVideoAd(AppActivity.Get());
                            // Cleared so that a second showAD without a new load only logs that
                            // the ad is null and does not replay the ad.
                            mttRewardVideoAd = null;
                        } else {
                            Log.v(MIConst.DDZTag, "showAd mttRewardVideoAd is null");
                        }
                    } catch (Exception e) {
                        Log.e(MIConst.DDZTag, "ByteDanceAdManager showAd:" + e.getMessage());
                    }
                }
            });
        }
    }
}
