/*
 * Forwards each count operation to a CountComponent and bumps a StatLog counter named after the
 * operation. It turns the storage type into a field name by stripping the leading character of the
 * type's cache suffix. The component must be injected through setCountComponent before any call.
 * The one-step incr and decr delegate to their offset versions, so each call is logged once, and
 * decr is carried out as an incr with the negated offset.
 */
package com.weibo.api.usercount.service.impl;

import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.StorageAble.Type;

import com.weibo.api.component.count.component.CountComponent;
import com.weibo.api.usercount.service.UserExtCountService;

import java.util.List;
import java.util.Map;

public class UserExtCountServiceImpl implements UserExtCountService {

	private CountComponent countComponent;
	
	private String getCacheSuffix(StorageAble.Type type) {
		String suffix = StorageAble.getCacheSuffix(type);
		return suffix.substring(".".length());
	}
	
	@Override
	public int get(long uid, Type type) {
		StatLog.inc("UserExtCountService.get");
		String field = getCacheSuffix(type);
		return countComponent.get(uid, field);
	}
	
	@Override
	public Map<Long, List<Integer>> gets(long[] uids, Type[] types) {
		StatLog.inc("UserExtCountService.gets");
		// Builds a field array parallel to types, so fields[i] names the count for types[i].
		String[] fields = new String[types.length];
		for(int i=0; i<types.length; i++) {
			fields[i] = getCacheSuffix(types[i]);
		}
		return countComponent.gets(uids, fields);
	}
	
	@Override
	public boolean set(long uid, Type type, int value) {
		StatLog.inc("UserExtCountService.set");
		String field = getCacheSuffix(type);
		return countComponent.set(uid, field, value);
	}
	
	@Override
	public boolean delete(long uid, Type type) {
		StatLog.inc("UserExtCountService.delete");
		String field = getCacheSuffix(type);
		return countComponent.delete(uid, field);
	}
	
	@Override
	public int incr(long uid, Type type) {
		return incr(uid, type, 1);
	}
	
	@Override
	public int incr(long uid, Type type, int value) {
		StatLog.inc("UserExtCountService.incr");
		String field = getCacheSuffix(type);
		return countComponent.incr(uid, field, value);
	}
	
	@Override
	public int decr(long uid, Type type) {
		return decr(uid, type, 1);
	}
	
	@Override
	public int decr(long uid, Type type, int value) {
		StatLog.inc("UserExtCountService.decr");
		String field = getCacheSuffix(type);
		// A decrement by 3 becomes an incr with -3, so the component handles both directions
		// through one operation.
		return countComponent.incr(uid, field, -1 * value);
	}

	public void setCountComponent(CountComponent countComponent) {
		this.countComponent = countComponent;
	}
}
