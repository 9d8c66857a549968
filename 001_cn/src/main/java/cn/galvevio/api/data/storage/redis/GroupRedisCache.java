/*
 * Keeps, for each target user and flag, a Redis list of uid-gid strings, plus a marker key.
 * startSetCaching sets the marker with a 600-second expiry, endSetCaching deletes it and
 * setCaching tests for it. Both keys come from StorageAble.getCacheKey over "toUid.flag" with
 * different types. Both are sharded by crc32 of toUid modulo consistNum, so a user's list and
 * marker sit on the same server. List writes retry up to three times; reads log a failure and
 * return a default.
 */
package cn.galvevio.api.data.storage.redis;

import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.model.Pair;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.util.FriendshipStatLogItem;
import cn.galvevio.api.util.FriendshipStatLogUtil;

import java.util.Collections;
import java.util.List;

import redis.clients.jedis.exceptions.JedisException;

public class GroupRedisCache {

	private int consistNum;

	private List<JedisPort> servers;
	
	/**
	 * The value is 600; it is passed to expire, which takes seconds, so the marker lives
	 * 600 seconds.
	 */
	private static final int SET_CACHING_EXPIRE = 10 * 60;
	
	/**
	 * LPUSH puts the values at the head, so newer entries come first in getGroupMemberReverse
	 * ranges. Duplicates are not filtered. The call is tried up to three times, each failure is
	 * logged, and false comes back only after the third.
	 */
	public boolean addGroupMemberReverse(long toUid,int flag,String...uidGid){
		
		String key = StorageAble.getCacheKey(toUid+"."+flag, StorageAble.Type.group_member_reverse);

		JedisPort con = getServer(toUid);

		int reTry = 3;

		while (reTry > 0) {
			try {
				con.lpush(key, uidGid);
				return true;
			} catch (JedisException e) {
				ApiLogger.warn(new FriendshipStatLogItem.Builder(
						FriendshipStatLogUtil.FriendshipStatModule.CACHE, "Redis Command llen or lpush", FriendshipStatLogUtil.FriendshipHallMark.ADD)
				.detail(Pair.of("exception", e))
				.detail(Pair.of("key", key)).build());
			}
			reTry--;
		}

		return false;
	}
	
	/**
	 * LREM with count 1 removes only the first match from the head, so one copy of a duplicate
	 * stays. LREM's reply is ignored, so true also comes back when the value was absent.
	 */
	public boolean delGroupMemberReverse(long toUid,int flag,String uidGid) {
		
		String key = StorageAble.getCacheKey(toUid+"."+flag, StorageAble.Type.group_member_reverse);

		JedisPort con = getServer(toUid);

		int reTry = 3;

		while (reTry > 0) {
			try {
				con.lrem(key, 1,uidGid);
				return true;
			} catch (JedisException e) {
				ApiLogger.warn(new FriendshipStatLogItem.Builder(
						FriendshipStatLogUtil.FriendshipStatModule.CACHE, "Redis Command lrem", FriendshipStatLogUtil.FriendshipHallMark.DEL)
				.detail(Pair.of("exception", e))
				.detail(Pair.of("key", key)).build());
			}
			reTry--;
		}
		
		return false;
	}
	
	/**
	 * The cursor is a zero-based offset and the range is inclusive: cursor 0 and count 20 read
	 * indexes 0 to 19. With cursor 0 and count 0 the end becomes -1, which Redis reads as the last
	 * element, so the whole list comes back.
	 */
	public List<String> getGroupMemberReverse(long toUid, int cursor, int count,int flag) {
		
		String key = StorageAble.getCacheKey(toUid+"."+flag, StorageAble.Type.group_member_reverse);

		JedisPort con = getServer(toUid);

		try {
			return con.lrange(key, cursor, cursor + count - 1);
		} catch (JedisException e) {
			ApiLogger.warn(new FriendshipStatLogItem.Builder(
					FriendshipStatLogUtil.FriendshipStatModule.CACHE, "Redis Command lrange", FriendshipStatLogUtil.FriendshipHallMark.QUERY)
			.detail(Pair.of("exception", e))
			.detail(Pair.of("key", key)).build());
		}

		return Collections.emptyList();
	}
	
