/*
 * Models a user whose id must pass Util.isTouristId. Each constructor throws
 * IllegalArgumentException, after the parent IdUser is built, if the id fails that check.
 */
package com.weibo.graph.model;

import static com.google.common.base.Preconditions.checkArgument;

import cn.galvevio.api.commons.util.Util;

import com.google.common.base.Objects;

public class TouristUser extends IdUser {

	public TouristUser(long touristId) {
		super(touristId);
		checkArgument(Util.isTouristId(touristId), "tourist id must be a 13 digits number");
	}

	public TouristUser(Long touristId) {
		super(touristId);
		checkArgument(Util.isTouristId(touristId), "tourist id must be a 13 digits number");
	}

	public TouristUser(TouristUser tourist) {
		super(tourist);
		checkArgument(Util.isTouristId(tourist.userId()), "tourist id must be a 13 digits number");
	}

	/**
	 * Gives the same answer as Util.isTouristId and creates no TouristUser.
	 */
	public static boolean isTouristUser(Long userId) {
		if (Util.isTouristId(userId)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (!(o instanceof TouristUser))
			return false;

		// Only another TouristUser can be equal, and the match is by id alone; hashCode is
		// inherited from IdUser.
		return userId().equals(((TouristUser) o).userId());
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("touristId", userId()).toString();
	}
}
