/*
 * Stores repost links in two places: memcache id vectors, keyed by the reposted status id or by a
 * user id, and a database reached through RepostDao. Cache writes use a compare-and-set helper
 * that adds or removes one status id in a vector. Database writes are gated twice: the updateDB
 * flag makes them return false, and a global write switch makes them only log and return true.
 * Reads try the cache first; on a miss, loadFromDB builds the vector and it is stored back into
 * the cache. Batch chain methods repeat the single-row database call for each id and collect the
 * ids that succeeded.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.cache.VectorItemValue;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.RepostDao;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.model.VectorItem;
import cn.galvevio.api.data.service.RepostService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;
import cn.galvevio.api.data.util.top.CacheVectorItemUtil;
import cn.galvevio.api.util.PullOnOffController;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * @Description:   落地到数据库中的接口实现
 */
public class RepostServiceImpl implements RepostService {
	
	private RepostDao repostDao;
	private MemCacheStorage<VectorItem> repostCache;
	/**
	 * Both flags start true in the constructor. When updateDB is false, the database methods
	 * return false without touching the DAO. When updateMC is false, cache writes are skipped.
	 */
	private boolean updateDB;
	private boolean updateMC;	

	public RepostServiceImpl() {
		updateDB = true;
		updateMC = true;
	}
	@Override
	public void saveToMc(long statusId, long rtId, boolean isAdd) {
		if (!updateMC) {
			return;
		}
		// The vector is keyed by rtId, the reposted status. statusId is added to it when isAdd is
		// true and removed when it is false.
		String vectorKey = StorageAble.getCacheKey(rtId, StorageAble.Type.vector_repost_status);
		CacheVectorItemUtil.casVectorItem(repostCache, null, vectorKey, statusId, Constants.EXPTIME_VECTOR, isAdd);
	}
	@Override
	public boolean saveToDB(long statusId, long rtId, long uid) {
		if (!updateDB) {
			return false;
		}
		// With the write switch off, the call reports success even though nothing is written, so
		// callers that count on a true result still act on it.
		if (!PullOnOffController.WRITE_FEATURE_REPOST_DB.get()) {
			ApiLogger.warn("[Switch Off] saveToDB id=" + statusId + ", rtId=" + rtId + ", uid=" + uid);
			return true;
		}
		return repostDao.saveRepost(statusId, uid, rtId);
	}

	@Override
	public boolean deleteFromDB(long statusId, long rtId) {
		if (!updateDB) {
			return false;
		}
		if (!PullOnOffController.WRITE_FEATURE_REPOST_DB.get()) {
			ApiLogger.warn("[Switch Off] deleteRepostDB id=" + statusId + ", rtId=" + rtId);
			return true;
		}
		return repostDao.deleteFromRepost(statusId, rtId);
	}
	@Override
	public void saveToUserMc(long uid, long statusId, boolean isAdd) {
		if (!updateMC) {
			return;
		}
		// Same helper as saveToMc, but the vector is keyed by the user id instead of the reposted
		// status id.
		String vectorKey = StorageAble.getCacheKey(uid, StorageAble.Type.vector_uid_repost_status);
		CacheVectorItemUtil.casVectorItem(repostCache, null, vectorKey, statusId, Constants.EXPTIME_VECTOR, isAdd);
	}

	/**
	 * Returns null only when get yields no vector. Otherwise it returns the vector's items, sorted
	 * and then filtered.
	 */
	private long[] getIdsFromCache(long id, StorageAble.Type type) {
		String vKey = StorageAble.getCacheKey(id, type);
		VectorItem vector = get(vKey);
		if (vector == null) {
			return null;
		}
		long[] ids = vector.getActualItems();
		Arrays.sort(ids);//mc中用-sid保存转发链，要取回并排序
		ids = VectorItemValue.filterErrorIds(ids);
		return ids;
	}

	/**
	 * A cache miss loads the vector from the database and writes it back, so the next read for the
	 * same key hits the cache.
	 */
	private VectorItem get(final String key) {
		VectorItem vector = repostCache.get(key);
		if (vector == null) {
			vector = loadFromDB(key);
			repostCache.set(key, vector);
		}
		return vector;
	}

	private VectorItem loadFromDB(final String key) {
		int count = Constants.MAX_RETURN_COUNT;
		String sqlKey = StorageAble.getSqlKey(key);
		// The key suffix picks the source. A ".vrt" key queries the DAO for the first page of up
		// to MAX_RETURN_COUNT ids, passing -1 for sinceId and maxId. A ".vur" key always yields an
		// empty vector, so a user list missing from the cache is cached as empty. Any other suffix
		// throws.
		if (key.endsWith(".vrt")) {
			return DaoUtil.toReverseVectorItem( repostDao.getRepostTimeLineIds(Long.parseLong(sqlKey), -1, -1, count, 1));
		} else if (key.endsWith(".vur")) {
			return DaoUtil.toReverseVectorItem(ArrayUtils.EMPTY_LONG_ARRAY);
		} else {
			throw new IllegalArgumentException(
					"Error: unsupport type for get vectorItem, key=" + key);
		}
	}

