/*
 * Reads and writes statuses kept across sharded MySQL databases: id-to-mid index tables, per-user
 * timeline and mention tables chosen by date, monthly counter ("SI") tables, a JSON content table,
 * and feature and repost tables. Each method hashes a key (status id, mid or user id) to pick a
 * database and table, fills the placeholders of one SQL template with those names, and runs it on
 * the JdbcTemplate returned for that shard. Single-row writes are timed between
 * UseTimeStasticsMonitor start and end calls, and a duplicate-key insert is logged and reported as
 * false instead of thrown. Counters are kept by insert-or-update statements that never go below
 * zero; when a decrement fails, they are rebuilt from the timeline or mention rows. Multi-id reads
 * group ids by shard and run one IN query per group, some through futures.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.Status.MentionType;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.BaseStatusDao;
import cn.galvevio.api.data.dao.FeedShardDao;
import cn.galvevio.api.data.dao.StatusShardDao;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.DaoUtil.ShardDbTblHash;
import cn.galvevio.api.data.dao.util.InvalidDBAccessException;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.dao.util.StatusDaoHelper;
import cn.galvevio.api.data.model.BaseStatus;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.MonthTableExtSI;
import cn.galvevio.api.data.model.MonthTableMentionSI;
import cn.galvevio.api.data.model.MonthTableWithSelfSI;
import cn.galvevio.api.data.model.StatusFlagUtil;
import cn.galvevio.api.data.model.StatusFlagUtil.FeaturePosition;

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

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

/**
 * Serves both DAO interfaces from one set of SQL constants; the SQL builders it calls
 * (buildSqlForIdxTbl, buildSqlForTimelineTbl, buildSqlForSiTbl, buildSqlForExtSiTbl) and the
 * SAVE_INVALID_CONTENT_AS_UNICODE switch are not declared here and so come from the inherited
 * types.
 */
