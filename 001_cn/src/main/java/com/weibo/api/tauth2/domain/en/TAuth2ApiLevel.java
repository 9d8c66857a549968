/*
 * API permission levels, each tied to an integer from 0 to 4, with lookup by number.
 */
package com.weibo.api.tauth2.domain.en;

import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;

public enum TAuth2ApiLevel {

    ALL(0),
    EXCEPT_PRIVACY(1),
    READ_ONLY(2),
    READ_ONLY_EXCEPT_PRIVACY (3),
    PART(4);
    
    private int value;

    TAuth2ApiLevel(int value) {
        this.value = value;
    }
    
    /**
     * Returns ALL (0), unlike the READ_ONLY_EXCEPT_PRIVACY field defaults used by the config and
     * token classes.
     */
    public static TAuth2ApiLevel getDefault(){
        return TAuth2ApiLevel.ALL;//默认返回最大权限
    }

    /**
     * Linear scan over values: 3 gives READ_ONLY_EXCEPT_PRIVACY, while 5 or -1 throws
     * AuthException.
     */
    public static TAuth2ApiLevel getTAuth2ApiLevel(int apiLevelNumber) {
        for (TAuth2ApiLevel apiLevel : TAuth2ApiLevel.values()) {
            if (apiLevel.value == apiLevelNumber) {
                return apiLevel;
            }
        }
        throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL, "Auth faild, api_level forbid");
    }

    public int getValue() {
        return this.value;
    }
    
    /**
     * Prints "3" rather than the constant name.
     */
    @Override
    public String toString(){
        return String.valueOf(this.value);
    }
    
}
