package com.weibo.api.util.requestlog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import com.weibo.api.annotations.RequestLogParameterEscaper;

/**
 * 一次接口请求的日志记录
 */
public class RequestLogRecord {

	private Date date;
	private String api;
	private String method;
	private Map<String, String[]> parameters;
	private int responseStatus;
	private String source;
	private long uid;
	private String ip;

	/**
	 * 一行：时间 接口 方法 状态码 source uid ip 参数(key=value&...)，参数值经escaper处理
	 */
	public String format(RequestLogParameterEscaper escaper) {
		StringBuilder sb = new StringBuilder(256);
		sb.append(date == null ? "-" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)).append('\t')
				.append(api).append('\t').append(method).append('\t').append(responseStatus).append('\t')
				.append(source).append('\t').append(uid).append('\t').append(ip).append('\t');
		if (parameters != null) {
			boolean first = true;
			for (Map.Entry<String, String[]> e : parameters.entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				for (String v : e.getValue()) {
					if (!first) {
						sb.append('&');
					}
					first = false;
					sb.append(e.getKey()).append('=').append(escaper == null ? v : escaper.escape(e.getKey(), v));
				}
			}
		}
		return sb.toString();
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setApi(String api) {
		this.api = api;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setParameters(Map<String, String[]> parameters) {
		this.parameters = parameters;
	}

	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
