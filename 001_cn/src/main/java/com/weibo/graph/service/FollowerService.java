/*
 * Declares a follower service: reads of a user's followers, their count and membership checks,
 * single and batch add and remove, and cache-only updates; extending ServiceDegradable adds the
 * degradation switch.
 */
package com.weibo.graph.service;

import com.weibo.graph.model.Follower;
import com.weibo.graph.model.Followers;
import com.weibo.graph.model.IdUser;

import javax.annotation.Nonnull;

public interface FollowerService extends ServiceDegradable {
	
    /**
     * In FollowerServiceImpl this is followersItems passed through AppOriginService.
     */
    @Nonnull Followers followers(@Nonnull IdUser user);
    @Nonnull Followers followersItems(@Nonnull IdUser user);
	int followersCount(@Nonnull IdUser user);
	boolean isExistingFollower(@Nonnull Follower uncertainFollower);
	@Nonnull Followers retainExistingFollowers(@Nonnull Followers uncertainFollowers);
	boolean addFollower(@Nonnull Follower newFollower);
	boolean addFollowers(@Nonnull Followers newFollowers);
	boolean removeFollower(@Nonnull Follower existingFollower);
	boolean removeFollowers(@Nonnull Followers existingFollowers);
	void addFollowersCache(@Nonnull Followers newFollowers);
	void removeFollowersCache(@Nonnull Followers existingFollowers);
}
