/*
 * Validates requests that update an API entry. checkParam requires id and groupId and rejects any
 * request carrying apiName, failing with AUTH_PARAM_ERROR. checkSign compares sign with the MD5
 * hex of id, "|" and the configured key and throws API_UPDATE_ERROR when they differ.
 */
package com.weibo.api.weiservice.servlet.checker;

import com.weibo.api.ApiEnv;
import com.weibo.api.weiservice.util.WeiserviceExcepFactor;
import com.weibo.api.weiservice.util.WeiserviceException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * update api info param check
 * 
 */
public class UpdateWeiApiInfoParamChecker implements ParamChecker {

	private static final String SIGN_KEY = ApiEnv.getProperty("weiservice.sign.key");

	/**
	 * 
	 * @see com.weibo.api.weiservice.servlet.checker.ParamChecker#checkParam(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public boolean checkParam(HttpServletRequest request) {
		// 必要参数：id, groupId
		if (request.getParameter("id") == null
				|| request.getParameter("groupId") == null) {
			throw new WeiserviceException(WeiserviceExcepFactor.AUTH_PARAM_ERROR,
					"param is wrong");
		}
		
		// 不能修改api名称
		if (request.getParameter("apiName") != null) {
			// apiName cannot be changed, so its mere presence is an error, even with an empty
			// value.
			throw new WeiserviceException(WeiserviceExcepFactor.AUTH_PARAM_ERROR,
					"param is wrong, apiName can not be edit.");
		}

		return true;
	}

	/**
	 * 
	 * @see com.weibo.api.weiservice.servlet.checker.ParamChecker#checkSign(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public boolean checkSign(HttpServletRequest request) {
		String id = request.getParameter("id");
		String sign = request.getParameter("sign");
		// groupId is not signed; for id "9" the sign is md5Hex("9|" + key) whatever groupId is
		// sent.
		String sign2 = DigestUtils.md5Hex(id + "|" + SIGN_KEY);
		// Because checkParam does not require sign, the null test makes an unsigned request fail
		// here.
		if (sign != null && sign.equals(sign2)) {
			return true;
		} else {
			throw new WeiserviceException(WeiserviceExcepFactor.API_UPDATE_ERROR,
					"update api info error, sign is wrong");
		}
	}

}
