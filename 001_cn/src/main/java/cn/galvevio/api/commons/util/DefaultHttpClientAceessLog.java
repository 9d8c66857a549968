/*
 * Writes one info line per HTTP request to the httpclient logger, prefixed by the request id when
 * present.
 */
package cn.galvevio.api.commons.util;

import org.apache.log4j.Logger;

/**
 * http客户端的访问日志，每个请求一行，写入log4j的httpclient日志：
 * 方法、url（不含查询参数）、状态码（未得到响应时为-1）、耗时（毫秒）、响应长度（字符数）。
 * 请求参数和响应内容不记录（可能含密码、cookie）。
 */
public class DefaultHttpClientAceessLog {

	private static final Logger log = Logger.getLogger("httpclient");

	public void access(String method, String url, int status, long costMillis, int length) {
		if (!log.isInfoEnabled()) {
			return;
		}
		String rid = ApiLogger.getRequestId();
		StringBuilder sb = new StringBuilder(128);
		if (rid != null) {
			sb.append('[').append(rid).append("] ");
		}
		int query = url == null ? -1 : url.indexOf('?');
		sb.append(method).append(' ').append(query < 0 ? url : url.substring(0, query)).append(' ').append(status).append(' ')
				.append(costMillis).append("ms ").append(length);
		log.info(sb);
	}
}
