/*
 * Tells which StorageAble key types a resolver handles, by a single check or as a full list.
 */
package com.weibo.graph.service.unit;

import cn.galvevio.api.data.storage.StorageAble;

import java.util.List;

/**
 * 
 * @see StorageAble.Type
 */
public interface KeyResolver {
	
	boolean canResolveKeyType(StorageAble.Type type);
	List<StorageAble.Type> keyTypesCanBeResolved();
	
}
