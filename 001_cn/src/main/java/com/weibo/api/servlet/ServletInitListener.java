/*
 * Single no-argument init hook for servlet startup work.
 */
package com.weibo.api.servlet;

/**
 * 在servlet启动的时候运行
 * 方法必须是零参的调用
 */
public interface ServletInitListener {
	public void init();
}
