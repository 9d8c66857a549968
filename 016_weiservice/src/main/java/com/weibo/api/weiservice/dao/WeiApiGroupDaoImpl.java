/*
 * Reads and writes rows of the wei_api_group table over plain JDBC, using the DataSource inherited
 * from AbstractWeiApiDao and mapping the id, group_name, mode_id and description columns onto
 * WeiApiGroupInfo. Each method follows one pattern: take a connection from DataSourceUtils,
 * passing false for queries and true for insert, delete and update. It then prepares one
 * statement, maps the rows and closes what it opened in finally. Any exception inside the try is
 * logged and rethrown as a WeiserviceException whose factor names the operation. Paged queries
 * append the inherited limit clause, and the batch lookup appends its where-in clause.
 */
package com.weibo.api.weiservice.dao;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.auth.datasource.DataSourceUtils;
import com.weibo.api.weiservice.model.SearchParam;
import com.weibo.api.weiservice.model.WeiApiGroupInfo;
import com.weibo.api.weiservice.util.WeiserviceExcepFactor;
import com.weibo.api.weiservice.util.WeiserviceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Spring bean named weiApiGroupDao; its DataSource arrives through the inherited resource setter,
 * so the bean must be built by the container before any query runs.
 */
@Component("weiApiGroupDao")
public class WeiApiGroupDaoImpl extends AbstractWeiApiDao implements WeiApiGroupDao {
    private static final String SELECT_WEIAPI_GROUP = "select * from wei_api_group where id = ?";
    private static final String SELECT_TOTAL_WEIAPI_GROUP = "select * from wei_api_group";
    private static final String SELECT_TOTAL_WEIAPI_GROUP_COUNT = "select count(id) from wei_api_group";
    /**
     * The id column is left out, so the database assigns it. group_name is written only here,
     * because the update statement below changes just mode_id and description.
     */
    private static final String INSERT_WEIAPI_GROUP = "insert into wei_api_group (group_name, mode_id, description) values (?, ?, ?)";
    private static final String DELETE_WEIAPI_GROUP = "delete from wei_api_group where id = ?";
    private static final String UPDATE_WEIAPI_GROUP = "update wei_api_group set mode_id = ?, description = ? where id = ?";
    private static final String SELECT_TOTAL_WEIAPI_GROUP_NAME_LIST = "select group_name from wei_api_group";
    private static final String SELECT_WEIAPI_GROUP_LIST_COUNT = "select count(id) from wei_api_group where mode_id = ?";
    private static final String SELECT_WEIAPI_GROUP_LIST = "select * from wei_api_group where mode_id = ?";
    /**
     * Matches every group whose mode is at or below the given one, unlike the equality filter
     * above.
     */
    private static final String SELECT_WEIAPI_GROUP_LIST_HAS_MODE = "select * from wei_api_group where mode_id <= ?";

    /**
     * Mode written by insertWeiApiGroup when the caller left the mode unset.
     */
    private static final int DEAULT_MODE_ID = 1;

