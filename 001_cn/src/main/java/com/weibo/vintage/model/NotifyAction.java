/*
 * Passed to each listener callback together with the delivered data.
 */
package com.weibo.vintage.model;

/**
 * 变更通知的类型：首次订阅时的全量数据，或之后的变更。
 */
public enum NotifyAction {
    add, update
}
