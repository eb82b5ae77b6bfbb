/*
 * Holds the play-time limits read from a JSON object. The constructor copies seven keys into
 * fields, and each field has a plain getter and setter so callers can adjust values after parsing.
 * Nothing here computes with the values, so the units of the integer counts and the format of the
 * rest-window strings are set by whatever JSON is passed in.
 */
package com.xiaomi.mgp.sdk.plugins.protection.model;

import org.json.JSONObject;

public class TimeLimitsModel {
    private int fatigueRemindStatus;

    private int todayRemainTime;

    private int todayAllTime;

    private String restBeginTime;

    private String restEndTime;

    private int nearBeginTime;

    private String fatigueRemindMsg;

    /**
     * An absent key leaves its int at 0 and its string empty, so a response without
     * todayRemainTime gives 0 rather than an exception. A value of another type is coerced where
     * org.json can coerce it; otherwise the default applies.
     */
    public TimeLimitsModel(JSONObject jsonObj) {
        fatigueRemindStatus = jsonObj.optInt("fatigueRemindStatus");
        todayRemainTime = jsonObj.optInt("todayRemainTime");
        todayAllTime = jsonObj.optInt("todayAllTime");
        restBeginTime = jsonObj.optString("restBeginTime");
        restEndTime = jsonObj.optString("restEndTime");
        nearBeginTime = jsonObj.optInt("nearBeginTime");
        fatigueRemindMsg = jsonObj.optString("fatigueRemindMsg");
    }

    public String getFatigueRemindMsg() {
        return fatigueRemindMsg;
    }

    public int getFatigueRemindStatus() {
        return fatigueRemindStatus;
    }

    public int getNearBeginTime() {
        return nearBeginTime;
    }

    public String getRestBeginTime() {
        return restBeginTime;
    }

    public String getRestEndTime() {
        return restEndTime;
    }

    public int getTodayAllTime() {
        return todayAllTime;
    }

    public int getTodayRemainTime() {
        return todayRemainTime;
    }

    public void setFatigueRemindMsg(String fatigueRemindMsg) {
        this.fatigueRemindMsg = fatigueRemindMsg;
    }

    public void setFatigueRemindStatus(int fatigueRemindStatus) {
        this.fatigueRemindStatus = fatigueRemindStatus;
    }

    public void setNearBeginTime(int nearBeginTime) {
        this.nearBeginTime = nearBeginTime;
    }

    public void setRestBeginTime(String restBeginTime) {
        this.restBeginTime = restBeginTime;
    }

    public void setRestEndTime(String restEndTime) {
        this.restEndTime = restEndTime;
    }

    public void setTodayAllTime(int todayAllTime) {
        this.todayAllTime = todayAllTime;
    }

    public void setTodayRemainTime(int todayRemainTime) {
        this.todayRemainTime = todayRemainTime;
    }

}
