/*
 * Keeps each user's friend-id set in Redis under a key built from the uid and ".faftc", spread
 * over shards picked by CRC32 of the decimal uid modulo consistNum. Reads go through getReadServer
 * and may hit a parallel read-only list; writes go through getServer and reset the key's TTL when
 * the server replies true. isFriends can also answer from a short-lived in-process cache, filled
 * only for keys the monitor flags as hot. Jedis errors are logged and turned into miss, false,
 * null or empty results, and per-command counters are logged by a shared timer every ten minutes.
 */
package cn.galvevio.api.data.storage.redis;

import cn.galvevio.api.commons.cache.local.CacheFactory;
import cn.galvevio.api.commons.cache.local.CacheWrapper;
import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.model.Pair;
import cn.galvevio.api.data.statistics.FriendsLeveledCacheStatistics;
import cn.galvevio.api.data.statistics.RedisCommandStatistics;
import cn.galvevio.api.data.switching.InternalSwitch;
import cn.galvevio.api.data.switching.InternalSwitchFactory;
import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.util.FriendAttentionUtil;
import cn.galvevio.api.util.FriendshipStatLogItem;
import cn.galvevio.api.util.FriendshipStatLogUtil.FriendshipHallMark;
import cn.galvevio.api.util.FriendshipStatLogUtil.FriendshipStatModule;

import com.google.common.primitives.Longs;
import com.weibo.api.commons.monitor.strategy.LocalCacheMonitor;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import redis.clients.jedis.exceptions.JedisException;

public class FriendRedisCache {

    /**
     * Hit/miss counters for the read methods hgetAllFriends, isFriends and getCount; exists does
     * not touch them.
     */
    private static FriendsLeveledCacheStatistics stats_friends = new FriendsLeveledCacheStatistics(
            "FriendRedisCache-isFriends");

    /**
     * Per-command counters shared by all instances; the static timer logs their summary.
     */
    private static RedisCommandStatistics redisCommind = new RedisCommandStatistics("FriendRedisCache");

    private static Timer timer = new Timer();

    /**
     * Shard count and divisor in getServerNum, so it must be positive and no larger than either
     * server list before any call.
     */
    private int consistNum;

    /**
     * Write shards; index i here and in readServers must be the same shard, since both are picked
     * by the same getServerNum value.
     */
    private List<JedisPort> servers;
    
    //only to read
    private List<JedisPort> readServers;

    /**
     * 864000 seconds (10 days), the TTL setAll uses when exp is null or not positive.
     */
    private static final int expire = 3600 * 24 * 10;

    /**
     * 600-second TTL applied after a successful incremental put or delete. This also shortens a
     * 10-day TTL left by setAll down to 10 minutes.
     */
    private int setExpire = 600;

    // 使用读服务器开关
    private final static Switcher useReadServerSwitcher;
    
    /**
     * When enabled, the warnings in setFriendFields and delFriendFields also carry the exception
     * itself as a second argument.
     */
    private final static InternalSwitch ELABORATE_ON_JEDISEXCEPTIONS;

    private static final Switcher USE_LOCAL_CACHE;

    /**
     * Local caching stays off while this is null, whatever the switch says.
     */
    private LocalCacheMonitor localCacheMonitor;

    /**
     * Created lazily by isUseLocalCache. No write method here updates or evicts it, so entries
     * stay until the cache drops them.
     */
    private CacheWrapper<String, Set<Long>> localCache;

    private static final String cacheName = "friendRedisLocal";

