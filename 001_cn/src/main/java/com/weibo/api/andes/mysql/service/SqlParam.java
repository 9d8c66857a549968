/*
 * Pairs a SQL string with its positional parameters; both fields are public, and SqlUtil rewrites
 * them directly.
 */
package com.weibo.api.andes.mysql.service;

import java.util.Arrays;

public class SqlParam{
	public String sql;
	public Object[] params;
	
	public SqlParam(String sql, Object[] params) {
		this.sql = sql;
		this.params = params;
	}
	
	public void addParams(Object p) {
		// Each add allocates a new, longer array and copies the old entries first, so parameters
		// stay in the order they were added.
		Object[] newParams = new Object[params.length + 1];
		System.arraycopy(params, 0, newParams, 0, params.length);
		newParams[params.length] = p;
		params = newParams;
	}
	
	public void addParams(Object[] ps) {
		Object[] newParams = new Object[params.length + ps.length];
		System.arraycopy(params, 0, newParams, 0, params.length);
	    System.arraycopy(ps, 0, newParams, params.length, ps.length);
	    params = newParams;
	}

	@Override
	public String toString() {
		return "SqlParam [sql=" + sql + ", params=" + Arrays.toString(params) + "]";
	}
	/**
	 * Wraps Arrays.toString in one more pair of brackets, so {1, 2} becomes "[[1, 2]]".
	 */
	public String getParams() {
		return "[" + Arrays.toString(params) + "]";
	}

}
