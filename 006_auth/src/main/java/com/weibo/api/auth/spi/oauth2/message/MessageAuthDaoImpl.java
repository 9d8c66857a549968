/*
 * Stores, removes and reads the appkey a uid has granted message access to. Writes go through
 * update, which binds the uid and, when given, the appkey, and reports the rows affected or -1 on
 * failure. Reads return the stored appkey or null. Connections are requested with true for writes
 * and false for reads.
 */
package com.weibo.api.auth.spi.oauth2.message;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.auth.datasource.DataSourceUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Required;

/**
 * 粉丝服务授权（message_auth_token表）：一个uid只授权给一个appkey
 */
public class MessageAuthDaoImpl implements MessageAuthDao {

    /**
     * When the insert hits an existing key, the row takes the new appkey and time instead of
     * failing.
     */
    static final String INSERT_FANS_TOKEN = "insert into message_auth_token(uid, app_key, intime) values(?, ?, now()) "
            + "on duplicate key update app_key = values(app_key), intime = values(intime)";
    static final String DELETE_FANS_TOKEN = "delete from message_auth_token where uid = ?";
    static final String GET_FANS_TOKEN = "select app_key from message_auth_token where uid = ?";

    private DataSource dataSource;

    @Required
    @Resource(name = "messageAuthDataSource")
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public boolean insertFansToken(final long uid, final String appkey) {
        // MySQL counts 1 for a new row and 2 for an updated one, so both read as success; the -1
        // from an error reads as failure.
        return update(INSERT_FANS_TOKEN, uid, appkey) > 0;
    }

    @Override
    public boolean deleteFansToken(final long uid) {
        // Any count, including 0, counts as success, so deleting a uid with no grant returns true;
        // only an error gives false.
        return update(DELETE_FANS_TOKEN, uid, null) >= 0;
    }

    @Override
    public String getFansToken(final long uid) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = DataSourceUtils.getConnection(dataSource, false);
            ps = con.prepareStatement(GET_FANS_TOKEN);
            ps.setLong(1, uid);
            rs = ps.executeQuery();
            // Null both when the uid has no row and when the query fails.
            return rs.next() ? rs.getString("app_key") : null;
        } catch (Exception e) {
            ApiLogger.error("getFansToken error! uid:" + uid, e);
            return null;
        } finally {
            close(rs, ps, con);
        }
    }

    /**
     * @return 影响的行数，出错时为-1
     */
    private int update(String sql, long uid, String appkey) {
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DataSourceUtils.getConnection(dataSource, true);
            ps = con.prepareStatement(sql);
            ps.setLong(1, uid);
            // The DELETE has a single placeholder, so the appkey is bound only when one is given.
            if (appkey != null) {
                ps.setString(2, appkey);
            }
            return ps.executeUpdate();
        } catch (Exception e) {
            ApiLogger.error("message auth update error! uid:" + uid + ", sql:" + sql, e);
            return -1;
        } finally {
            close(null, ps, con);
        }
    }

    private static void close(ResultSet rs, PreparedStatement ps, Connection con) {
        try {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
            if (con != null) {
                con.close();
            }
        } catch (Exception e) {
            ApiLogger.warn("message auth close error: " + e.getMessage());
        }
    }
}
