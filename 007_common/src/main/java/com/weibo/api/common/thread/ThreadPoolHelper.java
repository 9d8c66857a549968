package com.weibo.api.common.thread;

import cn.galvevio.api.commons.thead.TraceableThreadExecutor;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.collections.CollectionUtils;

/**
 * ThreadPoolHelper类是公用的线程池异步调用类.
 *
 */
public class ThreadPoolHelper {
    
    /**
     * 场景化线程池选择枚举类
     * 
     *
     */
    public enum PoolScene {
        
        /**
         * 关键业务线程池
         */
        CRITICAL,
        
        /**
         * 普通业务线程池
         */
        NORMAL
    }

    // 普通线程池
    private static ThreadPoolExecutor normalPool = new TraceableThreadExecutor(5, 100, 60L,
                                                       TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(100),
                                                       new ThreadPoolExecutor.AbortPolicy());

    // 重要、关键一些接口使用的线程池
    private static ThreadPoolExecutor criticalPool = new TraceableThreadExecutor(1, 5, 60L,
                                                         TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(100),
                                                         new ThreadPoolExecutor.AbortPolicy());

    // 开关打开时不再记录callSite（调用栈信息）
    private static final Switcher recordCallSiteDegradation = SwitcherManagerFactoryLoader
            .getSwitcherManagerFactory()
            .getSwitcherManager()
            .registerSwitcher("user.graph.common.thread.log.callsite.switcher", false);

    static {
        // The pools are registered once, when the class loads, so every submit below runs on pools
        // that are already registered.
        StatLog.registerExecutor("user_graph_common_thread_normal", normalPool);
        StatLog.registerExecutor("user_graph_common_thread_critical", criticalPool);
    }

    /**
     * 线程池执行工具类不用初始化.
     */
    private ThreadPoolHelper() {

    }
    
    /**
     * <p>
     * 此函数在线程池容量不够时会抛出异常
     * java.util.concurrent.RejectedExecutionException, 注意处理！
     * </p>
     *<xmp>
     *使用示例：
     *
     *public static int calc(String psk) {
     *
     *  Integer ret = 1;
     *  final Future<String> future = ThreadPoolHelper.submit(
     *          "dao.collection.GMCapitalTagDao.getGMCapitalStockTagCode", 100,
     *          new Callable<String>() {
     *              public String call() throws Exception {
     *                  return getGMCapitalStockTagCode(psk);
     *              }
     *          });
     *  String tag = future.get();
     *  if (StringUtils.isBlank(tag)) {
     *      future.cancel(true);
     *      ret = 2;
     *  }
     *  return ret;
     *}
     *</xmp>
     *
     * @param desc
     *             任务描述, 超时后会打印此参数和执行时间
     * @param slowTime
     *             接口执行的超时时间
     * @param callable 
     *             线程执行体
     * @param <T>
     *             future 泛型
     * @return 返回future
     */
    public static <T> TraceFuture<T> submit(String desc, long slowTime, Callable<T> callable) {

        // This must be called directly inside submit. getInvokeClassAndMethodName reads stack
        // frame 3, which is the caller of submit only at this call depth.
        String invokeClassAndMethodName = getInvokeClassAndMethodName(Thread.currentThread());

        // If the pool is saturated, normalPool.submit throws RejectedExecutionException before any
        // TraceFuture is built.
        TraceFuture<T> f = new TraceFuture<T>(invokeClassAndMethodName,
                normalPool.submit(callable), desc, slowTime);

        return f;
    }

    /**
     * <p>
     * 此函数在线程池容量不够时会抛出异常
     * java.util.concurrent.RejectedExecutionException, 注意处理！
     * </p>
     * 
     * @param desc
     *            任务描述, 超时后会打印此参数和执行时间
     * @param slowTime
     *            接口执行的超时时间
     * @param defaultReturnValue
     *            默认的返回值, 某些异常会使用此值作为返回
     * @param callable
     *            线程执行体
     * @param <T>
     *            TraceFuture 泛型
     * @return 返回future
     */
    public static <T> TraceFuture<T> submit(String desc, long slowTime, T defaultReturnValue, Callable<T> callable) {

        String invokeClassAndMethodName = getInvokeClassAndMethodName(Thread.currentThread());

        TraceFuture<T> f = new TraceFuture<T>(invokeClassAndMethodName,
                normalPool.submit(callable), defaultReturnValue, desc, slowTime);

        return f;
    }

