/*
 * Records and checks a tag marker in Redis for each status id and picture id, sharded by status
 * id, with keys built by StatusPhotoTagUtil. Writes (tags, rmTags) are queued on the shared
 * statusPhotoTagPool and return at once, so a read issued right after may not see them. Reads run
 * on the same pool under the CountConst.Timeout.count millisecond limit. isTaged pipelines GETs
 * for one status, while allIsTaged groups statuses by shard database and runs one MGET per
 * database in parallel. Read failures are logged and whatever was collected is returned.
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

    @Override
    public void rmTags(final long mid, final String[] picids) {
        // Submitted without keeping the Future, so an error in the task never reaches the caller.
        StatusCountTaskExector.statusPhotoTagPool.submit(new Runnable() {
            @Override
            public void run() {
                JedisClient jedisClient = (JedisClient) statusPhotoTagShardingSupport.getClient(mid);
                // All deletes go in one pipeline to the shard for this mid, with one DEL per
                // picture id.
                jedisClient.pipeline(new JedisPipelineWriteCallback() {
                    @Override
                    public void call(JedisWritePipeline pipeline) {
                        for (String id : picids) {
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
                JedisClient jedisClient = (JedisClient) statusPhotoTagShardingSupport.getClient(mid);
                jedisClient.pipeline(new JedisPipelineWriteCallback() {
                    @Override
                    public void call(JedisWritePipeline pipeline) {
                        for (String id : picids) {
                            String key = StatusPhotoTagUtil.getKey(mid, id);
                            // The value "1" is what the read methods turn into a tagged flag of 1;
                            // a missing key reads as 0.
                            pipeline.set(key, "1");
                        }
                    }
                });
            }
        });
    }

    @Override
    public Map<String, Integer> allIsTaged(Map<Long, String[]> midPicids) {
        // Groups the status ids by the shard database they map to, so each database gets one task
        // and one MGET.
        Map<Integer, List<Long>> midShardDBMap = this.statusPhotoTagShardingSupport.getDbSharding(ArrayUtil.toLongArr(midPicids.keySet()));

        // Concurrent map because tasks for different databases fill it in parallel; a picture id
        // that appears under two status ids keeps whichever write lands last.
        final Map<String, Integer> result = new ConcurrentHashMap<String, Integer>();

        List<Callable<Void>> tasks = new ArrayList<Callable<Void>>();
        for (Map.Entry<Integer, List<Long>> enty : midShardDBMap.entrySet()) {
            final JedisClient client = this.statusPhotoTagShardingSupport.getClientByDb(enty.getKey());
            final Map<String, String> redisKeys = new HashMap<String, String>();
            List<Long> mids = enty.getValue();
            for (Long mid : mids) {
                // getKeys yields a map from Redis key to picture id, which is used below to turn
                // each MGET reply back into its picture id.
                Map<String, String> keyMap = StatusPhotoTagUtil.getKeys(mid, midPicids.get(mid));
                redisKeys.putAll(keyMap);
            }

            Callable<Void> task = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Map<String, String> tagsMap = client.mgetMap(redisKeys.keySet().toArray(new String[0]));
                    for (Map.Entry<String, String> entry : tagsMap.entrySet()) {
                        String picId = redisKeys.get(entry.getKey());
                        // Values are converted with a default of 0, the same meaning isTaged gives
                        // to a missing key.
                        int isTaged = Util.convertInt(entry.getValue(), 0);
                        // Only replies whose key maps to a non-blank picture id are recorded.
                        if (StringUtils.isNotBlank(picId)) {
                            result.put(picId, isTaged);
                        }
                    }

                    return null;
                }
            };
            tasks.add(task);
        }

        try {
            // Waits up to the count timeout for all database tasks; an exception here is only
            // logged, so results from tasks that finished stay in the map.
            ExecutorServiceUtil.invokes(StatusCountTaskExector.statusPhotoTagPool, tasks, CountConst.Timeout.count, TimeUnit.MILLISECONDS, false);
        }
        catch (Exception e) {
            ApiLogger.warn("statusReadUserCountRedisService isReaded error, mids:" + midPicids.keySet(), e);
        }

        return result;
    }

    @Override
    public Map<String, Integer> isTaged(final long mid, final String[] picids) {

        // A plain HashMap, because only the single pooled task writes to it.
        final Map<String, Integer> result = new HashMap<String, Integer>();

        Callable<Void> task = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                JedisClient jedisClient = (JedisClient) statusPhotoTagShardingSupport.getClient(mid);
                List<Object> list = jedisClient.pipeline(new JedisPipelineReadCallback() {
                    @Override
                    public void call(JedisReadPipeline pipeline) {
                        for (String id : picids) {
                            String key = StatusPhotoTagUtil.getKey(mid, id);
                            pipeline.get(key);
                        }
                    }
                });

                // Relies on pipeline replies coming back in the order the GETs were queued, so
                // reply i belongs to picids[i]. A null reply means untagged and maps to 0, and a
                // duplicate picture id keeps its last reply.
                for (int i = 0; i < picids.length; i++) {
                    if (list.get(i) == null) result.put(picids[i], new Integer(0));
                    else result.put(picids[i], Integer.valueOf((String) list.get(i)));
                }
                return null;
            }
        };

        try {
            // A failure or timeout, including a stored value that is not an integer, is logged
            // below, and the map is returned with whatever entries it holds.
            ExecutorServiceUtil.invoke(StatusCountTaskExector.statusPhotoTagPool, task, CountConst.Timeout.count, TimeUnit.MILLISECONDS, true);
        }
        catch (Exception e) {
            ApiLogger.warn("StatusPhotoTagDaoImpl isTag error, mid:" + mid + ",ids:" + Arrays.toString(picids), e);
        }

        return result;
    }
}
