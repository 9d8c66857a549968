/*
 * Authenticates OAuth-signed requests. checkCanAuth accepts a request whose Authorization header
 * uses the OAuth scheme, or whose query or multipart parameters pass AuthUtils.isMissParam, and
 * records the original URL from proxy headers. doAuth wraps the request in an AuthRequestMessage,
 * fetches the accessor for the token through OAuthValidateService, validates the signature with
 * the shared SimpleOAuthValidator and returns the accessor's uid. afterAuth can then forbid OAuth
 * for V2 apps that are not whitelisted, and the remaining methods answer app authorization queries
 * through the same service.
 */
package com.weibo.api.auth.spi.oauth;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.ApiEnv;
import com.weibo.api.ApiVersion;
import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.service.AuthedApp;
import com.weibo.api.auth.spi.AbstractAuthSpi;
import com.weibo.api.auth.spi.AppAuthSpi;
import com.weibo.api.auth.util.AuthUtils;
import com.weibo.api.auth.whitelist.WhiteListService;
import com.weibo.api.core.service.MblogAuth;
import com.weibo.api.oauth.OAuthAccessor;
import com.weibo.api.oauth.OAuthMessage;
import com.weibo.api.oauth.OAuthProblemException;
import com.weibo.api.oauth.OAuthValidator;
import com.weibo.api.oauth.SimpleOAuthValidator;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("OAuthSpi")
public class OAuthSpi extends AbstractAuthSpi implements AppAuthSpi {

	private OAuthValidateService oauthValidateService;
	public static final String SPI_NAME = "OAuth";
	
	public static final OAuthValidator VALIDATOR = new SimpleOAuthValidator();

	/**
	 * Read once in the constructor from the property auth.limit.oauth, which defaults to "true";
	 * only the exact string "true" enables the V2 limit in afterAuth.
	 */
	private boolean limitOAuth = true;
	
	private static final String LIMIT_OAUTH="auth.limit.oauth";
	private WhiteListService whiteListService;
	
	static final String X_FORWARDED_HOST = "X-Forwarded-Host";

	static final String X_Original_Path = "X-Original-Path";

	public static final String[] OAUTH_SYMBOL_PARAMETER = new String[] {
			"oauth_consumer_key", "oauth_token" };

	public OAuthSpi() {
		super(false);
		limitOAuth="true".equals(ApiEnv.getProperty(LIMIT_OAUTH, "true"));
		ApiLogger.info("limitOAuth:"+limitOAuth);
	}

	@Resource
	public void setOauthValidateService(
			OAuthValidateService oauthValidateService) {
		this.oauthValidateService = oauthValidateService;
	}

	@Override
	public String getName() {
		return SPI_NAME;
	}


	@Override
	protected boolean checkCanAuth(AuthRequest request) {
		String authString = request.getHeader("Authorization");
		boolean result = false;
		// Without an OAuth-scheme header, the request still qualifies if its query parameters are
		// not reported missing by AuthUtils.isMissParam, or, for a multipart request, its body
		// parameters are not.
		if (StringUtils.isBlank(authString)
				|| !authString.toLowerCase().startsWith(
						SPI_NAME.toLowerCase() + " ")) {

			Map<String, String[]> params = request.getParameterMap();
			if (!AuthUtils.isMissParam(params)) {
				result = true;
			}
			if(!result && request.isMultiPart())
			{
				Map<String, String[]> multipartParams = request.getMultipartParameterMap();
				if(!AuthUtils.isMissParam(multipartParams))
				{
					result = true;
				}
			}
			if (ApiLogger.isTraceEnabled()) {
				ApiLogger.debug("find oauth parameter in request parameter, isMultipart:"
						+ request.isMultiPart() );
			}
		}else{
			result = true;
		}
		
		if(result)
		{
			String originalHost = request.getHeader(X_FORWARDED_HOST);
			String originalPath = request.getHeader(X_Original_Path);
			if(!StringUtils.isBlank(originalHost) && !StringUtils.isBlank(originalPath) )
			{
				StringBuilder originalUrl = new StringBuilder();
				if(request.isHttps())
				{
					originalUrl.append("https");
				}else{
					originalUrl.append("http");
				}
				originalUrl.append("://").append(originalHost.trim());
				if(!originalPath.startsWith("/"))
				{
					originalUrl.append("/");
				}
				originalUrl.append(originalPath.trim());
				String url = originalUrl.toString();
				ApiLogger.info("AUTH Original_URL from path:"+url);
				request.setAttribute("orginal_request_url", url);
			}
		}
		
		return result;
	}

