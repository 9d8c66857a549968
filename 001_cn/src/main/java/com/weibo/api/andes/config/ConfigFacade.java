package com.weibo.api.andes.config;

import java.util.List;

/**
 * config facade
 *
 */
public interface ConfigFacade {
	/**
	 * get config
	 * @param bizType
	 * @return
	 */
	BizConfig getConfig(String bizType);
	
	/**
	 * get all biztypes
	 * @return
	 */
	List<String> getAllBizType();
}
