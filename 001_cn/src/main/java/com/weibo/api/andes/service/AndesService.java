/*
 * Binds a KeyListService to one bizType, so callers pass only the key, the id and the values.
 * Every method forwards to the service with the stored bizType. setKeyListService and setBizType
 * must both be called before any other method.
 */
package com.weibo.api.andes.service;

import com.weibo.api.andes.filter.Filter;
import com.weibo.api.andes.filter.ResultFilter;
import com.weibo.api.andes.model.IDValues;
import com.weibo.api.andes.model.Value;
import com.weibo.api.andes.util.StorageStatus;

import java.util.List;

/**
 * 一个业务类型(bizType)上的key-list存储，key与id为long。
 */
public class AndesService {

	private KeyListService keyListService;

	private String bizType;

	public StorageStatus add(long k, long id, Object... value) {
		// value is an Object[], so this call resolves to the Object... overload of add, not the
		// Value... one, and the values go in parameter order.
		return keyListService.add(bizType, k, id, value);
	}

	public StorageStatus update(long k, long id, Filter filter, Value... value) {
		return keyListService.update(bizType, k, id, filter, value);
	}

	public StorageStatus delete(long k, long id) {
		return keyListService.delete(bizType, k, id);
	}

	public List<IDValues> list(long k, int offset, int count, Filter f, ResultFilter rf) {
		return keyListService.list(bizType, k, offset, count, f, rf);
	}

	public void setKeyListService(KeyListService keyListService) {
		this.keyListService = keyListService;
	}

	public void setBizType(String bizType) {
		this.bizType = bizType;
	}
}
