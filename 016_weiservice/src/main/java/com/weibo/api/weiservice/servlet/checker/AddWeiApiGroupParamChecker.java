/*
 * Validates requests that create an API group. checkParam requires a non-empty groupName and a
 * present sign, and fails with AUTH_PARAM_ERROR. checkSign accepts only a sign equal to the MD5
 * hex of groupName, "|" and the configured key, and fails with API_ADD_ERROR. Neither method
 * returns false; failure is always a thrown WeiserviceException.
 */
package com.weibo.api.weiservice.servlet.checker;

import com.weibo.api.ApiEnv;
import com.weibo.api.weiservice.util.WeiserviceExcepFactor;
import com.weibo.api.weiservice.util.WeiserviceException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * add api group param check
 * 
 */
public class AddWeiApiGroupParamChecker implements ParamChecker {

	private static final String SIGN_KEY = ApiEnv.getProperty("weiservice.sign.key");

	/**
	 * @see com.weibo.api.weiservice.servlet.checker.ParamChecker#checkParam(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public boolean checkParam(HttpServletRequest request) {
		// 必要参数：groupName,sign
		if (request.getParameter("groupName") == null
				|| request.getParameter("groupName")
						.equals("")
				|| request.getParameter("sign") == null) {
			// An empty groupName is rejected as well as a missing one, but a sign only has to be
			// present and may be empty here.
			throw new WeiserviceException(WeiserviceExcepFactor.AUTH_PARAM_ERROR,
					"param is wrong");
		}
		return true;
	}

	/**
	 * @see com.weibo.api.weiservice.servlet.checker.ParamChecker#checkSign(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public boolean checkSign(HttpServletRequest request) {
		String groupName = request.getParameter("groupName");
		String sign = request.getParameter("sign");
		// The digest covers the group name alone, e.g. groupName "news" is signed as
		// md5Hex("news|" + key).
		String sign2 = DigestUtils.md5Hex(groupName + "|" + SIGN_KEY);
		if (sign.equals(sign2)) {
			return true;
		} else {
			throw new WeiserviceException(WeiserviceExcepFactor.API_ADD_ERROR,
					"add api group error, sign is wrong");
		}
	}

}
