/*
 * Field-only annotation kept at runtime so that reflection can read value() as the reported key.
 */
package com.peldadex.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 埋点字段上报时使用的参数名；BaseEntity.toMap 通过反射读取，未标注的字段用字段名。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParamsName {
    String value();
}
