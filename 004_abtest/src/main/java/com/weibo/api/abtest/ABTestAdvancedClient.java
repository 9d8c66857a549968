/*
 * An A/B test client that sends switch lookups, metric recording and whitelist queries to an RPC
 * service held per instance and set through setAbTestRPCService before use. Metric methods read
 * spr and appid from the caller's trace context, then run the RPC on a shared static thread pool,
 * so the caller never waits and failures are only logged. Switch getters return the caller's
 * default while the global enable switcher is closed, and otherwise defer to the parent class and
 * log the result. Whitelist methods have their own switcher and turn RPC errors into null or
 * false. The pool and the three switchers are static, so every instance shares them.
 */
package com.weibo.api.abtest;

import cn.galvevio.api.commons.thead.RequestTraceContext;
import cn.galvevio.api.commons.thead.TraceableThreadExecutor;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;

import com.weibo.api.abtest.rpc.IABTestRPCService;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;

/**
 * A/B测试的高级客户端
 * (仅支持通过RPC获取配置)
 */
public class ABTestAdvancedClient extends AbstractABTestClient {

    // ABTest的远程服务接口
    private IABTestRPCService abTestRPCService;

    // 是否启用ABTest
    private static Switcher enableABTest;

    // 是否启用白名单
    private static Switcher enableWhitelist;

    // 是否启用白名单本地缓存
    private static Switcher enableWhitelistLocalcache;

    // 异步调用远程服务的线程池
    private static ThreadPoolExecutor abTestThreadPool;

    static {

        // The pool runs 20 core threads and grows to 40 once the 1000-slot queue is full; extra
        // threads exit after 10 idle seconds. When all 40 are busy and the queue is full,
        // DiscardOldestPolicy drops the oldest queued task to admit the new one, so under overload
        // older metric records are lost without any error.
        abTestThreadPool = new TraceableThreadExecutor(
                20, 40, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1000),
                new ThreadPoolExecutor.DiscardOldestPolicy()
        );

        SwitcherManager switcherManager = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager();
        // Each switcher is registered open by default and is read again on every call, so a change
        // takes effect on the next call without a restart.
        enableABTest = switcherManager.registerSwitcher("feature.abtest.client.enable", true);
        enableWhitelist = switcherManager.registerSwitcher("feature.abtest.client.whitelist.enable", true);
        enableWhitelistLocalcache = switcherManager.registerSwitcher("feature.abtest.client.whitelist.localcache.enable", true);

