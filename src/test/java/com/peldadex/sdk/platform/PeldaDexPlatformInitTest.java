package com.peldadex.sdk.platform;

import static org.junit.Assert.assertTrue;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.stat.MiStat;

import org.cocos2dx.javascript.AppStart;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PeldaDexPlatformInitTest {

    /** The game's InitSDK: config, plugins, XMUser → onInitResult(1), which starts the channel login. */
    @Test
    public void initSdkReachesInitSuccessAndStartsLogin() throws Exception {
        Field instance = PeldaDexPlatform.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // a platform that an earlier test inited would not report again
        MiStat.records.clear();
        MiCommplatform.requests.clear();

        AppStart.launch();
        AppStart.call("MISDKRelease.InitSDK()");

        assertTrue(MiStat.records.toString(), MiStat.records.contains("trackEvent dot {eventValue=24}"));
        assertTrue(MiCommplatform.requests.toString(), MiCommplatform.requests.toString().contains("miLogin"));
    }
}
