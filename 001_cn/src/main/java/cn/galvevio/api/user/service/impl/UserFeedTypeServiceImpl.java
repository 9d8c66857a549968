/*
 * Reads and writes a per-user integer in Redis under the key uid plus ".uft", on nodes that the
 * sharding support picks for the uid. A read tries the first node and falls back to the second,
 * returning 1 when nothing usable is found. A write goes to every live node and counts as a
 * success if any one node accepts it.
 */
package cn.galvevio.api.user.service.impl;

import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.user.service.UserFeedTypeService;
import cn.galvevio.api.user.storage.redis.sharding.UserActiveTagShardingSupport;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("userFeedTypeService")
public class UserFeedTypeServiceImpl implements UserFeedTypeService {
	
	@Resource(name="userActiveTagShardingSupport")
    UserActiveTagShardingSupport userActiveTagShardingSupport;
	/**
	 * Appended to the uid by genUserFeedTypeKey; uid "123" gives the key "123.uft".
	 */
	public static final String USER_FEED_TYPE_SUFFIX = ".uft";
	public void setUserActiveTagShardingSupport(
			UserActiveTagShardingSupport userActiveTagShardingSupport) {
		this.userActiveTagShardingSupport = userActiveTagShardingSupport;
	}

	@Override
	public int getUserFeedType(String uid) {
		ApiLogger.debug("getUserFeedType,uid:" + uid);
		// This default is returned when no reader is live, when the key is absent, or when any
		// exception occurs, including a stored value that is not numeric.
		int value = 1;
		List<JedisPort> readnodes = userActiveTagShardingSupport.getReader(uid);
    	try{
	    	JedisPort reader = readnodes.get(0); 	
			// The second node in the reader list is used only when the first is null or not alive.
			if (reader == null  || !reader.isAlive()){
				reader = readnodes.get(1);
			}
			if (reader != null && reader.isAlive() && reader.get(genUserFeedTypeKey(uid))!=null) {
				value = Integer.parseInt(reader.get(genUserFeedTypeKey(uid)));
		    } 
		}catch(Exception e){
			ApiLogger.error("getUserFeedType uid:" + uid + e);
		}
		return value;
	}
	
	private String genUserFeedTypeKey(String uid){
		return uid	+ USER_FEED_TYPE_SUFFIX;
	}

	@Override
	public boolean setUserFeedType(String uid, int value) {
		List<JedisPort> nodes = userActiveTagShardingSupport.getWriter(uid);
		int count = 0;
		try{
			for (int i = 0; i < nodes.size(); i++) {
				JedisPort writer = nodes.get(i);
				if (writer == null  || !writer.isAlive()){
					continue;
				}
					boolean result = writer.set(genUserFeedTypeKey(uid), value);
					if (result){
						count++;
					} 
			}
			ApiLogger.info(new StringBuilder().append("setUserFeedType userId:")
					.append(uid).append(",").append("value:").append(value)
					.toString());
			// Success needs at least one live node to accept the write; with two writers where one
			// is down and the other succeeds, count is 1 and true is returned.
			return count >= 1;
		}catch(Exception e){
			ApiLogger.error("setUserFeedType uid:" + uid + ",value:" + value + e);
		}
		// Reached only when an exception escapes the loop; values already written to earlier nodes
		// stay in place.
		return false;
	}
}
