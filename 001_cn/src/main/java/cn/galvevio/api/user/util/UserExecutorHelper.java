/*
 * Routes tasks to one of three static thread pools picked by a TaskType: a fixed pool sized to the
 * processor count, a fixed pool four times that size, and a scheduled pool sized to the processor
 * count. The pools are created once when the class loads and are shared by every caller. The
 * one-argument submit and execute use the larger fixed pool, and getScheduledExecutor hands out
 * the scheduled pool for delayed or repeating work.
 */
package cn.galvevio.api.user.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public class UserExecutorHelper {

    public enum TaskType {
        cpuIntensive,
        ioIntensive,
        scheduled
    }

    /**
     * cpu型密集任务线程池, 核心线程数设置为cpu数
     */
    private static ExecutorService cpuIntensiveExecutor = Executors.newFixedThreadPool(Runtime.getRuntime()
            .availableProcessors());
    /**
     * io密集型线程池, 核心线程数设置为4倍cpu数
     */
    private static ExecutorService ioIntensiveExecutor = Executors.newFixedThreadPool(Runtime.getRuntime()
            .availableProcessors() * 4);

    /**
     * 定时任务线程池,核心线程数设为cpu数
     */
    private static ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(Runtime.getRuntime()
            .availableProcessors());

    /**
     * Returns the Future from the chosen pool. For the scheduled type the task runs at once with
     * no delay, as submit on a ScheduledExecutorService does. A null taskType throws
     * NullPointerException at the switch.
     */
    public static <T> Future<T> submit(Callable<T> task, TaskType taskType) {
        Future<T> future = null;
        switch (taskType) {
        case cpuIntensive:
            future = cpuIntensiveExecutor.submit(task);
            break;
        case ioIntensive:
            future = ioIntensiveExecutor.submit(task);
            break;
        case scheduled:
            future = scheduledExecutor.submit(task);
        default:
            break;
        }
        return future;
    }

    public static void execute(Runnable task, TaskType taskType) {
        switch (taskType) {
        case cpuIntensive:
            cpuIntensiveExecutor.execute(task);
            break;
        case ioIntensive:
            ioIntensiveExecutor.execute(task);
            break;
        case scheduled:
            scheduledExecutor.execute(task);
        default:
            break;
        }
    }

    /**
     * Defaults to ioIntensive, the larger of the two fixed pools.
     */
    public static <T> Future<T> submit(Callable<T> task) {
        return submit(task, TaskType.ioIntensive);
    }

    public static void execute(Runnable task) {
        execute(task, TaskType.ioIntensive);
    }

    public static ScheduledExecutorService getScheduledExecutor() {
        return scheduledExecutor;
    }


}
