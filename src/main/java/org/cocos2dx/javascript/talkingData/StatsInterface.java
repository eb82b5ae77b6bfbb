/*
 * Contract for analytics back ends that are set up with the game's activity.
 */
package org.cocos2dx.javascript.talkingData;

import org.cocos2dx.javascript.AppActivity;

public interface StatsInterface {
    public void initStats(AppActivity cp);
}
