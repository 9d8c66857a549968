/*
 * Runs A/B test switch lookups on a shared thread pool so several can proceed at once, then waits
 * on each one with a bounded timeout. The methods that return a Future check their arguments and
 * submit one client call, or return null. The getAbTestFutureResult overloads turn that Future, or
 * null, into a value and fall back to the caller's default on null, timeout or any failure.
 * getAbTestSwitcherResult chains the two steps for a single advanced-client lookup.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.thead.TraceableThreadExecutor;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;

import com.weibo.api.abtest.ABTestAdvancedClient;
import com.weibo.api.abtest.ABTestClient;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;

public class AbTestResourceAggregator {

    //功能描述: 并发调一组A/B测试的key

    private static ThreadPoolExecutor abTestClientAgPool = new TraceableThreadExecutor(
            40,
            80,
            10,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(300),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    static {
        // Registers the pool with StatLog under a fixed name. The pool keeps 40 core threads and
        // queues up to 300 tasks before it grows toward 80 threads. Once both are full,
        // DiscardOldestPolicy drops the oldest queued task; that task never runs, so whoever waits
        // on its Future reaches the timeout and gets the default.
        StatLog.registerExecutor("abTestClientAgPool", abTestClientAgPool);
    }

    public static Future<Integer> getAbTestSwitcherIntFuture(final ABTestClient abTestClient, final long uid, final String switcherName){

        // A null client, a blank switch name or a non-positive uid submits nothing and returns
        // null, which the result methods map to the default; for example, uid 0 yields the default
        // without touching the pool.
        if(null == abTestClient || StringUtils.isBlank(switcherName) || uid <= 0){
            return null;
        }

        Callable<Integer> task = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Runs on a pool thread; an exception thrown here surfaces from Future.get as an
                // ExecutionException and ends in the default value.
                int result = abTestClient.getIntSwitch(uid, switcherName);
                return result;
            }
        };
        return abTestClientAgPool.submit(task);
    }

    public static Future<Boolean> getAbTestAdvancedSwitcherFuture(final ABTestAdvancedClient abTestClient, final long uid, final String switcherName){

        if(null == abTestClient || StringUtils.isBlank(switcherName) || uid <= 0){
            return null;
        }

        Callable<Boolean> task = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean result = abTestClient.getBooleanSwitch(uid, switcherName);
                return result;
            }
        };
        return abTestClientAgPool.submit(task);
    }

    /**
     * Same as the advanced variant but for the plain ABTestClient; both read the boolean switch.
     */
    public static Future<Boolean> getAbTestSwitcherFuture(final ABTestClient abTestClient, final long uid, final String switcherName){

        if(null == abTestClient || StringUtils.isBlank(switcherName) || uid <= 0){
            return null;
        }

        Callable<Boolean> task = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean result = abTestClient.getBooleanSwitch(uid, switcherName);
                return result;
            }
        };
        return abTestClientAgPool.submit(task);
    }

    /**
     * Blocks the calling thread for up to ABTEST_SWITCHER_TIMEOUT milliseconds.
     */
    public static boolean getAbTestSwitcherResult(final ABTestAdvancedClient abTestClient, final long uid, final String switcherName, boolean defaultValue) {
        Future<Boolean> future = getAbTestAdvancedSwitcherFuture(abTestClient, uid, switcherName);
        return getAbTestFutureResult(future, defaultValue);
    }

    /**
     * Wait limit in milliseconds, 200, shared by the two-argument result overloads.
     */
    private static int ABTEST_SWITCHER_TIMEOUT = 200;
    /**
     * 获取并发调A/B测试future中的结果
     * @param future
     * @param defaultValue
     * @return
     */
    public static int getAbTestFutureResult(Future<Integer> future, int defaultValue){
        if(null == future){
            return defaultValue;
        }

        int result = defaultValue;
        try {
            // On timeout the task is not cancelled and keeps running on its pool thread; only the
            // waiting stops.
            result = future.get(ABTEST_SWITCHER_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e){
            ApiLogger.warn("[AbTestResourceAggregator] getAbTestFutureResult is timeout!");
        } catch (Exception e){
            ApiLogger.warn("[AbTestResourceAggregator] getAbTestFutureResult error!", e);
        }
        return result;
    }

    /**
     * 获取并发调A/B测试future中的结果
     * @param future
     * @param defaultValue
     * @return
     */
    public static boolean getAbTestFutureResult(Future<Boolean> future, boolean defaultValue){
        if(null == future){
            return defaultValue;
        }
        // Delegates to the three-argument overload with the shared 200 ms limit.
        return getAbTestFutureResult(future, defaultValue, ABTEST_SWITCHER_TIMEOUT);
    }

    /**
     * 获取并发调A/B测试future中的结果
     * @param future
     * @param defaultValue
     * @return
     */
    public static boolean getAbTestFutureResult(Future<Boolean> future, boolean defaultValue, int timeout){
        if(null == future){
            return defaultValue;
        }

        boolean result = defaultValue;
        try {
            result = future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e){
            ApiLogger.warn("[AbTestResourceAggregator] getAbTestFutureResult is timeout!");
        } catch (Exception e){
            ApiLogger.warn("[AbTestResourceAggregator] getAbTestFutureResult error!", e);
        }
        return result;
    }}
