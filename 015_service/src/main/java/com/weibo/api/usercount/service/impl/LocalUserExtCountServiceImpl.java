/*
 * Keeps the counts in memory in one static map shared by every instance. The key is the user id, a
 * dot, and a field name taken from the type's cache suffix. Every method builds that key the same
 * way before it reads or writes the map.
 */
package com.weibo.api.usercount.service.impl;

import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.StorageAble.Type;

import com.weibo.api.usercount.service.UserExtCountService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalUserExtCountServiceImpl implements UserExtCountService {

	/**
	 * Static, so all instances see the same counts for the life of the JVM.
	 */
	private static final Map<String, Integer> REDIS_MAP = new ConcurrentHashMap<String, Integer>();
	
	/**
	 * Drops the first character (the length of one dot) from the suffix, so uid 42 with suffix
	 * ".f" gives key "42.f" rather than "42..f".
	 */
	private String getCacheSuffix(StorageAble.Type type) {
		String suffix = StorageAble.getCacheSuffix(type);
		return suffix.substring(".".length());
	}
	
	@Override
	public int get(long uid, Type type) {
		return REDIS_MAP.get(uid + "." + getCacheSuffix(type));
	}
	
	@Override
	public Map<Long, List<Integer>> gets(long[] uids, Type[] types) {
		return null;
	}
	
	@Override
	public boolean set(long uid, Type type, int value) {
		REDIS_MAP.put(uid + "." + getCacheSuffix(type), value);
		return true;
	}
	
	@Override
	public boolean delete(long uid, Type type) {
		REDIS_MAP.remove(uid + "." + getCacheSuffix(type));
		return true;
	}
	
	@Override
	public int incr(long uid, Type type) {
		// Unboxing the stored Integer throws NullPointerException when the key was never set, so
		// set must run before incr, decr or get.
		int origin = REDIS_MAP.get(uid + "." + getCacheSuffix(type));
		REDIS_MAP.put(uid + "." + getCacheSuffix(type), ++origin);
		return origin;
	}
	
	@Override
	public int incr(long uid, Type type, int value) {
		int origin = REDIS_MAP.get(uid + "." + getCacheSuffix(type));
		origin += value;
		REDIS_MAP.put(uid + "." + getCacheSuffix(type), origin);		
		return origin;
	}
	
	@Override
	public int decr(long uid, Type type) {
		int origin = REDIS_MAP.get(uid + "." + getCacheSuffix(type));
		REDIS_MAP.put(uid + "." + getCacheSuffix(type), --origin);
		return origin;
	}
	
	
	@Override
	public int decr(long uid, Type type, int value) {
		int origin = REDIS_MAP.get(uid + "." + getCacheSuffix(type));
		origin -= value;
		REDIS_MAP.put(uid + "." + getCacheSuffix(type), origin);
		return origin;
	}

	public static void main(String[] args) {
	}

}
