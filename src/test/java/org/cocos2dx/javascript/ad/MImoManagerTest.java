/*
 * Drives the Mimo ad manager through script strings and compares its MiAdListen({...}) callbacks,
 * recorded in Cocos2dxJavascriptJavaBridge.evaluated, with an expected sequence. It borrows
 * positions and listen from GdtManagerTest. The Mimo interstitial is placed in the interstitial
 * container rather than a dialog, and closing the banner empties its container. A failed init,
 * forced through the static mimoInitSuccess flag, reports initMimo with 0, and the reward video
 * load after it adds no callback.
 */
package org.cocos2dx.javascript.ad;

import static org.cocos2dx.javascript.ad.GdtManagerTest.listen;
import static org.cocos2dx.javascript.ad.GdtManagerTest.positions;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppStart;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The game script's Mimo calls (MImoManager), answered through MiAdListen({...}). */
@RunWith(RobolectricTestRunner.class)
public class MImoManagerTest {

    private static String mi(String status, String param) {
        return listen("MiAdListen", status, param);
    }

    @Test
    public void bannerInterstitialAndRewardVideo() throws Exception {
        AppActivity game = AppStart.launch();
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        // A non-empty app id gives initMimo with 1, and the empty one in the second test gives 0.
        AppStart.call("MImoManager.initMimoSdk(\"2882303761517\")");
        AppStart.call("MImoManager.createWorker(" + positions("a1b2", "c3d4", "e5f6") + ")");

        AppStart.call("MImoManager.MimoDispatchEvent(\"AD_BANNER\")");
        ViewGroup banner = game.findViewById(MIConst.frameLayoutId);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner view is the container's only child, and closing removes it as well as hiding
        // the container.
        assertEquals(1, banner.getChildCount());
        AppStart.call("MImoManager.MimoDispatchEvent(\"CLOSE_AD_BANNER\")");
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());

        AppStart.call("MImoManager.MimoDispatchEvent(\"Load_AD_Interstitial\")");
        AppStart.call("MImoManager.MimoDispatchEvent(\"Show_AD_Interstitial\")");
        ViewGroup interstitial = game.findViewById(MIConst.frameLayoutInterstitialId);
        assertEquals(View.VISIBLE, interstitial.getVisibility());
        // The ad view is the single child of the now visible interstitial container.
        assertEquals(1, interstitial.getChildCount());
        // a show while one is showing closes it
        AppStart.call("MImoManager.MimoDispatchEvent(\"Show_AD_Interstitial\")");

        AppStart.call("MImoManager.MimoDispatchEvent(\"Load_AD_REWARDED_VIDEO\")");
        // Loading reports onAdLoaded with 1; showing then reports present, video start, complete,
        // reward and dismiss, each with 0.
        AppStart.call("MImoManager.MimoDispatchEvent(\"Show_AD_REWARDED_VIDEO\")");

        assertEquals(Arrays.asList(mi("initMimo", "1"),
                mi("onAdLoadedIntersititial", "1"), mi("onAdPresentIntersititial", "0"),
                mi("onAdDismissedIntersititial", "0"),
                mi("onAdLoaded", "1"), mi("onAdPresent", "0"), mi("onVideoStart", "0"),
                mi("onVideoComplete", "0"), mi("onStimulateSuccess", "0"), mi("onAdDismissed", "0")),
                Cocos2dxJavascriptJavaBridge.evaluated);
    }

    @Test
    public void failedInitKeepsAdsOffAndEmptySlotsFail() throws Exception {
        AppStart.launch();
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        // The flag is static, so it is set false here rather than left at whatever an earlier init
        // in the same process stored.
        MImoManager.mimoInitSuccess = false;
        AppStart.call("MImoManager.initMimoSdk(\"\")");
        AppStart.call("MImoManager.createWorker(" + positions("a1b2", "c3d4", "e5f6") + ")");
        // After the failed init this load adds no callback, since the expected list goes straight
        // on to the next initMimo.
        AppStart.call("MImoManager.MimoDispatchEvent(\"Load_AD_REWARDED_VIDEO\")");

        // This init succeeds with 1, so the empty-position calls below reach the ad code and fail
        // with "empty position id". The banner instead reports a dismissal with 0.
        AppStart.call("MImoManager.initMimoSdk(\"2882303761517\")");
        AppStart.call("MImoManager.createWorker(" + positions("", "", "") + ")");
        AppStart.call("MImoManager.MimoDispatchEvent(\"AD_BANNER\")");
        AppStart.call("MImoManager.MimoDispatchEvent(\"Load_AD_REWARDED_VIDEO\")");
        AppStart.call("MImoManager.MimoDispatchEvent(\"Load_AD_Interstitial\")");

        assertEquals(Arrays.asList(mi("initMimo", "0"), mi("initMimo", "1"),
                mi("onAdDismissedBanner", "0"), mi("onAdFailed", "empty position id"),
                mi("onAdFailedIntersititial", "empty position id")),
                Cocos2dxJavascriptJavaBridge.evaluated);
    }
}
