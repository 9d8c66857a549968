/*
 * Runs as a background loop that drains a shared queue of scribe log entries and sends them in
 * batches through a Thrift scribe client. run() keeps calling readQueue until stopLog(true) is
 * seen, then makes ten more passes with larger batches before it exits. A send failure or a null
 * client raises a shared error flag, which other threads read with hasError() and reset with
 * clearError().
 */
package cn.galvevio.dm.util;

import cn.norvanor.common.scribe.LogEntry;
import cn.norvanor.common.scribe.scribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.thrift.TException;

/**
 * Async write to scribe server
 */

class AsyncLog implements Runnable {
    /** 日志流水条数 **/
    public static final int LOOP_COUNT = 50;

    private scribe.Client client;

    private AtomicBoolean stopLog = new AtomicBoolean(false);

    private AtomicBoolean hasError = new AtomicBoolean(false);
    /**
     * Reusable batch buffer, filled and emptied within each readQueue call by the thread running
     * this loop.
     */
    private List<LogEntry> logEntries = new ArrayList<LogEntry>(LOOP_COUNT);
    private Queue<LogEntry> logQueue; // 日志队列

    public AsyncLog(scribe.Client client, Queue<LogEntry> logQueue) {
        this.client = client;
        this.logQueue = logQueue;
    }

    public void setClient(scribe.Client client) {
        this.client = client;
    }

    public void stopLog(boolean stop) {
        stopLog.set(stop);
    }

    public boolean hasError() {
        return hasError.get();
    }

    public void clearError() {
        hasError.set(false);
    }

    public void run() {
        System.out.println("Start ScribeAppender thread.");

        while (true) {
            readQueue(LOOP_COUNT, true);
            if (stopLog.get()) {
                // Final drain after a stop request: up to ten passes of up to 501 entries each,
                // with no sleep between them.
                for (int i = 0; i < 10; i++) {
                    readQueue(500, false);
                }
                break;
            }
        }
        System.out.println("Stop ScribeAppender thread.");
    }

    private final void readQueue(int loopCount, boolean sleepForNoData) {
        LogEntry le = null;
        int count = 0;

        try {
            while (null != (le = logQueue.poll())) {
                logEntries.add(le);
                // The check runs after the add, so one batch holds up to loopCount + 1 entries,
                // which is 51 for LOOP_COUNT.
                if (count++ >= loopCount) {
                    break;
                }
            }

            if (null == client) {
                hasError.set(true);
            } else if (count > 0) {
                client.Log(logEntries);
            } else {
                // Sleeps only when the poll found nothing, which keeps an idle loop from spinning.
                Thread.sleep(20);
            }
        } catch (TException te) {
            if (te.getMessage() != null)
                System.err.println(te.getMessage());
            hasError.set(true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The buffer is emptied even when the send failed or the client was null, so entries
            // from that batch are not retried.
            logEntries.clear();
        }
    }
}
