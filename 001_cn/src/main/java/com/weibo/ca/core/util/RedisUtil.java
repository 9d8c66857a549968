/*
 * Picks one Redis master/slave server for an appkey by taking the appkey modulo the number of
 * configured servers. The list is stored in a static field through an instance setter, so
 * setRedisGroup must run before any getJedis call. For example, appkey 10 with 4 servers uses
 * index 2.
 */
package com.weibo.ca.core.util;

import cn.galvevio.api.commons.redis.balancer.JedisMSServer;
import cn.galvevio.api.commons.util.ApiLogger;

import java.util.List;

public class RedisUtil {

	private static List<JedisMSServer> redisGroup;

	public static JedisMSServer getJedis(long appkey) {
		int port = getRedisPort(appkey);
		return redisGroup.get(port);
	}

	// 按appkey取模选择redis实例的下标
	private static int getRedisPort(long appkey) {
		int hash = (int) (appkey % redisGroup.size());
		ApiLogger.debug("getJedisServer-appkey:" + appkey + "redishash:" + hash);
		return hash;
	}

	public void setRedisGroup(List<JedisMSServer> redisGroup) {
		RedisUtil.redisGroup = redisGroup;
	}

}
