/*
 * Reads and writes status data spread over sharded tables: base id/mid records, the mid-to-id
 * mapping, mention rows, monthly mention and extension summary counters, repost counters and
 * monitored uids. Nearly every method asks the inherited tableContainer for a TableChannel by
 * logical table name, SQL key and shard keys, then runs that channel's SQL on its JdbcTemplate.
 * Batch reads first group ids per channel with aggregationIds and run one query per group, either
 * in a loop or as ParallelRunTableChannel futures. Flag and state lookups go through the injected
 * FeedShardDao rather than this class's own SQL. Several writes are timed between
 * UseTimeStasticsMonitor start and end calls.
 */
package cn.galvevio.api.data.dao.impl2;

import cn.galvevio.api.PostSource;
import cn.galvevio.api.Status;
import cn.galvevio.api.Status.MentionType;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.FeedShardDao;
import cn.galvevio.api.data.dao.StatusShardDao;
import cn.galvevio.api.data.dao.impl2.pollrun.ParallelRunTableChannel;
import cn.galvevio.api.data.dao.impl2.strategy.TableChannel;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.InvalidDBAccessException;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.MonthTableExtSI;
import cn.galvevio.api.data.model.MonthTableMentionSI;
import cn.galvevio.api.data.model.StatusFlag;
import cn.galvevio.api.data.model.StatusHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

/**
 * 
 * Status Shard Data implement by sharding
 *
 *
 */
public class StatusShardDaoImpl extends BaseDaoImpl implements StatusShardDao {

    /**
     * Monitor key for timing writes; in this class only saveMention records under it.
     */
    private static final String STAT_STATUS_TIMELINE = "db_timeline";
    /**
     * Monitor key shared by the timed writes saveStatusBase, saveMid, updateMentionSI and
     * updateMonthExtSI.
     */
    private static final String STAT_STATUS_SI = "db_status_si";

    // 微博 Timeline
    private static final String GET_TIMELINE_ALL_IN_MONTH = "GET_TIMELINE_ALL_IN_MONTH";

    // 微博
    private static final String SAVE_STATUS_BASE = "SAVE_STATUS_BASE";
    /**
     * SQL keys: each one is handed to tableContainer together with a logical table name to pick
     * the statement a TableChannel returns.
     */
    private static final String DELETE_STATUS_BASE = "DELETE_STATUS_BASE";
    private static final String GET_STATUS_MIDS_BY_IDS = "GET_STATUS_MIDS_BY_IDS";
    /**
     * The ASC and DESC keys are chosen by the isAsc flag in getApproachMidById.
     */
    private static final String GET_STATUS_APPROACH_MID_BY_ID_ASC =
            "GET_STATUS_APPROACH_MID_BY_ID_ASC";
    private static final String GET_STATUS_APPROACH_MID_BY_ID_DESC =
            "GET_STATUS_APPROACH_MID_BY_ID_DESC";

    // 微博ID 和 mid 的对应关系
    private static final String SAVE_STATUS_MID = "SAVE_STATUS_MID";
    /**
     * Keys for the mid_id table, which is sharded by the numeric mid rather than the status id.
     */
    private static final String DELETE_STATUS_MID = "DELETE_STATUS_MID";
    /**
     * Used by getIdByMid; the plural key below serves both the parallel and the sequential batch
     * lookups.
     */
    private static final String GET_STATUS_ID_BY_MID = "GET_STATUS_ID_BY_MID";
    private static final String GET_STATUS_IDS_BY_MIDS = "GET_STATUS_IDS_BY_MIDS";

    // 转发
    private static final String GET_REPOST_COUNTER = "GET_REPOST_COUNTER";
    /**
     * Repost counters: the first is sharded by status id, the second by the reposting user's uid.
     */
    private static final String GET_USER_REPOST_COUNTER = "GET_USER_REPOST_COUNTER";

    // 提及我的微博
    private static final String SAVE_MENTIONS = "SAVE_MENTIONS";
    /**
     * Mention keys: the row table is sharded by mentioned uid and status id or month, the summary
     * (mention_si) table by mentioned uid alone.
     */
    private static final String UPDATE_MENTION_SI = "UPDATE_MENTION_SI";
    private static final String DELETE_MENTION = "DELETE_MENTION";
    /**
     * These three read SQL texts contain a $type_cl$ placeholder, which callers replace with
     * getMentionTypeSelClause output before querying.
     */
    private static final String GET_MENTIONS_IN_MONTH = "GET_MENTIONS_IN_MONTH";
    private static final String GET_MENTIONS_ALL_IN_MONTH = "GET_MENTIONS_ALL_IN_MONTH";
    private static final String GET_MENTIONS_IN_MONTH_BY_CURSOR =
            "GET_MENTIONS_IN_MONTH_BY_CURSOR";

    /**
     * GET_MENTION_SI reads monthly counters; GET_MENTION_POS also carries the $type_cl$
     * placeholder.
     */
    private static final String GET_MENTION_SI = "GET_MENTION_SI";
    private static final String GET_MENTION_POS = "GET_MENTION_POS";

    // 监控
    private static final String LOAD_MONITOR_UIDS = "LOAD_MONITOR_UIDS";

