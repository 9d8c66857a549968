/*
 * Reads a user's feed-filter vector as a long[][] from FeedFilterDao, using a uid that
 * FeedFilterHelper parses from the key. Only get queries the DAO; getMulti returns null.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.data.dao.FeedFilterDao;
import cn.galvevio.api.data.dao.util.FeedFilterHelper;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.Date;
import java.util.Map;

public class FeedFilterVectorDBStorage extends StorageAble<long[][]> {

	/**
	 * Injected through setFeedFilterDao; get needs it whenever the parsed uid is positive.
	 */
	private FeedFilterDao feedFilterDao;
	
	public FeedFilterDao getFeedFilterDao() {
		return feedFilterDao;
	}
	public void setFeedFilterDao(FeedFilterDao feedFilterDao) {
		this.feedFilterDao = feedFilterDao;
	}

	@Override
	public long[][] get(String key) {
		long uid = FeedFilterHelper.getUidFromFeedFilterVectorKey(key);
		// A uid of zero or less returns null without querying the DAO.
		if(uid>0)
			return feedFilterDao.getFeedFilterVector(uid);
		else
			return null;
	}

	@Override
	public CasValue<long[][]> getCas(String key) {
		return null;
	}

	@Override
	public Map<String, long[][]> getMulti(String[] keys) {
		return null;
	}


	public boolean set(String key, long[][] value) {
		return true;
	}

	public boolean setCas(String key, CasValue<long[][]> value) {
		return true;
	}

	public boolean set(String key, long[][] value, Date expdate) {
		return true;
	}

	public boolean setCas(String key, CasValue<long[][]> value, Date expdate) {
		return true;
	}
	
	@Override
	public boolean delete(String key) {
		return true;
	}

}
