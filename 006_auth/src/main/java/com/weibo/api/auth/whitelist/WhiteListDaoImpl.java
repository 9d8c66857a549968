/*
 * Implements the whitelist storage over JDBC using three tables: api_info maps API names to
 * groups, api_group_info holds each group and its is_white flag, and white_list holds the
 * whitelisted IPs of each group. Each method borrows its own connection from DataSourceUtils, runs
 * one parameterized statement (three for group removal), and closes everything in a finally block,
 * so no connection is kept between calls. Reads pass false and writes pass true as the second
 * argument to getConnection. Exceptions never escape these methods: they are logged, reads fall
 * back to an empty list or null, and writes return false or a partial count.
 */
package com.weibo.api.auth.whitelist;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.auth.datasource.DataSourceUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

public class WhiteListDaoImpl implements WhiteListDao {

    /**
     * Source of every connection. It must be set through the constructor or setDatasource before
     * any data method runs, because the no-argument constructor leaves it null.
     */
    private DataSource datasource;

    public WhiteListDaoImpl() {}
    public WhiteListDaoImpl(DataSource datasource) {
        this.datasource = datasource;
    }
    
    /**
     * Returns every white_list row for the group. An unknown group, a query failure and a
     * connection failure all give an empty list, so a caller cannot tell an error from a group
     * with no entries.
     */
    @Override
    public List<WhiteIP> getWhiteList(String apiGroupName) {
        List<WhiteIP> whiteList = new ArrayList<WhiteIP>();
        String sql = "select * from white_list where api_group_name=?";
        // The guard keeps the message string from being built when debug logging is off.
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("Get getWhiteList:" + sql + "," + apiGroupName);
        }
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = DataSourceUtils.getConnection(datasource, false);
            ps = con.prepareStatement(sql);
            ps.setString(1, apiGroupName);
            rs = ps.executeQuery();
            while (rs.next()) {
                WhiteIP whiteIP = new WhiteIP();
                whiteIP.setApiGroupName(rs.getString("api_group_name"));
                whiteIP.setIp(rs.getString("ip"));
                // Under JDBC getLong, a SQL NULL in time comes back as 0.
                whiteIP.setTime(rs.getLong("time"));
                whiteIP.setDescription(rs.getString("description"));
                whiteIP.setContact(rs.getString("contact"));
                whiteList.add(whiteIP);
            }
        } catch (Exception e) {
            ApiLogger.error("读取 getWhiteList 错误：", e);
        } finally {
            // Each close has its own try. If one resource fails to close, or is still null after
            // an early failure (for example rs when prepareStatement threw), the later ones are
            // still closed, and the resulting exception is swallowed.
            try{rs.close();} catch(Exception e){}
            try{ps.close();} catch(Exception e){}
            try{con.close();} catch(Exception e){}
        }
        return whiteList;
    }
    /**
     * Inserts one entry. Returns true once the statement has run, and false after logging any
     * exception raised inside the try.
     */
    @Override
    public boolean addWhiteIP(WhiteIP whiteIP) {
        String sql = "insert into white_list (api_group_name, ip, " +
                "time, description, contact)values(?, ?, ?, ?, ?)";
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("addWhiteIP:" + sql + "," + whiteIP.getApiGroupName() + " " + whiteIP.getIp() + " " + whiteIP.getTime() + " " + whiteIP.getDescription() + " " + whiteIP.getContact());
        }
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DataSourceUtils.getConnection(datasource, true);
            ps = con.prepareStatement(sql);
            ps.setString(1, whiteIP.getApiGroupName());
            ps.setString(2, whiteIP.getIp());
            // The stored time is the moment of insertion in epoch milliseconds, not
            // whiteIP.getTime(); that value appears only in the log lines.
            Date now = new Date();
            ps.setLong(3, now.getTime());
            ps.setString(4, whiteIP.getDescription());
            ps.setString(5, whiteIP.getContact());
            ps.executeUpdate();
        } catch (Exception e) {
            ApiLogger.error("addWhiteIP error! apiGroupName/IP/time/description/contact:" + whiteIP.getApiGroupName() 
                + "/ " + whiteIP.getIp() + "/ " + whiteIP.getTime() + "/ "
                + whiteIP.getDescription() + "/ " + whiteIP.getContact(), e);
            return false;
        } finally{
            try{ps.close();} catch(Exception e){}
            try{con.close();} catch(Exception e){}
        }
        return true;
    }
    /**
     * Deletes the entry that matches both group and IP. The affected-row count is not checked, so
     * the method returns true even when no row matched, and false only on an exception.
     */
    @Override
    public boolean removeWhiteIP(String apiGroupName, String ip) {
        String sql = "delete from white_list where api_group_name=? and ip=?";
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("removeWhiteIP:" + sql + "," + apiGroupName + " " + ip);
        }
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DataSourceUtils.getConnection(datasource, true);
            ps = con.prepareStatement(sql);
            ps.setString(1, apiGroupName);
            ps.setString(2, ip);
            ps.executeUpdate();
        } catch (Exception e) {
            ApiLogger.error("removeWhiteIP error! apiGroupName/ip:" + apiGroupName + " / " + ip, e);
            return false;
        } finally{
            try{ps.close();} catch(Exception e){}
            try{con.close();} catch(Exception e){}
        }
        return true;
    }
    /**
     * Returns the row that matches group and IP, or null. Null comes back both when no row exists
     * and when the query fails.
     */
    @Override
    public WhiteIP getWhiteIP(String apiGroupName, String ip) {
        WhiteIP whiteIP = null;
        String sql = "select * from white_list where api_group_name=? and ip=?";
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("getWhiteIP:" + sql + "," + apiGroupName + " " + ip);
        }
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = DataSourceUtils.getConnection(datasource, false);
            ps = con.prepareStatement(sql);
            ps.setString(1, apiGroupName);
            ps.setString(2, ip);
            rs = ps.executeQuery();
            if (rs.next()) {
                whiteIP = new WhiteIP();
                whiteIP.setApiGroupName(rs.getString("api_group_name"));
                whiteIP.setIp(rs.getString("ip"));
                whiteIP.setTime(rs.getLong("time"));
                whiteIP.setDescription(rs.getString("description"));
                whiteIP.setContact(rs.getString("contact"));
            }
        } catch (Exception e) {
            ApiLogger.error("getWhiteIP error! apiGroupName/ip:" + apiGroupName + " / " + ip, e);
            return null;
        } finally {
            try{ps.close();} catch(Exception e){}
            try{con.close();} catch(Exception e){}
        }
        return whiteIP;
    }
    /**
     * Lists the group of every white_list row that has this IP, so a group appears once for each
     * matching row. Errors give an empty list.
     */
    @Override
    public List<String> getApiGroupNamesByIP(String ip) {
        List<String> apiGroupNames = new ArrayList<String>();
        String sql = "select api_group_name from white_list where ip=?";
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("Get getApiGroupNamesByIP:" + sql + "," + ip);
        }
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = DataSourceUtils.getConnection(datasource, false);
            ps = con.prepareStatement(sql);
            ps.setString(1, ip);
            rs = ps.executeQuery();
            while (rs.next()) {
                apiGroupNames.add(rs.getString("api_group_name"));
            }
        } catch (Exception e) {
            ApiLogger.error("读取 getApiGroupNamesByIP 错误：", e);
        } finally {
            try{rs.close();} catch(Exception e){}
            try{ps.close();} catch(Exception e){}
            try{con.close();} catch(Exception e){}
        }
        return apiGroupNames;
    }
    /**
     * Runs one insert per entry on a single prepared statement and returns how many ran before the
     * first exception. That exception ends the loop, so a failure on the third of five entries
     * returns 2 and the last three entries are never tried.
     */
    @Override
    public int addWhiteIPs(List<WhiteIP> whiteIPs) {
        int count = 0;
        String sql = "insert into white_list (api_group_name, ip, " +
                "time, description, contact)values(?, ?, ?, ?, ?)";
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("addWhiteIPs:" + sql + ", whiteIPs.size=" + whiteIPs.size());
        }
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DataSourceUtils.getConnection(datasource, true);
            ps = con.prepareStatement(sql);
            // The timestamp is taken once before the loop, so every row in one call gets the same
            // time value.
            Date now = new Date();
            for (WhiteIP whiteIP : whiteIPs) {
                // Each entry overwrites all five parameters before executeUpdate, so nothing
                // carries over from the previous entry.
                ps.setString(1, whiteIP.getApiGroupName());
                ps.setString(2, whiteIP.getIp());
                ps.setLong(3, now.getTime());
                ps.setString(4, whiteIP.getDescription());
                ps.setString(5, whiteIP.getContact());
                ps.executeUpdate();
                count++;
            }
        } catch (Exception e) {
            ApiLogger.error("addWhiteIPs error! ", e);
        } finally{
            try{ps.close();} catch(Exception e){}
            try{con.close();} catch(Exception e){}
        }
        return count;
    }
    

    /**
     * Inserts the group row. Returns true once the insert has run, and false after logging any
     * exception.
     */
    @Override
    public boolean createApiGroup(ApiGroup apiGroup) {
        String sql = "insert into api_group_info (api_group_name, is_white, " +
                "description)values(?, ?, ?)";
        ApiLogger.debug("createApiGroup:" + sql + "," + apiGroup.getApiGroupName());
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DataSourceUtils.getConnection(datasource, true);
            ps = con.prepareStatement(sql);
            ps.setString(1, apiGroup.getApiGroupName());
            // The flag is stored as 1 or 0 to match the == 1 test used when groups are read back.
            ps.setInt(2, apiGroup.isWhite() ? 1 : 0);
            ps.setString(3, apiGroup.getDescription());
            ps.executeUpdate();
        } catch (Exception e) {
            ApiLogger.error("createApiGroup error! apiGroup:" + apiGroup.getApiGroupName(), e);
            return false;
        } finally{
            try{ps.close();} catch(Exception e){}
            try{con.close();} catch(Exception e){}
        }
        
        return true;
    }
    /**
     * Removes a group together with its API mappings and whitelisted IPs in one transaction.
     * Either all three deletes take effect, or, after an exception and rollback, none do and false
     * is returned.
     */
    @Override
    public boolean removeApiGroup(String apiGroupName) {
        String sql0 = "delete from api_info where api_group_name=?";
        String sql = "delete from white_list where api_group_name=?";
        String sql2 = "delete from api_group_info where api_group_name=?";
        ApiLogger.debug("removeApiGroup:" + sql + "," + apiGroupName);
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DataSourceUtils.getConnection(datasource, true);
            // With auto-commit off, the three deletes wait for the single commit or rollback below
            // instead of each taking effect on its own.
            con.setAutoCommit(false);
            // Rows that refer to the group by name are deleted first, and the api_group_info row
            // is deleted last.
            ps = con.prepareStatement(sql0);
            ps.setString(1, apiGroupName);
            ps.executeUpdate();
            
            ps = con.prepareStatement(sql);
            ps.setString(1, apiGroupName);
            ps.executeUpdate();
            
            ps = con.prepareStatement(sql2);
            ps.setString(1, apiGroupName);
            ps.executeUpdate();
            
            // The commit is reached only if all three deletes succeed. An exception in any of them
            // skips the commit and goes to the rollback.
            con.commit();
        } catch (Exception e) {
            try {
                // If getConnection itself threw, con is null and there is nothing to roll back.
                if (con != null) {
                    con.rollback();
                }
            } catch (SQLException e1) {}
            ApiLogger.error("removeApiGroup error! apiGroupName:" + apiGroupName, e);
            return false;
        } finally{
            try{ps.close();} catch(Exception e){}
            try{con.close();} catch(Exception e){}
        }
        
        return true;
    }
    /**
     * Reads one group row. Returns null when the name is unknown or the query fails.
     */
    @Override
    public ApiGroup getApiGroup(String apiGroupName) {
        ApiGroup apiGroup = null;
        String sql = "select * from api_group_info where api_group_name=?";
        ApiLogger.debug("Get getApiGroup:" + sql + "," + apiGroupName);
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = DataSourceUtils.getConnection(datasource, false);
            ps = con.prepareStatement(sql);
            ps.setString(1, apiGroupName);
            rs = ps.executeQuery();
            if (rs.next()) {
                apiGroup = new ApiGroup();
                apiGroup.setApiGroupName(rs.getString("api_group_name"));
                // Only a stored 1 means whitelisted; 0, or any other number such as 2, maps to
                // false.
                apiGroup.setWhite(rs.getInt("is_white") == 1);
                apiGroup.setDescription(rs.getString("description"));
            }
        } catch (Exception e) {
            ApiLogger.error("读取 getApiGroup 错误：", e);
        } finally {
            try{rs.close();} catch(Exception e){}
            try{ps.close();} catch(Exception e){}
            try{con.close();} catch(Exception e){}
        }
        
        return apiGroup;
    }
    /**
     * Loads every row of api_group_info with the same column mapping as getApiGroup. Errors give
     * an empty list.
     */
    @Override
    public List<ApiGroup> getApiGroups() {
        List<ApiGroup> apiGroups = new ArrayList<ApiGroup>();
        String sql = "select * from api_group_info";
        ApiLogger.debug("Get getApiGroups all:" + sql);
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = DataSourceUtils.getConnection(datasource, false);
            ps = con.prepareStatement(sql);
            rs = ps.executeQuery();
            while (rs.next()) {
                ApiGroup apiGroup = new ApiGroup();
                apiGroup.setApiGroupName(rs.getString("api_group_name"));
                apiGroup.setWhite(rs.getInt("is_white") == 1);
                apiGroup.setDescription(rs.getString("description"));
                apiGroups.add(apiGroup);
            }
        } catch (Exception e) {
            ApiLogger.error("读取 getApiGroup 错误：", e);
        } finally {
            try{rs.close();} catch(Exception e){}
            try{ps.close();} catch(Exception e){}
            try{con.close();} catch(Exception e){}
        }
        return apiGroups;
    }
    /**
     * Adds one row that maps the API to the group, without checking that the group exists in
     * api_group_info. Returns false after logging any exception.
     */
    @Override
    public boolean addApi(String apiGroupName, String apiName) {
        String sql = "insert into api_info (api_group_name, api_name)values(?, ?)";
        ApiLogger.debug("addApi:" + sql + "," + apiGroupName + " " + apiName);
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DataSourceUtils.getConnection(datasource, true);
            ps = con.prepareStatement(sql);
            ps.setString(1, apiGroupName);
            ps.setString(2, apiName);
            ps.executeUpdate();
        } catch (Exception e) {
            ApiLogger.error("addApi error! apiGroupName/apiName:" + apiGroupName + "/" + apiName, e);
            return false;
        } finally{
            try{ps.close();} catch(Exception e){}
            try{con.close();} catch(Exception e){}
        }
        return true;
    }
    /**
     * Deletes every mapping row for this API name, whatever its group. Returns true even when no
     * row existed.
     */
    @Override
    public boolean removeApi(String apiName) {
        String sql = "delete from api_info where api_name=?";
        ApiLogger.debug("removeApi:" + sql + "," + apiName);
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DataSourceUtils.getConnection(datasource, true);
            ps = con.prepareStatement(sql);
            ps.setString(1, apiName);
            ps.executeUpdate();
        } catch (Exception e) {
            ApiLogger.error("removeApi error! apiName:" + apiName, e);
            return false;
        } finally{
            try{ps.close();} catch(Exception e){}
            try{con.close();} catch(Exception e){}
        }
        return true;
    }
    /**
     * Returns the group from the first matching row, or null when the API has no mapping or the
     * query fails. The query has no ORDER BY, so if several rows match, the database decides which
     * one comes first.
     */
    @Override
    public String getApiGroupName(String apiName) {
        String apiGroupName = null;
        String sql = "select api_group_name from api_info where api_name=?";
        ApiLogger.debug("Get getApiGroupName:" + sql + "," + apiName);
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = DataSourceUtils.getConnection(datasource, false);
            ps = con.prepareStatement(sql);
            ps.setString(1, apiName);
            rs = ps.executeQuery();
            if (rs.next()) {
                apiGroupName = rs.getString("api_group_name");
            }
        } catch (Exception e) {
            ApiLogger.error("读取 getApiGroupName 错误：", e);
        } finally {
            try{rs.close();} catch(Exception e){}
            try{ps.close();} catch(Exception e){}
            try{con.close();} catch(Exception e){}
        }
        return apiGroupName;
    }
    /**
     * Lists the APIs mapped to one group. The list is empty for an unknown group or on error.
     */
    @Override
    public List<String> getApiNames(String apiGroupName) {
        List<String> apiNames = new ArrayList<String>();
        String sql = "select api_name from api_info where api_group_name=?";
        ApiLogger.debug("Get getApiNames:" + sql + "," + apiGroupName);
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = DataSourceUtils.getConnection(datasource, false);
            ps = con.prepareStatement(sql);
            ps.setString(1, apiGroupName);
            rs = ps.executeQuery();
            while (rs.next()) {
                apiNames.add(rs.getString("api_name"));
            }
        } catch (Exception e) {
            ApiLogger.error("读取 getApiNames 错误：", e);
        } finally {
            try{rs.close();} catch(Exception e){}
            try{ps.close();} catch(Exception e){}
            try{con.close();} catch(Exception e){}
        }
        return apiNames;
    }
    /**
     * Lists API names across all groups. A name that appears in several mapping rows is listed
     * once for each row.
     */
    @Override
    public List<String> getApiNames() {
        List<String> apiNames = new ArrayList<String>();
        String sql = "select api_name from api_info";
        ApiLogger.debug("Get getApiNames all:" + sql);
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = DataSourceUtils.getConnection(datasource, false);
            ps = con.prepareStatement(sql);
            rs = ps.executeQuery();
            while (rs.next()) {
                apiNames.add(rs.getString("api_name"));
            }
        } catch (Exception e) {
            ApiLogger.error("读取 getApiNames all 错误：", e);
        } finally {
            try{rs.close();} catch(Exception e){}
            try{ps.close();} catch(Exception e){}
            try{con.close();} catch(Exception e){}
        }
        return apiNames;
    }
    
    public DataSource getDatasource() {
        return datasource;
    }

    /**
     * Replaces the connection source for all later calls. Calls already running keep the
     * connection they borrowed.
     */
    public void setDatasource(DataSource datasource) {
        this.datasource = datasource;
    }

}
