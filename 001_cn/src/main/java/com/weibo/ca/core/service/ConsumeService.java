package com.weibo.ca.core.service;

import com.weibo.ca.core.bean.ConsumeType;

/**
 * Deducts a consumption value from an appkey's balance.
 */
public interface ConsumeService {
    /**
     * 消耗微币
     *
     * @param appkey
     * @param consumeValue
     * @param type
     */
    boolean consume(long appkey, int consumeValue, ConsumeType type);
}
