/*
 * Issues TAuth2 tokens and checks TAuth2 Authorization headers. To issue, it derives a secret
 * token from the parameters and builds the token string from both. To check, it decodes the header
 * into a message, decodes the token inside it, runs validToken, and then resolves the uid. Each
 * rejection is counted in TAuth2StatisticService and thrown as AuthException. getTempHeader
 * re-issues a valid header with no IP limits, a new expiry and a proxy marker. All collaborators
 * are supplied through setters, and init registers the bypass switch that validToken reads.
 */
package com.weibo.api.tauth2.service;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;
import com.weibo.api.tauth2.codec.TAuth2MessageCodec;
import com.weibo.api.tauth2.codec.TAuth2STokenCodec;
import com.weibo.api.tauth2.codec.TAuth2SignCodec;
import com.weibo.api.tauth2.codec.TAuth2TokenCodec;
import com.weibo.api.tauth2.domain.TAuth2Message;
import com.weibo.api.tauth2.domain.TAuth2Token;
import com.weibo.api.tauth2.domain.TAuth2TokenParam;
import com.weibo.api.tauth2.domain.TAuth2TokenResult;
import com.weibo.api.tauth2.domain.Tauth2RequestParam;
import com.weibo.api.tauth2.domain.en.TAuth2RequstStatus;
import com.weibo.api.tauth2.utils.TAuth2Utils;
import com.weibo.api.tauth2.verification.TAuth2MessageValidator;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class Tauth2TokenServiceImpl implements Tauth2TokenService {

	private TAuth2MessageCodec tauth2MessageCodec;
	private TAuth2TokenCodec tauth2TokenCodec;
	private TAuth2STokenCodec tauth2STokenCodec;
	private TAuth2MessageValidator tauth2MessageValidator;
	/**
	 * Looked up by the token's appkey in validToken; a match skips signature validation.
	 */
	private Tauth2DataManage<String> appkeyWhiteListManage;
	/**
	 * Looked up by the raw token string, before any other check.
	 */
	private Tauth2DataManage<String> tokenBlackListManage;

	/**
	 * Registered as closed. When opened, validToken still applies the blacklist but skips the
	 * whitelist and signature checks.
	 */
	public void init() {
		SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
				.registerSwitcher("feature.auth.tauth2.authpass", false);
	}

	// TAuth2 Token生成
	@Override
	public TAuth2TokenResult getTauth2Token(TAuth2TokenParam tauth2TokenParam) {

		// The secret is derived first because the token codec needs it. The result carries both
		// the secret and the token string.
		String secretToken = tauth2STokenCodec.getTauth2SecretToken(tauth2TokenParam);
		String tauth2Token = tauth2TokenCodec.getTAuth2Token(tauth2TokenParam, secretToken);

		TAuth2TokenResult result = new TAuth2TokenResult();
		result.setSecretToken(secretToken);
		result.setTauthToken(tauth2Token);

		return result;
	}

	// TAuth2 Header校验
	@Override
	public TAuth2Token validTauth2Token(String authString, Tauth2RequestParam requestParam) {

		// A null request parameter returns null instead of throwing, so callers must handle a null
		// token.
		if (requestParam == null) {
			return null;
		}

		TAuth2Message message = tauth2MessageCodec.decode(authString);
		if (StringUtils.isBlank(message.getTokenString())) {
			// No token has been decoded yet, so the failure is counted under DEFAULT_APPKEY.
			TAuth2StatisticService.inc(TAuth2StatisticService.DEFAULT_APPKEY, TAuth2RequstStatus.TOKEN_MISSING);
			ApiLogger.warn("Tauth2 Auth faild, tauth_token is missing" + ", authorization : " + authString + " remoteIp : " + requestParam.getRemoteIp()
					+ " api : " + requestParam.getApiPath());
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL, "Auth faild, tauth_token is missing");
		}

		TAuth2Token token = null;
		try {
			token = tauth2TokenCodec.decode(message.getTokenString());
		} catch (Exception e) {
			if (token != null) {
				TAuth2StatisticService.inc(token.getParam().getAppkey(), TAuth2RequstStatus.TOKEN_INVALID);
			}
			// Any decode failure becomes the same AuthException, and the raw header is written to
			// the log.
			ApiLogger.warn("Tauth2 Auth faild, tauth_token is invalid" + ", authorization : " + authString + " remoteIp : " + requestParam.getRemoteIp()
					+ " api : " + requestParam.getApiPath());
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL, "Auth faild, tauth_token is invalid");
		}
        // Runs before validToken, so the later checks see the token with the proxy source already
        // applied.
        if (token.getParam().isAllowReplaceAppkey() && StringUtils.isNotBlank(requestParam.getProxySource())) {
            token.getParam().setProxySource(requestParam.getProxySource());
        }
		validToken(token, message, requestParam);
		// The uid is stored only after every check has passed, and it replaces the uid decoded
		// from the token.
		token.getParam().setUid(getAuthUid(message, token, requestParam));

		return token;
	}
    
    @Override
    public String getTempHeader(String orig_authstring,String proxyuid, String apiPathTag, String sourceTag){
		// Default lifetime is 300 seconds, which is five minutes.
		return getTempHeader(orig_authstring, proxyuid, apiPathTag, sourceTag, 300L);

    }
    
    /**
     * Any failed check, and any exception, returns the original header unchanged. The return value
     * therefore does not show whether a new header was made.
     */
    public String getTempHeader(String orig_authstring,String proxyuid, String apiPathTag, String sourceTag, long seconds){
    	try{
	        // Only headers that start with "tauth2", in any letter case, are re-issued.
	        if (!(StringUtils.isNotBlank(orig_authstring) && orig_authstring.toLowerCase().startsWith("tauth2"))){
	            return orig_authstring;
	        }
	
	        if (StringUtils.isBlank(proxyuid)){
	            return orig_authstring;
	        }
	        
	        TAuth2Message original_message = tauth2MessageCodec.decode(orig_authstring); 
	        TAuth2Message message = new TAuth2Message();
	        
	        if (StringUtils.isBlank(original_message.getTokenString())) {
	            ApiLogger.warn("[TAuth2 Exchange Header]Token String is missing : " + orig_authstring);
	            return orig_authstring;
	        }
	        
	        TAuth2Token token = null;
	        try {
	            token = tauth2TokenCodec.decode(original_message.getTokenString());
	        } catch (Exception e) {
	            ApiLogger.warn("[TAuth2 Exchange Header]Exception in decoding token : " + original_message.getTokenString());
	            return orig_authstring;
	        }
	        
	        if (StringUtils.isBlank(token.getCheckSum())){
	            ApiLogger.warn("[TAuth2 Exchange Header]Token is invalid : " + original_message.getTokenString());
	            return orig_authstring;
	        }
	        
	        // Checks that the token is genuine by rebuilding its checksum from its own parameters
	        // and secret. No message signature is checked here.
	        String newCheckSum = TAuth2TokenCodec.generateCheckSum(token.getParam(), tauth2STokenCodec.getTauth2SecretToken(token.getParam()));
	        if (!token.getCheckSum().equals(newCheckSum)){
	            ApiLogger.warn("[TAuth2 Exchange Header]Token is invalid : " + original_message.getTokenString());
	            return orig_authstring;
	        }
	        
	        // 构造一份临时的token：清空ip限制，重设过期时间，并且构造一份临时的验签信息
	        TAuth2TokenParam param = token.getParam();
	        // Changes the decoded token's parameters in place. The IP list becomes a single empty
	        // string, and the expiry is in epoch seconds: with the clock at 1000 s and seconds =
	        // 300, it becomes 1300.
	        param.setIps(new String[]{""});
	        param.setExpiresTime((System.currentTimeMillis() / 1000) + seconds);
	        // The secret is derived again because the parameters have changed, and the new token
	        // string is built from it.
	        String secretToken = tauth2STokenCodec.getTauth2SecretToken(param);
	        String tauth2Token = tauth2TokenCodec.getTAuth2Token(param, secretToken);
	        
	        message.setTokenString(tauth2Token);
	        // For example, sourceTag "feed" and apiPathTag "/a" append ";proxy=feed: /a" to the
	        // original auth parameters. The signature is then computed over this new value with
	        // the new secret.
	        message.setAuthParam(original_message.getAuthParam() + ";proxy="+ sourceTag+ ": " + apiPathTag);
	        message.setSignature(TAuth2SignCodec.generate(message.getAuthParam(), secretToken, null));
	        String newHeader = TAuth2Utils.buildAuthorizationHeader(message);
	        return newHeader;
    	}catch(Exception e){
    		return orig_authstring;
    	}

    }

	// tauth2的合法性校验顺序：Token黑名单 > 跳过校验开关 > 免签名白名单 > 签名校验
	private void validToken(TAuth2Token token, TAuth2Message message, Tauth2RequestParam requestParam) {
		// The blacklist is checked before the switch, so a blacklisted token is rejected even when
		// the bypass is open.
		if (tokenBlackListManage.isContains(message.getTokenString())) {
			TAuth2StatisticService.inc(token.getParam().getAppkey(), TAuth2RequstStatus.BLACK_TOKEN);
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL, "Auth faild, tauth_token is in blacklist");
		}

		// 开关打开时跳过后续校验
		Switcher cabinetSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
				.getSwitcher("feature.auth.tauth2.authpass");
		// If the switch is missing, it counts as closed and the checks go on.
		if ((cabinetSwitcher != null) && (cabinetSwitcher.isOpen())) {
			return;
		}

		if (appkeyWhiteListManage.isContains(token.getParam().getAppkey())) {
			return;
		}

		// A signature failure is counted as TOKEN_INVALID, the same status used for undecodable
		// tokens.
		if (!tauth2MessageValidator.validate(message, token, requestParam)) {
			TAuth2StatisticService.inc(token.getParam().getAppkey(), TAuth2RequstStatus.TOKEN_INVALID);
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL, "Auth faild, tauth_token is invalid");
		}
	}

	// 获取服务真实的Uid
	// 1.优先使用auth_param中的uid，没有时使用token中的uid
	// 2.两个uid不相等时、并且都大于0时，验证失败。
	private long getAuthUid(TAuth2Message message, TAuth2Token token, Tauth2RequestParam requestParam) {

		// A missing or unparseable uid in auth_param becomes 0. Example: auth uid 0 and token uid
		// 42 gives 42. Auth uid 7 and token uid 0 gives 7. Auth uid 7 and token uid 42 throws
		// NO_OTHER_UID. Both 0 throws NO_UID.
		long uid = NumberUtils.toLong(message.getValueFromAuthParam("uid"), 0);
		if ((token.getParam().getUid() != uid) && (token.getParam().getUid() > 0) && (uid > 0)) {
			TAuth2StatisticService.inc(token.getParam().getAppkey(), TAuth2RequstStatus.NO_OTHER_UID);
			ApiLogger.warn("Tauth2 Auth faild,don't allow other uid" + ", appkey : " + token.getParam().getAppkey() + " remoteIp : "
					+ requestParam.getRemoteIp() + " api : " + requestParam.getApiPath());
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL, "Auth faild, don't allow other uid");
		}

		uid = uid > 0 ? uid : token.getParam().getUid();

		// Reached with 0 only when neither source supplied a positive uid.
		if (0 == uid) {
			TAuth2StatisticService.inc(token.getParam().getAppkey(), TAuth2RequstStatus.NO_UID);
			ApiLogger.warn("Tauth2 Auth faild,tauth_token uid is 0" + ", appkey : " + token.getParam().getAppkey() + " remoteIp : "
					+ requestParam.getRemoteIp() + " api : " + requestParam.getApiPath());
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL, "Auth faild, tauth_token uid is 0");
		}

		return uid;
	}

	/**
	 * No collaborator is null-checked. Validation uses all six setters, getTauth2Token needs the
	 * two token codecs, and getTempHeader needs the codecs.
	 */
	public void setTauth2MessageValidator(TAuth2MessageValidator tauth2MessageValidator) {
		this.tauth2MessageValidator = tauth2MessageValidator;
	}

	public void setTauth2MessageCodec(TAuth2MessageCodec tauth2MessageCodec) {
		this.tauth2MessageCodec = tauth2MessageCodec;
	}

	public void setTauth2TokenCodec(TAuth2TokenCodec tauth2TokenCodec) {
		this.tauth2TokenCodec = tauth2TokenCodec;
	}

	public void setTauth2STokenCodec(TAuth2STokenCodec tauth2sTokenCodec) {
		tauth2STokenCodec = tauth2sTokenCodec;
	}

	public void setAppkeyWhiteListManage(Tauth2DataManage<String> appkeyWhiteListManage) {
		this.appkeyWhiteListManage = appkeyWhiteListManage;
	}

	public void setTokenBlackListManage(Tauth2DataManage<String> tokenBlackListManage) {
		this.tokenBlackListManage = tokenBlackListManage;
	}
}
