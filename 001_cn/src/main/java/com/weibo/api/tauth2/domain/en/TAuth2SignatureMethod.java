/*
 * Maps signature method names to javax.crypto Mac algorithms; HmacSHA1 is the only member.
 */
package com.weibo.api.tauth2.domain.en;

import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;

/**
 * 签名算法
 */
public enum TAuth2SignatureMethod {

    HmacSHA1("HmacSHA1");
    
    private String signatureMethodName;
    
    TAuth2SignatureMethod(String signatureMethodName) {
        this.signatureMethodName = signatureMethodName;
    }
    /**
     * Hyphens are removed and case is ignored, so "hmac-sha1" and "HMAC-SHA1" both give HmacSHA1.
     * Any other name throws AuthException, and a null name throws NullPointerException at replace.
     */
    public static TAuth2SignatureMethod fromName(String name) {
        for (TAuth2SignatureMethod method : TAuth2SignatureMethod.values()) {
            if (method.signatureMethodName.equalsIgnoreCase(name.replace("-", ""))) {
                return method;
            }
        }
        throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL, "Auth faild,signature_method_reject");
    }
    /**
     * Each call returns a new Mac that is not yet initialised with a key.
     */
    public Mac getMac() {
        try {
            return Mac.getInstance(this.signatureMethodName);
        } catch (NoSuchAlgorithmException e) {
            throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL, "Auth faild,signature_method_reject");
        }
    }
    public String getSignatureName() {
        return this.signatureMethodName;
    }

}