	@Override
	public long[] getUserRepostIds(long uid,long sinceId,long maxId,int count,int page) {
		long[] ids = null;
		// Example: count 20 and page 3 give a total of 60. If that fits MAX_RETURN_COUNT, the
		// whole cached list is returned, and sinceId, maxId, count and page are not applied here.
		// Beyond the limit this method returns an empty array.
		int total = count * page;
		if (total <= Constants.MAX_RETURN_COUNT) {
			ids = getIdsFromCache(uid, StorageAble.Type.vector_uid_repost_status);
		}
		else {
			ids = ArrayUtils.EMPTY_LONG_ARRAY;
		}
		return ids;
	}
	@Override
	public long[] getTimelineIds(long id,long sinceId,long maxId,int count,int page) {
		long[] ids = null;
		int total = count * page;
		if (total<=Constants.MAX_RETURN_COUNT) {
			ids = getIdsFromCache(id, StorageAble.Type.vector_repost_status);
		}
		else {
			// Only here, past the cache limit, does the DAO apply the paging arguments.
			ids = repostDao.getRepostTimeLineIds(id, sinceId, maxId, count, page);
		}
		return ids;
	}
	@Override
	public long[] getObjectRepostIds(long id,long sinceId,long maxId,int count,int offset, boolean isFromCache) {
		long[] ids = null;
		// The caller decides the source. The non-cache path pages by offset rather than by page
		// number.
		if (isFromCache) {
			ids = getIdsFromCache(id, StorageAble.Type.vector_repost_status);
		}
		else {
			ids = repostDao.getRepostTimeLineIdsByOffset(id, sinceId, maxId, count, offset);
		}
		return ids;
	}
	public RepostDao getRepostDao() {
		return repostDao;
	}
	public void setRepostDao(RepostDao repostDao) {
		this.repostDao = repostDao;
	}
	public MemCacheStorage<VectorItem> getRepostCache() {
		return repostCache;
	}
	public void setRepostCache(MemCacheStorage<VectorItem> repostCache) {
		this.repostCache = repostCache;
	}
	public boolean isUpdateDB() {
		return updateDB;
	}
	public void setUpdateDB(boolean updateDB) {
		this.updateDB = updateDB;
	}
	public boolean isUpdateMC() {
		return updateMC;
	}
	public void setUpdateMC(boolean updateMC) {
		this.updateMC = updateMC;
	}
	@Override
	public List<Long> batchSaveRepostChainDB(long id, List<Long> chain, long uid) {
		List<Long> successIds = new ArrayList<Long>(chain.size());
		// Each id is written separately. A failed id is logged and left out of the result, and the
		// pause check runs after every id, failed or not.
		for (Long rtId : chain) {
			if (saveToDB(id, rtId, uid)) {
				successIds.add(rtId);
			} else {
				ApiLogger.warn("batch save repost db failed, id:" + id + ", rtId:" + rtId + ", uid:" + uid);
			}
			checkSleep();
		}
		return successIds;
	}
	
	/**
	 * Registered once when the class loads, with a default of false.
	 */
	private static final Switcher delayUpdateDBSwitch = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
            .getSwitcherManager().registerSwitcher("feature.status.repostService.delayUpdateDB", false);
	private void checkSleep() {
		// A closed switch means no delay. Otherwise each row is followed by a 10 ms pause, and an
		// interrupt only ends the pause early.
		if (delayUpdateDBSwitch.isClose()) {
			return;
		}
		try {
			Thread.sleep(10);
		} catch (InterruptedException ignore) {
		}
	}
	
	@Override
	public List<Long> batchDeleteRepostChainDB(long id, List<Long> chain) {
		List<Long> successIds = new ArrayList<Long>(chain.size());
		for (Long rtId : chain) {
			if (deleteFromDB(id, rtId)) {
				successIds.add(rtId);
			} else {
				ApiLogger.warn("batch delete repost db failed, id:" + id + ", rtId:" + rtId);
			}
			checkSleep();
		}
		return successIds;
	}
	@Override
	public boolean restoreToDB(long statusId, long rtId, long uid) {
		if (!updateDB) {
			return false;
		}
		// Gated the same way as saveToDB: false when updateDB is off, true without a write when
		// the switch is off.
		if (!PullOnOffController.WRITE_FEATURE_REPOST_DB.get()) {
			ApiLogger.warn("[Switch Off] restoreToDB id=" + statusId + ", rtId=" + rtId + ", uid=" + uid);
			return true;
		}
		return repostDao.restoreRepost(statusId, uid, rtId);
	}
	@Override
	public List<Long> batchRestoreRepostChainDB(long id, List<Long> chain, long uid) {
		List<Long> successIds = new ArrayList<Long>(chain.size());
		for (Long rtId : chain) {
			if (restoreToDB(id, rtId, uid)) {
				successIds.add(rtId);
			} else {
				ApiLogger.warn("batch restore repost db failed, id:" + id + ", rtId:" + rtId + ", uid:" + uid);
			}
			checkSleep();
		}
		return successIds;
	}
}
