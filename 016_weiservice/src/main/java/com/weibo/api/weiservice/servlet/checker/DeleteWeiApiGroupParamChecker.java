/*
 * Validates requests that delete an API group by id. checkParam requires id and sign, and fails
 * with AUTH_PARAM_ERROR. checkSign accepts only a sign equal to the MD5 hex of id, "|" and the
 * configured key, and fails with API_DEL_ERROR.
 */
package com.weibo.api.weiservice.servlet.checker;

import com.weibo.api.ApiEnv;
import com.weibo.api.weiservice.util.WeiserviceExcepFactor;
import com.weibo.api.weiservice.util.WeiserviceException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.digest.DigestUtils;

public class DeleteWeiApiGroupParamChecker implements ParamChecker {

	private static final String SIGN_KEY = ApiEnv.getProperty("weiservice.sign.key");

	/**
	 * @see com.weibo.api.weiservice.servlet.checker.ParamChecker#checkParam(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public boolean checkParam(HttpServletRequest request) {
		// 必要参数：id,sign
		if (request.getParameter("id") == null
				|| request.getParameter("sign") == null) {
			// Presence is all that is checked here, so an empty id still passes to checkSign.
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
		String id = request.getParameter("id");
		String sign = request.getParameter("sign");
		// For id "7" the expected sign is md5Hex("7|" + key), the same form the other id-signed
		// checkers use.
		String sign2 = DigestUtils.md5Hex(id + "|" + SIGN_KEY);
		if (sign.equals(sign2)) {
			return true;
		} else {
			throw new WeiserviceException(WeiserviceExcepFactor.API_DEL_ERROR,
					"delete api group error, sign is wrong");
		}
	}

}
