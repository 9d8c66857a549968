/*
 * Holds one list query: a biz type, a template, SQL text, parameters, a filter and a range number,
 * all fixed at construction. It also has response and responseCountLen slots, which start as null
 * and 0 and change only through their setters.
 */
package com.weibo.api.andes.mysql.service;

import cn.galvevio.api.data.dao.util.JdbcTemplate;

import com.weibo.api.andes.filter.FilterImpl;
import com.weibo.api.andes.model.IDValues;

import java.util.Arrays;
import java.util.List;

public class ListQueryCall {
	private String bizType;
	private JdbcTemplate jt;
	private String sql;
	private Object[] params;
	private FilterImpl filter;
	private List<IDValues> response;
	private int responseCountLen;
	private int rangeNo;

	public ListQueryCall(String bizType, JdbcTemplate jt, String sql, Object[] params, FilterImpl filter, int rangeNo) {
		this.bizType = bizType;
		this.jt = jt;
		this.sql = sql;
		this.params = params;
		this.filter = filter;
		this.rangeNo = rangeNo;
	}

	public String getBizType() {
		return bizType;
	}

	public JdbcTemplate getJt() {
		return jt;
	}

	public String getSql() {
		return sql;
	}

	public Object[] getParams() {
		return params;
	}

	public FilterImpl getFilter() {
		return filter;
	}

	public List<IDValues> getResponse() {
		return response;
	}

	public void setResponse(List<IDValues> response) {
		this.response = response;
	}

	public int getResponseCountLen() {
		return responseCountLen;
	}

	public void setResponseCountLen(int responseCountLen) {
		this.responseCountLen = responseCountLen;
	}

	public int getRangeNo() {
		return rangeNo;
	}

	public String getParamsStr() {
		return Arrays.toString(params);
	}

	/**
	 * Joins biz type, SQL, the Arrays.toString form of params and the range number with no
	 * separator. For example, biz type "a", SQL "s", params {1} and range 2 give "as[1]2".
	 */
	public String getKey() {
		return bizType + getSql() + getParamsStr() + rangeNo;
	}

}
