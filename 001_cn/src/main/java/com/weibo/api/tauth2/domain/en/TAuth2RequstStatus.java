/*
 * Outcome codes for checking a request, each paired with a fixed lower-case description string.
 */
package com.weibo.api.tauth2.domain.en;

public enum TAuth2RequstStatus {

    SUCCESS("success"),
    HEADER_ERROR("unrecognized_header"),
    TOKEN_INVALID("tauth_token_is_invalid"),
    TOKEN_MISSING("tauth_token_is_missing"),
    EXP_TIME("token_is_expired"),
    SIGN_MISSING("signature_is_missing"),
    SIGN_INVALID("signature_is_invalid"),
    API_FORBID("api_access_forbid"),
    IP_FORBID("ip_access_forbid"),
    NO_OTHER_UID("not_allow_other_uid"),
    NO_UID("contain_no_uid"),
    CHECKSUM_INVALID("checksum_is_invalid"),
    BLACK_TOKEN("tauth_token_is_blacklist");

    /**
     * Exposed through getDes; the descriptions are distinct snake_case strings.
     */
    private String des;
    TAuth2RequstStatus(String des){
        this.des=des;
    }
    public String getDes(){
        return this.des;
    }
    
}
