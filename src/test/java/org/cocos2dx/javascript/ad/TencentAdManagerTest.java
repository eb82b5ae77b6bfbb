/*
 * Checks the Tencent reward video calls of the game script (init with two ids, then loadAd and
 * showAd) against the TencentAdListen({...}) callbacks recorded in
 * Cocos2dxJavascriptJavaBridge.evaluated. The init callback carries 1 as its param, while every
 * later one repeats its status.
 */
package org.cocos2dx.javascript.ad;

import static org.cocos2dx.javascript.ad.GdtManagerTest.listen;
import static org.junit.Assert.assertEquals;

import org.cocos2dx.javascript.AppStart;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The game script's Tencent reward video calls (TencentAdManager), answered through TencentAdListen({...}). */
@RunWith(RobolectricTestRunner.class)
public class TencentAdManagerTest {

    private static String tencent(String status) {
        return listen("TencentAdListen", status, status);
    }

    @Test
    public void rewardVideoPlaysOnceThenReportsError() throws Exception {
        AppStart.launch();
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        AppStart.call("TencentAdManager.initTencentAdSdk(\"1110000001\", \"8000000000000001\")");
        // One load reports both onADLoad and onVideoCached.
        AppStart.call("TencentAdManager.loadAd()");
        AppStart.call("TencentAdManager.showAd()");
        // A video plays only once: the first show runs through show, expose, complete, reward and
        // close, and this second show with no new load gives onError.
        AppStart.call("TencentAdManager.showAd()");

        assertEquals(Arrays.asList(listen("TencentAdListen", "initTencent", "1"),
                tencent("onADLoad"), tencent("onVideoCached"), tencent("onADShow"), tencent("onADExpose"),
                tencent("onVideoComplete"), tencent("onReward"), tencent("onADClose"), tencent("onError")),
                Cocos2dxJavascriptJavaBridge.evaluated);
    }
}
