package cn.galvevio.api.data.dao.util;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

/**
 * 从库失效检查。开关打开时，取不到连接的从库在 INVALID_PERIOD 内不再参与读请求的轮选；
 * 开关关闭时不记录、不剔除。开关由 JDBCSwitcherChangeListener 设置，默认关闭。
 */
public class InvalidDBCheck {

	/**
	 * A slave that failed stays out of the rotation this long (ms), then gets tried again.
	 */
	private static final long INVALID_PERIOD = 10 * 1000L;

	/**
	 * Read on every slave pick without a lock; volatile makes a change seen by every thread.
	 */
	private static volatile boolean switcher = false;

	/**
	 * Failed data source -> time (ms) it was marked.
	 */
	private static final Map<DataSource, Long> invalids = new ConcurrentHashMap<DataSource, Long>();

	public static void setSwitcher(boolean open) {
		switcher = open;
		if (!open) {
			// Clearing on close means turning the switcher on again starts with every slave back
			// in rotation.
			invalids.clear();
		}
	}

	/**
	 * Records that the data source failed to give a connection; ignored while the switcher is off.
	 */
	static void markInvalid(DataSource dataSource) {
		if (switcher && dataSource != null) {
			invalids.put(dataSource, System.currentTimeMillis());
			ApiLogger.warn("InvalidDBCheck: data source marked invalid for " + INVALID_PERIOD + "ms, " + dataSource);
		}
	}

	/**
	 * True while the switcher is on and the data source failed less than INVALID_PERIOD ago.
	 */
	static boolean isInvalid(DataSource dataSource) {
		if (!switcher) {
			return false;
		}
		Long markTime = invalids.get(dataSource);
		if (markTime == null) {
			return false;
		}
		// Example: marked at 1000 ms, held out through 10999 ms, tried again from 11000 ms.
		if (System.currentTimeMillis() - markTime >= INVALID_PERIOD) {
			// The stale mark is dropped here, so a slave that keeps working is not checked against
			// an old time.
			invalids.remove(dataSource);
			return false;
		}
		return true;
	}
}
