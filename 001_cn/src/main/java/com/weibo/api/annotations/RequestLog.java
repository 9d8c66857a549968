/*
 * Runtime method annotation that selects a RequestLogParameterEscaper class. The default,
 * NullLogFilter, returns each value unchanged and ignores the key, so no parameter is altered
 * unless another escaper is named.
 */
package com.weibo.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface RequestLog {

	Class<? extends RequestLogParameterEscaper> escaper() default NullLogFilter.class;
	
	public static final class NullLogFilter implements RequestLogParameterEscaper {

		@Override
		public String escape(String key, String value) {
			return value;
		}
	}
}
