package cn.galvevio.api.user.service;

import cn.galvevio.api.user.model.UserMarkStatus;

/**
 * 根据uid获取用户标签的服务接口
 */
public interface UserMarkStatusService {

	/**
	 * 根据uid返回用户的标签的状态
	 * @param uid
	 * @return
	 */
	public UserMarkStatus getUserMarkStatus(String uid);
	
}
