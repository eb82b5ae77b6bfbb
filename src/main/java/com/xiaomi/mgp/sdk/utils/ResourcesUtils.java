/*
 * Resolves Android resource IDs from names at run time. The typed helpers pass a fixed resource
 * type and a bare name to Resources.getIdentifier for the app's own package. The dotted form
 * "R.type.name" is instead resolved by reflecting over the nested classes of that package's
 * generated R class. Lookups that find nothing yield 0.
 */
package com.xiaomi.mgp.sdk.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourcesUtils {

    public static int getAnimId(Context context, String s) {
        return getResourceIdentifier(context, s, "anim");
    }

    public static int getColorId(Context context, String s) {
        return getResourceIdentifier(context, s, "color");
    }

    public static int getDrawableId(Context context, String s) {
        return getResourceIdentifier(context, s, "drawable");
    }

    /**
     * Needs exactly three dot-separated parts, and the limit of 3 keeps any further dots inside
     * the name. So "R.drawable.icon" looks up name "icon" of type "drawable", while "icon" or null
     * gives 0.
     */
    private static int getIdentifier(Context context, String s) {
        String names[] = null;

        if (s != null) {
            names = s.split("\\.", 3);
        }

        if (names != null && names.length == 3) {
            return context.getResources().getIdentifier(names[2], names[1], context.getPackageName());
        } else
            return 0;
    }

    public static int getLayoutId(Context context, String s) {
        return getResourceIdentifier(context, s, "layout");
    }

    /**
     * Loads "<package>.R", finds the nested class whose simple name equals className and reads the
     * static value of the public field named resName. It returns null when nothing matches or
     * reflection throws.
     */
    private static Object getResourceId(Context context, String resName, String className) {
        String fullClassName = context.getPackageName() + ".R";
        Object resDraw = null;
        try {
            Class<?> cls = Class.forName(fullClassName);
            Class<?>[] classes = cls.getClasses();

            for (Class<?> cp : classes) {
                String clsName = cp.getSimpleName();
                if (clsName.equals(className))
                    for (Field field : cp.getFields()) {
                        String fileName = field.getName();
                        if (fileName.equals(resName)) {
                            resDraw = field.get(null);
                        }
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resDraw;
    }

    /**
     * s must not be null. "R.layout.main" is resolved through field "main" of R.layout and
     * unboxed; input without three parts, or a name that is not found, gives 0.
     */
    public static int getResourceIdentifier(Context context, String s) {
        String names[] = s.split("\\.", 3);
        if (names.length == 3) {
            Object resId = getResourceId(context, names[2], names[1]);
            return resId == null ? 0 : (Integer) resId;
        } else {
            return 0;
        }
    }

    private static int getResourceIdentifier(Context context, String s, String s1) {
        return context.getResources().getIdentifier(s, s1, context.getPackageName());
    }

    /**
     * getStringId returns 0 for an unknown name, and Resources.getString(0) then throws
     * Resources.NotFoundException rather than returning null.
     */
    public static String getString(Context context, String s) {
        int i = getStringId(context, s);
        return context.getResources().getString(i);
    }

    public static int getStringId(Context context, String s) {
        return getResourceIdentifier(context, s, "string");
    }

    public static int getStyleId(Context context, String s) {
        return getResourceIdentifier(context, s, "style");
    }

    public static int getViewId(Context context, String s) {
        return getResourceIdentifier(context, s, "id");
    }

}
