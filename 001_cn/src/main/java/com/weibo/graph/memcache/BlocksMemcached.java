/*
 * Caches each user's block list in memcached, layered over FeaturedListMemcached, and records
 * metrics for every cache operation. Every public operation delegates to the superclass inside a
 * Timer context, so its latency is recorded even when it throws. Read, add and remove results also
 * feed one shared HitsRatio: a non-null result counts as a hit and null as a miss. Bytes are
 * converted to and from Blocks by an injected BlocksConverter, which must be set before any cache
 * call.
 */
package com.weibo.graph.memcache;

import cn.galvevio.api.data.storage.StorageAble;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.weibo.graph.metrics.HitsRatio;
import com.weibo.graph.metrics.InternalMetricsFactory;
import com.weibo.graph.model.Block;
import com.weibo.graph.model.Blocks;
import com.weibo.graph.service.unit.BlocksConverter;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Blocks列表的memcached实现。
 */
public class BlocksMemcached extends FeaturedListMemcached<Block, Blocks> {

	/**
	 * One timer per operation, registered in the default metrics registry under this class's full
	 * name with a suffix such as "blocks" or "addToBlocks".
	 */
	private final static MetricRegistry registry = InternalMetricsFactory.getDefaultMetricsRegistry();
	private final static Timer timerForBlocks = BlocksMemcached.registry.timer(MetricRegistry.name(BlocksMemcached.class, "blocks"));
	private final static Timer timerForBlocksCount = BlocksMemcached.registry.timer(MetricRegistry.name(BlocksMemcached.class, "blocksCount"));
	private final static Timer timerForExistenceInBlocks = BlocksMemcached.registry.timer(MetricRegistry.name(BlocksMemcached.class, "existsInBlocks"));
	private final static Timer timerForAddingBlocks = BlocksMemcached.registry.timer(MetricRegistry.name(BlocksMemcached.class, "addToBlocks"));
	private final static Timer timerForRemovingBlocks = BlocksMemcached.registry.timer(MetricRegistry.name(BlocksMemcached.class, "removeFromBlocks"));
	private final static Timer timerForResettingBlocks = BlocksMemcached.registry.timer(MetricRegistry.name(BlocksMemcached.class, "resetBlocks"));
	private final static Timer timerForDeletingBlocks = BlocksMemcached.registry.timer(MetricRegistry.name(BlocksMemcached.class, "deleteBlocks"));
	/**
	 * A single ratio is shared by all read and write operations, so its figures mix lookups with
	 * add and remove results; the static block registers it once, when the class loads, under the
	 * name "hitsRatio".
	 */
	private final static HitsRatio hitsRatioForBlocks = HitsRatio.of();

	static {
		BlocksMemcached.registry.register(MetricRegistry.name(BlocksMemcached.class, "hitsRatio"), BlocksMemcached.hitsRatioForBlocks);
	}

	/**
	 * Left null by the constructor; fromBytes and toBytes dereference it, so setConverter must run
	 * before any cache access.
	 */
	private BlocksConverter converter;

	public BlocksMemcached() {
		// The blacklist storage type becomes the key namespace, so each user's block list has its
		// own key.
		super(StorageAble.Type.friendlist_blacklist);
	}

	@Override
	@Nullable
	public Blocks featuredList(@Nonnull Long user) {
		// The context is stopped in finally, so lookups that throw are timed as well.
		Timer.Context context = BlocksMemcached.timerForBlocks.time();
		try {
			Blocks list = super.featuredList(user);
			// Null means no entry could be decoded for the user, which is counted as a miss; an
			// empty list is still a hit.
			if (list != null)
				BlocksMemcached.hitsRatioForBlocks.hit();
			else
				BlocksMemcached.hitsRatioForBlocks.miss();
			return list;
		} catch (Throwable e) {
			// Throwables.propagate rethrows unchecked exceptions unchanged and wraps checked ones
			// in a RuntimeException.
			BlocksMemcached.hitsRatioForBlocks.exceptioned();
			throw Throwables.propagate(e);
		} finally {
			context.stop();
		}
	}

