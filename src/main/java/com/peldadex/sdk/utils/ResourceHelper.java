/*
 * Resolves Android resource ids from dotted paths of the form prefix.type.name. It does this
 * either through Resources.getIdentifier or by reflecting over the nested classes of the generated
 * <package>.R class. getResource and getResouceArray take the reflection route, while
 * getStringByIdentifier tries the dotted path first and falls back to a plain string name.
 */
package com.peldadex.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

/**
 * 辅助工具类，获取对应资源ID等
 */

public class ResourceHelper {

	//获取当前资源的identifier
	public static int getIdentifier(Context context, String path) {
		int id = 0;
		if (path != null) {
			// split with limit 3 keeps further dots in the name, so "R.layout.a.b" gives type
			// "layout" and name "a.b". A path without two dots, or no match, yields 0.
			String[] arrays = path.split("\\.", 3);
			if (arrays.length == 3) {
				id = context.getResources().getIdentifier(arrays[2], arrays[1], context.getPackageName());
			}
		}
		return id;
	}

	//获取指定数组资源
	public static int[] getResouceArray(Context context, String path) {
		int[] id = new int[0];
		String[] arrays = path.split("\\.", 3);
		if(arrays.length == 3){
			Object temp = getResourceId(context, arrays[2], arrays[1]);
			if(temp == null){
				id = new int[0];
			}else{
				// The matching field must hold an int[]; a field of another type throws
				// ClassCastException here.
				id = (int[])temp;
			}
		}
		return id;
	}

	//通过反射机制,获取指定路径下所对应的资源
	public static int getResource(Context context, String path) {
		int id = 0;
		String[] arrays = path.split("\\.", 3);
		if(arrays.length == 3){
			Object temp = getResourceId(context, arrays[2], arrays[1]);
			if(temp == null){
				id = 0;
			}else{
				id = (Integer)temp;
			}
		}
		return id;
	}

	//反射获取Android的R对象
	private static Object getResourceId(Context context, String name, String type) {
		// The R class is found by the running package name, so it must live in that package. Every
		// failure is logged and gives null.
		String className = context.getPackageName() + ".R";
		try {
			Class<?> cls = Class.forName(className);
			for (Class<?> child : cls.getClasses()) {
				String simple = child.getSimpleName();
				if (simple.equals(type)) {
					for (Field field : child.getFields()) {
						String fieldName = field.getName();
						if (fieldName.equals(name)) {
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

	/**
	 * 根据values下的字符串名称来获取该字符串的值
	 * @param context
	 * @param name string的name
	 */
	public static String getStringByIdentifier(Context context, String name) {
		String result = null;
		if (context != null && !TextUtils.isEmpty(name)) {
			int id = getIdentifier(context, name);
			if (id == 0) {
				// A plain name such as "app_name" fails the dotted form and is then looked up
				// directly as a string resource.
				id = context.getResources().getIdentifier(name, "string", context.getPackageName());
			}
			if (id != 0) {
				result = context.getResources().getString(id);
			}
		}
		return result;
	}
}
