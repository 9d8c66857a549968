package com.weibo.api.weiservice.servlet.checker;

import javax.servlet.http.HttpServletRequest;

/**
 * param check interface
 * 
 */
public interface ParamChecker {

	/**
	 * check param
	 * @param request
	 * @return true is ok 
	 */
	public boolean checkParam(HttpServletRequest request);
	
	/**
	 * check sign
	 * @param request
	 * @return true is pass 
	 */
	public boolean checkSign(HttpServletRequest request);
}