    @Override
    public WeiApiGroupInfo getWeiApiGroup(int id) {
        WeiApiGroupInfo weiApiGroupInfo = null;
        // The guard skips building the message string when debug logging is off.
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("Get weiapi group info by id, id = " + id);
        }
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = SELECT_WEIAPI_GROUP;
            con = DataSourceUtils.getConnection(datasource, false);
            ps = con.prepareStatement(sql);
            ps.setInt(1, id);
            rs = ps.executeQuery();
            // At most one row is read; any further rows with the same id would be ignored.
            if (rs.next()) {
                weiApiGroupInfo = new WeiApiGroupInfo();
                String groupName = rs.getString("group_name");
                int modeId = rs.getInt("mode_id");
                String description = rs.getString("description");
                weiApiGroupInfo.setId(id);
                weiApiGroupInfo.setGroupName(groupName);
                weiApiGroupInfo.setModeId(modeId);
                weiApiGroupInfo.setDescription(description);
            }
        } catch (Exception e) {
            ApiLogger.error("get weiapi group info from db error, id = " + id, e);
            // The cause is only logged; the thrown exception carries the factor and a short
            // message, not the SQL error.
            throw new WeiserviceException(WeiserviceExcepFactor.API_GET_ERROR, "get group error");
        } finally {
            // Each close has its own try, so one failing close cannot skip the others. A null left
            // by an early failure, such as a failed connection, throws here and is swallowed.
            try {
                rs.close();
            } catch (Exception e) {}

            try {
                ps.close();
            } catch (Exception e) {}

            try {
                con.close();
            } catch (Exception e) {}
        }
        return weiApiGroupInfo;
    }

    /**
     * A null searchParam lists every group; otherwise one page is read, e.g. page 2 of size 20
     * runs select * from wei_api_group limit 20, 20. No order by is given, so row order is
     * whatever the database returns.
     */
    @Override
    public List<WeiApiGroupInfo> getTotalWeiApiGroupList(SearchParam searchParam) {
        List<WeiApiGroupInfo> weiApiGroupInfoList = new ArrayList<>();
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("Get total weiapi group info from db");
        }
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = SELECT_TOTAL_WEIAPI_GROUP;
            if (searchParam != null) {
                // The limit values are concatenated as literals rather than bound, so this
                // statement has no placeholders.
                sql = sql + getByPageSql(searchParam);
            }
            con = DataSourceUtils.getConnection(datasource, false);
            ps = con.prepareStatement(sql);
            rs = ps.executeQuery();
            // Each row becomes a new WeiApiGroupInfo; an empty table yields an empty list, not
            // null.
            while (rs.next()) {
                WeiApiGroupInfo weiApiGroupInfo = new WeiApiGroupInfo();
                int id = rs.getInt("id");
                String groupName = rs.getString("group_name");
                int modeId = rs.getInt("mode_id");
                String description = rs.getString("description");
                weiApiGroupInfo.setId(id);
                weiApiGroupInfo.setGroupName(groupName);
                weiApiGroupInfo.setModeId(modeId);
                weiApiGroupInfo.setDescription(description);
                weiApiGroupInfoList.add(weiApiGroupInfo);
            }
        } catch (Exception e) {
            ApiLogger.error("get total weiapi group info from db error ", e);
            throw new WeiserviceException(WeiserviceExcepFactor.API_GET_ERROR, "get group error");
        } finally {
            try {
                rs.close();
            } catch (Exception e) {}

            try {
                ps.close();
            } catch (Exception e) {}

            try {
                con.close();
            } catch (Exception e) {}
        }
        return weiApiGroupInfoList;
    }

    @Override
    public int getTotalWeiApiGroupListCount() {
        int count = 0;
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("Get total weiapi group count from db");
        }
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = SELECT_TOTAL_WEIAPI_GROUP_COUNT;
            con = DataSourceUtils.getConnection(datasource, false);
            ps = con.prepareStatement(sql);
            rs = ps.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (Exception e) {
            ApiLogger.error("get total weiapi group count from db error ", e);
            throw new WeiserviceException(WeiserviceExcepFactor.API_GET_ERROR, "get group count error");
        } finally {
            try {
                rs.close();
            } catch (Exception e) {}

            try {
                ps.close();
            } catch (Exception e) {}

            try {
                con.close();
            } catch (Exception e) {}
        }
        return count;
    }

    @Override
    public boolean insertWeiApiGroup(WeiApiGroupInfo weiApiGroupInfo) {
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("insert weiapi group info from db");
        }
        Connection con = null;
        PreparedStatement ps = null;

        // use the default mode id when no mode id is given
        if (weiApiGroupInfo.getModeId()==null) {
            weiApiGroupInfo.setModeId(DEAULT_MODE_ID);
        }

        try {
            con = DataSourceUtils.getConnection(datasource, true);
            ps = con.prepareStatement(INSERT_WEIAPI_GROUP);
            ps.setString(1, weiApiGroupInfo.getGroupName());
            // Unboxing the mode cannot meet null here because of the default set above.
            ps.setInt(2, weiApiGroupInfo.getModeId());
            ps.setString(3, weiApiGroupInfo.getDescription());
            ps.executeUpdate();
        } catch (Exception e) {
            ApiLogger.error("insert weiApi group info to db error, id = " + weiApiGroupInfo.getId(), e);
            // Every failure, whatever its cause, is reported with this factor and message.
            throw new WeiserviceException(WeiserviceExcepFactor.API_ADD_ERROR, "add group error, group is already existed");
        } finally {
            try {
                ps.close();
            } catch (Exception e) {}

            try {
                con.close();
            } catch (Exception e) {}
        }
        return true;
    }

    @Override
    public boolean deleteWeiApiGroup(int id) {
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("delete weiapi group info from db");
        }
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DataSourceUtils.getConnection(datasource, true);
            ps = con.prepareStatement(DELETE_WEIAPI_GROUP);
            ps.setInt(1, id);
            ps.executeUpdate();
        } catch (Exception e) {
            ApiLogger.error("delete weiApi group info from db error, group id = " + id, e);
            throw new WeiserviceException(WeiserviceExcepFactor.API_DEL_ERROR, "delete group error, api is not existed");
        } finally {
            try {
                ps.close();
            } catch (Exception e) {}

            try {
                con.close();
            } catch (Exception e) {}
        }
        return true;
    }

    @Override
    public boolean updateWeiApiGroup(WeiApiGroupInfo weiApiGroupInfo) {
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("update weiapi group info to db");
        }
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DataSourceUtils.getConnection(datasource, true);
            ps = con.prepareStatement(UPDATE_WEIAPI_GROUP);
            ps.setInt(1, weiApiGroupInfo.getModeId());
            ps.setString(2, weiApiGroupInfo.getDescription());
            ps.setInt(3, weiApiGroupInfo.getId());
            ps.executeUpdate();
        } catch (Exception e) {
            ApiLogger.error("update weiApiGroupInfo to db error, id = " + weiApiGroupInfo.getId(), e);
            throw new WeiserviceException(WeiserviceExcepFactor.API_UPDATE_ERROR, "update group error");
        } finally {
            try {
                ps.close();
            } catch (Exception e) {}

            try {
                con.close();
            } catch (Exception e) {}
        }
        return true;
    }

    @Override
    public List<WeiApiGroupInfo> getWeiApiGroupList(String idArr) {
        List<WeiApiGroupInfo> weiApiGroupInfoList = new ArrayList<>();
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("Get weiapi group info from db by id array");
        }
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = SELECT_TOTAL_WEIAPI_GROUP + getByBatchSql("id", idArr);
            con = DataSourceUtils.getConnection(datasource, false);
            ps = con.prepareStatement(sql);
            rs = ps.executeQuery();
            // Rows come in database order, not in the order of the ids in idArr.
            while (rs.next()) {
                WeiApiGroupInfo weiApiGroupInfo = new WeiApiGroupInfo();
                int id = rs.getInt("id");
                String groupName = rs.getString("group_name");
                int modeId = rs.getInt("mode_id");
                String description = rs.getString("description");
                weiApiGroupInfo.setId(id);
                weiApiGroupInfo.setGroupName(groupName);
                weiApiGroupInfo.setModeId(modeId);
                weiApiGroupInfo.setDescription(description);
                weiApiGroupInfoList.add(weiApiGroupInfo);
            }
        } catch (Exception e) {
            ApiLogger.error("get batch weiapi group info from db by id array error：", e);
            throw new WeiserviceException(WeiserviceExcepFactor.API_GET_ERROR, "get group error");
        } finally {
            try {
                rs.close();
            } catch (Exception e) {}

            try {
                ps.close();
            } catch (Exception e) {}

            try {
                con.close();
            } catch (Exception e) {}
        }
        return weiApiGroupInfoList;
    }
    @Override
    public List<String> getTotalWeiApiGroupNameList() {
        List<String> groupNameList = new ArrayList<>();
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("Get total weiapi group name list from db");
        }
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = SELECT_TOTAL_WEIAPI_GROUP_NAME_LIST;
            con = DataSourceUtils.getConnection(datasource, false);
            ps = con.prepareStatement(sql);
            rs = ps.executeQuery();
            while (rs.next()) {
                String groupName = rs.getString("group_name");
                groupNameList.add(groupName);
            }
        } catch (Exception e) {
            ApiLogger.error("get total weiapi group name list from db error：", e);
            throw new WeiserviceException(WeiserviceExcepFactor.API_GET_ERROR, "get api list error");
        } finally {
            try {
                rs.close();
            } catch (Exception e) {}

            try {
                ps.close();
            } catch (Exception e) {}

            try {
                con.close();
            } catch (Exception e) {}
        }
        return groupNameList;
    }

    @Override
    public int getWeiApiGroupListCount(int modeId) {
        int count = 0;
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("Get weiapi group list count from db, modeId = " + modeId);
        }
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = SELECT_WEIAPI_GROUP_LIST_COUNT;
            con = DataSourceUtils.getConnection(datasource, false);
            ps = con.prepareStatement(sql);
            ps.setInt(1, modeId);
            rs = ps.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (Exception e) {
            ApiLogger.error("get weiapi group list count from db error, modeId = " + modeId, e);
            throw new WeiserviceException(WeiserviceExcepFactor.API_GET_ERROR, "get weiapi group list error");
        } finally {
            try {
                rs.close();
            } catch (Exception e) {}

            try {
                ps.close();
            } catch (Exception e) {}

            try {
                con.close();
            } catch (Exception e) {}
        }
        return count;
    }

    @Override
    public List<WeiApiGroupInfo> getWeiApiGroupList(int modeId, SearchParam searchParam) {
        List<WeiApiGroupInfo> apiGroupList = new ArrayList<>();
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("Get weiapi group list by modeId , modeId = " + modeId);
        }
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = SELECT_WEIAPI_GROUP_LIST;
            if (searchParam != null) {
                sql = sql + getByPageSql(searchParam);
            }
            con = DataSourceUtils.getConnection(datasource, false);
            ps = con.prepareStatement(sql);
            // The placeholder stays at index 1 because the limit clause is appended after it with
            // literal numbers.
            ps.setInt(1, modeId);
            rs = ps.executeQuery();
            while (rs.next()) {
                WeiApiGroupInfo weiApiGroup = new WeiApiGroupInfo();
                int id = rs.getInt("id");
                String groupName = rs.getString("group_name");
                String description = rs.getString("description");
                weiApiGroup.setId(id);
                weiApiGroup.setGroupName(groupName);
                weiApiGroup.setModeId(modeId);
                weiApiGroup.setDescription(description);
                apiGroupList.add(weiApiGroup);
            }
        } catch (Exception e) {
            ApiLogger.error("get api group list by modeId from db error, modeId = " + modeId, e);
            throw new WeiserviceException(WeiserviceExcepFactor.API_GET_ERROR, "get api list error");
        } finally {
            try {
                rs.close();
            } catch (Exception e) {}

            try {
                ps.close();
            } catch (Exception e) {}

            try {
                con.close();
            } catch (Exception e) {}
        }
        return apiGroupList;
    }

    @Override
    public List<WeiApiGroupInfo> getWeiApiGroupListHasMode(int modeId, SearchParam searchParam) {
        List<WeiApiGroupInfo> apiGroupList = new ArrayList<>();
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("Get weiapi group list has mode by modeId , modeId = " + modeId);
        }
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = SELECT_WEIAPI_GROUP_LIST_HAS_MODE;
            if (searchParam != null) {
                sql = sql + getByPageSql(searchParam);
            }
            con = DataSourceUtils.getConnection(datasource, false);
            ps = con.prepareStatement(sql);
            ps.setInt(1, modeId);
            rs = ps.executeQuery();
            while (rs.next()) {
                WeiApiGroupInfo weiApiGroup = new WeiApiGroupInfo();
                int id = rs.getInt("id");
                String groupName = rs.getString("group_name");
                String description = rs.getString("description");
                weiApiGroup.setId(id);
                weiApiGroup.setGroupName(groupName);
                // Every result carries the row's stored mode, which may be lower than the
                // requested modeId.
                weiApiGroup.setModeId(rs.getInt("mode_id"));
                weiApiGroup.setDescription(description);
                apiGroupList.add(weiApiGroup);
            }
        } catch (Exception e) {
            ApiLogger.error("get api group list has mode by modeId from db error, modeId = " + modeId, e);
            throw new WeiserviceException(WeiserviceExcepFactor.API_GET_ERROR, "get api list error");
        } finally {
            try {
                rs.close();
            } catch (Exception e) {}

            try {
                ps.close();
            } catch (Exception e) {}

            try {
                con.close();
            } catch (Exception e) {}
        }
        return apiGroupList;
    }

}
