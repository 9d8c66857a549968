/*
 * Every public constructor funnels into one private constructor. That constructor picks the
 * message, keeps the factor and records the current request id under key rid when one is set. The
 * factor still supplies status and code, even when the message replaces its text. Formatting with
 * arguments goes through format, which never throws on a mismatch.
 */
package com.weibo.api;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

/**
 * 接口异常：由ExcepFactor给出HTTP状态和错误码，异常信息默认取ExcepFactor的错误信息。
 * 构造时记下当前请求的rid，输出错误时作为X-TRACE-头返回。
 */
public class WeiboApiException extends RuntimeException {

	private static final long serialVersionUID = 5760370436284437297L;

	private final ExcepFactor factor;

	/**
	 * Filled once in the constructor; getTraceHeaders returns this same mutable map.
	 */
	private final Map<String, Object> traceHeaders = new HashMap<String, Object>();

	public WeiboApiException() {
		this(ExcepFactor.E_DEFAULT);
	}

	public WeiboApiException(ExcepFactor factor) {
		this(factor, factor.getErrorMsg(), null);
	}

	/**
	 * @param message 替代ExcepFactor错误信息的具体信息，错误码仍由factor给出
	 */
	public WeiboApiException(ExcepFactor factor, String message) {
		this(factor, message, null);
	}

	/**
	 * @param args 填入ExcepFactor错误信息中的格式参数
	 */
	public WeiboApiException(ExcepFactor factor, Object[] args) {
		this(factor, format(factor.getErrorMsg(), args), null);
	}

	public WeiboApiException(String message) {
		this(ExcepFactor.E_DEFAULT, message, null);
	}

	public WeiboApiException(Exception cause) {
		// The code is E_DEFAULT's. If cause has no message, the exception falls back to
		// E_DEFAULT's text.
		this(ExcepFactor.E_DEFAULT, cause.getMessage(), cause);
	}

	/**
	 * 没有具体信息时取factor的错误信息
	 */
	private WeiboApiException(ExcepFactor factor, String message, Throwable cause) {
		super(message != null ? message : factor.getErrorMsg(), cause);
		this.factor = factor;
		String requestId = ApiLogger.getRequestId();
		if (requestId != null) {
			traceHeaders.put("rid", requestId);
		}
	}

	public ExcepFactor getFactor() {
		return factor;
	}

	public Map<String, Object> getTraceHeaders() {
		return traceHeaders;
	}

	/**
	 * 参数与格式不符时保留原信息，并在后面附上参数
	 */
	private static String format(String message, Object... args) {
		// Without arguments the template is returned unformatted, so a literal % in it survives.
		if (message == null || args == null || args.length == 0) {
			return message;
		}
		try {
			return String.format(message, args);
		} catch (IllegalFormatException e) {
			// Example: a three-placeholder template with the single argument a throws, so the
			// result is the raw template followed by a space and a.
			ApiLogger.warn("WeiboApiException format error message:" + message + ", " + e);
			StringBuilder sb = new StringBuilder(message);
			for (Object arg : args) {
				sb.append(' ').append(arg);
			}
			return sb.toString();
		}
	}
}
