package com.weibo.graph.strategy;

/**
 * UID的策略
 * 
 *
 */
public interface UidStrategy extends Strategy {
}
