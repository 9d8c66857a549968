/*
 * Stores user tags across 32 tables named mtag_N, where N comes from ApiUtil.getHash4split on the
 * uid. Reads go through dbReader and writes through dbWriter, each wrapping its own DataSource, so
 * both setters must run before use. A failed read is logged and raised as a RuntimeException,
 * while a failed write is logged and reported as false. The static helpers work out table names
 * and id lists without touching the database.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.data.dao.MtagDao;
import cn.galvevio.api.data.model.Mtag;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class MtagDaoImpl implements MtagDao {

    private static final int TABLE_NUM = 32;

    private static final String TABLE_MTAG = "mtag";

    /**
     * Has no column list, so it relies on the table's columns being in id, uid, name order.
     */
    private static final String INSERT_TAG = "insert into #table# values(?,?,?)";           // tid,uid,name


    private static final String DELETE_TAG = "delete from #table# where uid=? and id=?";     // uid,tid

    private static final String UPDATE_TAG = "update #table# set name=? where uid=? and id=?"; // name,uid,tid

    private static final String LOAD_TAG = "select uid,name,id from #table# where uid=?";  // uid

    private JdbcTemplate dbReader;

    private JdbcTemplate dbWriter;

    public void setMtagReadDataSource(DataSource dataSource) {
        this.dbReader = new JdbcTemplate(dataSource);
    }

    public void setMtagWriteDataSource(DataSource dataSource) {
        this.dbWriter = new JdbcTemplate(dataSource);
    }

    /**
     * The thrown RuntimeException carries only a message; the cause is written to the log.
     */
    public List<Mtag> loadTags(long uid) {
        String tableName = getTableName(uid);
        String sql = LOAD_TAG.replace("#table#", tableName);
        Object[] parameters = new Object[] { uid };
        try {
            List<Mtag> ret = dbReader.query(sql, parameters, loadtagsRowMaper);
            return ret;
        } catch (Exception e) {
            ApiLogger.error("loadTags error:", e);
            throw new RuntimeException("loadTags error");
        }
    }

    /**
     * Null or empty input returns an immutable empty map. Otherwise one query runs per uid, so a
     * repeated uid is loaded twice and one failure aborts the whole call.
     */
    public Map<Long, List<Mtag>> loadMutiTags(Collection<Long> uids) {
        if (uids == null || uids.isEmpty())
            return Collections.emptyMap();
        Map<Long, List<Mtag>> ret = new HashMap<Long, List<Mtag>>();
        for (Long l : uids) {
            long uid = l;
            List<Mtag> value = loadTags(uid);
            ret.put(uid, value);
        }
        return ret;
    }

    /**
     * The updated row count is ignored, so true means no exception, not that a row changed; the
     * same holds for deleteTag and updateTag.
     */
    public boolean inserTag(long uid, int tid, String name) {
        String tableName = getTableName(uid);
        String sql = INSERT_TAG.replace("#table#", tableName);
        Object[] parameters = new Object[] { tid, uid, name };
        try {
            dbWriter.update(sql, parameters);
            return true;
        } catch (Exception e) {
            ApiLogger.error("inserTag error:", e);
            return false;
        }

    }

    public boolean deleteTag(long uid, int tid) {
        String tableName = getTableName(uid);
        String sql = DELETE_TAG.replace("#table#", tableName);
        Object[] parameters = new Object[] { uid, tid };
        try {
            dbWriter.update(sql, parameters);
            return true;
        } catch (Exception e) {
            ApiLogger.error("deleteTag error:", e);
            return false;
        }

    }

    public boolean updateTag(long uid, int tid, String name) {
        String tableName = getTableName(uid);
        String sql = UPDATE_TAG.replace("#table#", tableName);
        Object[] parameters = new Object[] { name, uid, tid };
        try {
            dbWriter.update(sql, parameters);
            return true;
        } catch (Exception e) {
            ApiLogger.error("updateTag error:", e);
            return false;
        }

    }

    /**
     * Groups uids by their table name so that all uids sharing a table end up in one list.
     */
    public static Map<String, List<Long>> mapUids(Collection<Long> uids) {
        Map<String, List<Long>> ret = new HashMap<String, List<Long>>();
        for (Long uid : uids) {
            String tableName = getTableName(uid);
            List<Long> ids = ret.get(tableName);
            if (ids == null) {
                ids = new ArrayList<Long>();
                ret.put(tableName, ids);
            }
            ids.add(uid);
        }
        return ret;
    }

    /**
     * The table index is the hash of the uid split over TABLE_NUM.
     */
    public static String getTableName(long uid) {
        int id = ApiUtil.getHash4split(uid, TABLE_NUM);
        return new StringBuilder().append(TABLE_MTAG).append("_").append(id).toString();
    }

    /**
     * For 1, 2, 3, 4 the result is "(1,2,3,4)": each id is followed by a comma and the last comma
     * is removed. Null or empty input yields " ()".
     */
    public static String buildIds(Collection<Long> uids) {
        if (uids == null || uids.isEmpty())
            return " ()";
        StringBuilder sb = new StringBuilder();
        sb.append('(');
        for (Long l : uids) {
            long id = l;
            sb.append(id).append(',');
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(')');
        return sb.toString();
    }

    /**
     * Stateless, so one static instance is shared by every loadTags call.
     */
    private static final RowMapper loadtagsRowMaper = new RowMapper() {

        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            String name = rs.getString("name");
            int id = rs.getInt("id");
            long uid = rs.getLong("uid");
            return new Mtag(uid, id, name);
        }
    };

    /**
     * Prints sample table names, a grouping and an id list.
     */
    public static void main(String[] args) {
        for (long i = 0; i < 10; i++) {
            System.out.println(getTableName(i));
        }

        System.out.println(mapUids(Arrays.asList(Long.valueOf(1L), Long.valueOf(2L),
            Long.valueOf(3L), Long.valueOf(4L))));

        System.out.println(buildIds(Arrays.asList(Long.valueOf(1L), Long.valueOf(2L),
            Long.valueOf(3L), Long.valueOf(4L))));
    }
}
