/*
 * Turns any RuntimeException reaching Jersey into an error Response. toResponse first maps the
 * exception to a WeiboApiException carrying an ExcepFactor, then buildResponse formats it for the
 * request's API version, adds trace headers and writes two log lines. Request, auth and media-type
 * data come from RequestThreadLocal, and defaults fill in when no request is bound. Logging of
 * request headers depends on a switcher that is registered when the class loads.
 */
package com.weibo.api.jersey;

import cn.galvevio.api.commons.util.ApiLogger;

import com.sun.jersey.server.impl.model.HttpHelper;
import com.weibo.api.ApiEnv;
import com.weibo.api.ApiVersion;
import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;
import com.weibo.api.auth.AuthResponse;
import com.weibo.api.auth.util.IPUtils;
import com.weibo.api.motan.exception.MotanServiceException;
import com.weibo.api.servlet.RequestThreadLocal;
import com.weibo.api.util.RequestUtils;
import com.weibo.api.util.URLEncodeUtils;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Provider
@Component
public class WeiboExceptionMapper implements ExceptionMapper<RuntimeException> {
	/**
	 * Gets one space-separated line per error response: path, source, uid, ip, status, i/o mode
	 * and the version-specific error code.
	 */
	public static final Logger errorLog = Logger.getLogger("apierror");
	private static final Logger httpRequestHeaderLog = Logger.getLogger("http_request_header");
	/**
	 * Static and shared by every instance; it is consulted on each error to decide whether headers
	 * are logged.
	 */
	private static SwitcherManager switcherManager = SwitcherManagerFactoryLoader
			.getSwitcherManagerFactory().getSwitcherManager();
	
	@Override
	public Response toResponse(RuntimeException e) {
		// Already classified API errors go straight to buildResponse; every other type is first
		// mapped to a factor.
		if(e instanceof WeiboApiException){
			return buildResponse((WeiboApiException)e);
		}else if(e instanceof WebApplicationException){
			WebApplicationException appException = (WebApplicationException)e;
			// The wrapped Response's status picks the factor, and specific codes are tested before
			// the 4xx range, so 404, 405 and 415 never reach the generic branch. For example, 409
			// gives E_ILLEGAL_REQUEST, 503 gives E_SERVICE_UNAVAILABLE, and 500 falls through to
			// E_DEFAULT with its stack trace logged.
			int status = appException.getResponse().getStatus();
			if(status == 405){
				// MethodNotAllowedException
	    		return buildResponse(new WeiboApiException(ExcepFactor.E_METHOD_ERROR));
			}else if(status == 404){
				return buildResponse(new WeiboApiException(ExcepFactor.E_API_NOT_EXIST));
			}else if(status == 415) {
				// Puts the request's content type into the error message.
				MediaType type = HttpHelper.getContentType(RequestThreadLocal.getContainerRequest());
				return buildResponse(new WeiboApiException(ExcepFactor.E_UNSUPPORT_MEDIATYPE_ERROR, new Object[]{type}));
			}else if(status >= 400 && status < 500){
				ApiLogger.error("unknow WebApplicationException status:" + status);
				return buildResponse(new WeiboApiException(ExcepFactor.E_ILLEGAL_REQUEST));
			}else if(status == 503){
				return buildResponse(new WeiboApiException(ExcepFactor.E_SERVICE_UNAVAILABLE));
			}
			ApiLogger.error("500_ERROR-WebApplicationException status:" + appException.getResponse().getStatus() + ",msg:" + e.getMessage(), e);
			return buildResponse(new WeiboApiException(ExcepFactor.E_DEFAULT));
		}else if(e instanceof MotanServiceException){
			// RPC failures log only the message, without the stack trace.
			ApiLogger.error("RPC_ERROR:" + e.getMessage());
			return buildResponse(new WeiboApiException(ExcepFactor.E_RPC_ERROR));
		}
		// Any other runtime exception is unexpected, so it is logged with its stack trace and
		// answered with E_DEFAULT.
		ApiLogger.error("500_ERROR:" + e.getMessage(), e);
		return buildResponse(new WeiboApiException(ExcepFactor.E_DEFAULT));
	}
    
