/*
 * Records a private relationship from a source user to a target user, with an optional time.
 * privateItem leaves time null and privateFor requires it, and both factories null-check their
 * arguments. Equality and hashing work as in Mute, minus the scope.
 */
package com.weibo.graph.model;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.weibo.graph.stream.events.local.MillisecondsTime;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This object indicates the relation of private relationship
 */
public final class Private implements Serializable {
	private static final long serialVersionUID = -11694402927062866L;
	public static Private privateItem(@Nonnull IdUser source, @Nonnull IdUser target) {
		return new Private(Preconditions.checkNotNull(source, "source"),
			Preconditions.checkNotNull(target, "target"), null);
	}
	public static Private privateFor(@Nonnull IdUser source, @Nonnull IdUser target, @Nonnull MillisecondsTime time) {
		return new Private(Preconditions.checkNotNull(source, "source"),
			Preconditions.checkNotNull(target, "target"),
			Preconditions.checkNotNull(time, "time"));
	}
	private final IdUser source;
	private final IdUser target;
	private final MillisecondsTime time;

	/**
	 * Checks nothing itself and is reached only through the two factories, which have already
	 * rejected a null source and target, and for privateFor a null time.
	 */
	private Private(IdUser source, IdUser target, MillisecondsTime time) {
		this.source = source;
		this.target = target;
		this.time = time;
	}

	@Nonnull public IdUser source() {
		return source;
	}

	@Nonnull public IdUser target() {
		return target;
	}

	@Nullable public MillisecondsTime time() {
		return time;
	}

	/**
	 * privateItem(a, b) equals privateFor(a, b, t) because a missing time is not compared. Two
	 * timed records for a and b differ when their times differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Private)) {
			return false;
		}

		Private other = (Private) obj;
		// Time is compared only when both sides have one, so hashCode leaves it out.
		boolean rough =  this.source.equals(other.source) && this.target.equals(other.target);

		if (time != null && other.time != null) {
			rough &= this.time.equals(other.time);
		}

		return rough;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(source(), target());
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("source", source).add("target", target).add("time", time).toString();
	}
}
