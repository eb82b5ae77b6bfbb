/*
 * Drives the GDT ad manager the way the game script does, as strings through AppStart.call, and
 * checks both the views it adds and the callbacks it sends back. Each callback is a
 * GdtAdListen({...}) script call recorded in Cocos2dxJavascriptJavaBridge.evaluated. Each test
 * therefore clears that list after launch and compares it at the end with the whole expected
 * sequence. Each test calls initGdtSdk, then createWorker with the three positions, then
 * GdtDispatchEvent with event names. The Mimo, Tencent and TouTiao tests reuse positions and
 * listen.
 */
package org.cocos2dx.javascript.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.tendcloud.tenddata.TCAgent;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppStart;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The game script's GDT calls (GdtManager), answered through GdtAdListen({...}). */
@RunWith(RobolectricTestRunner.class)
public class GdtManagerTest {

    /**
     * Builds a script string literal that holds JSON, with the inner quotes escaped once for JSON
     * and once for Java. For ("7000001","7000002","7000003") the script sees
     * "{\"rewardVideo\":\"7000001\",\"mImoBanner\":\"7000002\",\"interstitial\":\"7000003\"}".
     * Values go in as given, so they must hold no quotes or backslashes.
     */
    static String positions(String rewardVideo, String banner, String interstitial) {
        return "\"{\\\"rewardVideo\\\":\\\"" + rewardVideo + "\\\",\\\"mImoBanner\\\":\\\"" + banner
                + "\\\",\\\"interstitial\\\":\\\"" + interstitial + "\\\"}\"";
    }

    /**
     * Builds an expected callback: ("GdtAdListen","onAdShow","x") gives
     * GdtAdListen({"status":"onAdShow","param":"x"}), with the values unescaped.
     */
    static String listen(String function, String status, String param) {
        return function + "({\"status\":\"" + status + "\",\"param\":\"" + param + "\"})";
    }

    private static String gdt(String status, String param) {
        return listen("GdtAdListen", status, param);
    }

    /**
     * Most GDT callbacks repeat their status as the param.
     */
    private static String gdt(String status) {
        return gdt(status, status);
    }

    @Test
    public void bannerRewardVideoAndInterstitial() throws Exception {
        AppActivity game = AppStart.launch();
        // Cleared after launch so that only callbacks from the calls below are compared.
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        // Even an empty argument gives InitGdt with param 1 in the expected list.
        AppStart.call("GdtManager.initGdtSdk(\"\")");
        AppStart.call("GdtManager.createWorker(" + positions("7000001", "7000002", "7000003") + ")");

        AppStart.call("GdtManager.GdtDispatchEvent(\"AD_BANNER\")");
        ViewGroup banner = game.findViewById(MIConst.frameLayoutId);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner view is the first child and holds one view of its own. Showing it also logs a
        // TalkingData exposure keyed by the banner position 7000002.
        assertTrue(banner.getChildAt(0) instanceof UnifiedBannerView);
        assertEquals(1, ((ViewGroup) banner.getChildAt(0)).getChildCount());
        assertTrue(TCAgent.records.contains("onEvent 广点通banner banner广告曝光 {banner广告曝光=7000002}"));
        AppStart.call("GdtManager.GdtDispatchEvent(\"CLOSE_AD_BANNER\")");
        assertEquals(View.GONE, banner.getVisibility());

        AppStart.call("GdtManager.GdtDispatchEvent(\"Load_AD_REWARDED_VIDEO\")");
        // In the expected list this single show yields onAdShow, onVideoComplete, onRewardVerify
        // and onAdClose, with no user step between them.
        AppStart.call("GdtManager.GdtDispatchEvent(\"Show_AD_REWARDED_VIDEO\")");
        // a shown video is not shown again: the next show asks for a new one
        AppStart.call("GdtManager.GdtDispatchEvent(\"Show_AD_REWARDED_VIDEO\")");

        AppStart.call("GdtManager.GdtDispatchEvent(\"Load_AD_Interstitial\")");
        AppStart.call("GdtManager.GdtDispatchEvent(\"Show_AD_Interstitial\")");
        // The GDT interstitial appears as a dialog, not in the interstitial container.
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        interstitial.dismiss();
        AppStart.settle();

        assertEquals(Arrays.asList(gdt("InitGdt", "1"),
                gdt("onRewardVideoCached", "Cached"), gdt("onAdShow"), gdt("onVideoComplete"),
                gdt("onRewardVerify"), gdt("onAdClose"), gdt("onRewardVideoCached", "Cached"),
                gdt("onSuccIntersititial"), gdt("onAdShowIntersititial"), gdt("onAdDismissIntersititial")),
                Cocos2dxJavascriptJavaBridge.evaluated);
    }

    @Test
    public void emptySlotsReportTheirErrors() throws Exception {
        AppStart.launch();
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        AppStart.call("GdtManager.initGdtSdk(\"\")");
        AppStart.call("GdtManager.createWorker(" + positions("", "", "") + ")");

        AppStart.call("GdtManager.GdtDispatchEvent(\"AD_BANNER\")");
        AppStart.call("GdtManager.GdtDispatchEvent(\"Load_AD_REWARDED_VIDEO\")");
        AppStart.call("GdtManager.GdtDispatchEvent(\"Show_AD_REWARDED_VIDEO\")");
        AppStart.call("GdtManager.GdtDispatchEvent(\"Load_AD_Interstitial\")");
        AppStart.call("GdtManager.GdtDispatchEvent(\"Show_AD_Interstitial\")");

        // Five events yield four callbacks: a banner dismissal with 0, one video error, and two
        // interstitial errors. The first of these follows the no-ad path, and both carry code
        // 5004.
        String noAd = "error code: 5004, error msg: empty app id or position id";
        assertEquals(Arrays.asList(gdt("InitGdt", "1"), gdt("onAdDismissedBanner", "0"),
                gdt("onError", "onError, " + noAd),
                gdt("onErrorIntersititial", "onNoAD, " + noAd), gdt("onErrorIntersititial")),
                Cocos2dxJavascriptJavaBridge.evaluated);
    }
}
