/*
 * Loads a user's content blacklist from the database through BlacklistDao, but only for keys
 * ending in ".blk"; the key is first turned into a numeric uid. getMulti calls get once per key
 * and keeps only the keys that produced a value.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.BlacklistDao;
import cn.galvevio.api.data.model.BlacklistWrapper;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BlacklistDBStorage extends StorageAble<BlacklistWrapper>{

	/**
	 * Injected through setBlacklistDao; get dereferences it for ".blk" keys, so it must be set
	 * before the first read.
	 */
	private BlacklistDao blacklistDao;
	
	@Override
	public BlacklistWrapper get(String key) {
		if(ApiLogger.isDebugEnabled()){
			ApiLogger.debug(new StringBuilder(32).append("Load content blacklist frm db, key=").append(key));
		}
		
		// A derived sql key of "0" is logged and treated as not found rather than queried.
		String sqlKey = getFullSqlKey(key);
		if("0".equals(sqlKey)) {
			ApiLogger.warn(new StringBuilder(32).append("Warn: content blacklist sql key is zero:").append(key));
			return null;
		}
		// Any other suffix falls through to null. The sql key must parse as a long here, or
		// Long.parseLong throws NumberFormatException to the caller.
		if (key.endsWith(".blk")){//from uid to blacklist
			long uid = Long.parseLong(sqlKey);
			return blacklistDao.getBlacklist(uid);
		}
		return null;
	}

	public CasValue<BlacklistWrapper> getCas(String key) {
		return null;
	}

	@Override
	public Map<String, BlacklistWrapper> getMulti(String[] keys) {
		// Keys whose lookup returns null are left out, so the map may hold fewer entries than
		// keys; an empty array yields an empty map.
		Map<String, BlacklistWrapper> map = new HashMap<String, BlacklistWrapper>();
		for(String key: keys){
			BlacklistWrapper t = this.get(key);
			if(t!=null){
				map.put(key, t);
			}
		}
		return map;
	}


	public boolean set(String key, BlacklistWrapper value) {
		return true;
	}

	public boolean setCas(String key, CasValue<BlacklistWrapper> value) {
		return true;
	}

	public boolean set(String key, BlacklistWrapper value, Date expdate) {
		return true;
	}

	public boolean setCas(String key, CasValue<BlacklistWrapper> value, Date expdate) {
		return true;
	}
	
	@Override
	public boolean delete(String key) {
		return true;
	}

	public void setBlacklistDao(BlacklistDao blacklistDao) {
		this.blacklistDao = blacklistDao;
	}

}
