/*
 * Contract for issuing TAuth2 tokens, for turning an Authorization header into a checked token,
 * and for re-signing a header as a short-lived proxy header. The shorter getTempHeader has a
 * 300-second lifetime in Tauth2TokenServiceImpl.
 */
package com.weibo.api.tauth2.service;

import com.weibo.api.tauth2.domain.TAuth2Token;
import com.weibo.api.tauth2.domain.TAuth2TokenParam;
import com.weibo.api.tauth2.domain.TAuth2TokenResult;
import com.weibo.api.tauth2.domain.Tauth2RequestParam;

public interface Tauth2TokenService {

	// TAuth2 Token生成
	public TAuth2TokenResult getTauth2Token(TAuth2TokenParam tauth2TokenParam);

	// TAuth2 Header校验
	public TAuth2Token validTauth2Token(String authString, Tauth2RequestParam tauth2RequestParam);
	
    // 请求头转换，用于接口到接口的代理，获取一份临时的token信息
    // 生成的token，具备原token相同的权限
    public String getTempHeader(String authString,String proxyuid, String apiPathTag, String sourceTag);
    
    // 请求头转换，有效期可控
    public String getTempHeader(String authString,String proxyuid, String apiPathTag, String sourceTag, long lifeCycle);
}
