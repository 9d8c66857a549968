/*
 * Authentication plug-in that accepts an Authorization header of the form "Token <base64 of
 * uid:digest>" and resolves it to a user id. checkCanAuth claims the request, and doAuth decodes
 * the header through parseTAuthHeader. doAuth then verifies the digest against the request's
 * source appkey through TAuthService and applies checkTAuthPermision and the proxy_source
 * substitution. While the passSwitcher feature switch is open, the uid is returned without any
 * token or permission check. Non-GET requests to the path groups in tAuthLimitedApis need the
 * source on the tauth_limit_api whitelist and are logged with their parameters through tauthLog.
 */
package com.weibo.api.auth.spi.tauth;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.ApiEnv;
import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;
import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.spi.AbstractAuthSpi;
import com.weibo.api.auth.util.AuthUtils;
import com.weibo.api.auth.whitelist.WhiteListService;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Component;

@Component("TAuthSpi")
public class TAuthSpi extends AbstractAuthSpi {
	/**
	 * checkCanAuth compares this prefix ignoring case; doAuth requires the exact case and
	 * otherwise throws E_USER_AUTHFAIL.
	 */
	public static final String TAUTH_HEADER_PREFIX = "Token" ;
	public static final String SPI_NAME = "TAuth";
	public static final String TAUTH_PERMISION_CHECK_SKIP_KEY = "tauth_permision_check_skip";
	public static final String tauthSwitcherName = "feature.auth.tauth.authpass";
	public static final String ORIGINAL_SOURCE = "original_source";
	private static Logger tauthlog = Logger.getLogger("tauth_log");
	private TAuthService tauthService ;
	private WhiteListService whiteListService;
	/**
	 * API paths minus their last segment; non-GET calls under these need the tauth_limit_api
	 * whitelist.
	 */
	private static final Set<String> tAuthLimitedApis = new HashSet<String>();
	static{
		tAuthLimitedApis.add("/statuses");
		tAuthLimitedApis.add("/friendships");
		tAuthLimitedApis.add("/account");
		tAuthLimitedApis.add("/comments");
		tAuthLimitedApis.add("/tags");
		tAuthLimitedApis.add("/blocks");
		tAuthLimitedApis.add("/direct_messages");
		tAuthLimitedApis.add("/users");
	}
	/**
	 * Registered with default false; while open, doAuth accepts any header with a nonzero uid.
	 */
	private static Switcher passSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
			.getSwitcherManager().registerSwitcher(tauthSwitcherName, false);

	public TAuthSpi() {
		// The flag passed to the parent is true unless the auth.checkuser property is set to
		// something other than "true".
		super("true".equals(ApiEnv.getProperty("auth.checkuser", "true")));
	}
	@Resource
	@Required
	public void setTauthService(TAuthService tauthService) {
		this.tauthService = tauthService;
	}
	

	@Resource
	public void setWhiteListService(WhiteListService whiteListService) {
		this.whiteListService = whiteListService;
	}
	
	@Override
	public String getName(){
		return SPI_NAME;
	}

	@Override
	protected boolean checkCanAuth(AuthRequest request) {
		String authString = request.getHeader("Authorization");
		boolean result = false;
		if (!StringUtils.isBlank(authString)
				&& authString.toLowerCase().startsWith(TAUTH_HEADER_PREFIX.toLowerCase())) {
			result = true;
		}
		return result;
	}

