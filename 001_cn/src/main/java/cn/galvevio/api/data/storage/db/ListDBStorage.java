/*
 * Returns the list of user ids mentioned in a status, read through MentionDao for keys ending in
 * ".emu". Only the single get is implemented: getMulti and getCas return null, and every write and
 * delete returns false, so callers see those operations as failed.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.dao.MentionDao;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class ListDBStorage extends StorageAble<List<Long>>{
	
	private MentionDao mentionDao;

	public MentionDao getMentionDao() {
		return mentionDao;
	}

	public void setMentionDao(MentionDao mentionDao) {
		this.mentionDao = mentionDao;
	}

	@Override
	public List<Long> get(String key) {
		
		if(ApiLogger.isDebugEnabled())
			ApiLogger.debug(new StringBuilder(32).append("Load OrderedSetDBStorage frm db, key=").append(key));
		
		String sqlKey = getSqlKey(key);
		// Unlike the ids mapping storage, the key is not trimmed here, so a padded "0" goes on to
		// the suffix check.
		if("0".equals(sqlKey)){
			ApiLogger.warn(new StringBuilder(32).append("Warn: OrderedSetDBStorage sql key is zero:").append(key));
			return null;
		}
		// 微博中@到的用户
		if(key.endsWith(".emu")){
			long statusId = Util.convertLong(sqlKey);
			return mentionDao.getUidByStatusId(statusId);
		}
		// Any suffix other than ".emu" throws IllegalArgumentException.
		throw new IllegalArgumentException("Unknown type in OrderedMapDBStorage.get for key="+key);
	}

	@Override
	public CasValue<List<Long>> getCas(String key) {
		//do nothing, 一般不启用
		return null;
	}
	
	// ---------------------------------- 多读 -----------------------------------

	@Override
	public Map<String, List<Long>> getMulti(String[] keys) {
		//do nothing, 一般不启用
		return null;
	}

	
	// ---------------------------------- 单写 -----------------------------------

	@Override
	public boolean set(String key, List<Long> value) {
		//do nothing 不支持直接set操作
		return false;
	}
	
	@Override
	public boolean setCas(String key, CasValue<List<Long>> value) {
		//do nothing 不支持direct为基础的set操作
		return false;
	}

	@Override
	public boolean set(String key, List<Long> value, Date expdate) {
		// do nothing
		return false;
	}

	@Override
	public boolean setCas(String key, CasValue<List<Long>> value, Date expdate) {
		// do nothing 不支持direct为基础的set操作
		return false;
	}
	
	// ---------------------------------- 单删 -----------------------------------

	@Override
	public boolean delete(String key) {		
		// do nothing
		return false;
	}

}
