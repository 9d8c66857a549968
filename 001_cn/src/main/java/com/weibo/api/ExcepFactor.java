/*
 * Each instance built through the full constructors puts its V2 code into a static map. Every
 * public constant here is therefore registered as the class initializes, in declaration order. The
 * code is computed rather than stored: 10000 plus the in-module number for module 0, otherwise
 * 20000 plus module times 100 plus that number. On a clash, the first instance stays in the map,
 * and both objects remain usable. Instances are immutable and supply the status, code and message
 * text that WeiboApiException uses.
 */
package com.weibo.api;

import cn.galvevio.api.commons.util.ApiLogger;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 错误码总控：每个错误由HTTP状态、错误码和中英文错误信息组成。
 * 
 * <pre>
 * V2错误码为5位：级别(1位) + 模块号(2位) + 模块内错误号errorCodeV4(2位)。
 *   系统级错误（本类的常量，模块号0）：1 00 xx，如10001
 *   服务级错误（各模块的子类，模块号1~99）：2 MM xx，如模块13的1号错误为21301
 * V1错误码（开放平台v3版错误码）由构造时给出，没有时为0，V1输出时改用V2错误码。
 * 同一错误码只应有一个错误：构造时登记，重复的错误码记warn日志。
 * 错误信息可带%s等格式参数，由WeiboApiException的参数填入；中文信息不做格式化。
 * </pre>
 */
public class ExcepFactor implements Serializable {

	private static final long serialVersionUID = -2813393813612741338L;

	/**
	 * 已登记的错误码，须在下面的常量之前创建
	 */
	private static final ConcurrentMap<Integer, ExcepFactor> REGISTERED_CODES = new ConcurrentHashMap<Integer, ExcepFactor>();

	private static final int SYSTEM_LEVEL = 10000;
	private static final int SERVICE_LEVEL = 20000;

	private static final String DEFAULT_ERROR_MSG = "system error!";
	private static final String DEFAULT_ERROR_MSG_CN = "系统错误!";

	// 系统级错误，错误号 1 - 99

