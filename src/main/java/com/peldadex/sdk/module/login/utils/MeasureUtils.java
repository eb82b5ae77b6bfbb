/*
 * Converts dp to pixels using the display density, rounded to the nearest integer; for example,
 * 10dp at density 2.75 is 27.5 plus 0.5, which gives 28.
 */
package com.peldadex.sdk.module.login.utils;

import android.content.Context;

/**
 * 类描述：尺寸换算
 */
public class MeasureUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
