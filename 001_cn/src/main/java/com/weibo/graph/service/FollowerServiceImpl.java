/*
 * Serves a user's follower list cache-aside: FollowersMemcached first, FollowerDao on a miss or
 * cache exception, and the loaded list is written back unless the cache read threw. Writes go to
 * the DAO, then adjust the aggregate follower counter once per affected row, then patch the cache.
 * Cache errors are logged and swallowed; DAO errors raise IllegalStateException on reads and
 * return false on writes. Reads short-circuit to empty or false while the inherited degradation
 * switch is on, and the write paths ignore it.
 */
package com.weibo.graph.service;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import cn.galvevio.api.data.dao.FollowerDao;
import cn.galvevio.api.data.logging.InternalLogger;
import cn.galvevio.api.data.logging.InternalLoggerFactory;
import cn.galvevio.api.data.service.AggregateCounterService;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.weibo.graph.memcache.FollowersMemcached;
import com.weibo.graph.model.Follower;
import com.weibo.graph.model.Followers;
import com.weibo.graph.model.IdUser;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.dao.DataAccessException;

public class FollowerServiceImpl extends DegradableService implements FollowerService {

	private static final InternalLogger WARN_LOG  = InternalLoggerFactory.getInstance("warn");
	private static final InternalLogger ERROR_LOG = InternalLoggerFactory.getInstance("error");
	
	
	private FollowersMemcached memcached;
	private FollowerDao dao;
    /**
     * Aggregate follower counter, changed once per row the DAO reports added or removed.
     */
    private AggregateCounterService counter;
    /**
     * Used only by followers() to enrich the loaded list.
     */
    private AppOriginService appOriginService;
	
	
    /**
     * Counts by loading the whole list through followersItems, so it shares that method's cache
     * and DAO behaviour and returns 0 while degraded.
     */
    @Override
	public int followersCount(@Nonnull IdUser user) {
		return followersItems(checkNotNull(user, "user")).size();
	}

    /**
     * Raw follower list for the user, without the app-origin step that followers() adds.
     */
    @Override
    @Nonnull
	public Followers followersItems(@Nonnull IdUser user) {
		
		checkNotNull(user, "user");
		if (serviceDegraded()) {
			return Followers.emptyFollowersForSource(user);
		}
		
		boolean memcachedCrashed = false;
		
		Followers followers;
		try {
			followers = memcached.featuredList(user.userId());
			if (followers != null) {
				return followers;
			}
		} catch (final Exception err) {
			memcachedCrashed = true;
			ERROR_LOG.error("Unexpected Exception={} Caught in followers memcached", err.getClass().getName(), err);
		}
		
		try {
			// The DAO is called with 5100 on every load, and the list cached below is whatever it
			// returns.
			followers = dao.followersItems(user, 5100);
			if (!memcachedCrashed) {
				try {
					if (!memcached.resetFeaturedList(user.userId(), followers)) {
						WARN_LOG.warn("Unexpected Failure Resulted from set Operation for User={} in followers memcached", user.userId());
					}								
				} catch (final Exception err) {
					ERROR_LOG.error("Unexpected Exception={} Caught in followers memcached", err.getClass().getName(), err);
				}
			}
			return followers;
		} catch (final DataAccessException err) {
			ERROR_LOG.error("Unexpected Exception={} Caught in followers dao", err.getClass().getName(), err);
			throw new IllegalStateException("currently all backed resources(memcached and database) of Follower Service are dead");
		}
	}
	
	@Nonnull
	@Override
	public Followers followers(@Nonnull IdUser user) {
		// followersItems handles the null check, degradation and caching; its list is then handed
		// to appOriginService and that result returned.
		final Followers followers = followersItems(checkNotNull(user, "user"));
		return appOriginService.followersAppOrigins(followers);
	}	

