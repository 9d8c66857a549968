/*
 * Loads global flags once at class initialization: intranet mode, stress-test mode and a version
 * number. When global.properties is on the classpath the values come from it and the loaded
 * properties are kept for later lookups; otherwise they come from a ConfigLoader, and lookups are
 * delegated to it. The flags are plain static fields with setters, so later calls overwrite what
 * loading set.
 */
package com.weibo.api;

import com.weibo.platform.commons.conf.ConfigLoader;
import com.weibo.platform.commons.conf.ConfigLoaderFactory;

import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.math.NumberUtils;

public class ApiEnv {

	public static final String GLOBAL_CONFIG_FILE = "global.properties";
	public static final String INTRANT_MODE_KEY = "global.intrant_mode";
	public static final String STRESS_TEST_MODE_KEY = "global.stress_test_mode";
	public static final String VERSION_KEY = "global.version";
	public static final String DEFAULT_VERSION_KEY = "global.default_version";

	/**
	 * These defaults remain for any flag not yet assigned when loading throws.
	 */
	private static boolean ISINTRANETMODE = false;
	private static boolean ISSTRESSTESTMODE = false;
	private static int VERSION = 0;
	/**
	 * Set once the classpath file is found, before it loads; getProperty reads from it whenever it
	 * is non-null.
	 */
	private static Properties properties = null;

	static {
		try {
			InputStream in = ApiEnv.class.getClassLoader().getResourceAsStream(GLOBAL_CONFIG_FILE);
			if (in != null) {

				properties = new Properties();
				properties.load(in);
				String intranetmode = properties.getProperty(INTRANT_MODE_KEY);

				// Only the text true, in any case, turns the flag on; on this file path a missing
				// key leaves intranet mode off, unlike the ConfigLoader path below.
				if ("true".equalsIgnoreCase(intranetmode))
					ISINTRANETMODE = true;
				String stressTestMode = properties.getProperty(STRESS_TEST_MODE_KEY);
				if ("true".equalsIgnoreCase(stressTestMode)) {
					ISSTRESSTESTMODE = true;
				} else {
					ISSTRESSTESTMODE = false;
				}
				String version = properties.getProperty(VERSION_KEY);

				// A missing or non-numeric version falls back to 4; for example null or abc give
				// 4, and 7 gives 7.
				VERSION = NumberUtils.toInt(version, 4);
				System.out.println("find global config file:" + GLOBAL_CONFIG_FILE);

			} else {

				System.out.println("use configloader");
				ConfigLoader configLoader = ConfigLoaderFactory.getConfigLoader(false);
				String intranetMode = configLoader.getProperty(INTRANT_MODE_KEY);
				// without an explicit setting, intranet mode is on
				if (intranetMode == null) {
					ISINTRANETMODE = true;
				} else {
					ISINTRANETMODE = "true".equalsIgnoreCase(intranetMode);
				}
				String stressTestMode = configLoader.getProperty(STRESS_TEST_MODE_KEY);
				if ("true".equalsIgnoreCase(stressTestMode)) {
					ISSTRESSTESTMODE = true;
				} else {
					ISSTRESSTESTMODE = false;
				}
				String version = configLoader.getProperty(VERSION_KEY);
				VERSION = NumberUtils.toInt(version, 4);
			}

			System.out.println("isIntranetMode:" + ISINTRANETMODE);
			System.out.println("isStressTestMode:" + ISSTRESSTESTMODE);
		} catch (Exception e) {
			System.out.println("init global config error:" + e.getMessage());
		}
	}

	public static boolean isIntranetMode() {
		return ISINTRANETMODE;
	}

	public static void setIntranetMode(boolean isIntranetMode) {
		System.out.println("set IntranetMode mode:" + isIntranetMode);
		ISINTRANETMODE = isIntranetMode;
	}

	public static boolean isStressTestMode() {
		return ISSTRESSTESTMODE;
	}

	public static void setStressTestMode(boolean isStressTestMode) {
		System.out.println("set StressTestMode mode:" + isStressTestMode);
		ISSTRESSTESTMODE = isStressTestMode;
	}

	@Deprecated
	public static int getVersion() {
		return VERSION;
	}

	@Deprecated
	public static void setVersion(int version) {
		VERSION = version;
	}

	@Deprecated
	public static String getProperty(String key) {
		// Reads from the loaded file when it was found, else from the default ConfigLoader; with
		// the file, an absent key yields null.
		if (properties != null) {
			return properties.getProperty(key);
		} else {
			return ConfigLoaderFactory.getConfigLoader().getProperty(key);
		}
	}
	
	@Deprecated
    public static String getProperty(String key, String defaultStr) {
        if (properties != null) {
            // Same source choice as above; with the file, defaultStr is returned when the key is
            // absent.
            return properties.getProperty(key, defaultStr);
        } else {
            return ConfigLoaderFactory.getConfigLoader().getProperty(key, defaultStr);
        }
    }
}
