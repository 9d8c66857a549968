/*
 * Caches group data in sharded Redis under three key shapes. The first is one hash per group,
 * keyed by the 8-byte gid, holding encoded group fields. The second is one hash per user
 * ("fromUid.ngl") holding gid byte lists keyed by flag. The third is one member collection per
 * user and group ("fromUid.gid.ngm"), handled through JedisPort's ls* commands. Each call picks a
 * server with crc32 of the decimal id modulo consistNum: group info is sharded by gid, lists and
 * members by fromUid. Servers and consistNum must both be set before use (setJedisPort sets both).
 * Redis failures are caught rather than thrown and come back as false, null, -1, an empty set or a
 * partly filled group.
 */
package cn.galvevio.api.data.storage.redis;

import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.model.GroupModel;
import cn.galvevio.api.data.model.GroupModel.field;
import cn.galvevio.api.data.model.Pair;
import cn.galvevio.api.util.FriendshipStatLogItem;
import cn.galvevio.api.util.FriendshipStatLogUtil;

import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.exceptions.JedisException;

public class GroupCoreRedisCache {

	/**
	 * Appended to "fromUid.gid": uid 5 and gid 9 give the key "5.9.ngm".
	 */
	private static final String GROUP_MEMBER_SUFFIX = ".ngm";
	
	/**
	 * Appended straight after the uid: uid 5 gives the key "5.ngl".
	 */
	private static final String GROUP_LIST_SUFFIX = ".ngl";
	
	private static final String GROUP_INTO_SUFFIX = "ngi";
	
	/**
	 * 600 seconds; expireKey uses it when the caller passes a null expiry.
	 */
	private final int shortExpireTime = 10 * 60;

	/**
	 * 2,592,000 seconds (30 days); expireKey uses it when the caller passes zero or a negative
	 * expiry.
	 */
	private final int longExpireTime = 30 * 24 * 60 * 60;

	/**
	 * Shard count and the divisor in getServerNum, so it must be non-zero and no larger than
	 * servers.size(), or the lookup fails.
	 */
	private int consistNum;

	/**
	 * Shard connections, indexed by getServerNum; reordering the list moves every key to a
	 * different server.
	 */
	private List<JedisPort> servers;

