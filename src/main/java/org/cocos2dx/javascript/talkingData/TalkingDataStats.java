/*
 * Static helpers around TalkingData's TCAgent for custom events, the device-based account id,
 * version registration and page timing, plus initStats, which starts the agent with the app and
 * channel ids from MIConst. The event helpers build a one-entry map and send nothing when
 * AppActivity has no context. Failures are written to disk or logged and are not thrown to
 * callers.
 */
package org.cocos2dx.javascript.talkingData;

import android.util.Log;

import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDAccount;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.javascript.MIUtils;
import org.cocos2dx.lib.Cocos2dxHelper;

public class TalkingDataStats implements StatsInterface {
    static TDAccount account;

    /**
     * Always sends under the event id "dot". statContant is used as both label and map key, for
     * example ("a","b") gives label a and map {a:b}.
     */
    public static void customStats(String statContant, String statContant1) {
        try {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put(statContant, statContant1);
            if(AppActivity.getContext() != null) {
                TCAgent.onEvent(AppActivity.getContext(), "dot", statContant, hashMap);
            }
        } catch (Exception e) {
            MIUtils.writeToDisk("TalkingDataStats customStats Ecception:" + e.getMessage());
        }

    }


    /**
     * For example, ("E","K","V") sends event E with label K and map {K:V}.
     */
    public static void onCustomEvent(String eventId, String sceneKey, String sceneValue) {
        try {
            Log.v(MIConst.DDZTag, "TalkingDataStats eventName :" + eventId);
            Log.v(MIConst.DDZTag, "TalkingDataStats eventKey :" + sceneKey);
            Log.v(MIConst.DDZTag, "TalkingDataStats eventValue :" + sceneValue);
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put(sceneKey, sceneValue);
            if(AppActivity.getContext() != null) {
                TCAgent.onEvent(AppActivity.getContext(), eventId, sceneKey, hashMap);
            }
        } catch (Exception e) {
            MIUtils.writeToDisk("TalkingDataStats customStats Ecception:" + e.getMessage());
        }

    }

    public static String getUserAccout() {
        // This fallback is returned when there is no context or the device-id lookup throws.
        String accout = "123456Android";
        try {
            if(AppActivity.getContext() != null) {
                accout = TCAgent.getDeviceId(AppActivity.getContext());
            }
        } catch (Exception ex) {
            MIUtils.writeToDisk("TalkingDataStats getUserAccout exception:" + ex.getMessage());
        }
        return accout;
    }


    public static void setUserInfo(String userAccount) {
        try {
            String version = Cocos2dxHelper.getVersion();
            Log.v(MIConst.DDZTag, "TalkingDataStats version :" + version);
            Log.v(MIConst.DDZTag, "TalkingDataStats setUserInfo :" + userAccount);
            // For example, "1.2.3" becomes "123". The result is used as the label, as the map key
            // and value, and as the version passed to onRegister.
            version = version.replace(".", "");
            Log.v(MIConst.DDZTag, "TalkingDataStats version1:" + version);
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put(version, version);
            if(AppActivity.getContext() != null) {
                TCAgent.onEvent(AppActivity.getContext(), "app_version", version, hashMap);
            }
            // Called even when there is no context, because this call does not take one.
            TCAgent.onRegister(userAccount, TDAccount.AccountType.ANONYMOUS, version);
        } catch (Exception e) {
            MIUtils.writeToDisk("TalkingDataStats setUserInfo exception:" + e.getMessage());
        }

    }


    /**
     * The second argument starts a page and the first ends one. A page is started before the other
     * is ended, and null or empty names are skipped.
     */
    public static void pageStatus(String onPageStart, String onPageEnd) {
        try {
            Log.v(MIConst.DDZTag, "pageStatus------ fromScene------------:" + onPageStart + "------toScene------------:" + onPageEnd);
            if (onPageEnd != null && !onPageEnd.isEmpty()) {
                TCAgent.onPageStart(AppActivity.getContext(), onPageEnd);
            }
            if (onPageStart != null && !onPageStart.isEmpty()) {
                TCAgent.onPageEnd(AppActivity.getContext(), onPageStart);
            }
        } catch (Exception ex) {
            Log.v(MIConst.DDZTag, "TalkingDataStats pageStatus Exception :" + ex.getMessage());
        }
    }

    @Override
    public void initStats(AppActivity cp) {
        try {
            TCAgent.init(cp, MIConst.TalkingDataAPPID, MIConst.TalkingDataChannelId);
            // Lets TalkingData also report uncaught exceptions once the agent is initialized.
            TCAgent.setReportUncaughtExceptions(true);
        } catch (Exception e) {
            MIUtils.writeToDisk("initTalkingData Exception:" + e.getMessage());
        }
    }
}
