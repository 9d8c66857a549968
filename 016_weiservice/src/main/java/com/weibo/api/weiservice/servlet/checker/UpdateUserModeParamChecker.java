/*
 * Requires both uid and modeId on the request, throwing WeiserviceException if either is absent,
 * and accepts every signature.
 */
package com.weibo.api.weiservice.servlet.checker;

import com.weibo.api.weiservice.util.WeiserviceExcepFactor;
import com.weibo.api.weiservice.util.WeiserviceException;

import javax.servlet.http.HttpServletRequest;

/**
 * update user mode param check
 *
 */
public class UpdateUserModeParamChecker implements ParamChecker {

	@Override
	public boolean checkParam(HttpServletRequest request) {
		// 必要参数：uid,modeId
		if (request.getParameter("uid") == null
				|| request.getParameter("modeId") == null) {
			// This is thrown when either parameter is missing, and the message does not say which
			// one. A parameter sent with an empty value is not null, so it passes.
			throw new WeiserviceException(WeiserviceExcepFactor.AUTH_PARAM_ERROR,
					"param is wrong");
		}
		return true;
	}

	@Override
	public boolean checkSign(HttpServletRequest request) {
		return true;
	}

}
