/*
 * Stores and reads a per-user trash timeline of comment ids in cmt_trash_timeline tables. The
 * shared tableContainer picks the channel (SQL plus JDBC template) from the uid and a comment id
 * or date. Writes and deletes report whether any row changed. Duplicate-key errors are logged and
 * reported as false, and other data errors are rethrown. Deleting everything and fetching one raw
 * entry work over two tables, the current month's and the previous month's, and the paged read
 * joins results from both under one offset and limit.
 */
package cn.galvevio.api.data.dao.impl2;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.CommentTrashShardDao;
import cn.galvevio.api.data.dao.impl2.strategy.TableChannel;
import cn.galvevio.api.data.dao.util.DaoUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

/**
 * Each constant is a statement key that tableContainer looks up together with the table alias.
 */
public class CommentTrashShardDaoImpl extends BaseDaoImpl implements CommentTrashShardDao {

    private static final String SAVE_TRASH_TIMELINE = "SAVE_TRASH_TIMELINE";
    private static final String UPDATE_TRASH_TIMELINE_TYPE = "UPDATE_TRASH_TIMELINE_TYPE";
    private static final String DELETE_TRASH_TIMELINE = "DELETE_TRASH_TIMELINE";
    private static final String DELETE_ALL_TRASH_TIMELINE = "DELETE_ALL_TRASH_TIMELINE";
    private static final String GET_TRASH_TIMELINE = "GET_TRASH_TIMELINE";
    private static final String GET_TRASH_TIMELINE_IN_RANGE = "GET_TRASH_TIMELINE_IN_RANGE";
    private static final String GET_RAW_TRASH = "GET_RAW_TRASH";

    /**
     * The cmtId picks the shard table, and type is bound as the second parameter. The public
     * overload always passes 0.
     */
    private boolean saveTrashTimeline(long cmtId, long uid, int type) {
        TableChannel channel = tableContainer.getTableChannel(
                "cmt_trash_timeline",
                SAVE_TRASH_TIMELINE, uid, cmtId);
        String sql = channel.getSql();
        boolean result = false;
        try {
            result = channel.getJdbcTemplate().update(sql,
                    new Object[] { uid, type, cmtId }) > 0;
        } catch (DataAccessException e) {
            // Inserting the same row again is logged and returns false instead of failing the
            // call.
            if (DaoUtil.isDuplicateInsert(e)) {
                ApiLogger.info(new StringBuilder(128)
                        .append("Duplicate insert cmt_tr_tl, uid:").append(uid)
                        .append("cmtId").append(cmtId).append("type")
                        .append(type));

            } else {
                throw e;
            }
        }
        return result;
    }

