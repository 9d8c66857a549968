/*
 * Per-app settings: appkey, public key, encryption type, API level, allowed IPs and the appkey/uid
 * replace flags. Defaults are RSA, READ_ONLY_EXCEPT_PRIVACY and both flags false. Its fields
 * mirror several in TAuth2TokenParam, and toString renders them all as one semicolon-separated
 * line.
 */
package com.weibo.api.tauth2.domain;

import com.weibo.api.tauth2.domain.en.TAuth2ApiLevel;
import com.weibo.api.tauth2.utils.TAuth2Utils;

public class Tauth2AppConfig {

    private String appkey;
    private String publicKey;
    private String encryptType="RSA";//默认是RSA
    /**
     * Same default level as TAuth2TokenParam, numeric value 3.
     */
    private TAuth2ApiLevel apiLevel =TAuth2ApiLevel.READ_ONLY_EXCEPT_PRIVACY;
    private String[] ips;
    private boolean allowReplaceAppkey=false;
    private boolean allowReplaceUid=false;

    public String getAppkey() {
        return appkey;
    }
    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }
    public String getPublicKey() {
        return publicKey;
    }
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
    public TAuth2ApiLevel getApiLevel() {
        return apiLevel;
    }
    public void setApiLevel(TAuth2ApiLevel apiLevel) {
        this.apiLevel = apiLevel;
    }
    public String[] getIps() {
        return ips;
    }
    /**
     * Keeps the passed array reference.
     */
    public void setIps(String[] ip) {
        this.ips = ip;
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
    public String getEncryptType() {
        return encryptType;
    }
    public void setEncryptType(String encryptType) {
        this.encryptType = encryptType;
    }
    /**
     * Example output:
     * "appkey=k;ips=...;publicKey=p;encryptType=RSA;apiLevel=3;allowReplaceAppkey=false;allowReplaceUid=false".
     * apiLevel prints as a number because TAuth2ApiLevel.toString returns its value, and the ips
     * text comes from TAuth2Utils.arrToString. Null fields print as "null".
     */
    @Override
    public String toString() {
        StringBuffer buffer=new StringBuffer();
        buffer.append("appkey=").append(this.appkey);
        buffer.append(";ips=").append(TAuth2Utils.arrToString(this.ips));
        buffer.append(";publicKey=").append(this.publicKey);
        buffer.append(";encryptType=").append(this.encryptType);
        buffer.append(";apiLevel=").append(this.apiLevel);
        buffer.append(";allowReplaceAppkey=").append(this.allowReplaceAppkey);
        buffer.append(";allowReplaceUid=").append(this.allowReplaceUid);

        return buffer.toString();
    }
    
    
}
