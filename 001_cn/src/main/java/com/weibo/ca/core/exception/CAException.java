package com.weibo.ca.core.exception;

/**
 * 微币操作失败：带错误码和中英文信息（CAExceptionFactor），以及可选的补充说明
 */
public class CAException extends RuntimeException {

	private static final long serialVersionUID = 3152043706392650742L;

	private final CAExceptionFactor factor;

	public CAException(CAExceptionFactor factor) {
		super(factor.getErrorCode() + ": " + factor.getErrorMsgEn());
		this.factor = factor;
	}

	public CAException(CAExceptionFactor factor, String message) {
		super(factor.getErrorCode() + ": " + factor.getErrorMsgEn() + ", " + message);
		this.factor = factor;
	}

	public CAExceptionFactor getFactor() {
		return factor;
	}
}
