/*
 * Wraps a user id as an event source that compares, hashes and orders by that id alone.
 */
package com.weibo.graph.stream.events.local;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.stream.events.Source;
import com.weibo.graph.util.serialization.HashComputationable;

public class SourceUser
		extends IdUser implements Source, HashComputationable, Comparable<SourceUser> {

	public static SourceUser source(long userId) {
		return new SourceUser(userId);
	}
	
	public static SourceUser source(IdUser user) {
		return new SourceUser(user);
	}

	private SourceUser(long user) {
		super(user);
	}
	
	private SourceUser(IdUser user) {
		super(Preconditions.checkNotNull(user, "user must not be null"));
	}

	@Override
	public Long object() {
		return userId();
	}
	
	/**
	 * Equal only to other SourceUser instances with the same id; a TargetUser with the same id is
	 * not equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof SourceUser))
			return false;
		
		SourceUser other = (SourceUser) o;
		return userId().equals(other.userId());
	}
	
	/**
	 * Compares the unboxed ids directly instead of subtracting them, so ids far apart cannot
	 * overflow the result.
	 */
	@Override
	public int compareTo(SourceUser other) {
		if (this == other)
			return 0;
		long thisValue = userId();
		long otherValue = other.userId();
		return thisValue == otherValue ? 0 : thisValue > otherValue ? 1 : -1;

	}
	
	@Override
	public boolean isIndividual() {
		return true;
	}

	/**
	 * The hash value reported through HashComputationable is the user id itself.
	 */
	@Override
	public Long toHash() {
		return userId();
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("sourceUser", userId()).toString();
	}

}
