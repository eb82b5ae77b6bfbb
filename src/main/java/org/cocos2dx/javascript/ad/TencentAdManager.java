/*
 * Bridges a reward-video ad from the com.qq.e SDK to the Cocos JavaScript side. initTencentAdSdk
 * creates a single RewardVideoAD on the UI thread with TencentRewardVideoAdListener, and loadAd
 * and showAd forward to it once it exists. Each result, from init success or failure to each
 * listener callback, goes through TencentAdListen, which builds a JavaScript call and evaluates it
 * on the GL thread. initStatus makes later init calls report success without creating a new ad
 * object.
 */
package org.cocos2dx.javascript.ad;

import android.util.Log;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class TencentAdManager {
    private static boolean initStatus = false;
    private static RewardVideoAD rewardVideoAD;


    public static void TencentAdListen(String method, String param) {
        try {
            // Builds a call such as TencentAdListen({"status":"onReward","param":"onReward"});
            // JSONObject quotes and escapes both values, so they arrive as JS string literals,
            // though the order of the keys is not fixed.
            final StringBuffer stringBuffer = new StringBuffer("TencentAdListen(");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", method);
            jsonObject.put("param", param);
            stringBuffer.append(jsonObject.toString()).append(")");
            final String methodName = stringBuffer.toString();

            // Callers reach this from the UI thread and from SDK callbacks, so the script is
            // queued onto the GL thread that Cocos2dxJavascriptJavaBridge.evalString runs on.
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.v(MIConst.DDZTag, "TencentAdListen runOnGLThread:" + methodName);
                        Cocos2dxJavascriptJavaBridge.evalString(methodName);
                    } catch (Exception e2) {
                        Log.e(MIConst.DDZTag, "TencentAdListen error:" + e2.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.e(MIConst.DDZTag, "TencentAdListen error:" + e.getMessage());
        }
    }

    public static void initTencentAdSdk(final String tencentAdAppid, final String rewardVideoID) {
        // initStatus is set only after the constructor succeeds, so a failed init reports "0" and
        // can be retried.
        if (initStatus) {
            TencentAdListen("initTencent", "1");
        } else {
            AppActivity.Get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        rewardVideoAD = new RewardVideoAD(AppActivity.getContext(), tencentAdAppid, rewardVideoID, new TencentRewardVideoAdListener());
                        initStatus = true;
                        TencentAdListen("initTencent", "1");
                    } catch (Exception e) {
                        TencentAdListen("initTencent", "0");
                        Log.e(MIConst.DDZTag, "initTencentAdSdk error:" + e.getMessage());
                    }

                }
            });
        }
    }

    /**
     * Runs on the caller's thread; before init has completed it only logs, and nothing is sent to
     * JavaScript.
     */
    public static void loadAd() {
        if (rewardVideoAD != null) {
            rewardVideoAD.loadAD();
        } else {
            Log.v(MIConst.DDZTag, "LoadAd rewardVideoAD is null");
        }

    }

    /**
     * Like loadAd, this only logs when the ad object does not exist yet, and JavaScript gets no
     * event.
     */
    public static void showAd() {
        if (rewardVideoAD != null) {
            rewardVideoAD.showAD();
        } else {
            Log.v(MIConst.DDZTag, "ShowAd rewardVideoAD is null");
        }

    }

    /**
     * Each callback reports its own name as both status and param; onError sends the fixed
     * "onError" and drops the AdError details.
     */
    private static class TencentRewardVideoAdListener implements RewardVideoADListener {

        @Override
        public void onADLoad() {
            TencentAdListen("onADLoad","onADLoad");
        }

        @Override
        public void onVideoCached() {
            TencentAdListen("onVideoCached","onVideoCached");
        }

        @Override
        public void onADShow() {
            TencentAdListen("onADShow","onADShow");
        }

        @Override
        public void onADExpose() {
            TencentAdListen("onADExpose","onADExpose");
        }

        @Override
        public void onReward() {
            TencentAdListen("onReward","onReward");
        }

        @Override
        public void onADClick() {
            TencentAdListen("onADClick","onADClick");
        }

        @Override
        public void onVideoComplete() {
            TencentAdListen("onVideoComplete","onVideoComplete");
        }

        @Override
        public void onADClose() {
            TencentAdListen("onADClose","onADClose");
        }

        @Override
        public void onError(AdError adError) {
            TencentAdListen("onError","onError");
        }
    }
}
