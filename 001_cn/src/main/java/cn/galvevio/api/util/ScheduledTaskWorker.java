/*
 * Shares one three-thread scheduled pool, created when the class loads, between one-off tasks and
 * repeating ones.
 */
package cn.galvevio.api.util;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ScheduledTaskWorker {
	private static ScheduledExecutorService scheduledService;
    
    static {
        scheduledService = Executors.newScheduledThreadPool(3);
    }
    
    public static Future<?> submit(Runnable task) {
        return scheduledService.submit(task);
    }

    public static ScheduledFuture<?> scheduled(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        // Each delay counts from the end of the previous run, so runs never overlap.
        return scheduledService.scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }
}
