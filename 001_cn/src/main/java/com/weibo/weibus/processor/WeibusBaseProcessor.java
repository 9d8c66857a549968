/*
 * Base class for queue consumers. It starts readThreadCountEachQueue daemon threads for each queue
 * client, and each thread waits for McqUtil's init gate, then loops: it pulls messages and passes
 * them to the subclass's handleMsq. The createReadThread overloads flatten nested maps and lists
 * of clients down to single clients, and every client's threads share this object's configuration
 * fields. Reading is gated by the shared McqBaseManager.IS_ALL_READ flag; while the flag is off,
 * threads stay alive but only log and sleep. Subclasses implement startReading to build the
 * threads, and readTopic must be set before that happens.
 */
package com.weibo.weibus.processor;

import cn.galvevio.api.mcq.McqBaseManager;
import cn.galvevio.api.mcq.McqUtil;
import cn.galvevio.api.mcq.StartReadingAble;

import com.weibo.weibus.client.WeibusQueueClient;
import com.weibo.weibus.model.Endpoint;
import com.weibo.weibus.queue.model.QueueMessage;
import com.weibo.weibus.utils.WeibusLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 消息处理者
 */
public abstract class WeibusBaseProcessor implements StartReadingAble {
    /**
     * Each thread captures this value when it is created, so a later change does not reach threads
     * that are already running.
     */
    protected String readTopic;
    protected String readAppId;
    /**
     * Passed to every client.get call and shown in the log prefix.
     */
    protected boolean includePosition = false;

    /**
     * 每个队列的读取线程数，默认为3，如果队列比较慢，可适当增大
     */
    protected int readThreadCountEachQueue = 3;
    /**
     * 每连续读取多少条消息后暂停一次，默认是100条
     */
    protected int readCountOnce = 100;
    /**
     * 每次读取等待时间，默认是100ms，可根据队列负载情况调整
     */
    protected int readWaitTimeOnce = 100;

    /**
     * Per-message debug logging also needs the logger's debug level to be on.
     */
    private boolean logReadMsg = true;

    /**
     * Collects every thread started by createReadThread, in start order.
     */
    protected List<Thread> readThreads = new ArrayList<>();

    public abstract void startReading();

    /**
     * 对消息进行处理
     * 此方法抛出的异常会被框架捕捉并记录日志
     *
     * @param msg
     * @param endpoint 队列地址
     */
    protected abstract void handleMsq(QueueMessage msg, Endpoint endpoint);

