/*
 * Single membership check over a set of values of one type.
 */
package com.weibo.api.tauth2.service;

public interface Tauth2DataManage<T> {

	public boolean isContains(T t);
}
