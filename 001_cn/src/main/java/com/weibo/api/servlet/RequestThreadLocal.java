/*
 * Keeps per-request state in static thread-locals so code anywhere on the request thread can read
 * the servlet request, auth data, media type, serialization context, JSONP callback and error
 * number without passing them along. As a filter, before starts the timing monitor, stores the
 * request and opens a trace context. After clears the request-scoped slots, ends the monitor and
 * finishes the trace. Server threads are reused, so after must pair with each before, or values
 * would be visible to the next request on that thread.
 */
package com.weibo.api.servlet;

import cn.galvevio.api.commons.thead.RequestTraceContext;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;

import com.sun.jersey.spi.container.ContainerRequest;
import com.weibo.api.auth.AuthResponse;
import com.weibo.api.core.model.AuthUser;
import com.weibo.api.core.service.MblogAuth;
import com.weibo.api.serialization.SerializationContext;
import com.weibo.api.util.TraceUtils;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;

public class RequestThreadLocal implements WeiboServletFilter{
	private static final ThreadLocal<HttpServletRequest> requestLocal = new ThreadLocal<HttpServletRequest>();
	private static final ThreadLocal<ContainerRequest> containerRequestLocal = new ThreadLocal<ContainerRequest>();
	private static final ThreadLocal<AuthUser> authUserLocal = new ThreadLocal<AuthUser>();
	private static final ThreadLocal<MblogAuth> mblogAuthLocal = new ThreadLocal<MblogAuth>();
	private static final ThreadLocal<AuthResponse> authResponseLocal = new ThreadLocal<AuthResponse>();
	private static final ThreadLocal<MediaType> mediaTypeLocal = new ThreadLocal<MediaType>();
	private static final ThreadLocal<Boolean> updateCachedRequestLocal = new ThreadLocal<Boolean>();
	/**
	 * Built lazily on the first get in each thread, so getSerializationContext never returns null;
	 * after remove, the next get builds a fresh one.
	 */
	private static final ThreadLocal<SerializationContext> serializationContextLocal = new ThreadLocal<SerializationContext>(){
		@Override
        protected SerializationContext initialValue(){
			return new SerializationContext();
	    }
	};
	
	private static ThreadLocal<String> jsonpCallback = new ThreadLocal<String>();
	
	/**
	 * Timestamp list returned by the monitor's start. Null means no monitor is running on this
	 * thread, which mark and end both check.
	 */
	private final static ThreadLocal<LinkedList<Long>> monitorLocal = new ThreadLocal<LinkedList<Long>>();
	
	public static ThreadLocal<Integer> errnoThreadLocal = new ThreadLocal<Integer>();
	
	/**
	 * Read by endStasticsMonitor(String), where unset means false. After does not clear it, so a
	 * value stays on the thread across requests.
	 */
	public static ThreadLocal<Boolean> monitorThreadLocal = new ThreadLocal<Boolean>();
	
	public static void setMonitorDebug(boolean enable){
		monitorThreadLocal.set(enable);
	}
	
	public static  Integer getErrno(){
		return errnoThreadLocal.get();
	}
	
	public static void setErrno(Integer errno){
		errnoThreadLocal.set(errno);
	}
	
	public static HttpServletRequest getRequest(){
		return requestLocal.get();
	}
	public static void setRequest(HttpServletRequest request){
		if(TraceUtils.isTraceEnable()){
			TraceUtils.trace("RequestThreadLocal.setRequest");
		}
		requestLocal.set(request);
	}
	
	public static AuthUser getAuthUser(){
		return authUserLocal.get();
	}
	
	public static void setAuthUser(AuthUser user){
		if(TraceUtils.isTraceEnable()){
			TraceUtils.trace("RequestThreadLocal.setAuthUser user:"+user);
		}
		authUserLocal.set(user);
	}
	
	public static AuthResponse getAuthResponse(){
		return authResponseLocal.get();
	}
	
	/**
	 * Also copies app id, app key, uid and original source into the current trace context when
	 * both it and authResponse exist. Passing null only clears the slot.
	 */
	public static void setAuthResponse(AuthResponse authResponse){
		authResponseLocal.set(authResponse);
		
		RequestTraceContext requestContext = RequestTraceContext.get();
		if(authResponse!=null && requestContext!=null){
			// A non-null authResponse is expected to carry an MblogAuth here.
			requestContext.setAppId(authResponse.getMblogAuth().getApp_id());
			requestContext.setAppKey(authResponse.getMblogAuth().getApp_key());
			requestContext.setUid(authResponse.getUid());
			requestContext.setOriginalSource((String)authResponse.getAttribute("original_source"));
		}
	}
	
	public static MediaType getMediaType(){
		return mediaTypeLocal.get();
	}
	
