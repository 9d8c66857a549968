/*
 * Caches a Redis hash per sender, keyed by fromUid, whose fields are toUids holding gids bytes.
 * The set* writers and every reader use only the first client. The modify* writers and the delete
 * call also copy each change to the second client. Every method catches all exceptions, logs them
 * and turns them into false or null, so callers never see a Redis error. Both clients come in
 * through the setters and must be set before use.
 */
package cn.galvevio.api.data.storage.redis;

import cn.galvevio.api.commons.redis.JedisClient;
import cn.galvevio.api.commons.redis.jedis.CodecHandler;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;

import java.util.List;
import java.util.Map;

import redis.clients.jedis.exceptions.JedisException;

/**
 * 私信分组cnn,redis cache 服务
 *
 */
public class GroupSourceRedisCacheCS {

    /**
     * Primary client: every read and every set* write goes here with no null check, so a missing
     * client surfaces as a caught NullPointerException and a false or null result.
     */
    private JedisClient first;

    /**
     * Mirror client: only written by the modify* and delete methods, never read; null simply skips
     * mirroring.
     */
    private JedisClient second;

    /**
     * 保存
     *
     * @param fromUid
     * @param toUidMap
     */
    public boolean setGroupSources(String fromUid, Map<byte[], byte[]> toUidMap) {
        // Writes to first only; the second client is never touched here.
        try {
            first.hmset(fromUid, toUidMap);
            return true;
        } catch (JedisException e) {
            ApiLogger.warn("setGroupSources fromUid=" + fromUid + ", error:" + e);
            return false;
        } catch (Exception e) {
            ApiLogger.warn("setGroupSources fromUid=" + fromUid + ", error:" + e);
            return false;
        }
    }

    /**
     * 更新
     *
     * @param fromUid
     * @param toUidMap
     */

    public boolean modifyGroupSources(String fromUid, Map<byte[], byte[]> toUidMap) {
        // The key is encoded once and the same bytes go to both clients, so both hold the hash
        // under one key.
        byte[] key = CodecHandler.encode(fromUid);
        // Stays null when first is null or hmset gives no value, and then the second write is
        // skipped as well.
        Boolean result = null;
        try {
            if (first != null) {
                result = first.hmset(key, toUidMap);
            }
            // The mirror write happens only after first reports success, so second never gets
            // fields that first rejected; note the method still returns true when both clients are
            // null.
            if (second != null && result != null && result) {
                second.hmset(key, toUidMap);
            }
            return true;
        } catch (JedisException e) {
            ApiLogger.warn("modifyGroupSources fromUid=" + fromUid + ", error:" + e);
            return false;
        } catch (Exception e) {
            ApiLogger.warn("modifyGroupSources fromUid=" + fromUid + ", error:" + e);
            return false;
        }
    }

    /**
     * 保存单个
     *
     * @param fromUid
     * @param toUid
     * @param gids
     */

    public boolean setGroupSource(String fromUid, String toUid, byte[] gids) {
        try {
            first.hset(fromUid, toUid, gids);
            return true;
        } catch (JedisException e) {
            ApiLogger.warn("setGroupSource fromUid=" + fromUid + ", error:" + e);
            return false;
        } catch (Exception e) {
            ApiLogger.warn("setGroupSource fromUid=" + fromUid + ", error:" + e);
            return false;
        }
    }

    /**
     * 更新单个
     *
     * @param fromUid
     * @param toUid
     * @param gids
     */

    public boolean modifyGroupSource(String fromUid, String toUid, byte[] gids) {
        // Both clients are written in turn. An exception from first jumps to the catch before
        // second is written, leaving the two out of step.
        byte[] key = CodecHandler.encode(fromUid);
        byte[] field = CodecHandler.encode(toUid);
        try {
            if (first != null)
                first.hset(key, field, gids);
            if (second != null)
                second.hset(key, field, gids);

            return true;
        } catch (JedisException e) {
            ApiLogger.warn("modifyGroupSource fromUid=" + fromUid + ", error:" + e);
            return false;
        } catch (Exception e) {
            ApiLogger.warn("modifyGroupSource fromUid=" + fromUid + ", error:" + e);
            return false;
        }
    }

    /**
     * 删除分组来源
     */

    public boolean delGroupSource(String fromUid, String toUid) {
        byte[] key = CodecHandler.encode(fromUid);
        byte[] field = CodecHandler.encode(toUid);
        try {
            // Same order as the writes: a failure on first skips second. Deleting a field that is
            // not there is not an error in Redis, so this still returns true.
            if (first != null)
                first.hdel(key, field);
            if (second != null)
                second.hdel(key, field);

            return true;
        } catch (JedisException e) {
            ApiLogger.warn("delGroupSource fromUid=" + fromUid + ", toUid="
                    + toUid + ", error:" + e);
            return false;
        } catch (Exception e) {
            ApiLogger.warn("delGroupSource fromUid=" + fromUid + ", toUid="
                    + toUid + ", error:" + e);
            return false;
        }
    }

    /**
     * get 会话分组信息
     *
     * @param fromUid
     */

    public Map<byte[], byte[]> getGroupSource(String fromUid) {
        try {
            // Reads only first, so entries that exist only on second are never seen; null here
            // means the call failed.
            return this.first.hgetAll(Util.toBytes(fromUid));
        } catch (redis.clients.jedis.exceptions.JedisException e) {
            ApiLogger.warn("getGroupSource fromUid=" + fromUid + " error:" + e);
            return null;
        } catch (Exception ex) {
            ApiLogger.warn("getGroupSource fromUid=" + fromUid + ", error:" + ex);
            return null;
        }
    }

    /**
     * 获取某个来源
     *
     * @param fromUid
     * @param toUid
     */

    public byte[] getGroupSource(String fromUid, String toUid) {
        try {
            // Null covers both an absent field and a failed call, so callers cannot tell them
            // apart.
            return this.first.hget(Util.toBytes(fromUid), Util.toBytes(toUid));
        } catch (redis.clients.jedis.exceptions.JedisException e) {
            ApiLogger.warn("getGroupSource fromUid=" + fromUid + ", toUid=" + toUid + ", error:" + e);
            return null;
        } catch (Exception ex) {
            ApiLogger.warn("getGroupSource fromUid=" + fromUid + ", toUid=" + toUid + ", error:" + ex);
            return null;
        }
    }

    /**
     * 获取hash中多个值 fromUid hash key ，toUids
     */

    public List<byte[]> getGroupSource(String fromUid, byte[]... toUids) {
        try {
            // Redis HMGET answers one value per requested field, in request order, with null for
            // fields not present.
            return this.first.hmget(Util.toBytes(fromUid), toUids);
        } catch (redis.clients.jedis.exceptions.JedisException e) {
            ApiLogger.warn("getGroupSource fromUid=" + fromUid + ", toUid=" + toUids + ", error:" + e);
            return null;
        } catch (Exception ex) {
            ApiLogger.warn("getGroupSource fromUid=" + fromUid + ", toUid=" + toUids + ", error:" + ex);
            return null;
        }
    }

    /**
     * Injected by configuration; required by every method except the modify and delete paths,
     * which check for null.
     */
    public void setFirst(JedisClient first) {
        this.first = first;
    }


    public void setSecond(JedisClient second) {
        this.second = second;
    }

}
