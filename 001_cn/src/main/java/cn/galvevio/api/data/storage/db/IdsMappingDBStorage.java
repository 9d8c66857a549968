/*
 * Maps status and comment ids between their API id and UUID forms by reading IdsMappingDao. The
 * suffix of the key chooses the direction and whether a status or a comment is meant. The mapping
 * is read-only, so every write, delete and CAS call does nothing and reports success, while getCas
 * returns null.
 */
package cn.galvevio.api.data.storage.db;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.dao.IdsMappingDao;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * 描---述: 从对应的DB读取ids mapping的数据
 */
public class IdsMappingDBStorage extends StorageAble<Long>{
	
	private IdsMappingDao idsMappingDao;// ids mapping数据接口
	
	public IdsMappingDBStorage(){}

	/**
	 * ------------------- get -------------------
	 */
	@Override
	public Long get(String key) {
		
		if(ApiLogger.isDebugEnabled()){
			ApiLogger.debug(new StringBuilder(32).append("Load ids mapping frm db, key=").append(key));
		}
		
		String sqlKey = getSqlKey(key);
		// The key is trimmed before the zero check. A zero key is logged at info level and returns
		// null.
		if ("0".equals(sqlKey.trim())){
			ApiLogger.info(new StringBuilder(32).append("Warn: ids mapping sql key is zero:").append(key));
			return null;
		}
		
		long id = Util.convertLong(sqlKey);
		// 微博mapping
		if(key.endsWith(".ma2us")){
			return idsMappingDao.getStatusUuidByApiId(id);
		}else if(key.endsWith(".mu2as")){
			return idsMappingDao.getStatusApiIdByUuid(id);
		// 评论mapping
		}else if(key.endsWith(".ma2uc")){
			return idsMappingDao.getCommentUuidByApiId(id);
		}else if(key.endsWith(".mu2ac")){
			return idsMappingDao.getCommentApiIdByUuid(id);
		}else{
			// Unlike the group storage, an unrecognized suffix throws instead of returning null.
			throw new IllegalArgumentException("Error: unknown key:"+key);
		}
	}

	/**
	 * ------------------- get Multi -------------------
	 */
	@Override
	public Map<String, Long> getMulti(String[] keys) {

		if(keys == null || keys.length == 0){
			// An empty or null batch gives an empty map, not null.
			return Collections.emptyMap();
		}
		if(ApiLogger.isDebugEnabled()){
			ApiLogger.debug(new StringBuilder(128).append("Load ids mappings frm db, keys.len=").
					append(keys.length).append(", keys[0]").append(keys[0]));
		}

		String[] sqlKeys = getSqlKeys(keys);
		// Both the suffix and the branch come from keys[0], so a batch must not mix mapping types.
		// The suffix is passed to the DAO together with the parsed ids.
		String keySuffix = getKeySuffix(keys[0]);
		long[] ids = ArrayUtil.toRawLongArr(sqlKeys);
		
		// 微博mapping
		if (keys[0].endsWith(".ma2us")) {
			return idsMappingDao.getStatusUuidsByApiIds(ids, keySuffix);  
		} else if (keys[0].endsWith(".mu2as")) {
			return idsMappingDao.getStatusApisIdByUuids(ids, keySuffix);
		// 评论mapping
		}else if(keys[0].endsWith(".ma2uc")){
			return idsMappingDao.getCommentUuidsByApiIds(ids, keySuffix);
		}else if(keys[0].endsWith(".mu2ac")){
			return idsMappingDao.getCommentApiIdsByUuids(ids, keySuffix);
		}else{
			throw new IllegalArgumentException("Error: unknown types:"+Arrays.asList(keys));
		}
	}
	
	/**
	 * ------------------- set -------------------
	 */
	@Override
	public boolean set(String key, Long value) {
		// 不需要实现(mapping是只读)
		return true;
	}	
	
	@Override
	public CasValue<Long> getCas(String key) {
		// 不需要实现(mapping是只读)
		return null;
	}

	@Override
	public boolean setCas(String key, CasValue<Long> value) {
		// 不需要实现(mapping是只读)
		return true;
	}

	@Override
	public boolean set(String key, Long value, Date expdate) {
		// do nothing
		return true;
	}

	@Override
	public boolean setCas(String key, CasValue<Long> value, Date expdate) {
		// do nothing
		return true;
	}

	/**
	 * ------------------- delete -------------------
	 */
	@Override
	public boolean delete(String key) {
		// 不需要实现(mapping是只读)
		return true;
	}
	
	/**
	 * ------------------- getter & setter -------------------
	 */
	public IdsMappingDao getIdsMappingDao() {
		return idsMappingDao;
	}

	public void setIdsMappingDao(IdsMappingDao idsMappingDao) {
		this.idsMappingDao = idsMappingDao;
	}

}
