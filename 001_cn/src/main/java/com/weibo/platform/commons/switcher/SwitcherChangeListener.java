/*
 * Listener for Boolean switcher value changes; it adds no methods of its own.
 */
package com.weibo.platform.commons.switcher;

import com.weibo.platform.commons.events.ValueChangeListener;

public interface SwitcherChangeListener extends ValueChangeListener<Boolean> {
}
