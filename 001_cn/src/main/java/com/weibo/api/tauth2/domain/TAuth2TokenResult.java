/*
 * Holds the token pair handed back after generation and renders it as JSON.
 */
package com.weibo.api.tauth2.domain;

import cn.galvevio.api.commons.util.JsonBuilder;

//生成的token结果
public class TAuth2TokenResult {
    
    private String tauthToken;  
    private String secretToken;
    
    public String getTauthToken() {
        return tauthToken;
    }
    public void setTauthToken(String tauthToken) {
        this.tauthToken = tauthToken;
    }
    public String getSecretToken() {
        return secretToken;
    }
    public void setSecretToken(String secretToken) {
        this.secretToken = secretToken;
    }
    @Override
    public String toString() {
        return toJson();
    }
    /**
     * Writes the keys "tauth_token" and "tauth_token_secret" through JsonBuilder. toString returns
     * this same JSON, so the secret appears in any string conversion.
     */
    public String toJson() {
        JsonBuilder builder = new JsonBuilder();
        builder.append("tauth_token", this.tauthToken);
        builder.append("tauth_token_secret", this.secretToken);
        builder.flip();
        return builder.toString();
    }
    
}
