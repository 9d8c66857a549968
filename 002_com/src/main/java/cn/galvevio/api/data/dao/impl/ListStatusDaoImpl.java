/*
 * Keeps each user's list timeline of status ids in month-split index tables, plus a per-month
 * count table used to page through it. Rows are routed by the uid's shard database hash, and the
 * index table is picked by the month of the status creation date. Reads load the month counts
 * newest first, turn maxId into an extra offset, then query only the months covering the requested
 * window. Two switchers pick between the old and new index clusters, one for writes and one for
 * reads, while the count table always uses toMeSiJts. Saves and deletes never touch the counts;
 * only updateTimelineSI changes them.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.ListStatusDao;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.DaoUtil.ShardDbTblHash;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.ListStatusVectorItem;
import cn.galvevio.api.data.model.MonthTableSI;
import cn.galvevio.api.data.util.ClusterJtUtil;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class ListStatusDaoImpl implements ListStatusDao {

    /**
     * $db$ becomes the shard database name and $tsf$ the month suffix; parameters are uid,
     * status_id, flag, s_uid, list_id in that order.
     */
    private static final String SAVE_TIMELINE =
      "insert into $db$.to_me_$tsf$(uid, status_id, flag, s_uid, list_id) values(?, ?, ?, ?, ?)";

    private static final String DELETE_TIMELINE =
      "delete from $db$.to_me_$tsf$ where uid=? and status_id=?";

    /**
     * incrCount is bound twice: as the count of a new row and as the increment of an existing one,
     * which greatest() keeps at 0 or above, so adding -3 to a count of 2 leaves 0.
     */
    private static final String UPDATE_TIMELINE_SI =
      "insert into $db$.to_me_si_$tsf$(uid, stat_date, count) values(?, ?, ?)"
          + " on duplicate key update count=greatest(0, count+?)";

    /**
     * Newest month first; both the paging walk and getRealOffset depend on this order.
     */
    private static final String GET_TIMELINE_SI =
      "select * from $db$.to_me_si_$tsf$ where uid=? order by stat_date desc";

    private static final String GET_TIMELINE_IN_MONTH_OFFSET =
      "select * from $db$.to_me_$tsf$ where uid=? order by status_id desc limit ?,?";

    private static final String GET_TIMELINE_IN_MONTH =
      "select * from $db$.to_me_$tsf$ where uid=? order by status_id desc";

    /**
     * The count of rows newer than maxId in one month is the number of rows that come before maxId
     * in that month.
     */
    private static final String GET_POS_IN_MONTH =
      "select count(*) from $db$.to_me_$tsf$ where uid=? and status_id>?";

    /**
     * Keyed by the shard database hash; each map is built by its setter from a string-keyed
     * config.
     */
    private Map<Integer, JdbcTemplate> toMeJts;
    private Map<Integer, JdbcTemplate> toMeNewJts;
    private Map<Integer, JdbcTemplate> toMeSiJts;

    /**
     * While open, the read queries use toMeNewJts instead of toMeJts.
     */
    private Switcher toMeReadNewDBSwitcher =
        SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
            .registerSwitcher("feature.groupstatus.newtomeread.enable", true);
    /**
     * While open, saveTimeline and deleteTimeline write to toMeNewJts instead of toMeJts.
     */
    private Switcher toMeWriteNewDBSwitcher =
        SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
            .registerSwitcher("feature.groupstatus.newtomewrite.enable", true);


    private String getIdxDbName(int dbHash) {
        return "group_status_" + dbHash;
    }

    private String getSiDbName(int dbHash) {
        return "group_status_si_" + dbHash;
    }

    /**
     * Only the database hash picks the template; the table is chosen later from the month suffix,
     * not the table hash.
     */
    private JdbcTemplate getIdxJt(long uid) {
        ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(uid);
        int index = shardHash.getDbHash();
        return toMeJts.get(index);
    }

    private JdbcTemplate getNewIdxJt(long uid) {
        ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(uid);
        int index = shardHash.getDbHash();
        return toMeNewJts.get(index);
    }

    private JdbcTemplate getSiJt(long uid) {
        ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(uid);
        int index = shardHash.getDbHash();
        return toMeSiJts.get(index);
    }

    /**
     * The date decides the month table, so a status must be read or deleted with a date in the
     * same month it was saved under.
     */
    private String buildSqlForIdxTbl(String rawSql, ShardDbTblHash dbTblHash, Date createdAt) {
        String sql = rawSql.replace("$db$", getIdxDbName(dbTblHash.getDbHash()));
        sql = sql.replace("$tsf$", DaoUtil.getMonthTableSuffix(createdAt));
        return sql;
    }

    /**
     * Count tables use the shard table hash as their suffix, not a month.
     */
    private String buildSqlForSiTbl(String rawSql, ShardDbTblHash dbTblHash) {
        String sql = rawSql.replace("$db$", getSiDbName(dbTblHash.getDbHash()));
        sql = sql.replace("$tsf$", String.valueOf(dbTblHash.getTblHash()));
        return sql;
    }


    /**
     * Returns true when a row was inserted. A duplicate insert is logged and returns false without
     * throwing; any other DataAccessException is logged and rethrown.
     */
    public boolean saveTimeline(long uid, Status status) {
        ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(uid);
        String sql =
            buildSqlForIdxTbl(SAVE_TIMELINE, shardHash, status.created_at);

        boolean result = false;
        try {
            JdbcTemplate jtemplate =
                this.toMeWriteNewDBSwitcher.isOpen() ? getNewIdxJt(uid) : getIdxJt(uid);
            result =
                jtemplate.update(sql,
                    new Object[] { uid, status.id, status.flag, status.author.id, status.list_id }) > 0;
        } catch (DataAccessException e) {
            if (DaoUtil.isDuplicateInsert(e)) {
                ApiLogger.info(new StringBuilder(128).append("Duplicate insert list_status.to_me, uid/mid=")
                    .append(uid).append("/").append(status.id));

            } else {
                ApiLogger.error("saveTimeline error, uid:" + uid + ", statuts_id:" + status.id
                    + "dbIndex:" + shardHash.getDbHash() + ",sql:" + sql);
                throw e;
            }
        }
        return result;
    }


    /**
     * created_at must match the one used when saving so the same month table is hit; exceptions
     * propagate, and the result is false when no row matched.
     */
    public boolean deleteTimeline(long uid, Status status) {
        ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(uid);
        String sql =
            buildSqlForIdxTbl(DELETE_TIMELINE, shardHash, status.created_at);

        JdbcTemplate jtemplate = this.toMeWriteNewDBSwitcher.isOpen() ? getNewIdxJt(uid) : getIdxJt(uid);

        boolean result = jtemplate.update(sql, new Object[] { uid, status.id }) > 0;
        return result;
    }


    /**
     * The month is derived by DaoUtil.toStatMonth; any exception is only logged as a warning, so
     * the caller cannot tell the count was not changed.
     */
    public void updateTimelineSI(long uid, Date createdAt, int incrCount) {
        ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(uid);
        String sql = buildSqlForSiTbl(UPDATE_TIMELINE_SI, shardHash);

        try {
            getSiJt(uid).update(sql,
                new Object[] { uid, DaoUtil.toStatMonth(createdAt), incrCount, incrCount });
        } catch (Exception e) {
            ApiLogger.warn(new StringBuilder(128).append("update list_status.to_me_si error, uid/")
                .append("createAt/incrCount=").append(uid).append("/").append(createdAt).append("/")
                .append(incrCount));
        }
    }

    /**
     * Example: month counts 5, 10, 8 (newest first), offset 7, count 6. The first month brings
     * readThrough to 5, below 7, so it is skipped. The second brings it to 15, and offsetInMonth
     * is 7 - 5 = 2, so it is read with limit 2,6. Six rows fill the page and the loop stops.
     */
    public List<ListStatusVectorItem> getListStatusTimelineFromDB(long uid, long sinceId,
        long maxId, int offset, int count) {
        // A valid maxId adds the rows newer than it to the offset, so the page starts at maxId
        // itself.
        offset = getRealOffset(uid, maxId, offset);
        int readThrough = 0;

        List<MonthTableSI> monthSis = getListStatusSI(uid);
        List<ListStatusVectorItem> ids = new ArrayList<ListStatusVectorItem>();
        for (int i = 0; i < monthSis.size(); i++) {
            MonthTableSI monthSi = monthSis.get(i);
            int countInMonth = monthSi.getCount();
            // Months with zero or negative counts are never queried and do not move readThrough.
            if (countInMonth <= 0) {
                continue;
            }

            readThrough += countInMonth;
            int offsetInMonth = 0;
            if (readThrough >= offset) {
                // Only the month where the offset falls gets a skip; later months are read from
                // their start.
                if (offset > 0 && (readThrough - countInMonth) < offset) {
                    offsetInMonth = offset - (readThrough - countInMonth);
                }

                // Reads the whole month when no skip is needed and it fits in the remaining room;
                // otherwise uses limit offset with the rows still missing from the page.
                if (offsetInMonth == 0 && (count - ids.size()) >= countInMonth) {
                    // Each month is appended, so older months end up after newer ones.
                    ids.addAll(getListStatusInMonth(uid, monthSi.getStatDate()));
                } else {
                    ids.addAll(getListStatusInMonthOffset(uid, monthSi.getStatDate(), offsetInMonth,
                        count - ids.size()));
                }

                // Stops once count rows are gathered.
                if (ids.size() >= count) {
                    break;
                }
            }
        }

        // sinceId is applied after the page is assembled, so the result can be shorter than count,
        // and the page is not refilled.
        List<ListStatusVectorItem> result = new ArrayList<ListStatusVectorItem>();

        for (ListStatusVectorItem item : ids) {
            if (item.status_id > sinceId) {
                result.add(item);
            }
        }
        return result;
    }

    private List<ListStatusVectorItem> getListStatusInMonthOffset(long uid, Date statDate, long offset,
        int count) {
        ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(uid);
        String sql = buildSqlForIdxTbl(GET_TIMELINE_IN_MONTH_OFFSET, shardHash, statDate);

        final List<ListStatusVectorItem> ids = new ArrayList<ListStatusVectorItem>();
        JdbcTemplate jtemplate =
            this.toMeReadNewDBSwitcher.isOpen() ? getNewIdxJt(uid) : getIdxJt(uid);

        // The mapper adds rows to ids and returns null, so the list returned by query is ignored.
        jtemplate.query(sql, new Object[] { uid, offset, count }, new RowMapper() {

            public Object mapRow(ResultSet rs, int i) throws SQLException {
                ListStatusVectorItem item = new ListStatusVectorItem();
                item.status_id = rs.getLong("status_id");

                item.flag = rs.getLong("flag");
                item.list_id = rs.getLong("list_id");
                item.s_uid = rs.getLong("s_uid");
                ids.add(item);
                return null;
            }
        });
        return ids;
    }

    private List<ListStatusVectorItem> getListStatusInMonth(long uid, Date statDate) {
        ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(uid);
        String sql = buildSqlForIdxTbl(GET_TIMELINE_IN_MONTH, shardHash, statDate);

        final List<ListStatusVectorItem> ids = new ArrayList<ListStatusVectorItem>();
        JdbcTemplate jtemplate =
            this.toMeReadNewDBSwitcher.isOpen() ? getNewIdxJt(uid) : getIdxJt(uid);

        jtemplate.query(sql, new Object[] { uid }, new RowMapper<Object>() {

            public Object mapRow(ResultSet rs, int i) throws SQLException {
                ListStatusVectorItem item = new ListStatusVectorItem();
                item.status_id = rs.getLong("status_id");

                item.flag = rs.getLong("flag");
                item.list_id = rs.getLong("list_id");
                item.s_uid = rs.getLong("s_uid");
                ids.add(item);
                return null;
            }
        });
        return ids;
    }

    /**
     * Any error is logged and whatever rows were already mapped are returned, so callers get an
     * empty or partial count list instead of an exception.
     */
    private List<MonthTableSI> getListStatusSI(long uid) {
        ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(uid);
        String sql = buildSqlForSiTbl(GET_TIMELINE_SI, shardHash);

        final List<MonthTableSI> monthSi = new ArrayList<MonthTableSI>();
        try {
            getSiJt(uid).query(sql, new Object[] { uid }, new RowMapper<Object>() {

                public Object mapRow(ResultSet rs, int i) throws SQLException {
                    MonthTableSI si = new MonthTableSI();
                    si.setCount(rs.getInt("count"));
                    si.setStatDate(rs.getDate("stat_date"));
                    si.setIdShard(uid);
                    monthSi.add(si);
                    return null;
                }
            });
        } catch (Exception e) {
            ApiLogger.error("getListStatusSI error!, uid:" + uid, e);
        }
        return monthSi;
    }

    private int getPosInMonth(long uid, long maxId, Date statDate) {
        ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(uid);
        String sql =
            buildSqlForIdxTbl(GET_POS_IN_MONTH, shardHash, statDate);

        JdbcTemplate jtemplate =
            this.toMeReadNewDBSwitcher.isOpen() ? getNewIdxJt(uid) : getIdxJt(uid);
        // Counts only the single month table that statDate selects.
        return jtemplate.queryForInt(sql, new Object[] { uid, maxId });
    }


    /**
     * Offset stays as given when maxId is invalid or not positive. Example: counts 5, 10, 8, and
     * maxId in the middle month with 3 newer rows there: 5 + 3 = 8 is added. The walk stops at the
     * first month older than maxId.
     */
    private int getRealOffset(long uid, long maxId, int offset) {
        if (!UuidHelper.isValidId(maxId)) {
            return offset;
        }

        int realOffset = offset;
        if (maxId > 0) {
            List<MonthTableSI> monthSis = getListStatusSI(uid);
            for (MonthTableSI monthSi : monthSis) {
                if (compareToMonth(maxId, monthSi.getStatDate()) < 0) {
                    realOffset += monthSi.getCount();
                } else if (compareToMonth(maxId, monthSi.getStatDate()) == 0) {
                    realOffset += getPosInMonth(uid, maxId, monthSi.getStatDate());
                } else {
                    break;
                }
            }
        }
        return realOffset;
    }

    /**
     * Sums every month count; yields 0 when the count table read fails, since getListStatusSI then
     * returns an empty list.
     */
    public int getTotalListStatusCount(long uid) {
        List<MonthTableSI> monthSis = getListStatusSI(uid);
        int count = 0;
        for (MonthTableSI monthSi : monthSis) {
            count += monthSi.getCount();
        }
        return count;
    }

    /**
     * Both dates are reduced to yyyyMM integers in the default time zone, so any two days of one
     * month compare equal. An invalid id returns 0, the same as a matching month.
     */
    private int compareToMonth(long id, Date date) {
        if (!UuidHelper.isValidId(id)) {
            return 0;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        Date statusDate = UuidHelper.getDateFromId(id);
        int statusYearMonth = Util.convertInt(sdf.format(statusDate));
        int siYearMonth = Util.convertInt(sdf.format(date));

        if (statusYearMonth == siYearMonth) {
            return 0;
        } else if (statusYearMonth > siYearMonth) {
            return 1;
        } else {
            return -1;
        }
    }

    public Map<Integer, JdbcTemplate> getToMeJts() {
        return toMeJts;
    }

    /**
     * ClusterJtUtil.parseJts turns the string-keyed config into the integer-keyed map the getters
     * return.
     */
    public void setToMeJts(Map<String, JdbcTemplate> jtsConfig) {
        this.toMeJts = ClusterJtUtil.parseJts(jtsConfig);
    }

    public Map<Integer, JdbcTemplate> getToMeSiJts() {
        return toMeSiJts;
    }

    public void setToMeSiJts(Map<String, JdbcTemplate> jtsConfig) {
        this.toMeSiJts = ClusterJtUtil.parseJts(jtsConfig);
    }

    public Map<Integer, JdbcTemplate> getToMeNewJts() {
        return toMeNewJts;
    }

    public void setToMeNewJts(Map<String, JdbcTemplate> jtsConfig) {
        this.toMeNewJts = ClusterJtUtil.parseJts(jtsConfig);
    }

}
