/*
 * Serves a user's block list cache-aside. Reads go to the BlocksMemcached cache first and fall
 * back to BlockDao on a miss or a cache exception, and the loaded list is written back unless the
 * cache read just threw. Writes go to the DAO first, then patch the cache with the same blocks.
 * Cache failures are logged and swallowed; DAO failures become IllegalStateException on reads and
 * a false return on writes. The inherited degradation switch makes reads return empty or zero,
 * while the write paths never consult it.
 */
package com.weibo.graph.service;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import cn.galvevio.api.data.dao.BlockDao;
import cn.galvevio.api.data.logging.InternalLogger;
import cn.galvevio.api.data.logging.InternalLoggerFactory;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.weibo.graph.memcache.BlocksMemcached;
import com.weibo.graph.model.Block;
import com.weibo.graph.model.Blocks;
import com.weibo.graph.model.IdUser;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.dao.DataAccessException;

public class BlockServiceImpl extends DegradableService implements BlockService {

	private static final InternalLogger WARN_LOG  = InternalLoggerFactory.getInstance("warn");
	private static final InternalLogger ERROR_LOG = InternalLoggerFactory.getInstance("error");

	
	/**
	 * Cache of per-user block lists keyed by the source user's id; both collaborators must be
	 * injected through the setters before any call.
	 */
	private BlocksMemcached memcached;
	private BlockDao dao;
	
	
	/**
	 * A cached count wins; a null count is a miss, and then the full list is loaded from the DAO,
	 * written back to the cache and its size returned. Returns 0 while degraded without touching
	 * cache or DAO.
	 */
	@Override public int blocksCount(@Nonnull IdUser user) {

		checkNotNull(user, "user");
		if (serviceDegraded()) {
			return 0;
		}

		// Set when the cache read throws, so the write-back below is skipped rather than calling a
		// cache that just failed.
		boolean memcachedCrashed = false;
		
		try {
			final Integer countFromMemcached = memcached.featuredListCount(user.userId());
			// Null means a miss, not zero; a cached 0 is returned as is.
			if (countFromMemcached != null) {
				return countFromMemcached.intValue();
			}
		} catch (final Exception err) {
			memcachedCrashed = true;
			ERROR_LOG.error("Unexpected Exception={} Caught in blocks memcached", err.getClass().getName(), err);
		}

		try {
			final Blocks blocks = dao.blocks(user);
			if (!memcachedCrashed) {
				try {
					// A false result only logs a warning; the DAO data is still returned, so a
					// failed refill costs only a later miss.
					if (!memcached.resetFeaturedList(user.userId(), blocks)) {
						WARN_LOG.warn("Unexpected Failure Resulted from set Operation for User={} in blocks memcached", user.userId());
					}
				} catch (final Exception err) {
					ERROR_LOG.error("Unexpected Exception={} Caught in blocks memcached", err.getClass().getName(), err);
				}
			}
			return blocks.size();
		} catch (final DataAccessException err) {
			ERROR_LOG.error("Unexpected Exception={} Caught in blocks dao", err.getClass().getName(), err);
			// Reached only when the DAO fails after the cache missed or threw; callers get an
			// unchecked exception, not an empty result.
			throw new IllegalStateException("currently all backed resources(memcached and database) of Block Service are dead");
		}
	}
	
	/**
	 * Loads the source user's whole block list through blocks(), then tests membership with
	 * Blocks.contains; while degraded it answers false without touching cache or DAO.
	 */
	@Override public boolean isExistingBlock(@Nonnull Block uncertainBlock) {

		checkNotNull(uncertainBlock, "uncertain block");
		if (serviceDegraded()) {
			return false;
		}
		final Blocks blocks = blocks(uncertainBlock.source());
		return blocks.contains(uncertainBlock);
	}
	
