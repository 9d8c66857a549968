/*
 * Lookup contract for OAuth accessors, by request token or by user and source, and for a user's
 * authorized apps, which can optionally be read from the slave database.
 */
package com.weibo.api.auth.spi.oauth;

import com.weibo.api.auth.service.AuthedApp;
import com.weibo.api.oauth.OAuthAccessor;

import java.util.List;

public interface OAuthValidateDao {

    /**
     * @param consumer_token
     *            the oauth_token using in client request header
     */
    OAuthAccessor getAccessor(String consumer_token);

    OAuthAccessor getAccessor(long userId, String source);

    List<AuthedApp> getAuthedApps(long uid);

    List<AuthedApp> getAuthedApps(long uid, boolean forceUseSlaveDB);

}
