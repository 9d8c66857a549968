/*
 * Keeps repost relations both in memcache vectors, keyed by the reposted status id or by user id,
 * and in a database reached through repostDao. Cache writes do a compare-and-set add or remove on
 * a vector. Database writes are gated by updateDB and by the WRITE_FEATURE_REPOST_DB switch, and
 * cache writes are gated by updateMC. Reads go through getIdsFromCache, which loads a missing
 * vector from the database and stores it back. Requests larger than Constants.MAX_RETURN_COUNT
 * skip the cache. The batch chain methods write one row per chain element and may pause between
 * rows.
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
import cn.galvevio.api.data.storage.StorageAble.Type;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;
import cn.galvevio.api.data.util.top.CacheVectorItemUtil;
import cn.galvevio.api.util.PullOnOffController;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class RepostServiceImpl implements RepostService{
	
	private RepostDao repostDao;
	private MemCacheStorage<VectorItem> repostCache;
	/**
	 * When either flag is false, the matching write methods return without writing, and the
	 * database writes then report false.
	 */
	private boolean updateDB = true; //default open updateDB
	private boolean updateMC = true; //default open updateMC
	/**
	 * The switch is registered closed. When it is opened, checkSleep pauses 10 ms after each row
	 * in the batch chain methods.
	 */
	private static final Switcher delayUpdateDBSwitch = SwitcherManagerFactoryLoader
	.getSwitcherManagerFactory().getSwitcherManager()
	.registerSwitcher("feature.status.repostService.delayUpdateDB", false);

	
	@Override
	public void saveToMc(long statusId, long rtId, boolean isAdd) {
		if(!updateMC) return;	
		// There is one vector per rtId, and isAdd decides whether statusId is added to it or
		// removed from it.
		String vectorKey = StorageAble.getCacheKey(rtId, Type.vector_repost_status);
		CacheVectorItemUtil.casVectorItem(repostCache, null, vectorKey,
				statusId, Constants.EXPTIME_VECTOR, isAdd);
	}

	@Override
	public boolean saveToDB(long statusId, long rtId, long uid) {
		if(!updateDB) return false;
		// With the switch off, the write is skipped but reported as success, so batch callers
		// count the row as saved. A false updateDB, by contrast, reports failure.
		if(!PullOnOffController.WRITE_FEATURE_REPOST_DB.get()){
			ApiLogger.warn("[Switch Off] saveToDB id=" + statusId + ", rtId=" + rtId + ", uid=" + uid);
			return true;
		}
		
		return repostDao.saveRepost(statusId, uid, rtId);	
	}

	@Override
	public boolean deleteFromDB(long statusId, long rtId) {
		if(!updateDB) return false;
		if(!PullOnOffController.WRITE_FEATURE_REPOST_DB.get()){
			ApiLogger.warn("[Switch Off] deleteRepostDB id=" + statusId + ", rtId=" + rtId);
			return true;
		}
		
		return repostDao.deleteFromRepost(statusId, rtId);	
	}

	@Override
	public void saveToUserMc(long uid, long statusId, boolean isAdd) {
		if(!updateMC) return;
		// Same compare-and-set update as saveToMc, applied to the vector keyed by uid.
		String vectorKey = StorageAble.getCacheKey(uid, Type.vector_uid_repost_status);
		CacheVectorItemUtil.casVectorItem(repostCache, null, vectorKey,
				statusId, Constants.EXPTIME_VECTOR, isAdd);
	}
	
	/**
	 * 根据id获取转发IDs
	 */
	private long[] getIdsFromCache(long id, Type type)
	{
        String vKey = StorageAble.getCacheKey(id, type);
        VectorItem vector = get(vKey);
        
        if(vector == null) return null;
        
        long[] ids = vector.getActualItems();
        // Ids are sorted ascending and then passed through filterErrorIds.
        Arrays.sort(ids);
        ids = VectorItemValue.filterErrorIds(ids);
        
        return ids;
	}
	/**
	 * 获取微博列表VectorItem对象
	 */
	private VectorItem get(String key)
	{
		VectorItem v = repostCache.get(key);
		if (v == null){ // 从DB中查询
			// On a miss, the vector loaded from the database is written back so the next read of
			// this key hits the cache. An unsupported key throws before anything is written.
			v = loadFromDB(key);
			repostCache.set(key, v);
		}
		return v;
	}
	
	private VectorItem loadFromDB(String key) {	
		int count = Constants.MAX_RETURN_COUNT;
		String sqlKey = StorageAble.getSqlKey(key);
		// The key suffix picks the source. ".vrt" keys reload up to MAX_RETURN_COUNT ids from the
		// repost timeline for the numeric part of the key. ".vur" keys start from an empty vector,
		// and any other suffix throws.
		if(key.endsWith(".vrt")) { // 全部转发微博
			return DaoUtil.toReverseVectorItem(
					repostDao.getRepostTimeLineIds(Long.parseLong(sqlKey), -1, -1, count, 1));
		}else if(key.endsWith(".vur")) {
			return DaoUtil.toReverseVectorItem(ArrayUtils.EMPTY_LONG_ARRAY);
		}else {
			throw new IllegalArgumentException(
					"Error: unsupport type for get vectorItem, key=" + key);
		}
	}
	
	@Override
	public long[] getUserRepostIds(long uid, long sinceId, long maxId, int count, int page)
	{	
		long[] ids = null;
		// Example: count 20 and page 3 give a total of 60. If MAX_RETURN_COUNT is at least 60, the
		// full cached id list is returned; otherwise the result is an empty array.
		int total = count * page;					
		if(total <= Constants.MAX_RETURN_COUNT) {
			ids = getIdsFromCache(uid, Type.vector_uid_repost_status);
		}else {
			ids = ArrayUtils.EMPTY_LONG_ARRAY;
		}
		
		return ids;
	}
	
	@Override
	public long[] getTimelineIds(long id, long sinceId, long maxId, int count, int page){
		
		long[] ids = null;
		int total = count * page;					
		if(total <= Constants.MAX_RETURN_COUNT) {
			ids = getIdsFromCache(id, Type.vector_repost_status);
		}else {
			// Beyond the cached range, the DAO serves the page directly using sinceId, maxId,
			// count and page.
			ids = repostDao.getRepostTimeLineIds(id, sinceId, maxId, count, page);
		}
		
		return ids;
	}
	
	@Override
	public long[] getObjectRepostIds(long id, long sinceId, long maxId, int count, int offset, boolean isFromCache) {
		long[] ids = null;		
		// The caller picks the source. The cache path returns the whole cached list for id, while
		// the DAO path applies sinceId, maxId, count and offset.
		if(isFromCache) {			
			ids = getIdsFromCache(id, Type.vector_repost_status);
		}else {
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
		// Returns only the rtIds whose write reported success, in chain order. Failures are logged
		// and not retried, and a null chain throws NullPointerException.
		List<Long> successIds = new ArrayList<Long>(chain.size());
		for(Long rtId : chain){
			if (saveToDB(id, rtId, uid)){
				successIds.add(rtId);
			}else{
				ApiLogger.warn("batch save repost db failed, id:" + id + ", rtId:" + rtId + ", uid:" + uid);
			}
			checkSleep();
		}
		return successIds;
	}
	
	private void checkSleep() {
		// With the delay switch closed, no pause happens. An interrupt during the sleep just ends
		// the pause early.
		if(delayUpdateDBSwitch.isClose()) {
			return;
		}
		try {
			Thread.sleep(10L);
		} catch (InterruptedException e) {
		} 		
	}
	
	@Override
	public List<Long> batchDeleteRepostChainDB(long id, List<Long> chain) {
		// Same pattern as the batch save: successful deletes are collected in chain order and
		// failures are logged.
		List<Long> successIds = new ArrayList<Long>(chain.size());
		for(Long rtId : chain){
			if (deleteFromDB(id, rtId)){
				successIds.add(rtId);
			}else{
				ApiLogger.warn("batch delete repost db failed, id:" + id + ", rtId:" + rtId);
			}
			checkSleep();
		}
		return successIds;
	}

	@Override
	public boolean restoreToDB(long statusId, long rtId, long uid) {
		// Gated the same way as saveToDB: a false updateDB reports failure, and a closed database
		// switch reports success without writing.
		if(!updateDB) return false;
		if(!PullOnOffController.WRITE_FEATURE_REPOST_DB.get()){
			ApiLogger.warn("[Switch Off] restoreToDB id=" + statusId + ", rtId=" + rtId + ", uid=" + uid);
			return true;
		}
		
		return repostDao.restoreRepost(statusId, uid, rtId);
	}

	@Override
	public List<Long> batchRestoreRepostChainDB(long id, List<Long> chain, long uid) {
		List<Long> successIds = new ArrayList<Long>(chain.size());
		for(Long rtId : chain){
			if (restoreToDB(id, rtId, uid)){
				successIds.add(rtId);
			}else{
				ApiLogger.warn("batch restore repost db failed, id:" + id + ", rtId:" + rtId + ", uid:" + uid);
			}
			checkSleep();
		}
		return successIds;
	}
	
}
