/*
 * Holds one serializable entry: a module id plus icon and title resource ids resolved through
 * PluginsUtil when the object is built, and, for the second constructor, a bind flag and a phone
 * number.
 */
package com.xiaomi.mgp.sdk.model;

import com.xiaomi.mgp.sdk.utils.PluginsUtil;

import java.io.Serializable;

public class CenterModel implements Serializable {
    private int modelId;

    private int iconRes;

    private int titleText;

    private boolean isBind = false;

    private String phoneNum = "";

    /**
     * Stays -1 unless the bind constructor runs, which sets it to 7004; the one-argument
     * constructor leaves it untouched.
     */
    private int currentModlId = -1;

    public int getCurrentModlId() {
        return currentModlId;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getModelId() {
        return modelId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public int getTitleText() {
        return titleText;
    }

    public boolean isBind() {
        return isBind;
    }

    public CenterModel(int modelId) {
        this.modelId = modelId;
        iconRes = PluginsUtil.getModuleIcon(modelId);
        titleText = PluginsUtil.getModuleName(modelId);
    }

    /**
     * Fixes modelId at 7001 but resolves icon and title from currentModlId (7004), so the shown
     * resources come from a different id than getModelId returns.
     */
    public CenterModel(boolean isBind, String phoneNum) {
        this.modelId = 7001;
        this.isBind = isBind;
        this.phoneNum = phoneNum;
        this.currentModlId = 7004;

        this.iconRes = PluginsUtil.getModuleIcon(currentModlId);
        this.titleText = PluginsUtil.getModuleName(currentModlId);
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * The setters change fields independently; setModelId does not re-resolve icon or title.
     */
    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setTitleText(int titleText) {
        this.titleText = titleText;
    }
}