    // 微博的SummaryInfo 扩展表
    private static final String UPDATE_EXT_TIMELINE_SI = "UPDATE_EXT_TIMELINE_SI";
    /**
     * Extension summary keys, picked in updateMonthExtSI and getMonthExtSI by comparing the
     * extName against the MonthTableExtSI constants.
     */
    private static final String UPDATE_EXT_MENTION_SI = "UPDATE_EXT_MENTION_SI";
    private static final String GET_EXT_TIMELINE_SI = "GET_EXT_TIMELINE_SI";
    private static final String GET_EXT_MENTION_SI = "GET_EXT_MENTION_SI";

    // 获取微博si的默认条数
    public final int DEFAULT_SI_LOAD_COUNT = 120;

    /**
     * Bound as the insert-side counter value when a decrement may create a new row, so the first
     * insert never stores a negative count.
     */
    public final int DEFAULT_VALUE_FOR_UNSIGNED_INSERT = 0;
    /**
     * Per-future wait in milliseconds in getIdsByMids; the futures are awaited one after another,
     * so the total wait can reach this value times the number of shard groups.
     */
    public final int DEFAULT_MULTI_GET_TIMEOUT = 2000;

    /**
     * Source of raw Status objects for getStateFromIds, getFeatureById and
     * getFeatureValuesByMblogIds; it must be set through the setter before those are called.
     */
    private FeedShardDao feedShardDao;

    public void setFeedShardDao(FeedShardDao feedShardDao) {
        this.feedShardDao = feedShardDao;
    }


    @Override
    public Map<String, String> getStateFromIds(String[] ids, String keySuffix) {
        // Keys are the status id with keySuffix appended; for id 123 and suffix "_s" the key is
        // "123_s", and the value is the numeric state as text.
        Map<String, String> idStateMap = new HashMap<String, String>();
        long[] longIds = ApiUtil.toRawLongArr(ids);
        // Ids that cannot be read as longs, or an empty result, leave the map empty rather than
        // failing.
        if (null != longIds && longIds.length > 0) {
            List<Status> statuses = feedShardDao.getRawStatuses(longIds);

            if (null != statuses && statuses.size() > 0) {
                for (Status status : statuses) {
                    // The long plus String expression concatenates, so a null suffix yields keys
                    // ending in "null".
                    idStateMap.put(String.valueOf(status.id + keySuffix),
                            String.valueOf(status.state));
                }
            }
        }
        
        return idStateMap;
    }


    @Override
    public List<Status> getTimelineAll(long uid, Date time) {

        final List<Status> statuses = new ArrayList<Status>();

        // The channel is chosen by uid and the given time, so only one month's timeline table for
        // that user is read.
        TableChannel channel =
                tableContainer.getTableChannel("timeline", GET_TIMELINE_ALL_IN_MONTH, uid, time);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();

        // The second bound parameter is a fixed byte value that the timeline SQL expects after the
        // uid.
        Object params[] = new Object[] {uid, (byte) 7};
        // The RowMapper collects into the outer list and returns null; the list it builds is the
        // result, not what query returns.
        template.query(sql, params, new RowMapper() {

            @Override
            public Object mapRow(ResultSet rs, int id) throws SQLException {

                long statusId = rs.getLong("status_id");
                long uid_db = rs.getLong("uid");
                byte mflag = rs.getByte("mflag");
                byte vflag = rs.getByte("vflag");
                int fflag = rs.getInt("fflag");

                long newSourceVal = rs.getLong("source");
                // Source values that do not fit in an int are replaced by getSourceValue before
                // building PostSource.
                int source = getSourceValue(uid, newSourceVal);

                Status status = new Status();
                status.id = statusId;
                status.uid_db = uid_db;
                status.state = mflag;
                status.apiState = StatusHelper.getApiStateByState(mflag);
                // Creation time is derived from the status id itself rather than read from a
                // column.
                status.created_at = UuidHelper.getDateFromId(status.id);
                // The old-style flag is recomputed from the same row's vflag, fflag and source
                // columns.
                status.flag = getOldFlagFromTimeline(uid, rs);
                status.vflag = vflag;
                status.fflag = fflag;
                status.postSource = new PostSource(source);

                statuses.add(status);
                return null;
            }
        });

        return statuses;
    }

    @Override
    public boolean saveStatusBase(Status status) {

        UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_SI);
        LinkedList<Long> stamps = dbMonitor.start(null, false);

        // Both shard keys are the status id, so the base row lives on the shard of its id.
        TableChannel channel =
                tableContainer.getTableChannel("status_base", SAVE_STATUS_BASE, status.id,
                        status.id);
        String sql = channel.getSql();
        boolean result = false;

        // Returns true only when at least one row was inserted.
        try {
            result =
                    channel.getJdbcTemplate().update(sql, new Object[] {status.id, status.mid}) > 0;
        } catch (DataAccessException e) {
            // A duplicate key is logged and the method returns false; any other data access error
            // propagates before the timing is recorded.
            if (DaoUtil.isDuplicateInsert(e)) {
                ApiLogger.info(new StringBuilder(128).append("Duplicate insert status_base")
                        .append(", id/mid=").append(status.id).append("/").append(status.mid));

            } else {
                throw e;
            }
        }

        dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
        return result;
    }

    @Override
    public boolean deleteBase(long statusId) {

        // Removes the row on the status id's shard; true when the update touched at least one row.
        TableChannel channel =
                tableContainer.getTableChannel("status_base", DELETE_STATUS_BASE, statusId,
                        statusId);
        String sql = channel.getSql();
        boolean result =
                channel.getJdbcTemplate().update(sql, new Long[] {Long.valueOf(statusId)}) > 0;
        return result;
    }

    @Override
    public Map<String, String> getMidsByIds(final long[] ids, final String keySuffix) {
        final Map<String, String> results = new HashMap<String, String>();
        long time1 = System.currentTimeMillis();
        // Ids are grouped by the channel that holds them, so each group needs one multi-get query.
        Map<TableChannel, Set<Long>> dbHashs =
                aggregationIds(ids, "status_base", GET_STATUS_MIDS_BY_IDS);
        for (Iterator iterator = dbHashs.entrySet().iterator(); iterator.hasNext();) {
            Entry<TableChannel, Set<Long>> entry =
                    (Entry<TableChannel, Set<Long>>) iterator.next();
            // Groups that got no ids are skipped to avoid a query with an empty IN list.
            if (entry.getValue().size() == 0) {
                continue;
            }
            TableChannel tableChannel = entry.getKey();
            JdbcTemplate template = tableChannel.getJdbcTemplate();
            Set<Long> sameTableId = entry.getValue();
            String sql = tableChannel.getSql();
            // The channel SQL is adapted to the group's size so every id in the set binds in one
            // statement.
            sql = DaoUtil.createMutiGetSql(sql, sameTableId.size());
            template.query(sql, sameTableId.toArray(), new RowMapper() {

                @Override
                public Object mapRow(ResultSet rs, int i) throws SQLException {
                    // Key is the id column with keySuffix appended, value is the mid column; ids
                    // with no row are absent from the map.
                    results.put(rs.getString("id") + keySuffix, rs.getString("mid"));
                    return null;
                }
            });
        }
        long time2 = System.currentTimeMillis();
        // A lookup taking over 200 ms across all groups is logged with the input size.
        if (time2 - time1 > 200) {
            ApiLogger.warn(new StringBuilder(128).append("statusDao.getMidsByIds too slow, t=")
                    .append(time2 - time1).append(", ids.size:").append(ids.length));
        }

        return results;
    }


    @Override
    public boolean saveMid(String mid, long statusId) {

        UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_SI);
        LinkedList<Long> stamps = dbMonitor.start(null, false);

        // Long.valueOf on the mid both validates it and shards by it, so a non-numeric mid throws
        // NumberFormatException before any SQL runs.
        TableChannel channel =
                tableContainer.getTableChannel("mid_id", SAVE_STATUS_MID, Long.valueOf(mid),
                        Long.valueOf(mid));
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();
        boolean result = false;

        try {
            // When the channel yields no template or an empty SQL the insert is skipped, logged,
            // and false returned.
            if (template != null && !StringUtils.isEmpty(sql)) {
                result = template.update(sql, new Object[] {mid, statusId}) > 0;
            } else {
                ApiLogger.info(new StringBuilder(128).append("sql don't found insert status_mid")
                        .append(", id/mid=").append(statusId).append("/").append(mid));
            }
        } catch (DataAccessException e) {
            // Duplicate inserts are logged and reported as false; other errors propagate.
            if (DaoUtil.isDuplicateInsert(e)) {

                ApiLogger.info(new StringBuilder(128).append("Duplicate insert status_mid").append(
                        ", id/mid=").append(statusId).append("/").append(mid));
            } else {
                throw e;
            }

        }

        dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
        return result;
    }


    @Override
    public boolean deleteMid(String mid, long statusId) {

        // Sharded by the mid; only the mid is bound, and statusId is not used in the delete.
        TableChannel channel =
                tableContainer.getTableChannel("mid_id", DELETE_STATUS_MID, Long.valueOf(mid),
                        Long.valueOf(mid));
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();
        boolean result = template.update(sql, new Object[] {mid}) > 0;
        return result;
    }

    @Override
    public String getIdByMid(String mid) {

        // Unparsable mids become the default 0, so they and non-positive mids return null without
        // a query.
        long midLong = Util.convertLong(mid, 0);
        if (midLong < 1) {
            return null;
        }

        // For ids of the newer uuid form the mid is already the status id, so it is returned as-is
        // with no lookup.
        if (UuidHelper.isUuidAfterUpdate(midLong)) {
            return mid;
        }

        TableChannel channel =
                tableContainer.getTableChannel("mid_id", GET_STATUS_ID_BY_MID, midLong, midLong);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();

        // Reads only the first row; no row gives null.
        return (String) template.query(sql, new Long[] {DaoUtil.toLongId(mid)},
                new ResultSetExtractor() {

                    @Override
                    public Object extractData(ResultSet rs) throws SQLException,
                            DataAccessException {
                        return rs.next() ? rs.getString("id") : null;
                    }
                });

    }

    /**
     * Sequential counterpart of getIdsByMids: same grouping and same keys, but each group's query
     * runs in turn on this thread.
     */
    public Map<String, String> getIdsByMidsBak(final String[] mids, final String keySuffix) {
        final Map<String, String> results = new HashMap<String, String>();
        long time1 = System.currentTimeMillis();

        long[] midsLong = ApiUtil.toRawLongArr(mids);
        Map<TableChannel, Set<Long>> dbHashs =
                aggregationIds(midsLong, "mid_id", GET_STATUS_IDS_BY_MIDS);
        for (Iterator iterator = dbHashs.entrySet().iterator(); iterator.hasNext();) {
            Entry<TableChannel, Set<Long>> entry =
                    (Entry<TableChannel, Set<Long>>) iterator.next();
            if (entry.getValue().size() == 0) {
                continue;
            }

            TableChannel tableChannel = entry.getKey();

            Set<Long> sameTableIds = entry.getValue();
            String sql = tableChannel.getSql();
            JdbcTemplate template = tableChannel.getJdbcTemplate();
            sql = DaoUtil.createMutiGetSql(sql, sameTableIds.size());
            template.query(sql, DaoUtil.toLongArr(sameTableIds), new RowMapper() {

                @Override
                public Object mapRow(ResultSet rs, int i) throws SQLException {
                    // Keys are the mid with keySuffix appended, mapped to the id column.
                    results.put(rs.getString("mid") + keySuffix, rs.getString("id"));
                    return null;
                }
            });
        }
        long time2 = System.currentTimeMillis();
        // This version warns only past 1000 ms.
        if (time2 - time1 > 1000) {
            ApiLogger.warn(new StringBuilder(64).append("statusDao.getIdsByMids too slow, t=")
                    .append(time2 - time1).append(", ids.size:").append(mids.length));
        }

        return results;
    }


    @Override
    public Map<String, String> getIdsByMids(final String[] mids, final String keySuffix) {
        final Map<String, String> results = new HashMap<String, String>();
        long time1 = System.currentTimeMillis();

        long[] midsLong = ApiUtil.toRawLongArr(mids);
        Map<TableChannel, Set<Long>> dbHashs =
                aggregationIds(midsLong, "mid_id", GET_STATUS_IDS_BY_MIDS);
        // One future per non-empty shard group, so the groups are queried concurrently.
        List<Future<Map<String, String>>> fetures = new ArrayList<Future<Map<String, String>>>();
        for (Iterator iterator = dbHashs.entrySet().iterator(); iterator.hasNext();) {
            Entry<TableChannel, Set<Long>> entry =
                    (Entry<TableChannel, Set<Long>>) iterator.next();
            if (entry.getValue().size() == 0) {
                continue;
            }
            Future<Map<String, String>> feture =
                    ParallelRunTableChannel.paralleRun(entry, keySuffix, "mid", "id", true);
            fetures.add(feture);
        }
        if (CollectionUtils.isNotEmpty(fetures)) {
            for (Future<Map<String, String>> future : fetures) {
                try {
                    Map<String, String> fetureMap = null;
                    // A group that times out or fails only prints its stack trace; its mids are
                    // missing from the result while the other groups still contribute.
                    fetureMap = future.get(DEFAULT_MULTI_GET_TIMEOUT, TimeUnit.MILLISECONDS);
                    results.putAll(fetureMap);
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                }
            }

        }
        long time2 = System.currentTimeMillis();
        if (time2 - time1 > 1000) {
            ApiLogger.warn(new StringBuilder(64).append("statusDao.getIdsByMids too slow, t=")
                    .append(time2 - time1).append(", ids.size:").append(mids.length));
        }

        return results;
    }

    @Override
    public int getRTCountFromDb(long statusId) {
        // Single-value count query on the status id's repost shard.
        TableChannel tableChannel =
                tableContainer.getTableChannel("repost", GET_REPOST_COUNTER, statusId, statusId);
        JdbcTemplate template = tableChannel.getJdbcTemplate();
        String sql = tableChannel.getSql();

        return template.queryForInt(sql, new Object[] {statusId});
    }

    @Override
    public int getUserRTCountFromDb(long uid) {

        // Counts reposts made by the user, sharded by uid.
        TableChannel tableChannel =
                tableContainer.getTableChannel("repost_by_me", GET_USER_REPOST_COUNTER, uid, uid);
        JdbcTemplate template = tableChannel.getJdbcTemplate();
        String sql = tableChannel.getSql();

        return template.queryForInt(sql, new Object[] {uid});
    }

    @Override
    public boolean saveMention(long statusId, long mentionedUid, byte apiState, Date createdAt,
            MentionType mentionType) {

        // For apiState 1 no row is written and true is returned, so callers see success.
        if (apiState == 1) {
            ApiLogger.info(new StringBuilder(64).append("no need to save mention, apiState=")
                    .append(apiState));
            return true;
        }

        UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_TIMELINE);
        LinkedList<Long> stamps = dbMonitor.start(null, false);

        // The mention row is placed by mentioned uid and status id, the same keys deleteMention
        // and getMentionedStatusPos use.
        TableChannel channel =
                tableContainer.getTableChannel("mention", SAVE_MENTIONS, mentionedUid, statusId);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();
        boolean result = false;
        try {
            if (template != null && !StringUtils.isEmpty(sql)) {
                // The mention type is stored as its numeric value in the third column.
                result =
                        template.update(sql, new Object[] {mentionedUid, statusId,
                                mentionType.value()}) > 0;
            } else {
                ApiLogger.info(new StringBuilder(128).append(
                        "sql don't found insert status_mention").append(", id/mentionedUid=")
                        .append(statusId).append("/").append(mentionedUid));
            }
        } catch (DataAccessException e) {
            // Duplicates are logged and return false; other data access errors propagate.
            if (DaoUtil.isDuplicateInsert(e)) {

                ApiLogger.info(new StringBuilder(128).append("Duplicate insert status_mention")
                        .append(", id/mentionedUid=").append(statusId).append("/")
                        .append(mentionedUid));
            } else {
                throw e;
            }
        }

        dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);

        return result;
    }

    @Override
    public boolean updateMentionState(Status status, long mentionedUid) {
        // Only apiState 1 removes the mention row; every other state leaves it, and the method
        // returns true in all cases regardless of the delete's outcome.
        if (status.apiState == 1) {
            deleteMention(mentionedUid, status.id, status.created_at);
        }

        return true;
    }

    @Override
    public boolean deleteMention(long mentionedUid, long statusId, Date createdAt) {
        TableChannel channel =
                tableContainer.getTableChannel("mention", DELETE_MENTION, mentionedUid, statusId);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();

        // True when at least one row was removed.
        boolean result = template.update(sql, new Object[] {mentionedUid, statusId}) > 0;
        return result;
    }

    @Override
    public int getMentionedStatusPos(long uid, Date time, long statusId, MentionType mentionType) {
        TableChannel channel =
                tableContainer.getTableChannel("mention", GET_MENTION_POS, uid, statusId);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();
        // The type filter is substituted into the SQL text before the uid and status id are bound.
        sql = sql.replace("$type_cl$", getMentionTypeSelClause(mentionType));

        return template.queryForInt(sql, new Object[] {uid, statusId});
    }


    @Override
    public boolean updateMentionSI(long mentionedUid, Date createdAt, long statusId,
            MentionType mentionType, boolean isAdd) throws InvalidDBAccessException {

        // Non-positive ids are rejected with false before any monitor or SQL work.
        if (mentionedUid <= 0 || statusId <= 0) {
            ApiLogger.error("reset mention si failed, invalid mentionedUid or statusId"
                    + ", mentionedUid:" + mentionedUid + " statusId:" + statusId);
            return false;
        }

        UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_SI);
        LinkedList<Long> stamps = dbMonitor.start(null, false);

        TableChannel channel =
                tableContainer.getTableChannel("mention_si", UPDATE_MENTION_SI, mentionedUid,
                        mentionedUid);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();

        // Each call adds one to the total; the type decides which sub-counters also move, e.g.
        // both_ori_fri gives count 1, friend 1, original 1, friend-and-original 1, while none
        // touches only the total.
        int countInc = 1;
        int friInc = 0;
        int originalInc = 0;
        int friAndOriInc = 0;
        if (MentionType.only_friend_without_original == mentionType) {
            friInc = 1;
        } else if (MentionType.only_original_without_friend == mentionType) {
            originalInc = 1;
        } else if (MentionType.both_ori_fri == mentionType) {
            friAndOriInc = 1;
            // 既是original，也是from_friend
            originalInc = 1;
            friInc = 1;
        } else if (MentionType.none != mentionType) {
            throw new InvalidDBAccessException(new StringBuilder(64).append("Bad mentionType=")
                    .append(mentionType).append(",statusId=").append(statusId).append(
                            ",mentionUid=").append(mentionedUid).append(",isAdd=").append(isAdd));
        }


        boolean result = false;
        try {
            // The date is reduced to its statistics month; if that fails the method returns false
            // without recording timing.
            createdAt = DaoUtil.toStatMonth(createdAt);
        } catch (Exception e) {
            ApiLogger.warn("update mention si failed"
                    + ", because have not import status", e);
            return result;
        }

        // The first seven values are the insert row and the last four the increments for the
        // existing row, so the same deltas apply whether the month row is new or not.
        if (isAdd) {
            // 增加计数
            result =
                    template.update(sql, new Object[] {mentionedUid, DaoUtil.toStatMonth(createdAt),
                            statusId, countInc, friInc, originalInc, friAndOriInc,
                            // update set
                            countInc, friInc, originalInc, friAndOriInc}) > 0;

        } else {
            // Errors in the decrement path are logged and reported as false, whereas the add path
            // lets them propagate.
            try {
                // For a decrement the count delta is the negated countInc.
                countInc = -1 * countInc;
                // 减少计数
                originalInc = 0;
                friInc = 0;
                friAndOriInc = 0;

                // Inserted counters are zero so a missing month row starts at 0 instead of -1;
                // only the update part applies the -1.
                result = template
                        .update(sql, new Object[] {mentionedUid, DaoUtil.toStatMonth(createdAt),
                                statusId, DEFAULT_VALUE_FOR_UNSIGNED_INSERT,
                                DEFAULT_VALUE_FOR_UNSIGNED_INSERT, DEFAULT_VALUE_FOR_UNSIGNED_INSERT,
                                DEFAULT_VALUE_FOR_UNSIGNED_INSERT,
                                // update set
                                countInc, friInc, originalInc, friAndOriInc}) > 0;
            } catch (Exception e) {
                ApiLogger.warn(new StringBuilder(64).append("when updateMentionSI,mentionUid:")
                        .append(mentionedUid).append(",cdate:").append(createdAt).append(
                                ",statusId=").append(statusId).append(",mentionType=").append(
                                mentionType).append(",isAdd=").append(isAdd).append(
                                ", count_db=" + "0"), e);
                return false;
            }
        }

        dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);

        return result;
    }

    @Override
    public List<Long> getMentionedStatusIds(long uid, Date time, int offset, int count,
            MentionType mentionTypes) {

        // Reads one month's mention table for the user, paged by offset and count after the type
        // filter is applied.
        TableChannel channel =
                tableContainer.getTableChannel("mention", GET_MENTIONS_IN_MONTH, uid, time);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();
        sql = sql.replace("$type_cl$", getMentionTypeSelClause(mentionTypes));

        // The list is sized to count since the page can return at most that many rows.
        final List<Long> mentionIds = new ArrayList<Long>(count);

        template.query(sql, new Object[] {uid, offset, count}, new RowMapper() {
            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                mentionIds.add(rs.getLong("status_id"));
                return null;
            }
        });

        // Ids are reversed, so callers get the opposite of the order the SQL returns.
        Collections.reverse(mentionIds);
        return mentionIds;
    }

    @Override
    public List<Long> getMentionedStatusIdsAll(long uid, Date time, MentionType mentionTypes) {

        // Same as the paged read but with no offset or limit: every matching id in that month.
        TableChannel channel =
                tableContainer.getTableChannel("mention", GET_MENTIONS_ALL_IN_MONTH, uid, time);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();
        sql = sql.replace("$type_cl$", getMentionTypeSelClause(mentionTypes));

        final List<Long> mentionIds = new LinkedList<Long>();

        template.query(sql, new Object[] {uid}, new RowMapper() {
            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                mentionIds.add(rs.getLong("status_id"));
                return null;
            }
        });

        Collections.reverse(mentionIds);
        return mentionIds;
    }

    @Override
    public List<Long> getMentionedStatusIdsByCursor(long uid, Date time, long maxStatusId,
            int count, MentionType mentionTypes) {

        // Cursor paging: bound with maxStatusId and count instead of an offset, then reversed like
        // the other mention reads.
        TableChannel channel =
                tableContainer.getTableChannel("mention", GET_MENTIONS_IN_MONTH_BY_CURSOR, uid,
                        time);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();
        sql = sql.replace("$type_cl$", getMentionTypeSelClause(mentionTypes));

        final List<Long> mentionIds = new LinkedList<Long>();

        template.query(sql, new Object[] {uid, maxStatusId, count}, new RowMapper() {
            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
                mentionIds.add(rs.getLong("status_id"));
                return null;
            }
        });

        Collections.reverse(mentionIds);
        return mentionIds;
    }


    @Override
    public List<MonthTableMentionSI> getMentionSI(long uid, int count) {
        // A count below 1 falls back to DEFAULT_SI_LOAD_COUNT, 120 rows.
        if (count < 1) {
            count = DEFAULT_SI_LOAD_COUNT;
        }

        final List<MonthTableMentionSI> statCounters = new LinkedList<MonthTableMentionSI>();

        TableChannel channel =
                tableContainer.getTableChannel("mention_si", GET_MENTION_SI, uid, uid);
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();

        // One MonthTableMentionSI per returned month row, with the uid taken from the argument
        // rather than a column.
        template.query(sql, new Object[] {uid, count}, new RowMapper() {

            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {

                MonthTableMentionSI si = new MonthTableMentionSI();
                si.setMentionedUid(uid);
                si.setStatDate(rs.getDate("stat_date"));
                si.setMinStatId(rs.getLong("min_status_id"));
                si.setCount(rs.getInt("count"));
                si.setCountByFriend(rs.getInt("count_by_friend"));
                si.setCountByOriginal(rs.getInt("count_by_original"));
                si.setCountByFriAndOri(rs.getInt("count_by_fri_ori"));

                statCounters.add(si);
                return null;
            }
        });

        return statCounters;
    }

    @Override
    public Set<Long> loadMonitors() {
        // Uses the default channel since there is no shard key; the Set drops duplicate uids.
        TableChannel tableChannel =
                tableContainer.getDefaultTableChannel("monitor_user", LOAD_MONITOR_UIDS);
        JdbcTemplate template = tableChannel.getJdbcTemplate();
        String sql = tableChannel.getSql();

        final Set<Long> uids = new HashSet<Long>();
        template.query(sql, new RowMapper() {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                uids.add(rs.getLong("uid"));
                return null;
            }
        });

        return uids;
    }


    /*
     * 指纹库相关 这里从微博库存读取vflag 和 source 的值， 并且根据值产生oldflag
     */
    @Override
    public String getFeatureById(long id) {
        // A null status gives null; otherwise the flag is rebuilt from vflag, fflag and the post
        // source id and returned as text.
        Status status = feedShardDao.getRawStatus(id, false);
        if (status != null) {
            StatusFlag statusFlag = new StatusFlag((byte) status.vflag, status.fflag, status.postSource.id);
            return String.valueOf(statusFlag.parserToOldFlag());
        }
        return null;
    }

    @Override
    public Map<String, String> getFeatureValuesByMblogIds(String[] mblogIds, String keySuffix) {
        Map<String, String> result = new HashMap<String, String>();
        long[] longIds = ApiUtil.toRawLongArr(mblogIds);
        // Unparsable or empty input, or no statuses found, returns an empty map.
        if (longIds == null || longIds.length == 0) {
            return result;
        }
        
        List<Status> statuses = feedShardDao.getRawStatuses(longIds);
        if (statuses == null || statuses.size() == 0) {
            return result;
        }

        // A null suffix is treated as empty, so keys are the bare ids here, unlike
        // getStateFromIds.
        keySuffix = (keySuffix != null ? keySuffix: "");
        for (Status status : statuses) {
            if (status == null) {
                continue;
            }
            // Statuses without a post source use the default source id, so each non-null status
            // gets an entry.
            int sourceId = status.postSource == null ? PostSource.defaultPostSource.id : status.postSource.id;
            StatusFlag statusFlag = new StatusFlag((byte) status.vflag, status.fflag, sourceId);
            result.put(status.id + keySuffix, String.valueOf(statusFlag.parserToOldFlag()));
        }

        return result;
    }

    /**
     * Builds the SQL fragment that replaces $type_cl$. A null type returns an empty string with no
     * trailing space.
     */
    private String getMentionTypeSelClause(MentionType mentionType) {
        if (mentionType == null)
            return "";

        StringBuilder sb = new StringBuilder(32);
        switch (mentionType) {
            // The three query types expand to an OR list of stored types; e.g. by_friend_for_query
            // matches rows stored as friend-only or as both original and friend.
            case by_friend_for_query:
                sb.append(" and (type=")
                        .append(MentionType.only_friend_without_original.value())
                        .append(" or type=").append(MentionType.both_ori_fri.value())
                        .append(") ");
                break;
            case by_original_for_query:
                sb.append(" and (type=")
                        .append(MentionType.only_original_without_friend.value())
                        .append(" or type=").append(MentionType.both_ori_fri.value())
                        .append(" or type=")
                        .append(MentionType.both_ori_close_friend.value())
                        .append(") ");
                break;
            case by_closeFriend_for_query:
                sb.append(" and (type=")
                        .append(MentionType.only_close_friend_without_origial.value())
                        .append(" or type=")
                        .append(MentionType.both_ori_close_friend.value())
                        .append(") ");
                break;
            // Concrete stored types filter on their own value and then fall through to the none
            // case's break.
            case only_friend_without_original:
            case only_original_without_friend:
            case both_ori_fri:
            case only_close_friend_without_origial:
            case both_ori_close_friend:
                sb.append(" and type=").append(mentionType.value());
            case none:
                break;
        }
        // Every non-null path ends with a space, including none, which yields just " ".
        sb.append(" ");
        return sb.toString();
    }
    
    /**
     * Reads the same columns getTimelineAll maps and turns them into the old-style numeric flag.
     */
    private long getOldFlagFromTimeline(long uid, ResultSet rs) throws SQLException {
        byte vflag = rs.getByte("vflag");
        int fflag = rs.getInt("fflag");

        long newSourceVal = rs.getLong("source");
        int source = getSourceValue(uid, newSourceVal);

        return new StatusFlag(vflag, fflag, source).parserToOldFlag();
    }

    private int getSourceValue(long uid, long source) {
        int sourceIntVal;
        // Values above Integer.MAX_VALUE are logged and replaced by 1; e.g. 2147483648 becomes 1,
        // while values in int range are cast unchanged.
        if (source > Integer.MAX_VALUE) {
            ApiLogger.warn(new StringBuilder(128).append("invalid source, uid=").append(uid)
                    .append(" source=").append(source));
            sourceIntVal = 1;// 默认值
        } else {
            // Values below Integer.MIN_VALUE are not checked here, so the cast keeps only their
            // low 32 bits.
            sourceIntVal = ((int) source);
        }
        return sourceIntVal;
    }

    @Override
    @Deprecated
    public boolean deleteFeatureHashByUid(long statusId, long uid) {
        // Returns true without any database access.
        return true;
    }

    @Override
    @Deprecated
    public boolean deleteFeatureHashById(long id) {
        // Returns true without any database access.
        return true;
    }

    @Override
    @Deprecated
    public List<IdFlag> getIdFromFeatureByUid(long uid, final int count, final int page) {
        // Any call throws UnsupportedOperationException.
        throw new UnsupportedOperationException("Unsupport until implement the method");
    }
    
    @Override
    @Deprecated
    public List<Long> getTimelineByCursor(long uid, Date time,
            long maxStatusId, int count, byte state) {
        // Any call throws UnsupportedOperationException.
        throw new UnsupportedOperationException("Unsupport until implement the method");
    }

    @Override
    public String getApproachMidById(long id, boolean isAsc) {

        // As in getIdByMid, ids of the newer uuid form already equal their mid and are returned
        // directly.
        if (UuidHelper.isUuidAfterUpdate(id)) {
            return String.valueOf(id);
        }

        TableChannel channel = null;
        // isAsc only selects which of the two SQL keys is used; both are sharded by the id.
        if (isAsc) {
            channel =
                    tableContainer.getTableChannel("status_base", GET_STATUS_APPROACH_MID_BY_ID_ASC, id, id);
        } else {
            channel =
                    tableContainer.getTableChannel("status_base", GET_STATUS_APPROACH_MID_BY_ID_DESC, id, id);
        }
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();

        // The first row's mid, or null when no row matches.
        return (String) template.query(sql, new Long[] {id},
                new ResultSetExtractor() {

                    @Override
                    public Object extractData(ResultSet rs) throws SQLException,
                            DataAccessException {
                        return rs.next() ? rs.getString("mid") : null;
                    }
                });
        
    }


    @Override
    public boolean updateExtTimelineSI(long uid, Date createdAt, long statusId, int type,
            int incCount) {
        // Both public updaters delegate with a table constant that selects the SQL key inside
        // updateMonthExtSI.
        return updateMonthExtSI(MonthTableExtSI.EXT_TIMELINE_SI, uid, createdAt, statusId, type,
                incCount);
    }

    @Override
    public boolean updateExtMentionSI(long uid, Date createdAt, long statusId, int type,
            int incCount) {
        return updateMonthExtSI(MonthTableExtSI.EXT_MENTION_SI, uid, createdAt, statusId, type,
                incCount);
    }

    private boolean updateMonthExtSI(String extName, long uid, Date createdAt, long statusId,
            int type, int incCount) {

        UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_SI);
        LinkedList<Long> stamps = dbMonitor.start(null, false);

        // extName must equal one of the two MonthTableExtSI constants; any other value leaves
        // template null and the update throws a NullPointerException.
        String sql = null;
        JdbcTemplate template = null;
        if (extName.equals(MonthTableExtSI.EXT_TIMELINE_SI)) {
            TableChannel channel =
                    tableContainer.getTableChannel("status_ext_si", UPDATE_EXT_TIMELINE_SI, uid,
                            uid);
            template = channel.getJdbcTemplate();
            sql = channel.getSql();
        } else if (extName.equals(MonthTableExtSI.EXT_MENTION_SI)) {
            TableChannel channel =
                    tableContainer.getTableChannel("status_ext_si", UPDATE_EXT_MENTION_SI, uid,
                            uid);
            template = channel.getJdbcTemplate();
            sql = channel.getSql();
        }

        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("==== sql updateMonthExtSI:" + sql);
        }

        boolean result = false;

        // A non-negative incCount is both the inserted count and the update increment; the type
        // sits between them in the bind order.
        if (incCount >= 0) {
            result =
                    template.update(sql,
                            new Object[] {uid, DaoUtil.toStatMonth(createdAt), statusId, incCount,
                                    type, incCount}) > 0;
        } else {
            // incCount小于0时，插入计数参数传0
            try {
                // A negative incCount inserts 0 and applies the negative delta only to an existing
                // row; e.g. incCount -2 inserts 0 or subtracts 2.
                result =
                        template.update(sql, new Object[] {uid, DaoUtil.toStatMonth(createdAt),
                                statusId, DEFAULT_VALUE_FOR_UNSIGNED_INSERT, type,
                                incCount}) > 0;
            } catch (Exception e) {
                // Failures here are logged without the exception and the method returns false.
                ApiLogger.warn(new StringBuilder(64).append("in updateExtTimelineSI, uid=")
                        .append(uid).append(",ctime=").append(createdAt).append(", statusId=")
                        .append(statusId).append(",incC=").append(incCount).append(", type=")
                        .append(type));
            }
        }


        dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
        return result;
    }



    @Override
    public List<MonthTableExtSI> getExtTimelineSI(long uid, int count, int type) {
        // Both public readers share getMonthExtSI and differ only in which SQL key it selects.
        return getMonthExtSI(MonthTableExtSI.EXT_TIMELINE_SI, uid, count, type);
    }

    @Override
    public List<MonthTableExtSI> getExtMentionSI(long uid, int count, int type) {
        return getMonthExtSI(MonthTableExtSI.EXT_MENTION_SI, uid, count, type);
    }


    private List<MonthTableExtSI> getMonthExtSI(final String siName, long uid, int count, final int type) {
        // The uid is both the shard key and the first bound parameter, and it is stored on every
        // returned row.
        final long idShard = uid;
        // A count below 1 falls back to 120 rows, as in getMentionSI.
        if (count < 1) {
            count = DEFAULT_SI_LOAD_COUNT;
        }

        final List<MonthTableExtSI> statCounters = new ArrayList<MonthTableExtSI>();

        String sql = null;
        JdbcTemplate template = null;
        // siName must match one of the two constants, otherwise template stays null and the query
        // throws a NullPointerException.
        if (siName.equals(MonthTableExtSI.EXT_TIMELINE_SI)) {
            TableChannel channel =
                    tableContainer.getTableChannel("status_ext_si", GET_EXT_TIMELINE_SI, idShard,
                            idShard);
            template = channel.getJdbcTemplate();
            sql = channel.getSql();

        } else if (siName.equals(MonthTableExtSI.EXT_MENTION_SI)) {
            TableChannel channel =
                    tableContainer.getTableChannel("status_ext_si", GET_EXT_MENTION_SI, idShard,
                            idShard);
            template = channel.getJdbcTemplate();
            sql = channel.getSql();
        }

        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("==== sql getMonthExtSI:" + sql);
        }

        template.query(sql, new Object[] {idShard, type, count}, new RowMapper() {

            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {

                MonthTableExtSI monthExtSi = new MonthTableExtSI();
                monthExtSi.setExtName(siName);
                monthExtSi.setIdShard(idShard);
                monthExtSi.setStatDate(rs.getDate("stat_date"));
                monthExtSi.setMinStatId(rs.getLong("min_status_id"));
                monthExtSi.setCount(rs.getInt("count"));
                // The type is copied from the argument rather than read from the row.
                monthExtSi.setType(type);

                statCounters.add(monthExtSi);
                return null;
            }
        });

        return statCounters;
    }
    
    
    @Override
    public List<Status> getTimelineShowAll(long uid, Date time) {
        // Returns a new empty list without running any query.
        List<Status> statuses = new ArrayList<Status>();
        
        return statuses;
    }

}