	@Override
	@Nullable
	public Integer featuredListCount(@Nonnull Long user) {
		Timer.Context context = BlocksMemcached.timerForBlocksCount.time();
		try {
			Integer count = super.featuredListCount(user);
			if (count != null)
				BlocksMemcached.hitsRatioForBlocks.hit();
			else
				BlocksMemcached.hitsRatioForBlocks.miss();
			return count;
		} catch (Throwable e) {
			BlocksMemcached.hitsRatioForBlocks.exceptioned();
			throw Throwables.propagate(e);
		} finally {
			context.stop();
		}
	}

	@Override
	@Nullable
	public Boolean existsInFeaturedList(@Nonnull Long user, @Nonnull Long uncertain) {
		Timer.Context context = BlocksMemcached.timerForExistenceInBlocks.time();
		try {
			Boolean exists = super.existsInFeaturedList(user, uncertain);
			if (exists != null)
				BlocksMemcached.hitsRatioForBlocks.hit();
			else
				BlocksMemcached.hitsRatioForBlocks.miss();
			return exists;
		} catch (Throwable e) {
			BlocksMemcached.hitsRatioForBlocks.exceptioned();
			throw Throwables.propagate(e);
		} finally {
			context.stop();
		}
	}

	@Override
	@Nullable
	public Boolean addToFeaturedList(@Nonnull Long user, @Nonnull Blocks targets, int secondsToExpire) {
		Timer.Context context = BlocksMemcached.timerForAddingBlocks.time();
		try {
			Boolean added = super.addToFeaturedList(user, targets, secondsToExpire);
			// In the superclass, null here means there was no cached list to update, so a miss
			// means nothing was written; TRUE or FALSE, including a failed CAS, counts as a hit.
			if (added != null)
				BlocksMemcached.hitsRatioForBlocks.hit();
			else
				BlocksMemcached.hitsRatioForBlocks.miss();
			return added;
		} catch (Throwable e) {
			throw Throwables.propagate(e);
		} finally {
			context.stop();
		}
	}

	@Override
	@Nullable
	public Boolean removeFromFeaturedList(@Nonnull Long user, @Nonnull List<Long> targets, int secondsToExpire) {
		Timer.Context context = BlocksMemcached.timerForRemovingBlocks.time();
		try {
			Boolean removed = super.removeFromFeaturedList(user, targets, secondsToExpire);
			if (removed != null)
				BlocksMemcached.hitsRatioForBlocks.hit();
			else
				BlocksMemcached.hitsRatioForBlocks.miss();
			return removed;
		} catch (Throwable e) {
			throw Throwables.propagate(e);
		} finally {
			context.stop();
		}
	}

	@Override
	public boolean resetFeaturedList(@Nonnull Long user, @Nonnull Blocks featuredList, int secondsToExpire) {
		// Reset and delete write without reading first, so they are only timed and do not touch
		// the hits ratio.
		Timer.Context context = BlocksMemcached.timerForResettingBlocks.time();
		try {
			return super.resetFeaturedList(user, featuredList, secondsToExpire);
		} catch (Throwable e) {
			throw Throwables.propagate(e);
		} finally {
			context.stop();
		}
	}

	@Override
	public boolean deleteFeaturedList(@Nonnull Long user) {
		Timer.Context context = BlocksMemcached.timerForDeletingBlocks.time();
		try {
			return super.deleteFeaturedList(user);
		} catch (Throwable e) {
			throw Throwables.propagate(e);
		} finally {
			context.stop();
		}
	}

	@Override
	@Nullable
	protected Blocks fromBytes(@Nullable byte[] cachedData) {
		// A missing memcached value arrives as null and is passed on as null without calling the
		// converter.
		return cachedData != null ? this.converter.from(cachedData) : null;
	}

	@Override
	@Nullable
	protected byte[] toBytes(@Nonnull Blocks value) {
		return this.converter.to(value);
	}

	/**
	 * 设置内置转换类。
	 * 
	 * @param converter
	 *            转换类
	 */
	public void setConverter(@Nonnull BlocksConverter converter) {
		this.converter = Preconditions.checkNotNull(converter, "converter");
	}
}
