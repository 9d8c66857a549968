/*
 * Reads and writes status data across sharded tables: the status content blob from
 * StatusPBUtil.toDbPB stored under the status id, per-author timeline rows with flag columns, and
 * per-user monthly counter rows in timeline_si. Database access goes through the inherited
 * tableContainer, which returns a TableChannel (or TableItem) for a table name, a named SQL key
 * and two routing values; the returned SQL then runs on the returned JdbcTemplate. Most inserts
 * and updates are timed with UseTimeStasticsMonitor between start and end. A counter update with a
 * negative delta that fails falls back to resetTimelineSI, which recounts one counter from the
 * timeline table and calls updateTimelineSI again. Timeline reads turn each row into an IdFlag
 * through getOldFlagFromTimeline.
 */
package cn.galvevio.api.data.dao.impl2;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.FeedShardDao;
import cn.galvevio.api.data.dao.impl2.strategy.TableChannel;
import cn.galvevio.api.data.dao.impl2.strategy.TableItem;
import cn.galvevio.api.data.dao.impl2.strategy.TableItemHlper;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.dao.util.StatusDaoHelper;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.MonthTableWithSelfSI;
import cn.galvevio.api.data.model.StatusFlag;
import cn.galvevio.api.data.model.StatusPBUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

public class FeedShardDaoImpl extends BaseDaoImpl implements FeedShardDao {
	/**
	 * Monitor keys: content writes, timeline writes and timeline_si counter updates each report
	 * timing under their own name through UseTimeStasticsMonitor.getInstance.
	 */
	private static final String STAT_STATUS_CONTENT = "db_content";
	private static final String STAT_STATUS_TIMELINE = "db_timeline";
	private static final String STAT_STATUS_SI = "db_status_si";

	/**
	 * Named SQL keys looked up through tableContainer; the SQL text comes from the channel, so
	 * each parameter array below must match the statement registered under its key.
	 */
	private static final String SAVE_CONTENT = "SAVE_CONTENT";
	private static final String DELETE_CONTENT = "DELETE_CONTENT";
	private static final String UPDATE_CONTENT = "UPDATE_CONTENT";
	private static final String GET_CONTENT = "GET_CONTENT";
	private static final String GET_CONTENTS = "GET_CONTENTS";
	private static final String GET_LATEST_STATUS_IDS = "GET_LATEST_STATUS_IDS";
	private static final String GET_STATUS_MID_BY_ID = "GET_STATUS_MID_BY_ID";

	private static final String SAVE_TIMELINE = "SAVE_TIMELINE";
	private static final String UPDATE_TIMELINE_STATE = "UPDATE_TIMELINE_STATE";
	private static final String DELETE_DUPLICATE_TIMELINE_ID = "DELETE_DUPLICATE_TIMELINE_ID";
	private static final String DELETE_TIMELINE = "DELETE_TIMELINE";
	private static final String GET_TIMELINE_COUNTER_BY_STATE = "GET_TIMELINE_COUNTER_BY_STATE";
	private static final String GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_SHOW = "GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_SHOW";
	private static final String GET_STATUS_POS_IN_TL = "GET_STATUS_POS_IN_TL";
	private static final String GET_TIMELINE_IN_MONTH_WITH_FLAG_SHOW = "GET_TIMELINE_IN_MONTH_WITH_FLAG_SHOW";
	private static final String GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_ALL = "GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_ALL";
	private static final String GET_TIMELINE_COUNTER_ALL = "GET_TIMELINE_COUNTER_ALL";
	private static final String GET_TIMELINE_COUNTER_CAN_SHOW = "GET_TIMELINE_COUNTER_CAN_SHOW";
	private static final String GET_FIRST_STATUS = "GET_FIRST_STATUS";

	/**
	 * Keys for timeline_si, which every method here routes with uid as both routing values.
	 */
	private static final String UPDATE_TIMELINE_SI = "UPDATE_TIMELINE_SI";
	private static final String RESET_TIMELINE_SI = "RESET_TIMELINE_SI";
	private static final String GET_TIMELINE_SI = "GET_TIMELINE_SI";

