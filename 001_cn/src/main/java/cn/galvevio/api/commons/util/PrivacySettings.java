/*
 * Reads a user's preference between domain and weihao for the homepage address by passing the
 * privacy value to UserPrivacyFactor.TOOGLE_DOMAIN_WEIHAO.
 */
package cn.galvevio.api.commons.util;

import cn.galvevio.api.user.util.UserPrivacyFactor;

/**
 * 用户隐私设置的读取
 */
public class PrivacySettings {

	/**
	 * 主页地址用域名还是微号（UserPrivacyFactor.TOOGLE_DOMAIN_WEIHAO）
	 */
	public static class WeihaoPrivacy {

		/**
		 * @param privacy 用户的隐私设置值
		 * @return 1：优先用域名，2：优先用微号；未设置时为 1
		 */
		public static int getPrivacy(long privacy) {
			return UserPrivacyFactor.TOOGLE_DOMAIN_WEIHAO.getApiPrivacy(privacy);
		}
	}
}
