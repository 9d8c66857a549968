/*
 * Declares how one queue message and its key are handed on for handling.
 */
package com.weibo.api.commons.mcq;

/**
 * 路由mcq消息到不同handler
 */
public interface McqRouter {

    boolean handle(String key, Object msg);
}
