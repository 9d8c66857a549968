/*
 * Validates requests that add an API entry. checkParam requires apiName and groupId to be present
 * and non-empty and sign to be present, and fails with AUTH_PARAM_ERROR. checkSign compares sign
 * with the MD5 hex of apiName, "|" and the configured key, and fails with API_ADD_ERROR. The main
 * method prints such a sign for a fixed name.
 */
package com.weibo.api.weiservice.servlet.checker;

import com.weibo.api.ApiEnv;
import com.weibo.api.weiservice.util.WeiserviceExcepFactor;
import com.weibo.api.weiservice.util.WeiserviceException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * add api info param check
 * 
 */
public class AddWeiApiInfoParamChecker implements ParamChecker {

	private static final String SIGN_KEY = ApiEnv.getProperty("weiservice.sign.key");

	/**
	 * @see com.weibo.api.weiservice.servlet.checker.ParamChecker#checkParam(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public boolean checkParam(HttpServletRequest request) {
		// 必要参数：apiName, groupId, sign
		if (request.getParameter("apiName") == null
				|| request.getParameter("groupId") == null
						|| request.getParameter("apiName")
						.equals("")
						|| request.getParameter("groupId")
						.equals("")
				|| request.getParameter("sign") == null) {
			// Both null and "" fail for apiName and groupId, while sign is only tested for null.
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
		String apiName = request.getParameter("apiName");
		String sign = request.getParameter("sign");
		// groupId is not part of the signed string; only apiName is, e.g. "getUser" becomes
		// md5Hex("getUser|" + key).
		String sign2 = DigestUtils.md5Hex(apiName + "|" + SIGN_KEY);
		if (sign.equals(sign2)) {
			return true;
		} else {
			throw new WeiserviceException(WeiserviceExcepFactor.API_ADD_ERROR,
					"add api info error, sign is wrong");
		}
	}
	
	/**
	 * Prints the expected sign for the apiName "testapiyi" using the key loaded from the property,
	 * so a matching request can be built by hand.
	 */
	public static void main(String[] args) {
		// 生成对应的sign时使用
		System.out.println(DigestUtils.md5Hex("testapiyi" + "|" + SIGN_KEY));
	}

}
