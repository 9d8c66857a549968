/*
 * Keeps a per-user Redis list of encoded trash status index entries, capped at the newest 100, on
 * a client picked from the uid hash. Save appends and trims, list decodes up to the last 100
 * entries, and remove deletes every equal entry. Redis errors are logged, not thrown.
 */
package com.weibo.api.data.status.dao.impl;

import cn.galvevio.api.commons.redis.balancer.JedisClient;
import cn.galvevio.api.commons.redis.jedis.CodecHandler;
import cn.galvevio.api.commons.util.ApiUtil;

import com.weibo.api.data.status.dao.UserStatusTrashDao;
import com.weibo.api.data.status.model.TrashStatusIndex;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class UserStatusTrashDaoImpl implements UserStatusTrashDao {
	
	private static final Logger LOG = Logger.getLogger(UserStatusTrashDaoImpl.class);
	
	private List<JedisClient> clients;
	
	private static final int SPLIT_HASH_GENE = 32;
	
	private static final String KEY_SUFFIX = ".utsi";
	
	private JedisClient getClient(long uid){
		// The uid hash is split with factor 32 and taken modulo the client count; clients must be
		// set and non-empty before any call.
		int hash = ApiUtil.getHash4split(uid, SPLIT_HASH_GENE);
		int index = hash % clients.size();
		return clients.get(index);
	}
	
	private String getKey(long uid){
		return uid+KEY_SUFFIX;
	}
	
	
	

	@Override
	public List<TrashStatusIndex> list(long uid) {
		JedisClient client = getClient(uid);
		String key = getKey(uid);
		List<TrashStatusIndex> tsIdxs = new ArrayList<TrashStatusIndex>();
		List<byte[]> data=null;
		try {
			data = client.lrange(key.getBytes(), -100, -1);
		} catch (Exception e) {
			LOG.warn("list trash status error , key :"+key,e);
			
		} 
		if(data==null){
			return tsIdxs;
		}
		for(byte[] b:data){
			try {
				// Entries that fail to decode are logged and skipped, so the result can be shorter
				// than what is stored.
				TrashStatusIndex idx = (TrashStatusIndex) CodecHandler.decode(b);
				tsIdxs.add(idx);
			}
			catch (Exception e) {
				LOG.error(e);
			}
			
		}
		return tsIdxs;
	}

	@Override
	public void save(long uid, TrashStatusIndex ts) {
		JedisClient client = getClient(uid);
		String key = getKey(uid);
		try {
			client.rpush(key.getBytes(), CodecHandler.encode(ts));
			// Trimming to -100..-1 right after the push keeps only the 100 most recent entries,
			// oldest first.
			client.ltrim(key.getBytes(), -100, -1);
		} catch (Exception e) {
			LOG.warn("save trash id error ,key:"+key+",value:"+ts.toJson(),e);
		} 
		
	}

	@Override
	public void remove(long uid, TrashStatusIndex ts) {
		JedisClient client = getClient(uid);
		String key = getKey(uid);
		try {
			// Count 0 removes every element byte-equal to the encoded value, so removal depends on
			// encode giving identical bytes for the same index.
			client.lrem(key.getBytes(), 0, CodecHandler.encode(ts));
		} catch (Exception e) {
			LOG.warn("remove trash  error ,key:"+key+",value:"+ts.toJson(),e);
		} 
		
	}

	public List<JedisClient> getClients() {
		return clients;
	}

	public void setClients(List<JedisClient> clients) {
		this.clients = clients;
	}

	

	
}
