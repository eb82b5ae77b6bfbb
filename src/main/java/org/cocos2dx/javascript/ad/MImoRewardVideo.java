/*
 * Wraps a single reward-video ad worker. createAdWorker builds the worker for
 * MIConst.MimoRVPositionsId and attaches a listener, loadAD requests an ad, and showAD plays one
 * that is ready, so createAdWorker has to run before the other two. The listener forwards each SDK
 * event to the script through MImoManager.returnAdClick and adds stats events for exposure, click
 * and completed playback.
 */
package org.cocos2dx.javascript.ad;

import android.util.Log;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.javascript.talkingData.TalkingDataStats;

public class MImoRewardVideo implements MImoInterface {
    /**
     * Static and shared by every instance, so a createAdWorker call from any instance recycles and
     * replaces it.
     */
    static IRewardVideoAdWorker mLandscapeVideoAdWorker;
    @Override
    public void loadAD() {
        try {
            Log.v(MIConst.DDZTag, "MImoRewardVideo loadAD");
            // A ready worker is not reloaded, and the script is told onAdLoaded with 1 at once.
            // Otherwise the worker is recycled and loaded again, and the result arrives later
            // through the listener. Any exception is reported as onAdFailed with 0.
            if (!mLandscapeVideoAdWorker.isReady()) {
                mLandscapeVideoAdWorker.recycle();
                mLandscapeVideoAdWorker.load();
            } else {
                MImoManager.returnAdClick("onAdLoaded", "1");
            }
        }catch (Exception e){
            MImoManager.returnAdClick("onAdFailed", "0");
            Log.e(MIConst.DDZTag," MimoRewardVideo loadAD error:" + e.getMessage());
        }
    }

    @Override
    public void showAD() {
        try{
            Log.v(MIConst.DDZTag, "MImoRewardVideo showAD");
            // Plays only an ad the worker reports as ready; otherwise nothing happens and no event
            // is sent.
            if (mLandscapeVideoAdWorker != null && mLandscapeVideoAdWorker.isReady()) {
                mLandscapeVideoAdWorker.show();
            }
        }catch (Exception e){
            MImoManager.returnAdClick("onAdFailed","0");
            Log.e(MIConst.DDZTag,"MImoRewardVideo showAD"+e.getMessage());
        }

    }

    @Override
    public void createAdWorker() {
        try {
            Log.v(MIConst.DDZTag, "MimoRewardVideo createAdWorker");
            // 工厂方法产生对应实例
            if (mLandscapeVideoAdWorker != null) {
                mLandscapeVideoAdWorker.recycle();
            }
            mLandscapeVideoAdWorker = AdWorkerFactory.getRewardVideoAdWorker(AppActivity.Get(), MIConst.MimoRVPositionsId, AdType.AD_REWARDED_VIDEO);
            mLandscapeVideoAdWorker.setListener(new RewardVideoListener(mLandscapeVideoAdWorker));
            }catch (Exception e){
            Log.e(MIConst.DDZTag,"create MimoRewardVideo error:"+e.getMessage());
        }
    }

    private class RewardVideoListener implements MimoRewardVideoListener {
        private IRewardVideoAdWorker mAdWorker;

        public RewardVideoListener(IRewardVideoAdWorker worker) {
            mAdWorker = worker;
        }

        @Override
        public void onAdLoaded(int expire) {
            // The script receives the SDK's expire value as the param string, e.g. 1800 becomes
            // "1800".
            MImoManager.returnAdClick("onAdLoaded", String.valueOf(expire));
        }

        @Override
        public void onAdPresent() {
            TalkingDataStats.onCustomEvent("米盟激励视频", "激励视频广告曝光", MIConst.MimoRVPositionsId);
            MImoManager.returnAdClick("onAdPresent", "0");
        }

        @Override
        public void onAdClick() {
            TalkingDataStats.onCustomEvent("米盟激励视频", "激励视频广告点击", MIConst.MimoRVPositionsId);
            MImoManager.returnAdClick("onAdClick", "0");
        }

        @Override
        public void onAdDismissed() {
            MImoManager.returnAdClick("onAdDismissed", "0");
        }

        @Override
        public void onAdFailed(String reason) {
            // Passes the SDK's failure reason through as the param; the other callbacks send 0.
            MImoManager.returnAdClick("onAdFailed", reason);
        }

        @Override
        public void onVideoStart() {
            MImoManager.returnAdClick("onVideoStart", "0");
        }

        @Override
        public void onVideoPause() {
            MImoManager.returnAdClick("onVideoPause", "0");
        }

        @Override
        public void onVideoComplete() {
            TalkingDataStats.onCustomEvent("米盟激励视频", "激励视频播放完成", MIConst.MimoRVPositionsId);
            MImoManager.returnAdClick("onVideoComplete", "0");
        }

        @Override
        public void onStimulateSuccess() {
            MImoManager.returnAdClick("onStimulateSuccess", "0");
        }
    }
}
