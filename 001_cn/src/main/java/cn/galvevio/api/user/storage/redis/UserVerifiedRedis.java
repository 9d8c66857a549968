/*
 * Keeps three kinds of verification data in Redis. The verified type is a string whose key is the
 * raw uid string. Recently verified uids go into one set per minute, keyed by getCacheKey(minute,
 * ".mm"). A career id is stored under getCacheKey(uid, ".car"). Each call catches JedisException,
 * logs it, and returns false, an empty collection, or the server's result.
 */
package cn.galvevio.api.user.storage.redis;

import cn.galvevio.api.commons.redis.balancer.JedisPort;
import cn.galvevio.api.commons.redis.jedis.CodecHandler;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.storage.StorageAble;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import redis.clients.jedis.exceptions.JedisException;

public class UserVerifiedRedis {
	private JedisPort server;
	private static final String cacheSuffix_minute = ".mm";
    private static final String cacheSuffix_career = ".car";

    public void setServer(JedisPort server) {
        this.server = server;
    }

    public JedisPort getServer() {
        return server;
    }

    // 采用string类型存储.
    public boolean setVerifiedType(String uid, String type) {
        try {
            // The uid string itself is the key, with no suffix. Any string value stored under the
            // same name elsewhere in this Redis would share the key.
            return server.set(uid, type);
        } catch (JedisException e) {
            ApiLogger.warn("setVerifiedType uid=" + uid + ", error:" + e);
            return false;
        }
    }

    public boolean removeVerifiedType(String uid) {
        try {
            Long sc = server.del(new String[] { uid });
            // Returns true only when exactly one key was removed; deleting a missing uid returns
            // false.
            if (sc == null || sc.longValue() != 1) {
                return false;
            } else {
                return true;
            }
        } catch (JedisException e) {
            ApiLogger.warn("removeVerifiedType uid=" + uid + ", error:" + e);
            return false;
        }
    }

    public List<String> getVerifiedTypes(String[] uids) {
        try {
            // As with Redis MGET, results follow the order of uids, and a uid with no type gives
            // null.
            return server.mget(uids);
        } catch (JedisException e) {
            ApiLogger.warn("getVerifiedTypes error:" + e);
            return Collections.emptyList();
        }
    }

    // 采用set保存
    public boolean setRecentVerifiedUser(String uid, long minute) {
        String key = StorageAble.getCacheKey(minute, cacheSuffix_minute);
        try {
            // sadd returns 1 only when the uid is new to that minute's set, so adding the same uid
            // again returns false.
            return server.sadd(key, uid) == 1;
        } catch (JedisException e) {
            ApiLogger.warn("setRecentVerifiedUser uid=" + uid + ",minute="
                    + minute + ", error:" + e);
            return false;
        }
    }

    public Set<byte[]> getRecentVerifiedUser(long minute) {
        String key = StorageAble.getCacheKey(minute, cacheSuffix_minute);
        try {
            // The key is encoded to bytes with CodecHandler, and members come back as raw bytes,
            // not strings.
            return server.smember(CodecHandler.encode(key));
        } catch (JedisException e) {
            ApiLogger.warn("getRecentVerifiedUser error:" + e);
            return Collections.emptySet();
        }

    }

    // 存储认证用户的career
    public boolean setVerifiedUserCareer(long uid, String careerId) {
        String key = StorageAble.getCacheKey(uid, cacheSuffix_career);
        try {
            return server.set(key, careerId);
        } catch (JedisException e) {
            ApiLogger.warn("setVerifiedUserCareer uid=" + uid + ", error:" + e);
            return false;
        }
    }

    public boolean removeVerifiedUserCareer(long uid) {
        String key = StorageAble.getCacheKey(uid, cacheSuffix_career);
        try {
            Long sc = server.del(new String[] { key });
            // As in removeVerifiedType, a career key that does not exist reports false.
            if (sc == null || sc.longValue() != 1) {
                return false;
            } else {
                return true;
            }
        } catch (JedisException e) {
            ApiLogger.warn("removeVerifiedUserCareer uid=" + uid + ", error:"
                    + e);
            return false;
        }
    }

    public List<String> getVerifiedUsersCareer(long[] uids) {
        String[] keys = null;
        // Keys follow the order of uids, so the returned list lines up with uids by index, with
        // null where no career is stored.
        keys = StorageAble.getCacheKeys(uids, cacheSuffix_career);

        try {
            return server.mget(keys);
        } catch (JedisException e) {
            ApiLogger.warn("getVerifiedUsersCareer error:" + e);
            return Collections.emptyList();
        }
    }
}
