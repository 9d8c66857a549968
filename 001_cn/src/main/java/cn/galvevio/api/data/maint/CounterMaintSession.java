/*
 * Holds the process-wide bounded queue of user ids that passes them from the file reader to the
 * consumer threads.
 */
package cn.galvevio.api.data.maint;

import cn.galvevio.api.data.utils.ConsoleLogger;

import java.util.concurrent.ArrayBlockingQueue;

public class CounterMaintSession {

    private static ConsoleLogger logger = new ConsoleLogger();
    private static final ArrayBlockingQueue<Long> queue = new ArrayBlockingQueue<Long>(10000);

    public static void put(long id) {
        try {
            queue.put(id);
        } catch (InterruptedException e) {
            logger.error(e);
        }
    }

    /**
     * Blocks until an id is available; an interrupt is logged and makes it return -1.
     */
    public static long take() {
        try {
            return queue.take();
        } catch (InterruptedException e) {
            logger.error(e);
        }
        return -1;
    }

    public static long getQueueSize() {
        return queue.size();
    }
}