	/**
	 * Keeps only candidates present in the source user's stored list, in their given order; e.g.
	 * candidates [A, B, C] against a stored list holding only B yield [B]. There is no explicit
	 * degraded check, but blocks() then returns an empty list, so the result is empty too.
	 */
	@Override @Nonnull public Blocks retainExistingBlocks(@Nonnull Blocks uncertainBlocks) {

		checkNotNull(uncertainBlocks, "uncertain blocks");
		// Empty input returns before any cache or DAO access.
		if (uncertainBlocks.isEmpty()) {
			return Blocks.emptyBlocksForSource(uncertainBlocks.source());
		}
		final Blocks existingBlocks = Blocks.forSource(uncertainBlocks.source());
		final Blocks blocks = blocks(uncertainBlocks.source());
		for (final Block uncertain : uncertainBlocks) {
			if (blocks.contains(uncertain)) {
				existingBlocks.add(uncertain);
			}
		}
		return existingBlocks;
	}
	
	/**
	 * Full block list of the source user, cache first and DAO on a miss, or an empty list while
	 * degraded; isExistingBlock and retainExistingBlocks build on it.
	 */
	@Override @Nonnull public Blocks blocks(@Nonnull IdUser user) {
		
		checkNotNull(user, "user");
		if (serviceDegraded()) {
			return Blocks.emptyBlocksForSource(user);
		}
		
		boolean memcachedCrashed = false;
				
		Blocks blocks;
		try {
			blocks = memcached.featuredList(user.userId());
			if (blocks != null) {
				return blocks;
			}
		} catch (final Exception err) {
			memcachedCrashed = true;
			ERROR_LOG.error("Unexpected Exception={} Caught in blocks memcached", err.getClass().getName(), err);
		}
		
		try {
			blocks = dao.blocks(user);
			if (!memcachedCrashed) {
				try {
					if (!memcached.resetFeaturedList(user.userId(), blocks)) {
						WARN_LOG.warn("Unexpected Failure Resulted from set Operation for User={} in blocks memcached", user.userId());
					}								
				} catch (final Exception err) {
					ERROR_LOG.error("Unexpected Exception={} Caught in blocks memcached", err.getClass().getName(), err);
				}
			}
			return blocks;
		} catch (final DataAccessException err) {
			ERROR_LOG.error("Unexpected Exception={} Caught in blocks dao", err.getClass().getName(), err);
			throw new IllegalStateException("currently all backed resources(memcached and database) of Block Service are dead");
		}
	}

	/**
	 * Wraps the single block in a one-element Blocks for its source and delegates, so single and
	 * bulk adds share one path.
	 */
	@Override public boolean addBlock(@Nonnull Block newBlock) {
		
		checkNotNull(newBlock, "new block");
		checkArgument(newBlock.time() != null, "new block must have a specified time");
		final Blocks newBlocks = Blocks.forSource(newBlock.source(), 1);
		newBlocks.add(newBlock);
		return addBlocks(newBlocks);
	}

	@Override public boolean removeBlock(@Nonnull Block existingBlock) {
		
		checkNotNull(existingBlock, "existing block");
		final Blocks existingBlocks = Blocks.forSource(existingBlock.source(), 1);
		existingBlocks.add(existingBlock);
		return removeBlocks(existingBlocks);		
	}
	
	/**
	 * The DAO row count decides the outcome: 0 is logged as duplicates and reported as success
	 * without touching the cache; a positive count updates the cache and returns true; a
	 * DataAccessException is logged and yields false with the cache untouched.
	 */
	@Override public boolean addBlocks(@Nonnull Blocks newBlocks) {
		
		checkNotNull(newBlocks, "new blocks");
		// One block without a time rejects the whole batch before the DAO is called.
		for (final Block nb : newBlocks) {
			checkArgument(nb.time() != null, "new block must have a specified time");
		}
		
		int daoAdded;
		try {
			daoAdded = dao.addBlocks(newBlocks);
			if (daoAdded == 0) {
				WARN_LOG.warn("Unexpected Duplicate Record Resulted from add Operation for User={} on New Blocks={} in blocks dao", newBlocks.source().userId(), newBlocks);
				return true;
			}			
			// Runs only after the DAO write returned, so the cache never receives blocks from a
			// batch the DAO threw on; cache errors are swallowed inside.
			addBlocksCache(newBlocks);
			return daoAdded >= 0;
		} catch (final DataAccessException err) {
			ERROR_LOG.error("Unexpected Exception={} Caught in blocks dao", err.getClass().getName(), err);
		}
		return false;
	}

