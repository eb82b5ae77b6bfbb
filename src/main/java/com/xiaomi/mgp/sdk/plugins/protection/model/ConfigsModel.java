/*
 * Holds protection configuration parsed once from a JSON object. The constructor copies five keys
 * into fields and the accessors return them; only the bind flag and the real-name types have
 * setters.
 */
package com.xiaomi.mgp.sdk.plugins.protection.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigsModel {
    private boolean bindLimit;

    private JSONArray realNameType;

    private JSONArray promptPositionList;

    private String bizId;

    private int heartStatus;

    /**
     * Missing keys fall back to org.json defaults: false, 0, an empty string for bizId, and null
     * for either array when it is absent or not an array.
     */
    public ConfigsModel(JSONObject jsonObj) {
        bindLimit = jsonObj.optBoolean("bindLimit");
        realNameType = jsonObj.optJSONArray("realNameType");
        promptPositionList = jsonObj.optJSONArray("promptPositionList");
        bizId = jsonObj.optString("bizId");
        heartStatus = jsonObj.optInt("heartStatus");
    }

    public boolean isBindLimit() {
        return bindLimit;
    }

    public void setBindLimit(boolean bindLimit) {
        this.bindLimit = bindLimit;
    }

    public JSONArray getRealNameType() {
        return realNameType;
    }

    public void setRealNameType(JSONArray realNameType) {
        this.realNameType = realNameType;
    }

    public String getBizId() {
        return bizId;
    }

    public int getHeartStatus() {
        return heartStatus;
    }

    public JSONArray getPromptPositionList() {
        return promptPositionList;
    }

}
