/*
 * Runs tasks on a caller-supplied ThreadPoolExecutor and waits for them within a time limit.
 * invoke waits on one future. invokes and invokeAll first submit the whole batch through
 * submitAll, then wait on each future in submission order against one shared deadline, so the
 * timeout bounds the total wait rather than each task. If the waiting thread is interrupted,
 * unfinished tasks are cancelled through cancelAll.
 */
package cn.galvevio.api.commons.util.concurrent;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 把任务交给线程池执行并限时等待结果。
 * 
 * <pre>
 * cancelOnTimeout为true时，等待超时后取消尚未完成的任务（中断执行线程）；为false时任务继续在线程池中执行完。
 * 等待中的线程被中断时，总是取消尚未完成的任务。
 * 线程池拒绝任务时抛出RejectedExecutionException。
 * </pre>
 */
public class ExecutorServiceUtil {

	/**
	 * 执行一个任务，在timeout内返回其结果。
	 * 
	 * @throws TimeoutException 超时未完成
	 * @throws ExecutionException 任务抛出了异常（getCause()为任务的异常）
	 */
	public static <T> T invoke(ThreadPoolExecutor executor, Callable<T> task, long timeout, TimeUnit unit, boolean cancelOnTimeout)
			throws ExecutionException, TimeoutException, InterruptedException {
		Future<T> future = executor.submit(task);
		try {
			return future.get(timeout, unit);
		} catch (TimeoutException e) {
			if (cancelOnTimeout) {
				// cancel(true) interrupts the pool thread running the task; a task that ignores
				// interruption keeps running.
				future.cancel(true);
			}
			throw e;
		} catch (InterruptedException e) {
			future.cancel(true);
			throw e;
		}
	}

	/**
	 * 并行执行一批任务，等到全部完成，总共最多等待timeout。
	 * 
	 * @throws TimeoutException 超时时仍有任务未完成
	 * @throws ExecutionException 有任务抛出了异常（其余任务仍等到完成，抛出第一个失败）
	 */
	public static <T> void invokes(ThreadPoolExecutor executor, Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit,
			boolean cancelOnTimeout) throws ExecutionException, TimeoutException, InterruptedException {
		List<Future<T>> futures = submitAll(executor, tasks);
		// Each get is given only the time left: with 300 ms and a first task taking 200 ms, the
		// second get waits about 100 ms.
		long deadline = System.nanoTime() + unit.toNanos(timeout);
		ExecutionException failure = null;
		for (Future<T> future : futures) {
			try {
				future.get(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
			} catch (ExecutionException e) {
				if (failure == null) {
					// Only the first failure is kept; the loop goes on waiting for the other tasks
					// before it is thrown.
					failure = e;
				}
			} catch (TimeoutException e) {
				if (cancelOnTimeout) {
					// Unlike invokeAll, a timeout here cancels every unfinished task of the batch,
					// not only the one waited on.
					cancelAll(futures);
				}
				throw e;
			} catch (InterruptedException e) {
				cancelAll(futures);
				throw e;
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	/**
	 * 并行执行一批任务，总共最多等待timeout；超时和任务的异常只记日志，不抛出。
	 */
	public static <T> void invokeAll(ThreadPoolExecutor executor, Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit,
			boolean cancelOnTimeout) throws InterruptedException {
		List<Future<T>> futures = submitAll(executor, tasks);
		long deadline = System.nanoTime() + unit.toNanos(timeout);
		int timeouts = 0;
		int failures = 0;
		for (Future<T> future : futures) {
			try {
				future.get(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
			} catch (ExecutionException e) {
				failures++;
				// The task's own exception is logged, not the ExecutionException wrapper.
				ApiLogger.warn("ExecutorServiceUtil invokeAll task error", e.getCause());
			} catch (CancellationException e) {
				failures++;
			} catch (TimeoutException e) {
				// Once the deadline has passed, every remaining unfinished future also times out,
				// so timeouts counts all tasks not done by then.
				timeouts++;
				if (cancelOnTimeout) {
					future.cancel(true);
				}
			} catch (InterruptedException e) {
				cancelAll(futures);
				throw e;
			}
		}
		if (timeouts > 0 || failures > 0) {
			ApiLogger.warn("ExecutorServiceUtil invokeAll tasks=" + futures.size() + ", timeout=" + timeouts + ", error=" + failures);
		}
	}

	private static <T> List<Future<T>> submitAll(ThreadPoolExecutor executor, Collection<? extends Callable<T>> tasks) {
		List<Future<T>> futures = new ArrayList<Future<T>>(tasks.size());
		for (Callable<T> task : tasks) {
			futures.add(executor.submit(task));
		}
		return futures;
	}

	private static <T> void cancelAll(List<Future<T>> futures) {
		for (Future<T> future : futures) {
			if (!future.isDone()) {
				future.cancel(true);
			}
		}
	}
}
