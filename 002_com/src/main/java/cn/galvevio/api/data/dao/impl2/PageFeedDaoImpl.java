/*
 * Keeps a page timeline in both directions plus a per-month count index, and reads it back month
 * by month. Writes store a forward row under oid and a reverse row under status.id, then adjust
 * each side's monthly counter; every write runs through execute. Reads first call queryTimelineSi
 * for an id's month counters, then walk those months in returned order, querying only months with
 * rows and only as many rows as are still needed. Tail reads turn sinceId and maxId into an offset
 * or a bounded query, then trim the result with removeSmallerIdItem. Tables and SQL come from
 * tableContainer channels, keyed by channel name, SQL key and two routing values.
 */
package cn.galvevio.api.data.dao.impl2;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.PageFeedDao;
import cn.galvevio.api.data.dao.impl2.strategy.TableChannel;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.MonthTableSI;
import cn.galvevio.api.data.model.PageFeedItem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class PageFeedDaoImpl extends BaseDaoImpl implements PageFeedDao {
	public static final String MONITOR_PAGE_TIMELINE = "page_timeline";
	public static final String CHANNEL_PAGE_TIMELINE = "page_timeline";
	/**
	 * Timeline rows and their monthly count rows live under separate channels. The SQL_* keys name
	 * statements that the channel resolves, so the parameter arrays below must follow those
	 * statements' placeholder order.
	 */
	public static final String CHANNEL_PAGE_TIMELINE_SI = "page_timeline_si";
    public static final String SQL_PAGE_TIMELINE = "SAVE_TIMELINE";
    public static final String SQL_DELETE_TIMELINE = "DELETE_TIMELINE";
    public static final String SQL_GET_TIMELINE = "GET_TIMELINE";
    public static final String SQL_GET_TIMELINE_BY_MAXID = "GET_TIMELINE_BY_MAXID";
    public static final String SQL_GET_TIMELINE_BY_OID = "GET_TIMELINE_BY_OID";
    public static final String SQL_GET_OID_MAPPING = "GET_OID_MAPPING";
    public static final String SQL_UPDATE_TIMELINE_SI = "UPDATE_TIMELINE_SI";
    public static final String SQL_GET_TIMELINE_SI = "GET_TIMELINE_SI";
    public static final String GET_STATUS_POS_IN_TL = "GET_STATUS_POS_IN_TL";
    
	/**
	 * Number of month counter rows read by the one-argument queryAssociateRecommend.
	 */
	private static final int DEFAULT_TIMELINE_SI_COUNT = 12;
	
	/**
	 * Both timeline writes always run, because &= evaluates its right side. The counters move only
	 * if both rows were written, so a duplicate insert, which execute reports as false, does not
	 * count the same item twice.
	 */
	@Override
	public boolean insert(long oid, Status status, long recommendId) {
		if (!UuidHelper.isValidId(oid) || !UuidHelper.isValidId(recommendId) || status == null) {
			return false;
		}
		
		boolean result = true;
		result = insertTimeline(oid, status, recommendId, false);
		result &= insertTimeline(oid, status, recommendId, true);
		
		if (result) {
			result &= updateTimelineSi(oid, status, recommendId, false, true);
			result &= updateTimelineSi(oid, status, recommendId, true, true);
		}
		
		return result;
	}

	/**
	 * Mirrors insert: both deletes always run, and the counters are decremented only when each
	 * delete removed a row. Cancelling an item with no rows therefore leaves the counts untouched.
	 */
	@Override
	public boolean cancel(long oid, Status status, long recommendId) {
		if (!UuidHelper.isValidId(oid) || !UuidHelper.isValidId(recommendId) || status == null) {
			return false;
		}
		
		boolean result = true;
		result = deleteTimeline(oid, status, recommendId, false);
		result &= deleteTimeline(oid, status, recommendId, true);
		
		if (result) {
			result &= updateTimelineSi(oid, status, recommendId, false, false);
			result &= updateTimelineSi(oid, status, recommendId, true, false);
		}
		
		return result;
	}

	/**
	 * Reads every reverse row of the status over up to 12 counted months. Each month is asked for
	 * exactly its counted number of rows, starting at offset 0.
	 */
	@Override
	public List<PageFeedItem> queryAssociateRecommend(Status status) {
		if (status == null || !UuidHelper.isValidId(status.id)) {
			return Collections.emptyList();
		}
		List<MonthTableSI> months = queryTimelineSi(status.id, DEFAULT_TIMELINE_SI_COUNT);
		if (CollectionUtils.isEmpty(months)) {
			return Collections.emptyList();
		}
		
		List<PageFeedItem> items = new ArrayList<PageFeedItem>();
		
		for (MonthTableSI month : months) {
			if (month.getCount() > 0) {
				items.addAll(queryReverseTimeline(status.id, month.getStatDate(), 0, month.getCount()));
			}
		}
		
		return items;
	}

	/**
	 * A negative dayLimit means a 12-month window and a different per-month read. Otherwise the
	 * month window comes from DaoUtil, and each month is queried for the rows pairing this status
	 * with oid.
	 */
	@Override
	public List<PageFeedItem> queryAssociateRecommend(Status status, long oid,
			int dayLimit) {
		if (status == null || !UuidHelper.isValidId(status.id)) {
			return Collections.emptyList();
		}
		
		int monthLimit;
		if (dayLimit < 0) {
			monthLimit = 12;
		} else {
			monthLimit = DaoUtil.getMonthLimitByDays(dayLimit);
		}
		
		List<MonthTableSI> months = queryTimelineSi(status.id, monthLimit);
		if (CollectionUtils.isEmpty(months)) {
			return Collections.emptyList();
		}
		
		List<PageFeedItem> items = new ArrayList<PageFeedItem>();
		
		for (MonthTableSI month : months) {
			if (month.getCount() > 0) {
				if (dayLimit < 0) {
					items.addAll(queryTimeline(status.id, 0, month.getCount()));
				} else {
					items.addAll(queryReverseTimeline(status.id, month.getStatDate(), oid));
				}
			}
		}
		
		return items;
	}

	@Override
	public List<PageFeedItem> queryTimeline(long oid, int page, int count) {
		if (!UuidHelper.isValidId(oid)) {
			return Collections.emptyList();
		}
			
		return null;
	}
	
	/**
	 * Fills up to count items month by month in counter order, asking each month only for what is
	 * still missing. With count 20 and a first month yielding 15, the next month is asked for 5.
	 * The loop also stops after monthLimit months, even if more counter rows came back.
	 */
	@Override
	public List<PageFeedItem> queryTimelineInMonth(long oid, int count,
			int monthLimit) {
		if (!UuidHelper.isValidId(oid)) {
			return Collections.emptyList();
		}
		
		List<PageFeedItem> items = new ArrayList<PageFeedItem>();
		List<MonthTableSI> months = queryTimelineSi(oid, monthLimit);
		int countInMonth = 0;
		for (int monthIndex = 0; monthIndex < monthLimit && monthIndex < months.size(); monthIndex++) {
			MonthTableSI monthTableSI = months.get(monthIndex);
			if (monthTableSI.getCount() > 0) {			
				countInMonth = count - items.size();
				items.addAll(queryTimeline(oid, monthTableSI.getStatDate(), 0, countInMonth));
				if (items.size() >= count) {
					break;
				}
			}
		}
		return items;
	}
	
    /**
     * Reads a status's reverse rows from one month table. The rows keep the other side in
     * status_id, so that value becomes oid while mid is the queried id. The mapper collects into
     * items itself and returns null, so the template's own result is not used.
     */
    private List<PageFeedItem> queryReverseTimeline(final long mid, Date date, int offset, int count) {
        TableChannel channel = tableContainer.getTableChannel(CHANNEL_PAGE_TIMELINE, SQL_GET_TIMELINE, mid, date);

        Object[] params = { mid, offset, count };
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();
        final List<PageFeedItem> items = new ArrayList<PageFeedItem>();
        template.query(sql, params, new RowMapper() {
        public Object mapRow(ResultSet rs, int i) throws SQLException {
            PageFeedItem item = new PageFeedItem();
            item.oid = rs.getLong("status_id");
            item.recommendId = rs.getLong("recomm_id");
            item.mid = mid;
            item.rtId = rs.getLong("rt_id");
            item.vflag = rs.getInt("vflag");
            item.fflag = rs.getInt("fflag");
            item.mflag = rs.getInt("mflag");
            item.source = rs.getInt("source");
            items.add(item);
            return null;
            }
        });
        return items;
    }

    /**
     * Reads the same month table with oid as the second parameter instead of a page window. oid is
     * copied from the argument rather than read from the row.
     */
    private List<PageFeedItem> queryReverseTimeline(final long mid, Date date, final long oid) {
        TableChannel channel = tableContainer.getTableChannel(CHANNEL_PAGE_TIMELINE, SQL_GET_TIMELINE_BY_OID, mid, date);

        Object[] params = { mid, oid };
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();
        final List<PageFeedItem> items = new ArrayList<PageFeedItem>();
        template.query(sql, params, new RowMapper() {
        public Object mapRow(ResultSet rs, int i) throws SQLException {
            PageFeedItem item = new PageFeedItem();
            item.oid = oid;
            item.recommendId = rs.getLong("recomm_id");
            item.mid = mid;
            item.rtId = rs.getLong("rt_id");
            item.vflag = rs.getInt("vflag");
            item.fflag = rs.getInt("fflag");
            item.mflag = rs.getInt("mflag");
            item.source = rs.getInt("source");
            items.add(item);
            return null;
            }
        });
        return items;
    }

    /**
     * Forward read of a page's month table: id becomes oid and status_id becomes mid, the inverse
     * of queryReverseTimeline's mapping. Parameters go in the order id, offset, count.
     */
    private List<PageFeedItem> queryTimeline(final long id, Date date, int offset, int count) {
        TableChannel channel = tableContainer.getTableChannel(CHANNEL_PAGE_TIMELINE, SQL_GET_TIMELINE, id, date);

        Object[] params = { id, offset, count };
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();
        final List<PageFeedItem> items = new ArrayList<PageFeedItem>();
        template.query(sql, params, new RowMapper() {
        public Object mapRow(ResultSet rs, int i) throws SQLException {
            PageFeedItem item = new PageFeedItem();
            item.oid = id;
            item.recommendId = rs.getLong("recomm_id");
            item.mid = rs.getLong("status_id");
            item.rtId = rs.getLong("rt_id");
            item.vflag = rs.getInt("vflag");
            item.fflag = rs.getInt("fflag");
            item.mflag = rs.getInt("mflag");
            item.source = rs.getInt("source");
            items.add(item);
            return null;
            }
        });
        return items;
    }

    /**
     * Like queryTimeline, but bounded by maxId. The offset parameter is fixed at 0 because callers
     * pass only the remaining count.
     */
    private List<PageFeedItem> queryTimelineByMaxId(final long id, Date date, int count, long maxId) {
        TableChannel channel = tableContainer.getTableChannel(CHANNEL_PAGE_TIMELINE, SQL_GET_TIMELINE_BY_MAXID, id,
            date);

        Object[] params = { id, maxId, 0, count };
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();
        final List<PageFeedItem> items = new ArrayList<PageFeedItem>();

        template.query(sql, params, new RowMapper() {
        public Object mapRow(ResultSet rs, int i) throws SQLException {
            PageFeedItem item = new PageFeedItem();
            item.oid = id;
            item.recommendId = rs.getLong("recomm_id");
            item.mid = rs.getLong("status_id");
            item.rtId = rs.getLong("rt_id");
            item.vflag = rs.getInt("vflag");
            item.fflag = rs.getInt("fflag");
            item.mflag = rs.getInt("mflag");
            item.source = rs.getInt("source");
            items.add(item);
            return null;
            }
        });
        return items;
    }

    /**
     * Asks the month table for maxIdDate for the position of maxId among gid's rows. getRealOffset
     * adds this position to the caller's offset.
     */
    private int getStatusPosInTimeline(long gid, Date date, long maxId) {
        TableChannel channel = tableContainer.getTableChannel(CHANNEL_PAGE_TIMELINE, GET_STATUS_POS_IN_TL, gid, date);

        Object[] params = { gid, maxId };
        JdbcTemplate template = channel.getJdbcTemplate();
        String sql = channel.getSql();
        return template.queryForInt(sql, params);
    }
    /**
     * Returns one MonthTableSI per counter row, in the order the SQL yields them, and never null.
     * The channel is routed by id for both keys, so all months of an id share one shard. The tail
     * readers treat this order as newest month first.
     */
    public List<MonthTableSI> queryTimelineSi(final long id, int monthLimit) {
    	UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(MONITOR_PAGE_TIMELINE);
    	LinkedList<Long> stamps = dbMonitor.start(null, false);

    	final List<MonthTableSI> statCounters = new ArrayList<MonthTableSI>();
		TableChannel channel = tableContainer.getTableChannel(CHANNEL_PAGE_TIMELINE_SI, SQL_GET_TIMELINE_SI, id, id);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		template.query(sql, new Object[]{id, monthLimit}, new RowMapper() {
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				MonthTableSI mtw = new MonthTableSI();
				mtw.setIdShard(id);
				mtw.setStatDate(rs.getDate("stat_date"));
				mtw.setCount(rs.getInt("count"));
				statCounters.add(mtw);
				return null;
			}
		});
		
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return statCounters;
    }

	/**
	 * Reverse rows go to status.id's table with every flag column set to zero. Forward rows go to
	 * oid's table and carry the status fields and the post source id. Both use recommendId as the
	 * second routing key.
	 */
	private boolean insertTimeline(long oid, Status status, long recommendId, boolean reverse) {
		TableChannel channel = null;
		Object[] params = null;
		if (reverse) {
			channel = tableContainer.getTableChannel(CHANNEL_PAGE_TIMELINE, SQL_PAGE_TIMELINE, status.id, recommendId);
			params = new Object[] { status.id, recommendId, oid, 0, 0, 0, 0, 0 };
		} else {
			channel = tableContainer.getTableChannel(CHANNEL_PAGE_TIMELINE, SQL_PAGE_TIMELINE, oid, recommendId);
			params = new Object[] { oid, recommendId, status.id, status.getRtId(),
					status.vflag, status.fflag, status.mflag, status.postSource.id};
		}
		
		return execute(status, channel, params);
	}
	
	/**
	 * count is +1 or -1 and appears twice because the statement takes it in two placeholders. The
	 * counter month comes from the date embedded in recommendId, not from the current time.
	 */
	private boolean updateTimelineSi(long oid, Status status,
			long recommendId, boolean reverse, boolean isAdd) {
		TableChannel channel = null;
		Object[] params = null;
		int count = isAdd ? 1 : -1;
		
		if (reverse) {
			channel = tableContainer.getTableChannel(CHANNEL_PAGE_TIMELINE_SI, SQL_UPDATE_TIMELINE_SI, status.id, status.id);
			params = new Object[] {status.id, DaoUtil.toStatMonth(UuidHelper.getDateFromId(recommendId)), count, count};
		} else {
			channel = tableContainer.getTableChannel(CHANNEL_PAGE_TIMELINE_SI, SQL_UPDATE_TIMELINE_SI, oid, oid);
			params = new Object[] {oid, DaoUtil.toStatMonth(UuidHelper.getDateFromId(recommendId)), count, count};
		}
		
		return execute(status, channel, params);
	}
	
	/**
	 * Skips realOffset rows across months by summing counts until one month reaches the offset.
	 * That month is read from the leftover offset, and later non-empty months from 0, until count
	 * is met. Example: counts 10, 8, 5 with realOffset 12 skip the first month, read the second
	 * from offset 2, then read the third from 0.
	 */
	@Override
	public List<PageFeedItem> queryTailTimeline(final long gid, final long sinceId,
			final long maxId, final int offset, final int count, int monthLimit) {
		List<PageFeedItem> items = new ArrayList<PageFeedItem>(count);
		final List<MonthTableSI> months = queryTimelineSi(gid, monthLimit);
		
		final int realOffset = getRealOffset(gid, months, maxId, offset); 
		int readThrough = 0;
		int offsetInMonth = 0;
		boolean firstLoaded = true;
		for (MonthTableSI monthTableSI : months) {
			if (firstLoaded) {
				if (readThrough + monthTableSI.getCount() >= realOffset) {
					offsetInMonth = realOffset - readThrough;
					firstLoaded = false;
					if (fillAndCheck(items, gid, monthTableSI, offsetInMonth, count)) {
						break;
					}
				}
				
				readThrough += monthTableSI.getCount();
			} else {
				if (monthTableSI.getCount() > 0) {
					if (fillAndCheck(items, gid, monthTableSI, 0, count)) {
						break;
					}
				}
			}
		}
		
		items = removeSmallerIdItem(items, sinceId, maxId);
		
		return items;
	}
	
	/**
	 * Appends at most count - items.size() rows and reports whether items is now full. A null
	 * argument or a count of 0 or less reads nothing and returns false.
	 */
	private boolean fillAndCheck(List<PageFeedItem> items, long gid, MonthTableSI monthTableSI,
			int offsetInMonth, int count) {
		if (items == null || monthTableSI == null || count <= 0) {
			return false;
		}
		
		int readCount = items.size();
		items.addAll(queryTimeline(gid, monthTableSI.getStatDate(), offsetInMonth, count - readCount));
		
		if (items.size() >= count) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Skips counter months later than maxId's month, reads maxId's own month with the maxId bound,
	 * and reads older months from their start, stopping once count items are gathered. If maxId
	 * yields no date, only an empty list reaches the trim.
	 */
	@Override
	public List<PageFeedItem> queryTailTimelineByMaxId(long gid,
			long sinceId, long maxId, int count, int monthLimit) {
		List<PageFeedItem> items = new ArrayList<PageFeedItem>();
		List<MonthTableSI> months = queryTimelineSi(gid, monthLimit);
		Date maxIdDate = getCreateDateForStatus(maxId);
		
		if (maxIdDate != null) {
			int compareMonthRs;
			for (MonthTableSI si : months) {
				compareMonthRs = compareYearMonth(maxIdDate, si.getStatDate());
				// SI月份晚于maxId所在月，跳过
				if (compareMonthRs < 0) {
					continue;
				}
				
				if (compareMonthRs == 0) {
					items.addAll(queryTimelineByMaxId(gid, si.getStatDate(), count - items.size(), maxId));
					if (items.size() >= count) {
						break;
					}
					
					continue;
				}
				
				items.addAll(queryTimeline(gid, si.getStatDate(), 0, count - items.size()));
				if (items.size() >= count) {
					break;
				}
			}
			
		}
		
		items = removeSmallerIdItem(items, sinceId, maxId);
		return items;
	}
	
	/**
	 * Assumes items are ordered by descending recommendId. It drops leading items above maxId and
	 * trailing items at or below sinceId, and returns a subList view. Example: ids 50, 40, 30, 20
	 * with maxId 40 and sinceId 20 give startPos 1 and endPos 3, so 40 and 30 remain. A bound
	 * below 1 is ignored.
	 */
	private static List<PageFeedItem> removeSmallerIdItem(List<PageFeedItem> item, long sinceId, long maxId) {
		if (maxId < 1 && sinceId < 1) {
			return item;
		}

		if (item == null || item.size() == 0) {
			return item;
		}
		
		int startPos = 0;
		if (maxId > 0) {
			for (int i = 0; i < item.size(); i++) {
				startPos = i + 1;
				if (item.get(i).recommendId <= maxId) {
					startPos--;
					break;
				}
			}
		}
		
		int endPos = item.size();
		if (sinceId > 0) {
			for (int i = 0; i < item.size(); i++) {
				endPos = item.size() - i - 1;
				if (item.get(item.size() - 1 - i).recommendId > sinceId) {
					endPos++;
					break;
				}
			}
		}
		return item.subList(startPos, endPos);
	}
	
	private Date getCreateDateForStatus(long statusId) {
		return UuidHelper.getDateFromId(statusId);
	}
	
	/**
	 * Shifts offset past every month later than maxId's month, plus maxId's position inside its
	 * own month. Example: offset 5, one later month of 10 rows and position 3 give 18. With no
	 * months, or with maxId 0, offset is returned unchanged.
	 */
	private int getRealOffset(long gid, List<MonthTableSI> months, long maxId, int offset) {
		if (CollectionUtils.isEmpty(months) || maxId == 0) {
			return offset;
		}
		
		Date maxIdDate = getCreateDateForStatus(maxId);
		int result = offset;
		int compareMonthRs;
		for (MonthTableSI si : months) {
			compareMonthRs = compareYearMonth(maxIdDate, si.getStatDate());
			if (compareMonthRs < 0) {
				result += si.getCount();
			} else if (compareMonthRs == 0) {
				result += getStatusPosInTimeline(gid, maxIdDate, maxId);
			}
		} 
		
		return result;
	}
	
	/**
	 * Compares months as yyyyMM integers: a later year-month in statusDate gives 1, an earlier one
	 * -1, and a null date counts as the same month. A new formatter is built per call so that no
	 * SimpleDateFormat, which is not thread-safe, is shared.
	 */
	private static int compareYearMonth(Date statusDate, Date siDate) {
		if (statusDate == null || siDate == null) {
			return 0;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		int statusYearMonth = Util.convertInt(sdf.format(statusDate));
		int siYearMonth = Util.convertInt(sdf.format(siDate));
		if (statusYearMonth == siYearMonth) {
			return 0;
		} else if (statusYearMonth > siYearMonth) {
			return 1;
		} else {
			return -1;
		}
	}
	
	/**
	 * Removes the row identified by its key id, recommendId and the other side's id. The row is
	 * routed exactly as insertTimeline routes it.
	 */
	private boolean deleteTimeline(long oid, Status status, long recommendId, boolean reverse) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(MONITOR_PAGE_TIMELINE);
    	dbMonitor.start(null, false);
    	
    	TableChannel channel = null;
    	Object[] params = null;
		if (reverse) {
			channel = tableContainer.getTableChannel(CHANNEL_PAGE_TIMELINE, SQL_DELETE_TIMELINE, status.id, recommendId);
			params = new Object[] { status.id, recommendId, oid };
		} else {
			channel = tableContainer.getTableChannel(CHANNEL_PAGE_TIMELINE, SQL_DELETE_TIMELINE, oid, recommendId);
			params = new Object[] { oid, recommendId, status.id };
		}
		
		return execute(status, channel, params);
	}
	
	/**
	 * Returns true only when the update touched a row. A missing template or SQL is logged and
	 * yields false. A duplicate-key DataAccessException is also logged and yields false, so insert
	 * skips the counters. Any other data error propagates.
	 */
	private boolean execute(Status status, TableChannel channel, Object[] params) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(MONITOR_PAGE_TIMELINE);
		LinkedList<Long> stamps = dbMonitor.start(null, false);

		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		boolean result = false;
		
		try {
			if (template != null && !StringUtils.isEmpty(sql)) {
				result = template.update(sql, params) > 0;
			} else {
				ApiLogger.error(new StringBuilder(128).append("sql don't found insert page timeline, id/mid=")
				.append(status.id).append("/").append(status.mid));
			}
		} catch (DataAccessException e) {
			if (DaoUtil.isDuplicateInsert(e)) {
				ApiLogger.info(new StringBuilder(128).append("Duplicate insert page timeline, id/mid=")
						.append(status.id).append("/").append(status.mid));
			} else {
				throw e;
			}
		}
		
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}
}
