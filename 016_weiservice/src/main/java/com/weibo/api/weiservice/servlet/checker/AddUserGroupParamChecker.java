/*
 * Validates requests that add a user to a group. checkParam rejects a request missing uid, groupId
 * or sign. checkSign then recomputes an MD5 hex digest of uid, "|" and the configured key and
 * compares it with the supplied sign. Each method either returns true or throws
 * WeiserviceException with API_ADD_ERROR, so a normal return always means the check passed.
 */
package com.weibo.api.weiservice.servlet.checker;

import com.weibo.api.ApiEnv;
import com.weibo.api.weiservice.util.WeiserviceExcepFactor;
import com.weibo.api.weiservice.util.WeiserviceException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * add user group param check
 * 
 */
public class AddUserGroupParamChecker implements ParamChecker {

	/**
	 * Read once when the class loads from the "weiservice.sign.key" property; it is appended after
	 * the signed value.
	 */
	private static final String SIGN_KEY = ApiEnv.getProperty("weiservice.sign.key");

	/**
	 * 
	 * @see com.weibo.api.weiservice.servlet.checker.ParamChecker#checkParam(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public boolean checkParam(HttpServletRequest request) {
		// 必要参数：uid,groupId,sign
		if (request.getParameter("uid") == null
				|| request.getParameter("groupId") == null
				|| request.getParameter("sign") == null) {
			throw new WeiserviceException(WeiserviceExcepFactor.API_ADD_ERROR,
					"add user group error, param is wrong");
		}
		return true;
	}

	/**
	 * 
	 * @see com.weibo.api.weiservice.servlet.checker.ParamChecker#checkSign(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public boolean checkSign(HttpServletRequest request) {
		String uid = request.getParameter("uid");
		String sign = request.getParameter("sign");
		// Only uid is signed and groupId is left out, so uid "42" must carry sign md5Hex("42|" +
		// key).
		String sign2 = DigestUtils.md5Hex(uid + "|" + SIGN_KEY);
		if (sign.equals(sign2)) {
			return true;
		} else {
			throw new WeiserviceException(WeiserviceExcepFactor.API_ADD_ERROR,
					"add user group error, sign is wrong");
		}
	}

}
