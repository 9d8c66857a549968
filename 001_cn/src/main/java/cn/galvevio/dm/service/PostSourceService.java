package cn.galvevio.dm.service;

import cn.galvevio.api.PostSource;

public interface PostSourceService {
	
	/**
	 * 获取单个来源信息
	 * @param sourceId
	 * @return
	 */
	public PostSource getPostSource(int sourceId);

}