    /**
     * Works without a bound request, falling back to version V2, path UNKNOW and ip 0.0.0.0.
     */
    private Response buildResponse(WeiboApiException e){
    	String error = e.getMessage();
    	HttpServletRequest request = RequestThreadLocal.getRequest();
    	final ApiVersion version = request == null ? ApiVersion.V2 : RequestUtils.getVersion(request);
        // The HTTP status comes from the factor, not from the original exception or response.
        int status = e.getFactor().getStatus().getStatusCode();
    	String path = request == null ? "UNKNOW" : request.getRequestURI();
    	StringWriter w = new StringWriter();
    	try {
			version.formatException(e, path, w);
		} catch (IOException oe) {
			ApiLogger.error(oe);
		} 
        Response.ResponseBuilder builder = Response.status(status)
        	.entity(w.toString())
        	.type(RequestThreadLocal.getMediaType());

        Map<String, Object> traceHeaders = e.getTraceHeaders();
        // Entries with a null key or value are skipped; both the name and the value are
        // URL-encoded before becoming X-TRACE- headers.
        for (Map.Entry<String, Object> traceHeader : traceHeaders.entrySet()) {
            if (traceHeader.getKey() != null && traceHeader.getValue() != null) {
                builder.header("X-TRACE-" + URLEncodeUtils.encodeURL(traceHeader.getKey()), URLEncodeUtils.encodeURL(traceHeader.getValue().toString()));
            }
        }
        
        String ip = null;
        // uid stays 0 when there is no auth response; visitors are identified by the vid attribute
        // instead of a uid.
        long uid = 0;
        AuthResponse authResponse = RequestThreadLocal.getAuthResponse();
        if(authResponse != null){
        	ip = authResponse.getIp();
        	uid = authResponse.isVisitor() ? (Long)authResponse.getAttribute("vid") : authResponse.getUid();
        }
        // Uses the ip from authentication when it is present; otherwise the request's real address
        // is used.
        if(ip == null){
        	ip = request == null ? "0.0.0.0" : IPUtils.getRealIpAddr(request);
        }
        
        String source = null;
        if (null != request) {
            // A source attribute set earlier on the request wins over the source parameter; with
            // no request it stays null and logs as "null".
            source = (String)request.getAttribute("source");
            if(source == null){
            	source = request.getParameter("source");
            }
        }
        // The letter i marks intranet mode and o any other mode.
        String inner = ApiEnv.isIntranetMode() ? "i" : "o";
        errorLog.error(String.format("%s %s %s %s %s %s %s", path, source, uid, ip, status, inner, version.getErrorCode(e.getFactor())));
        // Adds the message, the request headers and the request id in key:value form, so one error
        // can be traced across logs.
        httpRequestHeaderLog.error(String.format("ip:%s,uri:%s,source:%s,http-status:%s,error-code:%s,uid:%s,msg:%s,%s,%s", ip, path, source, 
        		status, version.getErrorCode(e.getFactor()), uid,error, getRequestHeaders(request), ApiLogger.getRequestId()));
        
        return builder.build();
    }
	private static final String HTTP_REQUEST_HEADER_SWITCHER = "feature.cedrus.httpheader.log";
	
	/**
	 * Returns "header=" alone unless the switcher exists and is open; otherwise appends "name:
	 * value&" for each non-blank header name, with credential header values masked.
	 */
	private String getRequestHeaders(HttpServletRequest request) {
		// With no request, or with the switcher missing or closed, the result is just "header=".
		StringBuilder headerBuilder = new StringBuilder();
		headerBuilder.append("header=");
		if (request != null
				&& switcherManager.getSwitcher(HTTP_REQUEST_HEADER_SWITCHER) != null
				&& switcherManager.getSwitcher(HTTP_REQUEST_HEADER_SWITCHER)
						.isOpen()) {
			@SuppressWarnings("unchecked")
			Enumeration<String> enumeration = request.getHeaderNames();
			if (enumeration != null) {
				while (enumeration.hasMoreElements()) {
					String element = enumeration.nextElement();
					// Blank names are skipped and each entry ends with &; for example, headers
					// Host and Cookie give "header=Host: x&Cookie: ***&".
					if (StringUtils.isNotBlank(element)) {
						headerBuilder.append(element).append(": ")
								.append(isCredentialHeader(element) ? "***" : request.getHeader(element))
								.append("&");
					}
				}
			}
		}
		return headerBuilder.toString();
	}

	/**
	 * Names are compared case-insensitively, so a header sent as "cookie" is masked too.
	 */
	private static boolean isCredentialHeader(String name) {
		return "Authorization".equalsIgnoreCase(name)
				|| "Proxy-Authorization".equalsIgnoreCase(name)
				|| "Cookie".equalsIgnoreCase(name);
	}

	static {
		// Runs at class load, before any error is mapped, so the header switcher exists when
		// getRequestHeaders looks it up.
		switcherManager.registerSwitcher(HTTP_REQUEST_HEADER_SWITCHER, true);
	}
}
