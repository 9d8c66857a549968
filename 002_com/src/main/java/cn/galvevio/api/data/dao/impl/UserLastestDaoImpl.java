/*
 * Keeps a per-user Redis hash under the key "<uid>.ul", whose fields are type strings holding raw
 * bytes, with the client picked per uid by shardingSupport. Every call catches and logs its
 * errors, and get and getAll return null on failure.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.redis.JedisClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.UserLastestDao;

import java.util.Map;

public class UserLastestDaoImpl implements UserLastestDao {

    private UserLastestShardingSupport shardingSupport;

    private static final String USER_LASTEST_SUFFIX = ".ul";

    public String getKey(long uid) {
        return uid + USER_LASTEST_SUFFIX;
    }

    public void delete(long uid, String type) {
        JedisClient client = shardingSupport.getClient(uid);
        String key = getKey(uid);

        try {
            client.hdel(key, type);
        } catch (Exception e) {
            ApiLogger.error("UserLastestDao delete() error, uid:" + uid + ", type:" + type, e);
        }
    }

    /**
     * null comes back both when the field is missing and when the call fails.
     */
    public byte[] get(long uid, String type) {
        JedisClient client = shardingSupport.getClient(uid);
        // getBytes uses the platform default charset, while delete passes the key and field as
        // strings.
        byte[] bKey = getKey(uid).getBytes();
        try {
            return client.hget(bKey, type.getBytes());
        } catch (Exception e) {
            ApiLogger.error("UserLastestDao get() error, uid:" + uid + ", type:" + type, e);
            return null;
        }
    }

    /**
     * Returns null on failure, not an empty map.
     */
    public Map<byte[], byte[]> getAll(long uid) {
        JedisClient client = shardingSupport.getClient(uid);
        byte[] bKey = getKey(uid).getBytes();
        try {
            return client.hgetAll(bKey);
        } catch (Exception e) {
            ApiLogger.error("UserLastestDao getAll() error, uid:" + uid, e);
            return null;
        }
    }

    public void save(long uid, String type, byte[] data) {
        JedisClient client = shardingSupport.getClient(uid);
        byte[] bKey = getKey(uid).getBytes();
        try {
            client.hset(bKey, type.getBytes(), data);
        } catch (Exception e) {
            ApiLogger.error("UserLastestDao save() error, uid:" + uid + ", type:" + type, e);
        }
    }

    public UserLastestShardingSupport getShardingSupport() {
        return shardingSupport;
    }

    public void setShardingSupport(UserLastestShardingSupport shardingSupport) {
        this.shardingSupport = shardingSupport;
    }

}