	/**
	 * Mirrors addBlocks: DAO delete first, then cache removal; 0 rows removed is logged and
	 * treated as success with the cache left unchanged.
	 */
	@Override public boolean removeBlocks(@Nonnull Blocks existingBlocks) {
		
		checkNotNull(existingBlocks, "existing blocks");
		for (final Block eb : existingBlocks) {
			checkNotNull(eb, "existing block");
		}
		
		int daoRmvd;
		try {
			daoRmvd = dao.removeBlocks(existingBlocks);
			if (daoRmvd == 0) {
				WARN_LOG.warn("Unexpected Missing Records Resulted from remove Operation for User={} on Existing Blocks={} in blocks dao", existingBlocks.source().userId(), existingBlocks);
				return true;
			}
			removeBlocksCache(existingBlocks);
			return daoRmvd >= 0;
		} catch (final DataAccessException err) {
			ERROR_LOG.error("Unexpected Exception={} Caught in blocks dao", err.getClass().getName(), err);
		}
		return false;
	}
	
	/**
	 * Appends blocks to the cached list of their source user. A null answer from the cache is not
	 * treated as failure; only an explicit false is warned about, and exceptions are logged, never
	 * thrown.
	 */
	@Override public void addBlocksCache(@Nonnull Blocks newBlocks) {

		checkNotNull(newBlocks, "new blocks");
		for (final Block nb : newBlocks) {
			checkArgument(nb.time() != null, "new block must have a specified time");
		}
		
		try {
			final Boolean cacheAdded = memcached.addToFeaturedList(newBlocks.source().userId(), newBlocks);
			if (cacheAdded != null && !cacheAdded) {
				WARN_LOG.warn("Unexpected Failure Resulted from add Operation for User={} on New Blocks={} in blocks memcached", newBlocks.source().userId(), newBlocks);
			}
		} catch (final Exception err) {
			ERROR_LOG.error("Unexpected Exception={} Caught in blocks memcached", err.getClass().getName(), err);
		}		
	}

	@Override public void removeBlocksCache(@Nonnull Blocks existingBlocks) {
		
		checkNotNull(existingBlocks, "existing blocks");
		for (final Block eb : existingBlocks) {
			checkNotNull(eb, "existing block");
		}
		
		// Lists.transform gives a lazy view mapping each block to its target user id, the cache's
		// removal key; e.g. blocks targeting users 7 and 9 give [7, 9]. The null check above keeps
		// apply from seeing a null block.
		final List<Long> targets = Lists.transform(existingBlocks, new Function<Block, Long>() {				
			@Override @Nullable public Long apply(@Nullable Block input) { return Long.valueOf(input.target().userId()); }				
		});
		try {
			final Boolean removed = memcached.removeFromFeaturedList(existingBlocks.source().userId(), targets);
			if (removed != null && !removed) {
				WARN_LOG.warn("Unexpected Failure Resulted from remove Operation for User={} on Existing Blocks={} in blocks memcached", existingBlocks.source().userId(), existingBlocks);
			}				
		} catch (final Exception err) {
			ERROR_LOG.error("Unexpected Exception={} Caught in blocks memcached", err.getClass().getName(), err);
		}
	}
	
	/**
	 * Rejects null at injection time, so a missing collaborator fails here rather than on the
	 * first request.
	 */
	public void setMemcached(@Nonnull BlocksMemcached memcached) {
		this.memcached = checkNotNull(memcached, "memcached");
	}
	
	public void setDao(@Nonnull BlockDao dao) {
		this.dao = checkNotNull(dao, "dao");
	}
}