	/**
	 * Skips the prefix and the following space, base64-decodes the rest as UTF-8 and splits on
	 * ':'. The colon must not be first, and "42:" splits into one element and is rejected; extra
	 * colons give more than two elements, of which callers use the first two.
	 */
	static String[] parseTAuthHeader(String authHeader) {
		String base64 = null;
		String userpass = null;
		try {
			base64 = authHeader.substring(TAUTH_HEADER_PREFIX.length() + 1);
			userpass = new String(Base64.decodeBase64(base64.getBytes()),
					"UTF-8");
		} catch (Exception e) {
			ApiLogger.warn("403 T Auth error decode base64 " + e.getMessage()
					+ " base64 " + authHeader);
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL);
		}
		if (userpass == null || userpass.indexOf(":") <= 0) {
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,
					"invalid tauth token string:" + userpass);
		}
		String[] strs = userpass.split(":");
		if (strs.length < 2) {
			ApiLogger.warn("403 t auth error: right " + userpass);
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,
					"invalid tauth token string:" + userpass);
		}
		return strs;
	}

	@Override
	protected long doAuth(AuthRequest request) {
		String authString = request.getHeader("Authorization");
		if (authString != null && authString.startsWith(TAUTH_HEADER_PREFIX)) {
			String[] strs = parseTAuthHeader(authString);
			// Non-numeric and zero uids both become 0 and are rejected.
			long uid = NumberUtils.toLong(strs[0], 0);
			if (uid == 0)
				throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,
						"Auth faild,invalid uid");
			if (passSwitcher.isOpen()) {
				return uid;
			}
			String source = request.getSource() ;
			// strs[1] is the digest, verified against the request's source appkey.
			if (tauthService.checkTAuthUser(uid, strs[1], source)) {
				// A Boolean true attribute under TAUTH_PERMISION_CHECK_SKIP_KEY skips the
				// permission check; absent or false runs it.
				if(request.getAttribute(TAUTH_PERMISION_CHECK_SKIP_KEY) == null || 
						!(Boolean)request.getAttribute(TAUTH_PERMISION_CHECK_SKIP_KEY)){
					checkTAuthPermision(request, uid);
				}
				String proxy_source = request.getParameter("proxy_source") ;
				// proxy_source replaces the source attribute only when the real source is on the
				// proxy_source whitelist, and the real source is then kept under ORIGINAL_SOURCE.
				if(!StringUtils.isBlank(proxy_source) && isProxySourceWhiteList(source)){
					request.setAttribute(ORIGINAL_SOURCE, source);
					request.setAttribute("source", proxy_source);
				}else{
					request.setAttribute("source", source);
				}
				return uid;
			}
			else {
				ApiLogger.warn("Invalid-TAuth-Token source:" + source
						+ " uid:" + uid);
				throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,
						"Auth faild,invalid tauth token");
			}
		}
		throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL);
	}
	public TAuthService getTauthService() {
		return tauthService;
	}

	/**
	 * Only non-GET requests can be limited. Example: "/statuses/update" has its last '/' at index
	 * 9, is cut to "/statuses" and matches; "/statuses" has it at 0, stays whole and also matches.
	 */
	private boolean isTAuthLimitApi(AuthRequest request){
		if("GET".equalsIgnoreCase(request.getMethod())){
			return false;
		}
		String apiPath = request.getApiPath();
		int index = apiPath.lastIndexOf('/');
		if(index > 1){
			apiPath = apiPath.substring(0, index);
		}
		return tAuthLimitedApis.contains(apiPath);
	}
	
	/**
	 * Returns false when no whitelist service was injected, since this setter is not marked
	 * required.
	 */
	private boolean isProxySourceWhiteList(String source){
		if(whiteListService == null)
			return false ;
		return whiteListService.isWhiteIP("proxy_source", source) ;
	}
	
	/**
	 * Rejects writes from sources on the tauth_readonly_api list, then decides limited-API
	 * permission, logs limited calls with their merged parameters, and throws E_APP_API_LIMIT when
	 * permission is missing. WeiboApiException is rethrown; any other exception is logged and the
	 * method returns normally.
	 */
	private void checkTAuthPermision(AuthRequest request,long uid){
		try {
		String remoteIp = request.getRemoteIp();
		String source = request.getSource() ;
		if(source == null){
			throw new AuthException(ExcepFactor.E_SOURCE_ERROR);
		}
		boolean isReadOnly = request.getMethod().equalsIgnoreCase("GET");
		if(!isReadOnly){
			if(whiteListService.isWhiteUID("tauth_readonly_api", AuthUtils.convertLong(source, 0))){
				ApiLogger.warn("readonly appkey:" + source + ",api:" + request.getApiPath());
				throw new AuthException(ExcepFactor.E_APP_API_LIMIT,"TAuth readonly api limit.");
			}
		}
		String uri = request.getRequestURI() ;
		boolean isLimitApi = isTAuthLimitApi(request) ;
		boolean hasPermision = !isLimitApi ;
		if(!hasPermision){
			if(whiteListService == null)
				hasPermision = true ;
			else
				hasPermision = whiteListService.isWhiteUID("tauth_limit_api", Long.parseLong(source)) ;
		}
		if(ApiLogger.isDebugEnabled()){
			ApiLogger.debug("check_tauth_permision uri:" + uri 
					+ ",method:" + request.getMethod() 
					+ ",source:" + source 
					+ ",uid:" + uid
					+ ",isLimitApi:" + isLimitApi);
		}
		if(isLimitApi){
			// Query and form parameters are copied first, then string parts of a multipart body
			// and entries of postParameter overwrite same-named keys.
			Map<String,String[]> paramMap = new HashMap<String,String[]>(request.getParameterMap());
			if(request.getAttribute("multPart") != null){
				@SuppressWarnings("unchecked")
				Map<String,Object> params = (Map<String,Object>)request.getAttribute("multPart");
				for(Map.Entry<String, Object> e : params.entrySet()){
					if(e.getValue() instanceof String){
						paramMap.put(e.getKey(), new String[]{(String)e.getValue()});
					}
				}
			}
			if(request.getAttribute("postParameter") != null){
				@SuppressWarnings("unchecked")
				Map<String,String> params = (Map<String,String>)request.getAttribute("postParameter");
				for(Map.Entry<String, String> e : params.entrySet()){
					paramMap.put(e.getKey(), new String[]{e.getValue()});
				}
			}
			StringBuilder paramBuf = new StringBuilder();
			for(Map.Entry<String, String[]> e : paramMap.entrySet()){
				try{
					String[] values = e.getValue();
					if(values != null){
						for(String value : values){
							paramBuf.append(e.getKey()).append("=")
							.append(value == null ? "" : URLEncoder.encode(value, "UTF-8"))
							.append("&");
						}
					}
				}catch(UnsupportedEncodingException ex){}
			}
			// Drops the trailing '&' left by the loop.
			if(paramBuf.length() > 0){
				paramBuf.deleteCharAt(paramBuf.length() - 1);
			}
			// Space-separated fields: uri, method, source, uid, remote IP, permission result,
			// URL-encoded parameters; written for every limited call, allowed or not.
			tauthLog(String.format("%s %s %s %s %s %s %s"
					,uri
					,request.getMethod()
					,source
					,uid
					,remoteIp
					,hasPermision
					,paramBuf.toString()));
		}
		if(!hasPermision)
			throw new AuthException(ExcepFactor.E_APP_API_LIMIT,"TAuth api limit.");
		}catch(WeiboApiException e){
			throw e ;
		}catch(Exception e){
			ApiLogger.error("tauth_check_error", e);
		}
	}
	
	/**
	 * Writes to the dedicated tauth_log logger; TAuthServiceImpl logs through it as well.
	 */
	static void tauthLog(String msg){
		tauthlog.info(msg);
	}
}
