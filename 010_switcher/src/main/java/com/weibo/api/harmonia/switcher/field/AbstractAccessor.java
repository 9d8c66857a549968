/*
 * Base for the type-specific field accessors. It logs each accessor's target type when the
 * accessor is created, and it offers a shared read of a static field's value that checks the value
 * is non-null and of the target type.
 */
package com.weibo.api.harmonia.switcher.field;

import java.lang.reflect.Field;
import java.text.MessageFormat;

import org.apache.commons.lang3.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAccessor<T> implements FieldAccessor<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractAccessor.class);

    protected AbstractAccessor() {
        // Called from the constructor before subclass fields are initialized, so targetType must
        // not rely on instance state.
        Class<T> targetType = this.targetType();
        LOGGER.info("loading FieldAccessor " + this.getClass().getName() + ", expected targetType is "
                + targetType.getName());
    }

    /**
     * 验证field的类型是否正确，并返回field的值
     * 
     * @param field
     * @return
     * @throws IllegalAccessException
     */
    @SuppressWarnings("unchecked")
    protected T getCheckFieldValue(Field field) throws IllegalAccessException {
        boolean accessible = field.isAccessible();
        field.setAccessible(true);
        try {
            // The null receiver means only static fields can be read; SwitcherCollector skips
            // non-static fields.
            Object value = field.get(null);
            if (value == null || !ClassUtils.isAssignable(value.getClass(), this.targetType())) {
                String message = MessageFormat.format(
                        "accessor ({0}) expect field (type={1}) but got field (type={2}, value={3})", this.getClass()
                                .getName(), this.targetType(), field, value);
                throw new IllegalAccessException(message);
            }
            return (T) value;
        } finally {
            // Restores the prior accessibility even when the type check throws.
            field.setAccessible(accessible);
        }
    }

}
