/*
 * Decides whether a TAuth2 request may proceed by running five checks in a fixed order on the
 * token and message: checksum, expiry, client IP, signature and API level. validate fetches the
 * secret token once through the injected TAuth2STokenCodec and hands it to the checksum and
 * signature checks. Each check returns true or, on failure, counts the failure per appkey with
 * TAuth2StatisticService, logs a warning and throws AuthException, which validate passes on
 * unchanged. Any other exception is logged and turned into false. The two static path sets feed
 * the API-level check.
 */
package com.weibo.api.tauth2.verification;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;
import com.weibo.api.tauth2.codec.TAuth2STokenCodec;
import com.weibo.api.tauth2.codec.TAuth2SignCodec;
import com.weibo.api.tauth2.codec.TAuth2TokenCodec;
import com.weibo.api.tauth2.domain.TAuth2Message;
import com.weibo.api.tauth2.domain.TAuth2Token;
import com.weibo.api.tauth2.domain.Tauth2RequestParam;
import com.weibo.api.tauth2.domain.en.TAuth2ApiLevel;
import com.weibo.api.tauth2.domain.en.TAuth2RequstStatus;
import com.weibo.api.tauth2.service.TAuth2StatisticService;
import com.weibo.api.tauth2.utils.IpWhiteListUtil;
import com.weibo.api.tauth2.utils.TAuth2Constants;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class TAuth2MessageValidator {
	/**
	 * Path prefixes matched by checkPrivacyApi for the READ_ONLY_EXCEPT_PRIVACY and EXCEPT_PRIVACY
	 * levels; filled once in the static block and only read afterwards.
	 */
	private static final Set<String> tAuthPrivacyApis = new HashSet<String>();
	/**
	 * Path prefixes matched by checkPartApi for the PART level.
	 */
	private static final Set<String> tAuthPartApis = new HashSet<String>();
	/**
	 * Must be set through setTauth2STokenCodec before validate is called; if it is null, the
	 * resulting NullPointerException is caught in validate and the request is refused with false.
	 */
	private TAuth2STokenCodec tauth2STokenCodec;

	static {
		tAuthPrivacyApis.add("/statuses"); 
		tAuthPrivacyApis.add("/friendships"); 
		tAuthPrivacyApis.add("/account"); 
		tAuthPrivacyApis.add("/comments"); 
		tAuthPrivacyApis.add("/tags"); 
		tAuthPrivacyApis.add("/blocks"); 
		tAuthPrivacyApis.add("/direct_messages");
		tAuthPrivacyApis.add("/users");
		
		
		tAuthPartApis.add("/statuses"); 
		tAuthPartApis.add("/friendships"); 
		tAuthPartApis.add("/account"); 
		tAuthPartApis.add("/comments"); 
		tAuthPartApis.add("/tags"); 
		tAuthPartApis.add("/blocks");
		tAuthPartApis.add("/direct_messages");
		tAuthPartApis.add("/users");
	}

	//验证tauth2请求token正确性与合法性
	public boolean validate(final TAuth2Message message,final TAuth2Token token,final Tauth2RequestParam requestParam) {
		try{
			//验证调用端未解密token校验和
			String tauthSecretToken = tauth2STokenCodec.getTauth2SecretToken(token.getParam());
			String param = message.getAuthParam();
			// Because each check either returns true or throws, the chain never stops on a false;
			// the order decides which failure is reported first, for example an expired token from
			// an unbound IP is reported as expired.
			return validateToken(token, tauthSecretToken, requestParam, param)
					&& validateExpireTime(token, requestParam, param)
					&& validateIP(token, requestParam, param)
					&& validateSignature(message, token, tauthSecretToken, requestParam, param)
					&& validateApiLevel(token, requestParam, param)
			;
		}catch (AuthException authExp) {
            // Rethrown as is so the caller sees the specific auth failure rather than a plain
            // false.
            throw authExp;    	
		}catch(Exception e){
			// Unexpected errors, such as a null token parameter or a null IP array, end here and
			// the request is refused without an AuthException.
			ApiLogger.error("TAuth2MessageValidator validate error, token: "+message.getTokenString(), e);
			return false;
		}
	}

	//验证调用token校验和
	private boolean validateToken(final TAuth2Token token,String tauthSecretToken,final Tauth2RequestParam requestParam,final String param){
		if (!validateCheckSum(token, tauthSecretToken)) {
			TAuth2StatisticService.inc(token.getParam().getAppkey(),TAuth2RequstStatus.CHECKSUM_INVALID);
			ApiLogger.warn("Tauth2 Auth faild,invalid tauth token, appkey : " + token.getParam().getAppkey() 
					+" remoteIp : "+ requestParam.getRemoteIp()
					+" api : "+ requestParam.getApiPath()
					+" param: "+param);
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,
					"Auth faild,invalid tauth token");
		}
		return true;
	}
	
	//验证token未解密校验和
	private boolean validateCheckSum(TAuth2Token token,String tauth2SecretToken){
		// A blank checksum fails at once; otherwise the checksum is recomputed from the token
		// parameters and the secret token and must match exactly, case included.
		if(StringUtils.isBlank(token.getCheckSum())){
			return false;
		}
		final String newCheckSum=TAuth2TokenCodec.generateCheckSum(token.getParam(), tauth2SecretToken);
		return token.getCheckSum().equals(newCheckSum);
	}

	//验证过期 
	private boolean validateExpireTime(final TAuth2Token token,final Tauth2RequestParam requestParam,final String param) {
		// Times are compared in seconds, and the token counts as expired BUFFER_TIME seconds
		// before its real expiry: with expiresTime 1000 the check passes only while the current
		// second is below 1000 minus BUFFER_TIME.
		boolean result=token.getParam().getExpiresTime() - TAuth2Constants.BUFFER_TIME > System.currentTimeMillis() / 1000;
		if(!result){
			TAuth2StatisticService.inc(token.getParam().getAppkey(),TAuth2RequstStatus.EXP_TIME);
			ApiLogger.warn("Tauth2 Auth faild,tauth_token is expire, appkey : " + token.getParam().getAppkey()
					+" remoteIp : "+ requestParam.getRemoteIp()
					+" api : "+ requestParam.getApiPath()
					+" param: "+param);
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,
					"Auth faild, tauth_token is expire");
		}
		return result;
	}
	
	//验证签名
	private boolean validateSignature(final TAuth2Message message,final TAuth2Token token,String tauthSecretToken,final Tauth2RequestParam requestParam,final String param) {
		// Requests without an auth parameter string skip signature checking entirely and pass.
		if (StringUtils.isBlank(message.getAuthParam())) {
			return true;
		}
		
		if (StringUtils.isBlank(message.getSignature())) {
			TAuth2StatisticService.inc(token.getParam().getAppkey(),TAuth2RequstStatus.SIGN_MISSING);
			ApiLogger.warn("Tauth2 Auth faild,tauth_token signature is missing, appkey : " + token.getParam().getAppkey() 
					+" remoteIp : "+ requestParam.getRemoteIp()
					+" api : "+ requestParam.getApiPath()
					+" param: "+param);
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,
					"Auth faild, tauth_token signature is missing");
		}
		
		// The server recomputes the signature over the raw auth parameter string with the secret
		// token and the message's signature method, then compares it null-safely and
		// case-sensitively with the one sent.
		String serverSignature = TAuth2SignCodec.generate(message.getAuthParam(), tauthSecretToken, message.getSignatureMethod());
		
		if (!StringUtils.equals(serverSignature, message.getSignature())) {
			TAuth2StatisticService.inc(token.getParam().getAppkey(),TAuth2RequstStatus.SIGN_INVALID);
			ApiLogger.warn("Tauth2 Auth faild,tauth_token signature is invalid, appkey : " + token.getParam().getAppkey() 
					+" remoteIp : "+ requestParam.getRemoteIp()
					+" api : "+ requestParam.getApiPath()
					+" param: "+param);
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,
					"Auth faild, tauth_token signature is invalid");
		}
		return true;
	}

	//验证ApiLevel是否合法
	private boolean validateApiLevel(final TAuth2Token token,final Tauth2RequestParam requestParam,final String param) {
		TAuth2ApiLevel apiLevel = token.getParam().getApiLevel();
		boolean result = false;
		boolean isPrivacyApi = false;
		boolean isPartApi = false;
		// READ_ONLY allows only GET; READ_ONLY_EXCEPT_PRIVACY allows only GET on paths outside the
		// privacy set. Any other HTTP method leaves result false.
		if (TAuth2ApiLevel.READ_ONLY.equals(apiLevel) || TAuth2ApiLevel.READ_ONLY_EXCEPT_PRIVACY.equals(apiLevel)) {
			if ("GET".equalsIgnoreCase(requestParam.getMethod())) {
				if (TAuth2ApiLevel.READ_ONLY_EXCEPT_PRIVACY.equals(apiLevel)) {
					isPrivacyApi = checkPrivacyApi(requestParam);
				}
				result = !isPrivacyApi;
			}
		}else if(TAuth2ApiLevel.ALL.equals(apiLevel)){
			//直接放行
			result = true;
		} else if(TAuth2ApiLevel.EXCEPT_PRIVACY.equals(apiLevel)){
			// Any HTTP method is allowed as long as the path prefix is outside the privacy set.
			isPrivacyApi = checkPrivacyApi(requestParam);
			result = !isPrivacyApi;
		} else if(TAuth2ApiLevel.PART.equals(apiLevel)) {
			// PART passes only when the path prefix is not in tAuthPartApis.
			isPartApi = checkPartApi(requestParam);
			result = !isPartApi;
		}

		// A null or unlisted apiLevel never sets result, so it ends here as forbidden.
		if (!result) {
			TAuth2StatisticService.inc(token.getParam().getAppkey(),TAuth2RequstStatus.API_FORBID);
			ApiLogger.warn("Tauth2 Auth faild,tauth_token api_level forbid, appkey : " + token.getParam().getAppkey() 
					+" api : "+ requestParam.getApiPath()
					+" apiLevel : " + token.getParam().getApiLevel()
					+" remoteIp : "+ requestParam.getRemoteIp()
					+" param: "+param);
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,
					"Auth faild, tauth_token api_level forbid");
		}
		return result;
	}

	private boolean checkPrivacyApi(final Tauth2RequestParam requestParam) {
		// A blank path counts as non-privacy, so the restricted levels let it through.
		if (StringUtils.isBlank(requestParam.getApiPath())) {
			return false;
		}
		String apiPath = getApiPrefix(requestParam.getApiPath());

		return containPrefix(apiPath, tAuthPrivacyApis);
	}
	private boolean checkPartApi(final Tauth2RequestParam requestParam) {
		if (StringUtils.isBlank(requestParam.getApiPath())) {
			return false;
		}
		String apiPath = getApiPrefix(requestParam.getApiPath());
		
		return containPrefix(apiPath, tAuthPartApis);
	}
	
	/**
	 * Drops the last path segment when the last slash sits past index 1: "/statuses/update.json"
	 * gives "/statuses", while "/statuses" (slash at 0) is returned unchanged.
	 */
	private String getApiPrefix(final String apiPath){
		String _apiPath=apiPath;
		int index = apiPath.lastIndexOf('/');
		if (index >1) {
			_apiPath = apiPath.substring(0, index);
		}
		return _apiPath;
	}

	/**
	 * Plain startsWith matching: "/users_extra/show.json" becomes "/users_extra", which still
	 * matches "/users". An empty set never matches.
	 */
	private boolean containPrefix(String apiPath,Set<String> apiPathPrefixs){
		for (String apiPathPrefix : apiPathPrefixs) {
			if (apiPath.startsWith(apiPathPrefix)) {
				return true;
			}
		}
		return false;	
	}
	
	//验证IP是否合法
	private boolean validateIP(final TAuth2Token token,final Tauth2RequestParam requestParam,final String param) {
		boolean result = false;
		//如果appkey没有绑定IP，则不对IP进行校验部分；如有绑定IP，则校验IP
		//如果IP数组长度为1，并且数组内容为""，则认为没有绑定IP
		result = (token.getParam().getIps().length == 1 && token.getParam().getIps()[0].equalsIgnoreCase("")) || IpWhiteListUtil.isInWhiteList(requestParam.getRemoteIp(), token.getParam().getIps());
		if (!result) {
			TAuth2StatisticService.inc(token.getParam().getAppkey(),TAuth2RequstStatus.IP_FORBID);
			ApiLogger.warn("Tauth2 Auth faild,tauth_token ip access forbid, appkey : " + token.getParam().getAppkey() 
					+" remoteIp : "+ requestParam.getRemoteIp()
					+" api : "+ requestParam.getApiPath()
					+" param: "+param);
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,
					"Auth faild, tauth_token ip access forbid");
		}
		return result;
	}
	
	/**
	 * Injection point for the secret-token codec that validate uses.
	 */
	public void setTauth2STokenCodec(TAuth2STokenCodec tauth2STokenCodec){
		this.tauth2STokenCodec=tauth2STokenCodec;
	}

}
