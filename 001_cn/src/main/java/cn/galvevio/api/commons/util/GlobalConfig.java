/*
 * Loads global.properties once, when the class is initialized, and answers lookups in which a
 * system property of the same name wins over the file, with values trimmed. Two settings are read
 * at startup into static fields: the intranet mode flag and a set of uids to monitor. A missing or
 * unreadable file leaves an empty Properties, so the flag falls back to false and the set to
 * empty.
 */
package cn.galvevio.api.commons.util;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 全局配置，读取classpath下的global.properties；同名的系统属性(-Dkey=value)优先。
 * <p>
 * global.intrant_mode: intranet mode, which adds the internal fields to the output.
 * global.monitor_uids: comma separated uids whose counter changes are logged.
 */
public class GlobalConfig {

	private static final String GLOBAL_CONFIG_FILE = "global.properties";
	private static final String INTRANT_MODE_KEY = "global.intrant_mode";
	private static final String MONITOR_UIDS_KEY = "global.monitor_uids";

	/**
	 * Must stay above the fields that call getProperty: static initializers run in text order, and
	 * a field placed before this one would see properties still null.
	 */
	private static final Properties properties = loadProperties();

	public static boolean isIntranetMode = "true".equalsIgnoreCase(getProperty(INTRANT_MODE_KEY));

	private static final Set<Long> monitorUids = parseUids(getProperty(MONITOR_UIDS_KEY));

	public static boolean isMonitorUid(long uid) {
		return monitorUids.contains(uid);
	}

	/**
	 * The system property wins over the file; null when neither has the key.
	 */
	static String getProperty(String key) {
		String value = System.getProperty(key);
		if (value == null) {
			value = properties.getProperty(key);
		}
		return value == null ? null : value.trim();
	}

	private static Properties loadProperties() {
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = GlobalConfig.class.getClassLoader().getResourceAsStream(GLOBAL_CONFIG_FILE);
			if (in != null) {
				props.load(in);
			} else {
				ApiLogger.warn("GlobalConfig: " + GLOBAL_CONFIG_FILE + " not found on the classpath, defaults used");
			}
		} catch (Exception e) {
			ApiLogger.error("GlobalConfig: failed to read " + GLOBAL_CONFIG_FILE, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// nothing left to do
				}
			}
		}
		return props;
	}

	private static Set<Long> parseUids(String value) {
		if (StringUtils.isBlank(value)) {
			return Collections.emptySet();
		}
		Set<Long> uids = new HashSet<Long>();
		for (String uid : StringUtils.split(value, ",")) {
			// Text that is not a number becomes 0 and is dropped with a warning, as negative ids
			// are, so "12, x,-3" keeps only 12.
			long id = NumberUtils.toLong(uid.trim(), 0L);
			if (id > 0) {
				uids.add(id);
			} else {
				ApiLogger.warn("GlobalConfig: bad uid in " + MONITOR_UIDS_KEY + ": " + uid);
			}
		}
		return Collections.unmodifiableSet(uids);
	}
}
