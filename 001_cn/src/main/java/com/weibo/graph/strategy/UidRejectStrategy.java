/*
 * Strategy contract answering whether a given user object must be refused.
 */
package com.weibo.graph.strategy;

public interface UidRejectStrategy extends UidStrategy {

	boolean reject(Object user);
}
