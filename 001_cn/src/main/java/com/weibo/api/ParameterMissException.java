/*
 * Signals a missing request parameter under the parameter-miss factor, passing its name as the
 * single message argument and keeping it for the getter.
 */
package com.weibo.api;

public class ParameterMissException extends MblogException {

	private String paramName;

	private static final long serialVersionUID = 1L;

	public ParameterMissException(String paramName) {
		super(ExcepFactor.E_PARAM_MISS_ERROR, new Object[] { paramName });
		this.paramName = paramName;
	}


	public String getParamName() {

		return this.paramName;
	}
}
