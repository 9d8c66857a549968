/*
 * Stores a versioned, comma-separated list of comment ids for each status id in sharded SQL
 * tables. Every statement first goes through buildSql, which takes the database
 * cmt_member_<dbHash> from the id's shard hash and the monthly table status_cmt_<yyMM> from the
 * date encoded in the id. The statement then runs on the JdbcTemplate registered for that id's
 * database hash. Reads return the first matching row as a MemberCommentIdx; saves insert a new
 * row, and updates check the stored version for optimistic concurrency.
 */
package com.weibo.api.data.comment.dao.impl;

import cn.galvevio.api.commons.CommonConst;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.util.ClusterJtUtil;

import com.weibo.api.data.comment.dao.MemberCommentDao;
import com.weibo.api.data.comment.model.MemberCommentIdx;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * @see com.weibo.api.data.comment.dao.MemberCommentDao
 * 
 *  Cmt ID index, which represents comments to a microblog
 *
 */
public class MemberCommentDaoImpl implements MemberCommentDao {

    private static final String TABLE_PATTERN = "yyMM";
    private static final String DATABASE_NAME_PREFIX = "cmt_member_";
    private static final String TABLE_NAME_PREFIX = "status_cmt_";
    private static final String SAVE_TIMELINE = "insert into $dbTable$(status_id, version, cmt_ids) values(?, ?, ?)";
    /**
     * The row changes only if its version still equals the one passed in, and the write raises it
     * by one; if another writer changed the row first, zero rows are affected.
     */
    private static final String UPDATE_TIMELINE = "update $dbTable$ set version=version+1, cmt_ids=? where status_id=? and version=?";
    private static final String GET_TIMELINE_IN_MONTH = "select * from $dbTable$ where status_id=? "
            + "order by status_id desc";

    private Map<Integer, JdbcTemplate> idJts;

    public Map<Integer, JdbcTemplate> getIdJts() {
        return idJts;
    }

    /**
     * Configured keys are strings; ClusterJtUtil.parseJts turns them into the integer database
     * hashes that getIdxJt looks up.
     */
    public void setIdJts(Map<String, JdbcTemplate> idJts) {
        this.idJts = ClusterJtUtil.parseJts(idJts);
    }

    private String buildSql(String rawSql, long id) {
        String dbName = getTimelineDbName(DaoUtil.getShardDbHash(id));
        String tableName = getTimelineTableName(UuidHelper.getDateFromId(id));
        // DaoUtil.buildSql combines both names with the SQL template; database hash 3, for
        // example, gives cmt_member_3.
        return DaoUtil.buildSql(rawSql, dbName, tableName);
    }

    private String getTimelineDbName(int dbHash) {
        return DATABASE_NAME_PREFIX + dbHash;
    }

    private String getTimelineTableName(Date date) {
        return TABLE_NAME_PREFIX + DateFormatUtils.format(date, TABLE_PATTERN);
    }

    private JdbcTemplate getIdxJt(long id) {
        DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(id);
        int index = shardHash.getDbHash();
        return idJts.get(index);
    }

    @Override
    public long[] getCmtIdsById(long id) {
        MemberCommentIdx mcIdx = getMemberCommentIdx(id);
        // When no row exists, an empty array is returned instead of null, so callers can iterate
        // over the result directly.
        return mcIdx == null? CommonConst.EMPTY_LONG_ARRAY: mcIdx.getCmtIds();
    }

    @Override
    public boolean saveMemberComments(MemberCommentIdx mcIdx) {
        long id = mcIdx.getStatusId();
        String sql = buildSql(SAVE_TIMELINE, id);
        // True when the insert affected at least one row.
        return getIdxJt(id).update(sql, new Object[] {
                mcIdx.getStatusId(), mcIdx.getVersion(), mcIdx.getFormatedCmtIds() }) > 0;
    }

    @Override
    public boolean updateMemberComments(MemberCommentIdx mcIdx) {
        long id = mcIdx.getStatusId();
        String sql = buildSql(UPDATE_TIMELINE, id);
        // Parameters follow the placeholder order: new ids, status id, then the expected version.
        // False means no row matched that id and version.
        return getIdxJt(id).update(sql, new Object[] { 
                mcIdx.getFormatedCmtIds(), mcIdx.getStatusId(), mcIdx.getVersion() }) > 0;
    }

    @Override
    public MemberCommentIdx getMemberCommentIdx(long id) {
        String sql = buildSql(GET_TIMELINE_IN_MONTH, id);

        @SuppressWarnings("unchecked")
        MemberCommentIdx mcIdx = getIdxJt(id).query(sql, new Long[] { id },
                new ResultSetExtractor<MemberCommentIdx>() {
                    @Override
                    public MemberCommentIdx extractData(ResultSet rs) throws SQLException,
                            DataAccessException {
                        // Only the first row is read; the stored cmt_ids text is split on commas,
                        // skipping empty pieces, into the long array.
                        if (rs.next()) {
                            long statusId = rs.getLong("status_id");
                            int version = rs.getInt("version");
                            String cmt_ids = rs.getString("cmt_ids");
                            long[] cmtIds = ArrayUtil.toRawLongArr(StringUtils.split(cmt_ids, ","));
                            MemberCommentIdx mcIdx = new MemberCommentIdx(statusId, version, cmtIds);
                            return mcIdx;
                        }
                        return null;
                    }
                });
        return mcIdx;
    }
}
