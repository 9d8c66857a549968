/*
 * Unchecked exception that keeps the ExcepFactor it was built from, readable through
 * getExcepFactor, while its message comes either from that factor or from a string the caller
 * supplies.
 */
package cn.galvevio.dm.api;

import com.weibo.api.ExcepFactor;

public class DMException extends RuntimeException {	
	private static final long serialVersionUID = -3425472759630684464L;
	private ExcepFactor excepFactor;

	public DMException(ExcepFactor excepFactor) {
		super(excepFactor.getErrorMsg());
		this.excepFactor = excepFactor;
	}

	/**
	 * The params go to getErrorMsg(params) and should match the placeholders in the factor's
	 * template, such as the %s and %d slots in DirectMessageExcepFactor.
	 */
	public DMException(ExcepFactor excepFactor, Object... params) {
		super(excepFactor.getErrorMsg(params));
		this.excepFactor = excepFactor;
	}

	public DMException(ExcepFactor excepFactor, String errorMsg) {
		super(errorMsg);
		this.excepFactor = excepFactor;
	}

	public DMException(ExcepFactor excepFactor, String errorMsg, Throwable e) {
		super(errorMsg, e);
		this.excepFactor = excepFactor;
	}

	public ExcepFactor getExcepFactor() {
		return excepFactor;
	}

}
