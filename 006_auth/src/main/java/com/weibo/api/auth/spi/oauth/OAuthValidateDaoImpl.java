/*
 * Reads OAuth 1.0 grants from a relational table and turns a row into an OAuthAccessor holding the
 * app's key and secret plus the token, its secret, uid, lifetime and grant time. Both getAccessor
 * forms run through queryAccessor, which binds either the token or the uid and appkey and looks
 * the app up in mblogAuthProvider. getAuthedApps lists a user's apps newest first. JDBC resources
 * are released in close, and errors are logged and turned into null or a shorter list rather than
 * thrown.
 */
package com.weibo.api.auth.spi.oauth;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.auth.datasource.DataSourceUtils;
import com.weibo.api.auth.provider.MblogAuthProvider;
import com.weibo.api.auth.service.AuthedApp;
import com.weibo.api.core.service.MblogAuth;
import com.weibo.api.oauth.OAuthAccessor;
import com.weibo.api.oauth.OAuthConsumer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Required;

/**
 * OAuth 1.0的授权（oauth_access_token表）：一个用户对一个应用一个access token及其密钥，授权时间intime，
 * 有效期expires_in（秒，0为长期有效）；应用的密钥取自mblogAuthProvider，查不到应用时没有accessor
 */
public class OAuthValidateDaoImpl implements OAuthValidateDao {

    static final String GET_BY_TOKEN = "select * from oauth_access_token where token = ?";
    static final String GET_BY_UID_APPKEY = "select * from oauth_access_token where uid = ? and app_key = ?";
    static final String GET_AUTHED_APPS = "select app_key, intime from oauth_access_token where uid = ? order by intime desc";

    private DataSource dataSource;

    private MblogAuthProvider mblogAuthProvider;

    @Required
    @Resource(name = "oauthDataSource")
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Required
    @Resource
    public void setMblogAuthProvider(MblogAuthProvider mblogAuthProvider) {
        this.mblogAuthProvider = mblogAuthProvider;
    }

    @Override
    public OAuthAccessor getAccessor(String consumer_token) {
        return queryAccessor(GET_BY_TOKEN, consumer_token, 0, null);
    }

    @Override
    public OAuthAccessor getAccessor(long userId, String source) {
        return queryAccessor(GET_BY_UID_APPKEY, null, userId, source);
    }

    /**
     * token不为null时按token查，否则按uid和appkey查
     */
    private OAuthAccessor queryAccessor(String sql, String token, long uid, String appkey) {
        // Declared outside the try so that the finally block can close whatever was opened, even
        // when a later step fails.
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = DataSourceUtils.getConnection(dataSource, false);
            ps = con.prepareStatement(sql);
            if (token != null) {
                ps.setString(1, token);
            } else {
                ps.setLong(1, uid);
                // The appkey is trimmed and parsed as a long; a non-numeric or null appkey ends in
                // the catch below and yields null.
                ps.setLong(2, Long.parseLong(appkey.trim()));
            }
            rs = ps.executeQuery();
            // Only the first matching row is used.
            if (!rs.next()) {
                return null;
            }
            // app_key is read as a long and turned back into its decimal string, which is the form
            // passed to mblogAuthProvider and used as the consumer key.
            String consumerKey = Long.toString(rs.getLong("app_key"));
            MblogAuth auth = mblogAuthProvider.getMblogAuth(consumerKey);
            // A grant whose app the provider no longer knows gives no accessor, since the consumer
            // secret would be missing.
            if (auth == null) {
                ApiLogger.warn("OAuthValidateDao: can not get mblogauth by appkey:" + consumerKey);
                return null;
            }
            OAuthAccessor accessor = new OAuthAccessor(new OAuthConsumer(OAuthValidateService.DEFAULT_CALLBACK_URL, consumerKey,
                    auth.getApp_secret(), null));
            accessor.accessToken = rs.getString("token");
            accessor.tokenSecret = rs.getString("token_secret");
            accessor.setUid(rs.getLong("uid"));
            accessor.setExpiresIn(rs.getLong("expires_in"));
            accessor.setCreatAt(rs.getTimestamp("intime"));
            return accessor;
        } catch (Exception e) {
            ApiLogger.error("OAuthValidateDao getAccessor error!", e);
            return null;
        } finally {
            close(rs, ps, con);
        }
    }

    @Override
    public List<AuthedApp> getAuthedApps(long uid) {
        return getAuthedApps(uid, true);
    }

    @Override
    public List<AuthedApp> getAuthedApps(long uid, boolean forceUseSlaveDB) {
        List<AuthedApp> result = new ArrayList<AuthedApp>();
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The flag is inverted before it is passed, so the true from the single-argument
            // overload becomes false here.
            con = DataSourceUtils.getConnection(dataSource, !forceUseSlaveDB);
            ps = con.prepareStatement(GET_AUTHED_APPS);
            ps.setLong(1, uid);
            rs = ps.executeQuery();
            while (rs.next()) {
                Timestamp time = rs.getTimestamp("intime");
                // A null intime becomes 0, which places that app after all dated ones in AuthedApp
                // order.
                result.add(new AuthedApp(rs.getString("app_key"), time == null ? 0L : time.getTime()));
            }
        } catch (Exception e) {
            // On error, the rows read before the failure are still returned.
            ApiLogger.error("OAuthValidateDao getAuthedApps error! uid:" + uid, e);
        } finally {
            close(rs, ps, con);
        }
        return result;
    }

    /**
     * Each resource is closed in its own try, so a failure while closing one doesn't stop the
     * others from being closed.
     */
    private static void close(ResultSet rs, PreparedStatement ps, Connection con) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (Exception e) {
            // do nothing
        }
        try {
            if (ps != null) {
                ps.close();
            }
        } catch (Exception e) {
            // do nothing
        }
        try {
            if (con != null) {
                con.close();
            }
        } catch (Exception e) {
            // do nothing
        }
    }
}
