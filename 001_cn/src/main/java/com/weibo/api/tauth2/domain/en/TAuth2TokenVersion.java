/*
 * Token versions, each pairing a version number with the name of its signing algorithm, with
 * lookup by number.
 */
package com.weibo.api.tauth2.domain.en;

import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;

/** 
 * token版本及其对应的算法
 */
public enum TAuth2TokenVersion {

    /**
     * V0 carries version number 1, so fromNumber(1) returns V0 and fromNumber(0) throws
     * AuthException.
     */
    V0(1, "HmacSHA1");
    
    private int value;
    private String algorithmName;
    
    TAuth2TokenVersion(int versionNumber, String algorithmName) {
        this.value = versionNumber;
        this.algorithmName = algorithmName;
    }
    
    public int getValue() {
        return value;
    }
    
    public String getAlgorithmName() {
        return algorithmName;
    }
    
    public static TAuth2TokenVersion fromNumber(int versionNumber) {
        for (TAuth2TokenVersion version : TAuth2TokenVersion.values()) {
            if (version.value == versionNumber) {
                return version;
            }
        }
        throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL, "Auth faild,tauth_version invalid");
    }

}