public class StatusShardDaoImpl extends BaseStatusDao implements
		StatusShardDao, FeedShardDao {

	/**
	 * Insert templates: $db$ and $tsf$ are replaced with the shard database name and table suffix
	 * before use, and values are bound positionally in the order of the column list.
	 */
	private static final String SAVE_STATUS_BASE = "insert into $db$.status_base_$tsf$ (id, mid) values(?,?)";
	private static final String SAVE_STATUS_MID  = "insert into $db$.mid_id_$tsf$ (mid, id) values(?,?)";
	private static final String SAVE_CONTENT = "insert into $db$.status (id, content) values(?, ?)";
	private static final String SAVE_TIMELINE = "insert into $db$.timeline_$tsf$ (uid, status_id, flag, api_state, created_at) values(?,?, ?,?,?)";
	private static final String SAVE_MENTIONS = "insert into $db$.mention_$tsf$ (uid, status_id, api_state, type) values (?, ?, ?, ?)";
	
	private static final String UPDATE_TIMELINE_STATE = "update $db$.timeline_$tsf$ set api_state=?, flag=?  where uid=? and status_id=?";
	/**
	 * Removes every row for the uid and status id whose api_state differs from the bound value, so
	 * only the row in that state survives.
	 */
	private static final String DELETE_DUPLICATE_TIMELINE_ID = "delete from $db$.timeline_$tsf$ where uid=? and status_id=? and api_state<>?";
	private static final String UPDATE_MENTION_STATE = "update $db$.mention_$tsf$ set api_state=? where uid=? and status_id=?";
	/**
	 * Upsert for the monthly timeline counter: the five values seed a new row, and the two
	 * trailing parameters are deltas added to an existing row, floored at zero by greatest.
	 * Example: a stored count of 2 and a delta of -5 give greatest(0, -3) = 0.
	 */
	private static final String UPDATE_TIMELINE_SI = 
			"insert into $db$.timeline_si_$tsf$ (uid, stat_date, min_status_id, count, self_count) values(?, ?, ?, ?, ?) " +
			"on duplicate key update count=greatest(0, count+?), self_count=greatest(0, self_count+?)";
	/**
	 * Each if(?, 0, column) takes a boolean: true zeroes that column and false keeps it; the first
	 * flag governs count and the second governs self_count.
	 */
	private static final String RESET_TIMELINE_SI = 
			"update $db$.timeline_si_$tsf$ set count=if(?, 0, count), self_count=if(?, 0, self_count) where uid=? and stat_date=?";
	
	/**
	 * Same upsert shape as the timeline counter, but with one counter per uid, month and type, and
	 * a single delta parameter after the values.
	 */
	private static final String UPDATE_EXT_TIMELINE_SI = 
			"insert into $db$.ext_timeline_si_$tsf$ (uid, stat_date, min_status_id, count, type) values(?, ?, ?, ?, ?) " +
			"on duplicate key update count=greatest(0, count+?)";
	
	private static final String UPDATE_EXT_MENTION_SI = 
			"insert into $db$.ext_mention_si_$tsf$ (uid, stat_date, min_status_id, count, type) values(?, ?, ?, ?, ?) " +
			"on duplicate key update count=greatest(0, count+?)";
	
	/**
	 * Mention counter upsert: the first seven parameters seed a new row, and the last four are
	 * deltas for count, count_by_friend, count_by_original and count_by_fri_ori, each floored at
	 * zero.
	 */
	private static final String UPDATE_MENTION_SI = 
			"insert into $db$.mention_si_$tsf$ (uid, stat_date, min_status_id, count, count_by_friend, count_by_original, count_by_fri_ori)" +
			" values(?, ?, ?, ?, ?, ?, ?) on duplicate key update count=greatest(0, count+?), count_by_friend=greatest(0, count_by_friend+?), " +
			"count_by_original=greatest(0, count_by_original+?), count_by_fri_ori=greatest(0, count_by_fri_ori+?)";
	
	private static final String UPDATE_CONTENT = "update  $db$.status set content=? where id=?";
	
	/**
	 * The id bound is part of the SQL text; only the row limit is a parameter, and rows come
	 * newest id first.
	 */
	private static final String GET_LATEST_STATUS_IDS = "select id from $db$.status where id < 4500000000000000 order by id desc limit ?";
	private static final String GET_CONTENT = "select id, content from $db$.status where id=?";
	private static final String GET_CONTENTS = "select id, content from $db$.status where id in ";
	private static final String GET_STATUS_MID_BY_ID= "select mid from $db$.status_base_$tsf$ where id=?";
	private static final String GET_STATUS_MIDS_BY_IDS = "select id, mid from $db$.status_base_$tsf$ where id in";
	private static final String GET_STATUS_ID_BY_MID = "select id from $db$.mid_id_$tsf$ where mid=?";
	private static final String GET_STATUS_IDS_BY_MIDS = "select id, mid from $db$.mid_id_$tsf$ where mid in";
	private static final String GET_STATUS_APPROACH_MID_BY_ID_ASC= "select mid from $db$.status_base_$tsf$ where id >= ? order by id asc limit 1";
    private static final String GET_STATUS_APPROACH_MID_BY_ID_DESC= "select mid from $db$.status_base_$tsf$ where id <= ? order by id desc limit 1";
  
	
	/**
	 * Paged timeline reads: api_state<>? drops rows in the bound state, and limit ?, ? takes the
	 * offset and then the count; the two variants differ only in their sort key.
	 */
	private static final String GET_TIMELINE_IN_MONTH_WITH_FLAG_SHOW = "select status_id, flag, api_state from $db$.timeline_$tsf$ where uid=? and api_state<>? order by status_id desc limit ?, ?";
	private static final String GET_TIMELINE_IN_MONTH_ORDER_BY_TIME = 
			"select status_id, flag, api_state from $db$.timeline_$tsf$ where uid=? and api_state<>? order by created_at desc limit ?, ?";
	/**
	 * Cursor read: the api_state must match exactly and status_id may equal the cursor, so the
	 * cursor row itself is included.
	 */
	private static final String GET_TIMELINE_IN_MONTH_BY_CURSOR =   	"select status_id from $db$.timeline_$tsf$ where uid=? and api_state=? and status_id<=? order by status_id desc limit ?";
	private static final String GET_TIMELINE_COUNTER_BY_STATE = "select count(*) from $db$.timeline_$tsf$ where uid=? and api_state=?";
    private static final String GET_TIMELINE_COUNTER_CAN_SHOW = "select count(*) from $db$.timeline_$tsf$ where uid=? and api_state<>?";
    private static final String GET_TIMELINE_COUNTER_ALL = "select count(*) from $db$.timeline_$tsf$ where uid=?";
    /**
     * Counts visible rows newer than a status, which equals its zero-based position in a
     * status_id-descending listing.
     */
    private static final String GET_STATUS_POS_IN_TL = "select count(*) from $db$.timeline_$tsf$ where uid=? and api_state<>? and status_id>?";
	
	private static final String GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_SHOW = "select status_id, flag, api_state from $db$.timeline_$tsf$ where uid=? and api_state<>? order by status_id desc";
	private static final String GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_SHOW_BY_TIME = 
			"select status_id, flag, api_state from $db$.timeline_$tsf$ where uid=? and api_state<>? order by created_at desc";
	private static final String GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_ALL = "select status_id, flag, api_state from $db$.timeline_$tsf$ where uid=? order by status_id desc limit ?,?";
	private static final String GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_ALL_BY_TIME = "select status_id, flag, api_state from $db$.timeline_$tsf$ where uid=? order by status_id desc limit ?,?";
	private static final String GET_EXT_TIMELINE_SI = "select stat_date, min_status_id, count, type from $db$.ext_timeline_si_$tsf$ where uid=? and type =? order by stat_date desc limit ?";
	private static final String GET_EXT_MENTION_SI = "select stat_date, min_status_id, count, type from $db$.ext_mention_si_$tsf$ where uid=? and type =? order by stat_date desc limit ?";
	private static final String GET_TIMELINE_ALL_IN_MONTH = "select * from $db$.timeline_$tsf$ where uid=? and api_state<>? order by status_id desc";
	private static final String GET_TIMELINE_SI = "select stat_date, min_status_id, count, self_count from $db$.timeline_si_$tsf$ where uid=? order by stat_date desc limit ?"; 	
	private static final String GET_TIMELINE_SHOW_ALL_IN_MONTH = "select * from $db$.timeline_$tsf$ where uid=? order by status_id desc";
	
	/**
	 * $type_cl$ is replaced with the output of getMentionTypeSelClause, either an extra "and ..."
	 * predicate or no filter, placed before the order by.
	 */
	private static final String GET_MENTIONS_IN_MONTH = "select status_id from $db$.mention_$tsf$ where uid=? and api_state=? $type_cl$ order by status_id desc limit ?,?";
	/**
	 * Unlike the timeline cursor, this mention cursor is exclusive (status_id<?).
	 */
	private static final String GET_MENTIONS_IN_MONTH_BY_CURSOR = "select status_id from $db$.mention_$tsf$ where uid=? and api_state=? and status_id<? $type_cl$ order by status_id desc limit ?";
	private static final String GET_MENTIONS_ALL_IN_MONTH = "select status_id from $db$.mention_$tsf$ where uid=? and api_state=? $type_cl$ order by status_id desc";
	private static final String GET_MENTION_SI = "select stat_date, min_status_id, count, count_by_friend, count_by_original, count_by_fri_ori from $db$.mention_si_$tsf$ where uid=? order by stat_date desc limit ?";
	private static final String GET_MENTION_POS = "select count(*) from $db$.mention_$tsf$ where uid=? and api_state=? and status_id>? $type_cl$";
	
	/**
	 * Uses a fixed database and table with no placeholders, run on the default template.
	 */
	private static final String LOAD_MONITOR_UIDS = "select uid from mblog.monitor_user";
	
	
	private static final String SAVE_REPOST = "insert into $db$.repost (id, uid, source_id, created_at) values(?, ?, ?, now())";
	private static final String SAVE_FEATURE_VALUE_BY_ID = "insert into $db$.feature_value_by_id (id, uid, feature_value) values(?, ?, ?)";
	/**
	 * $id_limit$ receives the optional id range built in getRepostIds, and limit ?,? then pages
	 * the newest-first ids.
	 */
	private static final String GET_REPOST_LIST = "select id from $db$.repost where source_id=? $id_limit$ order by id desc limit ?,?;";
	private static final String GET_REPOST_COUNTER = "select count(id) from $db$.repost where source_id = ?";

   	
    private static final String GET_ID_FROM_FEATURE_BY_UID = "select id, feature_value from $db$.feature_value where uid=? order by id desc limit ?,?";
    private static final String GET_FEATURE_VALUE_ID_HASH_BY_IDS = "select id,feature_value from $db$.feature_value_by_id where id in ";
    private static final String GET_FEATURE_VALUE_ID_HASH_BY_ID = "select feature_value from $db$.feature_value_by_id where id=? ";
    
    private static final String DELETE_FEATURE = "delete from $db$.feature_value where id=? and uid=?";
    private static final String DELETE_FEATURE_HASH_BY_ID = "delete from $db$.feature_value_by_id where id=?";
    
    private static final String DELETE_REPOST = "delete from $db$.repost where id=? and source_id=?";
    
    private static final String DELETE_STATUS_BASE = "delete from $db$.status_base_$tsf$ where id=?";
    private static final String DELETE_STATUS_MID = "delete from $db$.mid_id_$tsf$ where mid=?";
	private static final String DELETE_CONTENT = "delete from $db$.status where id=?";
	private static final String DELETE_TIMELINE = "delete from $db$.timeline_$tsf$  where uid=? and status_id=?";
	private static final String DELETE_MENTION = "delete from $db$.mention_$tsf$ where uid=? and status_id=?";
   
	
	/**
	 * Names of the UseTimeStasticsMonitor instances: timeline and mention writes are timed under
	 * db_timeline, index and counter writes under db_status_si, and content writes under
	 * db_content.
	 */
	private static final String STAT_STATUS_TIMELINE = "db_timeline";
	private static final String STAT_STATUS_SI = "db_status_si";
	private static final String STAT_STATUS_FEATURE = "db_feature";	
	private static final String STAT_STATUS_REPOST = "db_repost";
	private static final String STAT_STATUS_CONTENT = "db_content";
	
	/**
	 * Resolves database names and JdbcTemplates for the content, feature, repost, index, timeline
	 * and default databases. Every method that runs SQL reaches it, directly or through getIdxJt,
	 * getTimelineJt, getFeatureJt or getRepostJt, so it must be injected before first use.
	 */
	private MblogClusterDaoSupporter clusterDaoSupporter;
	
	
	/**
	 * Shards by the status id, so the id-to-mid row lands in the table that getMidById and
	 * deleteBase later compute from the same id. A duplicate key is logged and yields false; any
	 * other DataAccessException propagates before dbMonitor.end, so no timing is recorded for that
	 * call.
	 */
	@Override
	public boolean saveStatusBase(Status data) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_SI);
		LinkedList<Long> stamps = dbMonitor.start(null, false);
		
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(data.id);
		String sql = buildSqlForIdxTbl(SAVE_STATUS_BASE, shardHash);
		
		boolean result = false;
		try {
			result = getIdxJt(data.id, shardHash.getDbHash()).update(sql, data.id, data.mid) > 0;
		} catch (DataAccessException e) {
			if (DaoUtil.isDuplicateInsert(e)) {
				ApiLogger.info(new StringBuilder(128)
						.append("Duplicate insert status_base, id/mid=")
						.append(data.id).append("/").append(data.mid));
			} else {
				throw e;
			}
		}
		
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}

	/**
	 * Shards by the numeric mid instead of the status id, matching getIdByMid and deleteMid;
	 * Long.parseLong throws NumberFormatException for a mid that is not a decimal long. The
	 * template lookup is passed a fixed id constant instead of the status id.
	 */
	@Override
	public boolean saveMid(String mid, long statusId) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_SI);
        LinkedList<Long> stamps = dbMonitor.start(null, false);
		
        DaoUtil.ShardDbTblHash shardHash  = DaoUtil.getShardDbTblHash(Long.parseLong(mid));
		String sql = buildSqlForIdxTbl(SAVE_STATUS_MID, shardHash);
		
		boolean result = false;
		try{
			result =  getIdxJt(9223372036854775806L, shardHash.getDbHash()).update(sql, mid, statusId) > 0;
		}catch (DataAccessException e) {
			if (DaoUtil.isDuplicateInsert(e)) {
				ApiLogger.info(new StringBuilder(128)
						.append("Duplicate insert status_mid, id/mid=")
						.append(statusId).append("/").append(mid));
			}else{
				throw e;
			}
		}
		
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		
		return result;
	}

	/**
	 * The author's uid picks the database, and created_at picks the table and template. A later
	 * state update or delete for this status must pass the same author and created_at to reach
	 * this row. Duplicate inserts are logged and return false.
	 */
	@Override
	public boolean saveTimeline(Status data) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_TIMELINE);
        LinkedList<Long> stamps = dbMonitor.start(null, false);
		
        int dbHash = DaoUtil.getShardDbHash(data.author.id);
		String sql = buildSqlForTimelineTbl(SAVE_TIMELINE, dbHash, data.created_at);
		boolean result = false;
		
		try {
			result = getTimelineJt(dbHash, data.created_at).update(sql, data.author.id, data.id, data.flag, data.apiState, data.created_at) > 0; 
		} catch (DataAccessException e) {
			if(DaoUtil.isDuplicateInsert(e)){
				ApiLogger.info(new StringBuilder(128)
				.append("Duplicate insert status_timeline, id/mid=")
				.append(data.id).append("/").append(data.mid));
			}else {
				throw e;
			}
		}
		

		
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}

	/**
	 * The row is stored under the mentioned user's shard and the createdAt month;
	 * mentionType.value() becomes the type column that getMentionTypeSelClause later filters on,
	 * so mentionType must not be null.
	 */
	@Override
	public boolean saveMention(long statusId, long mentionedUid, byte apiState, Date createdAt, MentionType mentionType) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_TIMELINE);
		LinkedList<Long> stamps = dbMonitor.start(null, false);
		
		int dbHash = DaoUtil.getShardDbHash(mentionedUid);
		String sql = buildSqlForTimelineTbl(SAVE_MENTIONS, dbHash, createdAt);
		boolean result = false;
		try {
			result = getTimelineJt(dbHash, createdAt).update(sql, mentionedUid, statusId, apiState, mentionType.value()) > 0; 
		} catch (DataAccessException e) {
			if(DaoUtil.isDuplicateInsert(e)){
				ApiLogger.info(new StringBuilder(128)
				.append("Duplicate insert status_mention, id/mentionedUid=")
				.append(statusId).append("/").append(mentionedUid));
			}else {
				throw e;
			}
		}
		

		
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}

	/**
	 * Stores the status as toDBJson output in the content database chosen by status id. When
	 * SAVE_INVALID_CONTENT_AS_UNICODE is on and the driver rejects the text with an "Incorrect
	 * string value" message, the JSON is rewritten through DaoUtil.string2unicode and inserted
	 * once more; getRawStatus applies unicode2string on read, so both forms load. A failing retry
	 * is logged with the full JSON and rethrown.
	 */
	@Override
	public boolean saveContent(Status data) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_CONTENT);
		LinkedList<Long> stamps = dbMonitor.start(null, false);
		
		String sql = SAVE_CONTENT.replace("$db$", clusterDaoSupporter.getMblogContentDBName(data.id));
		JdbcTemplate contentJt = clusterDaoSupporter.getContentJt(data.id);
		boolean result = false;
		try {
			result = contentJt.update(sql, data.id, data.toDBJson()) > 0;
		} catch (DataAccessException e) {
			if (DaoUtil.isDuplicateInsert(e)) {
				ApiLogger.info(new StringBuilder(128)
						.append("Duplicate insert status_content, id/mid=")
						.append(data.id).append("/").append(data.mid));
			} else {
				String eMsg = e.getMessage();
				if (SAVE_INVALID_CONTENT_AS_UNICODE && eMsg != null && eMsg.indexOf("Incorrect string value") >= 0) {
					try {
						String dbJsonUnicode = DaoUtil.string2unicode(data.toDBJson());
						result = contentJt.update(sql, data.id, dbJsonUnicode) > 0;
					} catch (DataAccessException e1) {
						ApiLogger.error("Error: retry update content false, status:" + data.toDBJson(), e1);
						throw e1;
					}
				} else {
					throw e;
				}
			}
		}
		
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}

	/**
	 * Uses the same unicode fallback as saveContent, but for an update, so there is no duplicate
	 * case and every other error is rethrown. A status id with no row matches nothing and gives
	 * false without an error.
	 */
	@Override
	public boolean updateContent(Status data) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_CONTENT);
		LinkedList<Long> stamps = dbMonitor.start(null, false);
		
		String sql = UPDATE_CONTENT.replace("$db$", clusterDaoSupporter.getMblogContentDBName(data.id));
		JdbcTemplate contentJt = clusterDaoSupporter.getContentJt(data.id);
		boolean result = false;
		try {
			result = contentJt.update(sql, data.toDBJson(), data.id) > 0;
		} catch (DataAccessException e) {
			String eMsg = e.getMessage();
			if (SAVE_INVALID_CONTENT_AS_UNICODE && eMsg != null && eMsg.indexOf("Incorrect string value") >= 0) {
				try {
					String dbJsonUnicode = DaoUtil.string2unicode(data.toDBJson());
					
					result = contentJt.update(sql, dbJsonUnicode, data.id) > 0;
				} catch (DataAccessException e1) {
					ApiLogger.error("Error: retry update content false, status:" + data.toDBJson(), e1);
					throw e1;
				}
			} else {
				throw e;
			}
		}
		
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}

	/**
	 * Any exception from the update, not only a key clash, triggers deleteDuplicateTimelineId,
	 * which removes rows for the same uid and status whose state differs from data.apiState. The
	 * exception is swallowed and the method returns false in that case.
	 */
	@Override
	public boolean updateTimelineState(Status data) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_TIMELINE);
		LinkedList<Long> stamps = dbMonitor.start(null, false);
		
		int dbHash = DaoUtil.getShardDbHash(data.author.id);
		String sql = buildSqlForTimelineTbl(UPDATE_TIMELINE_STATE, dbHash, data.created_at);
		boolean result = false;
		try {
			result = getTimelineJt(dbHash, data.created_at).update(sql, data.apiState, data.flag, data.author.id, data.id) > 0;
		} catch (Exception e) {
			deleteDuplicateTimelineId(data);
			
			ApiLogger.info(
				new StringBuilder(64)
					.append("Del status duplicate ids,id/mid")
					.append(data.id).append("/").append(data.mid)
			);
		}
		
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}
	
	/**
	 * When both deltas are non-negative, the upsert seeds a new month row with the deltas and adds
	 * them to an existing one. Otherwise a new row is seeded with zeros and the deltas are added
	 * with a floor of zero, e.g. count 4 with incCount -1 becomes 3. If that statement throws,
	 * resetTimelineSI rebuilds the month from the timeline rows and false is returned.
	 */
	@Override
	public boolean updateTimelineSI(long uid, Date createdAt, long statusId,
			int selfIncCount, int incCount) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_SI);
		LinkedList<Long> stamps = dbMonitor.start(null, false);
		
		DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(uid);
		String sql = buildSqlForSiTbl(UPDATE_TIMELINE_SI, dbTblHash);
		JdbcTemplate jt = getSiJt(9223372036854775806L, dbTblHash.getDbHash());
		
		boolean result = false;
		if (selfIncCount >= 0 && incCount >= 0) {
			result = jt.update(sql, uid, DaoUtil.toStatMonth(createdAt), statusId, incCount, selfIncCount, incCount, selfIncCount) > 0;	
		} else {
			try {
				result = jt.update(sql, uid, DaoUtil.toStatMonth(createdAt), statusId, 0, 0, incCount, selfIncCount) > 0;	
			} catch(Exception e) {
				ApiLogger.warn(
					new StringBuilder(64)
						.append("in updateTimelineSI, uid=")
						.append(uid).append(",ctime=").append(createdAt)
						.append(", statusId=").append(statusId)
						.append(", selfInc=").append(selfIncCount)
						.append(",incC=").append(incCount)
						.append(", selfCount/count=0")
				);
				// resetTimelineSI calls back into this method with a recounted, non-negative value
				// in place of the negative delta, and it returns early when both deltas are
				// negative, so the nested call always takes the first branch and does not recurse
				// further.
				resetTimelineSI(uid, createdAt, statusId, selfIncCount, incCount);
			}
		}
		
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;		
	}
	
	/**
	 * Routes to the shared ext-counter writer with the timeline counter name.
	 */
	@Override
	public boolean updateExtTimelineSI(long uid, Date createdAt, long statusId,
			int type, int incCount) {
		return updateMonthExtSI(MonthTableExtSI.EXT_TIMELINE_SI, uid, createdAt, statusId, type, incCount);
	}

	/**
	 * Routes to the shared ext-counter writer with the mention counter name.
	 */
	@Override
	public boolean updateExtMentionSI(long uid, Date createdAt, long statusId,
			int type, int incCount) {
		return updateMonthExtSI(MonthTableExtSI.EXT_MENTION_SI, uid, createdAt, statusId, type, incCount);
	}
	
	/**
	 * extName must be EXT_TIMELINE_SI or EXT_MENTION_SI; any other name leaves sql null. When
	 * incCount is negative, 0 is inserted and the negative delta reduces an existing count.
	 */
	private boolean updateMonthExtSI(String extName, long uid, Date createdAt, long statusId,
			int type, int incCount){
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_SI);
		LinkedList<Long> stamps = dbMonitor.start(null, false);
		
		DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(uid);
		String sql = null;
		
		if ( extName.equals(MonthTableExtSI.EXT_TIMELINE_SI)) {
			sql = buildSqlForExtSiTbl(UPDATE_EXT_TIMELINE_SI, dbTblHash);
		}else if ( extName.equals(MonthTableExtSI.EXT_MENTION_SI) ) {
			sql = buildSqlForExtSiTbl(UPDATE_EXT_MENTION_SI, dbTblHash);
		}
		
		JdbcTemplate jt = getSiJt(9223372036854775806L, dbTblHash.getDbHash());
		
		boolean result = false;
		// Negative example: a stored count of 1 with incCount -3 becomes greatest(0, -2) = 0. In
		// the negative branch a thrown error is only logged and false is returned, with no
		// recount; errors in the non-negative branch propagate.
		if (incCount >= 0) {
			result = jt.update(sql, uid, DaoUtil.toStatMonth(createdAt), statusId, incCount, type, incCount) > 0;	
		} else {
			try {
				result = jt.update(sql, uid, DaoUtil.toStatMonth(createdAt), statusId, 0, type, incCount) > 0;	
			} catch(Exception e) {
				ApiLogger.warn(
					new StringBuilder(64)
						.append("in updateExtTimelineSI, uid=")
						.append(uid).append(",ctime=").append(createdAt)
						.append(", statusId=").append(statusId)
						.append(",incC=").append(incCount)
						.append(", type=").append(type)
				);
			}
		}
		
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;	
		
	}

	/**
	 * Called only after a failed negative timeline counter update. Example: with selfIncCount -1
	 * and incCount 0, the reset zeroes self_count alone, getStatusCounterFromTimeline counts the
	 * month's state-2 rows, say 5, and updateTimelineSI(..., 5, 0) adds 5 to the zeroed column,
	 * leaving self_count 5 and count unchanged. When only incCount is negative, state-3 rows are
	 * counted instead.
	 */
	private void resetTimelineSI(long uid, Date createdAt, long statusId,
			int selfIncCount, int incCount) {
		// With both deltas negative, the nested updateTimelineSI would again get a negative delta
		// and take the negative branch, so the method logs and stops without touching the row.
		if (selfIncCount < 0 && incCount < 0) {
			ApiLogger.error(new StringBuilder(64)
				.append("Error: selfIncCount/incCount are both 0, uid=")
				.append(uid).append(", statusId=").append(statusId)
				.append(", selfInc=").append(selfIncCount)
				.append(",incCount=").append(incCount)
			);
			return;
		}		
		// the recounted side is set to 0 first, so the recount replaces the stored value
		DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(uid);
		getSiJt(9223372036854775806L, dbTblHash.getDbHash()).update(buildSqlForSiTbl(RESET_TIMELINE_SI, dbTblHash),
				incCount < 0, selfIncCount < 0, uid, DaoUtil.toStatMonth(createdAt));
		if (selfIncCount < 0) {
			int selfCount = getStatusCounterFromTimeline(uid, createdAt, (byte) 2);
			updateTimelineSI(uid, createdAt, statusId, selfCount, incCount);
		} else if (incCount < 0){
			int showCount = getStatusCounterFromTimeline(uid, createdAt, (byte) 3);
			updateTimelineSI(uid, createdAt, statusId, selfIncCount, showCount);
		}		
	}

	/**
	 * Finds the mention row through the mentioned user's shard and the month of the status's
	 * created_at, and changes only api_state; errors propagate.
	 */
	@Override
	public boolean updateMentionState(Status data, long mentionedUid) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_TIMELINE);
		LinkedList<Long> stamps = dbMonitor.start(null, false);
		
		int dbHash = DaoUtil.getShardDbHash(mentionedUid);
		String sql = buildSqlForTimelineTbl(UPDATE_MENTION_STATE, dbHash, data.created_at);
		boolean result = getTimelineJt(dbHash, data.created_at).update(sql, data.apiState, mentionedUid, data.id) > 0;
		
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;		
	}

	/**
	 * Adding increments count plus the category counters the type implies: none adds only to
	 * count, each single-category type adds to its own column, and both_ori_fri adds 1 to all
	 * four. Any other type, including the close-friend types and null, throws
	 * InvalidDBAccessException before any write. Removal subtracts 1 from count alone, with zero
	 * deltas for the category columns; if that throws, resetMentionSI rebuilds the month and false
	 * is returned.
	 */
	@Override
	public boolean updateMentionSI(long mentionedUid, Date createdAt, long statusId,
			MentionType mentionType, boolean isAdd) throws InvalidDBAccessException {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_SI);
		LinkedList<Long> stamps = dbMonitor.start(null, false);
		/** 主键hash，与微博分库分表对应 */
		DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(mentionedUid);
		String sql = buildSqlForSiTbl(UPDATE_MENTION_SI, dbTblHash);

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
			originalInc = 1;
			friInc = 1;
		} else if (MentionType.none != mentionType) {
			throw new InvalidDBAccessException(new StringBuilder(64)
				.append("Bad mentionType=")
				.append(mentionType)
				.append(",statusId=").append(statusId)
				.append(",mentionUid=").append(mentionedUid)
				.append(",isAdd=").append(isAdd)
			);
		}
		
		boolean result = false;
		JdbcTemplate jt = getSiJt(9223372036854775806L, dbTblHash.getDbHash());
		if (isAdd) {
			result = jt.update(sql, mentionedUid, DaoUtil.toStatMonth(createdAt), statusId, countInc, friInc, originalInc, friAndOriInc,
			countInc, friInc, originalInc, friAndOriInc) > 0;
		} else {
			try {
				countInc = -1 * countInc;
			originalInc = 0;
			friInc = 0;
			friAndOriInc = 0;
			result = jt.update(sql, mentionedUid, DaoUtil.toStatMonth(createdAt), statusId, 0, 0, 0, 0,
					countInc, friInc, originalInc, friAndOriInc) > 0;
			} catch (Exception e) {
				ApiLogger.warn(new StringBuilder(64)
					.append("when updateMentionSI,mentionUid:")
					.append(mentionedUid)
					.append(",cdate:").append(createdAt)
					.append(",statusId=").append(statusId)
					.append(",mentionType=").append(mentionType)
					.append(",isAdd=").append(isAdd)
					.append(", count_db=0")
				);
				resetMentionSI(mentionedUid, createdAt, statusId);					
				return false;
			}
		}
		
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}

	/**
	 * Counts every mention row of the month in state 3 with no type filter, because all_for_query
	 * falls to the default case of getMentionTypeSelClause. The upsert adds that total to count
	 * and zero to each category counter, so the category counters keep their stored values; a
	 * missing month row starts from zeros, e.g. 7 mention rows give count 7.
	 */
	private boolean resetMentionSI(long mentionedUid, Date createdAt,
			long statusId) {
		DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(mentionedUid);
		String sql = buildSqlForSiTbl(UPDATE_MENTION_SI, dbTblHash);
		List<Long> ids = getMentionedStatusIdsAll(mentionedUid, createdAt, MentionType.all_for_query);
		
		int countInc = ((ids != null) ? ids.size() : 0);
		int originalInc = 0;
		int friInc = 0;
		int friAndOriInc = 0;
		
		JdbcTemplate jt = getSiJt(9223372036854775806L, dbTblHash.getDbHash());
		return  jt.update(sql, mentionedUid, DaoUtil.toStatMonth(createdAt), statusId, 0, 0, 0, 0,
				countInc, friInc, originalInc, friAndOriInc) > 0;
	}

	/**
	 * Ids for which UuidHelper.isUuidAfterUpdate holds are their own mid, so their string form is
	 * returned without a query. Other ids are looked up in the index shard of the id, and an
	 * absent row gives null.
	 */
	@Override
	public String getMidById(long id) {
		if(UuidHelper.isUuidAfterUpdate(id)){
			return String.valueOf(id);
		}
		
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(id);
		String sql = buildSqlForIdxTbl(GET_STATUS_MID_BY_ID, shardHash);		
		return (String) getIdxJt(id, shardHash.getDbHash()).query(sql,
				new Long[] { id }, new ResultSetExtractor() {
					@Override
					public Object extractData(ResultSet rs)
							throws SQLException, DataAccessException {
						return rs.next() ? rs.getString("mid") : null;
					}
				});
	}

	/**
	 * Groups the ids by shard database and table so that each group costs one IN query with one
	 * placeholder per id. Results are keyed by the id text plus keySuffix, e.g. id 42 and suffix
	 * "_m" give "42_m"; ids with no row are absent from the map. Calls taking over 200 ms are
	 * logged as slow.
	 */
	@Override
	public Map<String, String> getMidsByIds(long[] ids, String keySuffix) {
		Map<String,String> results = new HashMap<String,String>();
		long time1 = System.currentTimeMillis();
		
	    Map<ShardDbTblHash, Set<Long>> dbHashs = DaoUtil.getShardDbTblHashs(ids);
	    for(Map.Entry<ShardDbTblHash, Set<Long>> entry  :dbHashs.entrySet()){
	    	if (entry.getValue().size() == 0) {
                continue;
            }
	    	ShardDbTblHash shardHash = entry.getKey();
	    	Set<Long> sameTableId = entry.getValue();
	    	String sql = buildSqlForIdxTbl(GET_STATUS_MIDS_BY_IDS, shardHash);
            sql = DaoUtil.createMutiGetSql(sql, sameTableId.size());
            
            getIdxJt(9223372036854775806L, shardHash.getDbHash()).query(sql, sameTableId.toArray(), new RowMapper() {
            	public Object mapRow(ResultSet rs, int i) throws SQLException {
            		results.put(rs.getString("id") + keySuffix, rs.getString("mid"));
            		return null;
            	}
            });
	    }
	    long time2 = System.currentTimeMillis();
	    if(time2 - time1 > 200) {
	    	ApiLogger.warn(new StringBuilder(128)
	    		.append("statusDao.getMidsByIds too slow, t=")
	    		.append(time2-time1)
	    		.append(", ids.size:")
	    		.append(ids.length)
	    	);
	    }
		return results;
	}

	/**
	 * A mid that converts to a value below 1 yields null without a query, and mids that pass
	 * isUuidAfterUpdate are returned unchanged as the id. Otherwise the lookup uses the mid's own
	 * shard, the one saveMid wrote to, with the mid bound as a string.
	 */
	@Override
	public String getIdByMid(String mid) {
		long midLong = Util.convertLong(mid, 0);
		if(midLong < 1 ){
			return null;
		}
		if( UuidHelper.isUuidAfterUpdate(midLong) ){
			return mid;
		}
		
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(midLong);
		String sql = buildSqlForIdxTbl(GET_STATUS_ID_BY_MID, shardHash);

		return (String) getIdxJt(9223372036854775806L, shardHash.getDbHash()).query(sql,
				new String[] { mid }, new ResultSetExtractor() {
					public Object extractData(ResultSet rs)
							throws SQLException, DataAccessException {
						return rs.next() ? rs.getString("id") : null;
					}
				});
	}

	/**
	 * Mirrors getMidsByIds for the mid-to-id table: grouping uses the numeric form of each mid,
	 * while the IN parameters are bound as strings through DaoUtil.toStringArr. Keys are the row's
	 * mid text plus keySuffix and values are ids; the slow-call threshold here is 1000 ms.
	 */
	@Override
	public Map<String, String> getIdsByMids(String[] mids, String keySuffix) {
		final Map<String,String> results = new HashMap<String,String>();
		long time1 = System.currentTimeMillis();
		
		//很关键,这里必须取没有加农拿前缀的混合大整形数组
		long[] midsLong = ApiUtil.toRawLongArr(mids);
		Map<ShardDbTblHash, Set<Long>> dbHashs = DaoUtil.getShardDbTblHashs(midsLong);
		
		for(Map.Entry<ShardDbTblHash, Set<Long>> entry : dbHashs.entrySet()){
			if(entry.getValue().size() == 0 ) {
				continue;
			}
			ShardDbTblHash shardHash = entry.getKey();
			Set<Long> sameTableIds = entry.getValue();
	    	String sql = buildSqlForIdxTbl(GET_STATUS_IDS_BY_MIDS, shardHash);
            sql = DaoUtil.createMutiGetSql(sql, sameTableIds.size());
            
            getIdxJt(9223372036854775806L, shardHash.getDbHash()).query(sql, DaoUtil.toStringArr(sameTableIds), new RowMapper() {
            	public Object mapRow(ResultSet rs, int i) throws SQLException {
            		results.put(rs.getString("mid") + keySuffix, rs.getString("id"));
            		return null;
            	}
            });
	    }
	    long time2 = System.currentTimeMillis();
	    if(time2 - time1 > 1000) {
	    	ApiLogger.warn(new StringBuilder(64)
	    		.append("statusDao.getIdsByMids too slow, t=")
	    		.append(time2-time1)
	    		.append(", ids.size:")
	    		.append(mids.length)
	    	);
	    }
		return results;
	}

	/**
	 * The number from ApiUtil.nextInt(10000) serves only as a routing key: it selects one content
	 * database and template, and at most count of that database's newest ids below the fixed bound
	 * are returned, newest first. Ids from any other content database are never included.
	 */
	@Override
	public List<Long> getRandomLastestStatusIds(int count) {
	    long id = (long)ApiUtil.nextInt(10000);
		String sql = GET_LATEST_STATUS_IDS.replace("$db$", clusterDaoSupporter.getMblogContentDBName(id));
		final List<Long> ids = new ArrayList<Long>(count);
		clusterDaoSupporter.getContentJt(id).query(sql, new Object[]{count} ,new RowMapper(){
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				ids.add(rs.getLong("id"));
				return null;
			}
		});
		return ids;
	}

	/**
	 * Ids below 1 return null without a query. The content bytes are decoded, any unicode escaping
	 * left by the saveContent fallback is undone, and the JSON is parsed with returnDeleted passed
	 * through; the parsed status is given the requested id. A missing row or a null parse result
	 * gives null.
	 */
	@Override
	public Status getRawStatus(long id, final boolean returnDeleted) {
		if (id < 1) {
			ApiLogger.debug("found negative ig in getRawStatus, id=" + id);
			return null;
		}
		
		String sql = GET_CONTENT.replace("$db$", clusterDaoSupporter.getMblogContentDBName(id));
        Status status = (Status) clusterDaoSupporter.getContentJt(id).query(sql, new Long [] {id}, new ResultSetExtractor(){
			@Override
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				if(rs.next()){
					String content = Util.toStr(rs.getBytes("content"));
					content = DaoUtil.unicode2string(content);
					Status s = Status.parseJson(content, returnDeleted);
					if(s != null){
						s.id = id;
						return s;
					}
				}
				return null;
			}
        });
		
		return status;
	}

	/**
	 * Groups ids first by template and then by the integer key that names the content database,
	 * and submits one IN query per group through StatusDaoHelper as a future. Every query is
	 * submitted before any result is read. Results are appended group by group, so their order
	 * need not follow statusIds, and ids with no row are simply absent.
	 */
	@Override
	public List<Status> getRawStatuses(final long[] statusIds) {
		Map<JdbcTemplate, Map<Integer, List<Long>>> jts = clusterDaoSupporter.getContentJtsByIds(statusIds);
		List<Status> statuses = new ArrayList<Status>(statusIds.length);
        List<Future<List<Status>>> futures = new ArrayList<Future<List<Status>>>(statusIds.length/2 + 1);
		for (Entry<JdbcTemplate, Map<Integer, List<Long>>> entry : jts.entrySet()) {
			if (entry.getValue().size() == 0) {
				continue;
			}
			
			for(Entry<Integer, List<Long>> idsInSameId : entry.getValue().entrySet()){
				String sql = DaoUtil.createMutiGetSql(GET_CONTENTS.replace("$db$", clusterDaoSupporter.getMblogContentDBName(idsInSameId.getKey())), idsInSameId.getValue().size());
				Future<List<Status>> future = StatusDaoHelper.getStatusesQueryFuture(entry.getKey(), sql, idsInSameId.getValue().toArray());
				futures.add(future);
			}
		}
		
		for (Future<List<Status>> future : futures) {
			List<Status> ss = StatusDaoHelper.getStatusesFromFuture(future);
			if(ss!=null && ss.size()>0){
				statuses.addAll(ss);
			}
		}
		
		return statuses;
	}

	/**
	 * Counts the month's rows in exactly the given state; resetTimelineSI uses state 2 for
	 * self_count and state 3 for count.
	 */
	@Override
	public int getStatusCounterFromTimeline(long uid, Date time, byte apiState) {
		int dbHash = DaoUtil.getShardDbHash(uid);
		String sql = buildSqlForTimelineTbl(GET_TIMELINE_COUNTER_BY_STATE, dbHash, time);
		return getTimelineJt(dbHash, time).queryForInt(sql, new Object[]{uid, apiState});
	}

	/**
	 * Counts the month's rows in any state except 1, the same filter the paged timeline reads use.
	 */
	@Override
    public int getStatusCounterFromTimeline(long uid, Date time) {
        int dbHash = DaoUtil.getShardDbHash(uid);
        String sql = buildSqlForTimelineTbl(GET_TIMELINE_COUNTER_CAN_SHOW, dbHash, time);
        return getTimelineJt(dbHash, time).queryForInt(sql, new Object[]{uid, (byte) 1});
    }

    /**
     * Counts every row of the month for the uid, whatever its state.
     */
    @Override
    public int getAllStatusCounterFromTimeLine(long uid, Date time) {
        int dbHash = DaoUtil.getShardDbHash(uid);
        String sql = buildSqlForTimelineTbl(GET_TIMELINE_COUNTER_ALL, dbHash, time);
        return getTimelineJt(dbHash, time).queryForInt(sql, new Object[]{uid});
    }

	/**
	 * Example: month rows 9, 7 and 5, none in state 1, with compareStatusId 5 give 2, its
	 * zero-based index in status_id-descending order. The compared status does not have to exist.
	 */
	@Override
	public int getStatusPosInTl(long uid, Date time, long compareStatusId){
		int dbHash = DaoUtil.getShardDbHash(uid);
		String sql = buildSqlForTimelineTbl(GET_STATUS_POS_IN_TL, dbHash, time);
	    return getTimelineJt(dbHash, time).queryForInt(sql, new Object[]{uid, (byte) 1, compareStatusId});
	}
	

	/**
	 * Pages one month's rows for uid outside state 1, sorted by status_id or by created_at, with
	 * offsetInMonth and count passed straight into limit. Rows in state 2 get the POSITION_SELF
	 * feature marked in their flag, so callers see that marker without reading api_state.
	 */
	@Override
	public List<IdFlag> getTimelineWithFlag(long uid, Date time, int offsetInMonth,
			int count, boolean orderById) {
		final List<IdFlag> idFlags = new ArrayList<IdFlag>();
		
		int dbHash = DaoUtil.getShardDbHash(uid);
		String sql = (orderById)?GET_TIMELINE_IN_MONTH_WITH_FLAG_SHOW : GET_TIMELINE_IN_MONTH_ORDER_BY_TIME;
		sql = buildSqlForTimelineTbl(sql, dbHash, time);
		getTimelineJt(dbHash, time).query(sql, new Object [] {uid, (byte) 1, offsetInMonth, count}, new RowMapper(){
			public Object mapRow(ResultSet rs, int id) throws SQLException {
				long statusId = rs.getLong("status_id");
				long sflag = rs.getLong("flag");
				byte apiState = rs.getByte("api_state");
				if (apiState == 2) {
					sflag = StatusFlagUtil.markFeature(sflag, FeaturePosition.POSITION_SELF);
				}
				idFlags.add(new IdFlag(statusId, sflag));
				return null;
			}
        });
		return idFlags;
	}
	
    /**
     * Uses the same state filter, flag marking and sort choice as getTimelineWithFlag but without
     * paging, so the whole month for uid is loaded into memory.
     */
    @Override
    public List<IdFlag> getTimelineAllWithFlag(long uid, Date time, boolean orderById) {
        final List<IdFlag> idFlags = new ArrayList<IdFlag>();
        
        int dbHash = DaoUtil.getShardDbHash(uid);
        String sql = (orderById)?GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_SHOW : GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_SHOW_BY_TIME;
        sql = buildSqlForTimelineTbl(sql, dbHash, time);
        getTimelineJt(dbHash, time).query(sql, new Object [] {uid, (byte) 1}, new RowMapper(){
            public Object mapRow(ResultSet rs, int id) throws SQLException {
                long statusId = rs.getLong("status_id");
                long sflag = rs.getLong("flag");
                byte apiState = rs.getByte("api_state");
                if (apiState == 2) {
                    sflag = StatusFlagUtil.markFeature(sflag, FeaturePosition.POSITION_SELF);
                }
                idFlags.add(new IdFlag(statusId, sflag));
                return null;
            }
        });
        return idFlags;
    }
    
    /**
     * Reads rows in every state, including state 1, newest status_id first, with offset and count
     * paging; state-2 rows get the POSITION_SELF mark as elsewhere.
     */
    @Override
    public List<IdFlag> getTimelineAllIncludeNotShowWithFlag(long uid, Date time, boolean orderById, int offset, int count) {
        final List<IdFlag> idFlags = new ArrayList<IdFlag>();
        
        int dbHash = DaoUtil.getShardDbHash(uid);
        String sql = (orderById)?GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_ALL : GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_ALL;
        sql = buildSqlForTimelineTbl(sql, dbHash, time);
        getTimelineJt(dbHash, time).query(sql, new Object [] {uid ,offset, count}, new RowMapper(){
            public Object mapRow(ResultSet rs, int id) throws SQLException {
                long statusId = rs.getLong("status_id");
                long sflag = rs.getLong("flag");
                byte apiState = rs.getByte("api_state");
                if (apiState == 2) {
                    sflag = StatusFlagUtil.markFeature(sflag, FeaturePosition.POSITION_SELF);
                }
                idFlags.add(new IdFlag(statusId, sflag));
                return null;
            }
        });
        return idFlags;
    }

	/**
	 * Reads up to count rows newest first at or below maxStatusId, then reverses them so ids come
	 * back oldest first. Example: rows 10, 8 and 6 with maxStatusId 9 and count 2 select 8 and 6
	 * and return [6, 8].
	 */
	@Override
	public List<Long> getTimelineByCursor(long uid, Date time, long maxStatusId, int count, byte apiState) {
		final List<Long> ids = new ArrayList<Long>();
		
		int dbHash = DaoUtil.getShardDbHash(uid);
		String sql = buildSqlForTimelineTbl(GET_TIMELINE_IN_MONTH_BY_CURSOR, dbHash, time);
		getTimelineJt(dbHash, time).query(sql, new Object [] {uid, apiState, maxStatusId, count}, new RowMapper(){
			public Object mapRow(ResultSet rs, int id) throws SQLException {
				ids.add(rs.getLong("status_id"));
				return null;
			}
		});
		Collections.reverse(ids);
		return ids;
	}

	/**
	 * A count below 1 falls back to 120 rows. Rows come newest month first, one per month, with
	 * uid stored as the shard key of each result.
	 */
	@Override
	public List<MonthTableWithSelfSI> getTimelineSI(final long uid, int count) {
		if (count < 1) {
			count = 120;
		}
		final List<MonthTableWithSelfSI> statCounters = new ArrayList<MonthTableWithSelfSI>();
		
		DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(uid);
		String sql = buildSqlForSiTbl(GET_TIMELINE_SI, dbTblHash);
		getSiJt(9223372036854775806L, dbTblHash.getDbHash()).query(sql, new Object[]{uid, count}, new RowMapper() {
			@Override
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
		return statCounters;
	}
	

	@Override
	public List<MonthTableExtSI> getExtTimelineSI(long uid, int count, int type) {
		return getMonthExtSI(MonthTableExtSI.EXT_TIMELINE_SI, uid,count, type);
	}

	@Override
	public List<MonthTableExtSI> getExtMentionSI(long uid, int count, int type) {
		return getMonthExtSI(MonthTableExtSI.EXT_MENTION_SI, uid,count, type);
	}

	/**
	 * As in updateMonthExtSI, only the two known counter names build SQL. Only rows of the
	 * requested type are read, newest month first, and a count below 1 falls back to 120; siName
	 * and type are copied into each result.
	 */
	private List<MonthTableExtSI> getMonthExtSI(final String siName, final long uid, int count, final int type) {
		if (count < 1) {
			count = 120;
		}
		final List<MonthTableExtSI> statCounters = new ArrayList<MonthTableExtSI>();
		
		DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(uid);
		
		String sql = null;
		if (siName.equals(MonthTableExtSI.EXT_TIMELINE_SI)) {
			sql = buildSqlForExtSiTbl(GET_EXT_TIMELINE_SI, dbTblHash);
		} else if (siName.equals(MonthTableExtSI.EXT_MENTION_SI)) {
			sql = buildSqlForExtSiTbl(GET_EXT_MENTION_SI, dbTblHash);
		}

		getSiJt(9223372036854775806L, dbTblHash.getDbHash()).query(sql, new Object[]{uid, type, count}, new RowMapper() {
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

	/**
	 * Reads state-3 mention rows newest first with offset and count paging, then reverses the page
	 * so ids come back oldest first. Example: rows 9, 7, 5 and 3 with offset 1 and count 2 select
	 * 7 and 5 and return [5, 7]. count must not be negative, because it also sizes the ArrayList.
	 */
	@Override
	public List<Long> getMentionedStatusIds(long uid, Date time, int offset, int count, MentionType mentionType) {
		int dbHash = DaoUtil.getShardDbHash(uid);
		String sql = buildSqlForTimelineTbl(GET_MENTIONS_IN_MONTH, dbHash, time);
		sql = sql.replace("$type_cl$", getMentionTypeSelClause(mentionType));
		final List<Long> mentionIds = new ArrayList<Long>(count);
		getTimelineJt(dbHash, time).query(sql, new Object [] {uid, (byte) 3, offset, count}, new RowMapper(){
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				mentionIds.add(rs.getLong("status_id"));
				return null;
			}
		});
		Collections.reverse(mentionIds);
		return mentionIds;
	}

	/**
	 * Counts state-3 mentions under the same type filter that are newer than statusId, which is
	 * the status's zero-based position in newest-first order.
	 */
	@Override
	public int getMentionedStatusPos(long uid, Date time, long statusId, MentionType mentionType){
		int dbHash = DaoUtil.getShardDbHash(uid);
		String sql = buildSqlForTimelineTbl(GET_MENTION_POS, dbHash, time);
		sql = sql.replace("$type_cl$", getMentionTypeSelClause(mentionType));
	    return getTimelineJt(dbHash, time).queryForInt(sql, new Object[]{uid, (byte) 3, statusId});
	}
	
	/**
	 * Loads the whole month of state-3 mentions with no paging, returned oldest first;
	 * resetMentionSI relies on its size as the recount.
	 */
	@Override
	public List<Long> getMentionedStatusIdsAll(long uid, Date time, MentionType mentionType) {
		int dbHash = DaoUtil.getShardDbHash(uid);
		String sql = buildSqlForTimelineTbl(GET_MENTIONS_ALL_IN_MONTH, dbHash, time);
		sql = sql.replace("$type_cl$", getMentionTypeSelClause(mentionType));
		
		final List<Long> mentionIds = new LinkedList<Long>();
		getTimelineJt(dbHash, time).query(sql, new Object [] {uid, (byte) 3}, new RowMapper(){
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				mentionIds.add(rs.getLong("status_id"));
				return null;
			}
		});
		Collections.reverse(mentionIds);
		return mentionIds;
	}

	/**
	 * The cursor is exclusive here, while getTimelineByCursor includes its cursor. Example: rows
	 * 9, 7 and 5 with maxStatusId 9 and count 2 select 7 and 5 and return [5, 7].
	 */
	@Override
	public List<Long> getMentionedStatusIdsByCursor(long uid, Date time, long maxStatusId, int count, MentionType mentionType) {
		int dbHash = DaoUtil.getShardDbHash(uid);
		String sql = buildSqlForTimelineTbl(GET_MENTIONS_IN_MONTH_BY_CURSOR, dbHash, time);
		sql = sql.replace("$type_cl$", getMentionTypeSelClause(mentionType));
		
		final List<Long> mentionIds = new LinkedList<Long>();
		getTimelineJt(dbHash, time).query(sql, new Object [] {uid, (byte) 3, maxStatusId, count}, new RowMapper(){
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				mentionIds.add(rs.getLong("status_id"));
				return null;
			}
		});
		Collections.reverse(mentionIds);
		return mentionIds;
	}

	/**
	 * A count below 1 falls back to 120 rows; months come newest first, each with all four mention
	 * counters.
	 */
	@Override
	public List<MonthTableMentionSI> getMentionSI(final long uid, int count) {
		if (count < 1) {
			count = 120;
		}
		final List<MonthTableMentionSI> statCounters = new LinkedList<MonthTableMentionSI>();;
		DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(uid);
		String sql = buildSqlForSiTbl(GET_MENTION_SI, dbTblHash);

		getSiJt(9223372036854775806L, dbTblHash.getDbHash()).query(sql, new Object[]{uid, count}, new RowMapper() {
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

    /**
     * 加载关注的动态主体
     * */
    @Override
    public Set<Long> loadMonitors() {
        // Collects the uids into a set, so duplicate rows collapse, and an empty table gives an
        // empty set.
        final Set<Long> uids = new HashSet<Long>();
        clusterDaoSupporter.getDefaultJt().query(LOAD_MONITOR_UIDS, new RowMapper() {
            @Override
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                uids.add(rs.getLong("uid"));
                return null;
            }
        });
        if(ApiLogger.isDebugEnabled()) {
        }
        return uids;
    }

	/**
	 * Index database names are "status_" followed by the hash, e.g. hash 3 gives "status_3";
	 * getSiDbName returns the same name, so the counter tables live in the index databases.
	 */
	public String getIdxDbName(int dbHash) {
		return "status_" + dbHash;
	}
	
	public String getIdxExDbName(int dbHash){
		return "status_filter_" + dbHash;
	}

	/**
	 * Every index and counter template comes through here with the status type; several callers
	 * pass a fixed id constant instead of a real id.
	 */
	public JdbcTemplate getIdxJt(long id, int dbHash) {
		return clusterDaoSupporter.getShardIdxJt(BaseStatus.Type.status, id, dbHash);
	}

	public String getTimelineDbName(int dbHash) {
		return "status_timeline_" + dbHash;
	}

	/**
	 * The date that picks the template must be the same one used to build the SQL through
	 * buildSqlForTimelineTbl, and every caller in this class passes one value to both.
	 */
	public JdbcTemplate getTimelineJt(int dbHash, Date queryDate) {
		return clusterDaoSupporter.getShardTimelineJt(BaseStatus.Type.status, dbHash, queryDate);
	}

	/**
	 * Both ext accessors always throw IllegalArgumentException; the ext counters in this class go
	 * through getSiJt and buildSqlForExtSiTbl instead.
	 */
	public String getExtDbName(int dbHash) {
		throw new IllegalArgumentException("暂时不支持该方法 getExtDbName!");
	}

	public JdbcTemplate getExtJt(long id, int dbHash) {
		throw new IllegalArgumentException("暂时不支持该方法 getExtJt!");
	}

	/**
	 * Deletes from feature_value and routes by uid, while deleteFeatureHashById works on
	 * feature_value_by_id and routes by status id, because the two tables are sharded by different
	 * keys.
	 */
	@Override
	public boolean deleteFeatureHashByUid(long statusId, long uid) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_FEATURE);
        LinkedList<Long> stamps = dbMonitor.start(null, false);		
        
        String  sql = DELETE_FEATURE.replace("$db$", clusterDaoSupporter.getFeatureDBName(uid));
		boolean result = getFeatureJt(uid).update(sql, new Object[]{statusId, uid}) > 0;
		
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}

	@Override
	public boolean deleteFeatureHashById(long statusId) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_FEATURE);
        LinkedList<Long> stamps = dbMonitor.start(null, false);		

        String  sql = DELETE_FEATURE_HASH_BY_ID.replace("$db$", clusterDaoSupporter.getFeatureDBName(statusId));
		boolean result = getFeatureJt(statusId).update(sql, statusId) > 0;
		
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}
	
	/**
	 * Pages are numbered from 1: page 3 with count 20 gives offset 40. No clamp is applied here,
	 * unlike getRepostIds. Each result pairs an id with its feature_value as the flag, newest id
	 * first.
	 */
	@Override
	public List<IdFlag> getIdFromFeatureByUid(long uid, int count, int page) {
		  String sql = GET_ID_FROM_FEATURE_BY_UID.replace("$db$", clusterDaoSupporter.getFeatureDBName(uid));
		  int start = (page - 1) * count;
	      Object [] params = new Object[] {uid, start, count};
	      final List<IdFlag> idFlags = new ArrayList<IdFlag>();
	      getFeatureJt(uid).query(sql, params, new RowMapper(){
				public Object mapRow(ResultSet rs, int id) throws SQLException {
					long statusId = rs.getLong("id");
					long sflag = rs.getLong("feature_value");
					idFlags.add(new IdFlag(statusId, sflag));
					return null;
				}
	        });
			return idFlags;
	}
	

	/**
	 * Loads every row of the month in any state as Status objects with only id, flag, uid_db,
	 * apiState and created_at taken from the row; state-2 rows get the POSITION_SELF mark like the
	 * IdFlag readers.
	 */
	@Override
	public List<Status> getTimelineShowAll(long uid, Date time) {
		final List<Status> statuses = new ArrayList<Status>();
		
		int dbHash = DaoUtil.getShardDbHash(uid);
		String sql = GET_TIMELINE_SHOW_ALL_IN_MONTH;
		sql = buildSqlForTimelineTbl(sql, dbHash, time);
		getTimelineJt(dbHash, time).query(sql, new Object[]{uid}, new RowMapper() {
					public Object mapRow(ResultSet rs, int id) throws SQLException {
						long statusId = rs.getLong("status_id");
						long sflag = rs.getLong("flag");
						long uid_db = rs.getLong("uid");
						Date created_at = rs.getTimestamp("created_at");
						byte apiState = rs.getByte("api_state");
						if (apiState == 2) {
							sflag = StatusFlagUtil.markFeature(sflag,
									FeaturePosition.POSITION_SELF);
						}
						Status status = new Status();
						status.id = statusId;
						status.flag = sflag;
						status.uid_db = uid_db;
						status.apiState = apiState;
						status.created_at = created_at;
						statuses.add(status);
						return null;
					}
				});
		return statuses;
	
	}
	
	/**
	 * Uses the same row-to-Status mapping as getTimelineShowAll, but rows in state 1 are excluded.
	 */
	@Override
	public List<Status> getTimelineAll(long uid, Date time) {
		final List<Status> statuses = new ArrayList<Status>();
		int dbHash = DaoUtil.getShardDbHash(uid);
		String sql = GET_TIMELINE_ALL_IN_MONTH;
		sql = buildSqlForTimelineTbl(sql, dbHash, time);
		getTimelineJt(dbHash, time).query(sql, new Object [] {uid, (byte) 1}, 
												new RowMapper(){
				            			      public Object mapRow(ResultSet rs, int id) throws SQLException {
				            				        long statusId = rs.getLong("status_id");
													long sflag = rs.getLong("flag");
													long uid_db = rs.getLong("uid");
													Date created_at = rs.getTimestamp("created_at");
													byte apiState = rs.getByte("api_state");
													if (apiState == 2) {
														sflag = StatusFlagUtil.markFeature(sflag, FeaturePosition.POSITION_SELF);
													}
													Status status = new Status();
													status.id = statusId;
													status.flag = sflag;
													status.uid_db = uid_db;
													status.apiState = apiState;
													status.created_at = created_at;
				            				        statuses.add(status);
				            					    return null;
				            					}
					      		}
		);
		return statuses;
	}
	
	/**
	 * Counts repost rows whose source_id is the status, in the repost database chosen by that
	 * status id.
	 */
	@Override
	public int getRTCountFromDb(long statusId) {
		String sql = GET_REPOST_COUNTER.replace("$db$", clusterDaoSupporter.getRepostDBName(statusId));
		return getRepostJt(statusId).queryForInt(sql, new Object[]{
				statusId
		});
	}
	
	/**
	 * Always returns 0 without running a query.
	 */
	@Override
	public int getUserRTCountFromDb(long uid) {
		return 0;
	}

	/**
	 * Groups ids by feature database name and submits one IN query per group as a future, then
	 * reads all futures and merges the maps built by StatusDaoHelper with keySuffix. The template
	 * for a group is looked up from its first id only, and a null map from a future is skipped.
	 */
	@Override
	public Map<String, String> getFeatureValuesByMblogIds(String[] ids, String keySuffix) {
        Map<String, Set<Long>> dbNameIdsMap = this.getFeatureValueDBMap(ids);  
        Map<String, String>  result = new HashMap<String, String>();        
        List<Future<Map<String, String>>> futures = new ArrayList<Future<Map<String, String>>>(dbNameIdsMap.size());
		for(Entry<String, Set<Long>> entry : dbNameIdsMap.entrySet()){
            if (entry.getValue().size() == 0) {
                continue;
            }
            String sql = GET_FEATURE_VALUE_ID_HASH_BY_IDS.replace("$db$", entry.getKey());
            sql = DaoUtil.createMutiGetSql(sql, entry.getValue().size());
            Object [] idsInSameDb = entry.getValue().toArray();
            JdbcTemplate jt = getFeatureJt(Long.valueOf(idsInSameDb[0].toString()));
            
            Future<Map<String, String>> future = StatusDaoHelper.getFlagsFuture(jt, sql ,idsInSameDb, keySuffix);
        	futures.add(future);
        }
		
		for (Future<Map<String, String>> future : futures) {
			Map<String, String> flags = StatusDaoHelper.getFlagsFromFuture(future);
			if(flags != null){
				result.putAll(flags);
			}
		}
		
        return result;	
	}

	/**
	 * Returns the stored feature_value for the id, or null when the id has no row.
	 */
	@Override
	public String getFeatureById(long id) {
        String sql = GET_FEATURE_VALUE_ID_HASH_BY_ID.replace("$db$", clusterDaoSupporter.getFeatureDBName(id));
        
        return getFeatureJt(id).query(sql, new Long[] {id}, new ResultSetExtractor<String>() {
			@Override
			public String extractData(ResultSet rs)
					throws SQLException, DataAccessException {
				if(rs.next()) {
					return rs.getString("feature_value");
				}
				return null;
			}
		 });		
	}

	/**
	 * Loads the ids through getRawStatuses, so statuses that are missing or fail to parse get no
	 * entry. Each key is the numeric id followed by keySuffix, e.g. id 12 with "_s" gives "12_s",
	 * and each value is the status's state as text. A null or empty converted array yields an
	 * empty map.
	 */
	@Override
	public Map<String, String> getStateFromIds(String[] ids, String keySuffix) {
		Map<String,String> idStateMap = new HashMap<String,String>();
    	long[] longIds = ApiUtil.toRawLongArr(ids); //很关键,这里必须取没有加农拿前缀的混合大整形数组
    	
    	if (longIds != null && longIds.length > 0) {
    		List<Status> statuses = getRawStatuses(longIds);
    		
    		if (statuses != null && statuses.size() > 0) {
    			for(Status status : statuses) {
    				idStateMap.put(String.valueOf(status.id + keySuffix), String.valueOf(status.state));
    			}
    		}
    	}
    	
		return idStateMap;
	}

	
	/**
	 * Groups ids by the feature database name the cluster supporter gives for each; the sets drop
	 * duplicate ids, so each id is queried once.
	 */
	private Map<String, Set<Long>> getFeatureValueDBMap(String[] idStrs) {
        Map<String, Set<Long>> result = new HashMap<String, Set<Long>>();
        long id = 0L;
        String dbName = null;
        Set<Long> idsInSameDb = null;
        for (String idStr : idStrs) {
        	id = Util.convertLong(idStr);
        	dbName = clusterDaoSupporter.getFeatureDBName(id);
            if (result.containsKey(dbName)) {
                idsInSameDb = result.get(dbName);
            } else {
                idsInSameDb = new HashSet<Long>();
                result.put(dbName, idsInSameDb);
            }
            idsInSameDb.add(id);
        }
        
        return result;
    }

	public String getSiDbName(int dbHash) {
		return getIdxDbName(dbHash);
	}

	/**
	 * Counter tables share the index databases, so this returns exactly what getIdxJt returns for
	 * the same arguments.
	 */
	public JdbcTemplate getSiJt(long id, int dbHash){
		return getIdxJt(id, dbHash);
	}

	/**
	 * Must be called before any method that runs SQL, since those methods dereference the
	 * supporter.
	 */
	public void setClusterDaoSupporter(
			MblogClusterDaoSupporter clusterDaoSupporter) {
		this.clusterDaoSupporter = clusterDaoSupporter;
	}

	public MblogClusterDaoSupporter getClusterDaoSupporter() {
		return clusterDaoSupporter;
	}
	

	
	/**
	 * A null type gives an empty clause and so no type filter. Each concrete stored type adds "
	 * and type=" with its value, and each *_for_query grouping adds an OR list of stored types,
	 * e.g. by_friend_for_query matches only_friend_without_original or both_ori_fri. Any other
	 * value, such as none or all_for_query, hits the default and yields just a space, again with
	 * no filter.
	 */
	private String getMentionTypeSelClause(MentionType mentionType) {
		if (mentionType == null) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder(32);
		
		switch(mentionType) {
		case only_friend_without_original:
		case only_original_without_friend:
		case both_ori_fri:
		case only_close_friend_without_origial:
		case both_ori_close_friend:
			sb.append(" and type=").append(mentionType.value());
			break;
		case by_friend_for_query:
			sb.append(" and (type=")
				.append(MentionType.only_friend_without_original.value())
				.append(" or type=")
				.append(MentionType.both_ori_fri.value()).append(") ");			
			break;
		case by_original_for_query:
			sb.append(" and (type=")
				.append(MentionType.only_original_without_friend.value())
				.append(" or type=")
				.append(MentionType.both_ori_fri.value()).append(" or type=")
				.append(MentionType.both_ori_close_friend.value())
				.append(") ");			
			break;
		case by_closeFriend_for_query:
			sb.append(" and (type=")
				.append(MentionType.only_close_friend_without_origial.value())
				.append(" or type=")
				.append(MentionType.both_ori_close_friend.value()).append(") ");		
			break;	
		default:
			break;
		}
		
		// The trailing space keeps the clause apart from the order by that follows $type_cl$ in
		// every mention template.
		return sb.append(" ").toString();
	}

	
	public JdbcTemplate getFeatureJt(long id) {
		return clusterDaoSupporter.getFeatureJt(id);
	}
	
	public JdbcTemplate getRepostJt(long id) {
		return clusterDaoSupporter.getRepostJt(id);
	}
	
	/**
	 * A page below 1 is raised to 1, and start = (page - 1) * count. The range predicate and its
	 * parameter array are chosen together so placeholders and values stay aligned: sinceId 100
	 * with maxId 0 gives " and id>?" and parameters {pk, 100, start, count}. sinceId is exclusive
	 * and maxId inclusive.
	 */
	private long[] getRepostIds(final long pk, String baseSql, long sinceId,
			long maxId, int count, int page) {
				if (page <= 0) {
		            page = 1;
		        }
				
				String idLimit = null;
				Object[] params = null;
				int start = (page - 1) * count;
				
				if (sinceId > 0 && maxId > 0) {
		            idLimit = " and id>? and id<=?";
		            params = new Object[] { pk, sinceId, maxId, start, count };
		        } else if (sinceId > 0) {
		            idLimit = " and id>?";
		            params = new Object[] { pk, sinceId, start, count };
		        } else if (maxId > 0) {
		            idLimit = " and id<=?";
		            params = new Object[] { pk, maxId, start, count };
		        } else {
		            idLimit = "";
		            params = new Object[] { pk, start, count };
		        }
				
				String sql = baseSql.replace("$id_limit$", idLimit).replace("$db$", clusterDaoSupporter.getRepostDBName(pk));
				if (ApiLogger.isDebugEnabled()) {
					ApiLogger.debug(new StringBuilder(128).append("[getRepostIds]sql:").append(sql)
							.append("\tid:").append(pk).append("\tsinceId:").append(sinceId)
							.append("\tmaxId:").append(maxId).append("\tcount:").append(count)
							.append("\tpage:").append(page));
				}

				// 获取结果
				final long[] ids = new long[count];
				// A one-element array lets the anonymous RowMapper record the row count, because
				// it can only capture effectively final locals; Spring's row index starts at 0, so
				// the last row's i + 1 is the total.
				final int[] totals = { 0 };
				getRepostJt(pk).query(sql, params, new RowMapper() {
					public Object mapRow(ResultSet rs, int i) throws SQLException {
						ids[i] = rs.getLong("id");
						// rowcount可能小于count
						totals[0] = i + 1;
						return null;
					}
				});

				int total = totals[0];
				long[] results = new long[total];

				if (total > 0) {
					// 截取前total个元素，需要根据total来确定
					System.arraycopy(ids, 0, results, 0, total);
				}
				return results;

			}
	
	/**
	 * Runs in the same author shard and created_at month as the failed state update, keeping only
	 * the row whose api_state equals data.apiState.
	 */
	private boolean deleteDuplicateTimelineId(Status data) {
		UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_TIMELINE);
		LinkedList<Long> stamps = dbMonitor.start(null, false);
		
		int dbHash = DaoUtil.getShardDbHash(data.author.id);
		String sql = buildSqlForTimelineTbl(DELETE_DUPLICATE_TIMELINE_ID, dbHash, data.created_at);
		boolean result = getTimelineJt(dbHash, data.created_at).update(sql, data.author.id, data.id, data.apiState) > 0;
		
		dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
		return result;
	}


	/**
	 * Routes by the status id, the same key saveStatusBase used, so the row written there is the
	 * one deleted.
	 */
	@Override
	public boolean deleteBase(long statusId) {
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(statusId);
		String sql = buildSqlForIdxTbl(DELETE_STATUS_BASE, shardHash);
		
		return getIdxJt(statusId, shardHash.getDbHash()).update(sql, statusId) > 0;
	}


	/**
	 * Routes and deletes by the mid, as saveMid stored it; Long.parseLong throws
	 * NumberFormatException for a mid that is not a decimal long.
	 */
	@Override
	public boolean deleteMid(String mid, long statusId) {
		DaoUtil.ShardDbTblHash shardHash  = DaoUtil.getShardDbTblHash(Long.parseLong(mid));
		String sql = buildSqlForIdxTbl(DELETE_STATUS_MID, shardHash);
		
		return getIdxJt(9223372036854775806L, shardHash.getDbHash()).update(sql, mid) > 0;
	}
	

	/**
	 * The content database and template are both chosen from the status id, matching saveContent.
	 */
	@Override
	public boolean deleteContent(long statusId) {
		String sql = DELETE_CONTENT.replace("$db$", getClusterDaoSupporter().getMblogContentDBName(statusId));
		return getClusterDaoSupporter().getContentJt(statusId).update(sql, statusId) > 0;
	}



	/**
	 * author.id and created_at must equal the values used by saveTimeline, or the statement
	 * targets another shard or month and deletes nothing.
	 */
	@Override
	public boolean deleteTimeline(Status status) {
		int dbHash = DaoUtil.getShardDbHash(status.author.id);
		String sql = buildSqlForTimelineTbl(DELETE_TIMELINE, dbHash, status.created_at);
		
		return getTimelineJt(dbHash, status.created_at).update(sql, status.author.id, status.id) > 0;
	}
	
	/**
	 * The mentioned uid and createdAt must match saveMention's arguments to reach the same month
	 * table.
	 */
	@Override
	public boolean deleteMention(long mentionedUid, long statusId, Date createdAt) {
		int dbHash = DaoUtil.getShardDbHash(mentionedUid);
		String sql = buildSqlForTimelineTbl(DELETE_MENTION, dbHash, createdAt);
		
		boolean result = getTimelineJt(dbHash, createdAt).update(sql, mentionedUid, statusId) > 0;
		return result;
	}
	
	/**
	 * Looks only inside the id's own shard table: with isAsc it returns the mid of the smallest id
	 * at or above id, otherwise that of the largest id at or below it. Example: rows 100 and 200
	 * with id 150 give the mid of 200 ascending and of 100 descending. Uuid-style ids return
	 * themselves, and no matching row gives null.
	 */
	@Override
	public String getApproachMidById(final long id ,boolean isAsc) {
		if( UuidHelper.isUuidAfterUpdate(id) ){
			return String.valueOf(id);
		}
		
		DaoUtil.ShardDbTblHash  shardHash = DaoUtil.getShardDbTblHash(id);
		String sql = null;
		if(isAsc){
			sql = buildSqlForIdxTbl(GET_STATUS_APPROACH_MID_BY_ID_ASC, shardHash);	
		}else{
			sql = buildSqlForIdxTbl(GET_STATUS_APPROACH_MID_BY_ID_DESC, shardHash);
		}
			
		return (String) getIdxJt(id, shardHash.getDbHash()).query(sql,
				new Long[] { id }, new ResultSetExtractor() {
					@Override
					public Object extractData(ResultSet rs)
							throws SQLException, DataAccessException {
						return rs.next() ? rs.getString("mid") : null;
					}
				});
	}
	public static void main(String[] args) {
		System.out.println("Sql:" + "test");
	}


	/**
	 * Always returns null without running a query.
	 */
	@Override
	public List<IdFlag> getFirstStatusWithFlag(long uid, Date time) {
		return null;
	}
}
