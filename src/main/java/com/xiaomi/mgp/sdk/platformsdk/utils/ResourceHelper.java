/*
 * Resolves resources by name at runtime in the host app's package, from dotted names like
 * "R.layout.pf_activity_platform_register". getIdentifier and getString go through
 * Resources.getIdentifier. getResource and getResouceArray read static fields of the package's
 * generated R class by reflection, which also reaches int[] entries.
 */
package com.xiaomi.mgp.sdk.platformsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ResourceHelper {

    public static int getIdentifier(Context context, String packagePath) {
        if (packagePath != null) {
            // Splitting with limit 3 gives ["R", type, name], e.g. "R.id.pf_register_btn_cancel"
            // gives type "id" and name "pf_register_btn_cancel". Null input or fewer than three
            // parts returns 0.
            String[] multiString = packagePath.split("\\.", 3);
            if (multiString.length == 3) {
                return context.getResources().getIdentifier(multiString[2], multiString[1], context.getPackageName());
            }
        }
        return 0;
    }

    public static int[]getResouceArray(Context context, String packagePath){
        String[] multiString = packagePath.split("\\.", 3);
        if (multiString.length == 3) {
            Object obj = getResourceId(context,multiString[2],multiString[1]);
            if (obj == null){
                return new int[0];
            }
            return (int[]) obj;
        }
        return new int[0];
    }

    public static int getResource(Context context, String resID){
        String[] multiString = resID.split("\\.", 3);
        if (multiString.length == 3) {
            Object obj = getResourceId(context,multiString[2],multiString[1]);
            return obj == null?0:(int)obj;
        }
        return 0;
    }

    /**
     * Looks up the nested class <package>.R.<type> and returns the static value of field <name>.
     * The search stops at the first class whose name matches the type, even if the field is
     * absent, and any reflection error yields null.
     */
    private static Object getResourceId(Context context, String name, String type){
        String clazzName = context.getPackageName() + ".R";
        Object object = null;
        try {
            Class<?> _class = Class.forName(clazzName);
            Class<?>[] rClasses = _class.getClasses();
            for (Class<?> rClass: rClasses) {
                String rType = rClass.getSimpleName();
                if (rType.equals(type)) {
                    Field[] fields = rClass.getFields();
                    for (Field field: fields) {
                        if (field.getName().equals(name)) {
                            object = field.get(null);
                            break;
                        }
                    }
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Unlike getString, returns null for a null context, an empty name or an unresolved name
     * instead of attempting the lookup.
     */
    public static String getStringByIdentifier(Context context, String resID){
        String string = null;
        if (context != null && !TextUtils.isEmpty(resID)) {
            int identifier = getIdentifier(context, resID);
            if (identifier != 0) {
                string =  context.getResources().getString(identifier);
            }
        }
        return string;
    }

    /**
     * Prefixes "R.string." so callers pass only the bare name, and the string must exist in the
     * host package.
     */
    public static String getString(Context context, String resName) {
        return context.getString(getIdentifier(context, "R.string." + resName));
    }
}
