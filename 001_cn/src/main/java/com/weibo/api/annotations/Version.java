/*
 * Runtime annotation that tags a type with an ApiVersion. The value is required and has no
 * default.
 */
package com.weibo.api.annotations;

import com.weibo.api.ApiVersion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Version {
	
	ApiVersion value();
}
