/*
 * Holds one parsed snapshot of the server configuration. parseData fills the login channels, the
 * tourist bind-tip intervals, the popup flags and the dialog tip objects from a JSON response, and
 * the getters hand out the live collections. A second parseData call appends to the lists and
 * overwrites the tips. The flags only ever turn true, so a missing or failed section leaves its
 * defaults.
 */
package com.xiaomi.mgp.sdk.plugins;

import android.text.TextUtils;

import com.xiaomi.mgp.sdk.plugins.helper.MiChannel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CnConfigs implements Serializable {
    /**
     * This is a constant true: parseData reads no tag for it, so every instance reports a privacy
     * request.
     */
    private final boolean isPrivacyRequestConfig = true;
    private boolean isRealnameNotifyConfig = false;
    private boolean isMinorGuardianConfig = false;
    /**
     * The getters return these collections themselves, so any change a caller makes shows up here.
     */
    private final List<MiChannel> mobileChannels = new ArrayList<>();
    private final List<Integer> bindTipIntervals = new ArrayList<>();
    private final Map<String, JSONObject> dialogConfigTips = new HashMap<>();

    private long serverNowTime;

    public List<Integer> getBindTipIntervals() {
        return bindTipIntervals;
    }

    public Map<String, JSONObject> getDialogConfigTips() {
        return dialogConfigTips;
    }

    public List<MiChannel> getMobileChannels() {
        return mobileChannels;
    }

    public long getServerNowTime() {
        return serverNowTime;
    }

    public boolean isMinorGuardianConfig() {
        return isMinorGuardianConfig;
    }

    public boolean isPrivacyRequestConfig() {
        return isPrivacyRequestConfig;
    }

    public boolean isRealnameNotifyConfig() {
        return isRealnameNotifyConfig;
    }

    public void parseData(JSONObject object) {
        if (object == null) return;
        try {
            // optLong yields 0 when the key is missing; CnConfigsManager.getCurrentTime treats 0
            // as having no server time.
            serverNowTime = object.optLong("serverNowTime");
            JSONArray loginConfigJsonArray = object.optJSONArray("loginConfig");
            if (loginConfigJsonArray != null) {
                for (int i = 0; i < loginConfigJsonArray.length(); i++) {
                    JSONObject JSONObject = loginConfigJsonArray.optJSONObject(i);
                    MiChannel miChannel = new MiChannel("LOGIN_TYPES", JSONObject);
                    mobileChannels.add(miChannel);
                }
            }
            JSONArray touristBindTipJsonArray = object.optJSONArray("touristBindTip");
            if (touristBindTipJsonArray != null) {
                for (int i = 0; i < touristBindTipJsonArray.length(); i++) {
                    JSONObject JSONObject = touristBindTipJsonArray.optJSONObject(i);
                    // A non-object entry makes optJSONObject return null, so optInt throws
                    // NullPointerException. The catch below swallows it, and privacyPopup and
                    // every later section stay unparsed.
                    int interval = JSONObject.optInt("tipMinute");
                    bindTipIntervals.add(interval);
                }
            }
            JSONArray privacyJsonArray = object.optJSONArray("privacyPopup");
            if (privacyJsonArray != null) {
                for (int i = 0; i < privacyJsonArray.length(); i++) {
                    // Tags are matched exactly. For example, ["init"] sets only the real-name
                    // flag, while ["init","14thyoung"] sets both; unknown tags are ignored.
                    String popupTag = privacyJsonArray.optString(i);
                    if (TextUtils.equals("init", popupTag)) {
                        isRealnameNotifyConfig = true;
                    }
                    if (TextUtils.equals("14thyoung", popupTag)) {
                        isMinorGuardianConfig = true;
                    }
                }
            }
            JSONArray realnameTipJsonArray = object.optJSONArray("realNameTip");
            // With fewer than two entries nothing is stored, and SDKApplyUtils uses its built-in
            // texts. Slot 0 feeds the first prompt and slot 1 the retry after a decline; later
            // entries are ignored, and a non-object entry is stored as null, which reads as
            // absent.
            if (realnameTipJsonArray != null && realnameTipJsonArray.length() >= 2) {
                JSONObject realnameTipJSONObject1 = realnameTipJsonArray.optJSONObject(0);
                JSONObject realnameTipJSONObject2 = realnameTipJsonArray.optJSONObject(1);
                dialogConfigTips.put("rn_verifyTip", realnameTipJSONObject1);
                dialogConfigTips.put("rn_declineTip", realnameTipJSONObject2);
            }
            JSONArray minorTipJsonArray = object.optJSONArray("fourteenYoungTip");
            // This uses the same two-slot layout as realNameTip, here for the minor-guardian
            // dialogs.
            if (minorTipJsonArray != null && minorTipJsonArray.length() >= 2) {
                JSONObject minorVerifyJsonObject = minorTipJsonArray.optJSONObject(0);
                JSONObject minorDeclineJsonObject = minorTipJsonArray.optJSONObject(1);
                dialogConfigTips.put("minor_verifyTip", minorVerifyJsonObject);
                dialogConfigTips.put("minor_declineTip", minorDeclineJsonObject);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
}
