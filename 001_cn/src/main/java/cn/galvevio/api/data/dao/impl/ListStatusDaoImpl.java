/*
 * Stores and reads per-user timeline index rows, sharded by uid into per-month tables, plus a
 * per-month row-count table for each user. Each SQL template has $db$ and $tsf$ placeholders:
 * index tables get the shard database and the month of a date, and count tables get the shard
 * database and a table hash. Two switchers choose between two template maps for index-table reads
 * and writes, and count tables use a third map. A page read turns maxId into an absolute offset
 * using the month counts, walks months newest first collecting rows, then filters by sinceId. The
 * three setters must run before any query, since the maps stay null until then.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.ListStatusDao;
import cn.galvevio.api.data.dao.util.DaoUtil;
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
	 * $db$ and $tsf$ are plain text placeholders swapped in by buildSqlForIdxTbl or
	 * buildSqlForSiTbl before execution; the ? markers stay bind parameters.
	 */
	private static final String SAVE_TIMELINE = "insert into $db$.to_me_$tsf$(uid, status_id, flag, s_uid, list_id) values(?, ?, ?, ?, ?)";
	private static final String DELETE_TIMELINE = "delete from $db$.to_me_$tsf$ where uid=? and status_id=?";
	/**
	 * incrCount is bound twice: as the value for a new (uid, stat_date) row, and as the delta for
	 * an existing one, where the sum is clamped at zero, e.g. count 2 with delta -5 becomes 0.
	 */
	private static final String UPDATE_TIMELINE_SI = "insert into $db$.to_me_si_$tsf$(uid, stat_date, count) values(?, ?, ?) on duplicate key update count=greatest(0, count+?)";
	/**
	 * Newest month first; the page walk and getRealOffset both rely on this order.
	 */
	private static final String GET_TIMELINE_SI = "select * from $db$.to_me_si_$tsf$ where uid=? order by stat_date desc";
	private static final String GET_TIMELINE_IN_MONTH_OFFSET = "select * from $db$.to_me_$tsf$ where uid=? order by status_id desc limit ?,?";
	private static final String GET_TIMELINE_IN_MONTH = "select * from $db$.to_me_$tsf$ where uid=? order by status_id desc";
	/**
	 * Counts rows newer than maxId in one month, which is maxId's position within that month.
	 */
	private static final String GET_POS_IN_MONTH = "select count(*) from $db$.to_me_$tsf$ where uid=? and status_id>?";
	/**
	 * Keyed by the shard database hash of a uid, filled by the setters through
	 * ClusterJtUtil.parseJts.
	 */
	private Map<Integer, JdbcTemplate> toMeJts;
	private Map<Integer, JdbcTemplate> toMeNewJts;
	private Map<Integer, JdbcTemplate> toMeSiJts;
	/**
	 * When open, index-table reads use toMeNewJts, otherwise toMeJts.
	 */
	private Switcher toMeReadNewDBSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("feature.groupstatus.newtomeread.enable", true);
	/**
	 * When open, saveTimeline and deleteTimeline use toMeNewJts, otherwise toMeJts.
	 */
	private Switcher toMeWriteNewDBSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("feature.groupstatus.newtomewrite.enable", true);
	private String getIdxDbName(int dbHash) {
		return "group_status_" + dbHash;
	}

	private String getSiDbName(int dbHash) {
		return "group_status_si_" + dbHash;
	}

	private JdbcTemplate getIdxJt(long uid) {
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(uid);
		int index = shardHash.getDbHash();
		return toMeJts.get(index);
	}
	
	private JdbcTemplate getNewIdxJt(long uid) {
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(uid);
		int index = shardHash.getDbHash();
		return toMeNewJts.get(index);
	}

	private JdbcTemplate getSiJt(long uid) {
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(uid);
		int index = shardHash.getDbHash();
		return toMeSiJts.get(index);
	}


	/**
	 * 构造存到用户索引库的sql语句
	 * @param rawSql
	 * @param dbTblHash
	 * @param createdAt
	 * @return
	 */
	private String buildSqlForIdxTbl(String rawSql, DaoUtil.ShardDbTblHash dbTblHash, Date createdAt) {
		// The month suffix comes from the given date, so a row lives in the table of its
		// created_at month, and deleteTimeline must get the same created_at to find it.
		String sql = rawSql.replace("$db$", getIdxDbName(dbTblHash.getDbHash()));
		sql = sql.replace("$tsf$", DaoUtil.getMonthTableSuffix(createdAt));
		return sql;
	}

	/**
	 * 构造存到用户索引库统计表的sql语句
	 * @param rawSql
	 * @param dbTblHash
	 * @return
	 */
	private String buildSqlForSiTbl(String rawSql, DaoUtil.ShardDbTblHash dbTblHash) {
		String sql = rawSql.replace("$db$", getSiDbName(dbTblHash.getDbHash()));
		// Count tables use the table hash rather than a month, so all of a user's months are rows
		// in one table.
		sql = sql.replace("$tsf$", String.valueOf(dbTblHash.getTblHash()));
		return sql;
	}

	/**
	 * 存入一条微博到用户索引表中
	 * @param uid
	 * @param status
	 * @return
	 */
	@Override
	public boolean saveTimeline(long uid, Status status) {
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(uid);
		String sql = buildSqlForIdxTbl(SAVE_TIMELINE, shardHash, status.created_at);
		boolean result = false;
		try {
			JdbcTemplate jtemplate = (toMeWriteNewDBSwitcher.isOpen() != false) ? getNewIdxJt(uid) : getIdxJt(uid);
			result = jtemplate.update(sql,
					new Object[] {uid, status.id, status.flag, status.author.id, status.list_id}) > 0;
		} catch (DataAccessException e) {
			// A duplicate insert is logged at info and leaves result false, and any other data
			// access error is logged and rethrown.
			if (!DaoUtil.isDuplicateInsert(e)) {
				ApiLogger.error("saveTimeline error, uid:" + uid + ", statuts_id:" + status.id + "dbIndex:" + shardHash.getDbHash() + ",sql:" + sql);
				throw e;
			} else {
				ApiLogger.info(
						new StringBuilder(128)
						.append("Duplicate insert list_status.to_me, uid/mid=")
						.append(uid).append("/").append(status.id));
			}
		}
		// True only when a row was inserted. The month count is not changed here; updateTimelineSI
		// does that separately.
		return result;
	}
	
	/**
	 * 从用户索引库中删除一条微博
	 * @param uid
	 * @param status
	 * @return
	 */
	@Override
	public boolean deleteTimeline(long uid, Status status) {
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(uid);
		String sql = buildSqlForIdxTbl(DELETE_TIMELINE, shardHash, status.created_at);
		JdbcTemplate jtemplate = (toMeWriteNewDBSwitcher.isOpen() != false) ? getNewIdxJt(uid) : getIdxJt(uid);
		// False when that month's table holds no row for this uid and status id.
		boolean result = jtemplate.update(sql, new Object[] {uid, status.id}) > 0;
		return result;
	}
	
	/**
	 * 更新用户索引库的统计信息
	 * @param uid
	 * @param createdAt
	 * @param incrCount
	 */
	@Override
	public void updateTimelineSI(long uid, Date createdAt, int incrCount) {
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(uid);
		String sql = buildSqlForSiTbl(UPDATE_TIMELINE_SI, shardHash);
		try {
			// Any failure is logged as a warning and swallowed, so the caller never sees an error
			// from the count update.
			getSiJt(uid).update(sql, new Object[]{
					uid, DaoUtil.toStatMonth(createdAt), incrCount, incrCount								
					});
		} catch (Exception e) {
			ApiLogger.warn(
					new StringBuilder(128)
					.append("update list_status.to_me_si error, uid/createAt/incrCount=")
					.append(uid).append("/").append(createdAt).append("/").append(incrCount));
		}
	}
	
	/**
	 * 获取用户的时间线
	 * @param uid - userId
	 * @param sinceId - sinceId
	 * @param maxId - maxId
	 * @param offset - 从第几条开始读
	 * @param count - 读几条
	 * @return
	 */
	@Override
	public List<ListStatusVectorItem> getListStatusTimelineFromDB(long uid, long sinceId, long maxId,
			int offset, int count) {

		// From here offset is an absolute position counted from the user's newest row.
		offset = getRealOffset(uid, maxId, offset);
		int readThrough = 0;
		List<MonthTableSI> monthSis = getListStatusSI(uid);
		List<ListStatusVectorItem> ids = new ArrayList<ListStatusVectorItem>();
		for (int i = 0; i < monthSis.size(); i++) {
			MonthTableSI monthSi = monthSis.get(i);
			int countInMonth = monthSi.getCount();
			// Months whose count is zero or less add nothing to readThrough and are never queried.
			if (countInMonth <= 0)
				continue;

			// readThrough is the number of rows in this month and all newer ones.
			readThrough += countInMonth;
			int offsetInMonth = 0;
		    if (readThrough >= offset) {
		        // The offset falls inside this month. Example: counts 5, 10, 8 with offset 7 and
		        // count 6 skip the first month (readThrough 5), then in the second month
		        // readThrough is 15, offsetInMonth 7-5=2, LIMIT 2,6 returns 6 rows and the loop
		        // breaks.
		        if (offset > 0 && (readThrough - countInMonth) < offset) {
		        	offsetInMonth = offset - (readThrough - countInMonth);
		        }

		        // A whole month is read without LIMIT only when it starts at position 0 and every
		        // row still fits in the page; otherwise rows are read from offsetInMonth with
		        // LIMIT set to the rows still missing from the page.
		        if (offsetInMonth == 0 && count - ids.size() >= countInMonth) {
		        	// Appending puts each later, older month after the rows already collected.
		        	ids.addAll(getListStatusInMonth(uid, monthSi.getStatDate()));
		        }
		        else {
		        	ids.addAll(getListStatusInMonthOffset(uid, monthSi.getStatDate(), offsetInMonth, count - ids.size()));
		        }
		        
		        // The loop stops once count rows are held.
		        if (ids.size() >= count) {
		        	break;
		        }
		    }
		}
		
        // sinceId is applied after paging, so the result can hold fewer than count items even when
        // more rows exist.
        List<ListStatusVectorItem> result = new ArrayList<ListStatusVectorItem>();
        for (ListStatusVectorItem item : ids) {
            if (item.status_id > sinceId) {
                result.add(item);
            }
        }
        return result;
	}
	
	/**
	 * 获取用户索引库在某个月的数据
	 * @param uid
	 * @param statDate
	 * @param offset
	 * @param count
	 * @return
	 */
	private List<ListStatusVectorItem> getListStatusInMonthOffset(long uid, Date statDate, long offset, int count) {
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(uid);
		String sql = buildSqlForIdxTbl(GET_TIMELINE_IN_MONTH_OFFSET, shardHash, statDate);
		final List<ListStatusVectorItem> ids = new ArrayList<ListStatusVectorItem>();
		// The RowMapper adds each row to the outer list and returns null, so the list returned by
		// query is ignored.
		JdbcTemplate jtemplate = (toMeReadNewDBSwitcher.isOpen() != false) ? getNewIdxJt(uid) : getIdxJt(uid);
		jtemplate.query(sql,
				new Object[]{uid, offset, count},
				new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int i)
				throws SQLException {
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
	 * 获取用户索引库中某个月的全部数据
	 * @param uid
	 * @param statDate
	 * @return
	 */
	private List<ListStatusVectorItem> getListStatusInMonth(long uid, Date statDate) {
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(uid);
		String sql = buildSqlForIdxTbl(GET_TIMELINE_IN_MONTH, shardHash, statDate);
		final List<ListStatusVectorItem> ids = new ArrayList<ListStatusVectorItem>();
		JdbcTemplate jtemplate = (toMeReadNewDBSwitcher.isOpen() != false) ? getNewIdxJt(uid) : getIdxJt(uid);
		jtemplate.query(sql,
				new Object[]{uid},
				new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int i)
				throws SQLException {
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
	 * 从统计表中获取用户的统计数据, 按月降序排序
	 * @param uid
	 * @return
	 */
	private List<MonthTableSI> getListStatusSI(long uid) {
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(uid);
		String sql = buildSqlForSiTbl(GET_TIMELINE_SI, shardHash);
		final List<MonthTableSI> monthSi = new ArrayList<MonthTableSI>();
		try {
		// On failure the error is logged and whatever rows were gathered, possibly none, are
		// returned, so callers see an empty timeline or a zero total.
		getSiJt(uid).query(sql, new Object[]{uid}, new RowMapper() {
			@Override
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
	
	/**
	 * 找到某条微博在用户索引库某个月的位置
	 * @param uid
	 * @param maxId
	 * @return
	 */
	private int getPosInMonth(long uid, long maxId, Date statDate) {
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(uid);
		String sql = buildSqlForIdxTbl(GET_POS_IN_MONTH, shardHash, statDate);
		JdbcTemplate jtemplate = (toMeReadNewDBSwitcher.isOpen() != false) ? getNewIdxJt(uid) : getIdxJt(uid);
		// The count of rows with a larger status id in that month.
		return jtemplate.queryForInt(sql,new Object[]{uid, maxId});
	}
	
	/**
	 * 通过maxId找到其在用户索引库中的实际位置
	 * @param uid
	 * @param maxId
	 * @param offset
	 * @return
	 */
	private int getRealOffset(long uid, long maxId, int offset) {
		// An invalid maxId leaves offset unchanged.
		if (!UuidHelper.isValidId(maxId)) {
			return offset;
		}
		
		int realOffset = offset;
		// Months newer than maxId's month add their whole count, its own month adds the rows newer
		// than it, and the first older month stops the walk. Example: counts 5, 10, 8 with maxId
		// in the second month and 3 newer rows there give offset 0+5+3=8, so the maxId row itself
		// is the first row of the page.
		if (maxId > 0) {
			List<MonthTableSI> monthSis = getListStatusSI(uid);
			for (MonthTableSI monthSi : monthSis) {
				if (compareToMonth(maxId, monthSi.getStatDate()) < 0) {
					realOffset += monthSi.getCount();
				}
				else if (compareToMonth(maxId, monthSi.getStatDate()) == 0) {
					realOffset += getPosInMonth(uid, maxId, monthSi.getStatDate());
				}
				else {
					break;
				}
			}
		}
		
		return realOffset;
	}
	
	/**
	 * 获取时间线总数
	 * @param uid
	 * @return
	 */
	@Override
	public int getTotalListStatusCount(long uid) {
		// Sums the per-month counts rather than counting index rows, and gives 0 when the count
		// query fails.
		List<MonthTableSI> monthSis = getListStatusSI(uid);
		int count = 0;
		for (MonthTableSI monthSi : monthSis) {
			count += monthSi.getCount();
		}
		return count;
	}
	
	/**
	 * status_id是否在date所在的月
	 * @param id - status_id
	 * @param date - 某个月的时间
	 * @return  
	 *    -1 - id < date
	 *     0 - id = date
	 *     1 - id > date
	 */
	private int compareToMonth(long id, Date date) {
		// An invalid id counts as being in the same month.
		if (!UuidHelper.isValidId(id)) {
			return 0;
		}
		
		// The formatter is created per call because SimpleDateFormat is not thread-safe.
		// Year-month digits compare as integers in calendar order, because the year sits in the
		// higher digits.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		Date statusDate = UuidHelper.getDateFromId(id);
		int statusYearMonth = Util.convertInt(sdf.format(statusDate));
		int siYearMonth = Util.convertInt(sdf.format(date));
		if (statusYearMonth == siYearMonth) {
			return 0;
		}
		else if (statusYearMonth > siYearMonth) {
			return 1;
		}
		else {
			return -1;
		}
	}

	public Map<Integer, JdbcTemplate> getToMeJts() {
		return toMeJts;
	}

	/**
	 * The config map has String keys; parseJts turns it into the Integer-keyed map used by the
	 * shard lookups.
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
