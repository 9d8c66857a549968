/*
 * Reads and writes rows of the tauth_token table over plain JDBC. Each method borrows a connection
 * from DataSourceUtils, passing true for writes and false for the lookup, and closes the statement
 * and connection in finally. Failures are logged and turned into false or null instead of being
 * thrown, so callers only see a flag or a missing record.
 */
package com.weibo.api.auth.spi.tauth;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.auth.datasource.DataSourceUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Component;

@Component("tauthDao")
public class TAuthDaoImpl implements TAuthDao {

    private DataSource dataSource;

    @Autowired
    @Required
    @Resource(name = "tauthDataSource")
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Inserts one row and returns true whenever executeUpdate does not throw. The appkey is bound
     * as a long here, while the other methods bind it as a string.
     */
    @Override
    public boolean addTAuthToken(TAuthToken t) {
        String sql = "insert into tauth_token(appkey,init_token,pre_token,token,time) values(?,?,?,?,?)";
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("addTAuthToken:" + sql + "," + t.getAppkey() + " " + t.getTime());
        }
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DataSourceUtils.getConnection(dataSource, true);
            ps = con.prepareStatement(sql);
            ps.setLong(1, t.getAppkey());

            ps.setString(2, t.getInitToken());
            ps.setString(3, t.getPreToken());
            ps.setString(4, t.getToken());
            ps.setString(5, t.getTime());
            ps.executeUpdate();
        } catch (Exception e) {
            ApiLogger
                    .error("addTAuthToken error! appkey/time:" + t.getAppkey() + "/" + t.getTime(), e);
            return false;
        } finally {
            // Each close sits in its own try so that a null handle or a failing close neither
            // replaces the result nor skips closing the connection. A null handle is left behind
            // when getConnection or prepareStatement failed.
            try {
                ps.close();
            } catch (Exception e) {
            }
            try {
                con.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * 按appkey(及可选的time)获取token信息
     * 
     * @param appkey
     * @param time
     *                为空时不按time过滤
     * @return 不存在或出错时返回null
     */
    @Override
    public TAuthToken getTAuthToken(String appkey, String time) {
        TAuthToken t = null;
        String sql = "select * from tauth_token where appkey= ? ";
        // The same blank check must guard both the SQL text and the second bind, or the
        // placeholder count and the bound values disagree.
        if (!StringUtils.isBlank(time)) {
            sql += " and time= ? ";
        }
        if (ApiLogger.isDebugEnabled()) {

            ApiLogger.debug("getTAuthToken:" + sql);
        }
        Connection con = null;
        PreparedStatement s = null;
        ResultSet rs = null;
        try {
            con = DataSourceUtils.getConnection(dataSource, false);
            s = con.prepareStatement(sql);
            s.setString(1, appkey);
            if (!StringUtils.isBlank(time)) {
                s.setString(2, time);
            }
            rs = s.executeQuery();
            // Only the first row is read. With no time filter and several rows for the appkey,
            // which row comes back depends on database order, since the query has no ORDER BY.
            if (rs.next()) {
                t = new TAuthToken();
                t.setInitToken(rs.getString("init_token"));
                t.setPreToken(rs.getString("pre_token"));
                t.setTime(rs.getString("time"));
                t.setToken(rs.getString("token"));
                t.setAppkey(rs.getLong("appkey"));
            }
        } catch (Exception e) {
            ApiLogger.error("getTAuthToken error! appkey:" + appkey, e);
            // An error and a missing row both give null, so callers cannot tell them apart.
            return null;
        } finally {
            try {
                s.close();
            } catch (Exception e) {
            }
            try {
                con.close();
            } catch (Exception e) {
            }
        }
        return t;
    }

    @Override
    public TAuthToken getTAuthToken(String appkey) {
        // A null time skips the time filter.
        return getTAuthToken(appkey, null);
    }

    /**
     * 删除该appkey的所有token记录
     * 
     * @param appkey
     * @return
     */
    boolean clearTAuthToken(String appkey) {
        // Removes every row for the appkey and returns true even when none existed.
        String sql = "delete  from tauth_token where appkey=? ";
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("clear AuthToken:" + sql);
        }
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DataSourceUtils.getConnection(dataSource, true);
            ps = con.prepareStatement(sql);
            ps.setString(1, appkey);
            ps.executeUpdate();
            return true;
        } catch (Exception e) {
            ApiLogger.error("clearTAuthToken error! appkey:" + appkey, e);
            return false;
        } finally {
            try {
                ps.close();
            } catch (Exception e) {
            }
            try {
                con.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 以appkey为条件更新token记录，只更新非空字段
     * 
     */
    @Override
    public boolean updateTAuthToken(TAuthToken t, String appkey) {
        // Setting appkey to itself starts the SET list so each optional column can follow with a
        // leading comma. Blank fields are left unchanged, so this method cannot clear a column,
        // and t.getAppkey() is not used.
        StringBuilder sql = new StringBuilder("update tauth_token set appkey= ?");
        List<String> args = new ArrayList<String>();
        if (!StringUtils.isBlank(t.getInitToken())) {
            sql.append(" ,init_token= ?");
            args.add(t.getInitToken());
        }
        if (!StringUtils.isBlank(t.getPreToken())) {
            sql.append(" ,pre_token=? ");
            args.add(t.getPreToken());
        }
        if (!StringUtils.isBlank(t.getToken())) {
            sql.append(" ,token= ? ");
            args.add(t.getToken());
        }
        if (!StringUtils.isBlank(t.getTime())) {
            sql.append(" ,time= ? ");
            args.add(t.getTime());
        }
        sql.append(" where appkey = ? ");
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("updateTAuthToken:" + sql);
        }
        Connection con = null;
        PreparedStatement s = null;
        try {
            con = DataSourceUtils.getConnection(dataSource, true);
            s = con.prepareStatement(sql.toString());
            s.setString(1, appkey);
            // Optional values take placeholders 2 through args.size() + 1. Example: with only
            // token and time set, the SQL is "update tauth_token set appkey= ? ,token= ? ,time= ?
            // where appkey = ?", bound to appkey, token, time, appkey.
            for (int i = 0; i < args.size(); i++) {
                s.setString(i + 2, args.get(i));
            }
            s.setString(args.size() + 2, appkey);
            int count = s.executeUpdate();
            // No matching row gives false, the same result as a caught error.
            return count > 0;
        } catch (Exception e) {
            ApiLogger.error("updateTAuthToken error! sql:" + sql.toString(), e);
            return false;
        } finally {
            try {
                s.close();
            } catch (Exception e) {
            }
            try {
                con.close();
            } catch (Exception e) {
            }
        }
    }
}
