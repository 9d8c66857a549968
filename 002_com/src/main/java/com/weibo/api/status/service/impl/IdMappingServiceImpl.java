/*
 * Keeps string-valued mappings for a status id in one StorageProxy: id to mid, mid back to id, id
 * to source app id and id to a flag, each under its own key type. Base and mid row writes and
 * deletes go straight to StatusShardDao. Numbers are stored as decimal strings and parsed back on
 * read.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.dao.StatusShardDao;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.StorageProxy;

import com.weibo.api.status.service.IdMappingService;

import java.util.Map;

public class IdMappingServiceImpl implements IdMappingService {
	
	private StorageProxy<String> mappingStorageProxy;
	
	private StatusShardDao statusShardDao;

	public void setStatusShardDao(StatusShardDao statusShardDao) {
		this.statusShardDao = statusShardDao;
	}
	
	public StorageProxy<String> getMappingStorageProxy() {
		return mappingStorageProxy;
	}

	public void setMappingStorageProxy(StorageProxy<String> mappingStorageProxy) {
		this.mappingStorageProxy = mappingStorageProxy;
	}
	
	@Override
	public void updateMid(long id, String mid) {
		String idKey = StorageAble.getCacheKey(id, StorageAble.Type.mapping_id_mid_status);
		mappingStorageProxy.set(idKey, mid);
	}

	@Override
	public void updateId(String mid, long id) {
		// Keyed by the mid rather than the id, giving the reverse of updateMid; the id is stored
		// as its decimal string.
		String midKey = StorageAble.getCacheKey(mid, StorageAble.Type.mapping_mid_id_status);
		mappingStorageProxy.set(midKey, String.valueOf(id));
	}

	@Override
	public void updateSource(long id, int appId) {
		String sourceIdKey = StorageAble.getCacheKey(id, StorageAble.Type.mapping_id_sourceid_status);
		mappingStorageProxy.set(sourceIdKey, String.valueOf(appId));
	}

	@Override
	public void updateFlag(long id, long flag) {
		String flagKey = StorageAble.getCacheKey(id, StorageAble.Type.mapping_id_flag_value_status);
		mappingStorageProxy.set(flagKey, String.valueOf(flag));
	}
	
	@Override
	public boolean saveStatusBase(Status status) {
		return statusShardDao.saveStatusBase(status);
	}

	@Override
	public boolean saveMid(String mid, long statusId) {
		return statusShardDao.saveMid(mid, statusId);
	}
	
	@Override
	public boolean deleteBase(long statusId) {
		return statusShardDao.deleteBase(statusId);
	}
	
	@Override
	public boolean deleteMid(String mid, long statusId) {
		return statusShardDao.deleteMid(mid, statusId);
	}
	/**
	 * Any stored value that converts to zero or less, including whatever convertInt yields for a
	 * missing entry, is reported as source 1.
	 */
	@Override
	public int getSourceIdById(long id) {
		String mStoreKey = StorageAble.getCacheKey(id, StorageAble.Type.mapping_id_sourceid_status);
		int sourceId = Util.convertInt(mappingStorageProxy.get(mStoreKey));
		if(sourceId<=0) {
			sourceId = 1;
		}
		return sourceId;
	}
	
	@Override
	public long getFlag(long id) {
		String flagKey = StorageAble.getCacheKey(id, StorageAble.Type.mapping_id_flag_value_status);
		// A missing entry gives 0, and a stored value convertLong cannot parse also gives 0
		// through the default passed to it.
		String flag = mappingStorageProxy.get(flagKey);
		if(flag!=null) {
			return Util.convertLong(flag, 0L);
		}
		return 0;
	}
	
	@Override
	public Map<String, String>  getMulti(String[] keys) {
		return mappingStorageProxy.getMulti(keys);
	}
	
}
