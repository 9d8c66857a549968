/*
 * Declares user lookups by uid: basic profile data and three membership checks.
 */
package com.weibo.api.auth.provider;

import com.weibo.api.core.service.UserBase;

public interface WeiboUserProvider {

	UserBase getUserBase(long uid);

	boolean isWeiboUser(long uid);

	boolean isEnterpriseUser(long uid);

	boolean isVerifiedUser(long uid);

}
