/*
 * Connects a reward-video ad SDK to the game. loadAD builds a fresh RewardVideoAD bound to this
 * listener and requests an ad. The SDK then calls the listener methods, and most of them forward a
 * status and a message through GdtManager.returnAdClick; some also log a stats event. showAD works
 * only after a load has succeeded: adLoaded is the shared state that gates it, cleared by each
 * loadAD and set again by onADLoad.
 */
package org.cocos2dx.javascript.ad;

import android.os.SystemClock;
import android.util.Log;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.javascript.talkingData.TalkingDataStats;

public class GdtRewardVideoActivity implements RewardVideoADListener,GdtInterface {
    private RewardVideoAD rewardVideoAD;
    /**
     * Both flags are reset on every loadAD and set by the matching SDK callbacks; of the two,
     * showAD reads only adLoaded.
     */
    private boolean adLoaded, videoCached;
    @Override
    public void onADLoad() {
        adLoaded = true;
    }

    @Override
    public void onVideoCached() {
        videoCached = true;
        GdtManager.returnAdClick("onRewardVideoCached", "Cached");
    }

    @Override
    public void onADShow() {
        Log.i(MIConst.DDZTag, "onADShow");

        GdtManager.returnAdClick("onAdShow", "onAdShow");
    }

    @Override
    public void onADExpose() {
        Log.i(MIConst.DDZTag, "onADExpose");
    }

    @Override
    public void onReward() {
        Log.i(MIConst.DDZTag, "onReward");

        GdtManager.returnAdClick("onRewardVerify", "onRewardVerify");

    }

    @Override
    public void onADClick() {
        Log.i(MIConst.DDZTag, "onADClick");
        Log.i(MIConst.DDZTag, "onADClick rewardVideoAD::" + MIConst.GdtRewardVideoADPosIDSupportH);
        TalkingDataStats.onCustomEvent("广点通激励视频","激励视频广告点击",MIConst.GdtRewardVideoADPosIDSupportH);
        GdtManager.returnAdClick("onAdVideoBarClick", "onAdVideoBarClick");
    }

    @Override
    public void onVideoComplete() {
        Log.i(MIConst.DDZTag, "onVideoComplete");
        Log.i(MIConst.DDZTag, "onVideoComplete MIConst.GdtRVPositionsId::" + MIConst.GdtRewardVideoADPosIDSupportH);
        TalkingDataStats.onCustomEvent("广点通激励视频","激励视频播放完成",MIConst.GdtRewardVideoADPosIDSupportH);
        GdtManager.returnAdClick("onVideoComplete", "onVideoComplete");

    }

    @Override
    public void onADClose() {
        Log.i(MIConst.DDZTag, "onADClose");
        Log.i(MIConst.DDZTag, "onADClose MIConst.GdtRVPositionsId::" + MIConst.GdtRewardVideoADPosIDSupportH);
        GdtManager.returnAdClick("onAdClose", "onAdClose");
    }

    @Override
    public void onError(AdError adError) {
        Log.i(MIConst.DDZTag, "onError");
        Log.i(MIConst.DDZTag, "onError MIConst.GdtRVPositionsId::" + MIConst.GdtRewardVideoADPosIDSupportH);
        // The code and message are formatted with the device locale, e.g. code 42 with message "no
        // fill" gives "onError, error code: 42, error msg: no fill".
        GdtManager.returnAdClick("onError", String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg()));
    }

    @Override
    public void loadAD() {
        // Each call replaces the previous ad object, so a shown or expired ad is never reused. The
        // flags are cleared after construction so that showAD refuses to play until onADLoad
        // reports the new ad.
        rewardVideoAD = new RewardVideoAD(AppActivity.Get(), MIConst.GdtAPPID, MIConst.GdtRewardVideoADPosIDSupportH, this);
        adLoaded = false;
        videoCached = false;
        Log.i(MIConst.DDZTag, "loadAD" + rewardVideoAD);
        rewardVideoAD.loadAD();
    }

    @Override
    public void showAD() {
/**
 *检查是否成功加载了广告
  */
        if (!adLoaded || rewardVideoAD == null) {
            Log.i(MIConst.DDZTag, "成功加载广告后再进行广告展示！");
            return;
        }

        // An ad plays once. A played ad starts a new request and this call shows nothing, so the
        // caller has to call showAD again once the reload finishes.
        if (rewardVideoAD.hasShown()) {
            loadAD();
            Log.i(MIConst.DDZTag, "此条广告已经展示过，请再次请求广告后进行广告展示！");
            return;
        }

/**
 *广告在过期时间戳前 1 秒内视为已过期，重新请求
  */
        if (SystemClock.elapsedRealtime() >= rewardVideoAD.getExpireTimestamp() - 1000) {
            loadAD();
            Log.i(MIConst.DDZTag, "激励视频广告已过期，请再次请求广告后进行广告展示！");
            return;
        }else {
            rewardVideoAD.showAD();
        }

    }
}