    /**
     * Passes each outer map value to the per-pool overload; a null or empty map starts nothing.
     */
    protected void createReadThread2(Map<String, Map<String, List<WeibusQueueClient>>> map) {
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, Map<String, List<WeibusQueueClient>>> entry : map.entrySet()) {
                createReadThread(entry.getValue());
            }
        }
    }

    protected void createReadThread(Map<String, List<WeibusQueueClient>> map) {
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, List<WeibusQueueClient>> entry : map.entrySet()) {
                createReadThread(entry.getValue());
            }
        }
    }

    protected void createReadThread(List<WeibusQueueClient> list) {
        if (list != null && list.size() > 0) {
            for (WeibusQueueClient weibusQueueClient : list) {
                createReadThread(weibusQueueClient);
            }
        }
    }

    protected void createReadThread(final WeibusQueueClient client) {
        createReadThread(client, readTopic);
    }

    /**
     * Starts readThreadCountEachQueue threads for one client, all reading the given topic; a zero
     * or negative count starts none. Names come from a process-wide counter, for example
     * thread_7_mq_ plus the endpoint. The threads are daemon threads, so they do not keep the JVM
     * alive.
     */
    protected void createReadThread(final WeibusQueueClient client, final String readTopic) {
        for (int i = 0; i < readThreadCountEachQueue; i++) {
            // 一个线程
            Thread thread = new Thread("thread_" + McqUtil.processorId.addAndGet(1) + "_mq_" + client.getEndpoint()) {

                @Override
                public void run() {
                    // 等待初始化完成
                    McqUtil.waitForInit("weibus processor");
                    // 从weibus读取消息
                    readFromWeibus(client, readTopic);
                }
            };
            thread.setDaemon(true);
            thread.start();
            readThreads.add(thread);
        }
    }

    /**
     * 从消息通道读取消息
     *
     * @param client
     */
    protected void readFromWeibus(final WeibusQueueClient client, final String readTopic) {

        String weibusInfo = getWeibusInfo(client);
        WeibusLogger.info("[weibus processor] start read queue," + weibusInfo);

        // The counter carries over between readFromQueue calls, so the readCountOnce pause counts
        // consecutive messages across bursts, not within one burst. The loop ends only when the
        // thread's interrupt flag is seen, and Thread.interrupted clears that flag.
        AtomicInteger continueReadCount = new AtomicInteger(0);
        do {
            //1. 读取消息内容
            continueReadCount = readFromQueue(client, readTopic, continueReadCount);

            // When the flag is off, readFromQueue returned without reading, so this logs once per
            // readWaitTimeOnce interval.
            if (!McqBaseManager.IS_ALL_READ.get()) {
                WeibusLogger.info("[weibus processor] processor is alive but not read message.");
            }

            //4. 处理下暂停时间
            McqUtil.safeSleep(readWaitTimeOnce);

        } while (!Thread.interrupted());

        WeibusLogger.warn(new StringBuilder(32).append("[weibus processor] thread interrupted :")
                .append(Thread.currentThread().getName()));
    }

    /**
     * Same as the three-argument form, but uses the readTopic field.
     */
    protected AtomicInteger readFromQueue(final WeibusQueueClient client, AtomicInteger continueReadCount) {
        return readFromQueue(client, readTopic, continueReadCount);
    }

    /**
     * 读取队列的消息内容，并处理
     *
     * @param client
     * @param continueReadCount
     */
    protected AtomicInteger readFromQueue(final WeibusQueueClient client, final String readTopic,
            AtomicInteger continueReadCount) {
        // Declared outside the loop so the inner catch can log the message that failed.
        QueueMessage msg = null;
        String weibusInfo = getWeibusInfo(client);
        try {
            // Drains the queue while reading is enabled. A null from get means nothing is
            // available; that ends this burst, and the caller sleeps.
            while (McqBaseManager.IS_ALL_READ.get()) {
                // 从队列读取数据
                msg = client.get(readTopic, readAppId, isIncludePosition());
                if (msg == null) {
                    break;
                }

                try {
                    // 处理消息
                    if (isLogReadMsg() && WeibusLogger.isDebugEnabled()) {
                        WeibusLogger.debug(new StringBuilder(256).append("[weibus processor] read from queue,")
                                .append(weibusInfo).append("loc=").append(msg.getPosition()).append(";msg=").
                                append(msg.getData()));
                    }
                    // A handler exception is caught below for that message only, and the loop goes
                    // on to the next one.
                    handleMsq(msg, client.getEndpoint());

                    //3. 每读readCountOnce条数据，sleep readWaitTimeOnce ms
                    if (continueReadCount.addAndGet(1) % readCountOnce == 0) {
                        McqUtil.safeSleep(readWaitTimeOnce);
                        continueReadCount.set(0);
                    }
                } catch (Exception e) {
                    // 对处理消息出现异常进行捕捉
                    WeibusLogger.warn(new StringBuilder(128)
                            .append("[weibus processor] processing the msg from mq error, ")
                            .append(weibusInfo).append(", msg=").append(msg)
                            , e);
                }
            }
        } catch (Exception e) {
            // A failure in get ends this burst; the outer loop sleeps and calls again.
            WeibusLogger.error(new StringBuilder("[weibus processor] error: when read mq.").append(weibusInfo), e);
        }

        return continueReadCount;
    }

    /**
     * Reads the readTopic and readAppId fields at call time.
     */
    protected String getWeibusInfo(WeibusQueueClient client) {
        String weibusInfo = new StringBuilder(64).append("endpoint=").append(client.getEndpoint().toString())
                .append(";topic=").append(readTopic)
                .append(";appid=").append(readAppId)
                .append(";includePosition=").append(isIncludePosition())
                .append(";").toString();

        return weibusInfo;
    }

    /**
     * Fills topic and app id only when they are unset or empty, so values given earlier through
     * setters take precedence.
     */
    protected void initReadTopicAndAppId(String readTopic, String readAppId) {
        if (this.readTopic == null || this.readTopic.isEmpty()) {
            this.readTopic = readTopic;
        }

        initReadAppId(readAppId);
    }

    protected void initReadAppId(String readAppId) {
        if (this.readAppId == null || this.readAppId.isEmpty()) {
            this.readAppId = readAppId;
        }
    }

    public void setReadTopic(String readTopic) {
        this.readTopic = readTopic;
    }

    public void setReadAppId(String readAppId) {
        this.readAppId = readAppId;
    }

    /**
     * Affects only threads created after this call.
     */
    public void setReadThreadCountEachQueue(int readThreadCountEachQueue) {
        this.readThreadCountEachQueue = readThreadCountEachQueue;
    }

    public void setReadCountOnce(int readCountOnce) {
        this.readCountOnce = readCountOnce;
    }

    public void setReadWaitTimeOnce(int readWaitTimeOnce) {
        this.readWaitTimeOnce = readWaitTimeOnce;
    }

    public boolean isLogReadMsg() {
        return logReadMsg;
    }

    public void setLogReadMsg(boolean logReadMsg) {
        this.logReadMsg = logReadMsg;
    }

    public boolean isIncludePosition() {
        return includePosition;
    }

    public void setIncludePosition(boolean includePosition) {
        this.includePosition = includePosition;
    }
}
