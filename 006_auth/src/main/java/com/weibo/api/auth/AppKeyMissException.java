/*
 * Exception for a request that carries no appkey at all; both constructors report the shared
 * E_SOURCE_ERROR factor from ExcepFactor.
 */
package com.weibo.api.auth;

import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;

/**
 * 请求根本不带appkey的异常
 * 
 *
 */
public class AppKeyMissException extends WeiboApiException {

	private static final long serialVersionUID = -7249952743290529867L;
	
	public AppKeyMissException() {
		super(ExcepFactor.E_SOURCE_ERROR);
	}
	
	public AppKeyMissException(Exception exception) {
		super(ExcepFactor.E_SOURCE_ERROR);
	}

}
