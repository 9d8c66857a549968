/*
 * Token kinds, each tied to an integer from 0 to 3, with lookup by number.
 */
package com.weibo.api.tauth2.domain.en;

import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;

@Deprecated
public enum TAuth2TokenType  {
    
    NORMAL(0),
    TEST(1),
    PROXY(2),
    LIMIT(3);
    
    
    
    private int value;
    TAuth2TokenType(int value){
        this.value=value;
    }
    
    public static TAuth2TokenType getDefault(){
        return TAuth2TokenType.NORMAL;//默认返回正常用户身份
    }
    
    /**
     * Linear scan: 2 gives PROXY; a number outside 0 to 3 throws AuthException.
     */
    public static TAuth2TokenType getTAuth2TokenType(int tokenTypeNumber) {
        for (TAuth2TokenType tokenType : TAuth2TokenType.values()) {
            if (tokenType.value == tokenTypeNumber) {
                return tokenType;
            }
        }
        throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL, "Auth faild,tauth_token_type invalid");
    }
    
    public int getValue(){
        return this.value;
    }
    
    
}
