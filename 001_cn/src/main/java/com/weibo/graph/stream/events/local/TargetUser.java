/*
 * Wraps a user id as a single event target; equality and ordering use only that id.
 */
package com.weibo.graph.stream.events.local;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.stream.events.Target;

public class TargetUser extends IdUser implements Target, Comparable<TargetUser> {
	
	public static TargetUser target(long userId) {
		return new TargetUser(userId);
	}
	
	public static TargetUser target(IdUser user) {
		return new TargetUser(user);
	}
	
	private TargetUser(long user) {
		super(user);
	}
	
	/**
	 * A null user is rejected by Preconditions.checkNotNull with NullPointerException.
	 */
	private TargetUser(IdUser user) {
		super(Preconditions.checkNotNull(user, "user must not be null"));
	}

	@Override
	public boolean isIndividual() {
		return true;
	}
	
	@Override
	public Long object() {
		return userId();
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("targetUser", userId()).toString();
	}

	/**
	 * Only TargetUser instances can be equal, so a SourceUser with the same id is not.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TargetUser))
			return false;
		
		TargetUser other = (TargetUser) o;
		return userId().equals(other.userId());
	}

	/**
	 * Compares the unboxed ids and returns -1, 0 or 1, with no subtraction that could overflow.
	 */
	@Override
	public int compareTo(TargetUser o) {
		if (o == this)
			return 0;
		
		long thisValue = userId();
		long otherValue = o.userId();
		return thisValue == otherValue ? 0 : thisValue > otherValue ? 1 : -1;
	}

}
