/*
 * Singleton listener that logs a boolean switcher's old and new values and passes the new value to
 * InvalidDBCheck.setSwitcher. The instance is created when the class loads and is returned by
 * getInstance.
 */
package cn.galvevio.api.data.dao.util;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.platform.commons.events.ValueChangeEvent;
import com.weibo.platform.commons.switcher.SwitcherChangeListener;

public class JDBCSwitcherChangeListener implements SwitcherChangeListener {
    private static JDBCSwitcherChangeListener instance = new JDBCSwitcherChangeListener();
    public static JDBCSwitcherChangeListener getInstance(){
        return instance;
    }
    @Override
    public void onValueChange(ValueChangeEvent<Boolean> switcher) {
        ApiLogger.info("Invalid JDBCSwitcherChangeListener.onValueChange old:"+switcher.getOldValue()+",new:"+switcher.getNewValue());
        InvalidDBCheck.setSwitcher(switcher.getNewValue());
    }

}
