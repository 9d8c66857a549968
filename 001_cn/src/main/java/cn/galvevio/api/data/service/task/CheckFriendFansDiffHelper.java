/*
 * Runs the following-versus-fans check for one uid in the background on one static thread pool, so
 * the caller does not wait for it. The pool is built once in the static initializer, together with
 * a JVM shutdown hook that drains it. checkFolleringFansDiff wraps each request in a DiffWorker
 * and submits it to that pool.
 */
package cn.galvevio.api.data.service.task;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.service.impl.FriendServiceImpl;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CheckFriendFansDiffHelper {

	private static int keepAliveTime = 60;
	private static TimeUnit keepAliveTimeUnit = TimeUnit.SECONDS;
	private static int minCheckThread = 3;
	private static int maxCheckThread = 50;
	private static int queueSize = 2000;
	
	private static LinkedBlockingQueue<Runnable> queue = null;
	private static ThreadPoolExecutor threadPoolExecutor = null;
	
	static {
		queue = new LinkedBlockingQueue<Runnable>(queueSize);
		// The pool keeps 3 threads and queues up to 2000 tasks. It adds threads, up to 50, only
		// once the queue is full; past that, the empty handler discards the task.
		threadPoolExecutor = new ThreadPoolExecutor(minCheckThread, maxCheckThread, 
				keepAliveTime, keepAliveTimeUnit, queue, new RejectedExecutionHandler() {
				@Override
				public void rejectedExecution(Runnable r,ThreadPoolExecutor executor) {
				}
			});
		
		// On JVM exit the hook stops intake and waits up to 1000 ms for queued checks. It then
		// interrupts the rest with shutdownNow and logs how many never ran; an interrupt during
		// the wait also leads to shutdownNow.
		final long SHUTDOWN_TIME = 1000;
        Runtime.getRuntime().addShutdownHook(
                new Thread() {
                    public void run() {
                        threadPoolExecutor.shutdown();
						boolean terminated = false;
						try {
							terminated = threadPoolExecutor.awaitTermination(SHUTDOWN_TIME, TimeUnit.MILLISECONDS);
						} catch (InterruptedException e1) {
						}
						if (!terminated) {
							ApiLogger.warn("Executor did not terminate in the specified time.");
							List<Runnable> droppedTasks = threadPoolExecutor.shutdownNow();
							ApiLogger.warn("Executor was abruptly shut down. " + droppedTasks.size()+" tasks will not be executed.");
						}
                    }
                });
	}
	
	public static void checkFolleringFansDiff(FriendServiceImpl friendService,long uid) {
		if(threadPoolExecutor == null)
			return;
		DiffWorker diffWorker = new DiffWorker(friendService,uid);
		// The returned Future is not kept, so an exception from the check stays inside it and is
		// not logged here.
		threadPoolExecutor.submit(diffWorker);
	}
	
	static class DiffWorker implements Callable<Boolean> {
		final FriendServiceImpl friendService;
		final long uid;

		public DiffWorker(FriendServiceImpl friendService,long uid) {
			this.friendService = friendService;
			this.uid = uid;
		}

		@Override
		public Boolean call() throws Exception {
			friendService.checkFollowingFansDiff(uid);
			return true;
		}
	}
}
