// Stand-in for the RPC framework's @SpiMeta: a small working replacement written from the project's callers.
package com.weibo.api.motan.core.extension;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The name an extension is looked up by; without it the simple class name is used.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SpiMeta {

	String name() default "";
}
