/*
 * Deprecated serializable holder for an authenticated user: numeric id, username, client ip,
 * MblogAuth credentials, user type and a free-form map of named properties. The id and username
 * hold the same number in two forms: the constructor fills username from the id, setUsername
 * parses it back into the id, and getUserId falls back to parsing username when the id is 0.
 */
package com.weibo.api.core.model;

import com.weibo.api.auth.AuthResponse;
import com.weibo.api.core.service.MblogAuth;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class AuthUser implements Serializable{

    private static final long serialVersionUID = 375284492964677857L;

    private long userId;

    private String username;

    private String ip;

    private MblogAuth auth;

    private AuthResponse.UserType type;

    /**
     * Serialized with the object, so stored values must themselves be Serializable or
     * serialization fails.
     */
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public AuthUser() {
    }

    public AuthUser(long userId, MblogAuth auth, String ip) {
        this.userId = userId;
        this.username = Long.toString(userId);
        this.ip = ip;
        this.auth = auth;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public long getUserId() {
        // Zero means unset; username must then be a decimal number, or Long.parseLong throws
        // NumberFormatException.
        if (userId == 0) {
            userId = Long.parseLong(username);
        }
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
        setUserId(Long.parseLong(username));
    }

    public MblogAuth getAuth() {
        return auth;
    }

    public void setAuth(MblogAuth auth) {
        this.auth = auth;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public AuthResponse.UserType getType() {
        return type;
    }

    public void setType(AuthResponse.UserType type) {
        this.type = type;
    }
    
    @Override
    public String toString() {
        return String.format("AuthUser userId:%s,username:%s,ip:%s,auth:%s", this.userId, this.username, this.ip, this.auth);
    }

}