    /**
     * <p>
     * 此函数在线程池容量不够时会抛出异常
     * java.util.concurrent.RejectedExecutionException, 注意处理！
     * </p>
     *
     * @param desc
     *             任务描述, 超时后会打印此参数和执行时间
     * @param slowTime
     *             接口执行的超时时间
     * @param poolScene
     *          场景化选择
     * @param callable
     *          线程执行体
     * @param <T>
     *          TraceFuture 泛型
     * @return 返回future
     */
    public static <T> TraceFuture<T> submit(String desc, long slowTime, PoolScene poolScene, Callable<T> callable) {

        String invokeClassAndMethodName = getInvokeClassAndMethodName(Thread.currentThread());

        // A null poolScene throws NullPointerException in the switch inside getThreadPoolByScene.
        ThreadPoolExecutor threadPoolExecutor =  getThreadPoolByScene(poolScene);

        TraceFuture<T> f = new TraceFuture<T>(invokeClassAndMethodName,
                threadPoolExecutor.submit(callable), desc, slowTime);

        return f;
    }

    /**
     * <p>
     * 此函数在线程池容量不够时会抛出异常
     * java.util.concurrent.RejectedExecutionException, 注意处理！
     * </p>
     *
     * @param desc
     *             任务描述, 超时后会打印此参数和执行时间
     * @param slowTime
     *             接口执行的超时时间
     * @param poolExecutor
     *            线程池
     * @param callable
     *          线程执行体
     * @param <T>
     *          TraceFuture 泛型
     * @return 返回future
     */
    public static <T> TraceFuture<T> submit(String desc, long slowTime, ThreadPoolExecutor poolExecutor, Callable<T> callable) {

        // The caller owns the supplied pool. Only the future is wrapped; the pool is not
        // registered with StatLog.
        String invokeClassAndMethodName = getInvokeClassAndMethodName(Thread.currentThread());

        TraceFuture<T> f = new TraceFuture<T>(invokeClassAndMethodName,
                poolExecutor.submit(callable), desc, slowTime);

        return f;
    }

    /**
     * <p>
     * 此函数在线程池容量不够时会抛出异常
     * java.util.concurrent.RejectedExecutionException, 注意处理！
     * </p>
     * 
     * @param desc
     *            任务描述, 超时后会打印此参数和执行时间
     * @param slowTime
     *            接口执行的超时时间
     * @param defaultReturnValue
     *            默认的返回值, 某些异常会使用此值作为返回
     * @param poolExecutor
     *            线程池
     * @param callable
     *            线程执行体
     * @param <T>
     *            TraceFuture 泛型
     * @return 返回future
     */
    public static <T> TraceFuture<T> submit(String desc, long slowTime, T defaultReturnValue, 
            ThreadPoolExecutor poolExecutor, Callable<T> callable) {
        
        // 此处不记录调用点
        TraceFuture<T> f = new TraceFuture<T>("", 
                poolExecutor.submit(callable), 
                defaultReturnValue, desc, slowTime);

        return f;
    }

    /**
     * 主线程等待获取线程执行结果.
     *
     * @param timeout
     *            超时时间
     * @param futures
     *            线程句柄
     */
    public static void join(long timeout, Future<?>... futures) {
        // Timeouts passed to join are always taken as milliseconds.
        List<Future<?>> futureList = Arrays.asList(futures);
        getAll(timeout, TimeUnit.MILLISECONDS, futureList);
    }

    /**
     * 主线程等待获取线程执行结果.
     * 
     * @param timeout
     *            超时时间
     * @param futures
     *            线程池关注对象集合
     */
    public static void join(long timeout, List<? extends Future<?>>  futures) {
        getAll(timeout, TimeUnit.MILLISECONDS, futures);
    }

    /**
     * 主线程等待获取线程执行结果.
     *
     * @param timeout
     *            超时时间
     * @param futures
     *            线程池关注对象集合
     * @param unit
     *            时间单位
     */
    protected static void getAll(long timeout, TimeUnit unit, List<? extends Future<?>> futures) {

        if (futures == null || unit == null) {

            throw new IllegalArgumentException("ThreadPoolHelper getAll futures or unit is null.");
        }
        // If the timeout converts to 0 ms (for example 500 microseconds),
        // getFutureResultDuringMillis waits on nothing.
        long millis = unit.toMillis(timeout);

        // Waiting comes first, so the next step only collects futures that finished within the
        // budget. Futures still running are left running; they are not cancelled.
        getFutureResultDuringMillis(futures, millis);

        // The returned list is not used here. The useful effect is that each finished TraceFuture
        // has its result field filled in.
        getDoneFutures(futures);
    }

