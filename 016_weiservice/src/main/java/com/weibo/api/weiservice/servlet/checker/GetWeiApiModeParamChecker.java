/*
 * Accepts every request, since both checks return true without reading any parameter.
 */
package com.weibo.api.weiservice.servlet.checker;

import javax.servlet.http.HttpServletRequest;

/**
 * get api mode param check
 * 
 */
public class GetWeiApiModeParamChecker implements ParamChecker {


	@Override
	public boolean checkParam(HttpServletRequest request) {
		// 必要参数：无
		return true;
	}

	@Override
	public boolean checkSign(HttpServletRequest request) {
		return true;
	}

}
