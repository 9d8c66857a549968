/*
 * Routes a user id to one of the configured Redis clients. A 32-way split hash of the uid is
 * folded onto the client list by modulo, so getClient needs setClients to have run with a
 * non-empty list first.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.redis.JedisClient;
import cn.galvevio.api.commons.util.ApiUtil;

import java.util.List;

/**
 * <p>
 * user_lastest分表支持类
 * </p>
 */
public class UserLastestShardingSupport {

    private List<JedisClient> clients;
    private static final int SPLIT_HASH_COUNT  = 32;

    public List<JedisClient> getClients() {
        return clients;
    }

    public void setClients(List<JedisClient> clients) {
        this.clients = clients;
    }

    public int getIndex(long uid) {
        int rawHash = ApiUtil.getHash4split(uid, SPLIT_HASH_COUNT);
        return rawHash % clients.size();
    }

    public JedisClient getClient(long uid) {
        int index = getIndex(uid);
        return clients.get(index);
    }
}
