/*
 * Stores a per-user list in memcached as one byte value under a key derived from a storage type
 * and the user id. Reads fetch and decode the whole list; count and membership are computed on the
 * decoded copy. Add and remove follow a read-modify-write cycle using CAS (compare-and-swap): they
 * retry up to three times and delete the key if no attempt succeeds. Subclasses supply the byte
 * encoding through fromBytes and toBytes, and the short overloads use defaultSecondsToExpire().
 */
package com.weibo.graph.memcache;

import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import com.google.common.base.Preconditions;
import com.weibo.graph.cache.FeaturedListCache;
import com.weibo.graph.service.unit.DefaultCompoundingKeyResolver;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * FeaturedListCache的memcached实现。
 * 
 * @param <S>
 *            列表中单个对象类型
 * @param <T>
 *            列表类型
 */
public abstract class FeaturedListMemcached<S, T extends List<S>> extends MemcachedSupporter<byte[]> implements FeaturedListCache<T> {

	/**
	 * Maps a user id to its memcached key within the storage type's namespace; every operation
	 * here uses this same key.
	 */
	protected final DefaultCompoundingKeyResolver compoundingKeyResolver;

	public FeaturedListMemcached(StorageAble.Type compoundingKey) {

		this.compoundingKeyResolver = new DefaultCompoundingKeyResolver(Preconditions.checkNotNull(compoundingKey, "compounding key"));
	}

	@Override
	@Nullable
	public T featuredList(@Nonnull Long user) {

		String key = this.compoundingKeyResolver.resolveSingleStringKey(user);
		byte[] cachedList = this.getMemcached().get(key);
		return this.fromBytes(cachedList);
	}

	@Override
	@Nullable
	public Integer featuredListCount(@Nonnull Long user) {

		String key = this.compoundingKeyResolver.resolveSingleStringKey(user);
		byte[] cachedList = this.getMemcached().get(key);
		T list = this.fromBytes(cachedList);
		// The whole list is fetched and decoded even though only its size is needed; null means no
		// cached list.
		return list != null ? list.size() : null;
	}

	@Override
	@Nullable
	public Boolean existsInFeaturedList(@Nonnull Long user, @Nonnull Long uncertain) {

		String key = this.compoundingKeyResolver.resolveSingleStringKey(user);
		byte[] cachedList = this.getMemcached().get(key);
		T list = this.fromBytes(cachedList);
		return list != null ? list.contains(uncertain) : null;
	}

	@Nullable
	public Boolean addToFeaturedList(@Nonnull Long user, @Nonnull T targets) {

		return this.addToFeaturedList(user, targets, this.defaultSecondsToExpire());
	}

	@Override
	@Nullable
	public Boolean addToFeaturedList(@Nonnull Long user, @Nonnull T targets, int secondsToExpire) {

		String key = this.compoundingKeyResolver.resolveSingleStringKey(user);
		// The loop makes at most three attempts: after the third failed CAS, tryCount becomes 3
		// and the loop ends with cased false.
		int tryCount = 0;
		boolean cased = false;
		do {
			CasValue<byte[]> cachedList = this.getMemcached().getCas(key);

			// A missing entry returns null at once, and nothing is created, so adds only apply to
			// lists that are already cached.
			T list = cachedList != null ? this.fromBytes(cachedList.getValue()) : null;
			if (list != null) {

				boolean chd = false;
				for (S target : targets) {

					if (!list.contains(target)) {

						// Each new target is inserted at the front, so adding [a, b] to [x] gives
						// [b, a, x]; targets already present are skipped, and fromBytes must
						// return a list that can be modified.
						list.add(0, target);
						chd = true;
					}
				}

				if (chd) {

					cachedList.setValue(this.toBytes(list));
					// The CAS value carries the token from getCas, so a write made by someone else
					// since the read makes this attempt fail and the loop read again.
					cased = this.cas(key, cachedList, secondsToExpire);
				} else {

					// If every target was already present, nothing is written and the call counts
					// as a success.
					cased = true;
					break;
				}
			} else
				return null;
		} while (++tryCount < 3 && !cased);

		// CAS 多次失败时删除缓存，避免数据不一致
		if (!cased)
			this.delete(key);

		return cased;
	}

	@Nullable
	public Boolean removeFromFeaturedList(@Nonnull Long user, @Nonnull List<Long> targets) {

		return this.removeFromFeaturedList(user, targets, this.defaultSecondsToExpire());
	}

	@Override
	@Nullable
	public Boolean removeFromFeaturedList(@Nonnull Long user, @Nonnull List<Long> targets, int secondsToExpire) {

		String key = this.compoundingKeyResolver.resolveSingleStringKey(user);
		int tryCount = 0;
		boolean cased = false;
		do {
			CasValue<byte[]> cachedList = this.getMemcached().getCas(key);

			T list = cachedList != null ? this.fromBytes(cachedList.getValue()) : null;
			if (list != null) {

				boolean chd = false;
				for (Long target : targets) {

					// Because target is a Long, this calls remove(Object) and not remove(int
					// index): it removes the first equal element, so one duplicate stays per call.
					if (list.remove(target))
						chd = true;
				}

				if (chd) {

					cachedList.setValue(this.toBytes(list));
					cased = this.cas(key, cachedList, secondsToExpire);
				} else {

					cased = true;
					break;
				}
			} else
				return null;
		} while (++tryCount < 3 && !cased);

		// CAS 多次失败时删除缓存，避免数据不一致
		if (!cased)
			this.delete(key);

		return cased;
	}

	public boolean resetFeaturedList(@Nonnull Long user, @Nonnull T featuredList) {

		return this.resetFeaturedList(user, featuredList, this.defaultSecondsToExpire());
	}

	@Override
	public boolean resetFeaturedList(@Nonnull Long user, @Nonnull T featuredList, int secondsToExpire) {

		byte[] bytes = this.toBytes(featuredList);
		// If the subclass encodes the list to null, nothing is written and false is returned.
		return bytes != null && this.set(this.compoundingKeyResolver.resolveSingleStringKey(user), bytes, secondsToExpire);
	}

	@Override
	public boolean deleteFeaturedList(@Nonnull Long user) {

		return this.delete(this.compoundingKeyResolver.resolveSingleStringKey(user));
	}

	@Nullable
	protected abstract T fromBytes(@Nullable byte[] cachedData);

	@Nullable
	protected abstract byte[] toBytes(@Nonnull T value);
}
