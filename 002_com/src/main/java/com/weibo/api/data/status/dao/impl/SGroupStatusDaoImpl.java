/*
 * Stores group timelines in MySQL across two sharded table sets, both picking their database from
 * the db hash of the group id. Timeline tables are named by the status creation month and hold one
 * row per group and status. Stat tables are split by the table hash of the group id and hold one
 * status count per group and month. A read turns maxId into a row offset by adding up the monthly
 * counts newer than maxId's month plus the rows newer than maxId in its own month. It then walks
 * the months newest first, querying each month table until count items are gathered, and finally
 * drops ids at or below sinceId.
 */
package com.weibo.api.data.status.dao.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.MonthTableSI;
import cn.galvevio.api.data.util.ClusterJtUtil;

import com.weibo.api.data.status.dao.SGroupStatusDao;
import com.weibo.api.data.status.model.SGroupStatusVectorItem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.DateFormatUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class SGroupStatusDaoImpl implements SGroupStatusDao {

	/**
	 * Month suffix of timeline tables taken from the creation date, so all statuses of one month
	 * share a table and a page may span several tables.
	 */
	private static final String TABLE_PATTERN = "yyMM";

	// insert into $db$.timeline_$tsf$(sgid, status_id, flag, uid) values(?, ?, ?, ?)
	private static final String SAVE_TIMELINE = new StringBuilder(128).append("insert into $db$.timeline_$tsf$")
			.append("(sgid, status_id, flag, uid) values(?, ?, ?, ?)").toString();

	// delete from $db$.timeline_$tsf$ where sgid=? and status_id=?
	private static final String DELETE_TIMELINE = new StringBuilder(128).append("delete from $db$.timeline_$tsf$")
			.append(" where sgid=? and status_id=?").toString();

	// insert into $db$.timeline_si_$tsf$(sgid, stat_date, count) values(?, ?, ?) on duplicate key
	// update count=greatest(0, count+?)
	private static final String UPDATE_TIMELINE_SI = new StringBuilder(256)
			.append("insert into $db$.timeline_si_$tsf$")
			.append("(sgid, stat_date, count) values(?, ?, ?) on duplicate key update count=greatest(0, count+?)")
			.toString();

	// select count(*) from $db$.timeline_$tsf$ where sgid=? and status_id>?
	private static final String GET_POS_IN_MONTH = new StringBuilder(256)
			.append("select count(*) from $db$.timeline_$tsf$")
			.append(" where sgid=? and status_id>?").toString();

	// "select * from $db$.timeline_$tsf$ where sgid=? order by status_id desc"
	private static final String GET_TIMELINE_IN_MONTH = new StringBuilder(256)
			.append("select * from $db$.timeline_$tsf$")
			.append(" where sgid=? order by status_id desc").toString();

	// "select * from $db$.timeline_$tsf$ where sgid=? order by status_id desc limit ?,?"
	private static final String GET_TIMELINE_IN_MONTH_OFFSET = new StringBuilder(256)
			.append("select * from $db$.timeline_$tsf$")
			.append(" where sgid=? order by status_id desc limit ?,?").toString();

	// "select * from $db$.timeline_si_$tsf$ where sgid=? order by stat_date desc"
	private static final String GET_TIMELINE_SI = new StringBuilder(512).append("select * from $db$.timeline_si_$tsf$")
			.append(" where sgid=? order by stat_date desc").toString();

	/**
	 * Timeline data sources, looked up by the db hash that getTimelineJt computes from the group
	 * id.
	 */
	private Map<Integer, JdbcTemplate> timelineJts;

	/**
	 * Stat-table data sources, looked up the same way by getSiJt.
	 */
	private Map<Integer, JdbcTemplate> siJts;

	public Map<Integer, JdbcTemplate> getTimelineJts() {
		return timelineJts;
	}

	/**
	 * Converts the string-keyed configuration into the integer-keyed map; it must run before any
	 * read or write.
	 */
	public void setTimelineJts(Map<String, JdbcTemplate> jtsConfig) {
		timelineJts = ClusterJtUtil.parseJts(jtsConfig);
	}

	public Map<Integer, JdbcTemplate> getSiJts() {
		return siJts;
	}

	public void setSiJts(Map<String, JdbcTemplate> jtsConfig) {
		siJts = ClusterJtUtil.parseJts(jtsConfig);
	}

	private String getTimelineDbName(int dbHash) {
		return new StringBuilder(32).append("sgroup_status_").append(dbHash).toString();
	}

	private String getSiDbName(int dbHash) {
		return new StringBuilder(32).append("sgroup_status_si_").append(dbHash).toString();
	}

	private JdbcTemplate getTimelineJt(long sgid) {
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(sgid);
		int index = shardHash.getDbHash();
		return timelineJts.get(index);
	}

	private JdbcTemplate getSiJt(long sgid) {
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(sgid);
		int index = shardHash.getDbHash();
		return siJts.get(index);
	}

	/**
	 * $db$ becomes the timeline database for the db hash and $tsf$ the yyMM month of createdAt, so
	 * a read of one month passes that month's stat date here.
	 */
	private String buildSqlForTimelineTbl(String rawSql, DaoUtil.ShardDbTblHash dbTblHash, Date createdAt) {
		String sql = rawSql.replace("$db$", getTimelineDbName(dbTblHash.getDbHash()));
		sql = sql.replace("$tsf$", DateFormatUtils.format(createdAt, TABLE_PATTERN));
		return sql;
	}

	/**
	 * Stat tables are split by the table hash of the group id instead of by month, so one table
	 * holds every month of a group.
	 */
	private String buildSqlForSiTbl(String rawSql, DaoUtil.ShardDbTblHash dbTblHash) {
		String sql = rawSql.replace("$db$", getSiDbName(dbTblHash.getDbHash()));
		sql = sql.replace("$tsf$", String.valueOf(dbTblHash.getTblHash()));
		return sql;
	}

	@Override
	public boolean saveTimeline(Status status) {
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(status.sgid);
		String sql = buildSqlForTimelineTbl(SAVE_TIMELINE, shardHash, status.created_at);

		boolean result = false;
		try {
			result = getTimelineJt(status.sgid).update(sql,
					new Object[] {status.sgid, status.id, status.flag, status.author.id}) > 0;
		} catch (DataAccessException e) {
			// A row already present for this group and status is logged at info level and reported
			// as false, as is any other database error.
			if (DaoUtil.isDuplicateInsert(e)) {
				ApiLogger.info(new StringBuilder(128).append("Duplicate insert sgroup_status_timeline, sgid=")
						.append(status.sgid).append("/").append(status.id));
			} else {
				ApiLogger.error("SGroupStatusDao saveTimeline error, sgid:" + status.sgid + ", status_id:" + status.id + ", dbIndex:" + shardHash.getDbHash() + ", sql:" + sql, e);
			}
		}

		return result;
	}

	@Override
	public boolean updateTimelineSI(long sgid, Date createdAt, int incrCount) {
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(sgid);
		String sql = buildSqlForSiTbl(UPDATE_TIMELINE_SI, shardHash);

		boolean result = false;
		try {
			// The third value is used when no row exists yet for this group and month, clamped to
			// at least 0; otherwise the count becomes greatest(0, count+incrCount). For example, a
			// stored 3 with incrCount -5 gives 0, and a first call with -1 inserts 0.
			result = getSiJt(sgid).update(sql, new Object[] {sgid, DaoUtil.toStatMonth(createdAt),
					incrCount > 0 ? incrCount : 0, incrCount}) > 0;
		} catch (Exception e) {
			ApiLogger.error(new StringBuilder(128).append("update sgroup_status_si error, sgid/createdAt/incrCount=")
					.append(sgid).append("/").append(createdAt).append("/").append(incrCount), e);
		}
		return result;
	}

	@Override
	public boolean deleteTimeline(Status status) {
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(status.sgid);
		String sql = buildSqlForTimelineTbl(DELETE_TIMELINE, shardHash, status.created_at);

		// Unlike saveTimeline, database errors are not caught here and reach the caller.
		boolean result = getTimelineJt(status.sgid).update(sql, new Object[] {status.sgid, status.id}) > 0;
		return result;
	}

	/**
	 * Returns how many of the group's statuses are newer than maxId, which is the row where maxId
	 * sits in the newest-first timeline. For example, stat rows of 10 and 20 (newest first), with
	 * maxId in the second month and 5 newer rows in that month, give 10 + 5 = 15.
	 */
	private int getOffset(final long sgid, final long maxId) {
		// An id that fails UuidHelper.isValidId means reading from the newest status.
		if (!UuidHelper.isValidId(maxId)) {
			return 0;
		}

		int offset = 0;
		if (maxId > 0) {
			List<MonthTableSI> monthSis = getSGroupStatusSI(sgid);
			// Stat rows come newest month first, so months after maxId's month add their whole
			// count and the loop stops at the first older month.
			for (MonthTableSI monthSi : monthSis) {
				if (compareToMonth(maxId, monthSi.getStatDate()) < 0) {
					offset += monthSi.getCount();
				} else if (compareToMonth(maxId, monthSi.getStatDate()) == 0) {
					// Within maxId's own month only rows with a larger status id are counted, so
					// maxId itself lands at that offset and is included in the page.
					offset += getPosInMonth(sgid, maxId, monthSi.getStatDate());
				} else {
					break;
				}
			}
		}

		return offset;
	}

	private List<MonthTableSI> getSGroupStatusSI(final long sgid) {
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(sgid);
		String sql = buildSqlForSiTbl(GET_TIMELINE_SI, shardHash);

		final List<MonthTableSI> monthSi = new ArrayList<MonthTableSI>();
		try {
			// The row mapper collects into monthSi itself and returns null, so the list that query
			// returns is ignored.
			getSiJt(sgid).query(sql, new Object[] {sgid}, new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int i) throws SQLException {
					MonthTableSI si = new MonthTableSI();
					si.setCount(rs.getInt("count"));
					si.setStatDate(rs.getDate("stat_date"));
					si.setIdShard(sgid);
					monthSi.add(si);
					return null;
				}
			});
		} catch (Exception e) {
			// After a failed query the list stays empty, which makes getTimeline return nothing
			// and getOffset return 0.
			ApiLogger.error("getSGroupStatusSI error!, sgid:" + sgid, e);
		}

		return monthSi;
	}

	private int getPosInMonth(long sgid, long maxId, Date statDate) {
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(sgid);
		String sql = buildSqlForTimelineTbl(GET_POS_IN_MONTH, shardHash, statDate);

		// Counts the rows of this group in the month table of statDate whose status id is greater
		// than maxId.
		return getTimelineJt(sgid).queryForInt(sql, new Object[] {sgid, maxId});
	}

	@Override
	public List<SGroupStatusVectorItem> getTimeline(long sgid, long sinceId, long maxId, int count) {
		int offset = getOffset(sgid, maxId);

		// Number of statuses in all months visited so far, used to find the month that holds the
		// offset row.
		int readThrough = 0;
		List<SGroupStatusVectorItem> ids = new ArrayList<SGroupStatusVectorItem>();
		// 按月统计的微博数，按月份倒序
		List<MonthTableSI> monthSis = getSGroupStatusSI(sgid);
		for (int i = 0; i < monthSis.size(); ++i) {
			MonthTableSI monthSi = monthSis.get(i);
			int countInMonth = monthSi.getCount();
			// Months with no counted statuses are skipped without a query.
			if (countInMonth <= 0) {
				continue;
			}

			readThrough += countInMonth;

			int offsetInMonth = 0;

			// Months that end before the offset row are passed over; e.g. an offset of 15 skips a
			// first month of 10, where readThrough is 10.
			if (readThrough >= offset) {
				if (offset > 0 && readThrough - countInMonth < offset) {
					// Start row within the month that holds the offset row: continuing the
					// example, a second month of 20 gives readThrough 30 and offsetInMonth 15 - 10
					// = 5, and later months start at 0.
					offsetInMonth = offset - (readThrough - countInMonth);
				} else {
					offsetInMonth = 0;
				}

				// A whole month is loaded without a limit only if it starts at position 0 and fits
				// in the remaining room; otherwise a query limited to the remaining room is used.
				if (offsetInMonth == 0 && count - ids.size() >= countInMonth) {
					// Each month is older than the ones before it, so it is appended to keep the
					// result newest-first across months.
					ids.addAll(getSGroupStatusInMonth(sgid, monthSi.getStatDate()));
				} else {
					// Reads at most the remaining room starting at offsetInMonth; with count 10
					// the example reads rows 5 to 14 of the second month and then stops.
					ids.addAll(getSGroupStatusInMonthOffset(sgid, monthSi.getStatDate(), offsetInMonth, count - ids.size()));
				}

				// The loop stops once count items have been gathered.
				if (ids.size() >= count) {
					break;
				}
			}
		}

		// ids at or below sinceId are dropped after reading, so the result may be shorter than count.
		for (Iterator<SGroupStatusVectorItem> it = ids.iterator(); it.hasNext();) {
			if (it.next().getStatusId() <= sinceId) {
				it.remove();
			}
		}
		return ids;
	}

	/**
	 * offset and count become the limit ?,? values over the month's rows ordered by status id
	 * descending.
	 */
	private List<SGroupStatusVectorItem> getSGroupStatusInMonthOffset(long sgid, Date statDate, long offset, int count) {
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(sgid);
		String sql = buildSqlForTimelineTbl(GET_TIMELINE_IN_MONTH_OFFSET, shardHash, statDate);

		final List<SGroupStatusVectorItem> ids = new ArrayList<SGroupStatusVectorItem>();
		getTimelineJt(sgid).query(sql, new Object[] {sgid, offset, count}, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				SGroupStatusVectorItem item = new SGroupStatusVectorItem();
				item.setSgid(rs.getLong("sgid"));
				item.setStatusId(rs.getLong("status_id"));
				item.setFlag(rs.getLong("flag"));
				item.setUid(rs.getLong("uid"));
				ids.add(item);
				return null;
			}
		});

		return ids;
	}

	/**
	 * Loads every row of the group in the month table of statDate, newest first.
	 */
	private List<SGroupStatusVectorItem> getSGroupStatusInMonth(final long sgid, Date statDate) {
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(sgid);
		String sql = buildSqlForTimelineTbl(GET_TIMELINE_IN_MONTH, shardHash, statDate);

		final List<SGroupStatusVectorItem> ids = new ArrayList<SGroupStatusVectorItem>();
		getTimelineJt(sgid).query(sql, new Object[] {sgid}, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				SGroupStatusVectorItem item = new SGroupStatusVectorItem();
				item.setSgid(rs.getLong("sgid"));
				item.setStatusId(rs.getLong("status_id"));
				item.setFlag(rs.getLong("flag"));
				item.setUid(rs.getLong("uid"));
				ids.add(item);
				return null;
			}
		});

		return ids;
	}

	/**
	 * Compare sgroup status id and date, only compare the month.
	 * both params is not null.
	 * 
	 * @param id : 微博 uuid
	 * @param date : 按月统计的日期
	 * @return 1 if id month bigger than date month; 0 if equals; -1 if id month smaller than date month;
	 */
	private int compareToMonth(long id, Date date) {
		// An invalid id counts as the same month; getOffset checks validity first, so it never
		// reaches this branch.
		if (!UuidHelper.isValidId(id)) {
			return 0;
		}

		// SimpleDateFormat instances are not thread-safe, so one is made per call rather than
		// shared. Formatting as yyyyMM makes integer order match calendar order, also across a
		// year boundary.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		Date statusDate = UuidHelper.getDateFromId(id);
		int statusYearMonth = Util.convertInt(sdf.format(statusDate));
		int siYearMonth = Util.convertInt(sdf.format(date));
		if (statusYearMonth == siYearMonth) {
			return 0;
		} else {
			return statusYearMonth > siYearMonth ? 1 : -1;
		}
	}
}
