/*
 * NodeExciseStrategy drops only unreachable nodes, and parsing treats a missing status as working.
 */
package com.weibo.vintage.model;

/**
 * 节点状态：注册后为unreachable，服务器收到该节点的心跳后为working，心跳超时又回到unreachable。
 */
public enum NodeStatus {
    working, unreachable
}
