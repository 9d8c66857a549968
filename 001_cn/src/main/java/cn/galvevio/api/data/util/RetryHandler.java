/*
 * Runs a task on a thread pool under a time limit, and if that first attempt times out, runs the
 * task's retry method once under a separate limit. One failure counter is shared by every call on
 * a handler. It rises on each failed attempt and falls on each success, and it is kept between 0
 * and base. A retry is allowed only while the switch is not closed and the counter is below
 * threshold. Exceptions thrown by the task are unwrapped and rethrown.
 */
package cn.galvevio.api.data.util;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.concurrent.ExecutorServiceUtil;
import cn.galvevio.api.commons.util.concurrent.InterruptableCallable;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.dao.DataAccessResourceFailureException;

/**
 * 重试处理器
 */
public class RetryHandler<T> {
	/**
	 * Whenever this switch is closed, canRetry refuses every retry, whatever the counter says.
	 */
	private static final Switcher switcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("feature.data.retry.switcher", false);
	private final int base;
	private final int threshold;// 阈值
	private long timeout;// 超时时间
	private long retryTimeout;// 重试超时时间
	/**
	 * Atomic because many threads running through the same handler update it at once.
	 */
	private AtomicInteger fails;
	private ThreadPoolExecutor pool;

	public RetryHandler(int base,int threshold, long timeout, long retryTimeout, ThreadPoolExecutor pool) {
		super();
		// 初始基数
		this.base = base;
		this.threshold = threshold;
		this.fails = new AtomicInteger(0);
		this.timeout = timeout;
		this.retryTimeout = retryTimeout;
		this.pool = pool;
	}

	/**
	 * Only a TimeoutException from the first attempt leads to a retry; a timeout during the retry
	 * itself reaches the caller.
	 */
	public T execute(RetryExecutor<T> retryExecutor, String info) throws Throwable {
		try {
			return getResult(retryExecutor);
		} catch (TimeoutException e) {
			return getResultRetry(retryExecutor, info);
		}
	}

	/**
	 * A null executor returns null before the try, so the counter is left unchanged.
	 */
	private T getResult(RetryExecutor<T> retryExecutor) throws Throwable {
		if (retryExecutor == null) {
			return null;
		}
		boolean success = false;
		try {
			T t = getResultAsync(retryExecutor, pool, timeout, false, false);
			success = true;
			return t;
		} catch (ExecutionException e) {
			// Rethrowing the cause lets callers see the task's own exception instead of the pool's
			// wrapper.
			throw e.getCause();
		} finally {
			// A timeout leaves success false, so it counts as a failure before the retry decision
			// reads the counter.
			statistic(success);
		}

	}

	private T getResultRetry(RetryExecutor<T> retryExecutor, String info) throws Throwable {
		ApiLogger.warn(String.format("DaoRetryHandler retry start: info=%s, fails=%d", info, fails.get()));
		boolean success = false;
		// A suppressed retry throws before the try block, so it does not change the counter.
		if (!canRetry()) {
			throw new DataAccessResourceFailureException(String.format("DaoRetryHandler retry suppressed: info=%s, fails=%d:", info, fails.get()));
		}
		try {
			T t = getResultAsync(retryExecutor, pool, retryTimeout, false, true);
			success = true;
			return t;
		} catch (ExecutionException e) {
			throw e.getCause();
		} finally {
			statistic(success);
		}

	}

	private T getResultAsync(final RetryExecutor<T> retryExecutor, ThreadPoolExecutor pool, long timeout, boolean cancelFuture, final boolean retry) throws ExecutionException, TimeoutException,
	        RejectedExecutionException, CancellationException, InterruptedException {
		return ExecutorServiceUtil.invoke(pool, new InterruptableCallable<T>() {
			@Override
			public T reallyCall() throws Exception {
				if (!retry) {
					return retryExecutor.execute();
				} else {
					return retryExecutor.retry();
				}
			}
		}, timeout, TimeUnit.MILLISECONDS, cancelFuture);

	}

	/**
	 * The counter is clamped to the range 0 to base. With base 10 and fails 10, a failure makes
	 * 11, which is set back to 10. With fails 0, a success makes -1, which is reset to 0.
	 */
	private void statistic(boolean success) {
		int count = -1;
		if (success) {
			count = fails.decrementAndGet();
		} else {
			count = fails.incrementAndGet();
		}
		if (count < 0) {
			fails.set(0);
		} else if (count > base) {// 统计上限
			fails.set(base);
		}
	}

	/**
	 * With threshold 3, three failures without a success bring fails to 3 and stop retries until a
	 * success lowers it to 2. If base is below threshold, the counter never reaches threshold.
	 */
	protected boolean canRetry() {
		if (switcher.isClose()) {
			return false;
		}
		return fails.get() < threshold;
	}

	int getFails() {
		return fails.get();
	}

}
