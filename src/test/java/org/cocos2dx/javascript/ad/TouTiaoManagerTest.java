/*
 * Drives the Pangle managers through script strings. TouTiaoManager handles banner, reward video
 * and interstitial, and ByteDanceAdManager handles a reward video alone. The
 * ByteDanceAdListen({...}) callbacks, recorded in Cocos2dxJavascriptJavaBridge.evaluated, are
 * compared with an expected sequence. Both managers answer under the same listener name and report
 * init as initByteDance with 1. The banner here has an added close button, and the interstitial
 * appears as a dialog.
 */
package org.cocos2dx.javascript.ad;

import static org.cocos2dx.javascript.ad.GdtManagerTest.listen;
import static org.cocos2dx.javascript.ad.GdtManagerTest.positions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppStart;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The game script's Pangle calls (TouTiaoManager, ByteDanceAdManager), answered through ByteDanceAdListen({...}). */
@RunWith(RobolectricTestRunner.class)
public class TouTiaoManagerTest {

    private static String bd(String status, String param) {
        return listen("ByteDanceAdListen", status, param);
    }

    private static String bd(String status) {
        return bd(status, status);
    }

    @Test
    public void bannerWithCloseButtonRewardVideoAndInterstitial() throws Exception {
        AppActivity game = AppStart.launch();
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        // Init takes an app id and an app name.
        AppStart.call("TouTiaoManager.initByteDanceSdk(\"5001121\", \"斗地主\")");
        AppStart.call("TouTiaoManager.createWorker(" + positions("945000001", "945000002", "945000003") + ")");

        AppStart.call("TouTiaoManager.touTiaoDispatchEvent(\"AD_BANNER\")");
        ViewGroup banner = game.findViewById(MIConst.frameLayoutId);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Two children: the ad view first, then a close button labelled X.
        assertEquals(2, banner.getChildCount());
        Button close = (Button) banner.getChildAt(1);
        assertEquals("X", close.getText().toString());
        // Clicking X hides the container, and no callback for it appears in the expected list.
        close.performClick();
        AppStart.settle();
        assertEquals(View.GONE, banner.getVisibility());

        AppStart.call("TouTiaoManager.touTiaoDispatchEvent(\"Load_AD_REWARDED_VIDEO\")");
        // Load then show yields cached, show and complete, then a reward verify of 3 金币 and a
        // close.
        AppStart.call("TouTiaoManager.touTiaoDispatchEvent(\"Show_AD_REWARDED_VIDEO\")");

        AppStart.call("TouTiaoManager.touTiaoDispatchEvent(\"Load_AD_Interstitial\")");
        AppStart.call("TouTiaoManager.touTiaoDispatchEvent(\"Show_AD_Interstitial\")");
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        interstitial.dismiss();
        AppStart.settle();
        // a show with nothing loaded answers at once, and the next load still works
        AppStart.call("TouTiaoManager.touTiaoDispatchEvent(\"Show_AD_Interstitial\")");
        // The immediate answer to that show is a second onAdDismissIntersititial, and this load
        // ends the list with onSuccIntersititial.
        AppStart.call("TouTiaoManager.touTiaoDispatchEvent(\"Load_AD_Interstitial\")");

        assertEquals(Arrays.asList(bd("initByteDance", "1"),
                bd("onRewardVideoCached", "Cached"), bd("onAdShow"), bd("onVideoComplete"),
                bd("onRewardVerify", "rewardVerify:true,rewardAmount:3,rewardName:金币"), bd("onAdClose"),
                bd("onSuccIntersititial"), bd("onAdShowIntersititial"), bd("onAdDismissIntersititial"),
                bd("onAdDismissIntersititial"), bd("onSuccIntersititial")),
                Cocos2dxJavascriptJavaBridge.evaluated);
    }

    @Test
    public void emptySlotsReportTheirErrors() throws Exception {
        AppStart.launch();
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        AppStart.call("TouTiaoManager.initByteDanceSdk(\"5001121\", \"斗地主\")");
        AppStart.call("TouTiaoManager.createWorker(" + positions("", "", "") + ")");
        AppStart.call("TouTiaoManager.touTiaoDispatchEvent(\"AD_BANNER\")");
        AppStart.call("TouTiaoManager.touTiaoDispatchEvent(\"Load_AD_REWARDED_VIDEO\")");
        AppStart.call("TouTiaoManager.touTiaoDispatchEvent(\"Load_AD_Interstitial\")");

        // With empty positions the banner reports a dismissal with 0, the video load reports an
        // error with code 40004, and the interstitial load reports onErrorIntersititial with its
        // status as the param.
        assertEquals(Arrays.asList(bd("initByteDance", "1"), bd("onAdDismissedBanner", "0"),
                bd("onError", "code:40004,message:empty code id or sdk not initialised"), bd("onErrorIntersititial")),
                Cocos2dxJavascriptJavaBridge.evaluated);
    }

    @Test
    public void byteDanceRewardVideoPlaysOnce() throws Exception {
        AppStart.launch();
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        // This manager takes the code id with each loadAd instead of from createWorker.
        AppStart.call("ByteDanceAdManager.initByteDanceSdk(\"5001122\", \"斗地主\")");
        AppStart.call("ByteDanceAdManager.loadAd(\"945000004\")");
        AppStart.call("ByteDanceAdManager.showAd()");
        // The second show adds nothing, unlike the Tencent manager, which reports onError for it.
        AppStart.call("ByteDanceAdManager.showAd()");

        assertEquals(Arrays.asList(bd("initByteDance", "1"),
                bd("onRewardVideoCached", "Cached"), bd("onAdShow"), bd("onVideoComplete"),
                bd("onRewardVerify", "rewardVerify:true,rewardAmount:3,rewardName:金币"), bd("onAdClose")),
                Cocos2dxJavascriptJavaBridge.evaluated);
    }
}
