/*
 * Wraps a Future returned by an executor and adds tracing data captured when the wrapper is built:
 * the caller's call site, a description, the start time, a slow-time threshold in milliseconds and
 * the request id from ApiLogger. Every constructor records the start time, so elapsed time counts
 * from wrapping, which ThreadPoolHelper does right after submitting. get, timed get and cancel
 * first compare the elapsed time with slowTime and log a warning if it is exceeded, then delegate
 * to the wrapped future. The result field is separate from the future's value: it holds a default,
 * or whatever is stored through setResult or by ThreadPoolHelper after a join.
 */
package com.weibo.api.common.thread;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * TraceFuture
 *
 * 
 * @param <T>
 */
public class TraceFuture<T> implements Future<T> {

    /**
     * 任务发起点
     */
    protected final String callSite;
 
    /**
     * 任务执行
     */
    protected final Future<T> future;

    /**
     * 记录超时任务的描述
     */
    protected String description;

    /**
     * 记录接口的开始时间
     */
    protected long startTime;

    /**
     * 任务超时时间
     */
    protected long slowTime;

    /**
     * 记录逻辑请求的requestId
     */
    protected String requestId;

    /**
     * 任务调用返回的结果
     */
    protected T result;

    /**
     * TraceFuture 默认构造函数
     * 
     * @param callSite
     *            请求起始点
     * @param future
     *            线程执行
     */
    public TraceFuture(String callSite, Future<T> future) {

        super();
        this.callSite = callSite;
        this.future = future;
        this.startTime = System.currentTimeMillis();
        // A slowTime of 0 turns off slow logging, because recordSlowProcessLog returns early for
        // any value below 1.
        this.slowTime = 0;
        // Read once here, on the thread that builds the wrapper, not on the thread that later runs
        // the task.
        this.requestId = ApiLogger.getRequestId();
        result = null;
    }

    /**
     * TraceFuture 构造函数,
     * 
     * @param callSite
     *            请求起始点
     * @param future
     *            线程执行
     * @param desc
     *            线程任务描述
     */
    public TraceFuture(String callSite, Future<T> future, String desc) {

        super();
        this.callSite = callSite;
        this.future = future;
        this.description = desc;
        this.startTime = System.currentTimeMillis();
        this.slowTime = 0;
        this.requestId = ApiLogger.getRequestId();
        result = null;
    }

    /**
     * TraceFuture 构造函数,
     * 
     * @param callSite
     *            请求起始点
     * @param future
     *            线程执行
     * @param slowTime
     *            任务运行允许最长时间
     */
    public TraceFuture(String callSite, Future<T> future, long slowTime) {

        // Leaves description and result at their null defaults; a null description is logged as an
        // empty string.
        super();
        this.callSite = callSite;
        this.future = future;
        this.startTime = System.currentTimeMillis();
        this.slowTime = slowTime;
        this.requestId = ApiLogger.getRequestId();
    }

    /**
     * TraceFuture 构造函数,
     * 
     * @param callSite
     *            请求起始点
     * @param future
     *            线程执行
     * @param desc
     *            线程任务描述
     * @param slowTime
     *            任务运行允许最长时间（ms）
     */
    public TraceFuture(String callSite, Future<T> future, String desc, long slowTime) {

        super();
        this.callSite = callSite;
        this.future = future;
        this.result = null;
        this.description = desc;
        this.startTime = System.currentTimeMillis();
        this.slowTime = slowTime;
        this.requestId = ApiLogger.getRequestId();
    }

    /**
     * TraceFuture 构造函数,
     * 
     * @param callSite
     *            请求起始点
     * @param future
     *            线程执行
     * @param defaultResult
     *            默认的返回结果
     * @param desc
     *            线程任务描述
     * @param slowTime
     *            任务运行允许最长时间（ms）
     */
    public TraceFuture(String callSite, Future<T> future, T defaultResult, String desc,
            long slowTime) {

        super();
        this.callSite = callSite;
        this.future = future;
        // With a default result, hasResult is true from the start, even before the task finishes.
        this.result = defaultResult;
        this.description = desc;
        this.startTime = System.currentTimeMillis();
        this.slowTime = slowTime;
        this.requestId = ApiLogger.getRequestId();
    }

    /**
     * Logs a slow warning first if the elapsed time already exceeds slowTime, then cancels the
     * wrapped future.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {

        // 记录其慢日志
        recordSlowProcessLog();

        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {

        return future.isCancelled();
    }

    @Override
    public boolean isDone() {

        return future.isDone();
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {

        // The slow check runs before blocking, so it measures time from wrapping until get is
        // called, not until the task completes.
        recordSlowProcessLog();

        return future.get();
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException,
            TimeoutException {

        recordSlowProcessLog();

        return future.get(timeout, unit);
    }

    /**
     * 记录任务运行的时间超出控制的情况.
     */
    public void recordSlowProcessLog() {

        // 参数合法性校验
        if (slowTime < 1) {

            return;
        }

        long curTime = System.currentTimeMillis();
        // Example: slowTime 100 and get called 150 ms after construction give processTime 150,
        // which is above 100 and logs "task desc:... too slow, process time:150"; exactly 100
        // would not log.
        long processTime = curTime - startTime;

        // 描述为空
        String desc = (description == null ? "" : description);

        if (processTime > slowTime) {
            StringBuilder msg = new StringBuilder();

            msg.append("task desc:").append(desc);
            msg.append(" too slow, process time:").append(processTime);
            ApiLogger.warn(msg);
        }
    }

    public String getCallSite() {

        return callSite;
    }

    public Future<T> getFuture() {

        return future;
    }

    /**
     * @return the result
     */
    public T getResult() {

        return result;
    }

    /**
     * @param result
     *            the result to set
     */
    public void setResult(T result) {

        this.result = result;
    }

    /**
     * 判定任务执行结果是否为有效
     * 
     * @return 任务执行结果为否存在 存在：true 反之：false
     */
    public boolean hasResult() {

        // Only checks for null: a stored default or a value copied in after a join both count, and
        // a task whose value is null counts as no result.
        return (null == result ? false : true);
    }

    public long getSlowTime() {

        return slowTime;
    }

    public void setSlowTime(long slowTime) {

        this.slowTime = slowTime;
    }

    public String getDescription() {

        return description;
    }

    public void setDescription(String description) {

        this.description = description;
    }

    public String getRequestId() {

        return requestId;
    }

    public void setRequestId(String requestId) {

        this.requestId = requestId;
    }

    public long getStartTime() {

        return startTime;
    }

    /**
     * Moving the start time changes the elapsed time that later get or cancel calls compare with
     * slowTime.
     */
    public void setStartTime(long startTime) {

        this.startTime = startTime;
    }

}
