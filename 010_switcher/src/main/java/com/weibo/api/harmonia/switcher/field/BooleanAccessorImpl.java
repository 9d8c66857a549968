/*
 * Reads and writes switchers stored in a static Boolean field. Reads go through the shared type
 * check, while writes replace the field's value by reflection.
 */
package com.weibo.api.harmonia.switcher.field;

import com.weibo.api.harmonia.switcher.SwitcherState;

import java.lang.reflect.Field;

import org.apache.commons.lang3.BooleanUtils;

public class BooleanAccessorImpl extends AbstractAccessor<Boolean> {

    public Class<Boolean> targetType() {
        return Boolean.class;
    }

    @Override
    public SwitcherState getValue(Field field) throws IllegalAccessException {
        try {
            // The check guarantees a non-null Boolean, so isTrue here is a plain true test.
            Boolean value = this.getCheckFieldValue(field);
            if (BooleanUtils.isTrue(value)) {
                return SwitcherState.OPEN;
            }
            return SwitcherState.CLOSED;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (Throwable e) {
            // Wraps unexpected failures so the declared IllegalAccessException is the only
            // exception callers receive.
            IllegalAccessException illegalAccessException = new IllegalAccessException();
            illegalAccessException.initCause(e);
            throw illegalAccessException;
        }
    }

    @Override
    public void setValue(Field field, SwitcherState state) throws IllegalAccessException {
        try {
            // Writes the field directly, without going through getCheckFieldValue. A null state
            // throws NullPointerException, which is then wrapped.
            field.setAccessible(true);
            switch (state) {
            case OPEN:
                // The literal is boxed for the call and unboxed again by reflection for a
                // primitive boolean field, so either field type accepts it.
                field.set(null, true);
                break;
            case CLOSED:
                field.set(null, false);
                break;
            // Unreachable with the two current constants; a new constant would land here and leave
            // the field unchanged.
            default:
                break;
            }
        } catch (IllegalAccessException e) {
            throw e;
        } catch (Throwable e) {
            IllegalAccessException illegalAccessException = new IllegalAccessException();
            illegalAccessException.initCause(e);
            throw illegalAccessException;
        }
    }

}
