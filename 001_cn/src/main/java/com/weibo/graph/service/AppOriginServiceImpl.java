package com.weibo.graph.service;

import static com.google.common.base.Preconditions.checkNotNull;

import cn.galvevio.api.data.dao.FollowerDao;

import com.weibo.graph.model.Follower;
import com.weibo.graph.model.Followers;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Fills in the app origin (app id, ip) and the time of follower items, which the followers cache
 * holds by id only, from the rows of the follower DAO. The DAO is read for the same newest 5100
 * followers the follower service caches; an item with no row keeps its bare form.
 */
public class AppOriginServiceImpl implements AppOriginService {

	private static final int FOLLOWERS_LIMIT = 5100;

	private FollowerDao dao;

	@Override
	@Nonnull
	public Followers followersAppOrigins(@Nonnull Followers followers) {
		checkNotNull(followers, "followers");
		if (followers.isEmpty()) {
			return followers;
		}
		final Map<Long, Follower> rows = new HashMap<Long, Follower>();
		for (Follower row : dao.followers(followers.source(), Math.max(FOLLOWERS_LIMIT, followers.size()))) {
			rows.put(row.target().userId(), row);
		}
		final Followers decorated = Followers.forSource(followers.source(), followers.size());
		for (Follower follower : followers) {
			final Follower row = rows.get(follower.target().userId());
			decorated.add(row != null ? row : follower);
		}
		return decorated;
	}

	@Override
	@Nonnull
	public Follower followerAppOrigin(@Nonnull Follower follower) {
		checkNotNull(follower, "follower");
		final Followers one = Followers.forSource(follower.source(), 1);
		one.add(follower);
		return followersAppOrigins(one).get(0);
	}

	public void setDao(@Nonnull FollowerDao dao) {
		this.dao = checkNotNull(dao, "dao");
	}
}
