/*
 * Has no required parameters, so both checks return true for any request, including one with no
 * parameters at all.
 */
package com.weibo.api.weiservice.servlet.checker;

import javax.servlet.http.HttpServletRequest;

/**
 * get api group param check
 * 
 */
public class GetWeiApiGroupParamChecker implements ParamChecker {


	/**
	 * 
	 * @see com.weibo.api.weiservice.servlet.checker.ParamChecker#checkParam(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public boolean checkParam(HttpServletRequest request) {
		// 必要参数：无
		return true;
	}

	/**
	 * 
	 * @see com.weibo.api.weiservice.servlet.checker.ParamChecker#checkSign(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public boolean checkSign(HttpServletRequest request) {
		// The request is never read, so no signature is checked.
		return true;
	}

}