	public static final ExcepFactor E_DEFAULT = new ExcepFactor(0, HttpStatus.INTERNAL_SERVER_ERROR, 1,
			DEFAULT_ERROR_MSG, DEFAULT_ERROR_MSG_CN);
	/**
	 * Example: 10000 + 0 × 100 + 2 gives code 10002.
	 */
	public static final ExcepFactor E_SERVICE_UNAVAILABLE = new ExcepFactor(0, HttpStatus.SERVICE_UNAVAILABLE, 2,
			"service unavailable!", "服务暂停!");
	public static final ExcepFactor E_RPC_ERROR = new ExcepFactor(0, HttpStatus.INTERNAL_SERVER_ERROR, 3,
			"remote service error!", "远程服务错误!");
	public static final ExcepFactor E_IP_LIMIT = new ExcepFactor(0, HttpStatus.FORBIDDEN, 4,
			"IP limit!", "IP限制，不能请求该资源!");
	public static final ExcepFactor E_PARAM_ERROR = new ExcepFactor(0, HttpStatus.BAD_REQUEST, 5,
			"param error, see doc for more info.", "参数错误，请参考API文档!");
	public static final ExcepFactor E_SOURCE_ERROR = new ExcepFactor(0, HttpStatus.BAD_REQUEST, 6,
			"source paramter(appkey) is missing!", "缺少source(appkey)参数!");
	/**
	 * %s is filled from WeiboApiException arguments, while the Chinese text has no placeholder.
	 */
	public static final ExcepFactor E_UNSUPPORT_MEDIATYPE_ERROR = new ExcepFactor(0, HttpStatus.UNSUPPORTED_MEDIA_TYPE, 7,
			"unsupport mediatype (%s)!", "不支持的MediaType!");
	public static final ExcepFactor E_ILLEGAL_REQUEST = new ExcepFactor(0, HttpStatus.BAD_REQUEST, 8,
			"illegal request!", "非法请求!");
	public static final ExcepFactor E_METHOD_ERROR = new ExcepFactor(0, HttpStatus.METHOD_NOT_ALLOWED, 9,
			"HTTP method is not suported for this request!", "请求的HTTP METHOD不支持!");
	public static final ExcepFactor E_API_NOT_EXIST = new ExcepFactor(0, HttpStatus.NOT_FOUND, 10,
			"request api not found!", "接口不存在!");
	public static final ExcepFactor E_PARAM_MISS_ERROR = new ExcepFactor(0, HttpStatus.BAD_REQUEST, 11,
			"miss required parameter (%s), see doc for more info.", "缺失必选参数，请参考API文档!");
	/**
	 * Three placeholders. getErrorMsg(Object...) with fewer arguments throws, while
	 * WeiboApiException formatting falls back to appending the arguments.
	 */
	public static final ExcepFactor E_PARAM_INVALID_ERROR = new ExcepFactor(0, HttpStatus.BAD_REQUEST, 12,
			"parameter (%s)'s value invalid, expect (%s), but get (%s), see doc for more info.", "参数值非法，请参考API文档!");
	public static final ExcepFactor E_IP_OUTOFLIMIT = new ExcepFactor(0, HttpStatus.FORBIDDEN, 13,
			"IP requests out of rate limit!", "IP请求频次超过上限!");
	public static final ExcepFactor E_USER_OUTOFLIMIT = new ExcepFactor(0, HttpStatus.FORBIDDEN, 14,
			"User requests out of rate limit!", "用户请求频次超过上限!");
	public static final ExcepFactor E_API_OUTOFLIMIT = new ExcepFactor(0, HttpStatus.FORBIDDEN, 15,
			"User requests for (%s) out of rate limit!", "用户请求该接口的频次超过上限!");
	public static final ExcepFactor E_APPRES_OUTOFLIMIT = new ExcepFactor(0, HttpStatus.FORBIDDEN, 16,
			"App requests for the resource out of rate limit!", "应用对该资源的请求频次超过上限!");
	public static final ExcepFactor E_APP_API_LIMIT = new ExcepFactor(0, HttpStatus.FORBIDDEN, 17,
			"App's permission denied for this api!", "应用无权访问该接口!");
	public static final ExcepFactor E_NODE_PERMISSION = new ExcepFactor(0, HttpStatus.FORBIDDEN, 18,
			"permission denied, the user is not owner or manager of the node!", "当前用户不是该节点的所有者或管理者!");
	public static final ExcepFactor E_USER_NOTOPEN = new ExcepFactor(0, HttpStatus.FORBIDDEN, 19,
			"the user has not opened the service!", "用户尚未开通服务!");
	public static final ExcepFactor E_USER_NOTEXIST = new ExcepFactor(0, HttpStatus.BAD_REQUEST, 20,
			"User does not exists!", "用户不存在!");
	public static final ExcepFactor E_INPUT_IDS_LIMIT = new ExcepFactor(0, HttpStatus.BAD_REQUEST, 21,
			"ids out of limit!", "ids参数个数超过上限!");
	public static final ExcepFactor E_INPUT_SAFE_MINUS1 = new ExcepFactor(0, HttpStatus.BAD_REQUEST, 22,
			"illegal input!", "输入内容不合法!");
	public static final ExcepFactor E_SINA = new ExcepFactor(0, HttpStatus.INTERNAL_SERVER_ERROR, 23,
			"inner service error!", "内部服务错误!");
	public static final ExcepFactor E_SINA_PARAM_ERROR = new ExcepFactor(0, HttpStatus.BAD_REQUEST, 24,
			"inner service param error!", "内部服务参数错误!");
	public static final ExcepFactor E_INPUT_TEXT_300 = new ExcepFactor(0, HttpStatus.BAD_REQUEST, 25,
			"text too long, please input text less than 300 characters!", "输入文字太长，请确认不超过300个字符!");
	public static final ExcepFactor E_INPUT_TEXT_10000 = new ExcepFactor(0, HttpStatus.BAD_REQUEST, 26,
			"text too long, please input text less than 10000 characters!", "输入文字太长，请确认不超过10000个字符!");