	/**
	 * Rewrites every field of the group's hash on the gid shard. Longs are stored as 8 big-endian
	 * bytes and ints as 4 (Guava), and strings as UTF-8. The name must be non-null, while null
	 * description and tags are stored as empty strings. Returns hmset's result, or false on
	 * JedisException.
	 */
	public boolean setGroupInfo(GroupModel group){
		JedisPort server = getServer(group.getGid());
		Map<byte[], byte[]> cacheMap = new HashMap<byte[], byte[]>();
		try {
			cacheMap.put(field.uid.getValue(), Longs.toByteArray(group.getUid()));
			try {
				// UTF-8 is a charset every JVM must support, so these empty catches are never
				// reached.
				cacheMap.put(field.name.getValue(), group.getName().getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			// Storing "" instead of skipping the field keeps the hash complete, which getGroupInfo
			// relies on when it decodes every field.
			String description = group.getDescription() == null ? "" : group
					.getDescription();
			try {
				cacheMap.put(field.description.getValue(), description.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			cacheMap.put(field.status.getValue(), Ints.toByteArray(group.getStatus()));
			cacheMap.put(field.type.getValue(), Ints.toByteArray(group.getType()));
			cacheMap.put(field.display.getValue(), Ints.toByteArray(group.getDisplay()));
			cacheMap.put(field.flag.getValue(), Ints.toByteArray(group.getFlag()));
			cacheMap.put(field.addtime.getValue(), Longs.toByteArray(group.getAddtime()));
			String tags = group.getTags() == null ? "" : group.getTags();
			try {
				cacheMap.put(field.tags.getValue(), tags.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			// The key is the binary gid, not its decimal text: gid 1 becomes eight bytes ending in
			// 01.
			return server.hmset(Longs.toByteArray(group.getGid()), cacheMap);
		} catch (JedisException e) {
			return false;
		}
	}
	
	/**
	 * Rewrites only the name field and leaves the other fields of the hash as they are. A null or
	 * empty name leaves the map empty before hmset.
	 */
	public boolean updateGroupInfo(GroupModel group){
		JedisPort server = getServer(group.getGid());
		Map<byte[], byte[]> cacheMap = new HashMap<byte[], byte[]>();
		try {
			if(group.getName()!=null&&!"".equals(group.getName())){
				try {
					cacheMap.put(field.name.getValue(), group.getName().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
				}
			}
			return server.hmset(Longs.toByteArray(group.getGid()), cacheMap);
		} catch (JedisException e) {
			return false;
		}
	}
	
	/**
	 * gid must parse as a long. A group not in the cache (an empty hash) gives null; a
	 * JedisException yields a group with only its id set.
	 */
	public GroupModel getGroupInfo(String gid){
		// The gid is parsed outside the try, so a NumberFormatException reaches the caller.
		GroupModel group = new GroupModel(Long.parseLong(gid));
		JedisPort server = getServer(Long.parseLong(gid));
		try {
			Map<byte[], byte[]> cacheMap = server.hgetAll(Longs.toByteArray(Long.parseLong(gid)));
			if (cacheMap.isEmpty()) {
				return null;
			}
			// Decoding expects every field in the widths setGroupInfo writes: 8 bytes for uid and
			// addtime, and 4 for status, type, display and flag.
			group.setUid(Longs.fromByteArray(cacheMap.get(field.uid.getValue())));
			try {
				group.setName(new String(cacheMap.get(field.name.getValue()),
						"UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			try {
				group.setDescription(new String(cacheMap.get(field.description
						.getValue()), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			group.setStatus(Ints.fromByteArray(cacheMap.get(field.status
					.getValue())));
			group.setType(Ints.fromByteArray(cacheMap.get(field.type
					.getValue())));
			group.setDisplay(Ints.fromByteArray(cacheMap.get(field.display
					.getValue())));
			group.setFlag(Ints.fromByteArray(cacheMap.get(field.flag
					.getValue())));
			group.setAddtime(Longs.fromByteArray(cacheMap.get(field.addtime
					.getValue())));
			try {
				group.setTags(new String(cacheMap.get(field.tags.getValue()),
						"UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
		} catch (JedisException e) {
		}
		return group;
	}
	
	/**
	 * Stores gids under the hash field named by the decimal flag: fromUid 5 and flag 2 write field
	 * "2" of key "5.ngl". The expiry then applies to the whole hash, so every flag of that user
	 * shares one TTL. Returns true whenever the arguments pass the check, even when HSET fails and
	 * is only logged.
	 */
	public boolean setGroupList(long fromUid,long flag,byte[] gids,Integer expire) {
		if(fromUid>0&&flag>=0&&gids!=null){
			String key = getCacheKey(fromUid,GROUP_LIST_SUFFIX);
			JedisPort server = getServer(fromUid);
			try {
				server.hset(key.getBytes(), String.valueOf(flag).getBytes(), gids);
				expireKey(server, key, expire);
			} catch (JedisException e) {
				ApiLogger.warn(new FriendshipStatLogItem.Builder(
						FriendshipStatLogUtil.FriendshipStatModule.CACHE, "Redis Command HSET", FriendshipStatLogUtil.FriendshipHallMark.ADD)
				.detail(Pair.of("exception", e))
				.detail(Pair.of("key", key)).build());
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Returns null for bad arguments, a missing field or a Redis failure, and the caller cannot
	 * tell these apart.
	 */
	public byte[] getGroupList(long fromUid,long flag) {
		if(fromUid>0&&flag>=0){
			String key = getCacheKey(fromUid,GROUP_LIST_SUFFIX);
			JedisPort server = getServer(fromUid);
			try {
				return server.hget(key.getBytes(), String.valueOf(flag).getBytes());
			} catch (JedisException e) {
				ApiLogger.warn(new FriendshipStatLogItem.Builder(
						FriendshipStatLogUtil.FriendshipStatModule.CACHE, "Redis Command HGET", FriendshipStatLogUtil.FriendshipHallMark.QUERY)
				.detail(Pair.of("exception", e))
				.detail(Pair.of("key", key)).build());
				return null;
			}
		}
		return null;
	}
	
	public Set<Long> getAllGroups(long fromUid) {
		return null;
	}
	
	/**
	 * Adds the ids to the "fromUid.gid.ngm" collection on the fromUid shard. An empty array
	 * returns true without touching Redis. A null lsput result counts as success but sets no
	 * expiry; only a true result refreshes the TTL through expireKey.
	 */
	public boolean addGroupMember(long fromUid,long gid,long[] toUid,Integer expire) {
		if (fromUid > 0 && gid > 0 && toUid != null) {
			if (toUid.length == 0){
				return true;
			}
			String key = getCacheKey(fromUid, gid, GROUP_MEMBER_SUFFIX);
			JedisPort master = getServer(fromUid);
			try {
				Boolean slaveResult = master.lsput(key, toUid);
				if (null == slaveResult) {
					return true;
				} else if (!slaveResult) {
					return false;
				} else {
					expireKey(master, key, expire);
					return true;
				}
			} catch (JedisException e) {
				ApiLogger.warn(new FriendshipStatLogItem.Builder(
						FriendshipStatLogUtil.FriendshipStatModule.CACHE, "Redis Command LSPUT", FriendshipStatLogUtil.FriendshipHallMark.ADD)
				.detail(Pair.of("exception", e))
				.detail(Pair.of("key", key)).build());
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Mirrors addGroupMember with lsdel, so a successful delete also refreshes the key's TTL.
	 */
	public boolean delGroupMember(long fromUid,long gid,long[] toUid,Integer expire) {
		if (fromUid > 0 && gid > 0 && toUid != null) {
			if (toUid.length == 0){
				return true;
			}
			String key = getCacheKey(fromUid, gid, GROUP_MEMBER_SUFFIX);
			JedisPort master = getServer(fromUid);
			try {
				Boolean slaveResult = master.lsdel(key, toUid);
				if (null == slaveResult) {
					return true;
				} else if (!slaveResult) {
					return false;
				} else {
					expireKey(master, key, expire);
					return true;
				}
			} catch (JedisException e) {
				ApiLogger.warn(new FriendshipStatLogItem.Builder(
						FriendshipStatLogUtil.FriendshipStatModule.CACHE, "Redis Command LSDEL", FriendshipStatLogUtil.FriendshipHallMark.DEL)
				.detail(Pair.of("exception", e))
				.detail(Pair.of("key", key)).build());
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Never returns null. An empty set stands for bad arguments, an empty or missing collection,
	 * or a Redis failure alike.
	 */
	public Set<Long> getGroupMembers(long fromUid,long gid) {
		if (fromUid > 0 && gid > 0) {
			String key = getCacheKey(fromUid, gid, GROUP_MEMBER_SUFFIX);
			JedisPort server = getServer(fromUid);
			try {
				Set<Long> result = server.lsgetall(key);
				if (null != result) {
					return result;
				}
				return Collections.<Long>emptySet();
			} catch (JedisException e) {
				ApiLogger.warn(new FriendshipStatLogItem.Builder(
						FriendshipStatLogUtil.FriendshipStatModule.CACHE, "Redis Command LSGETALL", FriendshipStatLogUtil.FriendshipHallMark.QUERY)
				.detail(Pair.of("exception", e))
				.detail(Pair.of("key", key)).build());
				return Collections.<Long>emptySet();
			}
		}
		return Collections.<Long>emptySet();
	}
	
	/**
	 * Passes the given ids to lsmexists and returns the set it yields. Bad ids, an empty id list,
	 * a null reply or a failure all give an empty set.
	 */
	public Set<Long> isExistGroup(long fromUid,long gid,long... toUid) {
		if (fromUid > 0 && gid > 0) {
			if (toUid.length == 0){
				return Collections.<Long>emptySet();
			}
			String key = getCacheKey(fromUid, gid, GROUP_MEMBER_SUFFIX);
			JedisPort server = getServer(fromUid);
			try {
				Set<Long> result = server.lsmexists(key, toUid);
				if (null != result) {
					return result;
				}
				return Collections.<Long>emptySet();
			} catch (JedisException e) {
				ApiLogger.warn(new FriendshipStatLogItem.Builder(
						FriendshipStatLogUtil.FriendshipStatModule.CACHE, "Redis Command LSMEXISTS", FriendshipStatLogUtil.FriendshipHallMark.QUERY)
				.detail(Pair.of("exception", e))
				.detail(Pair.of("key", key)).build());
				return Collections.<Long>emptySet();
			}
		}
		return Collections.<Long>emptySet();
	}
	
	/**
	 * Returns -1 for bad arguments or a Redis failure, so callers can tell these from a real count
	 * of 0.
	 */
	public int getMembersCount(long fromUid,long gid) {
		if (fromUid > 0 && gid > 0) {
			String key = getCacheKey(fromUid,gid, GROUP_MEMBER_SUFFIX);
			JedisPort server = getServer(fromUid);
			try {
				int count = server.lslen(key);
				return count;
			} catch (JedisException e) {
				ApiLogger.warn(new FriendshipStatLogItem.Builder(
						FriendshipStatLogUtil.FriendshipStatModule.CACHE, "Redis Command LSLEN", FriendshipStatLogUtil.FriendshipHallMark.QUERY)
				.detail(Pair.of("exception", e))
				.detail(Pair.of("key", key)).build());
				return -1;
			}
		}
		return -1;
	}
	
	/**
	 * Replaces the whole collection with lsset. Unlike add and delete, it sets no expiry. An empty
	 * array returns true and leaves the stored members untouched.
	 */
	public boolean setAllGroupMembers(long fromUid,long gid,long[] toUids) {
		if (fromUid > 0 && gid > 0 && toUids != null) {
			if (toUids.length == 0){
				return true;
			}
			String key = getCacheKey(fromUid, gid, GROUP_MEMBER_SUFFIX);
			JedisPort master = getServer(fromUid);
			try {
				Boolean clean = master.lsset(key, toUids);
				if (null == clean) {
					return false;
				}
				return clean;
			} catch (JedisException e) {
				ApiLogger.warn(new FriendshipStatLogItem.Builder(
						FriendshipStatLogUtil.FriendshipStatModule.CACHE, "Redis Command LSSET", FriendshipStatLogUtil.FriendshipHallMark.ADD)
				.detail(Pair.of("exception", e))
				.detail(Pair.of("key", key)).build());
				return false;
			}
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
	 * The same id always maps to the same shard. Changing consistNum or the server count remaps
	 * keys, and then earlier entries are no longer found.
	 */
	private int getServerNum(long uid) {
		return Util.crc32(Long.valueOf(uid).toString().getBytes())
				% consistNum;
	}

	/**
	 * Sets the count from the list size, which keeps the two in step; setServers alone does not.
	 */
	public void setJedisPort(List<JedisPort> servers) {
		this.servers = servers;
		this.consistNum = servers.size();
	}

	/**
	 * Stops at the first dead port. An empty list yields true.
	 */
	public boolean isAlive() {
		for (JedisPort port : servers) {
			if (!port.isAlive()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * A null expiry becomes 600 seconds, and zero or a negative value becomes 30 days. Any other
	 * value is used as given: 120 stays 120. A failure is only logged, so the data written just
	 * before stays without the new TTL.
	 */
	private void expireKey(JedisPort redis,String key,Integer seconds) {
		try {
			int sec = (null == seconds ? shortExpireTime : (seconds<=0 ? longExpireTime : seconds));
			redis.expire(key, sec);
		} catch (JedisException e) {
			ApiLogger.warn(new FriendshipStatLogItem.Builder(
					FriendshipStatLogUtil.FriendshipStatModule.CACHE, "Redis Command EXPIRE", FriendshipStatLogUtil.FriendshipHallMark.UPDATE)
			.detail(Pair.of("exception", e))
			.detail(Pair.of("key", key)).build());
		} finally {
		}
	}
	

	/**
	 * Example: key 5 and ".ngl" give "5.ngl"; no separator is added here.
	 */
	private String getCacheKey(long key, String type) {
		
		return key + type;
	}

	/**
	 * Example: 5, 9 and ".ngm" give "5.9.ngm".
	 */
	private String getCacheKey(long key, long field,String type) {
		StringBuilder sb = new StringBuilder();
		sb.append(key).append(".").append(field).append(type);
		return sb.toString();
	}
}