	@Override
	protected long doAuth(AuthRequest request) {
		String accessToken = null;
		OAuthMessage requestMessage = null;
		try {
			requestMessage = new AuthRequestMessage(request);
			accessToken = requestMessage.getParameter("oauth_token");
			OAuthAccessor accessor = getAccessor(requestMessage.getToken());
			// Set to the request's consumer key before validation, then replaced with the
			// accessor's consumer key after success.
			request.setAttribute("source",requestMessage.getParameter("oauth_consumer_key"));
			// Note: this method throws an exception if verify fails!

			try {
				VALIDATOR.validateMessage(requestMessage, accessor);
			} catch (AuthException e) {
				boolean isMultipart = request.isMultiPart();
				// Only a signature failure on a multipart request is retried, this time without
				// body parameters; if the retry also fails, the first exception is thrown.
				if (isMultipart
						&& e.getFactor() == AuthExcepFactor.OAUTH_SIGNATURE_INVALID) {
					ApiLogger.info("OAUTH-MULTIPART multipart oauth validate error,try exclude mulitpart body.");
					try {
						requestMessage = new AuthRequestMessage(
								request, false);
						VALIDATOR.validateMessage(requestMessage,
								accessor);
					} catch (Exception newExcption) {
						// rethrow the first failure
						throw e;
					}
					ApiLogger
							.info("OAUTH-MULTIPART validate success.");
				} else {
					throw e;
				}
			}

			// The token parameter must match the accessor's token, ignoring case; a request with
			// no oauth_token parameter is rejected.
			if (accessToken == null || !accessToken.equalsIgnoreCase(accessor.accessToken)) {
				if (ApiLogger.isDebugEnabled()) {
					ApiLogger
							.debug(String
									.format(
											"TOKEN_REJECTED:request access_token:%s",
											accessToken));
				}
				throw new AuthException(AuthExcepFactor.OAUTH_TOKEN_REJECTED);
			}
			
			request.setAttribute("source", accessor.consumer.consumerKey); 
			return accessor.getUid();

		} catch (AuthException e) {
			throw e;
		} catch (Exception e) {
			if (e instanceof OAuthProblemException) {
				ApiLogger.warn("Oauth User auth Faild OAuthProblemException:");
				throw new AuthException(AuthExcepFactor.OAUTH_TOKEN_REJECTED);
			}
			ApiLogger.warn("Oauth User auth Faild:", e);
			throw new AuthException(AuthExcepFactor.OAUTH_TOKEN_REJECTED);
		}

	}
	
	@Override
	public void afterAuth(long uid, MblogAuth mblogAuth,AuthRequest request){
		// Forbids OAuth only when all five conditions hold: V2 API, not intranet mode, limitOAuth
		// on, not a game app, and the app key not in the v4_oauth_appkey whitelist.
		if(request.getApiVersion() == ApiVersion.V2
				&&!ApiEnv.isIntranetMode()
				&&limitOAuth
				&&!mblogAuth.isGameApp()
				&&!isOauthWhiteAppkey(mblogAuth.getApp_key())){
			ApiLogger.warn("limit oauth request:"+mblogAuth.getApp_key());
			throw new AuthException(AuthExcepFactor.E_AUTH_TYPE_FORBIDDEN,new Object[]{"oauth"});
		}
	}

	private boolean isOauthWhiteAppkey(String appkey) {
		// Without an injected whitelist service no app key is whitelisted; a non-numeric app key
		// is looked up as 0.
		if(whiteListService == null)
		{
			return false;
		}
		return whiteListService.isWhiteUID("v4_oauth_appkey", NumberUtils.toLong(appkey,0));
	}

	public OAuthAccessor getAccessor(String consumer_token) throws IOException,
			AuthException {
		// A null accessor means the token is unknown, and it is reported as OAUTH_TOKEN_REJECTED.
		OAuthAccessor accessor = oauthValidateService.getAccessor(consumer_token);
		if (accessor == null) {
			if (ApiLogger.isDebugEnabled()) {
				ApiLogger
						.debug(String
								.format(
										"TOKEN_REJECTED:can not get accessor by consumer_token: %s ",
										consumer_token));
			}
			throw new AuthException(AuthExcepFactor.OAUTH_TOKEN_REJECTED);
		}

		return accessor;
	}

	@Override
	public List<AuthedApp> getAuthedApps(long uid) {		
		return oauthValidateService.getAuthedApps(uid);
	}

	@Override
	public boolean isAuthorized(String appkey, long userId) {
		// True when an accessor exists for this user and app key.
		return oauthValidateService.getAccessor(userId, appkey) != null;
	}


	@Autowired
	public void setWhiteListService(WhiteListService whiteListService) {
		this.whiteListService = whiteListService;
	}
}
