/*
 * Marker type for registry entries; the nested Sharable annotation is kept at runtime and is
 * passed down to subclasses of an annotated class.
 */
package com.weibo.graph.strategy;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface Strategy {

	@Inherited
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    @Documented
	public @interface Sharable{}
	
}
