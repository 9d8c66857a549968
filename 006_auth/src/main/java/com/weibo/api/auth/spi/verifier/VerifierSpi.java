/*
 * Authenticates a request from a uid and a verifier parameter, for a small fixed set of API paths
 * only. checkCanAuth admits a request when its path is in that set and a non-blank verifier is
 * present. doAuth then loads the user, rebuilds the expected verifier from the account creation
 * time and returns the uid on a match. Every failure raises AuthException with E_USER_AUTHFAIL.
 */
package com.weibo.api.auth.spi.verifier;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.ApiEnv;
import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.spi.AbstractAuthSpi;
import com.weibo.api.auth.util.AuthUtils;
import com.weibo.api.core.service.UserBase;

import java.sql.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 基于uid和verifier参数的鉴权，verifier为用户创建日期的md5前8位
 */
@Component("VerifierSpi")
public class VerifierSpi extends AbstractAuthSpi {

	public static final String SPI_NAME = "uidVerifier";
	
	/**
	 * Exact, case-sensitive path keys; a request whose path is not listed is never handled by this
	 * verifier.
	 */
	private static final Set<String> verifierLimitedApis = new HashSet<String>();
	
	static {
		verifierLimitedApis.add("/statuses/user_timeline");
		verifierLimitedApis.add("/users/show");
		verifierLimitedApis.add("/friendships/followers");
	}
	
	public VerifierSpi() {
		// Passes true unless the auth.checkuser property is set to something other than "true".
		super("true".equals(ApiEnv.getProperty("auth.checkuser", "true")));
	}
	
	@Override
	public String getName() {
		return SPI_NAME;
	}

	@Override
	protected boolean checkCanAuth(AuthRequest request) {
		String apiPath = request.getApiPath();
		if ( ! verifierLimitedApis.contains(apiPath)) {
			return false;
		}
		// The uid is not checked here; doAuth rejects a missing or unparsable uid.
		return StringUtils.isNotBlank(request.getParameter("verifier"));
	}

	public static final String SUE = "SUE";
	public static final String SUP = "SUP";
	
	@Override
	protected long doAuth(AuthRequest request) throws AuthException {
		// A missing or unparsable uid becomes 0, which is rejected just below.
		long uid = AuthUtils.convertLong(request.getParameter("uid"), 0);
		String verifier = request.getParameter("verifier");
		if(uid == 0) {
			ApiLogger.warn("Auth faild,invalid uid:"+request.getParameter("uid"));
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,"Auth faild,invalid uid");
		} else {
			UserBase userBase = weiboUserProvider.getUserBase(uid);
			if (userBase == null) {
				StringBuilder errorBuild = new StringBuilder( 96 );
				errorBuild.append("VerifierSpi.doAuth failed,return null when getUserBase,uid is ").append(uid);
				ApiLogger.warn(errorBuild);
				throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,"Auth faild,invalid uid");
			}
			Date sqlDate = new Date(userBase.getCreateAt());
			// java.sql.Date prints the creation time as yyyy-mm-dd in the JVM's default time zone,
			// so removing hyphens leaves eight digits in the form yyyymmdd.
			String verifierCode = sqlDate.toString().replaceAll("-", "");
			// The expected verifier is the first 8 lowercase hex characters of the MD5 of those
			// eight digits. The comparison below is case-sensitive.
			verifierCode = DigestUtils.md5Hex(verifierCode.getBytes()).substring(0, 8);
			if ( ! verifierCode.equals(verifier)) {
				ApiLogger.warn("verifier invalid:"+verifier);
				throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,"Auth faild,invalid verifier");
			}
			return uid;
		}
	}
	
}
