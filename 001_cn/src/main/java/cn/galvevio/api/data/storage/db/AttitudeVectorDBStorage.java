/*
 * Loads attitude vectors from AttitudeShardDao and converts the sorted IdFlag list with
 * DaoUtil.toVectorItemWithIdFlags. The key's suffix chooses the query: .vaix, .vai, .vca and .voa
 * read a user's timeline through getTimelineExt with filter NONE, CLOSE_FRIENDS, COMMENT or
 * OBJECT, and .vsa reads the uids that marked a status. getMulti serves only .vaix, .vai and .vsa
 * batches, up to MAX_RETURN_COUNT ids per key. getCas returns null, and writes report true without
 * storing.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.AttitudeFilter;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.AttitudeShardDao;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.InvalidDBAccessException;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.VectorItem;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttitudeVectorDBStorage extends StorageAble<VectorItem> {

	private AttitudeShardDao attitudeShardDao;

	@Override
	public VectorItem get(String key) {
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug(new StringBuilder(32).append("Load attitude vector frm db, key=").append(key));
		}

		String sqlKey = getSqlKey(key);
		// A key whose Util.convertLong value, with 0 as the second argument, is below 1 returns
		// null without a query.
		long sqlKeyLong = Util.convertLong(sqlKey,0);
		if(sqlKeyLong<1){
			ApiLogger.warn(new StringBuilder(32).append("Warn: Attitude VectorItem sql key is not positive:").append(key));
			return null;
		}
		List<IdFlag> ids = null;
		if (key.endsWith(".vaix")) {
			// The three zero arguments are the same for every timeline suffix; only the filter
			// changes between .vaix, .vai, .vca and .voa.
			ids = attitudeShardDao.getTimelineExt(sqlKeyLong, AttitudeFilter.NONE,0,0,0,Constants.MAX_RETURN_COUNT);

		}else if (key.endsWith(".vai")) {
			ids = attitudeShardDao.getTimelineExt(sqlKeyLong, AttitudeFilter.CLOSE_FRIENDS,0,0,0,Constants.MAX_RETURN_COUNT);
		}else if(key.endsWith(".vsa")){	//根据status_id返回赞uid 列表
			ids = attitudeShardDao.getStatusAttitudeUid(sqlKeyLong, 0,Constants.MAX_RETURN_COUNT);
		}else if (key.endsWith(".vca")) {
			ids = attitudeShardDao.getTimelineExt(sqlKeyLong, AttitudeFilter.COMMENT,0,0,0,Constants.MAX_RETURN_COUNT);
		}else if (key.endsWith(".voa")) {
			ids = attitudeShardDao.getTimelineExt(sqlKeyLong, AttitudeFilter.OBJECT,0,0,0,Constants.MAX_RETURN_COUNT);
		}else{
			throw new IllegalArgumentException("Error: unsupport type for get attitude vectorItem, key=" + key);
		}
		Collections.sort(ids);
		return DaoUtil.toVectorItemWithIdFlags(ids);
	}


	@Override
	public CasValue<VectorItem> getCas(String key) {
		return null;
	}

	@Override
	public Map<String,VectorItem> getMulti(String[] keys){
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug(new StringBuilder(128).append("Load attitude vector frm db, keys=").append(Arrays.asList(keys)));
		}
		try {
			String[] sqlKeys = getSqlKeys(keys);
			String keySuffix = getKeySuffix(keys[0]);
			int count = Constants.MAX_RETURN_COUNT;
			// Only keys[0] is checked, so the whole batch follows its suffix; .vca and .voa
			// batches reach the IllegalArgumentException, which the catch below logs and turns
			// into a null result.
			if(keys[0].endsWith(".vaix") || keys[0].endsWith(".vai")) {
				//返回多个用户的赞列表
				return getMultiAttitudeIdsIn(sqlKeys, count, keySuffix);
			}else if(keys[0].endsWith(".vsa")) {
				//根据多个status_id返回赞 uid 列表
				return getMultiStatusAttitudes(sqlKeys, count, keySuffix);
			}else{
				throw new IllegalArgumentException("Error: unsupport type for get attitude vectorItem, keys=" + Arrays.asList(keys));
			}
		} catch (InvalidDBAccessException e) {
			ApiLogger.error(new StringBuffer(64).append("Error: when load attitude vector, keys=").append(Arrays.asList(keys)), e);
		}catch (Exception e) {
			ApiLogger.error(new StringBuffer(64).append("Error: when load attitude vector, keys=").append(Arrays.asList(keys)), e);
		}
		return null;
	}

	@Override
	public boolean set(String key, VectorItem value, Date expdate) {
		return true;
	}

	@Override
	public boolean set(String key, VectorItem value) {
		return true;
	}

	@Override
	public boolean delete(String key) {
		return true;
	}

	@Override
	public boolean setCas(String key, CasValue<VectorItem> value) {
		return true;
	}

	@Override
	public boolean setCas(String key, CasValue<VectorItem> value,
			Date expdate) {
		return true;
	}

	public AttitudeShardDao getAttitudeShardDao() {
		return attitudeShardDao;
	}
	
	public void setAttitudeShardDao(AttitudeShardDao attitudeShardDao) {
		this.attitudeShardDao = attitudeShardDao;
	}
	
	private Map<String,VectorItem> getMultiAttitudeIdsIn(String[] uids,int count,String keySuffix) throws InvalidDBAccessException{
		Map<String,VectorItem> results = new HashMap<String,VectorItem>();
		for(String uidStr : uids){
			long uid = Util.convertLong(uidStr,0);
			if(uid>0){
				AttitudeFilter filter;
				// The filter is chosen once per batch from the suffix: ".vai" gives CLOSE_FRIENDS
				// and anything else gives NONE, matching what get does for .vai and .vaix keys.
				if (keySuffix.equals(".vai")) {
					filter = AttitudeFilter.CLOSE_FRIENDS;
				} else {
					filter = AttitudeFilter.NONE;
				}

				List<IdFlag> ids = attitudeShardDao.getTimelineExt(uid, filter, 0,0,0,count);
				Collections.sort(ids);
				results.put(uid + keySuffix, DaoUtil.toVectorItemWithIdFlags(ids));
			}
		}
		return results;
	}

	private Map<String,VectorItem> getMultiStatusAttitudes(String[] statusIds,int count, String keySuffix){
		Map<String,VectorItem> statusAttitudes = new HashMap<String, VectorItem>();
		for(String id : statusIds){
			// Unlike getMultiAttitudeIdsIn, this loop has no positive-id check and uses the
			// one-argument convertLong, and the map key keeps the original id string.
			long statusId = Util.convertLong(id);
			List<IdFlag> idflags = attitudeShardDao.getStatusAttitudeUid(statusId, 0,count);
			Collections.sort(idflags);
			statusAttitudes.put(id + keySuffix, DaoUtil.toVectorItemWithIdFlags(idflags));
		}
		return statusAttitudes;
	}
}
