/*
 * Holds the event name and the two tip strings that the reporting beans share, and flattens a bean
 * into a map of strings by reflection. toMap reads the fields declared on the runtime class first,
 * then those on its direct superclass. Each key is taken from the field's ParamsName annotation
 * when present, otherwise from the field name. LoginBean fills these fields from its builder in
 * its constructor before toMap is called.
 */
package com.peldadex.sdk.bean;

import android.text.TextUtils;

import com.peldadex.sdk.ParamsName;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BaseEntity {

    private String event;

    /**
     * Reported under the key ref_tip rather than the field name.
     */
    @ParamsName("ref_tip")
    private String refTip;

    private String tip;

    public String getEvent() {
        return event;
    }

    public String getRefTip() {
        return refTip;
    }

    public String getTip() {
        return tip;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setRefTip(String refTip) {
        this.refTip = refTip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    /**
     * Only two class levels are read, the runtime class and its direct superclass, so fields of
     * any class further up are left out. Values are stored as String.valueOf text, so an int field
     * holding -9999 yields "-9999", while null fields are skipped.
     */
    public Map<String, Object> toMap() {
        //类的字节码文件
        Class<? extends BaseEntity> aClass = this.getClass();
        Class<?> superClass = aClass.getSuperclass();
        //获取到这个类的所有属性对象
        Field[] subFields = aClass.getDeclaredFields();
        Field[] superFields = superClass.getDeclaredFields();

        Map<String, Object> map = Collections.emptyMap();
        // If the runtime class declares no fields, the shared immutable empty map is returned and
        // the superclass fields are never read.
        if (subFields == null || subFields.length == 0) {
            return map;
        }
        map = new HashMap<>();
        try {
            for (Field subField : subFields) {
                // Subclass fields are private, so access must be enabled before get.
                subField.setAccessible(true);//设置属性可访问
                Object o = subField.get(this);
                if(o == null){
                    continue;
                }
                ParamsName paramsName = subField.getAnnotation(ParamsName.class);
                String name = paramsName == null ? subField.getName() : paramsName.value();
                if (subField.get(this) != null) {
                    map.put(name, String.valueOf(subField.get(this)));
                } else {
                    map.put(name, "null");
                }
            }
            for (Field field : superFields) {
                if (field.get(this) == null) {
                    continue;
                }
                field.setAccessible(true);
                ParamsName paramsName = field.getAnnotation(ParamsName.class);
                String name = paramsName == null ? field.getName() : paramsName.value();
                // The event value is kept out of the map, while tip and ref_tip stay in it.
                if (TextUtils.equals(name, "event")) {
                    continue;
                }
                if (field.get(this) != null) {
                    map.put(name, String.valueOf(field.get(this)));
                } else {
                    map.put(name, "null");
                }
            }
        } catch (IllegalAccessException e) {
            // On an access failure the map built so far is returned, which may be partial.
            e.printStackTrace();
        }
        return map;
    }
}
