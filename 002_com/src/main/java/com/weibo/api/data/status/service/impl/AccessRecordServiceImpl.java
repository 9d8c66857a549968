/*
 * Keeps a per-user, per-sort-mode list of recently accessed ids in Redis, spread over a list of
 * servers by a hash of the uid. addRecord appends an id and trims the list to the newest
 * MAX_RECORD_NUM entries. getRecords reads the list back oldest first and parses each entry to a
 * Long. The clients list must be injected before any call.
 */
package com.weibo.api.data.status.service.impl;

import cn.galvevio.api.commons.redis.jedis.JedisMSServer;
import cn.galvevio.api.commons.util.ApiUtil;

import com.weibo.api.data.status.model.SortMode;
import com.weibo.api.data.status.service.AccessRecordService;

import java.util.ArrayList;
import java.util.List;

public class AccessRecordServiceImpl implements AccessRecordService {

	private List<JedisMSServer> clients;
	
	//记录的最大微博数
	private static final int MAX_RECORD_NUM = 100;
	
	//按照uid哈希将数据均匀进行拆分的基础位数
	private static final int SPLIT_HASH_GENE = 32;
	
	//获取记录key的后缀
	private static final String ACCESS_RECORD_FEED_KEY = ".acfk";
	private static final String ACCESS_RECORD_ATT_KEY = ".acak";
	
	@Override
	public void addRecord(long uid, long id, SortMode mode) {
		JedisMSServer client = getClient(uid);
		String key = getKey(uid, mode);
		client.rpush(key, id);
		// The negative indexes keep the last 100 elements, so once a user passes 100 records the
		// oldest are dropped from the head of the list.
		client.ltrim(key, -MAX_RECORD_NUM, -1);
	}

	@Override
	public List<Long> getRecords(long uid, SortMode mode) {
		JedisMSServer client = getClient(uid);
		String key = getKey(uid, mode);
		List<String> data = client.lrange(key, 0, MAX_RECORD_NUM);
		
		List<Long> records = new ArrayList<Long>();
		for(String idStr : data) {
			Long id = Long.parseLong(idStr);
			records.add(id);
		}
		return records;
	}

	/**
	 * 根据用户ID寻找相应的redis服务器
	 * @param uid the uid
	 * @return JedisMSServer
	 */
	private JedisMSServer getClient(long uid) {
		int hash = ApiUtil.getHash4split(uid, SPLIT_HASH_GENE);
		// With a hash of 7 and 3 servers, index 1 is picked. A uid keeps mapping to the same
		// server only while the clients list stays the same size.
		int index = hash % clients.size();
		return clients.get(index);
	}
	
	/**
	 * 根据排序类别获取相应的访问记录key
	 */
	private String getKey(long uid, SortMode mode) {
		if(mode == SortMode.ATT) {
			return uid + ACCESS_RECORD_ATT_KEY;
		}
		return uid + ACCESS_RECORD_FEED_KEY;
	}

	public List<JedisMSServer> getClients() {
		return clients;
	}

	public void setClients(List<JedisMSServer> clients) {
		this.clients = clients;
	}

}