	/**
	 * Inserts the content row, routing on the status id for both routing values. Returns true only
	 * when a row was written; a missing template or SQL and a duplicate key are each logged and
	 * give false, while any other DataAccessException propagates.
	 */
	public boolean saveContent(final Status status) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_CONTENT);
		LinkedList<Long> stamps = dbMonitor.start(null, false);

		TableChannel channel = tableContainer.getTableChannel("status", SAVE_CONTENT, status.id, status.id);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		boolean result = false;
		try {
			// A channel without template or SQL is logged and no write happens, so result stays
			// false.
			if (template == null || StringUtils.isEmpty(sql)) {
				ApiLogger.error(new StringBuilder(128).append("sql don't found insert status_content, id/mid=")
						.append(status.id).append("/").append(status.mid));
			} else {
				result = template.update(sql, new Object[] { status.id, StatusPBUtil.toDbPB(status) }) > 0;
			}
		} catch (DataAccessException e) {
			// A duplicate key means a content row with this id already exists; it is logged at
			// info level instead of rethrown, and false is returned.
			if (DaoUtil.isDuplicateInsert(e)) {
				ApiLogger.info(new StringBuilder(128).append("Duplicate insert status_content, id/mid=").append(status.id)
						.append("/").append(status.mid));
			} else {
				throw e;
			}
		}
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}

	/**
	 * Deletes the content row for statusId with no timing and no check on the channel; any
	 * DataAccessException propagates. True when at least one row was affected.
	 */
	public boolean deleteContent(long statusId) {
		TableChannel channel = tableContainer.getTableChannel("status", DELETE_CONTENT, statusId, statusId);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();

		return template.update(sql, new Object[] { statusId }) > 0;
	}

	/**
	 * Rewrites the stored blob; parameters are ordered blob then id, the reverse of saveContent.
	 * There is no catch here, so database errors propagate to the caller and the timing call is
	 * not reached.
	 */
	public boolean updateContent(final Status status) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_CONTENT);
		LinkedList<Long> stamps = dbMonitor.start(null, false);

		TableChannel channel = tableContainer.getTableChannel("status", UPDATE_CONTENT, status.id, status.id);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		boolean result = false;
		if (template == null || StringUtils.isEmpty(sql)) {
			ApiLogger.info(new StringBuilder(128).append("sql don't found update status_content, id/mid=")
					.append(status.id).append("/").append(status.mid));
		} else {
			result = template.update(sql, new Object[] { StatusPBUtil.toDbPB(status), status.id }) > 0;
		}
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}

	/**
	 * Ids for which UuidHelper.isUuidAfterUpdate is true are returned as their own decimal string
	 * without a query; for others the mid column is read from status_base, giving null when no row
	 * matches.
	 */
	public String getMidById(final long id) {
		if (UuidHelper.isUuidAfterUpdate(id)) {
			return String.valueOf(id);
		}

		TableChannel channel = tableContainer.getTableChannel("status_base", GET_STATUS_MID_BY_ID, id, id);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		return (String) template.query(sql, new Long[] { id }, new ResultSetExtractor() {
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				return rs.next() ? rs.getString("mid") : null;
			}
		});
	}

	/**
	 * Inserts a timeline row routed by author id and status id. Parameter order is author id,
	 * vflag, status id, post source id, fflag, mflag; a duplicate key is logged and gives false,
	 * other DataAccessExceptions propagate.
	 */
	public boolean saveTimeline(final Status status) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_TIMELINE);
		LinkedList<Long> stamps = dbMonitor.start(null, false);

		TableChannel channel = tableContainer.getTableChannel("timeline", SAVE_TIMELINE, status.author.id,
				status.id);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		boolean result = false;
		try {
			if (template == null || StringUtils.isEmpty(sql)) {
				ApiLogger.info(new StringBuilder(128).append("sql don't found insert status_timeline, id/mid=")
						.append(status.id).append("/").append(status.mid));
			} else {
				result = template.update(sql, new Object[] { status.author.id, Integer.valueOf(status.vflag), status.id,
						Integer.valueOf(status.postSource.id), Integer.valueOf(status.fflag),
						Integer.valueOf(status.mflag) }) > 0;
			}
		} catch (DataAccessException e) {
			if (DaoUtil.isDuplicateInsert(e)) {
				ApiLogger.info(new StringBuilder(128).append("Duplicate insert status_timeline, id/mid=")
						.append(status.id).append("/").append(status.mid));
			} else {
				throw e;
			}
		}
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}

	/**
	 * Updates the flag columns of a timeline row; author id and status id come last in the
	 * parameter array. No exception leaves this method: every failure is logged and returns false.
	 */
	public boolean updateTimelineState(Status status) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_TIMELINE);
		LinkedList<Long> stamps = dbMonitor.start(null, false);

		TableChannel channel = tableContainer.getTableChannel("timeline", UPDATE_TIMELINE_STATE,
				status.author.id, status.id);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		boolean result = false;
		try {
			if (template == null || StringUtils.isEmpty(sql)) {
				ApiLogger.info(new StringBuilder(128).append("sql don't found update timeline, id/mid=")
						.append(status.id).append("/").append(status.mid));

			} else {
				result = template.update(sql, new Object[] { Integer.valueOf(status.vflag),
						Integer.valueOf(status.postSource.id), Integer.valueOf(status.fflag),
						Integer.valueOf(status.mflag), status.author.id, status.id }) > 0;
			}
		} catch (DataAccessException e) {
			// On a duplicate key, deleteDuplicateTimelineId runs with the same status; the update
			// itself is not retried, so result stays false.
			if (DaoUtil.isDuplicateInsert(e)) {
				deleteDuplicateTimelineId(status);
				ApiLogger.info(new StringBuilder(64).append("Del status duplicate ids,id/mid").append(status.id)
						.append("/").append(status.mid));
			} else
				ApiLogger.info(new StringBuilder(64).append("update timeline state failed,id/mid").append(status.id)
						.append("/").append(status.mid));
		} catch (Exception e) {
			ApiLogger.error("update timeline state failed,", e);
		}
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}

	/**
	 * Resolves routing through the TableItem directly: the template from the author id alone and
	 * the SQL from author id and status id. Passes the saveTimeline values without mflag. Every
	 * exception is caught and logged, so updateTimelineState's catch block cannot throw from here;
	 * timing is recorded only when no exception occurs.
	 */
	private boolean deleteDuplicateTimelineId(Status status) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_TIMELINE);
		LinkedList<Long> stamps = dbMonitor.start(null, false);
		boolean result = false;
		try {
			TableItem tableItem = tableContainer.getTableItem("timeline");
			JdbcTemplate template = TableItemHlper.getJdbcTemplate(tableItem, status.author.id);
			String sql = TableItemHlper.getSql(tableItem, DELETE_DUPLICATE_TIMELINE_ID, status.author.id, status.id);
			if (template == null || StringUtils.isEmpty(sql)) {
				ApiLogger.info(new StringBuilder(128).append("sql don't found delete timeline, id/author.Id=")
						.append(status.id).append("/").append(status.author.id));
			} else {
				result = template.update(sql, new Object[] { status.author.id, Integer.valueOf(status.vflag), status.id,
						Integer.valueOf(status.postSource.id), Integer.valueOf(status.fflag) }) > 0;
			}
			dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		} catch (Exception e) {
			ApiLogger.error("delete duplicate timeline id failed,", e);
		}
		return result;
	}

	/**
	 * Deletes one timeline row by author id and status id, resolving routing like
	 * deleteDuplicateTimelineId; there is no null check or catch, so errors propagate.
	 */
	public boolean deleteTimeline(final Status status) {
		TableItem tableItem = tableContainer.getTableItem("timeline");
		JdbcTemplate template = TableItemHlper.getJdbcTemplate(tableItem, status.author.id);
		String sql = TableItemHlper.getSql(tableItem, DELETE_TIMELINE, status.author.id, status.id);
		return template.update(sql, new Object[] { status.author.id, status.id }) > 0;
	}

	/**
	 * Loads and parses one content row. Ids below 1 and ids rejected by UuidHelper.isValidId give
	 * null without a query; a missing row, or a blob that StatusPBUtil.parseFromPB turns into
	 * null, also gives null. loadDeleted is handed to the parser as is.
	 */
	public Status getRawStatus(long id, final boolean loadDeleted) {
		if (id < 1L) {
			ApiLogger.debug("found negative ig in getRawStatus, id=" + id);
			return null;
		}
		if (!UuidHelper.isValidId(id)) {
			ApiLogger.error("getRawStatus invalid id, id=" + id);
			return null;
		}

		TableChannel channel = tableContainer.getTableChannel("status", GET_CONTENT, id, id);

		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		final long finalId = id;
		Status status = (Status) template.query(sql, new Long[] { Long.valueOf(id) }, new ResultSetExtractor() {
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				if (rs.next()) {
					Status status = StatusPBUtil.parseFromPB(rs.getBytes("content"), loadDeleted);
					if (status != null) {
						// The requested id overwrites whatever id the parsed blob held, so a
						// returned status carries the id that was asked for.
						status.id = finalId;
						return status;
					}
				}
				return null;
			}
		});
		return status;
	}

	/**
	 * Batch form of getRawStatus: ids are filtered by getValidIds, grouped per channel by
	 * aggregationIds, and each group becomes one multi-id query sized to its id count. All futures
	 * are created before any is waited on, and results are appended in channel iteration order, so
	 * output order does not follow statusIds and ids with no row are absent.
	 */
	public List<Status> getRawStatuses(long[] statusIds) {
		statusIds = getValidIds(statusIds);
		// An id array that is null or empty after filtering yields an empty list, not null.
		if (statusIds == null || statusIds.length == 0) {
			ApiLogger.error("getRawStatuses statusIds is null");
			return new ArrayList();
		}
		List statuses = new ArrayList(statusIds.length);

		Map<TableChannel, Set<Long>> channelIdsMap = aggregationIds(statusIds, "status", GET_CONTENTS);

		// The capacity is only a sizing guess; the list gets one future per channel group.
		List<Future<List<Status>>> futures = new ArrayList<Future<List<Status>>>(statusIds.length / 2 + 1);
		for (Map.Entry<TableChannel, Set<Long>> idsInSameId : channelIdsMap.entrySet()) {
			TableChannel tableChannel = idsInSameId.getKey();
			JdbcTemplate template = tableChannel.getJdbcTemplate();

			String sql = DaoUtil.createMutiGetSql(tableChannel.getSql(), idsInSameId.getValue().size());

			Future<List<Status>> future = StatusDaoHelper.getStatusesPbQueryFuture(template, sql,
					idsInSameId.getValue().toArray());
			futures.add(future);
		}

		for (Future<List<Status>> future : futures) {
			List ss = StatusDaoHelper.getStatusesFromFuture(future);
			// A group whose future yields null or an empty list adds nothing.
			if (ss != null) {
				if (ss.size() > 0)
					statuses.addAll(ss);
			}
		}

		return statuses;
	}

	/**
	 * Applies count and self-count deltas to the timeline_si row for the month that
	 * DaoUtil.toStatMonth derives from createdAt. The array holds uid, month, statusId, one
	 * count/self-count pair and then the delta pair. With no negative delta an exception
	 * propagates; with a negative one an exception sends control to resetTimelineSI.
	 */
	public boolean updateTimelineSI(final long uid, Date createdAt, final long statusId, int selfIncCount, int incCount) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_SI);
		LinkedList<Long> stamps = dbMonitor.start(null, false);

		TableChannel channel = tableContainer.getTableChannel("timeline_si", UPDATE_TIMELINE_SI, uid, uid);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		boolean result = false;
		// With either delta negative the first pair is sent as 0, 0. Example: incCount -1,
		// selfIncCount 0 sends 0, 0, -1, 0.
		if ((selfIncCount < 0) || (incCount < 0)) {
			try {
				result = template.update(sql, new Object[] { uid, DaoUtil.toStatMonth(createdAt), statusId, 0, 0,
						incCount, selfIncCount }) > 0;
			} catch (Exception e) {
				ApiLogger.warn(new StringBuilder(64).append("in updateTimelineSI, uid=").append(uid).append(",ctime=")
						.append(createdAt).append(", statusId=").append(statusId).append(", selfInc=")
						.append(selfIncCount).append(",incC=").append(incCount).append(", selfCount/count=").append(0));

				// The recount runs instead of failing; result stays false for this call even if
				// the recount succeeds.
				resetTimelineSI(uid, createdAt, statusId, selfIncCount, incCount);
			}
		} else {
			// Both pairs carry the same deltas. Example: incCount 1, selfIncCount 1 sends 1, 1, 1,
			// 1.
			result = template.update(sql, new Object[] { uid, DaoUtil.toStatMonth(createdAt), statusId, incCount,
					selfIncCount, incCount, selfIncCount }) > 0;
		}

		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}

	/**
	 * Recovers a timeline_si row after a failed update with a negative delta by resetting it
	 * through RESET_TIMELINE_SI and recounting from the month's timeline rows.
	 */
	private void resetTimelineSI(long uid, Date createdAt, long statusId, int selfIncCount, int incCount) {
		// When both deltas are negative nothing is reset or recounted; the call is logged and
		// dropped.
		if ((selfIncCount < 0) && (incCount < 0)) {
			ApiLogger.error(new StringBuilder(64).append("Error: selfIncCount/incCount are both 0, uid=").append(uid)
					.append(", statusId=").append(statusId).append(", selfInc=").append(selfIncCount)
					.append(",incCount=").append(incCount));

			return;
		}
		// Only one counter is recounted per call; the retried updateTimelineSI then has no
		// negative delta, so it takes the plain update path and cannot loop back here. The
		// recounted side is set to 0 first, so the recount replaces the stored value.
		TableChannel channel = tableContainer.getTableChannel("timeline_si", RESET_TIMELINE_SI, uid, uid);
		// Parameters are the incCount-negative flag, the selfIncCount-negative flag, uid and the
		// month from createdAt.
		channel.getJdbcTemplate().update(channel.getSql(), new Object[] { incCount < 0, selfIncCount < 0, uid, DaoUtil.toStatMonth(createdAt) });
		if (selfIncCount < 0) {
			// apiState 2 counts rows with vflag in 6,16; apiState 3 below falls through to
			// 0,5,4,15 in getVflagStringByApiState.
			int selfCount = getStatusCounterFromTimeline(uid, createdAt, (byte) 2);
			updateTimelineSI(uid, createdAt, statusId, selfCount, incCount);
		} else if (incCount < 0) {
			int showCount = getStatusCounterFromTimeline(uid, createdAt, (byte) 3);
			updateTimelineSI(uid, createdAt, statusId, selfIncCount, showCount);
		}
	}

	/**
	 * Counts timeline rows of uid in the month table chosen by time, filtered by the vflag list
	 * from getVflagStringByApiState, which is passed as one string parameter.
	 */
	public int getStatusCounterFromTimeline(long uid, Date time, byte apiState) {
		String vflagString = getVflagStringByApiState(apiState);
		TableChannel tableChannel = tableContainer.getTableChannel("timeline", GET_TIMELINE_COUNTER_BY_STATE,
				uid, time);
		JdbcTemplate template = tableChannel.getJdbcTemplate();
		String sql = tableChannel.getSql();

		return template.queryForInt(sql, new Object[] { uid, vflagString });
	}

	/**
	 * Maps 1 to "7", 2 to "6,16" and any other value, including the 3 passed by resetTimelineSI,
	 * to "0,5,4,15".
	 */
	private String getVflagStringByApiState(byte apiState) {
		if (apiState == 1) {
			return String.valueOf(7);
		}

		if (apiState == 2) {
			return "6,16";
		}

		return "0,5,4,15";
	}

	/**
	 * Reads timeline_si rows for uid with count as the limit parameter (values below 1 become
	 * 120), sets idShard to uid on each, and merges rows that fall in the same calendar month.
	 */
	public List<MonthTableWithSelfSI> getTimelineSI(final long uid, int count) {
		if (count < 1) {
			count = 120;
		}
		final List statCounters = new ArrayList();

		TableChannel channel = tableContainer.getTableChannel("timeline_si", GET_TIMELINE_SI, uid, uid);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		// The RowMapper collects into statCounters and returns null, so the list returned by
		// template.query is ignored.
		template.query(sql, new Object[] { uid, count }, new RowMapper() {
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				MonthTableWithSelfSI mtw = new MonthTableWithSelfSI();
				mtw.setIdShard(uid);
				mtw.setStatDate(rs.getDate("stat_date"));
				mtw.setMinStatId(rs.getLong("min_status_id"));
				mtw.setCount(rs.getInt("count"));
				mtw.setSelfCount(rs.getInt("self_count"));
				statCounters.add(mtw);
				return null;
			}
		});
		List grouupedTimelineSIs = groupTimelineSIByMonth(statCounters);
		return grouupedTimelineSIs;
	}

	/**
	 * Returns the input list itself when it is empty or when no two rows share a month; only
	 * otherwise is a new merged list built.
	 */
	private List<MonthTableWithSelfSI> groupTimelineSIByMonth(List<MonthTableWithSelfSI> statCounters) {
		if (CollectionUtils.isEmpty(statCounters)) {
			return statCounters;
		}
		List groupSi = map(statCounters);

		// Equal sizes mean each group holds exactly one row.
		if (statCounters.size() == groupSi.size()) {
			return statCounters;
		}

		return reduce(groupSi);
	}

	/**
	 * Collapses each month group: a single row is kept as is, while several rows become one whose
	 * count and selfCount are sums and whose idShard, statDate and minStatId come from the last
	 * row. Example: counts 3 and 2, self counts 1 and 0, minStatIds 100 and 200 give count 5,
	 * selfCount 1, minStatId 200.
	 */
	private List<MonthTableWithSelfSI> reduce(List<List<MonthTableWithSelfSI>> groupSi) {
		if (CollectionUtils.isEmpty(groupSi)) {
			return Collections.emptyList();
		}
		List reduces = new ArrayList(groupSi.size());
		for (List<MonthTableWithSelfSI> sis : groupSi) {
			int size = sis.size();
			if (size == 1) {
				reduces.add(sis.get(0));
			} else if (size > 1) {
				MonthTableWithSelfSI reducedSi = new MonthTableWithSelfSI(0L, null, 0L, 0, 0);

				for (MonthTableWithSelfSI si : sis) {
					reducedSi.setIdShard(si.getIdShard());
					reducedSi.setStatDate(si.getStatDate());
					reducedSi.setMinStatId(si.getMinStatId());
					reducedSi.setCount(reducedSi.getCount() + si.getCount());
					reducedSi.setSelfCount(reducedSi.getSelfCount() + si.getSelfCount());
				}
				reduces.add(reducedSi);
			} else {
				ApiLogger.error("Un Reachable Location Reached.");
			}
		}
		return reduces;
	}

	/**
	 * Groups rows by the yyyyMM form of statDate, keeping groups in order of first appearance;
	 * indexes maps a month string to its group's position, and the -1 default from
	 * MapUtils.getInteger marks a new month.
	 */
	private List<List<MonthTableWithSelfSI>> map(List<MonthTableWithSelfSI> statCounters) {
		List groupSi = new ArrayList(statCounters.size());
		String format = "yyyyMM";
		Map indexes = new HashMap();

		for (MonthTableWithSelfSI si : statCounters) {
			String formatedMonth = DateFormatUtils.format(si.getStatDate(), format);
			Integer index = Integer.valueOf(MapUtils.getInteger(indexes, formatedMonth, Integer.valueOf(-1))
					.intValue());

			if (index.intValue() >= 0) {
				if (ApiLogger.isDebugEnabled()) {
					String msg = String.format("TIMELINE_SI_DUPLICATE. UID:%d,MONTH:%s.",
							new Object[] { Long.valueOf(si.getIdShard()), formatedMonth });

					ApiLogger.debug(msg);
				}
				((List) groupSi.get(index.intValue())).add(si);
			} else {
				// The new group's index is the list size before it is appended.
				indexes.put(formatedMonth, Integer.valueOf(groupSi.size()));
				List sis = new ArrayList();
				sis.add(si);
				groupSi.add(sis);
			}
		}
		return groupSi;
	}

	/**
	 * Reads every timeline row of uid in the month table chosen by time, with the byte 7 as second
	 * parameter, and converts each into an IdFlag. The list is reversed afterwards, so the result
	 * runs opposite to the SQL row order.
	 */
	public List<IdFlag> getTimelineAllWithFlag(long uid, Date time, boolean orderById) {
		final List idFlags = new ArrayList();
		String sqlName = GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_SHOW;

		TableChannel channel = tableContainer.getTableChannel("timeline", sqlName, uid, time);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();

		template.query(sql, new Object[] { uid, Byte.valueOf((byte) 7) }, new RowMapper() {
			public Object mapRow(ResultSet rs, int id) throws SQLException {
				long statusId = rs.getLong("status_id");
				// getOldFlagFromTimeline reads vflag, fflag and source from the current row before
				// the cursor moves on.
				idFlags.add(new IdFlag(statusId, FeedShardDaoImpl.this.getOldFlagFromTimeline(uid, rs)));

				return null;
			}
		});
		Collections.reverse(idFlags);
		return idFlags;
	}

	/**
	 * Builds the flag stored in IdFlag from vflag, fflag and the range-checked source column
	 * through StatusFlag.parserToOldFlag.
	 */
	private long getOldFlagFromTimeline(long uid, ResultSet rs) throws SQLException {
		byte vflag = rs.getByte("vflag");
		int fflag = rs.getInt("fflag");
		int source = getSourceValue(uid, rs.getLong("source"));
		return new StatusFlag(vflag, fflag, source).parserToOldFlag();
	}

	/**
	 * A source above Integer.MAX_VALUE would wrap when cast, so it is logged and replaced by 1;
	 * for example 3000000000 becomes 1, while 42 passes through.
	 */
	private int getSourceValue(long uid, long source) {
		if (source > 2147483647L) {
			ApiLogger.warn(new StringBuilder(128).append("invalid source, uid=").append(uid).append(" source=")
					.append(source));

			return 1;
		}
		return (int) source;
	}

	/**
	 * Returns the integer from GET_STATUS_POS_IN_TL for uid in the month chosen by time, with the
	 * byte 7 and compareStatusId as further parameters.
	 */
	public int getStatusPosInTl(long uid, Date time, long compareStatusId) {
		TableChannel tableChannel = tableContainer.getTableChannel("timeline", GET_STATUS_POS_IN_TL, uid,
				time);
		JdbcTemplate template = tableChannel.getJdbcTemplate();
		String sql = tableChannel.getSql();
		return template.queryForInt(sql, new Object[] { uid, Byte.valueOf((byte) 7), compareStatusId });
	}

	/**
	 * Routes by an id that UuidHelper.getIdByDate builds from the current time, so the query goes
	 * to the status table that id maps to; count is the only parameter and the id column of each
	 * row is returned in order.
	 */
	public List<Long> getRandomLastestStatusIds(int count) {
		Long id = UuidHelper.getIdByDate(new Date());
		TableChannel channel = tableContainer.getTableChannel("status", GET_LATEST_STATUS_IDS, id, id);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();

		final List ids = new ArrayList(count);
		template.query(sql, new Object[] { Integer.valueOf(count) }, new RowMapper() {
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				ids.add(Long.valueOf(rs.getLong("id")));
				return null;
			}

		});
		return ids;
	}

	/**
	 * Paged form of getTimelineAllWithFlag: offsetInMonth and count follow uid and 7, and the page
	 * is reversed after reading just like the full list.
	 */
	public List<IdFlag> getTimelineWithFlag(long uid, Date time, int offsetInMonth, int count, boolean orderById) {
		final List idFlags = new ArrayList();
		String sqlName = GET_TIMELINE_IN_MONTH_WITH_FLAG_SHOW;

		TableChannel channel = tableContainer.getTableChannel("timeline", sqlName, uid, time);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();

		template.query(sql,
				new Object[] { uid, Byte.valueOf((byte) 7), Integer.valueOf(offsetInMonth), Integer.valueOf(count) },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int id) throws SQLException {
						long statusId = rs.getLong("status_id");
						idFlags.add(new IdFlag(statusId, FeedShardDaoImpl.this.getOldFlagFromTimeline(uid, rs)));
						return null;
					}
				});

		Collections.reverse(idFlags);
		return idFlags;
	}

	/**
	 * Counts timeline rows of uid in the month chosen by time, with uid as the only parameter.
	 */
	public int getAllStatusCounterFromTimeLine(long uid, Date time) {
		TableChannel tableChannel = tableContainer.getTableChannel("timeline", GET_TIMELINE_COUNTER_ALL, uid,
				time);
		JdbcTemplate template = tableChannel.getJdbcTemplate();
		String sql = tableChannel.getSql();
		return template.queryForInt(sql, new Object[] { uid });
	}

	/**
	 * Unlike getTimelineWithFlag, no byte 7 parameter is passed, paging uses offset and count, and
	 * rows stay in SQL order without reversing.
	 */
	public List<IdFlag> getTimelineAllIncludeNotShowWithFlag(long uid, Date time, boolean orderById, int offset,
			int count) {
		final List idFlags = new ArrayList();

		TableChannel channel = tableContainer
				.getTableChannel("timeline", GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_ALL, uid, time);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();

		template.query(sql, new Object[] { uid, Integer.valueOf(offset), Integer.valueOf(count) }, new RowMapper() {
			public Object mapRow(ResultSet rs, int id) throws SQLException {
				long statusId = rs.getLong("status_id");
				long flag = FeedShardDaoImpl.this.getOldFlagFromTimeline(uid, rs);
				idFlags.add(new IdFlag(statusId, flag));
				return null;
			}
		});
		return idFlags;
	}

	/**
	 * Passes the byte 7, unlike the apiState overload, which passes a comma-separated vflag
	 * string.
	 */
	public int getStatusCounterFromTimeline(long uid, Date time) {
		TableChannel tableChannel = tableContainer.getTableChannel("timeline", GET_TIMELINE_COUNTER_CAN_SHOW,
				uid, time);
		JdbcTemplate template = tableChannel.getJdbcTemplate();
		String sql = tableChannel.getSql();

		return template.queryForInt(sql, new Object[] { uid, Byte.valueOf((byte) 7) });
	}

	/**
	 * Returns the rows from GET_FIRST_STATUS for uid and 7 in SQL order, as a list even when it
	 * holds one entry.
	 */
	public List<IdFlag> getFirstStatusWithFlag(long uid, Date time) {
		final List idFlags = new ArrayList();
		TableChannel channel = tableContainer.getTableChannel("timeline", GET_FIRST_STATUS, uid, time);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		template.query(sql, new Object[] { uid, Byte.valueOf((byte) 7) }, new RowMapper() {
			public Object mapRow(ResultSet rs, int id) throws SQLException {
				long statusId = rs.getLong("status_id");
				idFlags.add(new IdFlag(statusId, FeedShardDaoImpl.this.getOldFlagFromTimeline(uid, rs)));
				return null;
			}
		});
		return idFlags;
	}
}
