/*
 * Horizontal progress bar for the month's recharged amount against its limit.
 */
package com.xiaomi.mgp.sdk.plugins.protection.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 本月已充值金额与限额的进度条(单位: 分)
 */
public class MoneyLineView extends ProgressBar {

    public MoneyLineView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setProgress(int max, int cur) {
        // Max goes first because ProgressBar clamps progress to the current max; cur 15000 under
        // an old max of 100 would stick at 100.
        setMax(max);
        setProgress(cur);
    }
}