    /**
     * 在给定的毫秒数内依次等待各Future执行完成
     * 
     * @param futures
     *            线程池关注对象集合
     * @param millis
     *            总等待时间（ms）
     */
    private static void getFutureResultDuringMillis(List<? extends Future<?>> futures, long millis) {

        // 数据合法性校验
        if (CollectionUtils.isEmpty(futures) || millis < 1) {

            return;
        }

        // One budget is shared by all futures, not given to each one. With 100 ms and a first
        // future that takes 60 ms, the second may wait only about 40 ms.
        long timeout = millis;
        long lastTime = System.currentTimeMillis();

        for (Future<?> f : futures) {
            
            // Once the budget is used up, the remaining futures are skipped without waiting and
            // without a log line.
            if (timeout <= 0) {
                
                break;
            }
            
            if (null == f) {
                continue;
            }
            
            try {

                f.get(timeout, TimeUnit.MILLISECONDS);
            } catch (CancellationException | ExecutionException
                    | TimeoutException | InterruptedException ignore) {

                // Failures are logged and swallowed. A failed or timed-out task keeps whatever
                // result its TraceFuture already had.
                recordLog(f, ignore);
            }

            long now = System.currentTimeMillis();
            timeout -= now - lastTime;
            lastTime = now;
        }
    }

    /**
     * 获取结束的线程结果.
     *
     * @param futures
     *            线程池关注对象集合
     * @return TraceFuture
     *         对象集合
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static List<? extends Future<?>> getDoneFutures(List<? extends Future<?>> futures) {

        List<TraceFuture<?>> doneFutures = new ArrayList<TraceFuture<?>>();

        for (Future<?> f : futures) {

            // Plain Futures cannot hold a result, so only TraceFuture instances are collected.
            if (null == f || !(f instanceof TraceFuture<?>)) {
                continue;
            }

            TraceFuture traceFuture = (TraceFuture) f;
            // 只有已完成且未取消的任务才取其结果
            if (traceFuture.isDone() && !traceFuture.isCancelled()) {
                try {
                    // isDone was checked just above, so this get does not block. If it throws,
                    // result keeps its default value, but the future is still added to the list.
                    traceFuture.result = traceFuture.get();
                } catch (ExecutionException | InterruptedException e) {
                    recordLog(f, e);
                }
                doneFutures.add(traceFuture);
            }
        }

        return doneFutures;
    }

    /**
     * Uses the call site and description when available. For other Future types it logs a generic
     * message.
     */
    protected static void recordLog(Future<?> f, Exception e) {

        StringBuilder msg = new StringBuilder();

        if (f instanceof TraceFuture<?>) {

            TraceFuture<?> traceFuture = (TraceFuture<?>) f;
            msg.append("ThreadPoolHelper.get ");
            msg.append("call_site:").append(traceFuture.getCallSite());
            msg.append(",desc:").append(traceFuture.getDescription()).append(" error.");
        } else {

            msg.append("ThreadPoolHelper getAll futures error.");
        }

        ApiLogger.warn(msg.toString(), e);
    }

    /**
     * 产生invoke调用栈信息，生成格式：
     * com.weibo.rm2.component.cache.UserRelationCache_getWeiboIdFromCache_131
     * 
     * @param thread
     *            当前线程
     * @return 返回调用栈信息拼串
     */
    protected static String getInvokeClassAndMethodName(Thread thread) {

        // 合法性校验
        if (null == thread || recordCallSiteDegradation.isOpen()) {
            // When the switcher is open, or the thread is null, no stack trace is taken and the
            // call site is empty.
            return "";
        }

        // Frames are [0] getStackTrace, [1] this method, [2] submit, [3] the caller of submit.
        // Calling this from any other depth reports the wrong frame.
        StackTraceElement[] stackTraceElements = thread.getStackTrace();

        // 捕获上一层的调用类名
        String className = stackTraceElements[3].getClassName();

        // 捕获上一层的调用方法名
        String methodName = stackTraceElements[3].getMethodName();

        // 捕获上一层的调用类方法代码行号
        int line = stackTraceElements[3].getLineNumber();

        // Produces the format "className_methodName_line".
        return className + "_" + methodName + "_" + line;
    }

    /**
     * 根据场景化选择线程池，默认是普通线程池
     * @param poolScene 场景
     * @return 线程池
     */
    protected static ThreadPoolExecutor getThreadPoolByScene(PoolScene poolScene) {
        ThreadPoolExecutor threadPoolExecutor;
        // Any value other than CRITICAL falls through to the normal pool.
        switch (poolScene) {
            case CRITICAL:
                threadPoolExecutor = criticalPool;
                break;
            case NORMAL:
            default:
                threadPoolExecutor = normalPool;
        }

        return threadPoolExecutor;

    }
}
