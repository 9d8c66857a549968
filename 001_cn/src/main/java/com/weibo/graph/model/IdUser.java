package com.weibo.graph.model;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * A user known only by its id. Equality and hash use the id alone; subclasses narrow equals to
 * their own kind.
 */
public class IdUser implements Serializable {

	private static final long serialVersionUID = -3127463027316475873L;

	private final Long userId;

	public IdUser(long userId) {
		this.userId = userId;
	}

	public IdUser(@Nonnull Long userId) {
		this.userId = Preconditions.checkNotNull(userId, "user id");
	}

	/**
	 * Copies the id of another user, so a subclass can be built from any IdUser.
	 */
	public IdUser(@Nonnull IdUser user) {
		this.userId = Preconditions.checkNotNull(user, "user").userId();
	}

	@Nonnull
	public Long userId() {
		return userId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof IdUser))
			return false;

		return userId.equals(((IdUser) o).userId());
	}

	@Override
	public int hashCode() {
		return userId.hashCode();
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("userId", userId).toString();
	}
}
