/*
 * Sends the game script's statistics calls through AppStart.call and compares the lines that
 * TCAgent records, in order, with what TalkingData should receive. The second test checks that
 * launching alone initialises TalkingData with the app id and channel from MIConst.
 */
package org.cocos2dx.javascript.talkingData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tendcloud.tenddata.TCAgent;

import org.cocos2dx.javascript.AppStart;
import org.cocos2dx.javascript.MIConst;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The game script's statistics calls (TalkingDataStats), as TalkingData receives them. */
@RunWith(RobolectricTestRunner.class)
public class TalkingDataStatsTest {

    @Test
    public void eventsPagesAndAccountReachTalkingData() throws Exception {
        AppStart.launch();
        // Cleared after launch so that the init record from launch is left out.
        TCAgent.records.clear();
        AppStart.call("TalkingDataStats.customStats(\"牌局\", \"3\")");
        AppStart.call("TalkingDataStats.onCustomEvent(\"头条激励视频\", \"激励视频广告点击\", \"945000001\")");
        // The second-named page is started before the first is ended, giving onPageStart room and
        // then onPageEnd hall.
        AppStart.call("TalkingDataStats.pageStatus(\"hall\", \"room\")");
        // a page left with no name ends nothing
        AppStart.call("TalkingDataStats.pageStatus(\"\", \"hall\")");
        // Yields two records: an app_version event keyed by 100, then a register of 10086 with
        // account type ANONYMOUS and 100.
        AppStart.call("TalkingDataStats.setUserInfo(\"10086\")");

        assertEquals(Arrays.asList("onEvent dot 牌局 {牌局=3}",
                "onEvent 头条激励视频 激励视频广告点击 {激励视频广告点击=945000001}",
                "onPageStart room", "onPageEnd hall", "onPageStart hall",
                "onEvent app_version 100 {100=100}", "onRegister 10086 ANONYMOUS 100"), TCAgent.records);
        Object account = AppStart.call("TalkingDataStats.getUserAccout()");
        assertNotNull(account);
        // The account is checked only for being present and differing from 123456Android.
        assertNotEquals("123456Android", account);
    }

    @Test
    public void appStartsTheBackEndNamedInSettings() {
        // Cleared before launch, unlike the first test, so that the init made during launch is
        // kept.
        TCAgent.records.clear();
        AppStart.launch();
        assertTrue(TCAgent.records.contains("init " + MIConst.TalkingDataAPPID + " " + MIConst.TalkingDataChannelId));
    }
}
