package com.weibo.api.data.status.service;

import cn.galvevio.api.Status;

import java.util.Collection;

/**
 * 封装微博实体不访问数据缓存服务子集接口， 所有方法的入参都可以为null
 * 
 * 微博实体属性转化(包含附属statusCount/statusReadCount/member)，和业务逻辑
 * 
 */

public interface StatusContentAssemble {

	/**
	 * 填充微博内容的作者
	 */
	public void assembleUser(Status status);

	/**
	 * 填充多个微博作者
	 */
	public void assembleUsers(Collection<Status> statuses);

	/**
	 * 填充微博的原微博
	 */
	public void assembleRt(Status status);

	/**
	 * 填充多个微博的原微博
	 */
	public void assembleRts(Collection<Status> statuses);

}
