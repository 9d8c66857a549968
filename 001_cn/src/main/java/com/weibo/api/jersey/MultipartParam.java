/*
 * Declares an annotation kept at runtime, so reflection can read it, on parameters, methods and
 * fields, with one required string value.
 */
package com.weibo.api.jersey;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MultipartParam {
    String value();
}
