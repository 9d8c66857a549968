/*
 * Keeps, for each status id and field, a Redis list of object ids on the shard chosen by the
 * status id; add pushes ids onto the list and get reads the whole list back.
 */
package com.weibo.api.status.dao.impl;

import cn.galvevio.api.commons.redis.balancer.JedisPort;

import com.weibo.api.commons.shard.ShardingSupport;
import com.weibo.api.status.dao.StatusObjectIdMappingDao;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 此dao是 mid 和 objectId 列表的对应关系, 以 "mid.field" 为key存于redis list.
 */
@Service("statusObjectIdMappingDao")
public class StatusObjectIdMappingDaoImpl implements StatusObjectIdMappingDao {

    @Resource
    private ShardingSupport<JedisPort> statusObjectIdMappingShardingSupport;

    private String getKey(long id, String field) {
        // For example, status 123 and field "pic" give the key "123.pic".
        return String.valueOf(id) + "." + field;
    }

    @Override
    public boolean add(long statusId, String field, List<String> objectIdList) {
        JedisPort jp = statusObjectIdMappingShardingSupport.getClient(statusId);

        String key = getKey(statusId, field);
        for (String oid : objectIdList) {
            // Each LPUSH prepends, so adding [a, b] leaves b before a, and adding the same ids
            // again stores duplicates.
            jp.lpush(key, oid);
        }
        return true;
    }

    @Override
    public List<String> get(long statusId, String field) {
        JedisPort jp = statusObjectIdMappingShardingSupport.getClient(statusId);
        String key = getKey(statusId, field);

        return jp.lrange(key, 0, -1);
    }
}
