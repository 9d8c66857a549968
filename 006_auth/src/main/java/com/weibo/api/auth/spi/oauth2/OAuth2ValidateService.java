/*
 * Declares the OAuth2 checks callers rely on: checking a token against an appkey, looking up
 * accessors and scopes, listing a user's authorized apps, and reading or changing the uids
 * recorded as authorized for an appkey.
 */
package com.weibo.api.auth.spi.oauth2;

import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.service.AuthedApp;
import com.weibo.api.oauth.OAuthAccessor;

import java.util.List;

public interface OAuth2ValidateService {
   
	public boolean isAuthorized(String accessToken, long appkey) throws AuthException;

    public OAuthAccessor getAccessor(String accessToken);
    
    /**
     * The appkey is passed as text here and in getScope, while isAuthorized takes it as a long.
     */
    public OAuthAccessor getAccessor(long uid, String appkey);
    
    public List<AuthedApp> getAuthedApps(long uid);

    public String getScope(long uid, String appkey);
    
    /**
     * 获取用户的跨应用scope
     */
    public String getUserScope(long uid);
    
    public boolean isAuthScope(long uid, String scope, String appkey,boolean checkCross);
    
    public boolean expireAppkeys(OAuthAccessor oAuthAccessor, AuthRequest request);

    public List<String> getAuthedUidList(String appkey,List<String>uids);
    
    public List<String> getAuthedUidList(String appkey);
    
    public boolean setAuthedUidList(String appkey, List<String> authedUidList);    
    
    public boolean setAuthedUid(String appkey,String uid);
    
    public boolean delAuthedUid(String appkey,String uid);
     
}
