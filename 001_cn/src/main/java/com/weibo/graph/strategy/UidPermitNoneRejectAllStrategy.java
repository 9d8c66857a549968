/*
 * Denies every user with no state: permit returns false and reject returns true for any argument,
 * including null, and nothing can change this.
 */
package com.weibo.graph.strategy;

import com.google.common.base.Objects;

/**
 * 禁止任何用户，因此拒绝接受所有的用户
 *
 */
@Strategy.Sharable
public class UidPermitNoneRejectAllStrategy implements UidPermitStrategy,UidRejectStrategy {
		
	public UidPermitNoneRejectAllStrategy() {		
	}
	
	@Override
	public boolean permit(Object user) {
		return false;
	}
	
	@Override
	public boolean reject(Object user) {
		return true;
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("permit", "none").add("reject", "all").toString();
	}
}
