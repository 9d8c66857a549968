/*
 * init creates the context only when none exists. Being synchronized, repeated or concurrent calls
 * build one context per loaded class. The volatile field lets other threads read the context once
 * it is set.
 */
package com.weibo.api.directmessage.storm.proc.util;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 私信实时处理的初始化：每个worker进程只加载一次Spring配置(dmProc.xml)，各bolt从中取所依赖的服务。
 */
public class DmProcInit {

	public static final String CONFIG = "dmProc.xml";

	public static volatile ClassPathXmlApplicationContext springContext;

	public static synchronized void init() {
		if (springContext == null) {
			springContext = new ClassPathXmlApplicationContext(CONFIG);
		}
	}
}
