/*
 * Validates requests that add an API mode. checkParam requires only a non-empty mode. checkSign
 * compares sign with the MD5 hex of mode, "|" and the configured key. Failures throw
 * WeiserviceException with AUTH_PARAM_ERROR or API_ADD_ERROR.
 */
package com.weibo.api.weiservice.servlet.checker;

import com.weibo.api.ApiEnv;
import com.weibo.api.weiservice.util.WeiserviceExcepFactor;
import com.weibo.api.weiservice.util.WeiserviceException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * add api mode param check
 *
 */
public class AddWeiApiModeParamChecker implements ParamChecker {

	private static final String SIGN_KEY = ApiEnv.getProperty("weiservice.sign.key");

	@Override
	public boolean checkParam(HttpServletRequest request) {
		// 必要参数：mode
		if (request.getParameter("mode") == null
				|| request.getParameter("mode").equals("")) {
			throw new WeiserviceException(WeiserviceExcepFactor.AUTH_PARAM_ERROR,
					"param is wrong");
		}
		return true;
	}

	@Override
	public boolean checkSign(HttpServletRequest request) {
		String mode = request.getParameter("mode");
		String sign = request.getParameter("sign");
		String sign2 = DigestUtils.md5Hex(mode + "|" + SIGN_KEY);
		// checkParam does not require sign, so the null test sends a request without one to the
		// exception branch.
		if (sign != null && sign.equals(sign2)) {
			return true;
		} else {
			throw new WeiserviceException(WeiserviceExcepFactor.API_ADD_ERROR,
					"add api mode error, sign is wrong");
		}
	}

}
