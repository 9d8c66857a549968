/*
 * Keeps a method's SQL template at runtime, with {TABLENAME}, $name paths and --for loops as
 * TouristFollowingDao writes them.
 */
package cn.galvevio.api.data.dao.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Sql {

    String value();
}
