package com.weibo.graph.service;

import cn.galvevio.api.data.model.Interaction;

/**
 * <p>
 * 用户互动数据服务接口
 * </p>
 */

public interface InteractionHBaseRPC {
	/**获取用户互动数据
	 * @param uid 用户ID
	 * @return interaction
	 */
	public Interaction getInteraction(long uid);
	
	
	/**获取count条用户互动数据
	 * @param uid 用户ID
	 * @param count 关系数
	 * @return interaction
	 */
	public Interaction getInteractionByCount(long uid,int count);
	
}
