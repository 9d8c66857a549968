/*
 * Lets a type expose its key resolver and the key types it accepts.
 */
package com.weibo.graph.service.unit;

import cn.galvevio.api.data.storage.StorageAble;

import java.util.List;

public interface KeyResoleable {
	
	KeyResolver keyResolver();
	
	List<StorageAble.Type> availableKeyTypes();
	
}