    static {
        // First run after 600000 ms (10 minutes), then every 10 minutes.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ApiLogger.info(redisCommind.toStatistics());
            }
        }, 600 * 1000, 600 * 1000);
        // Cancels the shared timer when the JVM shuts down.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                timer.cancel();
            }
        });
        // Registered as open by default; while open, reads use readServers instead of servers.
        useReadServerSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
                .registerSwitcher("graph.usereadserver.switcher", true);
        ELABORATE_ON_JEDISEXCEPTIONS = InternalSwitchFactory.getInstance("elaborateOnJedisException", false);
        USE_LOCAL_CACHE = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
                .registerSwitcher("friend.redis.cache.use.localcache.switch", true);
    }

    /**
     * Returns false both when the key is absent and when Redis fails, so callers cannot tell the
     * two apart.
     */
    public boolean exists(long uid) {
        String cacheKey = FriendAttentionUtil.getCacheKey(uid, ".faftc");
        JedisPort jedis = getReadServer(uid);
        try {
            return jedis.exists(cacheKey);
        } catch (JedisException e) {
            ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.CACHE, "Redis Command EXISTS", FriendshipHallMark.QUERY).detail(Pair.of("exception", e)).detail(Pair.of("key", cacheKey)).build());
            return false;
        }
    }
    
    /**
     * Returns null for a missing key or a Redis error, and counts both as misses. For example, a
     * stored set {3, 5} gives UserAttentions(uid, [3, 5], 2), with array order following the set's
     * iteration order.
     */
    public UserAttentions hgetAllFriends(long uid) {
        String cacheKey = FriendAttentionUtil.getCacheKey(uid, ".faftc");
        try {
            JedisPort jedis = getReadServer(uid);
            Set<Long> friendSet = jedis.lsgetall(cacheKey);
            if(friendSet == null){
                stats_friends.miss();
                return null;
            }
            return new UserAttentions(uid, Longs.toArray(friendSet), friendSet.size());
        } catch (JedisException e) {
            stats_friends.miss();
            ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.CACHE, "Redis Command LSGETALL", FriendshipHallMark.QUERY).detail(Pair.of("exception", e)).detail(Pair.of("key", cacheKey)).build());
            return null;
        } finally {
            stats_friends.invoke();
            redisCommind.incGetall();
        }
    }

    /**
     * Returns the subset of touids found in fromuid's cached friend set. It tries the local cache
     * first, then LSMEXISTS on the read shard. A null Redis reply is returned as null, but a Jedis
     * error yields an empty set.
     */
    public Set<Long> isFriends(long fromuid, long... touids) {
        if (fromuid <= 0 || touids == null || touids.length == 0) {
            return Collections.emptySet();
        }
        String key = FriendAttentionUtil.getCacheKey(fromuid, ".faftc");
        try{
            Set<Long> result = null;
            // Null here means local caching is off, the key is not hot, or the entry is absent.
            result = getLocalCache(key);
            if (result != null) {
                // The intersection is built in a new set from touids, so the cached set is never
                // modified. For example, touids [1, 2, 3] against a cached {2, 3, 9} gives {2, 3}.
                Set<Long> toUidSet = ArrayUtil.arrayToSet(touids);
                toUidSet.retainAll(result);
                return toUidSet;
            }
            JedisPort con = getReadServer(fromuid);
            result = con.lsmexists(key, touids);
            // Loads the whole set with LSGETALL only when Redis had the key and the key is hot, so
            // later calls for it skip Redis. isUseLocalCache is checked first because it returns
            // false when localCacheMonitor is null.
            if (result != null && isUseLocalCache() && localCacheMonitor.isHotKey(key)) {
                Set<Long> allFriends = con.lsgetall(key);
                if (allFriends != null) {
                    putLocalCache(key, allFriends);
                }
            }
            if (result == null) {
                stats_friends.miss();
            }
            return result;
        } catch(JedisException e){
            stats_friends.miss();
            ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.CACHE, "Redis Command LSMEXISTS", FriendshipHallMark.QUERY).detail(Pair.of("exception", e)).detail(Pair.of("key", key)).build());
        } finally {
            // Runs even when the local cache answered, so those hits are still counted as
            // LSMEXISTS calls and invocations.
            redisCommind.incLsmexists(touids.length);
            stats_friends.invoke();
        }
        return Collections.emptySet();
    }
    
    /* 查询缓存中好友数量｛key; uid, 返回key中的总个数｝
     * @param fromuid
     * @return   int  key中的总个数, -1: 表示不存在
     */
    public int getCount(long fromuid) {
        // A non-positive uid returns 0 rather than the -1 that marks an absent key.
        if (fromuid <= 0 ) {
            return 0;
        }
        String key = FriendAttentionUtil.getCacheKey(fromuid, ".faftc");
        int count = -1;

        try {
            JedisPort con = getReadServer(fromuid);
            count = con.lslen(key);

            // A negative length from LSLEN means the key is absent; that value is returned as is.
            if (count < 0) {
                stats_friends.miss();
            }
        } catch (JedisException e) {
            stats_friends.miss();
            ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.CACHE, "Redis Command LSDEL", FriendshipHallMark.DEL).detail(Pair.of("exception", e)).detail(Pair.of("key", key)).build());
            // The initial -1 is returned, so a Redis error looks the same as an absent key.
            return count;
        } finally {
            redisCommind.incLslen();
            stats_friends.invoke();
        }

        return count;
    }

    /**
     * Removes touids from the set with LSDEL. A null uid or array returns false, and an empty
     * array returns true without contacting Redis.
     */
    public boolean delFriendFields(long fromuid, long[] touids) {
        if (fromuid <= 0 || touids == null) {
            return false;
        }
        if (touids.length == 0) {
            return true;
        }
        String key = FriendAttentionUtil.getCacheKey(fromuid, ".faftc");
        try {
            JedisPort con = getServer(fromuid);
            Boolean b = con.lsdel(key, touids);
            // A null reply counts as success, but the TTL is left unchanged; only a true reply
            // resets it to setExpire.
            if (b == null) {
                return true;
            } else if (b != null && b) {
                expireKey(con, key, setExpire);
                return true;
            } else {
                return false;
            }
        } catch (JedisException e) {
            if (ELABORATE_ON_JEDISEXCEPTIONS.isEnabled()) {
                ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.CACHE, "Redis Command LSDEL", FriendshipHallMark.DEL).detail(Pair.of("exception", e)).detail(Pair.of("key", key)).build(),
                        e);
            } else {
                ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.CACHE, "Redis Command LSDEL", FriendshipHallMark.DEL).detail(Pair.of("exception", e)).detail(Pair.of("key", key)).build());
            }
        } finally {
            redisCommind.incLsput(touids.length);
        }
        return false;
    }

    /**
     * An EXPIRE failure is only logged, so the write before it still reports success.
     */
    private void expireKey(JedisPort redis, String key, int seconds) {
        try {
            redis.expire(key, seconds);
        } catch (JedisException e) {
            ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.CACHE, "Redis Command EXPIRE", FriendshipHallMark.UPDATE).detail(Pair.of("exception", e)).detail(Pair.of("key", key)).build());
        } finally {
            redisCommind.incExpire();
        }
    }

    /**
     * Adds touids with LSPUT; input checks and reply handling match delFriendFields.
     */
    public boolean setFriendFields(long fromuid, long[] touids) {
        if (fromuid <= 0 || touids == null) {
            return false;
        }
        if (touids.length == 0) {
            return true;
        }
        String key = FriendAttentionUtil.getCacheKey(fromuid, ".faftc");
        try {
            JedisPort con = getServer(fromuid);
            Boolean b = con.lsput(key, touids);
            if (b == null) {
                return true;
            } else if (b != null && b) {
                expireKey(con, key, setExpire);
                return true;
            } else {
                return false;
            }
        } catch (JedisException e) {
            if (ELABORATE_ON_JEDISEXCEPTIONS.isEnabled()) {
                ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.CACHE, "Redis Command LSPUT", FriendshipHallMark.ADD).detail(Pair.of("exception", e)).detail(Pair.of("key", key)).build(),
                        e);
            } else {
                ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.CACHE, "Redis Command LSPUT", FriendshipHallMark.ADD).detail(Pair.of("exception", e)).detail(Pair.of("key", key)).build());
            }
        } finally {
            redisCommind.incLsput(touids.length);
        }
        return false;
    }

    public boolean setAll(long fromuid, long[] touids) {
        // A null exp makes the overload below use the 10-day default TTL.
        return setAll(null, fromuid, touids);
    }

    /**
     * Replaces the whole set with LSSET. A non-positive uid returns false, and a null array
     * returns true without writing, while an empty array is sent as is.
     */
    public boolean setAll(Integer exp, long fromuid, long[] touids) {
        if (fromuid <= 0) {
            return false;
        }
        if (touids == null) {
            return true;
        }
        String key = FriendAttentionUtil.getCacheKey(fromuid, ".faftc");
        try {
            JedisPort con = getServer(fromuid);
            Boolean b = con.lsset(key, touids);
            if (b == null) {
                return true;
            } else if (b != null && b) {
                // TTL choice: a null exp or one of 0 or less gives 864000; for example, exp = 300
                // gives 300.
                expireKey(con, key, (exp == null ? expire : (exp <= 0 ? expire : exp)));
                return true;
            } else {
                return false;
            }
        } catch (JedisException e) {
            ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.CACHE, "Redis Command LSSET", FriendshipHallMark.UPDATE).detail(Pair.of("exception", e)).detail(Pair.of("key", key)).build());
        } finally {
            redisCommind.incLsset();
        }
        return false;
    }
    
    /**
     * Same flow as setAll(Integer, long, long[]), plus an info log of the uid and id count after a
     * true reply.
     */
    public boolean setAllNoL1(Integer exp, long fromuid, long[] touids) {
    	if (fromuid <= 0) {
            return false;
        }
        if (touids == null) {
            return true;
        }
        String key = FriendAttentionUtil.getCacheKey(fromuid, ".faftc");
        try {
            JedisPort con = getServer(fromuid);
            
            Boolean b = con.lsset(key, touids);
            if (b == null) {
                return true;
            } else if (b != null && b) {
            	ApiLogger.info("setAllNoL1 success:  fromuid:"+fromuid+"  touids length:"+touids.length);
                expireKey(con, key, (exp == null ? expire : (exp <= 0 ? expire : exp)));
                return true;
            } else {
                return false;
            }
        } catch (JedisException e) {
            ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.CACHE, "Redis Command LSSET", FriendshipHallMark.UPDATE).detail(Pair.of("exception", e)).detail(Pair.of("key", key)).build());
        } finally {
            redisCommind.incLsset();
        }
        return false;
    }

    /**
     * No uid check here; the key is removed with hdelAll, and a Jedis error returns false.
     */
    public boolean deleteAll(long fromuid) {
        String key = FriendAttentionUtil.getCacheKey(fromuid, ".faftc");
        try {
            JedisPort con = getServer(fromuid);
            return con.hdelAll(key);
        } catch (JedisException e) {
            ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.CACHE, "Redis Command DEL", FriendshipHallMark.DEL).detail(Pair.of("exception", e)).detail(Pair.of("key", key)).build());
            return false;
        } finally {
            redisCommind.incDelall();
        }
    }

    private JedisPort getServer(long uid) {
        return servers.get(getServerNum(uid));
    }
    
    /**
     * Uses the same shard index as getServer, so a uid reads from the replica of the shard it was
     * written to.
     */
    private JedisPort getReadServer(long uid){
        if(useReadServerSwitcher.isOpen()){
            return readServers.get(getServerNum(uid));
        } else{
            return getServer(uid);
        }
    }

    private int getServerNum(long uid) {
        // Hashes the bytes of the decimal uid string, e.g. "42" for uid 42. Changing consistNum
        // remaps most uids to other shards, so their cached data is no longer found.
        return Util.crc32(Long.toString(uid).getBytes()) % consistNum;
    }

    public static void main(String[] args) {
        // Prints the shard index one uid gets with 8 shards.
        System.out.println(Util.crc32(Long.toString(1642591402).getBytes()) % 8);
    }

    /**
     * True only if every write shard reports alive; an empty list gives true.
     */
    public boolean isAlive() {
        for (JedisPort server : servers) {
            if(!server.isAlive()){
                return false;
            }
        }
        return true;
    }
    
    /**
     * Needs setReadJedisPort to have been called, since readServers is iterated directly.
     */
    public boolean isReadServersAlive() {
        for (JedisPort server : readServers) {
            if(!server.isAlive()){
                return false;
            }
        }
        return true;
    }

    public void setConsistNum(int num) {
        this.consistNum = num;
    }

    public int getConsistNum() {
        return this.consistNum;
    }

    public void setJedisPort(List<JedisPort> servers) {
        this.servers = servers;
        // Overwrites consistNum, so any setConsistNum override must come after this call.
        this.consistNum = servers.size();
    }
    
    public void setReadJedisPort(List<JedisPort> readServers) {
        this.readServers = readServers;
    }

    public void setLocalCacheMonitor(LocalCacheMonitor localCacheMonitor) {
        this.localCacheMonitor = localCacheMonitor;
    }

    /**
     * True only while the switch is open and a monitor is set; the first true call creates
     * localCache with 2 * 1000L as its second argument.
     */
    private boolean isUseLocalCache() {
        if (USE_LOCAL_CACHE.isOpen() && null != localCacheMonitor) {
            if (null == localCache) {
                localCache = (CacheWrapper) CacheFactory.createCache(cacheName, 2 * 1000L);
            }
            return true;
        } else {
            return false;
        }
    }

    private Set<Long> getLocalCache(String key) {
        if (!isUseLocalCache()) {
            return null;
        }
        // Only keys the monitor flags as hot are read from memory; the others go to Redis.
        if (localCacheMonitor.isHotKeyAndStats(key)) {
            return localCache.get(key);
        } else {
            return null;
        }
    }

    /**
     * Assumes localCache exists; isFriends calls this only after isUseLocalCache returned true.
     */
    private void putLocalCache(String key, Set<Long> value) {
        localCache.put(key, value);
    }
}
