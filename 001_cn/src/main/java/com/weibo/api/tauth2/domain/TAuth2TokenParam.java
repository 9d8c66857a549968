/*
 * Mutable bean describing what a token grants: version, appkey, uid, expiry, allowed IPs, API
 * level, replace flags and proxy source. Defaults are the TAuth2Constants token version, an empty
 * appkey, uid 0, an expiry of 60*60*24*2 = 172800 seconds (two days) and API level
 * READ_ONLY_EXCEPT_PRIVACY. getIpString turns the IP array back into the comma-separated form.
 */
package com.weibo.api.tauth2.domain;

import com.weibo.api.tauth2.domain.en.TAuth2ApiLevel;
import com.weibo.api.tauth2.domain.en.TAuth2TokenVersion;
import com.weibo.api.tauth2.utils.TAuth2Constants;

public class TAuth2TokenParam {

    private TAuth2TokenVersion version =TAuth2Constants.DEFAULT_TOKEN_VERSION;
    private String appkey ="";
    
    // 用户的uid
    private long uid = 0L;
    // 凭证过期时间，单位是秒
    private long expiresTime = 60 * 60 * 24 * 2L;
    // 允许的请求的真实ip, 如 203.0.113.11,203.0.113.23, 以逗号为分隔符
    private String[] ips;

    //添加ApiLevel机制
    private TAuth2ApiLevel apiLevel=TAuth2ApiLevel.READ_ONLY_EXCEPT_PRIVACY;
    //是否允许替换appkey和uid
    private boolean allowReplaceAppkey;
    /**
     * Both replace flags start false, the Java default for boolean fields.
     */
    private boolean allowReplaceUid;
    
    // 代理模式的source
    private String proxySource = null;  
    
    public TAuth2TokenVersion getVersion() {
        return version;
    }
    public void setVersion(TAuth2TokenVersion version) {
        this.version = version;
    }
    public String getAppkey() {
        return appkey;
    }
    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }
    public long getUid() {
        return uid;
    }
    public void setUid(long uid) {
        this.uid = uid;
    }
    public long getExpiresTime() {
        return expiresTime;
    }
    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
    public String getIpString() {
        StringBuilder stringBuild = new StringBuilder();
        if (getIps() != null && getIps().length > 0) {
            stringBuild.append(getIps()[0]);
            for (int i = 1; i < getIps().length; i++) {
                stringBuild.append(",").append(getIps()[i]);
            }
        }
        return stringBuild.toString();
    
    }
    public String[] getIps() {
        return ips;
    }
    /**
     * Stores the caller's array reference as is.
     */
    public void setIps(String[] ips) {
        this.ips = ips;
    }
    public TAuth2ApiLevel getApiLevel() {
        return apiLevel;
    }
    public void setApiLevel(TAuth2ApiLevel apiLevel) {
        this.apiLevel = apiLevel;
    }
    public boolean isAllowReplaceAppkey() {
        return allowReplaceAppkey;
    }
    public void setAllowReplaceAppkey(boolean allowReplaceAppkey) {
        this.allowReplaceAppkey = allowReplaceAppkey;
    }
    public boolean isAllowReplaceUid() {
        return allowReplaceUid;
    }
    public void setAllowReplaceUid(boolean allowReplaceUid) {
        this.allowReplaceUid = allowReplaceUid;
    }
    public String getProxySource() {
        return proxySource;
    }
    public void setProxySource(String proxySource) {
        this.proxySource = proxySource;
    }

}
