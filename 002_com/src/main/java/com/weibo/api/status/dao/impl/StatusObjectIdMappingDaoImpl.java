/*
 * Keeps one Redis list per pair of mid and string argument, on the shard chosen by the mid. add
 * pushes every given value into that list, and get reads the whole list back.
 */
package com.weibo.api.status.dao.impl;

import cn.galvevio.api.commons.redis.balancer.JedisPort;

import com.weibo.api.commons.shard.ShardingSupport;
import com.weibo.api.status.dao.StatusObjectIdMappingDao;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("statusObjectIdMappingDao")
public class StatusObjectIdMappingDaoImpl implements StatusObjectIdMappingDao {

	@Resource
	private ShardingSupport<JedisPort> statusObjectIdMappingShardingSupport;

	/**
	 * The key is the mid, a dot, then the string, so 123 and "u1" give "123.u1".
	 */
	private String getKey(long id, String userId) {
		return new StringBuilder().append(id).append(".").append(userId).toString();
	}
	
	@Override
	public boolean add(long mid, String objectId, List<String> fids) {
		JedisPort client = statusObjectIdMappingShardingSupport.getClient(mid);
		String key = getKey(mid, objectId);
		// LPUSH puts each value at the head of the list, so adding [a, b] reads back as [b, a].
		for(String fid:fids) {
			client.lpush(key, fid);
		}
		return true;
	}

	@Override
	public List<String> get(long mid, String objectId) {
		JedisPort client = statusObjectIdMappingShardingSupport.getClient(mid);
		String key = getKey(mid, objectId);
		// The range 0 to -1 covers the whole list.
		return client.lrange(key, 0, -1);
	}

}
