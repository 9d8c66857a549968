package com.weibo.api.weiservice.service;

import java.util.List;

/**
 * weiApi普通用户信息服务层接口
 */
public interface WeiApiUserService {

	/**
	 * 获取user的mode信息
	 */
	public int getUserMode(long uid);
	
	/**
	 * 设置user的mode
	 */
	public boolean setUserMode(long uid, int modeId);
	
	/**
	 * 将user加入组
	 */
	public boolean addUserGroup(long uid, String groupName);

	/**
	 * 删除user出组
	 */
	public boolean deleteUserGroup(long uid, String groupName);
	
	/**
	 * 得到此用户的组信息，即modeId信息
	 * @param uid
	 * @return
	 */
	public List<Integer> getUserGroup(long uid);
}
