/*
 * Holds a group of target user ids in a LongArray and can split them into one TargetUser per id.
 * Both factories reject null input and wrap the ids in a new LongArray.
 */
package com.weibo.graph.stream.events.local;

import com.weibo.graph.stream.events.Targets;
import com.weibo.graph.util.GenericUtil;
import com.weibo.graph.util.LongArray;
import com.weibo.graph.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TargetUsers implements Targets {
	
	private LongArray userIds;

	public static TargetUsers targets(long[] userIds) {
		return new TargetUsers(userIds);
	}
	
	public static TargetUsers targets(LongArray userIds) {
		return new TargetUsers(userIds);
	}
	
	private TargetUsers(long[] userIds) {
		this.userIds = new LongArray(GenericUtil.<long[]>checkNotNull(
				userIds, "userIds must not be null"));
	}
	
	private TargetUsers(LongArray userIds) {
		this.userIds = new LongArray(GenericUtil.<LongArray>checkNotNull(
				userIds, "userIds must not be null"));
	}

	/**
	 * Returns the held LongArray itself rather than a copy.
	 */
	@Override
	public LongArray object() {
		return userIds;
	}
	
	/**
	 * Creates one TargetUser per id in array order and returns them as an unmodifiable list, so
	 * ids {3, 7} give targets 3 and 7. With no ids it returns the shared empty list.
	 */
	@Override
	public List<TargetUser> convertToIndividualsFromSameOrigin() {
		int size = userIds.size();
		if (size > 0) {
			List<TargetUser> singles = new ArrayList<TargetUser>(size);
			long[] backedIds = userIds.toArray();
			for (long backedId: backedIds) {
				singles.add(TargetUser.target(backedId));
			}
			return Collections.unmodifiableList(singles);
		}
		else
			return Collections.emptyList();
	}
	
	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("targetUsers", userIds).toString();
	}

	@Override
	public int size() {
		return userIds.size();
	}

	/**
	 * A group is never individual, unlike a TargetUser.
	 */
	@Override
	public boolean isIndividual() {
		return false;
	}

}
