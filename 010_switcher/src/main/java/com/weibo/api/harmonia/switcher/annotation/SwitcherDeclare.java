package com.weibo.api.harmonia.switcher.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 配置开关
 * 
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface SwitcherDeclare {

    /**
     * 开关的唯一的ID
     * 
     * @return
     */
    String id();

    /**
     * 开关的英文名
     * 
     * @return
     */
    String name() default "";

    /**
     * 开关的注释用以描述功能，或者其他一些临时想说的信息
     * 
     * @return
     */
    String comment() default "";

}
