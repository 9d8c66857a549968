/*
 * Declares the operations for reading and changing per-user counts, each one addressed by a user
 * id and a storage type; incr and decr return the count after the change.
 */
package com.weibo.api.usercount.service;

import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.StorageAble.Type;

import java.util.List;
import java.util.Map;

public interface UserExtCountService {

	public int get(long uid, Type type);
	
	public Map<Long, List<Integer>> gets(long[] uids, Type[] types);
	
	public boolean set(long uid, StorageAble.Type type, int value);
	
	public boolean delete(long uid, StorageAble.Type type);
	
	public int incr(long uid, Type type);
	
	public int incr(long uid, Type type, int offset);
	
	public int decr(long uid, Type type);
	
	public int decr(long uid, Type type, int offset);
	
}
