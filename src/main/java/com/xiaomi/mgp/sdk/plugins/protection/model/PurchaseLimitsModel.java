/*
 * Reads the recharge limit reply once into read-only fields: age, whether the monthly or single
 * limit is exceeded, the month's total so far, and both limits.
 */
package com.xiaomi.mgp.sdk.plugins.protection.model;

import org.json.JSONObject;

/**
 * order/v3/rechargeLimitCheck 的限额数据(金额单位: 分)
 */
public class PurchaseLimitsModel {
    private int age;
    private boolean monthRechargeOverstop;
    private int monthRechargeAccumulative;
    private int monthRechargeLimit;
    private boolean singleRechargeOverstop;
    private int singleRechargeLimit;

    /**
     * optInt and optBoolean give 0 and false for missing keys, so an empty reply reads as no limit
     * exceeded and zero amounts; for example, monthRechargeLimit 20000 with
     * monthRechargeAccumulative 15000 leaves 5000 fen for the month.
     */
    public PurchaseLimitsModel(JSONObject jsonObj) {
        age = jsonObj.optInt("age");
        monthRechargeOverstop = jsonObj.optBoolean("monthRechargeOverstop");
        monthRechargeAccumulative = jsonObj.optInt("monthRechargeAccumulative");
        monthRechargeLimit = jsonObj.optInt("monthRechargeLimit");
        singleRechargeOverstop = jsonObj.optBoolean("singleRechargeOverstop");
        singleRechargeLimit = jsonObj.optInt("singleRechargeLimit");
    }

    public int getAge() {
        return age;
    }

    public boolean isMonthRechargeOverstop() {
        return monthRechargeOverstop;
    }

    public int getMonthRechargeAccumulative() {
        return monthRechargeAccumulative;
    }

    public int getMonthRechargeLimit() {
        return monthRechargeLimit;
    }

    public boolean isSingleRechargeOverstop() {
        return singleRechargeOverstop;
    }

    public int getSingleRechargeLimit() {
        return singleRechargeLimit;
    }
}
