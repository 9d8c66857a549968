package com.weibo.api.commons.mcq;

import cn.galvevio.api.commons.cache.driver.VikaCacheClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.mcq.McqBaseManager;
import cn.galvevio.api.mcq.McqUtil;
import cn.galvevio.api.mcq.StartReadingAble;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of queue readers: each read thread takes messages from the queue readKey through its client
 * (a memcacheq get takes the head of the queue) and hands every message to the router, or to
 * handleMsq when no router is set. Reading pauses while McqBaseManager.IS_ALL_READ is off.
 */
public abstract class AbstractMcqProcess extends AbstractMcqClient implements StartReadingAble {
    protected String processorName;
    protected String readKey;
    protected int readThreadCountEachMcq = 3; // 每个队列ip的读线程数
    protected int readWaitTimeOnce = 100; // 队列为空或暂停读取时的等待时间（毫秒）
    protected McqRouter mcqRouter;

    /**
     * Handles one message read from the queue; used when no router is set. An exception is logged
     * with the message, which is then dropped.
     */
    protected abstract void handleMsq(Object msg);

    /**
     * The read loop of one thread; returns once the interrupted flag is set or the thread is
     * interrupted. Messages are handled one at a time, a failing one is logged and skipped.
     */
    protected void processMsg(VikaCacheClient client, AtomicBoolean interrupted) {
        String serverPort = client.getServerPort();
        ApiLogger.info(processorName + ": Thread " + Thread.currentThread().getName() + " start reading, key="
                + readKey + ", serverPort=" + serverPort);
        // Either flag stops the loop only between messages; a message already taken is still
        // handled first.
        while (!interrupted.get() && !Thread.currentThread().isInterrupted()) {
            // While reading is switched off for all queues, nothing is taken, so messages stay in
            // the queue.
            if (!McqBaseManager.IS_ALL_READ.get()) {
                McqUtil.safeSleep(readWaitTimeOnce);
                continue;
            }
            // get removes the message from the queue; if handling fails, it is not put back.
            Object msg = client.get(readKey);
            if (msg == null) {
                McqUtil.safeSleep(readWaitTimeOnce);
                continue;
            }
            // Counted before handling, so a failed message shows in both the read count and the
            // error count.
            StatLog.inc("read_mq_" + serverPort + "_" + readKey);
            try {
                if (mcqRouter != null) {
                    mcqRouter.handle(readKey, msg);
                } else {
                    handleMsq(msg);
                }
            } catch (Exception e) {
                StatLog.inc("err_read_mq_" + serverPort + "_" + readKey);
                ApiLogger.warn(processorName + " process msg error, key=" + readKey + ", serverPort=" + serverPort
                        + ", msg=" + msg, e);
            }
        }
    }

    public String getReadKey() {
        return readKey;
    }

    public void setReadKey(String readKey) {
        this.readKey = readKey;
    }

    public void setReadThreadCountEachMcq(int readThreadCountEachMcq) {
        this.readThreadCountEachMcq = readThreadCountEachMcq;
    }

    public void setReadWaitTimeOnce(int readWaitTimeOnce) {
        this.readWaitTimeOnce = readWaitTimeOnce;
    }

    public void setMcqRouter(McqRouter mcqRouter) {
        this.mcqRouter = mcqRouter;
    }
}
