/*
 * Strategy contract answering whether a given user object is admitted.
 */
package com.weibo.graph.strategy;

public interface UidPermitStrategy extends UidStrategy {

	boolean permit(Object user);

}
