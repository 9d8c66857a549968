/*
 * Holds a single global remind-type string under the fixed Redis key "remind.type", shared by all
 * users rather than stored per user. JedisException is caught and logged, then turned into false
 * on writes and null on reads.
 */
package cn.galvevio.api.user.storage.redis;

import cn.galvevio.api.commons.redis.balancer.JedisPort;
import cn.galvevio.api.commons.util.ApiLogger;

import redis.clients.jedis.exceptions.JedisException;

public class UserConfigRedis {
	private static final String cacheKey_remind_type = "remind.type";
	private JedisPort server;
	
	public void setServer(JedisPort server) {
		this.server = server;
	}
	
    public boolean setRemindType(String type) {
    	try {
			return server.set(cacheKey_remind_type, type);
		} catch (JedisException e) {
			ApiLogger.warn("setRemindType type=" + type + ", error:" + e);
			return false;
		}
    }
    
    public String getRemindType() {
    	try {
			// Returns null both when the key is absent and when Redis fails, so callers cannot
			// tell the two apart.
			return server.get(cacheKey_remind_type);
		} catch (JedisException e) {
			ApiLogger.warn("getRemindType error:" + e);
			return null;
		}
    }
    

	public JedisPort getServer() {
		return server;
	}

}
