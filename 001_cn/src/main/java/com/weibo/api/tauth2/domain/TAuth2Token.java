/*
 * Pairs a token parameter set with a checksum string; nothing here computes or checks that
 * checksum.
 */
package com.weibo.api.tauth2.domain;

public class TAuth2Token {
    
    private TAuth2TokenParam param;
    private String checkSum;
    
    public TAuth2TokenParam getParam() {
        return param;
    }
    public void setParam(TAuth2TokenParam param) {
        this.param = param;
    }
    public String getCheckSum() {
        return checkSum;
    }
    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }
    
}
