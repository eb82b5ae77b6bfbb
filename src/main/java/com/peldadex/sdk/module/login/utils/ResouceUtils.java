/*
 * Looks up resource IDs by name and type within the app's own package at runtime, so callers can
 * reach resources without compiled R references.
 */
package com.peldadex.sdk.module.login.utils;

import android.content.Context;

/**
 * 类描述：资源获取
 *
 */
public class ResouceUtils {

    public static int getColorId(Context context, String layoutName) {
        return getResouceIdentifier(context, layoutName, "color");
    }

    public static int getDrawable(Context context, String drawableName) {
        return getResouceIdentifier(context, drawableName, "drawable");
    }

    public static int getLayoutId(Context context, String layoutName) {
        return getResouceIdentifier(context, layoutName, "layout");
    }


    public static int getViewId(Context context, String idName) {
        return getResouceIdentifier(context, idName, "id");
    }

    public static int getStyleId(Context context, String styleName) {
        return getResouceIdentifier(context, styleName, "style");
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, so every wrapper here
     * returns 0 in that case.
     */
    private static int getResouceIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type,
                context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getResouceIdentifier(context, name, "string");
    }

    public static String getString(Context context, String name) {
        // For an unknown name the ID is 0, and getString then throws Resources.NotFoundException.
        return context.getResources().getString(getStringId(context, name));
    }
}
