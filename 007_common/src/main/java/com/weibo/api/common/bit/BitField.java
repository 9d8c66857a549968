package com.weibo.api.common.bit;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标记 BitStorage 类中标量字段，以 offset 和 length 定位标量字段的数据在 bit set 中的位置
 *
 */
@Documented
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface BitField {

    /**
     * bit set 起始位置
     */
    public int offset();

    /**
     * bit set 长度
     */
    public int length();

}
