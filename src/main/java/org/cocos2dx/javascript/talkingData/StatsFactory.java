/*
 * Turns a provider name into a StatsInterface instance. "TalkingData" gives TalkingDataStats, and
 * every other name, including "MIStats", gives MIStatsApplication.
 */
package org.cocos2dx.javascript.talkingData;

import org.cocos2dx.javascript.MIStatsApplication;

public class StatsFactory {
    public StatsInterface CreateStats(String stats) {
        StatsInterface tdatastats = null;
        switch (stats) {
            case "TalkingData":
                tdatastats = new TalkingDataStats();
                break;
            case "MIStats":
                tdatastats = new MIStatsApplication();
                break;
            default:
                tdatastats = new MIStatsApplication();
                break;
        }
        return tdatastats;
    }
}
