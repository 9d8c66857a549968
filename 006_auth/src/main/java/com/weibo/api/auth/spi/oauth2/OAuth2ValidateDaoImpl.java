/*
 * Reads OAuth2 access tokens, scopes and lists of authorized apps from a sharded database through
 * JDBC. Each query template holds a $dbname$ placeholder that getSqlByUid replaces with a database
 * name taken from the uid's shard hash, so every lookup needs the uid first. The token-string
 * overload of getAccessor gets that uid by decoding the token. Each read opens a connection from
 * the injected data source, binds uid and, where the query has one, appkey, maps the first row or
 * every row, and closes result set, statement and connection in finally. Errors are logged rather
 * than thrown: callers get null, or for getAuthedApps the list built so far.
 */
package com.weibo.api.auth.spi.oauth2;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.auth.datasource.DataSourceUtils;
import com.weibo.api.auth.provider.MblogAuthProvider;
import com.weibo.api.auth.service.AuthedApp;
import cn.galvevio.api.data.dao.util.DaoUtil;
import com.weibo.api.core.service.MblogAuth;
import com.weibo.api.oauth.OAuthAccessor;
import com.weibo.api.oauth.OAuthConsumer;
import com.weibo.platform.commons.conf.ConfigLoaderFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Component;

@Component("oauth2ValidateDao")
public class OAuth2ValidateDaoImpl implements OAuth2ValidateDao {

    /**
     * These templates bind uid first and, where present, appkey second; the $dbname$ text must
     * stay exactly as written because getSqlString replaces that literal.
     */
    static final String GET_ACCESSOR = "select * from $dbname$.oauth2_access_token where uid=? and app_key=? ";
    static final String GET_SCOPE = "select scope from $dbname$.oauth2_scope where uid=? and app_key=? ";
    /**
     * 获取用户scope
     */
    static final String GET_USER_SCOPE = "select scope from $dbname$.oauth2_scope where uid=? ";
    /**
     * Rows come newest first by intime, and getAuthedApps keeps that order in its result.
     */
    static final String GET_AUTHED_APPS = "select * from $dbname$.oauth2_access_token where uid=? order by intime desc";
    /**
     * Read once when the class loads, falling back to the given default when the property is
     * unset; getAuthedApps drops rows whose app_key text equals this value.
     */
    public static final String TAOBAO_APPKEY = ConfigLoaderFactory.getConfigLoader().getProperty(
            "weibo.taobao.appkey", "YOUR_TAOBAO_APPKEY");

    protected DataSource datasource;

    protected MblogAuthProvider mblogAuthProvider;

    @Required
    @Resource(name = "oauth2ShardingDataSource")
    public void setDatasource(DataSource datasource) {
        this.datasource = datasource;
    }

    /**
     * Supplies the app secret for getAccessor(uid, appkey); the token-string overload does not use
     * it.
     */
    @Required
    @Resource
    public void setMblogAuthProvider(MblogAuthProvider mblogAuthProvider) {
        this.mblogAuthProvider = mblogAuthProvider;
    }

    /**
     * Only the database part of the uid's shard hash is used; the table name in each template
     * stays fixed.
     */
    static String getSqlByUid(String sqlPrefix, long uid) {
        DaoUtil.ShardDbTblHash splitHash = DaoUtil.getShardDbTblHash(uid);
        String sql = getSqlString(sqlPrefix, splitHash);
        return sql;
    }

    /**
     * For example, dbHash 3 gives oauth2_3, so GET_SCOPE becomes select scope from
     * oauth2_3.oauth2_scope where uid=? and app_key=?.
     */
    static String getIdxDbName(final int dbHash) {
        return "oauth2_" + dbHash;
    }

    static String getSqlString(final String baseSql, DaoUtil.ShardDbTblHash splitHash) {
        String dbName = getIdxDbName(splitHash.getDbHash());
        // String.replace swaps every occurrence of the placeholder, not just the first.
        String sql = baseSql.replace("$dbname$", dbName);
        return sql;
    }

