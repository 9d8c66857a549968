/*
 * Holds one auth message: a token string, a signature, and a raw parameter string that
 * setAuthParam splits and URL-decodes into a key/value map, which getValueFromAuthParam then
 * reads. The raw string and the map are only replaced together, through setAuthParam, so lookups
 * see nothing until it has been called. The signature method is only read here and keeps the
 * TAuth2Constants default.
 */
package com.weibo.api.tauth2.domain;

import com.weibo.api.tauth2.domain.en.TAuth2SignatureMethod;
import com.weibo.api.tauth2.utils.TAuth2Constants;
import com.weibo.api.tauth2.utils.TAuth2Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 参数格式：k1=v1;k2=v2
 */
public class TAuth2Message {
    
    public static final String TAUTH_TOKEN = "token";
    public static final String TAUTH_AUTH_PARAM = "param";
    public static final String TAUTH_SIGNATURE= "sign";
    
    /**
     * Greedy groups put everything before the last '=' in the name, so "a=b=c" gives name "a=b"
     * and value "c". Spaces before '=' are allowed, but "k = v" fails to match because of the
     * space after '=', so that pair is dropped.
     */
    private static final Pattern PARAM = Pattern.compile("(\\S*)\\s*\\=(\\S*)\\s*");
    private static final String PARAMSPLIT = "\\s*;\\s*";//去除前后空白,注意字段尽量不要含有空白字母
 
    private String tokenString=null;
    private TAuth2SignatureMethod signatureMethod =TAuth2Constants.DEFAULT_SIGNATURE_METHOD;
    private String signature=null;
    private String authParam=null;
    private Map<String,String> params=null;//保存键值对
    
    /**
     * Returns null both before any setAuthParam call and when the key is absent.
     */
    public String getValueFromAuthParam(String key) {
        if(params==null){
            return null;
        }
        return params.get(key);
    }
    //不提供如何设置AuthParam,它只能通过Setter更新，也就是和AuthParams保持同步的
    private void decodeParam(String paramString) {
        Map<String, String> tempParams =new HashMap<String, String>();
        if (paramString != null) {
            // Segments without '=' fail the match and are skipped; a repeated key keeps its last
            // value.
            String[] nvps = paramString.split(PARAMSPLIT);// 分隔键值对
            for (String nvp : nvps) {
                Matcher m = PARAM.matcher(nvp);
                if (m.matches()) {
                    String name = TAuth2Utils.urlDecode(m.group(1));
                    String value = TAuth2Utils.urlDecode(m.group(2));
                    tempParams.put(name, value);
                }
            }
        }
        // A fresh map is always built, so a null string leaves an empty map rather than null.
        this.params=tempParams;//加载进来后更新
    }
    public String getTokenString() {
        return tokenString;
    }
    public void setTokenString(String tokenString) {
        this.tokenString = tokenString;
    }
    public TAuth2SignatureMethod getSignatureMethod() {
        return signatureMethod;
    }
    public String getAuthParam() {
        return authParam;
    }
    public void setAuthParam(String authParam) {
        this.authParam = authParam;
        decodeParam(authParam);//对于已经加载的authParam尽量保持该解析值是同步的
    }
    public String getSignature() {
        return signature;
    }
    public void setSignature(String signature) {
        this.signature = signature;
    }
        
}