        // This exposes the pool to StatLog under this name, so its load can be watched.
        StatLog.registerExecutor("ABTestAdvancedClient abTestThreadPool", abTestThreadPool);
    }

    public void recordMetric(final long uid, final String metricName, final int count) {
        // A count of zero or below, for example 0, returns before anything is queued, so no RPC is
        // sent for it.
        if (enableABTest.isClose() || count <= 0) {
            return;
        }

        // The context is read on the caller's thread because the task runs later on a pool thread;
        // with no context, spr is null and appid is 0.
        final String spr = RequestTraceContext.get() == null ? null : RequestTraceContext.get().getSpr();
        final int appid = RequestTraceContext.get() == null ? 0 : RequestTraceContext.get().getAppId();

        // The returned Future is dropped, so exceptions must be caught inside run, where they are
        // logged and otherwise lost.
        abTestThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    abTestRPCService.recordMetric(uid, metricName, count, spr, appid);
                } catch (Exception e) {
                    ApiLogger.error("ABTestAdvancedClient.recordMetric error:", e);
                }
            }
        });
    }

    /**
     * Unlike recordMetric, this does not check counts or the map: a null or empty map goes to the
     * RPC as it is.
     */
    public void recordMultiMetrics(final long uid, final Map<String, Integer> metrics) {
        if (enableABTest.isClose()) {
            return;
        }

        final String spr = RequestTraceContext.get() == null ? null : RequestTraceContext.get().getSpr();
        final int appid = RequestTraceContext.get() == null ? 0 : RequestTraceContext.get().getAppId();

        abTestThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    abTestRPCService.recordMultiMetrics(uid, metrics, spr, appid);
                } catch (Exception e) {
                    ApiLogger.error("ABTestAdvancedClient.recordMetric error:", e);
                }
            }
        });
    }

    public void recordMetricNoSwitch(final long uid, final String metricName, final int count) {
        // This uses the same gate and the same context capture as recordMetric, but it calls the
        // service's no-switch metric method.
        if (enableABTest.isClose() || count <= 0) {
            return;
        }

        final String spr = RequestTraceContext.get() == null ? null : RequestTraceContext.get().getSpr();
        final int appid = RequestTraceContext.get() == null ? 0 : RequestTraceContext.get().getAppId();

        abTestThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    abTestRPCService.recordNoSwitchMetric(uid, metricName, count, spr, appid);
                } catch (Exception e) {
                    ApiLogger.error("ABTestAdvancedClient.recordNoSwitchMetric error:", e);
                }
            }
        });
    }

    public void recordMultiMetricNoSwitch(final long uid, final Map<String, Integer> metrics) {
        if (enableABTest.isClose()) {
            return;
        }

        final String spr = RequestTraceContext.get() == null ? null : RequestTraceContext.get().getSpr();
        final int appid = RequestTraceContext.get() == null ? 0 : RequestTraceContext.get().getAppId();

        abTestThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    abTestRPCService.recordNoSwitchMultiMetric(uid, metrics, spr, appid);
                } catch (Exception e) {
                    ApiLogger.error("ABTestAdvancedClient.recordNoSwitchMetric error:", e);
                }
            }
        });
    }

    @Override
    public String getStringSwitch(long uid, String switchName, String defaultValue) {
        // A closed switcher returns the default without a lookup or a log line; an open one logs
        // every lookup at info level, which adds one log line per call.
        if (enableABTest.isClose()) {
            return defaultValue;
        }

        String ret = super.getStringSwitch(uid, switchName, defaultValue);
        ApiLogger.info("ABTestAdvancedClient.getStringSwitch switchName, value: " + switchName + " " +
                ret);
        return ret;
    }

    @Override
    public boolean getBooleanSwitch(long uid, String switchName, boolean defaultValue) {
        if (enableABTest.isClose()) {
            return defaultValue;
        }

        boolean ret = super.getBooleanSwitch(uid, switchName, defaultValue);
        ApiLogger.info("ABTestAdvancedClient.getBooleanSwitch switchName, value: " + switchName + " " +
                ret);
        return ret;
    }

    @Override
    public int getIntSwitch(long uid, String switchName, int defaultValue) {
        if (enableABTest.isClose()) {
            return defaultValue;
        }

        int ret = super.getIntSwitch(uid, switchName, defaultValue);
        ApiLogger.info("ABTestAdvancedClient.getIntSwitch switchName, value: " + switchName + " " +
                ret);

        return ret;
    }

    /**
     * 从RPC获取switchName的配置, 出错时返回null
     */
    protected byte[] getSwitch(long uid, String switchName) {
        // This returns the raw bytes from the RPC. Any exception, including one from an unset
        // service, becomes null, and a null from the RPC passes through as well.
        try {
            return abTestRPCService.getSwitchValue(uid, switchName);
        } catch (Exception e) {
            ApiLogger.error("ABTestAdvancedClient.getSwitchValue error switchName: " + switchName, e);
            return null;
        }
    }

    public Set<String> getWhitelist(String whitelistName) {
        // A closed switcher and an RPC error both yield null, so callers cannot tell a disabled
        // whitelist from a failed fetch.
        if (enableWhitelist.isClose()) {
            return null;
        }

        try {
            Set<String> ret = abTestRPCService.getWhitelist(whitelistName);
            ApiLogger.info(String.format("ABTestAdvancedClient.getWhitelist whitelistName: %s, ret count: %d",
                    whitelistName, (ret != null ? ret.size() : -1)));
            return ret;
        } catch (Exception e) {
            ApiLogger.error("ABTestAdvancedClient.getWhitelist error whitelistName: " + whitelistName, e);
            return null;
        }
    }

    protected boolean isWhitelistContainsDirectlyFromRpc(String whitelistName, String value) {
        // Here false covers a closed switcher, an RPC error and a true non-member alike.
        if (enableWhitelist.isClose()) {
            return false;
        }

        try {
            boolean ret = abTestRPCService.isWhitelistContains(whitelistName, value);
            ApiLogger.info(String.format("ABTestAdvancedClient.isWhitelistContainsDirectlyFromRpc whitelistName: %s, value: %s, ret: %s",
                    whitelistName, value, String.valueOf(ret)));
            return ret;
        } catch (Exception e) {
            ApiLogger.error(String.format("ABTestAdvancedClient.isWhitelistContainsDirectlyFromRpc error whitelistName: %s, value: %s",
                    whitelistName, value), e);
            return false;
        }
    }

    /**
     * 同步远程白名单配置到本地缓存
     * <p>
     * 此方法已确保不会抛出异常, 无需在调用外捕获异常
     *
     * @param whitelistNames 配置名称列表
     * @return 由配置名称和对应名单组成的Map, key为配置名称, value为名单; 名称列表为空时返回null
     */
    protected Map<String, Set<String>> syncWhitelistLocalcache(List<String> whitelistNames) {
        // A null or empty list returns null, not an empty map.
        if (CollectionUtils.isEmpty(whitelistNames)) {
            ApiLogger.info("ABTestAdvancedClient syncWhitelistLocalcache no loaded whitelist");
            return null;
        }

        long startTime = System.currentTimeMillis();

        // The comma-joined names are built only for the final log line; for example, ["a","b"]
        // gives "a,b".
        StringBuilder names = new StringBuilder();
        for (String name : whitelistNames) {
            if (names.length() > 0) {
                names.append(',');
            }

            names.append(name);
        }

        Map<String, Set<String>> result = new HashMap<String, Set<String>>();

        // Names whose lookup gives null are left out, so a missing key means "not loaded". While
        // enableWhitelist is closed, the result is always an empty map. A duplicate name
        // overwrites its earlier entry.
        for (String name : whitelistNames) {
            try {
                Set<String> whitelist = this.getWhitelist(name);
                if (whitelist == null) {
                    continue;
                }

                result.put(name, whitelist);
            } catch (Exception e) {
                ApiLogger.error(String.format("ABTestAdvancedClient syncWhitelistLocalcache error whitelistName=%s", name), e);
            }
        }

        // Integer division truncates to whole seconds; for example, 1999 ms logs as 1 s.
        long elapsedTime = (System.currentTimeMillis() - startTime) / 1000L;
        ApiLogger.info(String.format("ABTestAdvancedClient syncWhitelistLocalcache names: [%s], elapsed time: %d s",
                names.toString(), elapsedTime));
        return result;
    }

    /**
     * This reads the static switcher, so the answer is the same for every instance.
     */
    public boolean isEnableWhitelistLocalcache() {
        return enableWhitelistLocalcache.isOpen();
    }

    public void setEnableWhitelistLocalcache(boolean value) {
        // Because the switcher is static, this changes the setting for all instances at once.
        enableWhitelistLocalcache.setValue(value);
    }

    public IABTestRPCService getAbTestRPCService() {
        return abTestRPCService;
    }

    public void setAbTestRPCService(IABTestRPCService abTestRPCService) {
        // Calls made before this is set fail with an exception inside the methods above, and each
        // method turns that into a log entry, null or false.
        this.abTestRPCService = abTestRPCService;
    }
}
