/*
 * Requires a uid parameter on the request, throwing WeiserviceException when it is absent, and
 * lets every request pass the signature check.
 */
package com.weibo.api.weiservice.servlet.checker;

import com.weibo.api.weiservice.util.WeiserviceExcepFactor;
import com.weibo.api.weiservice.util.WeiserviceException;

import javax.servlet.http.HttpServletRequest;

/**
 * get user mode param check
 * 
 */
public class GetUserModeParamChecker implements ParamChecker {

	/**
	 * @see com.weibo.api.weiservice.servlet.checker.ParamChecker#checkParam(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public boolean checkParam(HttpServletRequest request) {
		// 必要参数：uid
		if (request.getParameter("uid") == null) {
			// Failure is signalled only by this exception, so callers must catch it rather than
			// test for false. An empty uid value still passes.
			throw new WeiserviceException(WeiserviceExcepFactor.API_ADD_ERROR,
					"add user group error, param is wrong");
		}
		return true;
	}

	/**
	 * @see com.weibo.api.weiservice.servlet.checker.ParamChecker#checkSign(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public boolean checkSign(HttpServletRequest request) {
		// Returns true without reading the request.
		return true;
	}

}
