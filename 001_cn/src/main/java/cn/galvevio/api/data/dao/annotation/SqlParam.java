/*
 * Names a method parameter at runtime so an @Sql template can refer to it, e.g. $tourist for
 * @SqlParam("tourist").
 */
package cn.galvevio.api.data.dao.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface SqlParam {

    String value();
}
