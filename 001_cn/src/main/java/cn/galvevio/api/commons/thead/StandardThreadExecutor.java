/*
 * Thread pool that grows toward maxThreads before it queues. submittedCount tracks tasks handed in
 * but not yet finished, and TaskQueue.offer compares it with the pool size to refuse queuing while
 * threads can still be added, which makes ThreadPoolExecutor create a worker. ForceQueuePolicy
 * catches the rejection that follows a lost race and queues the task anyway.
 */
package cn.galvevio.api.commons.thead;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 先加线程再排队的线程池（带调用链跟踪）。
 * 
 * <pre>
 * JDK的ThreadPoolExecutor在核心线程用满后先排队，队列满了才加线程；这里反过来：
 * 没有空闲线程且线程数未到maxThreads时先加线程，线程数到了maxThreads后任务才进入队列（不限长度）。
 * 空闲超过60秒的非核心线程退出。线程为守护线程，不阻止JVM退出。
 * </pre>
 */
public class StandardThreadExecutor extends TraceableThreadExecutor {

	private static final long KEEP_ALIVE_SECONDS = 60L;

	private static final AtomicInteger poolIndex = new AtomicInteger();

	/** 已提交、尚未执行完的任务数 */
	private final AtomicInteger submittedCount = new AtomicInteger();

	public StandardThreadExecutor(int coreThreads, int maxThreads) {
		// The queue is built before this object exists, so its back-reference is set just
		// afterwards; until then offer queues plainly.
		super(coreThreads, maxThreads, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new TaskQueue(),
				new NamedThreadFactory("StandardThreadExecutor-" + poolIndex.incrementAndGet(), true), new ForceQueuePolicy());
		((TaskQueue) getQueue()).executor = this;
	}

	@Override
	public void execute(Runnable command) {
		// The task is counted before it is handed off, so offer already sees it; the count is
		// undone if the pool rejects it.
		submittedCount.incrementAndGet();
		try {
			super.execute(command);
		} catch (RejectedExecutionException e) {
			submittedCount.decrementAndGet();
			throw e;
		}
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		// Pairs with the increment in execute, so finished tasks, including ones that threw, leave
		// the count.
		submittedCount.decrementAndGet();
	}

	/**
	 * 线程数未到上限且没有空闲线程时拒绝入队，让线程池新建线程。
	 */
	private static class TaskQueue extends LinkedBlockingQueue<Runnable> {

		private static final long serialVersionUID = 1L;

		private transient volatile StandardThreadExecutor executor;

		@Override
		public boolean offer(Runnable r) {
			StandardThreadExecutor current = executor;
			if (current == null) {
				return super.offer(r);
			}
			int poolSize = current.getPoolSize();
			if (poolSize >= current.getMaximumPoolSize()) {
				return super.offer(r);
			}
			// 有空闲线程
			if (current.submittedCount.get() <= poolSize) {
				return super.offer(r);
			}
			// Example: with 4 threads, max 8 and submittedCount 6, there are more tasks than
			// threads, so returning false makes the pool start a fifth thread. With submittedCount
			// 3 the task would be queued for an idle thread.
			return false;
		}

		/**
		 * 直接入队，不论线程数。
		 */
		boolean force(Runnable r) {
			return super.offer(r);
		}
	}

	/**
	 * 加线程失败（线程数已到上限，与offer的判断有竞争）时仍放入队列；线程池已关闭时拒绝。
	 */
	private static class ForceQueuePolicy implements RejectedExecutionHandler {

		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			// The queue has no length limit, so force fails only in unusual cases; after shutdown
			// the task is always refused.
			if (executor.isShutdown() || !((TaskQueue) executor.getQueue()).force(r)) {
				throw new RejectedExecutionException("StandardThreadExecutor rejected task, shutdown=" + executor.isShutdown());
			}
		}
	}
}
