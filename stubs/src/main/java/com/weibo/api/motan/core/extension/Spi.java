// Stand-in for the RPC framework's @Spi: a small working replacement written from the project's callers.
package com.weibo.api.motan.core.extension;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an interface whose implementations ExtensionLoader loads by name from
 * META-INF/services/&lt;interface name&gt;.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Spi {

	Scope scope() default Scope.PROTOTYPE;
}
