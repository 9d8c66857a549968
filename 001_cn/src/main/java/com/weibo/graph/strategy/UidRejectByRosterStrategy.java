/*
 * Rejects users whose Long id is in a roster; the base class keeps the roster and handles
 * commands, and this subclass only turns each JSON primitive into a Long.
 */
package com.weibo.graph.strategy;

import com.google.common.base.Preconditions;
import com.google.gson.JsonPrimitive;

import java.util.Collection;

import javax.annotation.Nonnull;

public final class UidRejectByRosterStrategy extends UidRejectGeneralStrategy<Long> {

	public UidRejectByRosterStrategy(@Nonnull Collection<Long> roster) {
		super(Preconditions.checkNotNull(roster, "roster"));
	}

	@Override
	protected Long convertJsonPrimitive(@Nonnull JsonPrimitive jsonPrimitive) {
		return jsonPrimitive.getAsLong();
	}
}