	/**
	 * Asks the cache for a single-member answer first, and a non-null Boolean decides. On null or
	 * a cache exception it loads the source's full list from the DAO, refills the cache as
	 * followersItems does, and tests membership locally.
	 */
	@Override
	public boolean isExistingFollower(@Nonnull Follower uncertainFollower) {

		checkNotNull(uncertainFollower, "uncertain follower");
		if (serviceDegraded()) {
			return false;
		}

		boolean memcachedCrashed = false;

		try {
			final Boolean exists =
					memcached.existsInFeaturedList(uncertainFollower.source().userId(), uncertainFollower.target().userId());
			if (exists != null) {
				return exists.booleanValue();
			}
		} catch (final Exception err) {
			memcachedCrashed = true;
			ERROR_LOG.error("Unexpected Exception={} Caught in followers memcached", err.getClass().getName(), err);
		}

		try {
			final Followers followers = dao.followersItems(uncertainFollower.source(), 5100);
			if (!memcachedCrashed) {
				try {
					if (!memcached.resetFeaturedList(uncertainFollower.source().userId(), followers)) {
						WARN_LOG.warn("Unexpected Failure Resulted from set Operation for User={} in followers memcached", uncertainFollower.source().userId());
					}
				} catch (final Exception err) {
					ERROR_LOG.error("Unexpected Exception={} Caught in followers memcached", err.getClass().getName(), err);
				}
			}
			return followers.contains(uncertainFollower);
		} catch (final DataAccessException err) {
			ERROR_LOG.error("Unexpected Exception={} Caught in followers dao", err.getClass().getName(), err);
			throw new IllegalStateException("currently all backed resources(memcached and database) of Follower Service are dead");
		}
	}
	
	@Override @Nonnull
	public Followers retainExistingFollowers(@Nonnull Followers uncertainFollowers) {
		
		checkNotNull(uncertainFollowers, "uncertain followers");
		// Checked here as well as inside followersItems; either way a degraded service yields an
		// empty result.
		if (serviceDegraded()) {
			return Followers.emptyFollowersForSource(uncertainFollowers.source());
		}
		if (uncertainFollowers.isEmpty()) {
			return Followers.emptyFollowersForSource(uncertainFollowers.source());
		}
		final Followers existingFollowers = Followers.forSource(uncertainFollowers.source());
		final Followers followers = followersItems(uncertainFollowers.source());
		// Keeps the candidates, in their given order, that appear in the stored list; e.g.
		// candidates [A, B] against stored [B, C] give [B].
		for (final Follower uncertain : uncertainFollowers) {
			if (followers.contains(uncertain)) {
				existingFollowers.add(uncertain);
			}
		}
		return existingFollowers;		
	}
	
	@Override public boolean addFollower(@Nonnull Follower newFollower) {
		
		checkNotNull(newFollower, "new follower");
		checkArgument(newFollower.time() != null, "new follower must have a specified time");
		final Followers newFollowers = Followers.forSource(newFollower.source(), 1);
		newFollowers.add(newFollower);
		return addFollowers(newFollowers);
	}
	
	/**
	 * The DAO row count drives the rest: 0 is logged as duplicates and treated as success with
	 * counter and cache untouched, while n > 0 increments the counter n times and then updates the
	 * cache.
	 */
	@Override public boolean addFollowers(@Nonnull Followers newFollowers) {

		checkNotNull(newFollowers, "new followers");
		for (final Follower nf : newFollowers) {
			checkArgument(nf.time() != null, "new follower must have a specified time");
		}

		int daoAdded;
		try {
			daoAdded = dao.addFollowers(newFollowers);
			if (daoAdded == 0) {
				WARN_LOG.warn("Unexpected Duplicate Record Resulted from add Operation for User={} on New Followers={} in followers dao", newFollowers.source().userId(), newFollowers);
				return true;
			}
			// One increment per added row, e.g. 3 rows added means three calls for the source
			// user, all before the cache update.
			for (int i=0; i<daoAdded; i++) {
			    counter.incrApiFollowersCounter(newFollowers.source().userId());
			}
			addFollowersCache(newFollowers);
			return daoAdded >= 0;
		} catch (final DataAccessException err) {
			ERROR_LOG.error("Unexpected Exception={} Caught in followers dao", err.getClass().getName(), err);
		}
		return false;
	}