	public static void setMediaType(MediaType mediaType){
		if(TraceUtils.isTraceEnable()){
			TraceUtils.trace("RequestThreadLocal.setMediaType mediaType:"+mediaType);
		}
		mediaTypeLocal.set(mediaType);
	}
	
	public static SerializationContext getSerializationContext(){
		return serializationContextLocal.get();
	}
	
	public static void removeSerializationContext(){
		if(TraceUtils.isTraceEnable()){
			TraceUtils.trace("RequestThreadLocal.removeSerializationContext");
		}
		serializationContextLocal.remove();
	}
	
	public static void setMblogAuth(MblogAuth mblogAuth){
		if(TraceUtils.isTraceEnable()){
			TraceUtils.trace("RequestThreadLocal.setMblogAuth mblogAuth:"+mblogAuth);
		}
		mblogAuthLocal.set(mblogAuth);
	}
	
	public static MblogAuth getMblogAuth(){
		return mblogAuthLocal.get();
	}
	
	public static ContainerRequest getContainerRequest(){
		return containerRequestLocal.get();
	}
	
	public static void setContainerRequest(ContainerRequest containerRequest){
		containerRequestLocal.set(containerRequest);
	}
	
	
	public static void startStasticsMonitor() {
		LinkedList<Long> l = UseTimeStasticsMonitor.webCommonMonitor.start(null,
				false);
		monitorLocal.set(l);
	}
	
	/**
	 * Records an intermediate timestamp. Without a prior start it only logs a warning.
	 */
	public static void markStasticsMonitor() {
		LinkedList<Long> l = monitorLocal.get();
		if (l == null) {
			ApiLogger.warn("please call startStasticsMonitor first. ");
			return;
		} else {
			UseTimeStasticsMonitor.webCommonMonitor.mark(l, false);
			return;
		}
	}

	public static void endStasticsMonitor(String url) {
		Boolean enableLog = monitorThreadLocal.get();
		endStasticsMonitor(url, enableLog==null?false:enableLog);
	}
	
	/**
	 * Reports the elapsed times for url and then drops the list.
	 */
	public static void endStasticsMonitor(String url,boolean enableLog) {
		LinkedList<Long> l = monitorLocal.get();
		if (l == null) {
			ApiLogger.warn("please call startStasticsMonitor first. ");
			return;
		} else {
			// An empty list reports nothing and is left in place.
			if (l.size() == 0) {
				return;
			}
			UseTimeStasticsMonitor.webCommonMonitor.end(l, url, enableLog,
					false, 500);
			// Clearing the list means a second end call on this thread only warns instead of
			// reporting twice.
			monitorLocal.set(null);
			return ;
		}
	}
	
	public static String getJsonpCallback() {
		return jsonpCallback.get();
	}

	public static void setJsonpCallback(String callback) {
		jsonpCallback.set(callback);
	}
	
	/**
	 * Unboxes the stored Boolean. Before and after both set it to false, so it is non-null between
	 * them.
	 */
	public static boolean getUpdateCachedRequestLocal() {
		return updateCachedRequestLocal.get();
	}

	public static void setUpdateCachedRequestLocal(Boolean cachedRequestLocalTmp) {
		updateCachedRequestLocal.set(cachedRequestLocalTmp);
	}
	
	/**
	 * The monitor starts first so its timing covers the rest of this setup.
	 */
	public void before(HttpServletRequest request){
		//性能监测
		RequestThreadLocal.startStasticsMonitor();
		
		setRequest(request);
		setUpdateCachedRequestLocal(false);
		//调用链跟踪
		if(request.getParameter("rid")!=null){
			RequestTraceContext.init(request.getRequestURI(),request.getParameter("rid"));
		}else{
			RequestTraceContext.init(request.getRequestURI());
		}
		if(request.getParameter("spr")!=null){
			// Relies on the context that init created just above.
			RequestTraceContext requestContext = RequestTraceContext.get();
			requestContext.setSpr(request.getParameter("spr"));
		}
	}
	
	/**
	 * Request, auth, media type and callback slots are set to null, while the serialization
	 * context is removed so a later get builds a new one. The monitor is then ended with this
	 * request's URI, and the trace is finished last.
	 */
	public void after(HttpServletRequest request){
		RequestThreadLocal.setRequest(null);
		RequestThreadLocal.setContainerRequest(null);
		RequestThreadLocal.setAuthUser(null);
		RequestThreadLocal.setMblogAuth(null);
		RequestThreadLocal.setMediaType(null);
		RequestThreadLocal.setAuthResponse(null);
		RequestThreadLocal.removeSerializationContext();
		
		//性能监测
		RequestThreadLocal.endStasticsMonitor(request.getRequestURI());
	
		RequestThreadLocal.setErrno(null);
		
		RequestThreadLocal.setJsonpCallback(null);
		RequestThreadLocal.setUpdateCachedRequestLocal(false);
		
		//调用链跟踪
		RequestTraceContext.finish();
	}
	
}
