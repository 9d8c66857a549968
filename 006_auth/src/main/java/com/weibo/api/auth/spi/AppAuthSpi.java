package com.weibo.api.auth.spi;

import com.weibo.api.auth.service.AuthedApp;

import java.util.List;

/**
 * SPI that also tracks which third-party apps a user has authorized.
 */
public interface AppAuthSpi extends AuthSpi {
	
	/**
	 * 根据用户获取用户已授权用的第三方应用
	 * 
	 * @param uid
	 *            用户id
	 * @return
	 */
	public List<AuthedApp> getAuthedApps(long uid);

	/**
	 * 检查应用是否已授权
	 * 
	 * @param appkey
	 *            应用appkey
	 * @param uid
	 *            用户id
	 * @return
	 */
	public boolean isAuthorized(String appkey, long uid);

}
