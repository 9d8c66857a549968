/*
 * Counts down a fixed retry budget and sleeps with exponential backoff between attempts. The
 * remaining count is mutable per-instance state, so one instance serves one sequence of retries.
 */
package com.weibo.platform.commons.configservice;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 简单重试策略。
 */
public class SimpleRetryStrategy implements RetryStrategy {

    private static final Logger LOG = LoggerFactory.getLogger(SimpleRetryStrategy.class);

    private final int maxRetries;
    /**
     * Starts at maxRetries and drops by one per useRetry; shouldRetry stays true while it is above
     * zero.
     */
    private int retriesRemaining;
    private final int retryIntervalMillis;
    private final TimeUnit timeUnit;

    /**
     * 创建一个默认设置的重试类，默认重试次数3次。
     * 每次重试sleep时间间隔是:500毫秒 * 2 ^ 重试次数。
     */
    public SimpleRetryStrategy() {
        this(3, 500, TimeUnit.MILLISECONDS);
    }

    /**
     * 创建一个重试类，配置重试次数、重试基数和单位。
     * 每次重试sleep时间间隔是:retryBase 个 timeUnit单位 * 2 ^ 重试次数。
     *
     * @param maxRetries 最大重试次数。
     * @param retryBase 重试时间基数。
     * @param timeUnit 重试时间单位。
     */
    public SimpleRetryStrategy(int maxRetries, int retryBase, TimeUnit timeUnit) {
        super();
        this.maxRetries = maxRetries;
        this.retriesRemaining = maxRetries;
        this.retryIntervalMillis = retryBase;
        this.timeUnit = timeUnit;
    }

    /**
     * @see RetryStrategy#shouldRetry()
     */
    public boolean shouldRetry() {
        return retriesRemaining > 0;
    }

    /**
     * @see RetryStrategy#useRetry()
     */
    public void useRetry() {
        retriesRemaining--;
    }

    /**
     * @see RetryStrategy#sleep()
     */
    public void sleep() {
        // With the defaults, and sleep called before useRetry, the attempts go 1, 2 and 3 and the
        // sleeps 500*2=1000, 2000 and 4000 in timeUnit units.
        final int attempts = getAttemptTimes();
        final long sleepTime = (long) (retryIntervalMillis * Math.pow(2, attempts));
        LOG.info("Sleeping " + sleepTime + "ms before retry #" + attempts + "...");
        try {
            timeUnit.sleep(sleepTime);
        } catch (InterruptedException e) {
        }

    }

    /**
     * 当前重试的次数值。
     *
     * @return 重试的次数
     */
    public int getAttemptTimes() {
        // Before any useRetry this is 1, since 3 - 3 + 1 = 1.
        return maxRetries - retriesRemaining + 1;
    }
}