	@Override public boolean removeFollower(@Nonnull Follower existingFollower) {
		checkNotNull(existingFollower, "existing follower");
		final Followers existingFollowers = Followers.forSource(existingFollower.source(), 1);
		existingFollowers.add(existingFollower);		
		return removeFollowers(existingFollowers);		
	}
	
	/**
	 * Symmetric to addFollowers: DAO delete, then one counter decrement per removed row, then
	 * cache removal; 0 rows removed returns true with nothing else changed.
	 */
	@Override public boolean removeFollowers(@Nonnull Followers existingFollowers) {
		checkNotNull(existingFollowers, "existing followers");
		for (final Follower ef : existingFollowers) {
			checkNotNull(ef, "existing follower");
		}
		int daoRemoved;
		try {
			daoRemoved = dao.removeFollowers(existingFollowers);
			if (daoRemoved == 0) {
				WARN_LOG.warn("Unexpected Missing Records Resulted from remove Operation for User={} on Existing Followers={} in followers dao", existingFollowers.source().userId(), existingFollowers);
				return true;
			}
            for (int i=0; i<daoRemoved; i++) {
                counter.decrApiFollowersCounter(existingFollowers.source().userId());
            }

			removeFollowersCache(existingFollowers);
			return daoRemoved >= 0;
		} catch (final DataAccessException err) {
			ERROR_LOG.error("Unexpected Exception={} Caught in followers dao", err.getClass().getName(), err);
		}
		return false;
	}

	/**
	 * Cache-only append: a null answer passes silently, false only warns, and exceptions never
	 * escape.
	 */
	@Override public void addFollowersCache(@Nonnull Followers newFollowers) {
		checkNotNull(newFollowers, "new followers");
		for (final Follower nf : newFollowers) {
			checkArgument(nf.time() != null, "new follower must have a specified time");
		}
		
		try {
			final Boolean cacheAdded = memcached.addToFeaturedList(newFollowers.source().userId(), newFollowers);
			if (cacheAdded != null && !cacheAdded) {
				WARN_LOG.warn("Unexpected Failure Resulted from add Operation for User={} on New Followers={} in followers memcached", newFollowers.source().userId(), newFollowers);
			}
		} catch (final Exception err) {
			ERROR_LOG.error("Unexpected Exception={} Caught in followers memcached", err.getClass().getName(), err);
		}
	}

	@Override public void removeFollowersCache(@Nonnull Followers existingFollowers) {

		checkNotNull(existingFollowers, "existing followers");
		for (final Follower ef : existingFollowers) {
			checkNotNull(ef, "existing follower");
		}
		
		// Lazy view of target user ids used as the cache's removal key; the loop above ensures no
		// null element reaches apply.
		final List<Long> targets = Lists.transform(existingFollowers, new Function<Follower, Long>() {				
			@Override @Nullable public Long apply(@Nullable Follower input) { return Long.valueOf(input.target().userId()); }				
		});
		try {
			final Boolean removed = memcached.removeFromFeaturedList(existingFollowers.source().userId(), targets);
			if (removed != null && !removed) {
				WARN_LOG.warn("Unexpected Failure Resulted from remove Operation for User={} on Existing Followers={} in followers memcached", existingFollowers.source().userId(), existingFollowers);
			}				
		} catch (final Exception err) {
			ERROR_LOG.error("Unexpected Exception={} Caught in followers memcached", err.getClass().getName(), err);
		}
	}

	/**
	 * memcached and dao are needed by every read and write, counter by the add and remove paths,
	 * and appOriginService only by followers().
	 */
	public void setMemcached(@Nonnull FollowersMemcached memcached) {
		this.memcached = memcached;
	}

	public void setDao(@Nonnull FollowerDao dao) {
		this.dao = dao;
	}
	
	public void setCounter(@Nonnull AggregateCounterService counter) {
        this.counter = counter;
    }
	
	public void setAppOriginService(AppOriginService appOriginService) {
		this.appOriginService = appOriginService;
	}
}
