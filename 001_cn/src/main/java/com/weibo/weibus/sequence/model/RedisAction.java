/*
 * The two Redis counter operations, increment and decrement.
 */
package com.weibo.weibus.sequence.model;

public enum RedisAction {
	incr, decr;
}
