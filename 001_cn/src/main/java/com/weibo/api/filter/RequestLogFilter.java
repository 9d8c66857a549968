/*
 * Builds one request-log record per resource call. The request filter drops any record left on
 * this thread, then fills in the time, the API name, the HTTP method and the parameters. The
 * response filter adds the status, the caller's source, uid and ip, then hands the record to
 * RequestLogger together with the configured escaper. Both getters return this same instance, so
 * the two halves share the thread's current record, and the request half must run first. The
 * response half clears the record in finally whether or not logging succeeded.
 */
package com.weibo.api.filter;

import cn.galvevio.api.commons.util.ApiLogger;

import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.weibo.api.annotations.RequestLog;
import com.weibo.api.annotations.RequestLogParameterEscaper;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.AuthResponse;
import com.weibo.api.auth.request.HttpServletAuthRequest;
import com.weibo.api.auth.util.IPUtils;
import com.weibo.api.servlet.RequestThreadLocal;
import com.weibo.api.util.JerseyUtils;
import com.weibo.api.util.requestlog.RequestLogRecord;
import com.weibo.api.util.requestlog.RequestLogger;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class RequestLogFilter implements ResourceFilter, ContainerRequestFilter, ContainerResponseFilter{

    private RequestLog accessLog;
    
    private RequestLogParameterEscaper escaper ;
    
    private String api;
    
    /**
     * The escaper is created by reflection from the annotation's escaper class; if that fails, the
     * error is logged and escaper stays null, and null is what later goes to doLog.
     */
    public RequestLogFilter(RequestLog accessLog, AbstractMethod am) {
        this.accessLog = accessLog;
        
        try {
            escaper = this.accessLog.escaper().newInstance();
        } catch (Exception e) {
            ApiLogger.error("init access log escaper error:" + this.accessLog.escaper().getName(), e);
        }
        
        // The API name is computed once here, because each filter instance is built for a single
        // resource method.
        api = JerseyUtils.getApi(am);
    }
    
    @Override
    public ContainerResponse filter(ContainerRequest request,
            ContainerResponse cResponse) {
        try {
            RequestLogRecord record = RequestLogger.getCurrRecord();
            AuthResponse authResponse = RequestThreadLocal.getAuthResponse();
            
            // When there is no auth response, ip falls back to the servlet request's real address,
            // uid to 0 and source to "none".
            String ip = authResponse == null ? IPUtils.getRealIpAddr(RequestThreadLocal.getRequest()) : authResponse.getIp();
            long uid = authResponse == null ? 0 : authResponse.getUid();
            String appkey = authResponse == null ? "none" : authResponse.getMblogAuth().getApp_key();
            
            record.setResponseStatus(cResponse.getStatus());
            record.setSource(appkey);
            record.setUid(uid);
            record.setIp(ip);
            
            // Any Throwable from building or writing the record is caught and logged, so the
            // response below is still returned.
            RequestLogger.doLog(escaper);
        } catch (Throwable t) {
            ApiLogger.error("RequestLogFilter.filter error:" + t.getMessage(), t);
        } finally{
            // Clearing here keeps this record from being picked up by the next request served on
            // the same thread.
            RequestLogger.clearCurrRecord();
        }
        
        return cResponse;
    }

    @Override
    public ContainerRequest filter(ContainerRequest request) {
        RequestLogger.clearCurrRecord();
        
        RequestLogRecord record = RequestLogger.getCurrRecord();
        record.setDate(new Date());
        record.setApi(api);
        record.setMethod(request.getMethod());

        HttpServletRequest httpRequest = RequestThreadLocal.getRequest();
        AuthRequest authRequest = new HttpServletAuthRequest(httpRequest);
        
        // Multipart requests take their parameters from the multipart map and all others from the
        // plain parameter map, so both kinds log their form fields.
        if(authRequest.isMultiPart()){
            record.setParameters(authRequest.getMultipartParameterMap());
        }else{
            record.setParameters(authRequest.getParameterMap());
        }
        
        return request;
    }

    @Override
    public ContainerRequestFilter getRequestFilter() {
        return this;
    }

    @Override
    public ContainerResponseFilter getResponseFilter() {
        return this;
    }
}
