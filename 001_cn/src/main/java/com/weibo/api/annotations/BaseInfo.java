/*
 * Runtime-retained method annotation that carries per-API metadata used for documentation,
 * authentication and rate limiting. cate, idx, desc and status have no default, so every use must
 * supply them. The nested classes supply the defaults for the class-valued members.
 */
package com.weibo.api.annotations;

import com.weibo.api.auth.AuthType;
import com.weibo.api.auth.limit.RateLimitService;
import com.weibo.api.auth.limit.ResLimitService;
import com.weibo.api.core.model.AuthUser;
import com.weibo.api.core.service.MblogAuth;
import com.weibo.api.enumerations.ApiStatus;
import com.weibo.api.enumerations.Category;
import com.weibo.api.enumerations.ClazzPackage;
import com.weibo.api.enumerations.DataTypes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.servlet.http.HttpServletRequest;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface BaseInfo {

	ClazzPackage clazz() default ClazzPackage.BASEAPI;

	Category cate();
	
	int idx();
	
	String desc();
	
	AuthType needAuth() default AuthType.OPTION;
	
	boolean skipAuthSource() default false;
	
	RateLimitService.RateLimit rateLimit() default RateLimitService.RateLimit.USER_IP;
	
	ResLimitService.ResLimit resLimit() default ResLimitService.ResLimit.RES;
	
	String apiLimit() default "";
	
	// Must name a RateLimitCalculator implementation. The default always returns 1, whatever the
	// request or user.
	Class<? extends RateLimitCalculator> limitCalculator() default DefaultCalculator.class;
	
	String rootLabel() default "";
	
	Class responseClass() default DefaultClass.class;

	DataTypes responseType() default DataTypes.STRING;
	
	String sampleDoc() default "";
	
	String[] errorCodes() default {};
	
	String[] cautions() default {};
	
	ApiStatus status();
	
	// Returns a flat 1 for every call and ignores all three arguments.
	final class DefaultCalculator implements RateLimitCalculator {

		@Override
		public int calculate(HttpServletRequest request,
				MblogAuth mblogAuth, AuthUser user) {
			return 1;
		}
	}
	
	// Empty placeholder that serves as the responseClass default, because an annotation member
	// cannot default to null.
	final class DefaultClass {
		
	}
}
