/*
 * Jersey resource filter that writes one statistics log entry per request. The request phase
 * clears the current StatLogger record. The response phase fills that record from the StatLog
 * annotation, the auth result held in RequestThreadLocal and the HTTP status, then emits it and
 * clears it again.
 */
package com.weibo.api.filter;

import cn.galvevio.api.commons.util.ApiLogger;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.weibo.api.annotations.StatLog;
import com.weibo.api.auth.AuthResponse;
import com.weibo.api.auth.util.IPUtils;
import com.weibo.api.servlet.RequestThreadLocal;
import com.weibo.api.util.statlog.LogRecord;
import com.weibo.api.util.statlog.StatLogger;

/**
 * 行为日志过滤器
 *
 */
public class ActionLogFilter implements ResourceFilter, ContainerRequestFilter, ContainerResponseFilter {

    private StatLog statLog;
    
    public ActionLogFilter(StatLog statLog) {
        this.statLog = statLog;
    }
    

    @Override
    public ContainerResponse filter(ContainerRequest request, ContainerResponse cResponse) {
        try {
            LogRecord record = StatLogger.getCurrRecord();
            AuthResponse response = RequestThreadLocal.getAuthResponse();
            // With no stored auth response, the IP comes from the raw servlet request instead.
            String ip = response == null ? IPUtils.getRealIpAddr(RequestThreadLocal.getRequest()) : response.getIp();
            
            // 覆盖record信息，确保信息正确
            record.setId(statLog.id());
            record.setIp(ip);
            // A uid already set on the record wins; only a null or non-positive uid is replaced,
            // and with no auth response it becomes null.
            if (record.getUid() == null || record.getUid() <= 0L) {
                record.setUid(response == null ? null : Long.valueOf(response.getUid()));
            }
            record.setSource(response == null ? null : Integer.valueOf(response.getMblogAuth().getApp_id()));
            // Only status exactly 200 counts as success, so 201 or 204 record 0.
            record.setOpResult(cResponse.getStatus() == 200 ? 1 : 0);
            
            StatLogger.doLog();
        } catch (Throwable t) {
            ApiLogger.error("ActionLogFilter.filter error:" + t.getMessage(), t);
            return cResponse;
        } finally {
            StatLogger.clearCurrRecord();
        }
        return cResponse;
    }

    @Override
    public ContainerRequest filter(ContainerRequest request) {
        // 清空record中已存在的日志信息
        StatLogger.clearCurrRecord();
        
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
