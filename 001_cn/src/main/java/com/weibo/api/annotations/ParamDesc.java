/*
 * Marks a method parameter with a description, whether it is required and an allowed range. It is
 * retained at runtime so it can be read by reflection. By default the texts are empty and the
 * parameter is not required.
 */
package com.weibo.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口参数说明：是否必须、取值范围（如 "int:0~1"），由参数校验和文档生成读取
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface ParamDesc {

	String desc() default "";

	boolean isRequired() default false;

	String range() default "";
}
