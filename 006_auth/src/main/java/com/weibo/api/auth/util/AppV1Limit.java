/*
 * Loads a whitelist of app keys from a classpath text file once, when the class initializes, and
 * answers membership queries against it. If the file is missing or cannot be read, the error is
 * logged and the set stays empty, so every lookup returns false.
 */
package com.weibo.api.auth.util;

import cn.galvevio.api.commons.util.ApiLogger;

import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * 对V1白名单的检查
 */
public class AppV1Limit {
	
	private static final Set<String> appkeys = new HashSet<String>();
	
	public static final String APP_KEYS_FILE = "app_V1_appkeys.txt";
	
	static {
		try {
			URL file = AppV1Limit.class.getClassLoader().getResource(APP_KEYS_FILE);
			if (file == null) {
				ApiLogger.warn("can not load V1 appkeys from file "+APP_KEYS_FILE);
			} else {
				List<String> keys = IOUtils.readLines(file.openStream());
				int count = 0;
				for (String key : keys) {
					// Only lines whose first character is '#' count as comments; the check runs
					// before trimming.
					if (key.startsWith("#")) {
						continue ;
					}
					key = key.trim();
					// Blank or whitespace-only lines are skipped, so they are neither stored nor
					// counted.
					if (key.length() == 0) {
						continue ;
					}
					appkeys.add(key);
					count ++;
				}
				ApiLogger.info("load "+count+" appkey from file:"+file.getFile());
			}
		} catch (Exception e) {
			ApiLogger.error("load appkeys error:", e);
		}
	}
	
	/**
	 * 检查是否存在于V1应用白名单中
	 * @param appKey
	 * @return
	 */
	public static boolean contains(String appKey) {
		// An exact, case-sensitive match against the trimmed keys from the file.
		return appkeys.contains(appKey);
	}
	
}
