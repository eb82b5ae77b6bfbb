/*
 * Stand-in for the cocos2d-x engine's helper: the app's version name.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.pm.PackageManager;

public class Cocos2dxHelper {
    public static String getVersion() {
        Context context = Cocos2dxActivity.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
