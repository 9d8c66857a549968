/*
 * Runtime annotation for methods or types that gives a name, a ProfileType (API by default) and a
 * slowThreshold that defaults to 200.
 */
package com.weibo.api.annotations;

import com.weibo.api.commons.profile.ProfileType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface Profile {
	
	String name() default "";
	
	ProfileType type() default ProfileType.API;
	
	long slowThreshold() default 200;
}
