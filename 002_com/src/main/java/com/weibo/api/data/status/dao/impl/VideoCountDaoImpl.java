/*
 * Batch-reads video counts of one type from Redis, grouped by the shard that holds each id. Ids
 * are split by database, each group's keys are built and fetched with one mget, and only ids whose
 * key holds a value go into the result. A video that was never counted is therefore absent from
 * the map rather than zero.
 */
package com.weibo.api.data.status.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;

import com.weibo.api.component.count.dao.impl.CountDaoImpl;
import com.weibo.api.data.status.dao.VideoCountDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频计数：Redis上按(视频id, 计数类型)存的整数(键 id.key，见CountDaoImpl)。
 * 批量读只返回存过计数的视频：VideoCountServiceImpl据此区分要累加的和要从通用计数迁入的视频。
 */
public class VideoCountDaoImpl extends CountDaoImpl implements VideoCountDao {

	@Override
	public Map<Long, Integer> gets(long[] ids, String key) {
		Map<Long, Integer> rt = new HashMap<Long, Integer>(ids.length);
		for (Map.Entry<Integer, List<Long>> entry : getShardingSupport().getDbSharding(ids).entrySet()) {
			List<Long> dbIds = entry.getValue();
			String[] keys = new String[dbIds.size()];
			for (int i = 0; i < keys.length; i++) {
				keys[i] = getKey(dbIds.get(i), key);
			}
			try {
				// mget returns values in key order, so index i of values matches dbIds.get(i). An
				// error on any shard throws, and the counts already read from other shards are
				// dropped.
				List<String> values = getShardingSupport().getClientByDb(entry.getKey()).mget(keys);
				for (int i = 0; values != null && i < keys.length; i++) {
					if (values.get(i) != null) {
						rt.put(dbIds.get(i), Util.convertInt(values.get(i)));
					}
				}
			} catch (Exception e) {
				ApiLogger.warn("VideoCountDaoImpl gets error, db=" + entry.getKey() + ", key=" + key, e);
				throw new IllegalStateException("VideoCountDaoImpl gets error, db=" + entry.getKey() + ", key=" + key, e);
			}
		}
		return rt;
	}
}
