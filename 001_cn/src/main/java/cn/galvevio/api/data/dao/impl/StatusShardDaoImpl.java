/*
 * Reads and writes a status store split across many MySQL-syntax databases. It covers content rows
 * keyed by status id, id-to-mid and mid-to-id index tables, per-user monthly timeline and mention
 * tables with their monthly counter (SI) tables, and feature and repost tables. Each method hashes
 * the status id, mid or user id (and, for timeline and mention tables, uses the creation date) to
 * pick a database, fills the $db$ and $tsf$ placeholders, and runs the SQL on the JdbcTemplate
 * chosen for that shard. Writes are timed by a monitor and treat duplicate-key inserts as a logged
 * no-op. Failed counter decrements fall back to recounting from the timeline or mention rows. The
 * clusterDaoSupporter field must be set through its setter before any call, since every template
 * and content, feature and repost database name comes from it.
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
 * 微博库Dao
 * <p>
 * Sql中使用$db$替换db name，$tsf$替换table shard后缀，然后使用对应的jt进行查询。
 * <p>
 * timeline写库包括: <br>
 * 1) 写timeline; <br>
 * 2) 写timeline_si（直接SQL计算）; <br>
 * 3) 写mention; <br>
 * 4) 写mention_si; <br>
 * 5) 写索引(status_base, mid_id); <br>
 * 6) 写content; <br>
 * <p>
 * timeline读库包括: <br>
 * 1) 读timeline; <br>
 * 2) 读timeline_si; <br>
 * 3) 读mention; <br>
 * 4) 读mention_si; <br>
 */
public class StatusShardDaoImpl extends BaseStatusDao implements StatusShardDao, FeedShardDao {

  /**
   * Index row keyed by status id; its table suffix comes from hashing the id, so saveStatusBase,
   * getMidById, getApproachMidById and deleteBase must all hash the same id to reach the same row.
   */
  private static final String SAVE_STATUS_BASE = "insert into $db$.status_base_$tsf$ (id, mid) values(?,?)";
  /**
   * Reverse index keyed by mid; its shard comes from hashing the numeric mid, which is why
   * saveMid, getIdByMid and deleteMid all turn the mid into a long before hashing.
   */
  private static final String SAVE_STATUS_MID = "insert into $db$.mid_id_$tsf$ (mid, id) values(?,?)";
  /**
   * The content table has no $tsf$ suffix; only the database name varies, and clusterDaoSupporter
   * chooses it from the status id.
   */
  private static final String SAVE_CONTENT = "insert into $db$.status (id, content) values(?, ?)";
  /**
   * One row per author and status. The read queries below exclude api_state 1 when they want rows
   * that can be shown, and they mark the flag of api_state 2 rows with the self feature position.
   */
  private static final String SAVE_TIMELINE = "insert into $db$.timeline_$tsf$ (uid, status_id, flag, api_state, created_at) values(?,?, ?,?,?)";
  /**
   * Rows are keyed by the mentioned user, not the author, and type stores MentionType.value(),
   * which getMentionTypeSelClause filters on when reading.
   */
  private static final String SAVE_MENTIONS = "insert into $db$.mention_$tsf$ (uid, status_id, api_state, type) values (?, ?, ?, ?)";

  private static final String UPDATE_TIMELINE_STATE = "update $db$.timeline_$tsf$ set api_state=?, flag=?  where uid=? and status_id=?";
  /**
   * Deletes the rows for this uid and status whose api_state differs from the given one; only
   * updateTimelineState calls it, after its update throws.
   */
  private static final String DELETE_DUPLICATE_TIMELINE_ID = "delete from $db$.timeline_$tsf$ where uid=? and status_id=? and api_state<>?";
  private static final String UPDATE_MENTION_STATE = "update $db$.mention_$tsf$ set api_state=? where uid=? and status_id=?";
  /**
   * Placeholders are uid, month, min status id, initial count, initial self count, then the two
   * deltas. greatest(0, ...) keeps each counter from going below zero: a stored count of 1 plus a
   * delta of -3 gives 0, not -2.
   */
  private static final String UPDATE_TIMELINE_SI =
      "insert into $db$.timeline_si_$tsf$ (uid, stat_date, min_status_id, count, self_count) values(?, ?, ?, ?, ?) " +
          "on duplicate key update count=greatest(0, count+?), self_count=greatest(0, self_count+?)";
  /**
   * Each if(?, 0, column) takes a boolean. True zeroes that column and false keeps it, so
   * resetTimelineSI can clear only the side it is about to recount.
   */
  private static final String RESET_TIMELINE_SI =
      "update $db$.timeline_si_$tsf$ set count=if(?, 0, count), self_count=if(?, 0, self_count) where uid=? and stat_date=?";

  /**
   * Same insert-or-add pattern as the timeline counter, but per type and with a single delta
   * placeholder at the end, clamped at zero.
   */
  private static final String UPDATE_EXT_TIMELINE_SI = "insert into $db$.ext_timeline_si_$tsf$ (uid, stat_date, min_status_id, count, type) values(?, ?, ?, ?, ?)"
      + " on duplicate key update count=greatest(0, count+?)";

  private static final String UPDATE_EXT_MENTION_SI = "insert into $db$.ext_mention_si_$tsf$ (uid, stat_date, min_status_id, count, type) values(?, ?, ?, ?, ?)"
      + " on duplicate key update count=greatest(0, count+?)";

  /**
   * Eleven placeholders: uid, month, min status id, the four initial values, then the four deltas
   * in the same column order, each clamped at zero.
   */
  private static final String UPDATE_MENTION_SI =
      "insert into $db$.mention_si_$tsf$ (uid, stat_date, min_status_id, count, count_by_friend, count_by_original, count_by_fri_ori) " +
          "values(?, ?, ?, ?, ?, ?, ?) on duplicate key update count=greatest(0, count+?), count_by_friend=greatest(0, count_by_friend+?), "
          +
          "count_by_original=greatest(0, count_by_original+?), count_by_fri_ori=greatest(0, count_by_fri_ori+?)";
  private static final String UPDATE_CONTENT = "update  $db$.status set content=? where id=?";

  /**
   * Reads the newest ids below the fixed bound from one content database; count is the only
   * placeholder and becomes the row limit.
   */
  private static final String GET_LATEST_STATUS_IDS = "select id from $db$.status where id < 4500000000000000 order by id desc limit ?";
  private static final String GET_CONTENT = "select id, content from $db$.status where id=?";
  /**
   * The IN list is left open here; DaoUtil.createMutiGetSql appends it for the number of ids in a
   * group. The same holds for the status_base and mid_id multi-get queries below.
   */
  private static final String GET_CONTENTS = "select id, content from $db$.status where id in ";
  private static final String GET_STATUS_MID_BY_ID = "select mid from $db$.status_base_$tsf$ where id=?";
  private static final String GET_STATUS_MIDS_BY_IDS = "select id, mid from $db$.status_base_$tsf$ where id in";
  private static final String GET_STATUS_ID_BY_MID = "select id from $db$.mid_id_$tsf$ where mid=?";
  private static final String GET_STATUS_IDS_BY_MIDS = "select id, mid from $db$.mid_id_$tsf$ where mid in";
  
  /**
   * Returns the mid of the nearest stored id at or above the given id (the next query looks at or
   * below it). Both search only the one table that the given id hashes to.
   */
  private static final String GET_STATUS_APPROACH_MID_BY_ID_ASC = "select mid from $db$.status_base_$tsf$ where id >= ? order by id asc limit 1";
  private static final String GET_STATUS_APPROACH_MID_BY_ID_DESC = "select mid from $db$.status_base_$tsf$ where id <= ? order by id desc limit 1";
  
  /**
   * Placeholders are uid, the excluded state, offset and count; the next query is the same but
   * orders by created_at.
   */
  private static final String GET_TIMELINE_IN_MONTH_WITH_FLAG_SHOW =
      "select status_id, flag, api_state from $db$.timeline_$tsf$ where uid=? and api_state<>? order by status_id desc limit ?, ?";
  private static final String GET_TIMELINE_IN_MONTH_ORDER_BY_TIME =
      "select status_id, flag, api_state from $db$.timeline_$tsf$ where uid=? and api_state<>? order by created_at desc limit ?, ?";
  /**
   * Cursor read is inclusive: the row whose status_id equals the cursor is returned again.
   */
  private static final String GET_TIMELINE_IN_MONTH_BY_CURSOR =
      "select status_id from $db$.timeline_$tsf$ where uid=? and api_state=? and status_id<=? order by status_id desc limit ?";
  private static final String GET_TIMELINE_COUNTER_BY_STATE = "select count(*) from $db$.timeline_$tsf$ where uid=? and api_state=?";
  private static final String GET_TIMELINE_COUNTER_CAN_SHOW = "select count(*) from $db$.timeline_$tsf$ where uid=? and api_state<>?";
  private static final String GET_TIMELINE_COUNTER_ALL = "select count(*) from $db$.timeline_$tsf$ where uid=?";
  /**
   * Counts showable rows newer than the given id, which is how many rows sort ahead of it in
   * descending order. Showable ids 50, 40, 30 with compare id 30 give 2.
   */
  private static final String GET_STATUS_POS_IN_TL = "select count(*) from $db$.timeline_$tsf$ where uid=? and api_state<>? and status_id>?";
  // profile查询
  private static final String GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_SHOW =
      "select status_id, flag, api_state from $db$.timeline_$tsf$ where uid=? and api_state<>? order by status_id desc";
  private static final String GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_SHOW_BY_TIME =
      "select status_id, flag, api_state from $db$.timeline_$tsf$ where uid=? and api_state<>? order by created_at desc";
  private static final String GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_ALL =
      "select status_id, flag, api_state from $db$.timeline_$tsf$ where uid=? order by status_id desc limit ?,?";
  private static final String GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_ALL_BY_TIME =
      "select status_id, flag, api_state from $db$.timeline_$tsf$ where uid=? order by status_id desc limit ?,?";

