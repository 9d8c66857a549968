/*
 * Serves a String value per key from the database and stores nothing. get turns the key into an id
 * with getFullSqlKey and asks the injected UninterestUserDao only for keys ending in ".ulk".
 * getMulti repeats get once per key, and every write, CAS and delete call returns false.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.UninterestUserDao;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UninterestUserDBStorage extends StorageAble<String> {
	private UninterestUserDao uninterestUserDao;

	@Override
	public String get(String key) {
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug(new StringBuilder(32)
					.append("Load content UninterestUser frm db, key=")
					.append(key));
		}
		String sqlKey = getFullSqlKey(key);
		// An id of "0" means there is no id, so the DAO is never queried for it.
		if ("0".equals(sqlKey)) {
			ApiLogger.warn(new StringBuilder(32).append(
					"Warn: content UninterestUser sql key is zero:")
					.append(key));
			return null;
		}
		// Keys with any other suffix fall through to null rather than throwing.
		if (key.endsWith(".ulk")) {
			// A non-numeric id makes Long.parseLong throw NumberFormatException, and nothing here
			// catches it.
			long fromId = Long.parseLong(sqlKey);
			String ret = uninterestUserDao.getUninterestUser(fromId);
			return ret;

		}

		return null;
	}

	@Override
	public CasValue<String> getCas(String key) {
		return null;
	}

	@Override
	public Map<String, String> getMulti(String[] keys) {
		Map<String, String> map = new HashMap<String, String>();
		for (String key : keys) {
			// Keys that get answers with null are left out, so the map can be smaller than keys,
			// and duplicate keys share one entry.
			String t = get(key);
			if (t != null)
				map.put(key, t);
		}
		return map;
	}

	@Override
	public boolean set(String key, String value) {
		return false;
	}

	@Override
	public boolean setCas(String key, CasValue<String> value) {
		return false;
	}

	@Override
	public boolean set(String key, String value, Date expdate) {
		return false;
	}

	@Override
	public boolean setCas(String key, CasValue<String> value, Date expdate) {
		return false;
	}

	@Override
	public boolean delete(String key) {
		return false;
	}

	public void setUninterestUserDao(UninterestUserDao uninterestUserDao) {
		this.uninterestUserDao = uninterestUserDao;
	}
}
