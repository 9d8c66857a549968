/*
 * Holds per-request trace data in a ThreadLocal: init creates a fresh context for the current
 * thread, the setters fill it during the request, static get returns it and finish removes it.
 * isMAPI and isPC classify the current request from its spr value.
 */
package cn.galvevio.api.commons.thead;

import java.util.UUID;

/**
 * 调用链跟踪：当前线程所处理请求的上下文。
 * 
 * <pre>
 * RequestThreadLocal在请求开始时init（带上调用方传来的rid，没有则新建一个），在请求结束时finish；
 * 认证后写入app、uid等信息，业务代码用get()读取（请求之外为null）。
 * </pre>
 */
public class RequestTraceContext {

	private static final ThreadLocal<RequestTraceContext> current = new ThreadLocal<RequestTraceContext>();

	private final String requestId;
	private String spr;
	private int appId;
	private String appKey;
	private long uid;
	private String originalSource;
	private String ip;
	private long userIp;
	private long visitorVid;
	private int exposureType;

	private RequestTraceContext(String requestId) {
		this.requestId = requestId;
	}

	public static void init(String uri) {
		// The request id is a random UUID with its hyphens removed, which leaves 32 hex
		// characters.
		init(uri, UUID.randomUUID().toString().replace("-", ""));
	}

	public static void init(String uri, String requestId) {
		current.set(new RequestTraceContext(requestId));
	}

	public static RequestTraceContext get() {
		return current.get();
	}

	public static void finish() {
		// Removing the entry keeps a pooled thread from carrying this request's context into the
		// next request it serves.
		current.remove();
	}

	/**
	 * 手机客户端的请求：带有spr，且spr里有客户端来源（from）。
	 */
	public static boolean isMAPI() {
		RequestTraceContext context = get();
		// Any spr that contains the text from counts, wherever it appears; a null context or a
		// null spr gives false.
		return context != null && context.spr != null && context.spr.contains("from");
	}

	/**
	 * PC端的请求：在请求之中，且不是手机客户端的请求。
	 */
	public static boolean isPC() {
		// Outside a request get() is null, so isPC and isMAPI are both false.
		return get() != null && !isMAPI();
	}

	public String getRequestId() {
		return requestId;
	}

	public String getSpr() {
		return spr;
	}

	public void setSpr(String spr) {
		this.spr = spr;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getOriginalSource() {
		return originalSource;
	}

	public void setOriginalSource(String originalSource) {
		this.originalSource = originalSource;
	}

	public String getIp() {
		return ip;
	}

	public long getUserIp() {
		return userIp;
	}

	public long getVisitorVid() {
		return visitorVid;
	}

	public int getExposureType() {
		return exposureType;
	}
}
