/*
 * Signals an invalid request parameter under the parameter-invalid factor, passing name,
 * description and received value as message arguments and also keeping them for the getters.
 */
package com.weibo.api;

public class ParameterInvalidException extends MblogException {

	private String paramName;
	private String paramDesc;
	private String realValue;

	private static final long serialVersionUID = 2741783563005398574L;

	public ParameterInvalidException(String paramName, String paramDesc, String realValue) {
		super(ExcepFactor.E_PARAM_INVALID_ERROR, new Object[] { paramName, paramDesc, realValue });
		this.paramName = paramName;
		this.paramDesc = paramDesc;
		this.realValue = realValue;
	}


	public String getParamName() {

		return this.paramName;
	}


	public String getParamDesc() {

		return this.paramDesc;
	}


	public String getRealValue() {

		return this.realValue;
	}
}