    @Override
    public boolean saveTrashTimeline(long cmtId, long uid) {
        return saveTrashTimeline(cmtId, uid, 0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * cn.galvevio.api.data.dao.CommentTrashShardDao#deleteTrashTimeline(long,
     * long)
     */
    @Override
    public boolean deleteTrashTimeline(long cmtId, long uid) {
        // The cmtId selects the table here, the same key saveTrashTimeline uses, so the delete
        // goes to the table the row was saved in.
        TableChannel channel = tableContainer.getTableChannel(
                "cmt_trash_timeline",
                DELETE_TRASH_TIMELINE, uid, cmtId);
        String sql = channel.getSql();
        boolean result = false;
        try {
            result = channel.getJdbcTemplate().update(sql,
                    new Object[] { uid, cmtId }) > 0;
        } catch (DataAccessException e) {
            // Duplicate-key errors are logged and give false, while other data errors propagate.
            if (DaoUtil.isDuplicateInsert(e)) {
                ApiLogger.info(new StringBuilder(128)
                        .append("Duplicate delete cmt_tr_tl, uid:")
                        .append(uid).append("cmtId")
                        .append(cmtId));

            } else {
                throw e;
            }
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * cn.galvevio.api.data.dao.CommentTrashShardDao#deleteTrashTimelineAll(long)
     */
    @Override
    public boolean deleteTrashTimelineAll(long uid) {
        // True if either month's delete removed at least one row.
        boolean result = false;
        Date date = new Date();
        result |= deleteTrashTimelineAll(uid, date);
        // Date.setMonth rolls over the year, so January becomes December of the year before. The
        // day is set to 1 first so that a shorter month cannot push it forward.
        date.setDate(1);
        date.setMonth(date.getMonth() - 1);
        result |= deleteTrashTimelineAll(uid, date);
        return result;
    }

    /**
     * Here a date, not a comment id, selects the table.
     */
    private boolean deleteTrashTimelineAll(long uid, Date date) {
        TableChannel channel = tableContainer.getTableChannel(
                "cmt_trash_timeline",
                DELETE_ALL_TRASH_TIMELINE, uid, date);
        String sql = channel.getSql();
        boolean result = false;
        try {
            result = channel.getJdbcTemplate().update(sql, new Object[] { uid }) > 0;
        } catch (DataAccessException e) {
            if (DaoUtil.isDuplicateInsert(e)) {
                ApiLogger.info(new StringBuilder(128)
                        .append("Duplicate delete comment trash all, uid:")
                        .append(uid).append("month:")
                        .append(date.getMonth() + 1));

            } else {
                throw e;
            }
        }
        return result;

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * cn.galvevio.api.data.dao.CommentTrashShardDao#getTrashTimeline(long)
     */
    @Override
    public List<Long> getTrashTimeline(long uid) {
        // Defaults to the first page of 20, with ids between 3000000000000000 and
        // 4500000000000000.
        return getTrashTimeline(uid, 0, 20, 4500000000000000L,
                3000000000000000L);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * cn.galvevio.api.data.dao.CommentTrashShardDao#getTrashTimeline(long,
     * int, int)
     */
    @Override
    public List<Long> getTrashTimeline(long uid, int start, int limit) {
        return getTrashTimeline(uid, start, limit, 4500000000000000L,
                3000000000000000L);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * cn.galvevio.api.data.dao.CommentTrashShardDao#getTrashTimeline(long,
     * int, int, long, long)
     */
    @Override
    public List<Long> getTrashTimeline(long uid, int start, int limit,
            long maxId, long sinceId) {
        // Out-of-range input falls back to defaults: offset 0, limit 20, maxId 4500000000000000
        // and sinceId 3000000000000000. A sinceId above the upper bound is also reset to the lower
        // default.
        if (start < 0) {
            start = 0;
        }
        if (limit <= 0) {
            limit = 20;
        }
        if (maxId <= 0 || maxId > 4500000000000000L) {
            maxId = 4500000000000000L;
        }
        if (sinceId <= 0 || sinceId > 4500000000000000L) {
            sinceId = 3000000000000000L;
        }

        Date now = new Date();
        // Dates are turned into ids with UuidHelper so they can be compared with maxId and
        // sinceId. nowId also selects the current month's table.
        long nowId = UuidHelper.getIdByDate(now);

        Date date = new Date(now.getYear(), now.getMonth(), 1);
        // monthSeperator is the id for midnight on the first of this month, the boundary between
        // the two tables read below.
        long monthSeperator = UuidHelper.getIdByDate(date);

        date.setMonth(now.getMonth() - 1);
        // Gives the same day of last month at midnight, clamped to that month's length. Day 0 of
        // this month is last month's final day, so on 31 March this gives 28 or 29 February. Rows
        // older than this id are not read.
        date.setDate(Math.min(now.getDate(), new Date(now.getYear(), now.getMonth(), 0).getDate()));
        long lastMonthStart = UuidHelper.getIdByDate(date);

        int count = limit;
        List<Long> ids = new ArrayList<Long>();
        // The current month is read first. Its rows use up the offset, so the older table is read
        // from whatever is left of the offset for whatever is left of the limit.
        if (maxId >= monthSeperator) {
            List<Long> current = getTrashTimeline(uid, nowId, 0, start + count, maxId,
                    sinceId);
            if (current.size() > start) {
                ids.addAll(current.subList(start, current.size()));
            }
            start = Math.max(0, start - current.size());
            count = count - ids.size();
        }
        // The older table is read only when the page is not yet full and the id window reaches
        // below the month boundary and above lastMonthStart. The window is then narrowed to last
        // month's part.
        if (ids.size() < limit && sinceId < monthSeperator
                && maxId > lastMonthStart) {
            ids.addAll(getTrashTimeline(uid, lastMonthStart, start, count,
                    Math.min(maxId, monthSeperator),
                    Math.max(sinceId, lastMonthStart)));
        }
        return ids;
    }

    /**
     * Binds uid, maxId, sinceId, start and end, in that order, to the channel's SQL. The table is
     * chosen by uid and the id passed in.
     */
    private List<Long> getTrashTimeline(long uid, long id, int start, int end,
            long maxId, long sinceId) {
        TableChannel tableChannel = tableContainer.getTableChannel(
                "cmt_trash_timeline",
                GET_TRASH_TIMELINE_IN_RANGE, uid, id);
        String sql = tableChannel.getSql();
        final List<Long> ids = new ArrayList<Long>();
        tableChannel.getJdbcTemplate().query(sql,
                new Object[] { uid, maxId, sinceId, start, end },
                new RowMapper() {
                    @Override
                    public Object mapRow(ResultSet rs, int id)
                            throws SQLException {
                        ids.add(rs.getLong("cmt_id"));
                        return null;
                    }
                });
        return ids;
    }

	@Override
	public long getRawTrash(long uid, long cid) {
        // Looks in the current month's table first, and in last month's only if nothing was found.
        Date date = new Date();
        long commentId = getRawTrash(uid, cid, date);
        if (commentId <= 0) {
            date.setDate(1);
            date.setMonth(date.getMonth() - 1);
            commentId = getRawTrash(uid, cid, date);
        }
        return commentId;
    }

    private long getRawTrash(long uid, long cid, Date date) {
        TableChannel tableChannel = tableContainer.getTableChannel(
                "cmt_trash_timeline", GET_RAW_TRASH,
                uid, date);
        String sql = tableChannel.getSql();
        final List<Long> result = new ArrayList<Long>(1);
        tableChannel.getJdbcTemplate().query(sql, new Object[]{uid, cid}, new RowMapper() {
            @Override
            public Object mapRow(ResultSet rs, int id)
                    throws SQLException {
                result.add(rs.getLong("cmt_id"));
                return null;
            }
        });
        // Only the first cmt_id returned is kept, and -1 means no row matched.
        return result.size() > 0 ? result.get(0) : -1;
    }
	
}
