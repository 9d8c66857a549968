/*
 * Base for multi-threaded benchmarks that share static settings: barrier, thread count, repeat
 * count, latency threshold and session output. Each worker waits at the barrier, times process()
 * repeat times and counts calls slower than latency ms. It then prints its totals and waits again.
 * showSummary awaits the same two barrier rounds, so the barrier must be sized for thread workers
 * plus the summary caller.
 */
package cn.galvevio.api.data.cli;

import java.util.concurrent.CyclicBarrier;

public abstract class CliBenchmarkBase implements Runnable {
    protected static CyclicBarrier barrier;
    protected static int thread;
    protected static int repeat;
    protected static int latency;
    protected static CliSessionState sessionState;
    protected abstract void process();

    @Override
    public void run() {
        try {
            // First round releases all workers and the summary clock together.
            barrier.await();
        } catch (Exception e) {
            sessionState.err.println(e);
        }
        int latencyCount = 0;
        long start11 = System.currentTimeMillis();
        for (int i = 0; i < repeat; i++) {
            long start = System.currentTimeMillis();
            process();
            long end = System.currentTimeMillis();
            if (end - start > latency)
                latencyCount++;
        }
        long end11 = System.currentTimeMillis();
        // Average is whole milliseconds per call, from integer division by repeat.
        sessionState.out.println("total:" + (end11 - start11) + " avg:" + (end11 - start11) / repeat
                + " >" + latency + "ms:" + latencyCount);
        try {
            barrier.await();
        } catch (Exception e) {
            sessionState.err.println(e);
        }
    }

    protected static void showSummary() {
        long start = System.currentTimeMillis();
        try {
            barrier.await();
            barrier.await();
        } catch (Exception e) {
            sessionState.err.println(e);
        }
        long end = System.currentTimeMillis();
        long duration = end - start;
        // Throughput counts all calls across threads per second; for example, 10 threads times
        // 1000 repeats over 5000 ms gives 2000.
        long tps = repeat * thread * 1000 / duration;
        sessionState.out.println(thread + " threads " + repeat + " repeats , duration=" + duration + "ms tps=" + tps
                + "\n");
    }
}
