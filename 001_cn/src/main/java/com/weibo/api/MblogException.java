/*
 * Adds no state. Each constructor passes straight to the matching WeiboApiException constructor,
 * so status, code and trace header come from there.
 */
package com.weibo.api;

/**
 * 业务处理中的接口异常，错误码和信息由ExcepFactor给出。
 */
public class MblogException extends WeiboApiException {

	private static final long serialVersionUID = -1376521393364870561L;

	public MblogException(ExcepFactor factor) {
		super(factor);
	}

	/**
	 * @param message 替代ExcepFactor错误信息的具体信息
	 */
	public MblogException(ExcepFactor factor, String message) {
		super(factor, message);
	}

	/**
	 * @param args 填入ExcepFactor错误信息中的格式参数
	 */
	public MblogException(ExcepFactor factor, Object... args) {
		super(factor, args);
	}
}
