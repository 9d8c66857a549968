/*
 * Stores and reads a status creation Date by status id, keying the StorageProxy with the id and
 * the id_created_at_status type so that set and get address the same entry.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.StorageProxy;

import com.weibo.api.status.service.IdCreateService;

import java.util.Date;

public class IdCreateServiceImpl implements IdCreateService {
	
	private StorageProxy<Date> idCreatedStorageProxy;

	public void setIdCreatedStorageProxy(
			StorageProxy<Date> idCreatedStorageProxy) {
		this.idCreatedStorageProxy = idCreatedStorageProxy;
	}


	@Override
	public void set(long id, Date created_at) {
		String idCacheKey = StorageAble.getCacheKey(id, StorageAble.Type.id_created_at_status);
		idCreatedStorageProxy.set(idCacheKey, created_at);
	}

	@Override
	public Date get(long id) {
		String idCreatedKey = StorageAble.getCacheKey(id,
				StorageAble.Type.id_created_at_status);
		return idCreatedStorageProxy.get(idCreatedKey);
	}

}
