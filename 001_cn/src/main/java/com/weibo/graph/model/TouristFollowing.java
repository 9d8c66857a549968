/*
 * Holds an immutable record of one tourist following one target, with an optional time. The form
 * without a time works as a lookup probe: equals ignores time when either side lacks it, so
 * TouristFollowings uses it to find an entry by target alone.
 */
package com.weibo.graph.model;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Objects;
import com.weibo.graph.stream.events.local.MillisecondsTime;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class TouristFollowing {

	/**
	 * Leaves time null, so this item matches stored items for the same tourist and target whatever
	 * their time.
	 */
	public static TouristFollowing touristFollowingItem(@Nonnull IdUser tourist, @Nonnull IdUser target) {
		return new TouristFollowing(checkNotNull(tourist, "tourist"), checkNotNull(target, "target"), null);
	}

	public static TouristFollowing touristFollowingFor(@Nonnull IdUser tourist, @Nonnull IdUser target,
			@Nonnull MillisecondsTime time) {
		return new TouristFollowing(checkNotNull(tourist, "tourist"), checkNotNull(target, "target"), checkNotNull(
				time, "time"));
	}

	private TouristFollowing(@Nonnull IdUser tourist, @Nonnull IdUser target, @Nullable MillisecondsTime time) {
		this.tourist = checkNotNull(tourist, "tourist");
		this.target = checkNotNull(target, "target");
		// A null time is allowed and marks the item as having no time.
		this.time = time;
	}

	@Nonnull
	public IdUser tourist() {
		return tourist;
	}

	@Nonnull
	public IdUser target() {
		return target;
	}

	@Nullable
	public MillisecondsTime time() {
		return time;
	}

	/**
	 * Time is compared only when both sides have one, so an item without time equals every item
	 * with the same tourist and target. This relation is not transitive, and hashCode uses only
	 * tourist and target to match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof TouristFollowing))
			return false;
		TouristFollowing other = (TouristFollowing) obj;
		boolean rough = tourist.equals(other.tourist) && target.equals(other.target);
		if (time != null && other.time != null) {
			rough = rough && time.equals(other.time);
		}
		return rough;
	}

	@Override
	public int hashCode() {
		// Time is left out so that items that are equal under the relaxed equals, even though
		// their times differ or are missing, still get the same hash.
		return Objects.hashCode(tourist, target);
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("tourist", tourist).add("target", target).add("time", time)
				.toString();
	}

	private final IdUser tourist;
	private final IdUser target;
	private final @Nullable MillisecondsTime time;
}
