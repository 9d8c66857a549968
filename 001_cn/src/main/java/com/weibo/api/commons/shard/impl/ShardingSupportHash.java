/*
 * Single lookups and batch grouping both go through getDb, so an id or key always lands in the
 * same database either way. Clients are looked up by the decimal string of the database index. A
 * missing entry yields a null client rather than an error.
 */
package com.weibo.api.commons.shard.impl;

import cn.galvevio.api.commons.util.ApiUtil;

import com.weibo.api.commons.shard.ShardingSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * hash分库：id(十进制串)或key的crc32对hashGene取模得到表号，表号/tablePerDb得到库号，
 * clients的key是库号("0","1",...)。没设tablePerDb时按hashGene平分到各库。
 *
 * @param <T> 客户端类型
 */
public class ShardingSupportHash<T> implements ShardingSupport<T> {

	private int hashGene = 256;

	private int tablePerDb = 0;

	private Map<String, T> clients = new HashMap<String, T>();

	public T getClient(long id) {
		return getClientByDb(getDb(ApiUtil.getHash4split(id, hashGene)));
	}

	public T getClient(String key) {
		return getClientByDb(getDb(getHash(key)));
	}

	public T getClientByDb(int db) {
		return clients.get(String.valueOf(db));
	}

	public Map<Integer, List<Long>> getDbSharding(long[] ids) {
		Map<Integer, List<Long>> result = new HashMap<Integer, List<Long>>();
		for (long id : ids) {
			// A repeated id is added to its group once per occurrence.
			Integer db = getDb(ApiUtil.getHash4split(id, hashGene));
			List<Long> list = result.get(db);
			if (list == null) {
				list = new ArrayList<Long>();
				result.put(db, list);
			}
			list.add(id);
		}
		return result;
	}

	public Map<Integer, List<String>> getDbSharding(String[] keys) {
		Map<Integer, List<String>> result = new HashMap<Integer, List<String>>();
		for (String key : keys) {
			Integer db = getDb(getHash(key));
			List<String> list = result.get(db);
			if (list == null) {
				list = new ArrayList<String>();
				result.put(db, list);
			}
			list.add(key);
		}
		return result;
	}

	private int getHash(String key) {
		// The remainder is taken before narrowing to int, so the result stays below hashGene
		// whenever the checksum is non-negative.
		return (int) (ApiUtil.getCrc32(key) % hashGene);
	}

	/**
	 * With tablePerDb unset, the tables are split evenly across the clients. For example, hashGene
	 * 256 with 4 clients gives 64 per database, and hash 200 maps to database 3. With 3 clients it
	 * gives 85 per database, and hash 255 computes to 3 but is clamped to 2.
	 */
	private int getDb(int hash) {
		int perDb = tablePerDb;
		if (perDb <= 0) {
			perDb = Math.max(1, hashGene / Math.max(1, clients.size()));
			return Math.min(hash / perDb, Math.max(0, clients.size() - 1));
		}
		// There is no clamp here. With tablePerDb 32 and hashGene 256, databases 0 to 7 are
		// produced, and each needs a key in clients.
		return hash / perDb;
	}

	public void setHashGene(int hashGene) {
		this.hashGene = hashGene;
	}

	public void setTablePerDb(int tablePerDb) {
		this.tablePerDb = tablePerDb;
	}

	public void setClients(Map<String, T> clients) {
		this.clients = clients;
	}

}
