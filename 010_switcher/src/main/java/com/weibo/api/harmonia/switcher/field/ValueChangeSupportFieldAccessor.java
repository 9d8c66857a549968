/*
 * Reads and writes switchers stored in a static ValueChangeSupport<Boolean> field. It changes the
 * held value through the object's own getValue and setValue rather than replacing the field.
 */
package com.weibo.api.harmonia.switcher.field;

import com.weibo.api.harmonia.switcher.SwitcherState;
import com.weibo.platform.commons.events.ValueChangeSupport;

import java.lang.reflect.Field;

import org.apache.commons.lang3.BooleanUtils;

/**
 * 对com.weibo.platform.commons.events.ValueChangeSupport 类型的支持。
 * 
 * 
 */
public class ValueChangeSupportFieldAccessor extends AbstractAccessor<ValueChangeSupport<Boolean>> {

    @Override
    public Class<ValueChangeSupport<Boolean>> targetType() {
        @SuppressWarnings({ "unchecked", "rawtypes" })
        Class<ValueChangeSupport<Boolean>> clazz = (Class) ValueChangeSupport.class;
        return clazz;
    }

    @Override
    public SwitcherState getValue(Field field) throws IllegalAccessException {
        try {
            ValueChangeSupport<Boolean> value = this.getCheckFieldValue(field);
            // A null inner value is reported separately from a null field, which
            // getCheckFieldValue already rejects.
            Boolean booleanValue = value.getValue();
            if (booleanValue == null) {
                // ValueChangeSupport 还没有被初始化
                throw new IllegalAccessException("field " + field + " not initialized");
            }
            // isTrue on a non-null Boolean is a plain true test.
            if (BooleanUtils.isTrue(booleanValue)) {
                return SwitcherState.OPEN;
            } else {
                return SwitcherState.CLOSED;
            }
        } catch (IllegalAccessException e) {
            throw e;
        } catch (Throwable throwable) {
            IllegalAccessException exception = new IllegalAccessException("failed to get switcher value on field "
                    + field);
            exception.initCause(throwable);
            throw exception;
        }
    }

    @Override
    public void setValue(Field field, SwitcherState state) throws IllegalAccessException {
        boolean accessible = field.isAccessible();
        // Accessibility is restored in the finally block; the nested getCheckFieldValue also saves
        // and restores its own view.
        field.setAccessible(true);
        try {
            ValueChangeSupport<Boolean> value = this.getCheckFieldValue(field);
            // A null state makes the switch throw NullPointerException, which is wrapped below.
            switch (state) {
            case OPEN:
                value.setValue(true);
                break;
            case CLOSED:
                value.setValue(false);
                break;
            // Unreachable with the two current constants.
            default:
                throw new IllegalAccessException("");
            }
        } catch (IllegalAccessException e) {
            throw e;
        } catch (Throwable throwable) {
            IllegalAccessException exception = new IllegalAccessException("failed to get switcher value on field "
                    + field);
            exception.initCause(throwable);
            throw exception;
        } finally {
            field.setAccessible(accessible);
        }

    }

}
