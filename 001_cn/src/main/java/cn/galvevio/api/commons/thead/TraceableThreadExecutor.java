/*
 * Wraps each task so it runs with a copy of the submitting thread's RequestTraceContext. execute
 * captures the context object at submit time, and TraceRunnable installs a copy on the worker,
 * runs the task, then restores whatever context the worker had before. Tasks passed to submit also
 * go through execute, so they are wrapped too.
 */
package cn.galvevio.api.commons.thead;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 带调用链跟踪的线程池：提交任务时记下提交线程的RequestTraceContext（rid、spr、appId、appKey、uid、
 * original_source），任务在工作线程中执行时带着同样的上下文，执行完后清除。
 * 提交线程不在请求之中时，任务在没有上下文的情况下执行。
 */
public class TraceableThreadExecutor extends ThreadPoolExecutor {

	public TraceableThreadExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
		// Uses the JDK default thread factory, whose threads are not daemons.
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, Executors.defaultThreadFactory(), handler);
	}

	/**
	 * @param name 线程名前缀，线程名为name-序号
	 */
	public TraceableThreadExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler, String name) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new NamedThreadFactory(name, false), handler);
	}

	protected TraceableThreadExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
	}

	@Override
	public void execute(Runnable command) {
		if (command == null) {
			// Checked here because, once wrapped, a null task would be accepted and fail only when
			// a worker runs it.
			throw new NullPointerException();
		}
		super.execute(new TraceRunnable(command, RequestTraceContext.get()));
	}

	/**
	 * 在工作线程中装上提交时的上下文再执行任务。
	 */
	private static class TraceRunnable implements Runnable {

		private final Runnable command;
		private final RequestTraceContext context;

		TraceRunnable(Runnable command, RequestTraceContext context) {
			this.command = command;
			this.context = context;
		}

		@Override
		public void run() {
			RequestTraceContext previous = RequestTraceContext.get();
			// The same object means no copy is needed; this covers running on the submitting
			// thread and the case where both are null.
			if (previous == context) {
				// 在提交线程中执行（如CallerRunsPolicy），上下文已在
				command.run();
				return;
			}
			install(context);
			try {
				command.run();
			} finally {
				// Restoring in finally keeps the task's context off the pooled worker afterwards,
				// even if the task throws.
				install(previous);
			}
		}

		/**
		 * 在当前线程装上source的副本；source为null时清除当前线程的上下文。
		 */
		private static void install(RequestTraceContext source) {
			if (source == null) {
				RequestTraceContext.finish();
				return;
			}
			// A fresh object is made for each run, so the task's changes never reach the
			// submitter's context. Only the request id, spr, appId, appKey, uid and originalSource
			// are carried over.
			RequestTraceContext.init(null, source.getRequestId());
			RequestTraceContext copy = RequestTraceContext.get();
			copy.setSpr(source.getSpr());
			copy.setAppId(source.getAppId());
			copy.setAppKey(source.getAppKey());
			copy.setUid(source.getUid());
			copy.setOriginalSource(source.getOriginalSource());
		}
	}

	/**
	 * 线程名为name-序号。
	 */
	protected static class NamedThreadFactory implements ThreadFactory {

		private final AtomicInteger index = new AtomicInteger();
		private final String name;
		private final boolean daemon;

		protected NamedThreadFactory(String name, boolean daemon) {
			this.name = name;
			this.daemon = daemon;
		}

		@Override
		public Thread newThread(Runnable r) {
			// Names run name-1, name-2 and so on, numbered per factory.
			Thread thread = new Thread(r, name + "-" + index.incrementAndGet());
			thread.setDaemon(daemon);
			return thread;
		}
	}
}
