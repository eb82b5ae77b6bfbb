/*
 * Resolves resource ids from strings of the form "R.type.name", either with
 * Resources.getIdentifier in the app's package or by reflecting over the nested classes of that
 * package's R class. Malformed or unresolved input yields 0, null or an empty array, depending on
 * the method. getString is the exception: it passes the id straight to Context.getString.
 */
package com.xiaomi.mgp.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ResourceHelper {
    public static int getIdentifier(Context context, String resourceId) {
        if (resourceId == null) return 0;

        String defType = null;
        String name = null;
        // The limit of 3 keeps any further dots inside the name, and the first part is not
        // checked. "R.drawable.icon" gives type "drawable" and name "icon"; fewer than three parts
        // returns 0.
        String arr[] = resourceId.split("\\.", 3);
        if (arr.length == 3) {
            defType = arr[1];
            name = arr[2];
            return context.getResources().getIdentifier(name, defType, context.getPackageName());
        } else {
            return 0;
        }
    }

    /**
     * Suits array-valued fields such as those in R.styleable; a matching field that is not an
     * int[] makes the cast throw ClassCastException. Unlike getIdentifier, resourceId must not be
     * null here.
     */
    public static int[] getResouceArray(Context context, String resourceId) {
        String defType = null;
        String name = null;
        String arr[] = resourceId.split("\\.", 3);
        int[] resourceList;

        if (arr.length == 3) {
            defType = arr[1];
            name = arr[2];
            Object obj = getResourceId(context, name,defType);
            if (obj == null) {
                resourceList = new int[0];
            } else {
               resourceList = (int[]) obj;
            }
            return resourceList;
        } else {
            return resourceList = new int[0];
        }

    }

    /**
     * Reads the id straight from the R field by reflection instead of Resources.getIdentifier, and
     * returns 0 when the field is absent.
     */
    public static int getResource(Context context, String resourceId) {

        String defType = null;
        String name = null;
        String arr[] = resourceId.split("\\.", 3);
        int resourceIndex;

        if (arr.length == 3) {
            defType = arr[1];
            name = arr[2];
            Object obj = getResourceId(context, name, defType);
            if (obj == null) {
                resourceIndex =  0;
            } else {
                resourceIndex = (Integer)obj;
            }
            return resourceIndex;
        } else {
            return resourceIndex =  0;
        }

    }

    private static Object getResourceId(Context context, String name, String defType) {
        String packName = context.getPackageName();
        // Requires R to be compiled under the package name that the Context reports. Otherwise
        // Class.forName throws, the error is printed and null is returned.
        String classFullPath = packName + ".R";
        Class[] classArr;
        try {
            classArr = Class.forName(classFullPath).getClasses();
            for (Class cls : classArr) {
                if (cls.getSimpleName().equals(defType)) {
                    for (Field field : cls.getFields()) {
                        if (field.getName().equals(name)) {
                            // Fields of R's nested classes are static, so null is passed as the
                            // instance.
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
        return null;
    }

    public static String getString(Context context, String name) {
        // Takes a bare name such as "title". An unresolved name gives id 0, which
        // Context.getString rejects with Resources.NotFoundException.
        return context.getString(getIdentifier(context, "R.string." + name));
    }

    public static String getStringByIdentifier(Context context, String resId) {
        // Returns null for a null context, an empty id or an id that does not resolve.
        if (context == null || TextUtils.isEmpty(resId)) return null;

        // Expects the full "R.string.name" form, unlike getString, which takes only the name.
        int id = ResourceHelper.getIdentifier(context, resId);
        return id == 0 ? null : context.getResources().getString(id);
    }

}
