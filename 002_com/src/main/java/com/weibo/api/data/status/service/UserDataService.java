package com.weibo.api.data.status.service;

/**
 * 用户数据服务
 * 
 */
public interface UserDataService {
	
	/**
	 * Area code stored per user; set returns a Boolean that may be null.
	 */
	public int getUserArea(long uid);
	
	public Boolean setUserArea(long uid,int area);
	
	public boolean isClearUser(long uid);
	
	/**
	 * 
     * @param uid User id
     * @param key The key of user data
     * @param value The value of user data
     * @return Setting data is successful or fail
     */
    public boolean set(long uid, String key, String value);

}
