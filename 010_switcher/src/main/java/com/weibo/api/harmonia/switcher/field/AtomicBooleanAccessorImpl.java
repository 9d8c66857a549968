/*
 * Reads and writes switchers stored in a static AtomicBoolean field, changing the existing object
 * in place rather than replacing the field's value.
 */
package com.weibo.api.harmonia.switcher.field;

import com.weibo.api.harmonia.switcher.SwitcherState;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

public class AtomicBooleanAccessorImpl extends AbstractAccessor<AtomicBoolean> {

    public Class<AtomicBoolean> targetType() {
        return AtomicBoolean.class;
    }

    @Override
    public SwitcherState getValue(Field field) throws IllegalAccessException {
        try {
            // getCheckFieldValue has already rejected null and non-AtomicBoolean values, so the
            // cast cannot fail.
            Object value = this.getCheckFieldValue(field);
            boolean state = ((AtomicBoolean) value).get();
            // The primitive is boxed for the comparison, so this is true exactly when the flag is
            // set.
            if (state == Boolean.TRUE) {
                return SwitcherState.OPEN;
            }
            return SwitcherState.CLOSED;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (Throwable e) {
            IllegalAccessException illegalAccessException = new IllegalAccessException();
            illegalAccessException.initCause(e);
            throw illegalAccessException;
        }
    }

    @Override
    public void setValue(Field field, SwitcherState state) throws IllegalAccessException {
        try {
            Object value = this.getCheckFieldValue(field);
            // A null state takes the else branch and closes the switcher.
            if (state == SwitcherState.OPEN) {
                ((AtomicBoolean) value).set(true);
            } else {
                ((AtomicBoolean) value).set(false);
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
