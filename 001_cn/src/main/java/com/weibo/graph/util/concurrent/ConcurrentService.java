package com.weibo.graph.util.concurrent;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * 并行计算服务工具,帮助同时执行一组任务，并统一相应或返回，没有回调
 *
 */
public class ConcurrentService {

    private final ExecutorService engine;

    /**
     * Wraps a caller-owned executor. This class never shuts it down.
     */
    public ConcurrentService(final ExecutorService engine) {
        this.engine = Preconditions.checkNotNull(engine, "concurrent task engine");
    }

    /**
     * Execute a list of callable tasks with same result type until all tasks complete or timeout exceed.<br/>
     *
     * @param tasks              notnull tasks to execute
     * @param taskResultsMerger  merge results stream to custom implementation's type
     * @param timeout            the maximum time to wait
     * @param timeUnit           the time unit of the timeout
     * @return the result of the merger
     * @throws RejectedExecutionException if any task cannot be scheduled for execution
     */
    public <T, R> R submit(final @Nonnull List<Callable<T>> tasks, final @Nonnull TaskResultsMerger<T, R> taskResultsMerger,
                           final long timeout, final @Nonnull TimeUnit timeUnit) throws RejectedExecutionException {

        int size = Preconditions.checkNotNull(tasks, "tasks").size();
        Preconditions.checkNotNull(taskResultsMerger, "task results merger");
        Preconditions.checkNotNull(timeUnit, "time unit");

        // One count per task. It is released in the finally block, so a task that throws still
        // counts as finished.
        final CountDownLatch countDownLatch = new CountDownLatch(size);
        List<Future<T>> results = new ArrayList<Future<T>>(size);

        for (final Callable<T> task : tasks) {
            results.add(engine.submit(new Callable<T>() {
                @Override
                public T call() throws Exception {
                    try {
                        return task.call();
                    } finally {
                        countDownLatch.countDown();
                    }
                }
            }));
        }

        try {
            // The boolean result is ignored; a timeout simply means some futures are not done yet.
            // The interrupt flag is not restored.
            countDownLatch.await(timeout, timeUnit);
        } catch (InterruptedException ignored) {
            // stop waiting when interrupted
        }

        TaskResults<T> taskResults;
        if (results.isEmpty()) {
            taskResults = new TaskResults.EmptyTaskResults<T>();
        } else {
            TaskResultsImpl<T> compounding = new TaskResultsImpl<T>(results.size());
            for (int i = 0; i != results.size(); i++) {
                Future<T> future = results.get(i);
                // Only futures that are already done are read, so future.get() never blocks here.
                if (!future.isDone() || future.isCancelled()) {
                    // Time is up, Task not done. Cancel the future and will not block when call future.get()
                    future.cancel(true);
                    continue;
                }

                try {
                    compounding.addTaskResult(future.get());
                } catch (InterruptedException e) {// the thread is interrupt when call future.get()
                } catch (CancellationException e) {// the task has been canceled
                } catch (ExecutionException e) {// Computation threw an exception
                    // The task's own exception is stored in place of a result, and getAsObject
                    // rethrows it wrapped.
                    compounding.addTaskException(e.getCause());
                }
            }
            taskResults = compounding;
        }

        return taskResultsMerger.merge(taskResults);
    }

    /**
     * Execute a list of runnable tasks until all tasks complete or timeout exceed.<br/>
     *
     * @param tasks     notnull tasks to execute
     * @param cancel    whether to cancel the tasks not done after waiting
     * @param timeout   the maximum time to wait
     * @param timeUnit  the time unit of the timeout
     * @throws RejectedExecutionException if any task cannot be scheduled for execution
     */
    public void execute(final @Nonnull List<Runnable> tasks, boolean cancel, final long timeout, final @Nonnull TimeUnit timeUnit)
            throws RejectedExecutionException {

        int size = Preconditions.checkNotNull(tasks, "tasks").size();
        Preconditions.checkNotNull(timeUnit, "time unit");

        final CountDownLatch countDownLatch = new CountDownLatch(size);
        List<Future<?>> results = new ArrayList<Future<?>>(size);

        for (final Runnable task : tasks) {
            results.add(engine.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        countDownLatch.countDown();
                    }
                }
            }));
        }

        try {
            countDownLatch.await(timeout, timeUnit);
        } catch (InterruptedException ignored) {
            // stop waiting when interrupted
        }

        // only the tasks not done yet are canceled
        if (!results.isEmpty() && cancel) {
            for (Future<?> future: results) {
                if (!future.isDone()) {
                    future.cancel(true);
                }
            }
        }
    }

    /**
     * Demo: the fourth task sleeps past the 1200 ms timeout and is cancelled, so the printed set
     * holds results 1 and 2 only, and the third task's exception is printed.
     */
    public static void main(String[] args) {
        ExecutorService taskEngine = Executors.newCachedThreadPool();
        ConcurrentService concurrentService = new ConcurrentService(taskEngine);

        List<Callable<Integer>> tasks = new ArrayList<Callable<Integer>>();
        tasks.add(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return 1;
            }
        });
        tasks.add(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return 2;
            }
        });
        tasks.add(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                throw new NullPointerException("test exception");
            }
        });
        tasks.add(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                try {
                    Thread.currentThread();
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    System.out.println("Caught this, returning...");
                    return 3;
                }
                return 4;
            }
        });


        Set<String> results = concurrentService.submit(tasks, new TaskResultsMerger<Integer, Set<String>>() {
            @Override
            public Set<String> merge(TaskResults<Integer> lists) throws ConcurrentExecutionException {
                Set<String> expecting = new HashSet<String>(lists.size());
                for (; lists.next();) {
                    Integer r;
                    try {
                        r = lists.getAsObject();
                        if (r != null) {
                            expecting.add("Merged result: " + r);
                        }
                    } catch (ConcurrentExecutionException e) {
                        e.printStackTrace();
                    }
                }
                return expecting;
            }
        }, 1200, TimeUnit.MILLISECONDS);

        System.out.println(results);
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        System.exit(0);
    }

}
