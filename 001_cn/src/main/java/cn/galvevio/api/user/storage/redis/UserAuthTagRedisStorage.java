/*
 * Stores each user's auth tags in one Redis hash named "<uid>.ntag". Each field is a tag name, and
 * its value is JSON with count, ratio and importance, written by UserAuthTag.inf2Json. The read
 * methods parse each value back into a UserAuthTag. An entry that fails to parse is logged and
 * skipped, so it never aborts the whole read.
 */
package cn.galvevio.api.user.storage.redis;

import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.user.model.UserAuthTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用户认证标签redis存储机
 * 
 */
public class UserAuthTagRedisStorage {
	private JedisPort server;
	private static final String NEW_AUTH_TAG_KEY = "ntag";
	

	public Set<UserAuthTag> getUserAuthTags(long uid) {
		Set<UserAuthTag> result = new HashSet<UserAuthTag>();
		// A missing or empty hash gives an empty set, never null.
		Map<String, String> tagMap = server.hgetAll(getKey(uid));
		if (tagMap != null && tagMap.size() > 0) {
			for (Map.Entry<String, String> entry : tagMap.entrySet()) {
				try {
					JsonWrapper wrapper = new JsonWrapper(entry.getValue());
					int count = wrapper.getInt("count");
					String ratio = wrapper.getString("ratio"); 
					String importance = wrapper.getString("importance");
					
					result.add(new UserAuthTag(uid, entry.getKey(), count, ratio, importance));
				} catch (Exception e) {
					ApiLogger.warn(String.format("wrap user auth tag error,  %s", entry));
				}
			}
		}
		return result;
	}

	public UserAuthTag getUserAuthTag(long uid, String tname) {
		String value = server.hget(getKey(uid), tname);
		if (value == null) {
			return null;
		}
		
		try {
			JsonWrapper wrapper = new JsonWrapper(value);
			int count = wrapper.getInt("count");
			String ratio = wrapper.getString("ratio"); 
			String importance = wrapper.getString("importance");
			
			return new UserAuthTag(uid, tname, count, ratio, importance);
		} catch (Exception e) {
			ApiLogger.warn(String.format("wrap user auth tag error,uid=%d, tanme=%s", uid, tname));
		}
		return null;
	}

	/**
	 * Uses two round trips: hmexists filters the requested names, then hmget fetches only the
	 * names that exist. The result map is keyed by tag name and is empty when nothing matches.
	 */
	public Map<String, UserAuthTag> checkUserAuthTags(long uid, String[] tnames) {
		Map<String, UserAuthTag> result = new HashMap<String, UserAuthTag>();
		if (tnames != null && tnames.length > 0) {
			// 先判断这些标签是否存在
			List<String> tnameList = new ArrayList<String>(tnames.length);
			for (String tname : tnames) {
				tnameList.add(tname);
			}
			List<Boolean> bls = server.hmexists(getKey(uid), tnameList);
			List<String> existTnames = new ArrayList<String>(bls.size());
			// The entries in bls line up by index with tnameList. For tnames [a, b, c] and bls
			// [true, false, true], existTnames becomes [a, c].
			for (int i=0; i<bls.size(); i++) {
				if (bls.get(i) != null && bls.get(i)) {
					existTnames.add(tnameList.get(i));
				}
			}
			
			// 没有符合condition的tag返回
			if (existTnames.size() == 0) {
				return result;
			}
			
			// 取出符合条件的标签
			List<String> values = server.hmget(getKey(uid), existTnames);
			if (values != null && values.size() > 0) {
				for (int i=0; i<values.size(); i++) {
					if (values.get(i) != null) {
						try {
							JsonWrapper wrapper = new JsonWrapper(values.get(i));
							int count = wrapper.getInt("count");
							String ratio = wrapper.getString("ratio"); 
							String importance = wrapper.getString("importance");
							
							result.put(existTnames.get(i), new UserAuthTag(uid, existTnames.get(i), count, ratio, importance));
						} catch (Exception e) {
							ApiLogger.warn(String.format("wrap user auth tag error,uid=%d, tanme=%s", uid, existTnames.get(i)));
						}
					}
				}
			}
		}
		return result;
	}

	public boolean addUserAuthTag(UserAuthTag tag) {
		if (tag == null) {
			return false;
		}
		
		String key = getKey(tag.getUid());
		String field = tag.getTname();
		String value = tag.inf2Json();
		Long result = server.hset(key, field, value);
		// A non-null hset reply means the command ran; it does not tell whether the field was new
		// or was overwritten.
		return result != null;
	}

	public boolean deleteUserAuthTag(long uid, String tname) {
		Boolean result = server.hdel(getKey(uid), tname);
		// As with hset, success means only that hdel returned non-null, whether or not the tag
		// existed.
		return result != null;
	}
	
	public boolean deleteUserAuthTag(long uid) {
		Boolean result = server.hdelAll(getKey(uid));
		return result != null;
	}
	
	public void setServer(JedisPort server) {
		this.server = server;
	}

	public static String getKey(long uid) {
        // For example, uid 12345 gives the key "12345.ntag".
        return String.format("%d.%s", uid, NEW_AUTH_TAG_KEY);
    }
}
