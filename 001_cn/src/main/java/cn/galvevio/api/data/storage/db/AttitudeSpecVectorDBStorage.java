/*
 * Loads an attitude spec vector of IdFlag entries from AttitudeShardDao: for .vais keys, a user's
 * attitudes ordered by status id; for .vsau keys, the uids that marked a status. Each list is
 * sorted and passed to DaoUtil.toSpecVectorItem, with at most MAX_SPEC_VECTOR_SIZE entries for a
 * single get and MAX_RETURN_COUNT per key in getMulti. getCas returns null, and writes report true
 * without storing.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.AttitudeShardDao;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.InvalidDBAccessException;
import cn.galvevio.api.data.model.DoubleLongitudeVectorItem;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttitudeSpecVectorDBStorage extends StorageAble<DoubleLongitudeVectorItem> {

	private AttitudeShardDao attitudeShardDao;


	@Override
	public DoubleLongitudeVectorItem get(String key) {

		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug(new StringBuilder(32).append("Load DlVector from db, key=").append(key));
		}

		String sqlKey = getSqlKey(key);
		// The key is read through Util.convertLong with 0 as its second argument; any value below
		// 1 returns null with a warning instead of querying.
		long sqlKeyLong = Util.convertLong(sqlKey,0);
		if(sqlKeyLong<1){
			ApiLogger.warn(new StringBuilder(32).append("Warn: Attitude SpecVectorItem sql key is not positive:").append(key));
			return null;
		}
		List<IdFlag> idflags = null;
		if(key.endsWith(".vais")) {
			//返回用户的赞列表，按status_id排序
			idflags = attitudeShardDao.getTimelineOrderByStatusId(sqlKeyLong, Constants.MAX_SPEC_VECTOR_SIZE);
		}else if(key.endsWith(".vsau")){
			//根据status_id返回赞 uid 列表
			idflags = attitudeShardDao.getStatusAttitudeUid(sqlKeyLong, 0,Constants.MAX_SPEC_VECTOR_SIZE);
		}else {
			throw new IllegalArgumentException(new StringBuilder(32).append("Error: in SpecVectorDBStorage, unknow key:").append(key).toString());
		}
		// Sorting uses IdFlag's natural order, so the vector's order is fixed here rather than by
		// the query; an unknown suffix has already thrown before this point.
		Collections.sort(idflags);
		return DaoUtil.toSpecVectorItem(idflags,false);

	}


	@Override
	public CasValue<DoubleLongitudeVectorItem> getCas(String key) {
		return null;
	}

	@Override
	public Map<String,DoubleLongitudeVectorItem> getMulti(String[] keys){

		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug(new StringBuilder(128).append("Load attitude specvectors frm db, keys=").append(Arrays.asList(keys)));
		}

		// Every exception in this block is caught and logged, including the
		// IllegalArgumentException for an unknown suffix, so getMulti returns null where get would
		// throw.
		try {
			String[] sqlKeys = getSqlKeys(keys);
			// Type and suffix are read from keys[0] only, and an empty key array ends in the catch
			// and a null result.
			String keySuffix = getKeySuffix(keys[0]);
			int count = Constants.MAX_RETURN_COUNT;
			if(keys[0].endsWith(".vais")) {
				//返回多个用户的赞列表，按status_id排序
				return getMultiAttitudeIdsIn(sqlKeys, count, keySuffix);
			}else if(keys[0].endsWith(".vsau")) {
				//根据多个status_id返回赞 uid 列表
				return getMultiAttitudeIdsOfStatus(sqlKeys, count, keySuffix);
			}else{
				throw new IllegalArgumentException("Error: unsupport type for get vectorItem, keys=" + Arrays.asList(keys));
			}
		} catch (Exception e) {
			ApiLogger.error(new StringBuffer(64).append("Error: when load vector, keys=").append(Arrays.asList(keys)),e);
		}
		return null;
	}

	@Override
	public boolean set(String key, DoubleLongitudeVectorItem value) {
		return true;
	}

	@Override
	public boolean set(String key, DoubleLongitudeVectorItem value, Date expdate) {
		return true;
	}

	@Override
	public boolean setCas(String key, CasValue<DoubleLongitudeVectorItem> value) {
		return true;
	}

	@Override
	public boolean setCas(String key, CasValue<DoubleLongitudeVectorItem> value,
			Date expdate) {
		return true;
	}

	@Override
	public boolean delete(String key) {
		return true;
	}

	private Map<String,DoubleLongitudeVectorItem> getMultiAttitudeIdsIn(String[] uids,int count,String keySuffix) throws InvalidDBAccessException{
		Map<String,DoubleLongitudeVectorItem> results = new HashMap<String,DoubleLongitudeVectorItem>();
		for(String uidStr : uids){
			// Ids whose parsed value is below 1 are skipped and get no entry; the map key is built
			// from the parsed number, whereas getMultiAttitudeIdsOfStatus keeps the original
			// string.
			long uid = Util.convertLong(uidStr,0);
			if(uid>0){
				List<IdFlag> idflags = attitudeShardDao.getTimelineOrderByStatusId(uid, count);
				Collections.sort(idflags);
				results.put(uid + keySuffix,DaoUtil.toSpecVectorItem(idflags,false));
			}
		}
		return results;
	}

	private Map<String,DoubleLongitudeVectorItem> getMultiAttitudeIdsOfStatus(String[] mids,int count, String keySuffix) throws InvalidDBAccessException{
		Map<String,DoubleLongitudeVectorItem> results = new HashMap<String,DoubleLongitudeVectorItem>();
		for(String mid : mids){
			long id = Util.convertLong(mid,0);
			if(id>0){
				// Each status is read from offset 0 for up to count uids, with one dao call per
				// id.
				List<IdFlag> idflags = attitudeShardDao.getStatusAttitudeUid(id, 0, count);
				Collections.sort(idflags);
				results.put(mid + keySuffix,DaoUtil.toSpecVectorItem(idflags,false));
			}
		}
		return results;
	}

	public AttitudeShardDao getAttitudeShardDao() {
		return attitudeShardDao;
	}

	public void setAttitudeShardDao(AttitudeShardDao attitudeShardDao) {
		this.attitudeShardDao = attitudeShardDao;
	}
}
