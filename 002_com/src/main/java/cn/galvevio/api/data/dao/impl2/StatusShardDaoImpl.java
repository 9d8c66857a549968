/*
 * Reads and writes status data kept in sharded tables: id-to-mid mappings, mention rows and their
 * monthly counters, extended monthly counters, repost counts and timeline rows. Each method asks
 * the inherited tableContainer for a TableChannel using a table name, a statement key and one or
 * two routing values (an id, a uid, or a uid plus a date). It then runs that channel's SQL through
 * the channel's JdbcTemplate. Batch lookups first group the ids per channel with aggregationIds,
 * then query each group either one after another or in parallel with a per-group timeout. Status
 * state and feature flags come through the injected FeedShardDao, and insert methods log a
 * duplicate key and return false instead of throwing.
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

public class StatusShardDaoImpl extends BaseDaoImpl implements StatusShardDao {
	/**
	 * Names of the UseTimeStasticsMonitor instances that time the writes: mention inserts use the
	 * timeline one, while the base, mid and counter writes use the SI one.
	 */
	private static final String STAT_STATUS_TIMELINE = "db_timeline";
	private static final String STAT_STATUS_SI = "db_status_si";

	/**
	 * Statement keys: each is passed with a table name to tableContainer, which returns the
	 * channel that carries the matching SQL and JdbcTemplate.
	 */
	private static final String GET_TIMELINE_ALL_IN_MONTH = "GET_TIMELINE_ALL_IN_MONTH";

	private static final String SAVE_STATUS_BASE = "SAVE_STATUS_BASE";
	private static final String DELETE_STATUS_BASE = "DELETE_STATUS_BASE";

	private static final String GET_STATUS_MIDS_BY_IDS = "GET_STATUS_MIDS_BY_IDS";
	private static final String GET_STATUS_APPROACH_MID_BY_ID_ASC = "GET_STATUS_APPROACH_MID_BY_ID_ASC";
	private static final String GET_STATUS_APPROACH_MID_BY_ID_DESC = "GET_STATUS_APPROACH_MID_BY_ID_DESC";

	private static final String SAVE_STATUS_MID = "SAVE_STATUS_MID";
	private static final String DELETE_STATUS_MID = "DELETE_STATUS_MID";
	private static final String GET_STATUS_ID_BY_MID = "GET_STATUS_ID_BY_MID";
	private static final String GET_STATUS_IDS_BY_MIDS = "GET_STATUS_IDS_BY_MIDS";

	private static final String GET_REPOST_COUNTER = "GET_REPOST_COUNTER";
	private static final String GET_USER_REPOST_COUNTER = "GET_USER_REPOST_COUNTER";

	private static final String SAVE_MENTIONS = "SAVE_MENTIONS";
	private static final String UPDATE_MENTION_SI = "UPDATE_MENTION_SI";
	private static final String DELETE_MENTION = "DELETE_MENTION";
	private static final String GET_MENTIONS_IN_MONTH = "GET_MENTIONS_IN_MONTH";
	private static final String GET_MENTIONS_ALL_IN_MONTH = "GET_MENTIONS_ALL_IN_MONTH";
	private static final String GET_MENTIONS_IN_MONTH_BY_CURSOR = "GET_MENTIONS_IN_MONTH_BY_CURSOR";
	private static final String GET_MENTION_SI = "GET_MENTION_SI";

	private static final String GET_MENTION_POS = "GET_MENTION_POS";

	private static final String LOAD_MONITOR_UIDS = "LOAD_MONITOR_UIDS";
	
	//扩展SI
	private static final String UPDATE_EXT_TIMELINE_SI = "UPDATE_EXT_TIMELINE_SI";
	private static final String UPDATE_EXT_MENTION_SI = "UPDATE_EXT_MENTION_SI";
	private static final String GET_EXT_TIMELINE_SI = "GET_EXT_TIMELINE_SI";
	private static final String GET_EXT_MENTION_SI = "GET_EXT_MENTION_SI";

	/**
	 * Row limit used by getMentionSI and getMonthExtSI when the caller passes a count below 1.
	 */
	public final int DEFAULT_SI_LOAD_COUNT = 120;
	public final int DEFAULT_VALUE_FOR_UNSIGNED_INSERT = 0;
	
	/**
	 * Time each per-shard future is waited for in getIdsByMids; the waits run one after another,
	 * so three shards that all time out can hold the caller for up to 6000 ms.
	 */
	public final int DEFAULT_MULTI_GET_TIMEOUT = 2000;//毫秒

	/**
	 * Source of raw Status objects for the state and feature lookups; it must be set through the
	 * setter before those calls, or they fail on a null reference.
	 */
	private FeedShardDao feedShardDao;

	public void setFeedShardDao(FeedShardDao feedShardDao) {
		this.feedShardDao = feedShardDao;
	}

	/**
	 * Maps each returned status id to its numeric state as text; a null or empty array from
	 * ApiUtil.toRawLongArr yields an empty map without calling feedShardDao.
	 */
	public Map<String, String> getStateFromIds(String[] ids,String keySuffix){
		Map<String,String> idStateMap = new HashMap<String,String>();
		long[] longIds = ApiUtil.toRawLongArr(ids);
		if(longIds != null && longIds.length > 0){
			List<Status> statuses = feedShardDao.getRawStatuses(longIds);
			if(statuses != null && statuses.size() > 0){
				for(Status status : statuses){
					// The key is the id concatenated with keySuffix, e.g. id 123 and suffix "_s"
					// give "123_s"; a null suffix is appended as the text "null".
					idStateMap.put(String.valueOf(status.id+keySuffix), String.valueOf(status.state));
				}
			}
		}
		return idStateMap;
	}

	/**
	 * Loads every timeline row of uid from the table chosen by uid and time, and turns each row
	 * into a Status; the RowMapper fills the outer list and returns null, so the list Spring
	 * builds is not used.
	 */
	public List<Status> getTimelineAll(long uid, Date time) {
		final List<Status> statuses = new ArrayList<>();
		TableChannel channel = tableContainer.getTableChannel(
				"timeline", GET_TIMELINE_ALL_IN_MONTH, uid, time);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		// The second bind value is the fixed byte 7, passed as-is to the statement's second
		// placeholder.
		template.query(sql, new Object[] {uid, (byte) 7},
				new RowMapper() {
					@Override
					public Object mapRow(ResultSet rs, int id)
							throws SQLException {
						long statusId = rs.getLong("status_id");
						long uid_db = rs.getLong("uid");
						byte mflag = rs.getByte("mflag");
						byte vflag = rs.getByte("vflag");
						int fflag = rs.getInt("fflag");
						int source = getSourceValue(uid,
								rs.getLong("source"));
						Status status = new Status();
						status.id = statusId;
						status.uid_db = uid_db;
						status.state = mflag;
						// apiState and created_at are derived rather than read: the first comes
						// from the stored state, the second from the status id itself.
						status.apiState = StatusHelper.getApiStateByState(status.state);
						status.created_at = UuidHelper.getDateFromId(status.id);
						// The legacy flag is rebuilt from vflag, fflag and source, which
						// getOldFlagFromTimeline reads again from the same row.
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

	/**
	 * Inserts the id-to-mid pair, routed by the status id for both shard keys; returns true only
	 * when a row was written.
	 */
	public boolean saveStatusBase(Status status) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_SI);
		LinkedList<Long> stamps = dbMonitor.start(null, false);
		TableChannel channel = tableContainer.getTableChannel(
				"status_base", SAVE_STATUS_BASE, status.id, status.id);
		String sql = channel.getSql();
		boolean result = false; 
		try {
			result = channel.getJdbcTemplate().update(sql,
					new Object[] { status.id, status.mid }) > 0;
		} catch (DataAccessException e) {
			// Only duplicate-key failures are absorbed; any other DataAccessException propagates,
			// and then dbMonitor.end is not reached.
			if (!DaoUtil.isDuplicateInsert(e)) {
				throw e;
			}
			ApiLogger.info(new StringBuilder(128)
					.append("Duplicate insert status_base, id/mid=").append(
							status.id).append("/").append(status.mid));
		}
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}

	/**
	 * Removes the id-to-mid row; returns true only if at least one row was affected, so deleting
	 * an absent id returns false.
	 */
	public boolean deleteBase(long statusId) {
		TableChannel channel = tableContainer.getTableChannel(
				"status_base", DELETE_STATUS_BASE, statusId, statusId);
		String sql = channel.getSql();
		return channel.getJdbcTemplate().update(sql, new Long[] {statusId}) > 0;
	}

	/**
	 * Returns id+keySuffix to mid for every id found; ids with no row are simply missing from the
	 * map.
	 */
	public Map<String, String> getMidsByIds(long[] ids,String keySuffix) {
		final Map<String, String> results = new HashMap<String, String>();
		long time1 = System.currentTimeMillis();
		// aggregationIds buckets the ids by the channel they route to, so each table is queried
		// once.
		Map<TableChannel, Set<Long>> dbHashs = aggregationIds(ids,
				"status_base", GET_STATUS_MIDS_BY_IDS);
		for (Entry<TableChannel, Set<Long>> entry : dbHashs.entrySet()) {
			if (entry.getValue().size() == 0)
				continue;
			TableChannel tableChannel = entry.getKey();
			JdbcTemplate template = tableChannel.getJdbcTemplate();
			Set<Long> sameTableId = entry.getValue();
			String sql = tableChannel.getSql();
			// The channel SQL is rewritten for the group's size so that one query takes all ids of
			// that table.
			sql = DaoUtil.createMutiGetSql(sql, sameTableId.size());
			template.query(sql, sameTableId.toArray(), new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int i) throws SQLException {
					// Keys use the id as read from the column plus the suffix, so they match the
					// caller's keys only when the suffix matches.
					results.put(rs.getString("id")+keySuffix, rs.getString("mid"));
					return null;
				}
			});
		}
		long time2 = System.currentTimeMillis();
		// Slowness over 200 ms is only logged; the results are still returned.
		if (time2 - time1 > 200) {
			ApiLogger.warn(new StringBuilder(128)
					.append("statusDao.getMidsByIds too slow, t=").append(
							time2 - time1).append(", ids.size:").append(
							ids.length));
		}
		return results;
	}

	/**
	 * Routes by the numeric mid; Long.valueOf throws NumberFormatException for a non-numeric mid
	 * before anything is written.
	 */
	public boolean saveMid(String mid, long statusId) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_SI);
		LinkedList<Long> stamps = dbMonitor.start(null, false);
		TableChannel channel = tableContainer.getTableChannel(
				"mid_id", SAVE_STATUS_MID, Long.valueOf(mid), Long.valueOf(mid));
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		boolean result = false;
		try {
			// A missing template or empty SQL for the route is logged and reported as false, with
			// no insert attempted.
			if(template == null || StringUtils.isEmpty(sql)){
				ApiLogger.info(new StringBuilder(128)
						.append("sql don't found insert status_mid, id/mid=").append(
								statusId).append("/").append(mid));
			}else{
				result = template.update(sql, new Object[] { mid,
						statusId }) > 0;
			}
		} catch (DataAccessException e) {
			// Same duplicate rule as saveStatusBase: the existing mapping is kept and false is
			// returned.
			if (!DaoUtil.isDuplicateInsert(e)) {
				throw e;
			}
			ApiLogger.info(new StringBuilder(128)
					.append("Duplicate insert status_mid, id/mid=").append(
							statusId).append("/").append(mid));
		}
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}

	/**
	 * Deletes the mapping by mid on the table routed by mid; returns true if a row was removed.
	 */
	public boolean deleteMid(String mid, long statusId) {
		TableChannel channel = tableContainer.getTableChannel(
				"mid_id", DELETE_STATUS_MID, Long.valueOf(mid), Long.valueOf(mid));
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		return template.update(sql, new Object[] { mid }) > 0;
	}

	public String getIdByMid(String mid) {
		long midLong = Util.convertLong(mid, 0L);
		// Values below 1 return null with no query, including the 0 default that convertLong is
		// given.
		if (midLong < 1){
			return null;
		}else{
			// For ids in the newer uuid form, the mid and the id are the same, so the input is
			// returned unchanged.
			if(UuidHelper.isUuidAfterUpdate(midLong)){
				return mid;
			}
		}
		TableChannel channel = tableContainer.getTableChannel("mid_id",
				GET_STATUS_ID_BY_MID, midLong, midLong);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		// Only the first row is read, giving null when no mapping exists.
		return (String) template.query(sql, new Long[] { DaoUtil.toLongId(mid) },
				new ResultSetExtractor() {
					public Object extractData(ResultSet rs) throws SQLException,
							DataAccessException {
						return rs.next() ? rs.getString("id") : null;
					}
				});
	}
	
	/**
	 * Serial form of getIdsByMids: each shard group is queried in turn and any failure propagates,
	 * so no partial map is returned.
	 */
	public Map<String, String> getIdsByMidsBak(String[] mids,String keySuffix) {
		final Map<String, String> results = new HashMap<String, String>();
		long time1 = System.currentTimeMillis();
		long[] midsLong = ApiUtil.toRawLongArr(mids);
		Map<TableChannel, Set<Long>> dbHashs = aggregationIds(midsLong,
				"mid_id", GET_STATUS_IDS_BY_MIDS);
		for (Entry<TableChannel, Set<Long>> entry : dbHashs.entrySet()) {
			if (entry.getValue().size() == 0)
				continue;
			TableChannel tableChannel = entry.getKey();
			Set<Long> sameTableIds = entry.getValue();
			String sql = tableChannel.getSql();
			JdbcTemplate template = tableChannel.getJdbcTemplate();
			sql = DaoUtil.createMutiGetSql(sql, sameTableIds.size());
			template.query(sql,DaoUtil.toLongArr(sameTableIds),
					new RowMapper() {
						@Override
						public Object mapRow(ResultSet rs, int i)
								throws SQLException {
							// Keys are mid+suffix and values are ids, the inverse of getMidsByIds.
							results.put(rs.getString("mid")+keySuffix, rs.getString("id"));
							return null;
						}
					});
		}
		long time2 = System.currentTimeMillis();
		if (time2 - time1 > 1000) {
			ApiLogger.warn(new StringBuilder(64).append(
					"statusDao.getIdsByMids too slow, t=").append(time2 - time1)
					.append(", ids.size:").append(mids.length));
		}
		return results;
	}

	/**
	 * Parallel mid-to-id lookup: one task per non-empty shard group, and the results are merged as
	 * they are collected.
	 */
	public Map<String, String> getIdsByMids(String[] mids,String keySuffix) {
		final Map<String, String> results = new HashMap<String, String>();
		long time1 = System.currentTimeMillis();
		long[] midsLong = ApiUtil.toRawLongArr(mids);
		Map<TableChannel, Set<Long>> dbHashs = aggregationIds(midsLong,
				"mid_id", GET_STATUS_IDS_BY_MIDS);
		
		final List<Future<Map<String,String>>> fetures = new ArrayList<Future<Map<String,String>>>();
		for (Entry<TableChannel, Set<Long>> entry : dbHashs.entrySet()) {
			if (entry.getValue().size() == 0)
				continue;
			// Each group runs through ParallelRunTableChannel, which is told to key by the mid
			// column, take values from the id column and append the suffix.
			Future<Map<String,String>> feture = ParallelRunTableChannel.paralleRun(entry, keySuffix, "mid", "id", true);
			fetures.add(feture);
		}
		
		if(CollectionUtils.isNotEmpty(fetures)){
			for(Future<Map<String,String>> future : fetures){
				try {
					// Futures are collected in submission order; a timeout or failure of one drops
					// only that shard's entries from the merged map.
					Map<String,String> fetureMap = future.get(DEFAULT_MULTI_GET_TIMEOUT,TimeUnit.MILLISECONDS);
					results.putAll(fetureMap);
				} catch (Exception e) {
					//单个分表失败或超时时,其余分表的结果仍然返回
					e.printStackTrace(System.err);
				}
			}
		}
		
		long time2 = System.currentTimeMillis();
		// The slow-call warning threshold here is 1000 ms, against 200 ms in getMidsByIds.
		if (time2 - time1 > 1000) {
			ApiLogger.warn(new StringBuilder(64).append(
					"statusDao.getIdsByMids too slow, t=").append(time2 - time1)
					.append(", ids.size:").append(mids.length));
		}
		return results;
	}
	
	/**
	 * Reads the repost count of one status from the repost table routed by the status id;
	 * queryForInt returns the single value as an int.
	 */
	public int getRTCountFromDb(long statusId) {
		TableChannel tableChannel = tableContainer.getTableChannel("repost",
				GET_REPOST_COUNTER, statusId, statusId);
		JdbcTemplate template = tableChannel.getJdbcTemplate();
		String sql = tableChannel.getSql();
		return template.queryForInt(sql, new Object[] {statusId});
	}

	/**
	 * Same as getRTCountFromDb, but counts the reposts made by one user, routed by uid.
	 */
	public int getUserRTCountFromDb(long uid) {
		TableChannel tableChannel = tableContainer.getTableChannel(
				"repost_by_me", GET_USER_REPOST_COUNTER, uid, uid);
		JdbcTemplate template = tableChannel.getJdbcTemplate();
		String sql = tableChannel.getSql();
		return template.queryForInt(sql, new Object[] {uid});
	}

	/**
	 * Inserts one mention row for mentionedUid; createdAt is not bound.
	 */
	public boolean saveMention(long statusId, long mentionedUid,
			byte apiState, Date createdAt, MentionType mentionType) {
		// A status with apiState 1 is never stored: the call logs and returns true so callers
		// treat it as done, and updateMentionState removes rows that later reach this state.
		if (apiState == 1) {
			ApiLogger.info(new StringBuilder(64).append("no need to save mention, apiState=").append(apiState));
			return true;
		}
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_TIMELINE);
		LinkedList<Long> stamps = dbMonitor.start(null, false);
		// Routed by the mentioned uid first and the status id second.
		TableChannel channel = tableContainer.getTableChannel(
				"mention", SAVE_MENTIONS, mentionedUid, statusId);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		boolean result = false;
		try {
			if(template == null || StringUtils.isEmpty(sql)){
				ApiLogger.info(new StringBuilder(128)
						.append("sql don't found insert status_mention, id/mentionedUid=").append(
								statusId).append("/").append(mentionedUid));
			}else{
				// Binds mentionedUid, statusId and the numeric value of mentionType; a null
				// mentionType throws NullPointerException here.
				result = template.update(sql, new Object[] { mentionedUid,
						statusId, mentionType.value() }) > 0;
			}
		} catch (DataAccessException e) {
			if (!DaoUtil.isDuplicateInsert(e)) {
				throw e;
			}
			ApiLogger.info(new StringBuilder(128)
					.append("Duplicate insert status_mention, id/mentionedUid=").append(
							statusId).append("/").append(mentionedUid));
		}
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}

	/**
	 * Acts only when apiState is 1, by deleting that mention row; it returns true whatever the
	 * delete did and leaves other states untouched.
	 */
	public boolean updateMentionState(Status status, long mentionedUid) {
		if (status.apiState == 1) {
			deleteMention(mentionedUid, status.id, status.created_at);
		}
		return true;
	}

	/**
	 * Removes one mention row located by mentionedUid and statusId; returns true if at least one
	 * row was affected.
	 */
	public boolean deleteMention(long mentionedUid, long statusId,
			Date createdAt) {
		TableChannel channel = tableContainer.getTableChannel(
				"mention", DELETE_MENTION, mentionedUid, statusId);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		boolean result = template.update(sql, new Object[] { mentionedUid,
				statusId }) > 0;
		return result;
	}

	@Override
	public int getMentionedStatusPos(long uid, Date time, long statusId,
			MentionType mentionType) {
		TableChannel channel = tableContainer.getTableChannel("mention",
				GET_MENTION_POS, uid, statusId);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		// $type_cl$ in the stored SQL is replaced by the type filter, which is empty for a null
		// type.
		sql = sql.replace("$type_cl$", getMentionTypeSelClause(mentionType));
		return template.queryForInt(sql, new Object[] { uid, statusId });
	}
	
	/**
	 * Adjusts the monthly mention counters of mentionedUid for one status, adding on isAdd and
	 * otherwise decrementing the total.
	 */
	public boolean updateMentionSI(long mentionedUid, Date createdAt,
			long statusId, MentionType mentionType, boolean isAdd) throws InvalidDBAccessException {
		// Non-positive ids are rejected before any counter is touched.
		if (mentionedUid <= 0 || statusId <= 0) {
			ApiLogger.error("reset mention si failed, invalid mentionedUid or statusId, mentionedUid:" + mentionedUid + " statusId:" + statusId);
			return false;
		}
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_SI);
		LinkedList<Long> stamps = dbMonitor.start(null, false);
		TableChannel channel = tableContainer.getTableChannel(
				"mention_si", UPDATE_MENTION_SI, mentionedUid, mentionedUid);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();

		// countInc is always 1, and the other three deltas depend on mentionType: both_ori_fri
		// sets all four to 1, and only_original_without_friend gives count 1, friend 0, original
		// 1, both 0.
		int countInc = 1, friInc = 0, originalInc = 0, friAndOriInc = 0;
		if (MentionType.only_friend_without_original == mentionType){
			friInc = 1;
		}else if (MentionType.only_original_without_friend == mentionType){
			originalInc = 1;
		}else if (MentionType.both_ori_fri == mentionType){
			friAndOriInc = 1;
			originalInc = 1;
			friInc = 1;
		}else if (MentionType.none == mentionType){
		}else{
			// Any other type, the query types included, is rejected with an exception instead of
			// being counted.
			throw new InvalidDBAccessException(
					new StringBuilder(64).append("Bad mentionType=").append(
							mentionType).append(",statusId=").append(statusId)
							.append(",mentionUid=").append(mentionedUid)
							.append(",isAdd=").append(isAdd));
		}
		
		boolean result = false;
		try {
			// createdAt is reduced to its statistics month; a failure here returns false before
			// the monitor is ended.
			createdAt = DaoUtil.toStatMonth(createdAt);
		} catch (Exception e) {
			ApiLogger.warn("update mention si failed, because have not import status",
							e);
			return result;
		}
		
		if (isAdd) {
			// After uid, month and statusId, the four deltas are bound twice: first as the values
			// of a newly inserted row, then as the increments for an existing row.
			result = template.update(sql, new Object[] { mentionedUid,
					DaoUtil.toStatMonth(createdAt), statusId, 
					countInc, friInc, originalInc, friAndOriInc,
					countInc, friInc, originalInc, friAndOriInc}) > 0;
		} else {
			int count_db = 0;
			try {
				// 减少计数：计数差值取负，由SQL的greatest(0, ...)保证计数不为负
				count_db = -1 * countInc;
				// On removal only the total count is decremented; the typed counters keep their
				// values whatever mentionType was.
				originalInc = 0;
				friInc = 0;
				friAndOriInc = 0;
				result = template.update(sql,new Object[] {mentionedUid, 
						DaoUtil.toStatMonth(createdAt), statusId,
						0, 0, 0, 0, 
						count_db, friInc, originalInc, friAndOriInc}) > 0;
			} catch (Exception e) {
				ApiLogger.warn(new StringBuilder(64).append(
						"when updateMentionSI,mentionUid:").append(
						mentionedUid).append(",cdate:").append(createdAt).append(",statusId=")
						.append(statusId).append(",mentionType=").append(mentionType).append(",isAdd=").append(isAdd).append(
						", count_db=").append(count_db), e);
				return false;
			}
		}
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}

	/**
	 * Returns a page of mentioned status ids for uid from the table chosen by time, filtered by
	 * type, with uid, offset and count bound in that order.
	 */
	public List<Long> getMentionedStatusIds(long uid, Date time,
			final int offset, final int count, MentionType mentionTypes) {
		TableChannel channel = tableContainer.getTableChannel(
				"mention", GET_MENTIONS_IN_MONTH, uid, time);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		sql = sql.replace("$type_cl$", getMentionTypeSelClause(mentionTypes));

		// count is used as the initial capacity, so a negative count makes ArrayList throw
		// IllegalArgumentException.
		final List<Long> mentionIds = new ArrayList<>(count);
		template.query(sql, new Object[] { uid, offset, count },
				new RowMapper() {
					@Override
					public Object mapRow(ResultSet rs, int i)
							throws SQLException {
						mentionIds.add(rs.getLong("status_id"));
						return null;
					}
				});
		// The ids are returned in the reverse of the order in which the query produced them.
		Collections.reverse(mentionIds);
		return mentionIds;
	}

	/**
	 * Same type filter with no paging: every matching id of that table, reversed.
	 */
	@Override
	public List<Long> getMentionedStatusIdsAll(long uid, Date time,
			MentionType mentionTypes) {
		TableChannel channel = tableContainer.getTableChannel(
				"mention", GET_MENTIONS_ALL_IN_MONTH, uid, time);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		sql = sql.replace("$type_cl$", getMentionTypeSelClause(mentionTypes));

		final List<Long> mentionIds = new LinkedList<>();
		template.query(sql, new Object[] { uid }, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				mentionIds.add(rs.getLong("status_id"));
				return null;
			}
		});
		Collections.reverse(mentionIds);
		return mentionIds;
	}

	/**
	 * Cursor form: maxStatusId takes the place of the offset as the second bound value, and count
	 * is the limit.
	 */
	@Override
	public List<Long> getMentionedStatusIdsByCursor(long uid, Date time,
			long maxStatusId, final int count, MentionType mentionTypes) {
		TableChannel channel = tableContainer.getTableChannel(
				"mention", GET_MENTIONS_IN_MONTH_BY_CURSOR, uid, time);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		sql = sql.replace("$type_cl$", getMentionTypeSelClause(mentionTypes));

		final List<Long> mentionIds = new LinkedList<>();
		template.query(sql, new Object[] { uid, maxStatusId, count },
				new RowMapper() {
					@Override
					public Object mapRow(ResultSet rs, int i)
							throws SQLException {
						mentionIds.add(rs.getLong("status_id"));
						return null;
					}
				});
		Collections.reverse(mentionIds);
		return mentionIds;
	}

	/**
	 * Reads up to count monthly mention counter rows for uid, with 120 used for counts below 1.
	 */
	@Override
	public List<MonthTableMentionSI> getMentionSI(long uid, int count) {
		if (count < 1)
			count = DEFAULT_SI_LOAD_COUNT;
		final List<MonthTableMentionSI> statCounters = new LinkedList<MonthTableMentionSI>();
		TableChannel channel = tableContainer.getTableChannel(
				"mention_si", GET_MENTION_SI, uid, uid);
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		template.query(sql, new Object[] { uid, count }, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				MonthTableMentionSI si = new MonthTableMentionSI();
				// The uid comes from the argument, not from the row.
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

	/**
	 * Reads the whole monitor user list from the default channel, with no routing value; the set
	 * drops duplicate uids.
	 */
	@Override
	public Set<Long> loadMonitors() {
		TableChannel tableChannel = tableContainer.getDefaultTableChannel(
				"monitor_user", LOAD_MONITOR_UIDS);
		JdbcTemplate template = tableChannel.getJdbcTemplate();
		String sql = tableChannel.getSql();
		final Set<Long> uids = new HashSet<Long>();
		template.query(sql, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				uids.add(rs.getLong("uid"));
				return null;
			}
		});
		return uids;
	}

	/**
	 * Returns the legacy flag of one status as text, or null when feedShardDao has no such status.
	 */
	@Override
	public String getFeatureById(long id){
		Status status = feedShardDao.getRawStatus(id, false);
		if(status != null){
			// A status without a postSource falls back to the default source id, so the flag can
			// still be built.
			int sourceId = status.postSource==null?PostSource.defaultPostSource.id:status.postSource.id;
			StatusFlag statusFlag = new StatusFlag((byte)status.vflag, status.fflag, sourceId);
			return String.valueOf(statusFlag.parserToOldFlag());
		}
		return null;
	}

	/**
	 * @description: 获取Feature的值
	 * @return Map(feature.id,featureValue)
	 */
	@Override
	public Map<String,String> getFeatureValuesByMblogIds(String[] ids,String keySuffix){
		// Batch form of getFeatureById keyed by id+keySuffix; null statuses in the returned list
		// are skipped.
		Map<String,String> result = new HashMap<String,String>();
		long[] longIds = ApiUtil.toRawLongArr(ids);
		if(longIds == null || longIds.length == 0) return result;
		List<Status> statuses = feedShardDao.getRawStatuses(longIds);
		if(statuses == null || statuses.size() == 0) return result;
		// Unlike getStateFromIds, a null suffix becomes empty here, so the keys are the bare ids.
		keySuffix = keySuffix != null ? keySuffix:"";
		for(Status status : statuses){
			if(status != null){
				int sourceId = status.postSource==null?PostSource.defaultPostSource.id:status.postSource.id;
				StatusFlag statusFlag = new StatusFlag((byte)status.vflag, status.fflag, sourceId);
				result.put(status.id+keySuffix,String.valueOf(statusFlag.parserToOldFlag()));
			}
		}
		return result;
	}

	/**
	 * Builds the SQL fragment that replaces $type_cl$: query types expand to an OR of stored
	 * types, and stored types match only themselves.
	 */
	private String getMentionTypeSelClause(MentionType mentionType) {
		// A null type gives an empty string, so the query is not filtered by type.
		if (mentionType == null)
			return "";
		StringBuilder sb = new StringBuilder(32);
		switch (mentionType) {
		case by_friend_for_query:
			sb.append(" and (type=").append(
					MentionType.only_friend_without_original.value()).append(
					" or type=").append(MentionType.both_ori_fri.value())
					.append(") ");
			break;
		// by_original_for_query also accepts both_ori_close_friend rows, not only both_ori_fri.
		case by_original_for_query:
			sb.append(" and (type=").append(
					MentionType.only_original_without_friend.value()).append(
					" or type=").append(MentionType.both_ori_fri.value())
					.append(" or type=").append(MentionType.both_ori_close_friend.value()).append(") ");
			break;
		case only_friend_without_original:
		case only_original_without_friend:
		case both_ori_fri:
		case only_close_friend_without_origial:
		case both_ori_close_friend:
			// A concrete stored type filters on its single value, e.g. " and type=" followed by
			// that value.
			sb.append(" and type=").append(mentionType.value());
			break;
		case by_closeFriend_for_query:
			sb.append(" and (type=").append(
					MentionType.only_close_friend_without_origial.value()).append(
					" or type=").append(MentionType.both_ori_close_friend.value())
					.append(") ");
			break;
		case none:
		}
		// Every result except the null case ends with a space, so none and any type not listed
		// produce just " ".
		return sb.append(" ").toString();
	}

	/**
	 * Combines the row's vflag, fflag and narrowed source into the legacy flag through StatusFlag.
	 */
	private long getOldFlagFromTimeline(long uid, ResultSet rs)
			throws SQLException {
		byte vflag = rs.getByte("vflag");
		int fflag = rs.getInt("fflag");
		int source = getSourceValue(uid, rs.getLong("source"));
		return new StatusFlag(vflag, fflag, source).parserToOldFlag();
	}

	/**
	 * Narrows the stored source to an int; any value above Integer.MAX_VALUE, e.g. 3000000000, is
	 * logged and replaced by 1.
	 */
	private int getSourceValue(long uid, long source) {
		if (source > Integer.MAX_VALUE) {
			ApiLogger.warn(new StringBuilder(128)
					.append("invalid source, uid=").append(uid).append(
							" source=").append(source));
			return 1;
		}
		return (int) source;
	}

	/**
	 *                               以下接口废弃
	 */
	@Override
	@Deprecated
	public boolean deleteFeatureHashByUid(long statusId, long uid) {
		return true;
	}

	@Override
	@Deprecated
	public boolean deleteFeatureHashById(long id) {
		return true;
	}

	@Override
	@Deprecated
	public List<IdFlag> getIdFromFeatureByUid(long uid, int count, int page) {
		throw new UnsupportedOperationException(
				"Unsupport until implement the method");
	}

	@Override
	@Deprecated
	public List<Long> getTimelineByCursor(long uid, Date time,
			long maxStatusId, int count, byte apiState) {
		throw new UnsupportedOperationException(
				"Unsupport until implement the method");
	}

	/**
	 * isAsc only selects which status_base statement runs; the mid of the first row is returned,
	 * or null when there is none.
	 */
	@Override
	public String getApproachMidById(long id, boolean isAsc) {
		if(UuidHelper.isUuidAfterUpdate(id)){
			//此id为uuid，直接返回
			return String.valueOf(id);
		}
		TableChannel channel = null;
		if(isAsc){
			 channel = tableContainer.getTableChannel(
					"status_base", GET_STATUS_APPROACH_MID_BY_ID_ASC, id, id);
		}else{
			channel = tableContainer.getTableChannel(
					"status_base", GET_STATUS_APPROACH_MID_BY_ID_DESC, id, id);
		}
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		return (String) template.query(sql, new Long[] { id },
				new ResultSetExtractor() {
					public Object extractData(ResultSet rs) throws SQLException,
							DataAccessException {
						return rs.next() ? rs.getString("mid") : null;
					}
				});
	}

	/**
	 * Both ext counters share updateMonthExtSI and differ only in the extName that picks the
	 * statement.
	 */
	@Override
	public boolean updateExtTimelineSI(long uid, Date createdAt,
			long statusId, int type, int count) {
		return updateMonthExtSI(MonthTableExtSI.EXT_TIMELINE_SI, uid, createdAt, statusId, type, count);
	}

	@Override
	public boolean updateExtMentionSI(long uid, Date createdAt,
			long statusId, int type, int count) {
		return updateMonthExtSI(MonthTableExtSI.EXT_MENTION_SI, uid, createdAt, statusId, type, count);
	}
	
	/**
	 * Applies a delta to the monthly ext counter of uid for the given type.
	 */
	private boolean updateMonthExtSI(String extName,long uid, Date createdAt,
			long statusId, int type, int count) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_SI);
		LinkedList<Long> stamps = dbMonitor.start(null, false);
		String sql = null;
		JdbcTemplate template = null;
		TableChannel channel = null;
		// extName selects the statement; both statements route by uid in status_ext_si.
		if (extName.equals(MonthTableExtSI.EXT_TIMELINE_SI)) {
			channel = tableContainer.getTableChannel(
					"status_ext_si", UPDATE_EXT_TIMELINE_SI, uid, uid);
			template = channel.getJdbcTemplate();
			sql = channel.getSql();
		} else if (extName.equals(MonthTableExtSI.EXT_MENTION_SI)) {
			channel = tableContainer.getTableChannel(
					"status_ext_si", UPDATE_EXT_MENTION_SI, uid, uid);
			template = channel.getJdbcTemplate();
			sql = channel.getSql();
		}
		if(ApiLogger.isDebugEnabled()){
			ApiLogger.debug("==== sql updateMonthExtSI:"+sql);
		}
		boolean result = false;
		// A negative count inserts 0 but passes the negative delta to the update, so an existing
		// count is decremented. A failure on this path is only logged and returns false; a
		// failure on the non-negative path is thrown.
		if (count >= 0) {
			// Bound as uid, month, statusId, insert count, type and delta, e.g. count 3 inserts 3
			// for a new row or adds 3 to an existing one.
			result = template.update(sql, new Object[] { uid,
					DaoUtil.toStatMonth(createdAt), statusId, 
					count, type, count}) > 0;
		} else {
			try {
				result = template.update(sql, new Object[] {uid, 
						DaoUtil.toStatMonth(createdAt), statusId,
						0, type, count}) > 0;
			} catch (Exception e) {
				ApiLogger.warn(new StringBuilder(64).append(
						"in updateExtTimelineSI, uid=").append(
						uid).append(",ctime=").append(createdAt).append(", statusId=").append(statusId)
						.append(",incC=").append(count)
						.append(", type=")
						.append(type));
			}
		}
		// Also reached after a logged failure on the negative path, so a failed decrement is still
		// timed.
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}

	@Override
	public List<MonthTableExtSI> getExtTimelineSI(long uid, int count,
			int type) {
		return getMonthExtSI(MonthTableExtSI.EXT_TIMELINE_SI, uid, count, type);
	}

	@Override
	public List<MonthTableExtSI> getExtMentionSI(long uid, int count,
			int type) {
		return getMonthExtSI(MonthTableExtSI.EXT_MENTION_SI, uid, count, type);
	}

	/**
	 * Reads up to count monthly ext counter rows for uid and type, with 120 used for counts below
	 * 1.
	 */
	private List<MonthTableExtSI> getMonthExtSI(String siName, long uid,
			int count, int type) {
		if (count < 1)
			count = DEFAULT_SI_LOAD_COUNT;
		final List<MonthTableExtSI> statCounters = new ArrayList<MonthTableExtSI>();
		TableChannel channel = null;
		String sql = null;
		JdbcTemplate template = null;
		if (siName.equals(MonthTableExtSI.EXT_TIMELINE_SI)) {
			channel = tableContainer.getTableChannel(
					"status_ext_si", GET_EXT_TIMELINE_SI, uid, uid);
			template = channel.getJdbcTemplate();
			sql = channel.getSql();
		} else if (siName.equals(MonthTableExtSI.EXT_MENTION_SI)) {
			channel = tableContainer.getTableChannel(
					"status_ext_si", GET_EXT_MENTION_SI, uid, uid);
			template = channel.getJdbcTemplate();
			sql = channel.getSql();
		}
		if(ApiLogger.isDebugEnabled()){
			ApiLogger.debug("==== sql getMonthExtSI:"+sql);
		}
		
		// Bound as uid, type and limit; each row takes the requested type and uses the uid as its
		// shard id.
		template.query(sql, new Object[] { uid, type, count }, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				MonthTableExtSI monthExtSi = new MonthTableExtSI();
				monthExtSi.setExtName(siName);
				monthExtSi.setIdShard(uid);
				monthExtSi.setStatDate(rs.getDate("stat_date"));
				monthExtSi.setMinStatId(rs.getLong("min_status_id"));
				monthExtSi.setCount(rs.getInt("count"));
				monthExtSi.setType(type);
				statCounters.add(monthExtSi);
				return null;
			}
		});
		return statCounters;
	}

	@Override
	public List<Status> getTimelineShowAll(long uid, Date time) {
		final List<Status> statuses = new ArrayList<Status>();
		return statuses;
	}
}
