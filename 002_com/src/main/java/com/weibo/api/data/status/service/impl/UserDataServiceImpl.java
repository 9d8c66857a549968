/*
 * Stores small per-user values in Redis on the shard that shardingSupport picks for the uid. Every
 * key is the uid followed by a suffix.
 */
package com.weibo.api.data.status.service.impl;

import cn.galvevio.api.commons.redis.balancer.JedisPort;

import com.weibo.api.commons.shard.ShardingSupport;
import com.weibo.api.data.status.service.UserDataService;

/**
 * 返回利用redis存储用户相关数据（目前支持用户地区）的服务实现
 */
public class UserDataServiceImpl implements UserDataService {

	private static final String Suffix_Area = ".area";
	
	private static final String Suffix_ClearUser = ".clear";

	private ShardingSupport<JedisPort> shardingSupport;

	@Override
	public int getUserArea(long uid){
		JedisPort client = this.shardingSupport.getClient(uid);

		String key = String.valueOf(uid) + Suffix_Area;

		String value = client.get(key);
		if( null != value ){
			return Integer.parseInt(value);
		}
		return -1;
	}

	@Override
	public Boolean setUserArea(long uid, int area){
		JedisPort client = this.shardingSupport.getClient(uid);
		String key = String.valueOf(uid) + Suffix_Area;
		return client.set(key, area);
	}
	
	@Override
	public boolean isClearUser(long uid) {
	    JedisPort client = this.shardingSupport.getClient(uid);
	    String key = String.valueOf(uid) + Suffix_ClearUser;
	    return client.exists(key);
	}
	
	@Override
    public boolean set(long uid, String keySuffix, String value) {
	    JedisPort client = shardingSupport.getClient(uid);
	    String key = String.valueOf(uid) + keySuffix;
	    return client.set(key, value);
    }

    public ShardingSupport<JedisPort> getShardingSupport() {
		return shardingSupport;
	}

	public void setShardingSupport(ShardingSupport<JedisPort> shardingSupport) {
		this.shardingSupport = shardingSupport;
	}

	
}
