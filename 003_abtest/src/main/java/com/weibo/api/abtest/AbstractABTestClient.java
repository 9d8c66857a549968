/*
 * Implements the client's switch and whitelist logic on top of abstract remote calls that
 * subclasses provide. Switch getters fetch raw bytes with getSwitch, return the caller's default
 * when the bytes are null, and decode them with SwitchValueUtil otherwise. A whitelist check goes
 * straight to the remote call unless the cache is asked for; a cache miss still answers remotely
 * but starts one background load of the whole list. After init runs, a scheduled task refreshes
 * every cached list every five minutes.
 */
package com.weibo.api.abtest;

import com.weibo.api.abtest.util.SwitchValueUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

public abstract class AbstractABTestClient implements ABTestClient {

    /**
     * 1000 * 60 * 5 = 300000 ms, the five-minute period between cache refreshes.
     */
    private static final int WHITELIST_LOCALCACHE_AUTOSYNC_DEFAULT_INTERVAL = 1000 * 60 * 5;

    private final ScheduledExecutorService whitelistSyncPool = Executors.newScheduledThreadPool(1);

    /**
     * Runs first-time loads of whole lists, so up to four names can load at once.
     */
    private final ExecutorService backgroundLoadWhitelistThreadPool = Executors.newFixedThreadPool(4);

    /**
     * Maps a list name to its cached members; once a key is present, even with an empty set,
     * cached checks for that list are answered locally.
     */
    private final ConcurrentHashMap<String, Set<String>> whitelistLocalcache = new ConcurrentHashMap<String, Set<String>>();

    /**
     * Marks names whose background load is in flight; the key exists only from the first cache
     * miss until that load ends.
     */
    private final ConcurrentHashMap<String, Boolean> whitelistLocalcacheRunningState = new ConcurrentHashMap<String, Boolean>();

    @PostConstruct
    public void init() {
        // 启动白名单本地缓存自动同步线程：每隔5分钟，自动从服务端同步一次本地已知的所有白名单缓存
        whitelistSyncPool.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                syncWhitelistLocalcache();
            }

        }, 0, WHITELIST_LOCALCACHE_AUTOSYNC_DEFAULT_INTERVAL, TimeUnit.MILLISECONDS);
    }

    @Override
    public abstract void recordMetric(long uid, String metricName, int value);

    @Override
    public abstract void recordMultiMetrics(long uid, Map<String, Integer> metrics);

    @Override
    public String getStringSwitch(long uid, String switchName) {
        return getStringSwitch(uid, switchName, "");
    }

    @Override
    public boolean getBooleanSwitch(long uid, String switchName) {
        return getBooleanSwitch(uid, switchName, false);
    }

    @Override
    public int getIntSwitch(long uid, String switchName) {
        return getIntSwitch(uid, switchName, 0);
    }

    @Override
    public String getStringSwitch(long uid, String switchName, String defaultValue) {
        byte[] value = getSwitch(uid, switchName);
        if (value == null) {
            return defaultValue;
        }
        return SwitchValueUtil.parseString(value);
    }

    @Override
    public boolean getBooleanSwitch(long uid, String switchName, boolean defaultValue) {
        // A null result means the switch has no value, so the default is returned; a non-null
        // value of the wrong length decodes to false, not the default.
        byte[] value = getSwitch(uid, switchName);
        if (value == null) {
            return defaultValue;
        }
        return SwitchValueUtil.parseBoolean(value);
    }

    @Override
    public int getIntSwitch(long uid, String switchName, int defaultValue) {
        // Likewise a 2-byte value decodes to 0 here even when defaultValue is 7.
        byte[] value = getSwitch(uid, switchName);
        if (value == null) {
            return defaultValue;
        }
        return SwitchValueUtil.parseInt(value);
    }

    @Override
    public boolean isWhitelistContains(String whitelistName, String value) {
        return isWhitelistContains(whitelistName, value, false);
    }

    @Override
    public boolean isWhitelistContains(final String whitelistName, final String value, boolean useLocalcache) {
        if (!useLocalcache) {
            return isWhitelistContainsDirectlyFromRpc(whitelistName, value);
        }

        Set<String> whitelist = whitelistLocalcache.get(whitelistName);
        if (whitelist != null) {
            // 注意白名单内容有可能为空
            return whitelist.contains(value);
        }

        // putIfAbsent returns null only for the first caller for this name, so concurrent misses
        // submit just one load; later callers see true and skip it.
        boolean needRequestWholeWhitelist = whitelistLocalcacheRunningState.putIfAbsent(whitelistName, true) == null;
        if (needRequestWholeWhitelist) {
            backgroundLoadWhitelistThreadPool.submit(new Runnable() {

                @Override
                public void run() {
                    // A null result leaves the name uncached, so a later miss starts a new load.
                    Set<String> whitelist = getWhitelist(whitelistName);
                    if (whitelist != null) {
                        whitelistLocalcache.put(whitelistName, whitelist); // no block
                    }
                    // Removing the marker after the put lets the next miss for this name start a
                    // new load when this one cached nothing.
                    whitelistLocalcacheRunningState.remove(whitelistName);
                }

            });
        }

        // 1. 除非开发者手工关闭了白名单本地缓存功能
        // 2. 一个名单在第一次被isWhitelistContains()调用时总是走实时请求的方式
        // 3. 如果在本地缓存初始化过程中(未结束)，那么后续的调用总是走实时请求的方式
        // 注意:这个设计还意味着一个情况: 如果一个检查用户是否在某个名单中的请求失败, 那么对应的名单缓存不会被初始化,
        // 即使此名单是存在的, 直到日后又有对于这个名单的查询

        return isWhitelistContainsDirectlyFromRpc(whitelistName, value);
    }

    /**
     * A null return makes the switch getters fall back to their default value.
     */
    protected abstract byte[] getSwitch(long uid, String switchName);

    protected abstract boolean isWhitelistContainsDirectlyFromRpc(String whitelistName, String value);

    /**
     * Bulk refresh: takes the cached list names and returns fresh sets by name; names absent from
     * the result keep their old set.
     */
    protected abstract Map<String, Set<String>> syncWhitelistLocalcache(List<String> whitelistNames);

    private void syncWhitelistLocalcache() {

        // With nothing cached there is nothing to refresh.
        if (whitelistLocalcache == null || whitelistLocalcache.size() < 1) {
            return;
        }

        // When disabled, cached sets stop being refreshed but isWhitelistContains still serves
        // them.
        if (!isEnableWhitelistLocalcache()) {
            return;
        }

        // Any exception ends this run quietly; catching it keeps scheduleAtFixedRate from
        // cancelling all later runs, as an uncaught exception would.
        try {
            // Copies the keys first, so the remote call gets a fixed list even while new names are
            // being added.
            List<String> names = new ArrayList<String>();
            for (java.util.Map.Entry<String, Set<String>> pair : whitelistLocalcache.entrySet()) {
                names.add(pair.getKey());
            }

            Map<String, Set<String>> result = syncWhitelistLocalcache(names);
            // A null or empty result leaves every cached set as it was.
            if (result == null || result.size() < 1) {
                return;
            }

            for (java.util.Map.Entry<String, Set<String>> pair : result.entrySet()) {
                whitelistLocalcache.put(pair.getKey(), pair.getValue());
            }
        } catch (Exception ex) {
        }
    }

}
