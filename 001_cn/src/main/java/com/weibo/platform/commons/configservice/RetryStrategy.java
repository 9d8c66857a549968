package com.weibo.platform.commons.configservice;

/**
 * 重试策略类，用于控制重试次数，线程等待
 *
 */
public interface RetryStrategy {

    /**
     * 判断是否还需要去重试:
     * 重试次数未用尽时本方法将返回true
     * @return 是否还要重试
     */
    boolean shouldRetry();

    /**
     * 使用一次重试次数
     */
    void useRetry();

    /**
     * 重试sleep。
     */
    void sleep();
}
