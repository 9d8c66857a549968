/*
 * Stores per-uid feed filter rows, each holding a type, an object id and a creation time, in
 * tables spread over several databases. Every method first turns a SQL template into concrete text
 * with replaceQuery, which fills in database and table names computed from a hash of the uid. It
 * then runs the query on the single injected JdbcTemplate, with uid as the first bound value. The
 * reads either split a uid's rows by type or fetch one row's ctime.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.data.dao.FeedFilterDao;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.FeedFilterHelper;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;

public class FeedFilterDaoImpl implements FeedFilterDao {

    /**
     * The $db$ and $table$ markers are plain text, not bind placeholders, so replaceQuery must
     * fill them before any of these templates is executed.
     */
    private static final String GET_FEEDFILTERS = "select uid, obj_id, type, ctime from $db$.$table$ where uid=? order by ctime desc";

    private static final String INSERT_APPFILTER = "insert into $db$.$table$ (uid, type, obj_id, ctime) values (?, ?, ?, ?)";

    private static final String DELETE_APPFILTER = "delete from $db$.$table$ where uid=? and type=? and obj_id=?";
    
    private static final String DELETE_TYPE_APPFILTER = "delete from $db$.$table$ where uid=? and type=? ";
    
    private static final String GET_FEEDFILTER_CTIME = "select ctime from $db$.$table$ where uid=? and type=? and obj_id=?";

    private static final String DATABASE_NAME = "feed_filter";
    private static final String TABLE_NAME = "feed_filter";
    
    /**
     * Must be set through the setter before any DAO call, since every method uses it directly.
     */
    private JdbcTemplate jdbcTemplate;
    
    public JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }
    
    @Override
    public boolean insertFeedFilter(long uid, short type, long objId,
            Date date) {
        String query = replaceQuery(INSERT_APPFILTER, uid);
        try{
            this.jdbcTemplate.update(query, new Object[] { uid, type, objId, date });
            return true;
        }catch(DataAccessException e){
            //重复插入数据
            if(DaoUtil.isDuplicateInsert(e)){
                ApiLogger.info(new StringBuilder(128)
                    .append("Duplicate insert feed_filter, uid=").append(uid)
                    .append(",type=").append(type)
                    .append(",objId=").append(objId));
                // A duplicate row, as judged by DaoUtil.isDuplicateInsert, is reported as false
                // rather than thrown; any other data access failure is rethrown to the caller.
                return false;
            }
            throw e;
        }

    }

    @Override
    public boolean deleteFeedFilter(long uid, short type, long objId) {
        String query = replaceQuery(DELETE_APPFILTER, uid);
        try{
            this.jdbcTemplate.update(query, new Object[] { uid, type, objId });
            // Returns true once the update runs, whether or not a row matched; failures propagate
            // to the caller.
            return true;
        }catch(DataAccessException e){
            throw e;
        }

    }

    private static String replaceQuery(String query, long uid) {
        //根据uid的hash计算所属分库和分表
        int rawHash = ApiUtil.getHash4split(uid, 256);
        int dbHash = rawHash%32;
        // Because 8 divides 32, the table suffix always equals dbHash % 8, so each database name
        // is always paired with one and the same table suffix.
        int tableHash = rawHash%8;
        String dbName = DATABASE_NAME;
        String tableName = TABLE_NAME;
        dbName = dbName + "_" + dbHash;
        tableName = tableName + "_" + tableHash;
        query = query.replace("$db$", dbName);
        query = query.replace("$table$", tableName);
        return query;
    }

    @Override
    public boolean deleteFeedFilter(long uid, short type) {
        String query = replaceQuery(DELETE_TYPE_APPFILTER, uid);
        try{
            // Removes every row for the uid and type, whatever the object id, and returns true
            // even if none existed.
            this.jdbcTemplate.update(query, new Object[] { uid, type});
            return true;
        }catch(DataAccessException e){
            throw e;
        }
    }

    
    @Override
    public long[][] getFeedFilterVector(long uid) {
        List<Long> appIds = new ArrayList<Long>();
        List<Long> statusIds = new ArrayList<Long>();
        
        String query = replaceQuery(GET_FEEDFILTERS, uid);
        this.jdbcTemplate.query(query, new Object[] {uid }, new RowCallbackHandler() {
            public void processRow(ResultSet rs) throws SQLException {
                short type = rs.getShort("type");
                
                //type为0时是微博,其余归为应用
                if(type == 0){
                    statusIds.add(rs.getLong("obj_id"));
                }else{
                    appIds.add(rs.getLong("obj_id"));
                }
            }
        });
        
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug(new StringBuilder(64)
                .append("getFeedFilterVector from db, sql:").append(query)
                .append(",uid=").append(uid));
        }
        
        // Index 0 holds the type 0 object ids and index 1 the object ids of all other types, each
        // kept in the query's newest-first ctime order; a uid with no rows yields two arrays built
        // from empty lists.
        long[][] result = new long[2][];
        result[0] = FeedFilterHelper.list2PrimitiveArray(statusIds);
        result[1] = FeedFilterHelper.list2PrimitiveArray(appIds);
        return result;
    }

    @Override
    public Date getFeedFilterCtime(long uid, short type, long objId) {
        String query = replaceQuery(GET_FEEDFILTER_CTIME, uid);
        
        // Only the first matching row's ctime is read, and null is returned when no row matches.
        Date ctime = (Date)this.jdbcTemplate.query(query,
                new Object[]{uid,type,objId},
                new ResultSetExtractor() {
                    public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                        Date ctime = null;
                        if(rs.next()){
                            ctime = rs.getTimestamp("ctime");
                        }
                        return ctime;
                    }
                    
                });
        
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug(new StringBuilder(64)
                .append("getFeedFilterVector from db, sql:").append(query)
                .append(",uid=").append(uid));
        }
        
        return ctime;
    }
}
