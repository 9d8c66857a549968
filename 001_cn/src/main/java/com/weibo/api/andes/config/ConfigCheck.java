/*
 * Checks that a configuration map holds a value for every key named by the nested enum, and fails
 * at the first missing one. Each missing key is printed, logged with its group id and turned into
 * a ConfigKvException, so the loop never reports more than one gap per call.
 */
package com.weibo.api.andes.config;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.Map;

public class ConfigCheck {
	
	/**
	 * Each constant's name is the exact map key looked up, so renaming a constant changes which
	 * key is required; only a null value fails, and an empty string passes.
	 */
	private enum configKey{index,
							IDC_URL_TC_SLAVE,
							minPoolSize,
							maxConnectionAge,
							   idField,
							   driverClass,
							   idleConnectionTestPeriod,
							   maxIdleTime,
							   acquireRetryAttempts,
							   dbNamePrefix,
							   IDC_URL_TC_MASTER,
							   IDC_URL_YF_SLAVE,
							   maxPoolSize,
							   dbCount,
							   type,
							   IDC_URL_YF_MASTER,
							   dbSplitStrategy,
							   primary,
							   minRange,
							   username,
							   dbSplitField,
							   tableNamePrefix,
							   maxRange,
							   tableSplitStrategy,
							   fieldsName,
							   fieldsType,
							   ports,
							   keyField,
							   password,
							   tableCount,
							   tableSplitField,
							   acquireRetryDelay,
							   breakAfterAcquireFailure
							};

	private void configMissLog(String key, String groupId) throws ConfigKvException {
		System.out.println(key + "," + groupId);
		ApiLogger.error("config error:" + key + "," + groupId);
		// VintageConfigManager.init rethrows only when the message equals this exact text, so
		// changing it would make init swallow the error.
		throw new ConfigKvException("config kv error!");
	}

	public void checkConfigKey(Map<String, String> configMap, String groupId)
			throws ConfigKvException {
		String key = "";
		
		for(configKey k : configKey.values()){
			key = configMap.get(String.valueOf(k));
			if (null == key) {
				configMissLog(String.valueOf(k), groupId);
			}
		}
	}
}
