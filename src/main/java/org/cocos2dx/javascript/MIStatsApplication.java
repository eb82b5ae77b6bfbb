/*
 * Implements StatsInterface on top of the MiStat library. initStats configures MiStat with the app
 * id and key from MIConst and turns on its exception catcher. The static miStatsCustomEvent sends
 * each custom event to both TalkingDataStats and MiStat, and it is called from the SDK bridge
 * after init succeeds.
 */
package org.cocos2dx.javascript;

import com.xiaomi.stat.MiStat;
import com.xiaomi.stat.MiStatParams;
import com.peldadex.sdk.PeldaDexSDK;

import org.cocos2dx.javascript.talkingData.StatsInterface;
import org.cocos2dx.javascript.talkingData.TalkingDataStats;

/**
 * 小米统计
 *
 */
public class MIStatsApplication implements StatsInterface {

    @Override
    public void initStats(AppActivity activity) {
        MiStat.initialize(activity, MIConst.miStatsAPPID, MIConst.miStatsAPPKEY, false, "default channel");
        MiStat.setUploadNetworkType(31);
        MiStat.setExceptionCatcherEnabled(true);
    }

    // 统计接口
    public static void miStatsCustomEvent(String paramType, String paramName, String paramValue, String paramEvent) {
        String appId = PeldaDexSDK.getInstance().getAppID() + "";
        String merchantId = PeldaDexSDK.getInstance().getCurrChannel() + "";
        String subMerchantId = PeldaDexSDK.getInstance().getSubChannel() + "";

        MiStatParams params = new MiStatParams();
        // MiStat always records the event under the name "dot" with paramValue stored as
        // eventValue, while paramName reaches only TalkingDataStats.
        params.putString("eventValue", paramValue);
        // A failure in either statistics call is written to the disk log instead of being thrown
        // to the caller.
        try {
            MIUtils.writeToDisk("miStatsCustomEvent eventValue:" + paramValue + " eventKey:" + paramName);
            TalkingDataStats.customStats(paramName,paramValue);
            MiStat.trackEvent("dot", params);
        } catch (Exception e) {
            MIUtils.writeToDisk("miStatsCustomEvent exception" + e.getMessage());
        }
    }


}