	private final int module;
	private final HttpStatus status;
	/**
	 * Returned by getErrorCodeV1; it is 0 when the five-argument constructor is used.
	 */
	private final int errorCodeV3;
	/**
	 * Values of 100 or more spill into the next module's range. Example: module 13 with number 100
	 * gives 21400, the same code as module 14 with number 0.
	 */
	private final int errorCodeV4;
	private final String errorMsg;
	private final String errorMsgCn;

	/**
	 * 未编号的错误，取系统错误的状态和信息，不登记错误码
	 */
	protected ExcepFactor() {
		// This instance is not registered, so it never raises a duplicate warning even though its
		// code equals E_DEFAULT's 10001.
		this.module = 0;
		this.status = HttpStatus.INTERNAL_SERVER_ERROR;
		this.errorCodeV3 = 0;
		this.errorCodeV4 = 1;
		this.errorMsg = DEFAULT_ERROR_MSG;
		this.errorMsgCn = DEFAULT_ERROR_MSG_CN;
	}

	/**
	 * @param module 模块号，0为系统级
	 * @param status http状态
	 * @param errorCodeV4 模块内错误号
	 * @param errorMsg 错误消息，英文
	 * @param errorMsgCn 错误消息，中文
	 */
	protected ExcepFactor(int module, HttpStatus status, int errorCodeV4, String errorMsg, String errorMsgCn) {
		// Passes V1 code 0, so registration happens in the six-argument constructor.
		this(module, status, 0, errorCodeV4, errorMsg, errorMsgCn);
	}

	/**
	 * @param errorCodeV3 开放平台v3版错误码，即V1接口的错误码
	 */
	protected ExcepFactor(int module, HttpStatus status, int errorCodeV3, int errorCodeV4, String errorMsg,
			String errorMsgCn) {
		this.module = module;
		this.status = status;
		this.errorCodeV3 = errorCodeV3;
		this.errorCodeV4 = errorCodeV4;
		this.errorMsg = errorMsg;
		this.errorMsgCn = errorMsgCn;

		// Runs after every field is set, because the warning's toString reads them. putIfAbsent
		// returns the earlier instance on a clash, and that instance stays registered.
		ExcepFactor registered = REGISTERED_CODES.putIfAbsent(getErrorCodeV2(), this);
		if (registered != null) {
			ApiLogger.warn("ExcepFactor duplicate error code " + getErrorCodeV2() + ": " + this + " and " + registered);
		}
	}

	/**
	 * 完整错误码，同V2错误码
	 */
	public int getErrorCode() {
		return getErrorCodeV2();
	}

	/**
	 * V1接口的错误码，没有时为0
	 */
	public int getErrorCodeV1() {
		return errorCodeV3;
	}

	public int getErrorCodeV2() {
		// Example: module 0 with number 12 gives 10012, and module 7 with number 30 gives 20730.
		return (module == 0 ? SYSTEM_LEVEL : SERVICE_LEVEL) + module * 100 + errorCodeV4;
	}

	public HttpStatus getStatus() {
		return status;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * The message with its placeholders filled from params, in order.
	 */
	public String getErrorMsg(Object... params) {
		// Mismatched params throw an IllegalFormatException subclass, with no fallback in this
		// method.
		return String.format(errorMsg, params);
	}

	public String getErrorMsgCn() {
		return errorMsgCn;
	}

	@Override
	public String toString() {
		// A null status passed to a constructor makes this line throw NullPointerException.
		return getClass().getSimpleName() + "[status=" + status.getStatusCode() + ", code=" + getErrorCodeV2()
				+ ", codeV1=" + errorCodeV3 + ", msg=" + errorMsg + ", msgCn=" + errorMsgCn + "]";
	}
}
