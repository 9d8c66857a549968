/*
 * Declares a single resource-limit check for a path, app key and caller IP.
 */
package com.weibo.api.auth.limit;

public interface ResLimitService
{
	public static enum ResLimit
	{
		RES
	}
	
	public void checkResList(String path, long appkey, String ip);
}
