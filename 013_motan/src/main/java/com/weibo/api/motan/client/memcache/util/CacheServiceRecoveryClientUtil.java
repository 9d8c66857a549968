/*
 * Builds and initializes a memcache client from a CacheServerConf, picking the key hashing mode
 * from the conf's distribution and hash strings. Three pairs are accepted: ketama with bkdr turns
 * on consistent hashing, modula with bkdr sets hashing algorithm 0, and modula with crc32 keeps
 * the client's default. Any other pair throws IllegalArgumentException before pool or timeout
 * settings are applied. The connection counts come from the conf, while both socket timeouts and
 * the busy time come from fixed constants.
 */
package com.weibo.api.motan.client.memcache.util;

import cn.galvevio.api.commons.cache.MemcacheClient;
import cn.galvevio.api.commons.cache.driver.VikaCacheClient;

import com.weibo.api.motan.client.memcache.CacheServerConf;

import org.apache.commons.lang3.StringUtils;

public class CacheServiceRecoveryClientUtil {

	private static final String DISTRIBUTE_HASH_ALG_CONSISTENT = "ketama";
	private static final String DISTRIBUTE_HASH_ALG_MODULA = "modula";

	private static final String HASH_BKDR = "bkdr";
	private static final String HASH_CRC32 = "crc32";

    /**
     * The same value serves as both the read timeout and the connect timeout below.
     */
    private static final int  MC_TIMEOUT                      = 300;
    private static final int  MC_MAX_BUSY_TIME                = 500;

	public static final int minConnections = 1;
	public static final int maxConnections = 10;	
	
	public static MemcacheClient createClient(CacheServerConf serverConf) {
		VikaCacheClient cacheClient = new VikaCacheClient();
		cacheClient.setServerPort(serverConf.getServerPort());
		// StringUtils.equals is null-safe, so a null hash or distribution matches no branch and
		// ends in the exception.
		if (StringUtils.equals(DISTRIBUTE_HASH_ALG_CONSISTENT, serverConf.getDistribution())
				&& StringUtils.equals(HASH_BKDR, serverConf.getHash())){
			cacheClient.setConsistentHashEnable(true);
		} else if (StringUtils.equals(HASH_BKDR, serverConf.getHash())
				&& StringUtils.equals(DISTRIBUTE_HASH_ALG_MODULA, serverConf.getDistribution())) {
			cacheClient.setHashingAlg(0);
		} else if (!StringUtils.equals(HASH_CRC32, serverConf.getHash())
				|| !StringUtils.equals(DISTRIBUTE_HASH_ALG_MODULA, serverConf.getDistribution())) {
			// [crc32, modula] keeps the client's default hashing
			throw new IllegalArgumentException("CacheServiceRecoveryClientUtil createClient error: "
					+ "only support [crc32, modula], [bkdr, modula], [bkdr, ketama], but was: " + serverConf.toString());
		}
		
		cacheClient.setPrimitiveAsString(serverConf.isPrimitiveAsString());
		cacheClient.setMinSpareConnections(serverConf.getMinConnections());
		cacheClient.setMaxSpareConnections(serverConf.getMaxConnections());
        cacheClient.setSocketTimeOut(MC_TIMEOUT);
        cacheClient.setSocketConnectTimeOut(MC_TIMEOUT);
        cacheClient.setMaxBusyTime(MC_MAX_BUSY_TIME);
        
		// init runs only after every setter, so the returned client is already built with the
		// final settings.
		cacheClient.init();
		return cacheClient;
	}
	

}