    @Override
    public OAuthAccessor getAccessor(long uid, String appkey) {
        String sql = getSqlByUid(GET_ACCESSOR, uid);
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("Get getOAuth2AccessToken:" + sql + ",uid:" + uid + ",appkey:" + appkey);
        }

        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = DataSourceUtils.getConnection(datasource, false);
            ps = con.prepareStatement(sql);
            ps.setLong(1, uid);
            // The appkey is trimmed and parsed as a long, so " 123 " binds 123; non-numeric text
            // throws NumberFormatException, which the catch logs, and the method returns null.
            ps.setLong(2, Long.valueOf(appkey.trim()));
            rs = ps.executeQuery();

            if (rs.next()) {

                // The consumer key comes from the stored row, while the secret is looked up with
                // the caller's appkey string.
                String consumerKey = Long.toString(rs.getLong("app_key"));
                String consumerSecret;

                MblogAuth auth = mblogAuthProvider.getMblogAuth(appkey);
                if (auth != null) {
                    consumerSecret = auth.getApp_secret();
                } else {
                    ApiLogger.warn("OAuth2ShardingTokenDao: can not get mlogauth by appkey:" + appkey);
                    // With no secret no accessor is built; returning here still runs the finally
                    // block, so all three resources get closed.
                    return null;
                }

                // Only key and secret are set on the consumer; the other two constructor arguments
                // are null.
                OAuthConsumer consumer = new OAuthConsumer(null, consumerKey, consumerSecret, null);
                OAuthAccessor oa = new OAuthAccessor(consumer);
                oa.accessToken = rs.getString("accesstoken");
                oa.setExpiresIn(rs.getLong("expires_in"));
                oa.setUid(rs.getLong("uid"));
                oa.setCreatAt(rs.getTimestamp("intime"));
                oa.setProperty("authInfo", rs.getString("auth_info"));
                return oa;
            }
        } catch (Exception e) {
            ApiLogger.error("OAuth2ShardingTokenDao error!", e);
        } finally {
            // Each close has its own try, so one failure, or a null left because an earlier step
            // threw, does not stop the rest from closing.
            try {
                rs.close();
            } catch (Exception e) {
                // do nothing
            }
            try {
                ps.close();
            } catch (Exception e) {
                // do nothing
            }
            try {
                con.close();
            } catch (Exception e) {
                // do nothing
            }
        }
        return null;
    }

    @Override
    public OAuthAccessor getAccessor(String accessToken) {
        // Index 0 is used as the uid, for sharding and the first bind, and index 1 as the appkey;
        // a null array means the token could not be decoded.
        long uidAppkey[] = OAuth2TokenStrategy.getUidAndAppkeyByToken(accessToken);
        if (null == uidAppkey) {
            ApiLogger.warn("getAccessorError accessToken"
                    + " can not get the uid and appkey");
            return null;
        }
        String sql = getSqlByUid(GET_ACCESSOR, uidAppkey[0]);
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = DataSourceUtils.getConnection(datasource, false);
            ps = con.prepareStatement(sql);
            ps.setLong(1, uidAppkey[0]);
            ps.setLong(2, uidAppkey[1]);
            rs = ps.executeQuery();
            if (rs.next()) {
                String consumerKey = Long.toString(rs.getLong("app_key"));
                // Unlike the other overload, the secret comes from the row's app_secret column, so
                // no provider lookup happens here.
                String consumerSecret = rs.getString("app_secret");
                OAuthConsumer consumer = new OAuthConsumer(null, consumerKey, consumerSecret, null);
                OAuthAccessor oa = new OAuthAccessor(consumer);
                oa.accessToken = rs.getString("accesstoken");
                oa.setExpiresIn(rs.getLong("expires_in"));
                oa.setUid(rs.getLong("uid"));
                oa.setCreatAt(rs.getTimestamp("intime"));
                oa.setProperty("authInfo", rs.getString("auth_info"));
                return oa;
            }
        } catch (Exception e) {
            ApiLogger.error("OAuth2ShardingTokenDao error!", e);
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                // do nothing
            }
            try {
                ps.close();
            } catch (Exception e) {
                // do nothing
            }
            try {
                con.close();
            } catch (Exception e) {
                // do nothing
            }
        }
        return null;
    }

    @Override
    public String getScope(long uid, String appkey) {
        String sql = getSqlByUid(GET_SCOPE, uid);
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("Get Scope:" + sql + ",uid:" + uid + ",appkey:" + appkey);
        }
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = DataSourceUtils.getConnection(datasource, false);
            ps = con.prepareStatement(sql);
            ps.setLong(1, uid);
            // The parsing is the same as in getAccessor(uid, appkey): a non-numeric appkey ends in
            // a logged error and a null result.
            ps.setLong(2, Long.valueOf(appkey.trim()));
            rs = ps.executeQuery();
            if (rs.next()) {
                String scope = rs.getString("scope");
                // Only the first matching row is used.
                return scope;
            }
        } catch (Exception e) {
            ApiLogger.error("OAuth2ShardingTokenDao error!", e);
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                // do nothing
            }
            try {
                ps.close();
            } catch (Exception e) {
                // do nothing
            }
            try {
                con.close();
            } catch (Exception e) {
                // do nothing
            }
        }
        return null;
    }

    /**
     * 获取用户的scope
     */
    @Override
    public String getUserScope(long uid) {
        String sql = getSqlByUid(GET_USER_SCOPE, uid);
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("Get user Scope:" + sql + ",uid:" + uid);
        }
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = DataSourceUtils.getConnection(datasource, false);
            ps = con.prepareStatement(sql);
            ps.setLong(1, uid);
            rs = ps.executeQuery();
            // The set merges the comma-separated scopes of every row for the uid and drops
            // duplicates; rows "a,b" and "b,c" give a, b and c once each, joined in HashSet order,
            // which is not fixed.
            Set<String> scopeSet = new HashSet<String>();
            while (rs.next()) {
                String scope = rs.getString("scope");
                scopeSet.addAll(new ArrayList<String>(Arrays.asList(scope.split(","))));
            }
            StringBuilder scopeStrBuilder = new StringBuilder();
            for (String scope : scopeSet) {
                scopeStrBuilder.append(scope).append(",");
            }

            String scopeStr = scopeStrBuilder.toString();

            // Removes the trailing comma the loop leaves; with no rows the result is the empty
            // string, not null.
            if (scopeStr.endsWith(",")) {
                scopeStr = scopeStr.substring(0, scopeStr.length() - 1);
            }
            return scopeStr;
        } catch (Exception e) {
            ApiLogger.error("OAuth2ShardingTokenDao error!", e);
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                // do nothing
            }
            try {
                ps.close();
            } catch (Exception e) {
                // do nothing
            }
            try {
                con.close();
            } catch (Exception e) {
                // do nothing
            }
        }
        return null;
    }

    @Override
    public List<AuthedApp> getAuthedApps(long uid) {
        // Delegates with false, the same value the other reads pass to getConnection.
        return getAuthedApps(uid, false);
    }

    @Override
    public List<AuthedApp> getAuthedApps(long uid, boolean useMaster) {
        String sql = getSqlByUid(GET_AUTHED_APPS, uid);
        List<AuthedApp> result = new ArrayList<AuthedApp>();

        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("Get getAccessToken:" + sql + "," + uid);
        }
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // useMaster is passed to DataSourceUtils.getConnection, where the other methods always
            // pass false.
            con = DataSourceUtils.getConnection(datasource, useMaster);
            ps = con.prepareStatement(sql);
            // The uid is bound as a string here, while the other queries bind it with setLong.
            ps.setString(1, Long.toString(uid));
            rs = ps.executeQuery();
            Date time;
            while (rs.next()) {
                time = rs.getTimestamp("intime");
                // app_key is compared as text against the configured key, so a row matches only
                // when both have the same string form.
                if (!TAOBAO_APPKEY.equals(rs.getString("app_key"))) {
                    // A null intime is recorded as 0.
                    result.add(new AuthedApp(rs.getString("app_key"), time == null ? 0L : time.getTime()));
                }
            }
            return result;
        } catch (Exception e) {
            ApiLogger.error("get apps error：", e);
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                // do nothing
            }
            try {
                ps.close();
            } catch (Exception e) {
                // do nothing
            }
            try {
                con.close();
            } catch (Exception e) {
                // do nothing
            }
        }
        // Reached only after an exception; the list then holds the rows added before the failure,
        // possibly none.
        return result;
    }
}
