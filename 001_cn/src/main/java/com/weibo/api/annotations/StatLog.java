/*
 * Runtime method annotation with a required id and an opType that defaults to -1.
 */
package com.weibo.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface StatLog {

	String id();
	
	int opType() default -1;
}
