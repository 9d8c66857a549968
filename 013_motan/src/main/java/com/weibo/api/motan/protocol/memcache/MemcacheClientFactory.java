/*
 * Serves as the memcache ClientFactory extension. It builds a VikaCacheClient, copies each
 * memcache option found in the URL into it, and then calls init. An int option is applied only
 * when it is above zero, and a boolean option only when the URL yields non-null. Anything else
 * keeps the client's own default, not the McExtURLParamType defaults.
 */
package com.weibo.api.motan.protocol.memcache;

import cn.galvevio.api.commons.cache.driver.VikaCacheClient;

import com.weibo.api.motan.config.memcache.McExtURLParamType;
import com.weibo.api.motan.core.extension.SpiMeta;
import com.weibo.api.motan.rpc.URL;
import com.weibo.api.motan.rpc.URLParamType;

@SpiMeta(name = "memcache")
public class MemcacheClientFactory implements ClientFactory<VikaCacheClient> {

	/**
	 * Fallback for int lookups. A missing, zero or negative value is treated as not configured.
	 */
	private static int invalidIntConfigValue = 0;
	
	@Override
	public VikaCacheClient create(URL url) {
		VikaCacheClient cacheClient = new VikaCacheClient();
		initConfig(cacheClient, url);
		cacheClient.init();
		return cacheClient;
	}

	private void initConfig(VikaCacheClient cacheClient, URL url) {
		cacheClient.setServerPort(url.getServerPortStr());

		int minSpareConnections = url.getIntParameter(
				McExtURLParamType.minSpareConnections.getName(), invalidIntConfigValue);
		if (minSpareConnections > invalidIntConfigValue) {
			cacheClient.setMinSpareConnections(minSpareConnections);
		}

		int maxSpareConnections = url.getIntParameter(
				McExtURLParamType.maxSpareConnections.getName(), invalidIntConfigValue);
		if (maxSpareConnections > invalidIntConfigValue) {
			cacheClient.setMaxSpareConnections(maxSpareConnections);
		}

		// A null result skips the setter, which leaves the client's own setting in place.
		Boolean primitiveAsString = url.getBooleanParameter(McExtURLParamType.primitiveAsString
				.getName());
		if (primitiveAsString != null) {
			cacheClient.setPrimitiveAsString(primitiveAsString);
		}

		int compressThreshold = url.getIntParameter(
				McExtURLParamType.compressThreshold.getName(), invalidIntConfigValue);
		if (compressThreshold > invalidIntConfigValue) {
			cacheClient.setCompressThreshold(compressThreshold);
		}

		Boolean compressEnable = url.getBooleanParameter(McExtURLParamType.compressEnable.getName());
		if (compressEnable != null) {
			cacheClient.setCompressEnable(compressEnable);
		}

		Boolean consistentHashEnable = url.getBooleanParameter(McExtURLParamType.consistentHashEnable
				.getName());
		if (consistentHashEnable != null) {
			cacheClient.setConsistentHashEnable(consistentHashEnable);
		}

		Boolean failover = url.getBooleanParameter(McExtURLParamType.failover.getName());
		if (failover != null) {
			cacheClient.setFailover(failover);
		}

		int maxBusyTime = url.getIntParameter(McExtURLParamType.maxBusyTime.getName(), invalidIntConfigValue);
		// Compares against a literal 0, which acts the same as the invalidIntConfigValue check.
		if (maxBusyTime > 0) {
			cacheClient.setMaxBusyTime(maxBusyTime);
		}

		//ext、生产者/消费者timeout，取小者，paramType是key！！！
		int socketTimeOut = url.getIntParameter(McExtURLParamType.socketTimeOut.getName(),
				invalidIntConfigValue);
		int requestTimeout = url.getIntParameter(URLParamType.requestTimeout.getName(),
				invalidIntConfigValue);

		// Example: with socketTimeOut 5000 and requestTimeout 2000 the minimum, 2000, wins. With
		// socketTimeOut missing (0) and requestTimeout 2000 the minimum is 0, so the max gives
		// 2000. With both missing the result stays 0 and nothing is set.
		int mergeTimeout = Math.min(socketTimeOut, requestTimeout);
		if (mergeTimeout <= invalidIntConfigValue) {
			mergeTimeout = Math.max(socketTimeOut, requestTimeout);
		}

		if (mergeTimeout > 0) {
			cacheClient.setSocketTimeOut(mergeTimeout);
		}
		
		int socketConnectTimeOut = url.getIntParameter(
				McExtURLParamType.socketConnectTimeOut.getName(), invalidIntConfigValue);
		if (socketConnectTimeOut > 0) {
			cacheClient.setSocketConnectTimeOut(socketConnectTimeOut);
		}

		Boolean enableSwitcher = url.getBooleanParameter(McExtURLParamType.enableSwitcher.getName());
		if (enableSwitcher != null) {
			cacheClient.setEnableSwitcher(enableSwitcher);
		}

		//不让fudge处理key
		cacheClient.setSanitizeKeys(false);	
		// Like the sanitize flag, this is forced regardless of URL parameters.
		cacheClient.setDoubleCheckWhenCreateSocket(true);	
	}
}