	/**
	 * A failure returns 0, the same as an empty or missing list.
	 */
	public int groupMemberReverseCounter(long toUid,int flag){
		
		String key = StorageAble.getCacheKey(toUid+"."+flag, StorageAble.Type.group_member_reverse);

		JedisPort con = getServer(toUid);

		try {
			return con.llen(key).intValue();
		} catch (JedisException e) {
			ApiLogger.warn(new FriendshipStatLogItem.Builder(
					FriendshipStatLogUtil.FriendshipStatModule.CACHE, "Redis Command llen", FriendshipStatLogUtil.FriendshipHallMark.QUERY)
			.detail(Pair.of("exception", e))
			.detail(Pair.of("key", key)).build());
		}

		return 0;
	}
	
	/**
	 * A failure reports true, so callers act as if the list exists.
	 */
	public boolean existKeyForGrouMemberReverse(long toUid,int flag) {
		String key = StorageAble.getCacheKey(toUid+"."+flag, StorageAble.Type.group_member_reverse);

		JedisPort con = getServer(toUid);

		try {
			return con.exists(key);
		} catch (JedisException e) {
			ApiLogger.warn(new FriendshipStatLogItem.Builder(
					FriendshipStatLogUtil.FriendshipStatModule.CACHE, "Redis Command exist", FriendshipStatLogUtil.FriendshipHallMark.QUERY)
			.detail(Pair.of("exception", e))
			.detail(Pair.of("key", key)).build());
			return true;
		}
	}
	
	/**
	 * The expiry is set only when set reports success. The marker clears itself after 600 seconds
	 * if endSetCaching never runs.
	 */
	public void startSetCaching(long toUid,int flag) {

		String key = StorageAble.getCacheKey(toUid + "."+flag,
				StorageAble.Type.group_member_reverse_set_caching);

		JedisPort con = getServer(toUid);

		try {
			boolean result = con.set(key, true);
			if (result) {
				con.expire(key, SET_CACHING_EXPIRE);
			}
		} catch (JedisException e) {
			ApiLogger.warn(new FriendshipStatLogItem.Builder(
					FriendshipStatLogUtil.FriendshipStatModule.CACHE, "Redis Command set", FriendshipStatLogUtil.FriendshipHallMark.ADD)
			.detail(Pair.of("exception", e))
			.detail(Pair.of("key", key)).build());
		}
	}

	public void endSetCaching(long toUid,int flag) {
		String key = StorageAble.getCacheKey(toUid + "."+flag,
				StorageAble.Type.group_member_reverse_set_caching);

		JedisPort con = getServer(toUid);

		try {
			con.del(key);
		} catch (JedisException e) {
			ApiLogger.warn(new FriendshipStatLogItem.Builder(
					FriendshipStatLogUtil.FriendshipStatModule.CACHE, "Redis Command del", FriendshipStatLogUtil.FriendshipHallMark.DEL)
			.detail(Pair.of("exception", e))
			.detail(Pair.of("key", key)).build());
		}
	}

	/**
	 * A failure reports false, so callers act as if no marker is set.
	 */
	public boolean setCaching(long toUid,int flag) {

		String key = StorageAble.getCacheKey(toUid + "."+flag,
				StorageAble.Type.group_member_reverse_set_caching);

		JedisPort con = getServer(toUid);

		try {
			return con.exists(key);
		} catch (JedisException e) {
			ApiLogger.warn(new FriendshipStatLogItem.Builder(
					FriendshipStatLogUtil.FriendshipStatModule.CACHE, "Redis Command exists", FriendshipStatLogUtil.FriendshipHallMark.QUERY)
			.detail(Pair.of("exception", e))
			.detail(Pair.of("key", key)).build());
		}

		return false;
	}
	

	public int getConsistNum() {
		return consistNum;
	}

	public void setConsistNum(int consistNum) {
		this.consistNum = consistNum;
	}

	public void setServers(List<JedisPort> servers) {
		this.servers = servers;
	}

	private JedisPort getServer(long uid) {
		return this.servers.get(getServerNum(uid));
	}

	/**
	 * Same shard rule as the other caches: crc32 of the decimal uid modulo consistNum.
	 */
	private int getServerNum(long uid) {
		return Util.crc32(Long.valueOf(uid).toString().getBytes())
				% consistNum;
	}

	/**
	 * Keeps consistNum equal to the list size.
	 */
	public void setJedisPort(List<JedisPort> servers) {
		this.servers = servers;
		this.consistNum = servers.size();
	}

	public boolean isAlive() {
		for (JedisPort port : servers) {
			if (!port.isAlive()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Prints the shard index that a sample uid gets with 8 shards.
	 */
	public static void main(String[] args) {
		System.out.println(Util.crc32(Long.valueOf(1772390053).toString().getBytes())
				% 8);
	}
}
