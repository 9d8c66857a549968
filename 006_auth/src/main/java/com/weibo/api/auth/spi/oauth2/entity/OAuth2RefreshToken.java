/*
 * Holds a refresh token bound to a uid and appkey. It is stamped with its creation time when
 * constructed and carries a lifetime that defaults to DEFAULT_EXPIRE_TIME. The identity fields are
 * public and final, while creation time and lifetime stay mutable so a stored record can be
 * restored through the setters.
 */
package com.weibo.api.auth.spi.oauth2.entity;

import com.weibo.api.auth.util.AuthUtils;

import java.io.Serializable;
import java.util.Date;

public class OAuth2RefreshToken implements Serializable {
    /**
     * Fixed serial id: changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -47357741073854318L;
    public static final long DEFAULT_EXPIRE_TIME = 7200;
    public final long uid;
    public final String appkey;
    public final String refreshToken;
    private Date createAt;
    private long expiresIn = DEFAULT_EXPIRE_TIME;

    public OAuth2RefreshToken(long uid, String appkey, String refreshToken) {
        this.uid = uid;
        this.appkey = appkey;
        this.refreshToken = refreshToken;
        this.createAt = new Date();
    }

    public Date getCreatAt() {
        return createAt;
    }

    public void setCreatAt(Date creatAt) {
        this.createAt = creatAt;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        // Parses the text through AuthUtils.convertLong, passing DEFAULT_EXPIRE_TIME as its
        // default value.
        this.expiresIn = AuthUtils.convertLong(expiresIn, DEFAULT_EXPIRE_TIME);
    }

    public long getUid() {
        return uid;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public String toString() {
        return "OAuth2RefreshToken [uid=" + uid + ", appkey=" + appkey + ", refreshToken=" + refreshToken
                + ", creatDate=" + (createAt == null ? "null" : createAt) + ", expireIn=" + expiresIn + "]";
    }
}
