package com.weibo.api.util;

import org.apache.log4j.Logger;

/**
 * 接口调用统计日志，一行：uri source uid ip 耗时 认证方式
 */
public class StatLogUtil {

	private static final Logger log = Logger.getLogger("api_stat");

	public static void log(String uri, String source, long uid, String ip, long cost, Object authedBy) {
		log.info(new StringBuilder(128).append(uri).append('\t').append(source).append('\t').append(uid).append('\t')
				.append(ip).append('\t').append(cost).append('\t').append(authedBy).toString());
	}
}
