/*
 * Reads the creation time of one feed-filter entry from FeedFilterDao. The entry is identified by
 * a uid, a type and an object id that FeedFilterHelper parses from the key. getMulti repeats get
 * for each key.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.data.dao.FeedFilterDao;
import cn.galvevio.api.data.dao.util.FeedFilterHelper;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

public class FeedFilterItemDBStorage extends StorageAble<Date>{

	private FeedFilterDao feedFilterDao;
	
	public FeedFilterDao getFeedFilterDao() {
		return feedFilterDao;
	}
	public void setFeedFilterDao(FeedFilterDao feedFilterDao) {
		this.feedFilterDao = feedFilterDao;
	}


	@Override
	public Date get(String key) {
		// Exactly three parts are required, typed Long, Short and Long, or the casts throw
		// ClassCastException. Any other result returns null.
		Object[] ids = FeedFilterHelper.getIdsFromFeedFilterItemKey(key);
		if(ids!=null && ids.length==3) {
			long uid = (Long)ids[0];
			short type = (Short)ids[1];
			long objId = (Long)ids[2];
			return feedFilterDao.getFeedFilterCtime(uid, type, objId);
		}
		return null;
	}

	@Override
	public CasValue<Date> getCas(String key) {
		return null;
	}

	@Override
	public Map<String, Date> getMulti(String[] keys) {
		// Keys with no time are still put, with a null value. A null or empty array returns null
		// rather than an empty map.
		if( ArrayUtils.isNotEmpty(keys)){
			Map<String, Date> result = new HashMap<String, Date>();
			for(String key :keys){
				Date date = get(key);
				result.put(key, date);
			}
			return result;
		}
		return null;
	}


	public boolean set(String key, Date value) {
		return true;
	}

	public boolean setCas(String key, CasValue<Date> value) {
		return false;
	}

	public boolean set(String key, Date value, Date expdate) {
		return false;
	}

	public boolean setCas(String key, CasValue<Date> value, Date expdate) {
		return false;
	}
	
	@Override
	public boolean delete(String key) {

		return true;
	}

}