  private static final String GET_EXT_TIMELINE_SI =
      "select stat_date, min_status_id, count, type from $db$.ext_timeline_si_$tsf$ where uid=? and type =? order by stat_date desc limit ?";
  private static final String GET_EXT_MENTION_SI =
      "select stat_date, min_status_id, count, type from $db$.ext_mention_si_$tsf$ where uid=? and type =? order by stat_date desc limit ?";
  private static final String GET_TIMELINE_ALL_IN_MONTH =
      "select * from $db$.timeline_$tsf$ where uid=? and api_state<>? order by status_id desc";
  private static final String GET_TIMELINE_SI =
      "select stat_date, min_status_id, count, self_count from $db$.timeline_si_$tsf$ where uid=? order by stat_date desc limit ?";

  private static final String GET_TIMELINE_SHOW_ALL_IN_MONTH =
      "select * from $db$.timeline_$tsf$ where uid=? order by status_id desc";
  /**
   * $type_cl$ is replaced with the clause from getMentionTypeSelClause before the query runs;
   * every caller in this class passes state 3.
   */
  private static final String GET_MENTIONS_IN_MONTH =
      "select status_id from $db$.mention_$tsf$ where uid=? and api_state=? $type_cl$ order by status_id desc limit ?,?";
  /**
   * Unlike the timeline cursor, this one is exclusive: status_id must be strictly below the
   * cursor.
   */
  private static final String GET_MENTIONS_IN_MONTH_BY_CURSOR =
      "select status_id from $db$.mention_$tsf$ where uid=? and api_state=? and status_id<? $type_cl$ order by status_id desc limit ?";
  private static final String GET_MENTIONS_ALL_IN_MONTH =
      "select status_id from $db$.mention_$tsf$ where uid=? and api_state=? $type_cl$ order by status_id desc";
  private static final String GET_MENTION_SI =
      "select stat_date, min_status_id, count, count_by_friend, count_by_original, count_by_fri_ori "
          + "from $db$.mention_si_$tsf$ where uid=? order by stat_date desc limit ?";
  private static final String GET_MENTION_POS =
      "select count(*) from $db$.mention_$tsf$ where uid=? and api_state=? and status_id>? $type_cl$";

  /**
   * Fixed database name with no placeholders; loadMonitors runs it on the default template.
   */
  private static final String LOAD_MONITOR_UIDS = "select uid from mblog.monitor_user";

  // repost表及feature表
  private static final String SAVE_REPOST = "insert into $db$.repost (id, uid, source_id, created_at) values(?, ?, ?, now())";
  private static final String SAVE_FEATURE_VALUE_BY_ID = "insert into $db$.feature_value_by_id (id, uid, feature_value) values(?, ?, ?)";
  /**
   * getRepostIds replaces $id_limit$ with zero, one or two id bounds, and the parameter array must
   * match the number of bounds used.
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
   * Names under which UseTimeStasticsMonitor groups elapsed times: index and counter writes share
   * db_status_si, timeline and mention writes use db_timeline.
   */
  private static final String STAT_STATUS_TIMELINE = "db_timeline";
  private static final String STAT_STATUS_SI = "db_status_si";
  private static final String STAT_STATUS_FEATURE = "db_feature";
  private static final String STAT_STATUS_REPOST = "db_repost";
  private static final String STAT_STATUS_CONTENT = "db_content";

  /**
   * 不同集群对应的spring bean facotry
   */
  private MblogClusterDaoSupporter clusterDaoSupporter;

  /**
   * Inserts the id-to-mid index row. A duplicate-key error is logged and the method returns false,
   * so saving twice does not fail. Any other DataAccessException propagates, and the monitor's end
   * call is then skipped.
   */
  @Override
  public boolean saveStatusBase(Status status) {
    UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_SI);
    LinkedList<Long> stamps = dbMonitor.start(null, false);
    DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(status.id);
    String sql = buildSqlForIdxTbl(SAVE_STATUS_BASE, shardHash);
    boolean result = false;
    try {
      result = getIdxJt(status.id, shardHash.getDbHash()).update(sql, status.id, status.mid) > 0;
    } catch (DataAccessException e) {
      if (!DaoUtil.isDuplicateInsert(e)) {
        throw e;
      }
      ApiLogger.info(new StringBuilder(128).append("Duplicate insert status_base, id/mid=")
          .append(status.id).append("/").append(status.mid));
    }

    dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
    return result;
  }


  /**
   * Inserts the mid-to-id row in the shard of the numeric mid. A non-numeric mid makes
   * Long.parseLong throw NumberFormatException before any SQL runs. Duplicates are logged and
   * return false.
   */
  @Override
  public boolean saveMid(String mid, long statusId) {
    UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_SI);
    LinkedList<Long> stamps = dbMonitor.start(null, false);
    DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(Long.parseLong(mid));
    String sql = buildSqlForIdxTbl(SAVE_STATUS_MID, shardHash);
    boolean result = false;
    try {
      // The template is picked from the mid's database hash and the fixed id argument, the same
      // pair getIdByMid, getIdsByMids and deleteMid use, so all of them reach the same database.
      result =
          getIdxJt(9223372036854775806L, shardHash.getDbHash()).update(sql, mid,
              statusId) > 0;
    } catch (DataAccessException e) {
      if (!DaoUtil.isDuplicateInsert(e)) {
        throw e;
      }
      ApiLogger.info(new StringBuilder(128).append("Duplicate insert status_mid, id/mid=")
          .append(statusId).append("/").append(mid));
    }
    dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
    return result;
  }

  /**
   * Adds the row to the author's timeline table for the month of created_at. updateTimelineState
   * and deleteTimeline must be given the same author id and created_at to find it again.
   */
  @Override
  public boolean saveTimeline(Status status) {
    UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_TIMELINE);
    LinkedList<Long> stamps = dbMonitor.start(null, false);
    // The database comes from the author id hash, while buildSqlForTimelineTbl and getTimelineJt
    // also take created_at, so a different date can land in another table or template.
    int dbHash = DaoUtil.getShardDbHash(status.author.id);
    String sql = buildSqlForTimelineTbl(SAVE_TIMELINE, dbHash, status.created_at);
    boolean result = false;
    try {
      result =
          getTimelineJt(dbHash, status.created_at).update(sql, status.author.id, status.id,
              status.flag, status.apiState, status.created_at) > 0;
    } catch (DataAccessException e) {
      if (!DaoUtil.isDuplicateInsert(e)) {
        throw e;
      }
      ApiLogger.info(new StringBuilder(128).append("Duplicate insert status_timeline, id/mid=")
          .append(status.id).append("/").append(status.mid));
    }
    dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
    return result;
  }

  /**
   * Adds a mention row in the mentioned user's shard for the month of createdAt. Duplicates are
   * logged and return false; a null mentionType fails on value().
   */
  @Override
  public boolean saveMention(long statusId, long mentionedUid, byte apiState, Date createdAt,
      MentionType mentionType) {
    UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_TIMELINE);
    LinkedList<Long> stamps = dbMonitor.start(null, false);
    int dbHash = DaoUtil.getShardDbHash(mentionedUid);
    String sql = buildSqlForTimelineTbl(SAVE_MENTIONS, dbHash, createdAt);
    boolean result = false;
    try {
      result =
          getTimelineJt(dbHash, createdAt).update(sql, mentionedUid, statusId, apiState,
              mentionType.value()) > 0;
    } catch (DataAccessException e) {
      if (!DaoUtil.isDuplicateInsert(e)) {
        throw e;
      }
      ApiLogger.info(new StringBuilder(128).append("Duplicate insert status_mention, id/mentionedUid=")
          .append(statusId).append("/").append(mentionedUid));
    }
    dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
    return result;
  }

  /**
   * Inserts the JSON form of the status into its content database. Duplicates are logged and
   * return false; other errors may get one retry with the content escaped.
   */
  @Override
  public boolean saveContent(Status status) {
    UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_CONTENT);
    LinkedList<Long> stamps = dbMonitor.start(null, false);
    String sql = SAVE_CONTENT.replace("$db$", clusterDaoSupporter.getMblogContentDBName(status.id));
    JdbcTemplate contentJt = clusterDaoSupporter.getContentJt(status.id);
    boolean result = false;
    try {
      // status.toDBJson() is the stored form; getRawStatus reads it back with Status.parseJson.
      result = contentJt.update(sql, status.id, status.toDBJson()) > 0;
    } catch (DataAccessException e) {
      if (DaoUtil.isDuplicateInsert(e)) {
        ApiLogger.info(new StringBuilder(128).append("Duplicate insert status_content, id/mid=")
            .append(status.id).append("/").append(status.mid));
      } else {
        // 尝试重复将数据Unicode保存
        String eMsg = e.getMessage();
        // Retries only when the flag is on and the driver message contains "Incorrect string
        // value"; any other failure, or a null message, is rethrown unchanged.
        if (!SAVE_INVALID_CONTENT_AS_UNICODE || eMsg == null
            || eMsg.indexOf("Incorrect string value") < 0) {
          throw e;
        }
        try {
          // The escaped form written here is turned back by DaoUtil.unicode2string in
          // getRawStatus, so either stored form can be read. If the retry also fails, the error is
          // logged with the full JSON and rethrown.
          String dbJsonUnicode = DaoUtil.string2unicode(status.toDBJson());
          result = contentJt.update(sql, status.id, dbJsonUnicode) > 0;
        } catch (DataAccessException e1) {
          ApiLogger.error("Error: retry update content false, status:" + status.toDBJson(), e1);
          throw e1;
        }
      }
    }
    dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
    return result;
  }

  /**
   * Overwrites the stored content of an existing id. An id with no row gives false rather than an
   * error. The escaped-content retry works as in saveContent.
   */
  @Override
  public boolean updateContent(Status status) {
    UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_CONTENT);
    LinkedList<Long> stamps = dbMonitor.start(null, false);
    String sql = UPDATE_CONTENT.replace("$db$", clusterDaoSupporter.getMblogContentDBName(status.id));
    JdbcTemplate contentJt = clusterDaoSupporter.getContentJt(status.id);
    boolean result = false;
    try {
      result = contentJt.update(sql, status.toDBJson(), status.id) > 0;
    } catch (DataAccessException e) {
      String eMsg = e.getMessage();
      if (!SAVE_INVALID_CONTENT_AS_UNICODE || eMsg == null
          || eMsg.indexOf("Incorrect string value") < 0) {
        throw e;
      }
      try {
        String dbJsonUnicode = DaoUtil.string2unicode(status.toDBJson());
        result = contentJt.update(sql, dbJsonUnicode, status.id) > 0;
      } catch (DataAccessException e1) {
        ApiLogger.error("Error: retry update content false, status:" + status.toDBJson(), e1);
        throw e1;
      }
    }
    dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
    return result;
  }


  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.dao.StatusShardDao#updateTimelineState(cn.galvevio.api. Status)
   */
  @Override
  public boolean updateTimelineState(Status status) {
    UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_TIMELINE);
    LinkedList<Long> stamps = dbMonitor.start(null, false);
    // Author hash and created_at must match what saveTimeline used, or the update touches no row
    // and returns false.
    int dbHash = DaoUtil.getShardDbHash(status.author.id);
    String sql = buildSqlForTimelineTbl(UPDATE_TIMELINE_STATE, dbHash, status.created_at);
    boolean result = false;
    try {
      // Any exception from the update is caught, not only data access errors. The method then
      // deletes the same status's rows in other states and returns false without retrying the
      // update.
      result =
          getTimelineJt(dbHash, status.created_at).update(sql, status.apiState, status.flag,
              status.author.id, status.id) > 0;
    } catch (Exception e) {
      // 删除重复ID
      deleteDuplicateTimelineId(status);
      ApiLogger.info(new StringBuilder(64).append("Del status duplicate ids,id/mid").append(
          status.id)
          .append("/").append(status.mid));
    }
    dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
    return result;
  }

  /**
   * Adjusts a user's monthly timeline counters by the two deltas. Non-negative deltas are added
   * directly; a negative one goes through a guarded path that recounts from the timeline if the
   * update fails.
   */
  @Override
  public boolean updateTimelineSI(long uid, Date createdAt, long statusId, int selfIncCount,
      int incCount) {
    UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_SI);
    LinkedList<Long> stamps = dbMonitor.start(null, false);
    DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(uid);
    String sql = buildSqlForSiTbl(UPDATE_TIMELINE_SI, dbTblHash);
    JdbcTemplate jt = getSiJt(9223372036854775806L, dbTblHash.getDbHash());
    boolean result = false;
    
    // If either delta is negative, the row is inserted with zero counts when missing, since
    // starting a month at a negative count would be meaningless.
    if(selfIncCount < 0 || incCount < 0) {
      try {
        // With count 4, self_count 1, incCount -1 and selfIncCount 0, the row becomes count 3 and
        // self_count 1. A missing row is created as 0/0.
        result = jt.update(sql, uid, DaoUtil.toStatMonth(createdAt), statusId, 0, 0,
            incCount, selfIncCount) > 0;
      } catch (Exception e) {
        ApiLogger.warn(new StringBuilder(64).append("in updateTimelineSI, uid=").append(uid)
            .append(",ctime=").append(createdAt).append(", statusId=").append(statusId)
            .append(", selfInc=").append(selfIncCount).append(",incC=").append(incCount)
            .append(", selfCount/count=0"));
        // On failure the counters are rebuilt from the timeline rows; the result stays false.
        resetTimelineSI(uid, createdAt, statusId, selfIncCount, incCount);
      }
    } else {
      // Both deltas are non-negative, so they serve as the initial values for a new row and as the
      // increments for an existing one. This branch has no catch, so a failure propagates to the
      // caller.
      result =
          jt.update(sql, uid, DaoUtil.toStatMonth(createdAt), statusId, incCount, selfIncCount,
              incCount, selfIncCount) > 0;
    }



    dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
    return result;
  }

  /**
   * 扩展计数
   */
  @Override
  public boolean updateExtTimelineSI(long uid, Date createdAt, long statusId, int type, int incCount) {
    // Routes to the ext_timeline_si table through the shared helper.
    return updateMonthExtSI(MonthTableExtSI.EXT_TIMELINE_SI, uid, createdAt, statusId, type, incCount);
  }

  /**
   * 扩展计数
   */
  @Override
  public boolean updateExtMentionSI(long uid, Date createdAt, long statusId, int type, int incCount) {
    // Routes to the ext_mention_si table through the shared helper.
    return updateMonthExtSI(MonthTableExtSI.EXT_MENTION_SI, uid, createdAt, statusId, type, incCount);
  }

  /**
   * 更新扩展计数表中按接口来源type的计数
   */
  private boolean updateMonthExtSI(String extName, long uid, Date createdAt, long statusId, int type, int incCount) {
    UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_SI);
    LinkedList<Long> stamps = dbMonitor.start(null, false);
    DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(uid);
    String sql = null;
    // The table is chosen by comparing extName with the two MonthTableExtSI names, and the counter
    // lives in the uid's shard table.
    if (extName.equals(MonthTableExtSI.EXT_TIMELINE_SI)) {
      sql = buildSqlForExtSiTbl(UPDATE_EXT_TIMELINE_SI, dbTblHash);
    } else if (extName.equals(MonthTableExtSI.EXT_MENTION_SI)) {
      sql = buildSqlForExtSiTbl(UPDATE_EXT_MENTION_SI, dbTblHash);
    }

    // Counter tables live in the same databases as the index tables, since getSiJt delegates to
    // getIdxJt.
    JdbcTemplate jt = getSiJt(9223372036854775806L, dbTblHash.getDbHash());
    boolean result = false;

    // Negative ext deltas take the else branch, which inserts 0 and adds the negative delta to
    // an existing count; only failures are logged.
    if (incCount >= 0) {
      // A positive delta of 2 creates a row with count 2 or adds 2 to an existing count.
      result = jt.update(sql, uid, DaoUtil.toStatMonth(createdAt), statusId,
          incCount, type, incCount) > 0;

    } else {
      try {
        result = jt.update(sql, uid, DaoUtil.toStatMonth(createdAt), statusId,
            0, type, incCount) > 0;
      } catch (Exception e) {
        ApiLogger.warn(new StringBuilder(64).append("in updateExtTimelineSI, uid=").append(uid)
            .append(",ctime=").append(createdAt).append(", statusId=").append(statusId)
            .append(",incC=").append(incCount).append(", type=").append(type));
      }
    }

    dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
    return result;
  }

  /**
   * 重新计算计数器
   * 
   * @param uid
   * @param createdAt
   * @param statusId
   * @param selfIncCount
   * @param incCount
   */
  private void resetTimelineSI(long uid, Date createdAt, long statusId, int selfIncCount,
      int incCount) {
    // Recounting is done for one side per call; when both deltas are negative it only logs and
    // leaves the stored counters as they are.
    if (selfIncCount < 0 && incCount < 0) {
      ApiLogger.error(new StringBuilder(64).append("Error: selfIncCount/incCount are both 0, uid=")
          .append(uid)
          .append(", statusId=").append(statusId).append(", selfInc=").append(selfIncCount)
          .append(",incCount=")
          .append(incCount));
      return;

    }

    // It counts the rows in state 2 and state 3 and passes that count back into updateTimelineSI
    // as a non-negative delta. That call takes the additive branch, so the recounted side is set to
    // 0 first and the recount replaces the stored value.
    DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(uid);
    // The two booleans are incCount < 0 and selfIncCount < 0, in the order the RESET_TIMELINE_SI
    // placeholders expect: count first, then self_count.
    getSiJt(9223372036854775806L, dbTblHash.getDbHash()).update(buildSqlForSiTbl(RESET_TIMELINE_SI, dbTblHash),
        incCount < 0, selfIncCount < 0, uid, DaoUtil.toStatMonth(createdAt));
    if (selfIncCount < 0) {
      // The self count is rebuilt from the rows in state 2 of that month's timeline table.
      int selfCount = getStatusCounterFromTimeline(uid, createdAt, (byte) 2);
      updateTimelineSI(uid, createdAt, statusId, selfCount, incCount);
    } else if (incCount < 0) {
      // The show count is rebuilt from the rows in state 3 of that month's timeline table.
      int showCount = getStatusCounterFromTimeline(uid, createdAt, (byte) 3);
      updateTimelineSI(uid, createdAt, statusId, selfIncCount, showCount);
    }
  }

  /**
   * Sets api_state on the mention row in the mentioned user's shard, located through
   * status.created_at; no exception is caught here.
   */
  @Override
  public boolean updateMentionState(Status status, long mentionedUid) {
    UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_TIMELINE);
    LinkedList<Long> stamps = dbMonitor.start(null, false);
    int dbHash = DaoUtil.getShardDbHash(mentionedUid);
    String sql = buildSqlForTimelineTbl(UPDATE_MENTION_STATE, dbHash, status.created_at);
    boolean result =
        getTimelineJt(dbHash, status.created_at).update(sql, status.apiState, mentionedUid,
            status.id) > 0;
    dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
    return result;
  }

  /**
   * Moves a mentioned user's monthly mention counters by one. Adding raises the total and the
   * breakdown columns for the type; removing lowers only the total.
   */
  @Override
  public boolean updateMentionSI(long mentionedUid, Date createdAt, long statusId,
      MentionType mentionType, boolean isAdd) throws InvalidDBAccessException {
    UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_SI);
    LinkedList<Long> stamps = dbMonitor.start(null, false);
    DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(mentionedUid);
    String sql = buildSqlForSiTbl(UPDATE_MENTION_SI, dbTblHash);
    // The type decides the breakdown: none raises only count, only_friend_without_original also
    // friend, only_original_without_friend also original, and both_ori_fri raises friend, original
    // and friend-and-original together.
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
      // Any other type, including the query-only values, is rejected before touching the database.
      throw new InvalidDBAccessException(new StringBuilder(64)
          .append("Bad mentionType=").append(mentionType).append(",statusId=")
          .append(statusId).append(",mentionUid=").append(mentionedUid).append(",isAdd=")
          .append(isAdd));
    }


    boolean result = false;
    JdbcTemplate jt = getSiJt(9223372036854775806L, dbTblHash.getDbHash());
    if (isAdd) {
      // The same increments serve as the initial values of a new row and as deltas for an existing
      // one, so the first both_ori_fri mention in a month creates 1,1,1,1.
      result =
          jt.update(sql, mentionedUid, DaoUtil.toStatMonth(createdAt), statusId, countInc,
              friInc,
              originalInc,
              friAndOriInc, countInc, friInc, originalInc, friAndOriInc) > 0;
    } else {
      try {
        // Removal subtracts one from count only; the breakdown deltas are forced to 0 and a
        // missing row is inserted with zeros.
        countInc = -1 * countInc;
        originalInc = 0;
        friInc = 0;
        friAndOriInc = 0;
        result =
            jt.update(sql, mentionedUid, DaoUtil.toStatMonth(createdAt), statusId, 0, 0, 0, 0,
                countInc,
                friInc, originalInc, friAndOriInc) > 0;
      } catch (Exception e) {
        ApiLogger.warn(new StringBuilder(64).append("when updateMentionSI,mentionUid:")
            .append(mentionedUid).append(",cdate:").append(createdAt).append(",statusId=")
            .append(statusId).append(",mentionType=").append(mentionType).append(",isAdd=")
            .append(isAdd).append(", count_db=0"));
        // On failure the total is recounted from the mention table and the method returns false at
        // once, without the monitor's end call.
        resetMentionSI(mentionedUid, createdAt, statusId);
        return false;
      }
    }
    dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
    return result;
  }

  /**
   * Counts every state-3 mention row for the user and month, then adds that number to the stored
   * total through the on-duplicate clause. The breakdown columns receive zero deltas.
   */
  private boolean resetMentionSI(long mentionedUid, Date createdAt, long statusId) {
    // 先计算mentionedUid计数
    DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(mentionedUid);
    String sql = buildSqlForSiTbl(UPDATE_MENTION_SI, dbTblHash);
    List<Long> ids =
        getMentionedStatusIdsAll(mentionedUid, createdAt, MentionType.all_for_query);
    int countInc = ids != null ? ids.size() : 0;
    int originalInc = 0;
    int friInc = 0;
    int friAndOriInc = 0;
    JdbcTemplate jt = getSiJt(9223372036854775806L, dbTblHash.getDbHash());
    return jt.update(sql, mentionedUid, DaoUtil.toStatMonth(createdAt), statusId, 0,
        0, 0, 0, countInc, friInc, originalInc, friAndOriInc) > 0;
  }

  @Override
  public String getMidById(long id) {
    // Ids that UuidHelper.isUuidAfterUpdate accepts are their own mid, so they are returned as
    // text without a database lookup.
    if (UuidHelper.isUuidAfterUpdate(id)) {
      return String.valueOf(id);
    }
    DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(id);
    String sql = buildSqlForIdxTbl(GET_STATUS_MID_BY_ID, shardHash);
    // Returns null when the index row is missing; only the first row is read.
    return getIdxJt(id, shardHash.getDbHash()).query(sql, new Long[] {id},
        new ResultSetExtractor<String>() {
          @Override
          public String extractData(ResultSet rs) throws SQLException, DataAccessException {
            return rs.next() ? rs.getString("mid") : null;
          }
        });
  }

  /**
   * Looks up mids for many status ids with one IN query per shard table. The result maps id plus
   * keySuffix to mid, so with suffix "_m", id 123 gives key "123_m"; ids with no row are simply
   * absent.
   */
  @Override
  public Map<String, String> getMidsByIds(long[] ids, final String keySuffix) {
    final Map<String, String> results = new HashMap<String, String>();
    long time1 = System.currentTimeMillis();

    // Groups the ids by database and table hash so each group fits a single query against one
    // table.
    Map<ShardDbTblHash, Set<Long>> dbHashs = DaoUtil.getShardDbTblHashs(ids);
    for (Entry<ShardDbTblHash, Set<Long>> entry : dbHashs.entrySet()) {
      if (entry.getValue().size() == 0) {
        continue;
      }
      ShardDbTblHash shardHash = entry.getKey();
      Set<Long> sameTableId = entry.getValue();
      String sql = buildSqlForIdxTbl(GET_STATUS_MIDS_BY_IDS, shardHash);
      sql = DaoUtil.createMutiGetSql(sql, sameTableId.size());

      getIdxJt(9223372036854775806L, shardHash.getDbHash()).query(sql,
          sameTableId.toArray(),
          new RowMapper<Object>() {
            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
              // The map is filled from inside the row mapper, and the mapper's return value is
              // discarded.
              results.put(rs.getString("id") + keySuffix, rs.getString("mid"));
              return null;
            }
          });
    }

    long time2 = System.currentTimeMillis();
    // Calls taking more than 200 ms are logged as slow together with the number of ids; the result
    // is unaffected.
    if (time2 - time1 > 200) {
      ApiLogger.warn(new StringBuilder(128).append("statusDao.getMidsByIds too slow, t=")
          .append((time2 - time1)).append(", ids.size:").append(ids.length));
    }

    return results;
  }

  /**
   * Returns the status id for a mid, or null when the mid does not convert to a positive long or
   * has no index row.
   */
  @Override
  public String getIdByMid(String mid) {
    long midLong = Util.convertLong(mid, 0L);
    if (midLong < 1) {
      return null;
    }
    // As in getMidById, an id that isUuidAfterUpdate accepts is returned unchanged.
    if (UuidHelper.isUuidAfterUpdate(midLong)) {
      return mid;
    }
    DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(midLong);
    String sql = buildSqlForIdxTbl(GET_STATUS_ID_BY_MID, shardHash);
    return getIdxJt(9223372036854775806L, shardHash.getDbHash()).query(sql,
        new String[] {mid}, new ResultSetExtractor<String>() {
          @Override
          public String extractData(ResultSet rs) throws SQLException, DataAccessException {
            return rs.next() ? rs.getString("id") : null;
          }
        });

  }

  /**
   * Reverse of getMidsByIds: one IN query per shard table of mid_id, keyed by mid plus keySuffix.
   * The slow-call threshold here is 1000 ms.
   */
  @Override
  public Map<String, String> getIdsByMids(String[] mids, final String keySuffix) {
    final Map<String, String> results = new HashMap<String, String>();

    long time1 = System.currentTimeMillis();
    long[] midsLong = ApiUtil.toRawLongArr(mids);
    Map<ShardDbTblHash, Set<Long>> dbHashs = DaoUtil.getShardDbTblHashs(midsLong);
    for (Entry<ShardDbTblHash, Set<Long>> entry : dbHashs.entrySet()) {
      if (entry.getValue().size() == 0) {
        continue;
      }
      ShardDbTblHash shardHash = entry.getKey();
      Set<Long> sameTableIds = entry.getValue();
      String sql = buildSqlForIdxTbl(GET_STATUS_IDS_BY_MIDS, shardHash);
      sql = DaoUtil.createMutiGetSql(sql, sameTableIds.size());
      // Sends the mids back as strings via DaoUtil.toStringArr, matching getIdByMid, which also
      // binds the mid as a string.
      getIdxJt(9223372036854775806L, shardHash.getDbHash()).query(
          sql,
          DaoUtil.toStringArr(sameTableIds),
          new RowMapper<Object>() {
            @Override
            public Object mapRow(ResultSet rs, int i) throws SQLException {
              results.put(rs.getString("mid") + keySuffix, rs.getString("id"));
              return null;
            }
          });

    }

    long time2 = System.currentTimeMillis();
    if (time2 - time1 > 1000) {
      ApiLogger.warn(new StringBuilder(64).append("statusDao.getIdsByMids too slow, t=")
          .append((time2 - time1))
          .append(", ids.size:").append(mids.length));
    }

    return results;
  }

  @Override
  public List<Long> getRandomLastestStatusIds(int count) {
    // The value from ApiUtil.nextInt(10000) only picks which content database and template to
    // read; the query itself does not use it.
    long id = ApiUtil.nextInt(10000);
    String sql = GET_LATEST_STATUS_IDS.replace("$db$", clusterDaoSupporter.getMblogContentDBName(id));
    final List<Long> ids = new ArrayList<Long>(count);

    clusterDaoSupporter.getContentJt(id).query(sql, new Object[] {count},
        new RowMapper<Object>() {
          @Override
          public Object mapRow(ResultSet rs, int i) throws SQLException {
            ids.add(rs.getLong("id"));
            return null;
          }
        });

    return ids;
  }

  @Override
  public Status getRawStatus(final long id, final boolean returnDeleted) {
    // Ids below 1 return null without a query.
    if (id < 1) {
      ApiLogger.debug("found negative ig in getRawStatus, id=" + id);
      return null;
    }
    final String sql = GET_CONTENT.replace("$db$", clusterDaoSupporter.getMblogContentDBName(id));
    final Status status = clusterDaoSupporter.getContentJt(id).query(sql, new Long[] {id},
        new ResultSetExtractor<Status>() {
          @Override
          public Status extractData(ResultSet rs) throws SQLException, DataAccessException {
            if (rs.next()) {
              // Content is read as bytes, then any escaped characters stored by the saveContent
              // retry are converted back before parsing.
              String content = Util.toStr(rs.getBytes("content"));
              content = DaoUtil.unicode2string(content);
              final Status status = Status.parseJson(content, returnDeleted);
              if (status != null) {
                // The id is set from the argument after parsing, and a null parse result (for
                // example a deleted status when returnDeleted is false, as parseJson decides)
                // gives null.
                status.id = id;
                return status;
              }
            }
            return null;
          }
        });
    return status;
  }

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.dao.StatusShardDao#getRawStatuses(long[])
   */
  @Override
  public List<Status> getRawStatuses(long[] statusIds) {
    // 根据id获取jts
    // 对每个jt对应的id，按不同的table进行分组
    // 对每个jt的table分组的id，分别查库（内部会按不同的表查询）
    Map<JdbcTemplate, Map<Integer, List<Long>>> jts =
        clusterDaoSupporter.getContentJtsByIds(statusIds);

    // 每个库按不同的表分组查询
    List<Status> statuses = new ArrayList<Status>(statusIds.length);
    // One future is created per content-table group. The list is sized as a guess, and an
    // ArrayList grows if more groups appear.
    List<Future<List<Status>>> futures = new ArrayList<Future<List<Status>>>(statusIds.length / 2 + 1);
    for (Entry<JdbcTemplate, Map<Integer, List<Long>>> entry : jts.entrySet()) {
      if (entry.getValue().size() == 0) {
        continue;
      }
      // For each template, ids are grouped again by an integer key, and that key also selects the
      // database name substituted for $db$.
      for (Entry<Integer, List<Long>> idsInSameId : entry.getValue().entrySet()) {
        String sql =
            GET_CONTENTS.replace("$db$", clusterDaoSupporter.getMblogContentDBName(idsInSameId.getKey().intValue()));
        sql = DaoUtil.createMutiGetSql(sql, idsInSameId.getValue().size());

        // StatusDaoHelper runs each group's IN query asynchronously, so groups in different
        // databases are queried in parallel.
        Future<List<Status>> future =
            StatusDaoHelper.getStatusesQueryFuture(
                entry.getKey(), sql, idsInSameId.getValue().toArray());
        futures.add(future);
      }
    }

    // Results are gathered in submission order, not in the order of statusIds, and a group that
    // returns null or nothing adds no statuses.
    for (Future<List<Status>> future : futures) {
      List<Status> ss = StatusDaoHelper.getStatusesFromFuture(future);
      if (ss != null && ss.size() > 0) {
        statuses.addAll(ss);
      }
    }

    return statuses;
  }

  /**
   * Counts the user's rows in exactly the given api_state for that month; resetTimelineSI uses
   * this with states 2 and 3.
   */
  @Override
  public int getStatusCounterFromTimeline(long uid, Date time, byte apiState) {
    int dbHash = DaoUtil.getShardDbHash(uid);
    String sql = buildSqlForTimelineTbl(GET_TIMELINE_COUNTER_BY_STATE, dbHash, time);
    return getTimelineJt(dbHash, time).queryForInt(sql, new Object[] {uid, apiState});
  }

  /**
   * Counts every row except state 1, the same set that the listing queries return.
   */
  @Override
  public int getStatusCounterFromTimeline(long uid, Date time) {
    int dbHash = DaoUtil.getShardDbHash(uid);
    String sql = buildSqlForTimelineTbl(GET_TIMELINE_COUNTER_CAN_SHOW, dbHash, time);
    return getTimelineJt(dbHash, time).queryForInt(sql, new Object[] {uid, (byte) 1});
  }

  /**
   * Counts every row for the user in that month, whatever its state.
   */
  @Override
  public int getAllStatusCounterFromTimeLine(long uid, Date time) {
    int dbHash = DaoUtil.getShardDbHash(uid);
    String sql = buildSqlForTimelineTbl(GET_TIMELINE_COUNTER_ALL, dbHash, time);
    return getTimelineJt(dbHash, time).queryForInt(sql, new Object[] {uid});
  }

  /**
   * Zero-based position of compareStatusId among the showable rows, counted from the newest.
   */
  @Override
  public int getStatusPosInTl(long uid, Date time, long compareStatusId) {
    int dbHash = DaoUtil.getShardDbHash(uid);
    String sql = buildSqlForTimelineTbl(GET_STATUS_POS_IN_TL, dbHash, time);
    return getTimelineJt(dbHash, time).queryForInt(sql,
        new Object[] {uid, (byte) 1, compareStatusId});
  }

  /**
   * Returns one page of the user's showable rows for a month, either by status_id or by created_at
   * descending. offsetInMonth and count go straight into LIMIT.
   */
  @Override
  public List<IdFlag> getTimelineWithFlag(long uid, Date time, final int offsetInMonth, int count,
      boolean orderById) {
    final List<IdFlag> idFlags = new ArrayList<IdFlag>();
    int dbHash = DaoUtil.getShardDbHash(uid);
    String sql =
        orderById ? GET_TIMELINE_IN_MONTH_WITH_FLAG_SHOW : GET_TIMELINE_IN_MONTH_ORDER_BY_TIME;
    sql = buildSqlForTimelineTbl(sql, dbHash, time);
    getTimelineJt(dbHash, time).query(sql,
        new Object[] {uid, (byte) 1, offsetInMonth, count},
        new RowMapper<Object>() {
          @Override
          public Object mapRow(ResultSet rs, int id) throws SQLException {
            long statusId = rs.getLong("status_id");
            long sflag = rs.getLong("flag");
            byte apiState = rs.getByte("api_state");
            // Rows in state 2 get their flag passed through StatusFlagUtil.markFeature with
            // POSITION_SELF, so callers can tell these rows apart from the flag alone.
            if (apiState == 2) {
              sflag =
                  StatusFlagUtil
                      .markFeature(sflag, StatusFlagUtil.FeaturePosition.POSITION_SELF);
            }
            idFlags.add(new IdFlag(statusId, sflag));
            return null;
          }
        });
    return idFlags;
  }

  /**
   * profile查询，获取所有可展示的status_id
   */
  @SuppressWarnings("unused")
  @Override
  public List<IdFlag> getTimelineAllWithFlag(long uid, Date time, boolean orderById) {
    // Like getTimelineWithFlag but without a LIMIT, so every showable row of the month is loaded
    // into memory.
    final List<IdFlag> idFlags = new ArrayList<IdFlag>();
    int dbHash = DaoUtil.getShardDbHash(uid);
    String sql =
        orderById ? GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_SHOW
            : GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_SHOW_BY_TIME;
    sql = buildSqlForTimelineTbl(sql, dbHash, time);
    getTimelineJt(dbHash, time).query(sql,
        new Object[] {uid, (byte) 1}, new RowMapper<Object>() {
          @Override
          public Object mapRow(ResultSet rs, int id) throws SQLException {
            long statusId = rs.getLong("status_id");
            long sflag = rs.getLong("flag");
            byte apiState = rs.getByte("api_state");
            if (apiState == 2) {
              sflag =
                  StatusFlagUtil
                      .markFeature(sflag, StatusFlagUtil.FeaturePosition.POSITION_SELF);
            }
            idFlags.add(new IdFlag(statusId, sflag));
            return null;
          }
        });
    return idFlags;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * cn.galvevio.api.data.dao.StatusShardDao#getTimelineAllIncludeNotShowWithFlag
   * (long, java.util.Date, boolean, int, int)
   */
  @SuppressWarnings("unused")
  @Override
  public List<IdFlag> getTimelineAllIncludeNotShowWithFlag(long uid, Date time,
      boolean orderById, int offset, int count) {
    // Includes rows in every state, paged by offset and count; state-2 rows still get the self
    // mark.
    final List<IdFlag> idFlags = new ArrayList<IdFlag>();
    int dbHash = DaoUtil.getShardDbHash(uid);
    String sql =
        orderById ? GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_ALL
            : GET_TIMELINE_ALL_IN_MONTH_WITH_FLAG_ALL_BY_TIME;
    sql = buildSqlForTimelineTbl(sql, dbHash, time);
    getTimelineJt(dbHash, time).query(sql,
        new Object[] {uid, offset, count}, new RowMapper<Object>() {
          @Override
          public Object mapRow(ResultSet rs, int id) throws SQLException {
            long statusId = rs.getLong("status_id");
            long sflag = rs.getLong("flag");
            byte apiState = rs.getByte("api_state");
            if (apiState == 2) {
              sflag =
                  StatusFlagUtil
                      .markFeature(sflag, StatusFlagUtil.FeaturePosition.POSITION_SELF);
            }
            idFlags.add(new IdFlag(statusId, sflag));
            return null;
          }
        });
    return idFlags;
  }

  @Override
  public List<Long> getTimelineByCursor(long uid, Date time, long maxStatusId, int count,
      byte apiState) {
    // Returns up to count ids in the given state at or below maxStatusId, in ascending order. With
    // rows 100, 90, 80, 70, cursor 100 and count 3, the query yields 100, 90, 80 and the caller
    // gets [80, 90, 100].
    final List<Long> ids = new ArrayList<Long>();
    int dbHash = DaoUtil.getShardDbHash(uid);
    String sql = buildSqlForTimelineTbl(GET_TIMELINE_IN_MONTH_BY_CURSOR, dbHash, time);
    getTimelineJt(dbHash, time).query(sql, new Object[] {uid, apiState, maxStatusId, count},
        new RowMapper<Object>() {
          @Override
          public Object mapRow(ResultSet rs, int id) throws SQLException {
            ids.add(rs.getLong("status_id"));
            return null;
          }
        });
    // 返回结果倒序
    Collections.reverse(ids);
    return ids;
  }

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.dao.StatusShardDao#getTimelineSI(long, int)
   */
  @Override
  public List<MonthTableWithSelfSI> getTimelineSI(long uid, int count) {
    // A count below 1 means the default of 120 months; rows come newest month first.
    if (count < 1) {
      count = 120;
    }
    final List<MonthTableWithSelfSI> statCounters = new ArrayList<MonthTableWithSelfSI>();
    DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(uid);
    String sql = buildSqlForSiTbl(GET_TIMELINE_SI, dbTblHash);
    getSiJt(9223372036854775806L, dbTblHash.getDbHash()).query(sql,
        new Object[] {uid, count}, new RowMapper<Object>() {
          @Override
          public Object mapRow(ResultSet rs, int i) throws SQLException {
            MonthTableWithSelfSI mtw = new MonthTableWithSelfSI();
            // The uid argument, not a column, fills the shard field of each record.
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

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.dao.StatusShardDao#getExtTimelineSI(long, int, int)
   */
  @Override
  public List<MonthTableExtSI> getExtTimelineSI(long uid, int count, int type) {
    return getMonthExtSI(MonthTableExtSI.EXT_TIMELINE_SI, uid, count, type);
  }

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.dao.StatusShardDao#getExtMentionSI(long, int, int)
   */
  @Override
  public List<MonthTableExtSI> getExtMentionSI(long uid, int count, int type) {
    return getMonthExtSI(MonthTableExtSI.EXT_MENTION_SI, uid, count, type);
  }

  /**
   * 查询扩展计数表中接口来源type的计数
   */
  private List<MonthTableExtSI> getMonthExtSI(String siName, long uid, int count, int type) {
    // A count below 1 means 120 rows; filters by type and returns the newest months first.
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

    // Counters come from the uid's shard table in the index databases.
    getSiJt(9223372036854775806L, dbTblHash.getDbHash()).query(sql,
        new Object[] {uid, type, count}, new RowMapper<Object>() {
      @Override
      public Object mapRow(ResultSet rs, int i) throws SQLException {
        MonthTableExtSI monthExtSi = new MonthTableExtSI();
        monthExtSi.setExtName(MonthTableExtSI.EXT_TIMELINE_SI);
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
   * Returns one page of state-3 mentions for a month, optionally filtered by type. The query reads
   * newest first and the list is reversed, so ids come back in ascending order.
   */
  @Override
  public List<Long> getMentionedStatusIds(long uid, Date time, int offset, int count,
      MentionType mentionType) {
    int dbHash = DaoUtil.getShardDbHash(uid);
    String sql = buildSqlForTimelineTbl(GET_MENTIONS_IN_MONTH, dbHash, time);
    sql = sql.replace("$type_cl$", getMentionTypeSelClause(mentionType));
    final List<Long> mentionIds = new ArrayList<Long>(count);
    getTimelineJt(dbHash, time).query(sql, new Object[] {uid, (byte) 3, offset,
        count}, new RowMapper<Object>() {
          @Override
          public Object mapRow(ResultSet rs, int i) throws SQLException {
            mentionIds.add(rs.getLong("status_id"));
            return null;
          }
        });
    // 返回结果倒序
    Collections.reverse(mentionIds);
    return mentionIds;
  }

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.dao.StatusShardDao#getMentionedStatusPos(long,
   * java.util.Date, long, Status.MentionType)
   */
  @Override
  public int getMentionedStatusPos(long uid, Date time, long statusId, MentionType mentionType) {
    // Counts state-3 mentions of the given type newer than statusId, which is the mention's
    // zero-based position from the newest.
    int dbHash = DaoUtil.getShardDbHash(uid);
    String sql = buildSqlForTimelineTbl(GET_MENTION_POS, dbHash, time);
    sql = sql.replace("$type_cl$", getMentionTypeSelClause(mentionType));
    return getTimelineJt(dbHash, time)
        .queryForInt(sql, new Object[] {uid, (byte) 3, statusId});
  }

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.dao.StatusShardDao#getMentionedStatusIdsAll(long,
   * java.util.Date, Status.MentionType)
   */
  @Override
  public List<Long> getMentionedStatusIdsAll(long uid, Date time, MentionType mentionType) {
    // Loads every state-3 mention for the month with no LIMIT, returned in ascending id order;
    // resetMentionSI relies on its size.
    int dbHash = DaoUtil.getShardDbHash(uid);
    String sql = buildSqlForTimelineTbl(GET_MENTIONS_ALL_IN_MONTH, dbHash, time);
    sql = sql.replace("$type_cl$", getMentionTypeSelClause(mentionType));
    final List<Long> mentionIds = new LinkedList<Long>();
    getTimelineJt(dbHash, time).query(sql, new Object[] {uid, (byte) 3},
        new RowMapper<Object>() {
          @Override
          public Object mapRow(ResultSet rs, int i) throws SQLException {
            mentionIds.add(rs.getLong("status_id"));
            return null;
          }
        });
    // 返回结果倒序
    Collections.reverse(mentionIds);
    return mentionIds;
  }

  @Override
  public List<Long> getMentionedStatusIdsByCursor(long uid, Date time, long maxStatusId, int count,
      MentionType mentionType) {
    // Reads up to count mentions strictly below maxStatusId and returns them in ascending id
    // order, so the cursor id itself is never repeated.
    int dbHash = DaoUtil.getShardDbHash(uid);
    String sql = buildSqlForTimelineTbl(GET_MENTIONS_IN_MONTH_BY_CURSOR, dbHash, time);
    sql = sql.replace("$type_cl$", getMentionTypeSelClause(mentionType));
    final List<Long> mentionIds = new LinkedList<Long>();
    getTimelineJt(dbHash, time).query(sql, new Object[] {uid, (byte) 3,
        maxStatusId, count}, new RowMapper<Object>() {
      @Override
      public Object mapRow(ResultSet rs, int i) throws SQLException {
        mentionIds.add(rs.getLong("status_id"));
        return null;
      }
    });
    // 返回结果倒序
    Collections.reverse(mentionIds);
    return mentionIds;
  }


  /**
   * A count below 1 means 120 months; each record carries the total and the three breakdown
   * counters for that month.
   */
  @Override
  public List<MonthTableMentionSI> getMentionSI(long uid, int count) {
    if (count < 1) {
      count = 120;
    }
    final List<MonthTableMentionSI> statCounters = new LinkedList<MonthTableMentionSI>();
    DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(uid);
    String sql = buildSqlForSiTbl(GET_MENTION_SI, dbTblHash);
    getSiJt(9223372036854775806L, dbTblHash.getDbHash()).query(sql,
        new Object[] {uid, count}, new RowMapper<Object>() {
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
   * Loads the uid set from the fixed monitor table; duplicate uids collapse in the HashSet.
   */
  @Override
  public Set<Long> loadMonitors() {
    final Set<Long> uids = new HashSet<Long>();
    clusterDaoSupporter.getDefaultJt().query(LOAD_MONITOR_UIDS, new RowMapper<Object>() {
      @Override
      public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
        uids.add(rs.getLong("uid"));
        return null;
      }
    });
    if (ApiLogger.isDebugEnabled()) {
    }
    return uids;
  }

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.dao.BaseStatusDao#getIdxDbName(int)
   */
  @Override
  public String getIdxDbName(int dbHash) {
    // For dbHash 3 this gives "status_3"; counter tables share these databases through
    // getSiDbName.
    return "status_" + dbHash;
  }

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.dao.BaseStatusDao#getIdxExDbName(int)
   */
  @Override
  public String getIdxExDbName(int dbHash) {
    return "status_filter_" + dbHash;
  }

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.dao.BaseStatusDao#getIdxJt(long, int)
   */
  @Override
  public JdbcTemplate getIdxJt(final long id, final int dbHash) {
    // All index templates are looked up as the status type; callers pass either the status id or
    // the fixed id together with the hash.
    return clusterDaoSupporter.getShardIdxJt(BaseStatus.Type.status, id, dbHash);
  }

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.dao.BaseStatusDao#getTimelineDbName(int)
   */
  @Override
  public String getTimelineDbName(int dbHash) {
    return "status_timeline_" + dbHash;
  }

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.dao.BaseStatusDao#getTimelineJt(int, java.util.Date)
   */
  @Override
  public JdbcTemplate getTimelineJt(int dbHash, Date queryDate) {
    // Timeline and mention templates depend on both the user hash and the query date, so rows of
    // different months can live behind different templates.
    return clusterDaoSupporter.getShardTimelineJt(BaseStatus.Type.status, dbHash, queryDate);
  }

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.dao.BaseStatusDao#getExtDbName(int)
   */
  @Override
  public String getExtDbName(int dbHash) {
    // Always throws, as does getExtJt below, so these lookups must not be reached for this DAO.
    throw new IllegalArgumentException("暂时不支持该方法 getExtDbName!");
  }

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.dao.BaseStatusDao#getExtJt(long, int)
   */
  @Override
  public JdbcTemplate getExtJt(long id, int dbHash) {
    throw new IllegalArgumentException("暂时不支持该方法 getExtJt!");
  }

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.dao.FeedShardDao#deleteFeatureHashByUid(long, long)
   */
  @Override
  public boolean deleteFeatureHashByUid(long statusId, long uid) {
    // Deletes the user's feature row for one status; the database and template both come from the
    // uid.
    UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_FEATURE);
    LinkedList<Long> stamps = dbMonitor.start(null, false);
    String sql = DELETE_FEATURE.replace("$db$", clusterDaoSupporter.getFeatureDBName(uid));
    boolean result = getFeatureJt(uid).update(sql, new Object[] {statusId, uid}) > 0;
    dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
    return result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.dao.FeedShardDao#deleteFeatureHashById(long)
   */
  @Override
  public boolean deleteFeatureHashById(long statusId) {
    // Deletes the feature-by-id row; the database and template come from the status id.
    UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_FEATURE);
    LinkedList<Long> stamps = dbMonitor.start(null, false);
    String sql = DELETE_FEATURE_HASH_BY_ID.replace("$db$", clusterDaoSupporter.getFeatureDBName(statusId));
    boolean result = getFeatureJt(statusId).update(sql, new Long[] {statusId}) > 0;
    dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
    return result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.dao.FeedShardDao#getIdFromFeatureByUid(long, int, int)
   */
  @Override
  public List<IdFlag> getIdFromFeatureByUid(long uid, int count,
      int page) {
    // Pages are 1-based: page 3 with count 20 gives offset 40. The feature_value column is
    // returned in place of a flag.
    String sql = GET_ID_FROM_FEATURE_BY_UID.replace("$db$", clusterDaoSupporter.getFeatureDBName(uid));
    int start = (page - 1) * count;
    Object[] params = new Object[] {uid, start, count};
    final List<IdFlag> idFlags = new ArrayList<IdFlag>();
    getFeatureJt(uid).query(sql,
        params, new RowMapper<Object>() {
          @Override
          public Object mapRow(ResultSet rs, int id) throws SQLException {
            long statusId = rs.getLong("id");
            long sflag = rs.getLong("feature_value");
            idFlags.add(new IdFlag(statusId, sflag));
            return null;
          }
        });
    return idFlags;
  }

  @Override
  public List<Status> getTimelineShowAll(long uid,Date time) {
  	// Builds bare Status objects from every timeline row of the month in every state; only the id,
  	// flag, uid, state and created_at fields are filled.
  	final List<Status> statuses = new ArrayList<Status>();
  	int dbHash = DaoUtil.getShardDbHash(uid);
  	String sql = buildSqlForTimelineTbl(GET_TIMELINE_SHOW_ALL_IN_MONTH, dbHash, time);
  	getTimelineJt(dbHash,time).query(sql, new Object[]{uid},new RowMapper<Object>() {
			@Override
			public Object mapRow(ResultSet rs, int id) throws SQLException {
				long statusId = rs.getLong("status_id");
	      long sflag = rs.getLong("flag");
	      long uid_db = rs.getLong("uid");
	      Date created_at = rs.getTimestamp("created_at");
	      byte apiState = rs.getByte("api_state");
	      if (apiState == 2) {
	        sflag =
	            StatusFlagUtil
	                .markFeature(sflag, StatusFlagUtil.FeaturePosition.POSITION_SELF);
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

  @Override
  public List<Status> getTimelineAll(long uid,Date time) {
  	// Same as getTimelineShowAll, but rows in state 1 are excluded.
  	final List<Status> statuses = new ArrayList<Status>();
  	int dbHash = DaoUtil.getShardDbHash(uid);
  	String sql = buildSqlForTimelineTbl(GET_TIMELINE_ALL_IN_MONTH, dbHash, time);
  	getTimelineJt(dbHash,time).query(sql, new Object[]{uid,(byte) 1},new RowMapper<Object>() {
			@Override
			public Object mapRow(ResultSet rs, int id) throws SQLException {
				long statusId = rs.getLong("status_id");
	      long sflag = rs.getLong("flag");
	      long uid_db = rs.getLong("uid");
	      Date created_at = rs.getTimestamp("created_at");
	      byte apiState = rs.getByte("api_state");
	      if (apiState == 2) {
	        sflag =
	            StatusFlagUtil
	                .markFeature(sflag, StatusFlagUtil.FeaturePosition.POSITION_SELF);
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

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.dao.FeedShardDao#getRTCountFromDb(long)
   */
  @Override
  public int getRTCountFromDb(long statusId) {
    // Counts the reposts of one source status in the repost database chosen by that status id.
    String sql =
        GET_REPOST_COUNTER
            .replace("$db$", clusterDaoSupporter.getRepostDBName(statusId));
    return getRepostJt(statusId).queryForInt(sql, new Object[] {statusId});
  }


  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.dao.FeedShardDao#getUserRTCountFromDb(long)
   */
  @Override
  public int getUserRTCountFromDb(long uid) {
    return 0;
  }


  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.dao.FeedShardDao#getFeatureValuesByMblogIds(java.
   * lang.String[], java.lang.String)
   */
  @Override
  public Map<String, String> getFeatureValuesByMblogIds(String[] ids, String keySuffix) {
    // Groups the ids by feature database, queries each group asynchronously, and merges the maps.
    // A later group's key overwrites an earlier one only if the helper produces equal keys.
    final Map<String, Set<Long>> dbNameIdsMap = getFeatureValueDBMap(ids);
    Map<String, String> result = new HashMap<String, String>();
    List<Future<Map<String, String>>> futures =
        new ArrayList<Future<Map<String, String>>>(dbNameIdsMap.size());
    for (Entry<String, Set<Long>> entry : dbNameIdsMap.entrySet()) {
      if (entry.getValue().size() == 0) {
        continue;
      }
      String sql =
          GET_FEATURE_VALUE_ID_HASH_BY_IDS.replace("$db$", entry.getKey());
      sql = DaoUtil.createMutiGetSql(sql, entry.getValue().size());

      Object[] idsInSameDb = entry.getValue().toArray();
      // Each group's template is picked from the first id in the group, while the grouping itself
      // is by database name from getFeatureDBName.
      JdbcTemplate jt = getFeatureJt(Long.valueOf(idsInSameDb[0].toString()));
      Future<Map<String, String>> future =
          StatusDaoHelper.getFlagsFuture(jt, sql,
              idsInSameDb, keySuffix);
      futures.add(future);
    }

    // Futures are read in submission order, and a null map from a group is skipped.
    for (Future<Map<String, String>> future : futures) {
      Map<String, String> flags = StatusDaoHelper.getFlagsFromFuture(future);
      if (flags != null) {
        result.putAll(flags);
      }
    }

    return result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.dao.FeedShardDao#getFeatureById(long)
   */
  @Override
  public String getFeatureById(long id) {
    String sql =
        GET_FEATURE_VALUE_ID_HASH_BY_ID
            .replace("$db$", clusterDaoSupporter.getFeatureDBName(id));
    return getFeatureJt(id).query(sql, new Long[] {id}, new ResultSetExtractor<String>() {
      @Override
      public String extractData(ResultSet rs) throws SQLException, DataAccessException {
        if (rs.next()) {
          return rs.getString("feature_value");
        }
        return null;
      }
    });
  }

  /*
   * (non-Javadoc)
   * 
   * @see cn.galvevio.api.data.dao.FeedShardDao#getStateFromIds(java.lang.String[],
   * java.lang.String)
   */
  @Override
  public Map<String, String> getStateFromIds(String[] ids, String keySuffix) {
    // Loads the full statuses through getRawStatuses just to read each state. Ids with no content
    // row are absent from the map, and an empty or unconvertible input gives an empty map.
    Map<String, String> idStateMap = new HashMap<String, String>();
    long[] longIds = ApiUtil.toRawLongArr(ids);
    if (longIds != null && longIds.length > 0) {
      List<Status> statuses = getRawStatuses(longIds);
      if (statuses != null && statuses.size() > 0) {
        for (Status status : statuses) {
          // status.id + keySuffix is string concatenation, so id 5 with suffix "_s" gives key
          // "5_s".
          idStateMap.put(String.valueOf(status.id + keySuffix), String.valueOf(status.state));
        }
      }
    }
    return idStateMap;
  }

  /**
   * 对传入的ids进行分组，根据每个id计算落到的feature db中
   * 
   * @param idStrs
   * @return Map<dbName,List<ids>>
   */
  private Map<String, Set<Long>> getFeatureValueDBMap(String[] idStrs) {
    // Buckets ids by the feature database name for each id; repeated ids collapse because each
    // bucket is a HashSet.
    Map<String, Set<Long>> result = new HashMap<String, Set<Long>>();
    long id = 0;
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

  @Override
  public String getSiDbName(int dbHash) {
    // Counter tables live in the index databases, so the name and template lookups simply
    // delegate.
    return getIdxDbName(dbHash);
  }

  @Override
  public JdbcTemplate getSiJt(long id, int dbHash) {
    return getIdxJt(id, dbHash);
  }

  /**
   * Must be called before any other method, since every content, feature, repost and shard
   * template comes from this object.
   */
  public void setClusterDaoSupporter(MblogClusterDaoSupporter clusterDaoSupporter) {
    this.clusterDaoSupporter = clusterDaoSupporter;
  }

  public MblogClusterDaoSupporter getClusterDaoSupporter() {
    return clusterDaoSupporter;
  }

  private String getMentionTypeSelClause(MentionType mentionType) {
    // A null type adds no filter; the query still gets a valid WHERE clause.
    if (mentionType == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(32);
    // Query-only types expand to OR lists. For example, by_friend_for_query gives " and (type=a or
    // type=b)", where a is the value of only_friend_without_original and b the value of
    // both_ori_fri.
    switch (mentionType) {
    case by_friend_for_query:
      sb.append(" and (type=").append(MentionType.only_friend_without_original.value())
          .append(" or type=").append(MentionType.both_ori_fri.value()).append(") ");
      break;
    case by_original_for_query:
      sb.append(" and (type=").append(MentionType.only_original_without_friend.value())
          .append(" or type=").append(MentionType.both_ori_fri.value()).append(" or type=")
          .append(MentionType.both_ori_close_friend.value()).append(") ");
      break;
    case by_closeFriend_for_query:
      sb.append(" and (type=").append(MentionType.only_close_friend_without_origial.value())
          .append(" or type=").append(MentionType.both_ori_close_friend.value()).append(") ");
      break;
    case only_friend_without_original:
    case only_original_without_friend:
    case both_ori_fri:
    case only_close_friend_without_origial:
    case both_ori_close_friend:
      sb.append(" and type=").append(mentionType.value());
      break;
    // Types not listed, such as none and all_for_query, add no type filter.
    default:
      break;
    }
    // The trailing space keeps the clause separate from the ORDER BY or end of the SQL it is
    // spliced into.
    return sb.append(" ").toString();
  }


  public JdbcTemplate getFeatureJt(long id) {
    return clusterDaoSupporter.getFeatureJt(id);
  }

  public JdbcTemplate getRepostJt(long id) {
    return clusterDaoSupporter.getRepostJt(id);
  }

  private long[] getRepostIds(long pk, String baseSql, long sinceId, long maxId, int count,
      int page) {
    // A page of 0 or less is treated as page 1, and the offset is (page - 1) * count.
    if (page <= 0) {
      page = 1;
    }
    String idLimit = null;
    Object[] params = null;
    int start = (page - 1) * count;

    // Both bounds give ids in (sinceId, maxId]. For example, sinceId 10 and maxId 50 bind pk, 10,
    // 50, start, count in that order; a bound of 0 or less is ignored.
    if (sinceId > 0 && maxId > 0) {
      idLimit = " and id>? and id<=?";
      params = new Object[] {pk, sinceId, maxId, start, count};
    } else if (sinceId > 0) {
      idLimit = " and id>?";
      params = new Object[] {pk, sinceId, start, count};
    } else if (maxId > 0) {
      idLimit = " and id<=?";
      params = new Object[] {pk, maxId, start, count};
    } else {
      idLimit = "";
      params = new Object[] {pk, start, count};
    }

    String sql = baseSql.replace("$id_limit$", idLimit).replace("$db$", clusterDaoSupporter.getRepostDBName(pk));
    if (ApiLogger.isDebugEnabled()) {
      ApiLogger.debug(new StringBuilder(128).append("[getRepostIds]sql:").append(sql)
          .append("\tid:")
          .append(pk).append("\tsinceId:").append(sinceId).append("\tmaxId:").append(maxId)
          .append("\tcount:").append(count).append("\tpage:").append(page));

    }

    // The buffer holds count ids because LIMIT returns at most count rows. The mapper records the
    // last row index plus one, and the results are trimmed to that length.
    long[] ids = new long[count];
    final int[] totals = new int[] {0};
    getRepostJt(pk).query(sql, params, new RowMapper<Object>() {
      @Override
      public Object mapRow(ResultSet rs, int i) throws SQLException {
        ids[i] = rs.getLong("id");
        totals[0] = (i + 1);
        return null;
      }
    });
    int total = totals[0];
    long[] results = new long[total];
    if (total > 0) {
      System.arraycopy(ids, 0, results, 0, total);
    }
    return results;
  }

  /**
   * Removes rows for the author and status whose state differs from status.apiState, leaving any
   * row already in the wanted state.
   */
  private boolean deleteDuplicateTimelineId(Status status) {
    UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_STATUS_TIMELINE);
    LinkedList<Long> stamps = dbMonitor.start(null, false);
    int dbHash = DaoUtil.getShardDbHash(status.author.id);
    String sql = buildSqlForTimelineTbl(DELETE_DUPLICATE_TIMELINE_ID, dbHash, status.created_at);
    boolean result =
        getTimelineJt(dbHash, status.created_at).update(sql, status.author.id, status.id,
            status.apiState) > 0;
    dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
    return result;
  }

  /**
   * Deletes the id-to-mid row from the table the status id hashes to.
   */
  @Override
  public boolean deleteBase(long statusId) {
    DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(statusId);
    String sql = buildSqlForIdxTbl(DELETE_STATUS_BASE, shardHash);
    return getIdxJt(statusId, shardHash.getDbHash()).update(sql, new Long[] {statusId}) > 0;
  }

  @Override
  public boolean deleteMid(String mid, long statusId) {
    // The shard comes from the mid, as in saveMid, and statusId is not used in the delete; a
    // non-numeric mid throws NumberFormatException.
    DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(Long.parseLong(mid));
    String sql = buildSqlForIdxTbl(DELETE_STATUS_MID, shardHash);
    return getIdxJt(9223372036854775806L, shardHash.getDbHash()).update(sql,
        new Object[] {mid}) > 0;
  }

  @Override
  public boolean deleteContent(long statusId) {
    // Deletes the content row from the database chosen by the status id, with no escaped-content
    // handling needed.
    String sql = DELETE_CONTENT.replace("$db$", getClusterDaoSupporter().getMblogContentDBName(statusId));
    return getClusterDaoSupporter().getContentJt(statusId).update(sql, new Object[] {statusId}) > 0;
  }

  @Override
  public boolean deleteTimeline(Status status) {
    // Needs the same author id and created_at that saveTimeline used, or no row matches and the
    // result is false.
    int dbHash = DaoUtil.getShardDbHash(status.author.id);
    String sql = buildSqlForTimelineTbl(DELETE_TIMELINE, dbHash, status.created_at);
    return getTimelineJt(dbHash, status.created_at).update(sql,
        new Object[] {status.author.id, status.id}) > 0;
  }

  @Override
  public boolean deleteMention(long mentionedUid, long statusId, Date createdAt) {
    // Located by the mentioned user and createdAt, as in saveMention.
    int dbHash = DaoUtil.getShardDbHash(mentionedUid);
    String sql = buildSqlForTimelineTbl(DELETE_MENTION, dbHash, createdAt);
    boolean result = getTimelineJt(dbHash, createdAt).update(sql,
        new Object[] {mentionedUid, statusId}) > 0;
    return result;
  }

  @Override
  public String getApproachMidById(long id, boolean isAsc) {
    // As in getMidById, ids accepted by isUuidAfterUpdate are returned as text; otherwise null
    // means no id in that table lies on the requested side.
    if (UuidHelper.isUuidAfterUpdate(id)) {
      return String.valueOf(id);
    }
    DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(id);
    String sql = null;
    if(isAsc) {
      sql = buildSqlForIdxTbl(GET_STATUS_APPROACH_MID_BY_ID_ASC, shardHash);
    } else {
      sql = buildSqlForIdxTbl(GET_STATUS_APPROACH_MID_BY_ID_DESC, shardHash);
    }
    
    return getIdxJt(id, shardHash.getDbHash()).query(sql, new Long[] {id},
        new ResultSetExtractor<String>() {
          @Override
          public String extractData(ResultSet rs) throws SQLException, DataAccessException {
            return rs.next() ? rs.getString("mid") : null;
          }
        });
  }

  public static void main(String[] args) {
    System.out.println("Sql:test");

  }


  @Override
  public List<IdFlag> getFirstStatusWithFlag(long uid, Date time) {
    return null;
  }


}
