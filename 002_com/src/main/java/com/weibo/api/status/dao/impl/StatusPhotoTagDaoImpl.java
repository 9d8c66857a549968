/*
 * Keeps a tag flag per picture in sharded Redis, under a key that StatusPhotoTagUtil builds from a
 * mid and a picture id. Writes do not wait: tags and rmTags hand a pipelined SET or DEL to the
 * shared statusPhotoTagPool and return at once. Reads run on the same pool under the
 * CountConst.Timeout.count deadline, in milliseconds. isTaged pipelines GETs on the mid's shard,
 * while allIsTaged groups mids by database shard and sends one MGET per shard in parallel. A read
 * error is logged, and whatever the result map holds by then is returned.
 */
package com.weibo.api.status.dao.impl;

import cn.galvevio.api.commons.redis.JedisClient;
import cn.galvevio.api.commons.redis.jedis.JedisPipelineReadCallback;
import cn.galvevio.api.commons.redis.jedis.JedisPipelineWriteCallback;
import cn.galvevio.api.commons.redis.jedis.JedisReadPipeline;
import cn.galvevio.api.commons.redis.jedis.JedisWritePipeline;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.commons.util.concurrent.ExecutorServiceUtil;

import com.weibo.api.commons.shard.ShardingSupport;
import com.weibo.api.component.count.CountConst;
import com.weibo.api.status.dao.StatusPhotoTagDao;
import com.weibo.api.status.task.StatusCountTaskExector;
import com.weibo.api.status.util.StatusPhotoTagUtil;
import com.weibo.vintage.utils.ArrayUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.jboss.netty.util.internal.ConcurrentHashMap;
import org.springframework.stereotype.Service;

@Service("statusPhotoTagDao")
public class StatusPhotoTagDaoImpl implements StatusPhotoTagDao {

	@Resource
	private ShardingSupport<JedisClient> statusPhotoTagShardingSupport;

	public StatusPhotoTagDaoImpl() {
	}

	@Override
	public void rmTags(final long mid, final String[] picids) {
		// The delete runs later on the pool, so a read made right after rmTags may still see the
		// old flags.
		StatusCountTaskExector.statusPhotoTagPool.submit(new Runnable() {
			@Override
			public void run() {
				JedisClient jedisClient = statusPhotoTagShardingSupport.getClient(mid);
				jedisClient.pipeline(new JedisPipelineWriteCallback() {
					@SuppressWarnings("deprecation")
					@Override
					public void call(JedisWritePipeline pipeline) {
						// There is one DEL per picture, and all of them go out in a single
						// pipeline on the mid's shard.
						for(String id:picids) {
							String key = StatusPhotoTagUtil.getKey(mid, id);
							pipeline.del(key);
						}
					}
				});
			}
		});
	}

	@Override
	public void tags(final long mid, final String[] picids) {
		StatusCountTaskExector.statusPhotoTagPool.submit(new Runnable() {
			@Override
			public void run() {
				JedisClient jedisClient = statusPhotoTagShardingSupport.getClient(mid);
				jedisClient.pipeline(new JedisPipelineWriteCallback() {
					@SuppressWarnings("deprecation")
					@Override
					public void call(JedisWritePipeline pipeline) {
						for(String id:picids) {
							String key = StatusPhotoTagUtil.getKey(mid, id);
							// The stored flag is the string "1", which isTaged parses back to the
							// integer 1.
							pipeline.set(key, "1");
						}
					}
				});
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	public Map<String, Integer> allIsTaged(Map<Long, String[]> midPicids) {
		// Splits the mids by database shard, so that all keys living on one shard go out in a
		// single MGET.
		Map<Integer, List<Long>> map = statusPhotoTagShardingSupport.getDbSharding(ArrayUtil.toLongArr(midPicids.keySet()));
		// This is a concurrent map because the shard tasks write into it in parallel. It is keyed
		// by picture id alone, so the same picture id under two mids ends up as one entry.
		final ConcurrentHashMap<String, Integer> result = new ConcurrentHashMap<String, Integer>();
		List<Callable<Void>> tasks = new ArrayList<Callable<Void>>();
		for(Map.Entry<Integer, List<Long>> entry:map.entrySet()) {
			final JedisClient client = statusPhotoTagShardingSupport.getClientByDb(entry.getKey());
			final Map<String, String> redisKeys = new HashMap<String, String>();
			List<Long> mids = entry.getValue();
			for(Long mid:mids) {
				// The returned map goes from Redis key to picture id, which lets each MGET reply
				// be traced back to its picture.
				Map<String, String> keyMap = StatusPhotoTagUtil.getKeys(mid, midPicids.get(mid));
				redisKeys.putAll(keyMap);
			}
			tasks.add(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					Map<String, String> tagMap = client.mgetMap(redisKeys.keySet().toArray(new String[] {}));
					for(Map.Entry<String, String> tagEntry:tagMap.entrySet()) {
						String picId = redisKeys.get(tagEntry.getKey());
						// 0 is passed as the fallback value to Util.convertInt.
						int hasTag = Util.convertInt(tagEntry.getValue(), 0);
						// A key that has no picture id behind it is skipped.
						if (StringUtils.isNotBlank(picId)) {
							result.put(picId, hasTag);
						}
					}
					return null;
				}
			});
		}
		try {
			// All shard tasks run on the pool under the count timeout. On failure the error is
			// logged below, and entries already written by shards that finished stay in the
			// result.
			ExecutorServiceUtil.invokes(StatusCountTaskExector.statusPhotoTagPool, tasks, CountConst.Timeout.count, TimeUnit.MILLISECONDS, false);
		} catch (Exception e) {
			ApiLogger.warn("[StatusPhotoTagDaoImpl] allIsTaged error, mids:" + midPicids.keySet(), e);
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Map<String, Integer> isTaged(final long mid, final String[] picids) {
		final Map<String, Integer> result = new HashMap<String, Integer>();
		Callable<Void> task = new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				JedisClient jedisClient = statusPhotoTagShardingSupport.getClient(mid);
				List<Object> list = jedisClient.pipeline(new JedisPipelineReadCallback() {
					@Override
					public void call(JedisReadPipeline pipeline) {
						for(String id:picids) {
							String key = StatusPhotoTagUtil.getKey(mid, id);
							pipeline.get(key);
						}
					}
				});
				// Pipeline replies come back in the order the GETs were sent, so index i matches
				// picids[i]. A missing key gives null and counts as 0, so replies [null, "1"] give
				// {p0=0, p1=1}.
				for(int i=0;i<picids.length;i++) {
					if (list.get(i) == null) {
						result.put(picids[i], new Integer(0));
					} else {
						result.put(picids[i], Integer.valueOf((String)list.get(i)));
					}
				}
				return null;
			}
		};
		try {
			// On a timeout or an error the warning is logged, and the map, possibly empty, is
			// returned.
			ExecutorServiceUtil.invoke(StatusCountTaskExector.statusPhotoTagPool, task, CountConst.Timeout.count, TimeUnit.MILLISECONDS, true);
		} catch (Exception e) {
			ApiLogger.warn("[StatusPhotoTagDaoImpl] isTag error, mid:" + mid + ",ids:" + Arrays.toString(picids), e);
		}
		return result;
	}

}
