/*
 * Stores and reads comments across sharded databases. The data covers a content store keyed by
 * comment id, index tables that map comment ids to mids and back, per-user and per-status
 * timelines in date-selected tables, mention lists, per-stat_date counters, feature values and a
 * common comment timeline. Most methods derive a database hash, and usually a table hash, from the
 * id the data is sharded on. They substitute it into a SQL template's $db$ and $tsf$ placeholders
 * and run the statement on the JdbcTemplate that MblogClusterDaoSupporter returns for that shard.
 * Most inserts log duplicate-key errors and go on, while other data access errors propagate. Batch
 * reads group ids by shard, issue one IN query per group and merge the rows into one map or list.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.BaseStatusDao;
import cn.galvevio.api.data.dao.CommentShardDao;
import cn.galvevio.api.data.dao.util.CmtDaoHelper;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.BaseStatus;
import cn.galvevio.api.data.model.Comment;
import cn.galvevio.api.data.model.Comment.CommentType;
import cn.galvevio.api.data.model.CommentMeta;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.MonthTableCmtToMeSI;
import cn.galvevio.api.data.model.MonthTableExtSI;
import cn.galvevio.api.data.model.MonthTableSI;
import cn.galvevio.api.data.model.MonthTableWithSelfSI;
import cn.galvevio.api.data.model.VectorItem;
import cn.galvevio.api.util.LongTailOptimiser;
import cn.galvevio.api.util.LongTailOptimiser.Query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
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

import org.apache.commons.lang.text.StrBuilder;
import org.apache.commons.lang.time.DateFormatUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

public class CommentShardDaoImpl extends BaseStatusDao implements CommentShardDao
{

    /*
     * 评论内容索引 id,mid
     */
    private static final String SAVE_COMMENT_MAIN = "insert into $db$.cmt_base_$tsf$ (id, mid) values(?, ?)";

    /*
     * mid索引 mid,id
     */
    private static final String SAVE_COMMENT_MID_IDX = "insert into $db$.mid_id_$tsf$ (mid, id) values(?, ?)";

    /*
     * timeline
     */
    private static final String SAVE_TIMELINE = "insert into $db$.timeline_$tsf$ (uid, cmt_id, type, state, api_state) values(?, ?, ?, ?, ?)";

    /*
     * status_cmt
     */
    private static final String SAVE_STATUS_CMT = "insert into $db$.status_cmt_$tsf$ (status_id, cmt_id, api_state) values(?, ?, ?)";

    /*
     * 获取评论类型
     */
    private static final String GET_CMT_TYPE = "select type from $db$.timeline_$tsf$ where uid=? and cmt_id=?";

    /*
     * save mention
     */
    private static final String SAVE_METION = "insert into $db$.cmt_mention_$tsf$ (m_uid, cmt_id) values(?, ?)";

    /**
     * Removes one mention row. deleteCmtMentions binds the mentioned user's id first and the
     * comment id second, the same order SAVE_METION inserts them in.
     */
    private static final String DELETE_MENTIONS = "delete from $db$.cmt_mention_$tsf$ where m_uid=? and cmt_id=?";

    /*
     * get mentions by uid
     */
    private static final String GET_MENTIONS_BY_UID1 = "select cmt_id from $db$.cmt_mention_$tsf$ where m_uid=? $id_range$ order by cmt_id desc limit ?, ? ";

    /**
     * Counts every mention row of one user in that user's shard table, with no id range, unlike
     * the paged mention query.
     */
    private static final String GET_MENTIONS_COUNT = "select count(*) from $db$.cmt_mention_$tsf$ where m_uid=?";

    /*
     * 评论内容表
     */
    private static final String SAVE_CONTENT = "insert into $db$.comment (id, content) values(?, ?)";

    /*
     * 更新“我”发出的消息的统计信息(默认插入)
     */
    private static final String UPDATE_CMT_BY_ME_SI = "insert into $db$.by_me_si_$tsf$ (uid, stat_date, min_cmt_id, count, self_count) values(?, ?, ?, ?, ?) on duplicate key update count=greatest(0, count+?), self_count=greatest(0, self_count+?)";

    /*
     * 更新别人发给“我”的消息的统计信息(默认插入)
     */
    private static final String UPDATE_CMT_TO_ME_SI = "insert into $db$.to_me_si_$tsf$ (uid, stat_date, min_cmt_id, count, count_by_friend) values(?, ?, ?, ?, ?) on duplicate key update count=greatest(0, count+?), count_by_friend=greatest(0, count_by_friend+?)";

    /*
     * 更新某状态的评论统计信息(默认插入)
     */
    private static final String UPDATE_STATUS_CMT_SI = "insert into $db$.status_cmt_si_$tsf$ (status_id, stat_date, min_cmt_id, count) values(?, ?, ?, ?) on duplicate key update count=greatest(0, count+?)";

    /**
     * Upsert for per-type counters of comments on a user's statuses. A new row starts at the given
     * count, with min_cmt_id and type set. An existing row only has its count moved by the delta
     * and floored at zero, so min_cmt_id and type keep their first values.
     */
    private static final String UPDATE_EXT_CMT_SI = "insert into $db$.ext_cmt_si_$tsf$ (uid, stat_date, min_cmt_id, count, type) values(?, ?, ?, ?, ?) on duplicate key update count=greatest(0, count+?)";

    private static final String GET_CONTENT = "select id, content from $db$.comment where id=?";

    /**
     * Ends with "in " and no list. DaoUtil.createMutiGetSql is given the id count of each batch so
     * it can complete the IN clause before the ids are bound.
     */
    private static final String GET_CONTENTS = "select id, content from $db$.comment where id in ";

    /*
     * get comment id by mid
     */
    private static final String GET_COMMENT_ID_BY_MID = "select id from $db$.mid_id_$tsf$ where mid=?";

    /**
     * Batch form of the mid-to-id lookup, completed by DaoUtil.createMutiGetSql for the number of
     * mids in one shard table.
     */
    private static final String GET_COMMENT_IDS_BY_MIDS = "select id, mid from $db$.mid_id_$tsf$ where mid in";

    /*
     * get comment mid by id
     */
    private static final String GET_COMMENT_MID_BY_ID = "select mid from $db$.cmt_base_$tsf$ where id=?";

    /**
     * Batch form of the id-to-mid lookup, completed the same way for the ids that share one shard
     * table.
     */
    private static final String GET_COMMENT_MIDS_BY_IDS = "select id, mid from $db$.cmt_base_$tsf$ where id in";

    /**
     * Nearest-neighbour lookup: the first id at or above the given one in one shard table, so the
     * given id itself need not exist.
     */
    private static final String GET_COMMENT_APPROACH_MID_BY_ID_ASC = "select mid from $db$.cmt_base_$tsf$ where id >= ? order by id asc limit 1";

    /**
     * Mirror of the ascending lookup: the last id at or below the given one in the same shard
     * table.
     */
    private static final String GET_COMMENT_APPROACH_MID_BY_ID_DESC = "select mid from $db$.cmt_base_$tsf$ where id <= ? order by id desc limit 1";

    /*
     * timeline
     */
    private static final String GET_TIMELINE = "select cmt_id from $db$.timeline_$tsf$ where uid=? and api_state=? order by cmt_id desc limit ?,?";

    /**
     * Paged timeline of one exact type, newest cmt_id first.
     */
    private static final String GET_TIMELINE_BY_TYPE = "select cmt_id from $db$.timeline_$tsf$ where uid=? and type=? and api_state=? order by cmt_id desc limit ?,?";

    /**
     * Unpaged exact-type timeline; its result size is used as a recount by the counter reset
     * helpers.
     */
    private static final String GET_TIMELINE_BY_TYPE_ALL = "select cmt_id from $db$.timeline_$tsf$ where uid=? and type=? and api_state=?";

    /**
     * Cursor read: cmt_id<=? makes the cursor inclusive and the trailing limit caps the number of
     * rows.
     */
    private static final String GET_TIMELINE_BY_TYPE_BY_CURSOR = "select cmt_id from $db$.timeline_$tsf$ where uid=? and type=? and api_state=? and cmt_id<=? order by cmt_id desc limit ?";

    /**
     * The to_me_all variant filters with type<=? rather than equality, so it matches every
     * timeline type whose value is at most the bound value.
     */
    private static final String GET_TIMELINE_TO_ME = "select cmt_id from $db$.timeline_$tsf$ where uid=? and type<=? and api_state=? order by cmt_id desc limit ?,?";

    /**
     * Unpaged form of the type<=? timeline read.
     */
    private static final String GET_TIMELINE_ALL_TO_ME = "select cmt_id from $db$.timeline_$tsf$ where uid=? and type<=? and api_state=?";

    /**
     * Cursor form of the type<=? read, inclusive of the cursor id.
     */
    private static final String GET_TIMELINE_BY_CURSOR_TO_ME = "select cmt_id from $db$.timeline_$tsf$ where uid=? and type<=? and api_state=? and cmt_id<=? order by cmt_id desc limit ?";

    /*
     * timeline position
     */
    private static final String GET_CMT_POS_IN_TO_ME_TL_BY_TYPE = "select count(*) from $db$.timeline_$tsf$ where uid=? and type=? and api_state=? and cmt_id>?";

    /**
     * Counting rows with a larger cmt_id gives a comment's zero-based position in the newest-first
     * timeline.
     */
    private static final String GET_CMT_POS_IN_TO_ME_TL = "select count(*) from $db$.timeline_$tsf$ where uid=? and type<=? and api_state=? and cmt_id>?";

    /*
     * get by me si
     */
    private static final String GET_COMMENT_BY_ME_SI = "select stat_date, min_cmt_id, count, self_count from $db$.by_me_si_$tsf$ where uid=? order by stat_date desc limit ?";

    /*
     * get to me si
     */
    private static final String GET_COMMENT_TO_ME_SI = "select stat_date, min_cmt_id, count, count_by_friend from $db$.to_me_si_$tsf$ where uid=? order by stat_date desc limit ?";

    /**
     * Reads per-type counters for a user, newest stat_date first. The type is filtered but not
     * selected, so callers tag rows with the requested type.
     */
    private static final String GET_EXT_CMT_SI = "select stat_date, min_cmt_id, count from $db$.ext_cmt_si_$tsf$ where uid=? and type =? order by stat_date desc limit ?";

    /*
     * status comment
     */
    private static final String GET_STATUS_COMMENT_IN_MONTH = "select cmt_id from $db$.status_cmt_$tsf$ where status_id=? and api_state=? order by cmt_id desc limit ?,?";

    /**
     * Ascending twin of the paged status query, which puts the oldest comments first.
     */
    private static final String GET_STATUS_COMMENT_IN_MONTH_ASC = "select cmt_id from $db$.status_cmt_$tsf$ where status_id=? and api_state=? order by cmt_id asc limit ?,?";

    /**
     * Every id of a status in one table with no paging; resetStatusCmtSI uses its size as a
     * recount.
     */
    private static final String GET_STATUS_COMMENT_ALL_IN_MONTH = "select cmt_id from $db$.status_cmt_$tsf$ where status_id=? and api_state=?";

    /**
     * Cursor page of a status's comments; the row whose id equals the cursor is included.
     */
    private static final String GET_STATUS_COMMENT_IN_MONTH_BY_CURSOR = "select cmt_id from $db$.status_cmt_$tsf$ where status_id=? and api_state=? and cmt_id<=? order by cmt_id desc limit ?";

    /*
     * get status si
     */
    private static final String GET_STATUS_COMMENT_SI = "select stat_date, min_cmt_id, count from $db$.status_cmt_si_$tsf$ where status_id=? order by stat_date desc limit ?";

    /**
     * Counts newer comments of a status, giving the zero-based position of a comment in the
     * newest-first list.
     */
    private static final String GET_STATUS_COMMENT_POS = "select count(*) from $db$.status_cmt_$tsf$ where status_id=? and api_state=? and cmt_id>?";

    /**
     * Changes only api_state. uid and cmt_id locate the row, and the date passed in selects the
     * table that is searched.
     */
    private static final String UPDATE_TIMELINE_STATE = "update $db$.timeline_$tsf$ set api_state=? where uid=? and cmt_id=?";

    /**
     * Changes only api_state of one status/comment pair in the table chosen by the comment's
     * creation date.
     */
    private static final String UPDATE_STATUS_CMT_STATE = "update $db$.status_cmt_$tsf$ set api_state=? where status_id=? and cmt_id=?";

    /**
     * Overwrites the whole stored JSON of one comment; the row is located by comment id.
     */
    private static final String UPDATE_CONTENT = "update $db$.comment set content=? where id=?";

    /**
     * Feature tables have no table suffix. Only $db$ is replaced, with the database chosen from a
     * comment id, and DaoUtil.createMutiGetSql completes the IN list.
     */
    private static final String GET_UID_ID_HASH_BY_CIDS = "select id,uid from $db$.feature_value_by_cid where id in ";

    /**
     * Same table as the uid lookup, but it selects the feature value column.
     */
    private static final String GET_FEATURE_VALUE_ID_HASH_BY_CIDS = "select id,feature_value from $db$.feature_value_by_cid where id in ";

    /**
     * Inserts one feature row. The database comes from the comment id via getFeatureDBName.
     */
    private static final String SAVE_FEATURE_VALUE_BY_CID = "insert into $db$.feature_value_by_cid (id, uid, feature_value) values(?, ?, ?)";

    /**
     * Rows of the common comment timeline hold the receiving uid, the comment id, its status and
     * the sender uid.
     */
    private static final String SAVE_COMMON_CMT_TIMELINE = "insert into $db$.common_cmt_timeline_$tsf$ (uid, cid, status_id, s_uid) values(?, ?, ?, ?)";

    /**
     * Deletes one common timeline row, identified by receiving uid and comment id.
     */
    private static final String DELETE_COMMON_CMT_TIMELINE = "delete from $db$.common_cmt_timeline_$tsf$ where uid = ? and cid = ?";

    private static final String GET_COMMON_CMT_TIMELINE = "select cid from $db$.common_cmt_timeline_$tsf$ where uid=? and cid > ? and cid < ? order by cid desc limit ?,?";

    /**
     * Key under which UseTimeStasticsMonitor groups the timing of feature inserts.
     */
    private static final String STAT_COMMENT_FEATURE = "db_feature";

    /**
     * Resolves database names and JdbcTemplates for each shard. It is injected through
     * setClusterDaoSupporter and used by almost every method, so it must be set first.
     */
    protected MblogClusterDaoSupporter clusterDaoSupporter;

    /**
     * Used only by the paged status comment reads; it stays null until setLongTailOptimiser is
     * called.
     */
    private LongTailOptimiser longTailOptimiser;

    /**
     * Index and statistic tables share one database, cmt_<dbHash>; getSiDbName returns this same
     * name.
     */
    @Override
    public String getIdxDbName(int dbHash)
    {
            return "cmt_" + dbHash;
    }

    @Override
    public String getIdxExDbName(int dbHash)
    {
            // Filter databases use a separate prefix, so dbHash 3 gives cmt_filter_3.
            return "cmt_filter_" + dbHash;
    }

    /**
     * Passes the comment type, the id and the db hash to the cluster supporter, which decides how
     * each is used to choose the template.
     */
    @Override
    public JdbcTemplate getIdxJt(long id, int dbHash)
    {
            return clusterDaoSupporter.getShardIdxJt(BaseStatus.Type.comment, id, dbHash);
    }

    /**
     * Template for the common comment timeline databases, chosen by db hash alone.
     */
    protected JdbcTemplate getCommentCmtJt(int dbHash)
    {
    		return clusterDaoSupporter.getCommentCmtJt(dbHash);
    }
    
    /**
     * Same lookup as getFeatureJt. saveFeatureValueById uses this one, while the batch feature and
     * uid reads use getFeatureJt.
     */
    protected JdbcTemplate getFetureJt(long id){
    	return clusterDaoSupporter.getFeatureJt(id);
    }
    
    @Override
    public String getSiDbName(int dbHash)
    {
            return getIdxDbName(dbHash);
    }

    /**
     * Statistic tables live in the index cluster, so this returns the index template for the same
     * id and hash.
     */
    @Override
    public JdbcTemplate getSiJt(long id, int dbHash)
    {
            return getIdxJt(id, dbHash);
    }

    /**
     * Timeline databases are named cmt_timeline_<dbHash>; the date picks the table and the
     * template, not the database name.
     */
    @Override
    public String getTimelineDbName(int dbHash)
    {
            return "cmt_timeline_" + dbHash;
    }

    /**
     * Content rows are placed by comment id alone, and getMblogContentDBName supplies the matching
     * database name for that id.
     */
    public JdbcTemplate getContentJt(long id)
    {
            return clusterDaoSupporter.getContentJt(id);
    }

    @Override
    public String getExtDbName(int dbHash)
    {
            // Extension tables have their own database name, cmt_ext_<dbHash>.
            return "cmt_ext_" + dbHash;
    }

    @Override
    public JdbcTemplate getExtJt(long id, int dbHash)
    {
            // The extension database is reached through the index cluster's template for the same
            // id and hash.
            return getIdxJt(id, dbHash);
    }

    @Override
    public JdbcTemplate getTimelineJt(int dbHash, Date queryDate)
    {
            // The template depends on the date as well as the hash. Writes and later reads of one
            // row must therefore pass the same date to reach the same table.
            return clusterDaoSupporter.getShardTimelineJt(BaseStatus.Type.comment, dbHash, queryDate);
    }

    /**
     * cmt_base_$tsf$
     *
     * @param comment
     */
    @Override
    public void saveCommentBase(Comment comment)
    {
            // The comment id picks both database and table. getMidById and getApproachMidById
            // shard the same way and so read this row.
            DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(comment.id);
            String sql = buildSqlForIdxTbl(SAVE_COMMENT_MAIN, shardHash);

            try
            {
                    getIdxJt(comment.id, shardHash.getDbHash()).update(sql, comment.id, comment.mid);
            }
            catch (DataAccessException e)
            {
                    // A duplicate key means the row already exists, so a repeated save is logged
                    // and returns normally; any other error is rethrown to the caller.
                    if (DaoUtil.isDuplicateInsert(e))
                    {
                            ApiLogger.info(new StringBuilder(128).append("Duplicate insert cmt_base, id/mid=").append(comment.id).append("/")
                                            .append(comment.mid));
                    }
                    else
                    {
                            throw e;
                    }
            }
    }

    @Override
    public void saveContent(Comment comment)
    {
		// The content table has a fixed name; only the database varies, chosen from the comment
		// id.
		String sql = SAVE_CONTENT.replace("$db$", clusterDaoSupporter.getMblogContentDBName(comment.id));
		try {
			getContentJt(comment.id).update(sql, comment.id, comment.toDBJson());
		}catch (DataAccessException e) {
			if (DaoUtil.isDuplicateInsert(e)) {
				ApiLogger.info(new StringBuilder(128).append(
						"Duplicate insert cmt_content, id/mid=").append(comment.id).append("/").append(comment.mid));
			}else{
				String eMsg = e.getMessage();
				// Retries only when SAVE_INVALID_CONTENT_AS_UNICODE is on and the message contains
				// "Incorrect string value", the MySQL error for characters the column charset
				// cannot store. A null message or any other failure is rethrown unchanged.
				if(!SAVE_INVALID_CONTENT_AS_UNICODE || eMsg == null || eMsg.indexOf("Incorrect string value") < 0)throw e;
				
				// retry with the content escaped as unicode
				try {
					// Escapes the JSON with DaoUtil.string2unicode and repeats the same insert.
					// getRawComment runs every stored content through DaoUtil.unicode2string
					// before parsing.
					String dbJsonUnicode = DaoUtil.string2unicode(comment.toDBJson());
					getContentJt(comment.id).update(sql, comment.id, dbJsonUnicode);
				}catch (DataAccessException e1) {
					// A second failure is logged with the full JSON and rethrown, so the caller
					// still sees the error.
					ApiLogger.error("Error: retry save content false, cmt:" + comment.toDBJson(), e1);
					throw e1;
				}
			}
		}
    }

    @Override
    public void saveMid(Comment comment)
    {
            // The mid is a numeric string; Long.parseLong throws NumberFormatException for
            // anything else before any database work. Sharding by mid lets getIdByMid and
            // getIdsByMids find this row.
            DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(Long.parseLong(comment.mid));
            String sql = buildSqlForIdxTbl(SAVE_COMMENT_MID_IDX, shardHash);

            try
            {
                    // The template comes from the mid's db hash, and the first argument is a
                    // constant rather than the comment id. Binding order is mid then id, matching
                    // SAVE_COMMENT_MID_IDX.
                    getIdxJt(9223372036854775806L, shardHash.getDbHash()).update(sql, comment.mid, comment.id);
            }
            catch (DataAccessException e)
            {
                    if (DaoUtil.isDuplicateInsert(e))
                    {
                            ApiLogger.info(new StringBuilder(128).append("Duplicate insert cmt_mid, id/mid=").append(comment.id).append("/")
                                            .append(comment.mid));
                    }
                    else
                    {
                            throw e;
                    }
            }
    }

    @Override
    public boolean saveTimeline(long cmtId, long uid, Date createdTime, CommentType commentType, byte state, byte apiState)
    {
            // Sharded by the timeline owner's uid, and createdTime picks the table and template.
            // Readers must pass the same uid and date to see this row.
            int dbHash = DaoUtil.getShardDbHash(uid);
            String sql = buildSqlForTimelineTbl(SAVE_TIMELINE, dbHash, createdTime);
            boolean result = false;
            try
            {
                    // Returns true only when a row was inserted. A duplicate is logged and leaves
                    // the result false, so callers can tell a fresh insert from a repeat.
                    result = getTimelineJt(dbHash, createdTime).update(sql, uid, cmtId, commentType.value(), state, apiState) > 0;
            }
            catch (DataAccessException e)
            {
                    if (DaoUtil.isDuplicateInsert(e))
                    {
                            ApiLogger.info(new StringBuilder(128).append("Duplicate insert cmt_tl, id/uid/type=").append(cmtId).append("/").append(uid)
                                            .append("/").append(commentType));
                    }
                    else
                    {
                            throw e;
                    }
            }
            return result;
    }

    @Override
    public boolean saveStatusCmt(Comment comment)
    {
            // A status's comment list is sharded by the status id, not the comment id, and stored
            // in the timeline cluster under the comment's creation date. A null srcStatus fails
            // here with NullPointerException.
            DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(comment.srcStatus.id);
            String sql = buildSqlForTimelineTbl(SAVE_STATUS_CMT, shardHash.getDbHash(), comment.created_at);
            boolean result = false;
            try
            {
                    // True only for a fresh insert; a duplicate is logged and yields false.
                    result = getTimelineJt(shardHash.getDbHash(), comment.created_at).update(sql, comment.srcStatus.id, comment.id, comment.apiState) > 0;
            }
            catch (DataAccessException e)
            {
                    if (DaoUtil.isDuplicateInsert(e))
                    {
                            ApiLogger.info(new StringBuilder(128).append("Duplicate insert cmt_show, id/mid").append(comment.id).append("/")
                                            .append(comment.mid));
                    }
                    else
                    {
                            throw e;
                    }
            }
            return result;
    }

    @Override
    public boolean saveCmtMentions(long cmtId, long mentionUid)
    {
            // Mentions are sharded by the mentioned user's id, so getCmtMentions reads one user's
            // list from a single table.
            DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(mentionUid);
            String sql = buildSqlForExtTbl(SAVE_METION, dbTblHash);
            JdbcTemplate jt = getExtJt(9223372036854775806L, dbTblHash.getDbHash());
            boolean result = false;
            try
            {
                    // Binds the mentioned uid first, matching the m_uid column; true only for a
                    // fresh insert.
                    result = jt.update(sql, mentionUid, cmtId) > 0;
            }
            catch (DataAccessException e)
            {
                    if (DaoUtil.isDuplicateInsert(e))
                    {
                            ApiLogger.info(new StringBuilder(128).append("Duplicate insert cmt_mention, id/mentionUid").append(cmtId).append("/")
                                            .append(mentionUid));
                    }
                    else
                    {
                            throw e;
                    }
            }
            return result;
    }

    @Override
    public void updateTimelineToMeSI(long toUid, long cmtId, Date createdTime, int count, int countByFriend)
    {
            // Counters are sharded by the receiving user's id; the row's stat_date comes from
            // DaoUtil.toStatMonth of createdTime.
            DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(toUid);
            String sql = buildSqlForSiTbl(UPDATE_CMT_TO_ME_SI, dbTblHash);
            JdbcTemplate jt = this.getSiJt(9223372036854775806L, dbTblHash.getDbHash());
            // Non-negative deltas insert a row holding them, or add them to an existing row.
            // min_cmt_id is only written on insert, so it keeps the first cmtId seen for the row's
            // key. Example: count 1 on a stored count of 7 gives 8.
            if (count >= 0 && countByFriend >= 0)
            {
                    jt.update(sql, toUid, DaoUtil.toStatMonth(createdTime), cmtId, count, countByFriend, count, countByFriend);
            }
            else
            {
                    // For a negative delta, a missing row is inserted at zero and an existing row
                    // gets greatest(0, value+delta). Example: count -2 on a stored 1 gives 0, not
                    // -1.
                    try
                    {
                            jt.update(sql, toUid, DaoUtil.toStatMonth(createdTime), cmtId, 0, 0, count, countByFriend);
                    }
                    catch (Exception e)
                    {
                            /* make count and count_db be same number */
                            if (count < 0)
                            {
                                    // When the failing call had a negative count, the counter is
                                    // rebuilt from the timeline rows for createdTime; a negative
                                    // countByFriend alone does not trigger this.
                                    resetTimelineToMeSI(toUid, cmtId, createdTime);
                            }
                            // The warning is logged whether or not a reset ran, and it records the
                            // deltas that failed.
                            ApiLogger.warn(new StrBuilder(64).append("warn: in updateTimelineToMeSI, toUid=").append(toUid).append(",cmtId").append(cmtId).append(",ctime=")
                                            .append(createdTime).append(",count=").append(count).append(",countByFri=").append(countByFriend).append(", count_db=0"));
                    }
            }
    }

    private void resetTimelineToMeSI(long toUid, long cmtId, Date createdTime)
    {
            // Reads every to_me_all id with api_state 3 from the createdTime table. A null or
            // empty list leaves the counter untouched.
            List<Long> toMeIds = getTimelineAll(toUid, createdTime, CommentType.to_me_all, (byte) 3);
            if (toMeIds != null && toMeIds.size() > 0)
            {
                    // Passes the row count as count and 0 as countByFriend. Both are non-negative,
                    // so the call takes the plain upsert branch, adds them to the stored row, and
                    // cannot start another reset.
                    updateTimelineToMeSI(toUid, cmtId, createdTime, toMeIds.size(), 0);
            }
    }

    @Override
    public void updateTimelineByMeSI(long byUid, long cmtId, Date createdTime, int countInc, int selfInc)
    {
            // Counters for comments a user sent are sharded by the sender's id.
            DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(byUid);
            String sql = buildSqlForSiTbl(UPDATE_CMT_BY_ME_SI, dbTblHash);
            JdbcTemplate jt = this.getSiJt(9223372036854775806L, dbTblHash.getDbHash());
            // Same scheme as the to-me counters: non-negative deltas upsert and add, with selfInc
            // kept in self_count and min_cmt_id set only on insert.
            if (countInc >= 0 && selfInc >= 0)
            {
                    jt.update(sql, byUid, DaoUtil.toStatMonth(createdTime), cmtId, countInc, selfInc, countInc, selfInc);
            }
            else
            {
                    try
                    {
                            // A negative delta inserts a zero row or floors an existing count at
                            // zero, as in updateTimelineToMeSI.
                            jt.update(sql, byUid, DaoUtil.toStatMonth(createdTime), cmtId, 0, 0, countInc, selfInc);
                    }
                    catch (Exception e)
                    {
                            // Here the warning is logged before the reset, the reverse of
                            // updateTimelineToMeSI's order.
                            ApiLogger.warn(new StrBuilder(64).append("byUid=").append(byUid).append(", cmtId=").append(cmtId).append(", ctime=").append(createdTime)
                                            .append(",countInc=").append(countInc).append(", selfInc=").append(selfInc).append(", count/selfCount_db=0"));
                            /* make count and count_db be same number */
                            if (countInc < 0)
                            {
                                    // Only a negative countInc triggers a recount; a negative
                                    // selfInc alone is just logged.
                                    resetTimelineByMeSI(byUid, cmtId, createdTime);
                            }
                    }
            }
    }

    private void resetTimelineByMeSI(long byUid, long cmtId, Date createdTime)
    {
            // The recount uses by_me timeline rows with api_state 3 from the createdTime table and
            // adds their number through a non-negative call.
            List<Long> byMeIds = getTimelineAll(byUid, createdTime, CommentType.by_me, (byte) 3);
            if (byMeIds != null && byMeIds.size() > 0)
            {
                    updateTimelineByMeSI(byUid, cmtId, createdTime, byMeIds.size(), 0);
            }
    }

    @Override
    public void updateStatusCmtSI(Comment comment, int count)
    {

            // Per-status counters are sharded by the status id, with stat_date derived from the
            // comment's creation time.
            DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(comment.srcStatus.id);
            String sql = buildSqlForSiTbl(UPDATE_STATUS_CMT_SI, dbTblHash);
            JdbcTemplate jt = this.getSiJt(9223372036854775806L, dbTblHash.getDbHash());
            if (count >= 0)
            {
                    // count is bound twice: once as the insert value and once as the delta for an
                    // existing row.
                    jt.update(sql, comment.srcStatus.id, DaoUtil.toStatMonth(comment.created_at), comment.id, count, count);
            }
            else
            {
                    try
                    {
                            // A negative delta inserts a zero row or floors an existing count at
                            // zero.
                            jt.update(sql, comment.srcStatus.id, DaoUtil.toStatMonth(comment.created_at), comment.id, 0, count);
                    }
                    catch (Exception e)
                    {
                    		ApiLogger.warn(new StringBuilder(128).append("when updateStatusCmtSI, comment=").append(comment.toDBJson())
                                            .append(", count=").append(count).append("count_db=0"));
                            // In the negative branch, any failure recounts from the status comment
                            // list for the comment's creation date.
                            resetStatusCmtSI(comment);
                    }
            }
    }

    @Override
    public void updateExtCmtSI(Comment comment, int count, int type)
    {
            // A comment without a source status author cannot be sharded, so it is logged and
            // skipped instead of throwing.
            if (comment == null || comment.srcStatus == null || comment.srcStatus.author == null)
            {
                    ApiLogger.warn(new StringBuilder(64).append("when updateExtCmtSI, comment is null or srcstatus author is null"));
                    return;
            }
            // Counters are kept per status author; the type is written only on insert.
            long uid = comment.srcStatus.author.id;

            DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(uid);
            String sql = buildSqlForExtSiTbl(UPDATE_EXT_CMT_SI, dbTblHash);
            JdbcTemplate jt = this.getSiJt(9223372036854775806L, dbTblHash.getDbHash());
            if (count >= 0)
            {
                    jt.update(sql, uid, DaoUtil.toStatMonth(comment.created_at), comment.id, count, type, count);
            }
            else
            {
                    try
                    {
                            // Negative deltas insert a zero row or floor an existing row at zero.
                            // A failure is only logged, with no recount as the other counters
                            // have.
                            jt.update(sql, uid, DaoUtil.toStatMonth(comment.created_at), comment.id, 0, type, count);
                    }
                    catch (Exception e)
                    {
                    		ApiLogger.warn(new StringBuilder(128).append("when updateExtCmtSI, comment=").append(comment.toDBJson())
                                            .append(", count=").append(count).append("count_db=0"));
                    }
            }
    }

    private void resetStatusCmtSI(Comment comment)
    {
            // Counts the status's api_state 3 rows for the creation date. A non-empty result is
            // added via updateStatusCmtSI with a positive count, which takes the plain upsert
            // branch and cannot recurse again.
            List<Long> ids = getStatusCmtByMonth(comment.srcStatus.id, comment.created_at);
            if (ids != null && ids.size() > 0)
            {
                    updateStatusCmtSI(comment, ids.size());
            }
    }

    @Override
    public Comment getRawComment(long id)
    {
            // Delegates with returnDeleted=false, leaving any filtering of deleted comments to
            // Comment.parseJson.
            return getRawComment(id, false);
    }

    @Override
    public Comment getRawComment(long id, boolean returnDeleted)
    {
            // Ids below 1 are rejected before any database call and yield null.
            if (id < 1)
            {
                    ApiLogger.debug("found negative ig in getRawComment, id=" + id);
                    return null;
            }
    		String sql =GET_CONTENT.replace("$db$", clusterDaoSupporter.getMblogContentDBName(id));
            Comment comment = getContentJt(id).query(sql, new Long[] { id }, new ResultSetExtractor<Comment>()
            {
                    @Override
                    public Comment extractData(ResultSet rs) throws SQLException, DataAccessException
                    {
                            if (rs.next())
                            {
                                    // The content is read as bytes, turned into a string, and
                                    // unescaped with DaoUtil.unicode2string. This lets rows
                                    // written by saveContent's escaped retry parse like the rest.
                                    String content = Util.toStr(rs.getBytes("content"));
                                    content = DaoUtil.unicode2string(content);
                                    Comment comment = Comment.parseJson(content, returnDeleted);
                                    if (comment != null)
                                    {
                                            // The id column overwrites whatever id the JSON held.
                                            // Null is returned when no row exists or parseJson
                                            // yields null.
                                            comment.id = rs.getLong("id");
                                            return comment;
                                    }
                            }
                            return null;
                    }
            });

            return comment;
    }

    @Override
    public List<Comment> getRawComments(long[] commentIds)
    {
            List<Comment> comments = new ArrayList<Comment>();
            // Ids are first grouped by JdbcTemplate and then by database key, so one IN query runs
            // per database.
            Map<JdbcTemplate, Map<Integer, List<Long>>> jts = clusterDaoSupporter.getContentJtsByIds(commentIds);
            List<Future<List<Comment>>> futures = new ArrayList<Future<List<Comment>>>();
            for (Map.Entry<JdbcTemplate, Map<Integer, List<Long>>> entry : jts.entrySet())
            {
                    if (entry.getValue() == null || entry.getValue().size() == 0)
                    {
                            continue;
                    }
                    for (Map.Entry<Integer, List<Long>> idsInSameDB : entry.getValue().entrySet())
                    {
                            // The database name comes from the group's key, and
                            // DaoUtil.createMutiGetSql sizes the IN list to that group's id count.
                            String sql = DaoUtil.createMutiGetSql(GET_CONTENTS.replace("$db$", 
                           		 clusterDaoSupporter.getMblogContentDBName(idsInSameDB.getKey())), 
                                            idsInSameDB.getValue().size());
                            // Every future is created before the first one is read, so the groups'
                            // queries are not forced to run one after another.
                            Future<List<Comment>> future = CmtDaoHelper.getCmtQueryFuture(entry.getKey(), sql, idsInSameDB.getValue().toArray());
                            futures.add(future);
                    }
            }
            for (Future<List<Comment>> future : futures)
            {
                    // Results are appended in future order. A group that returns null or nothing
                    // adds nothing, and ids with no row are absent, so the list can be shorter
                    // than commentIds and in another order.
                    List<Comment> cmts = CmtDaoHelper.getCmtsFromFuture(future);
                    if (cmts != null && cmts.size() > 0)
                    {
                            comments.addAll(cmts);
                    }
            }

            return comments;
    }

    @Override
    public String getIdByMid(String mid)
    {
            // Looks in the mid's shard, the one saveMid writes to. It returns the id column as a
            // string, or null when the mid has no row; a non-numeric mid throws
            // NumberFormatException.
            DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(Long.parseLong(mid));
            String sql = buildSqlForIdxTbl(GET_COMMENT_ID_BY_MID, shardHash);
            return getIdxJt(9223372036854775806L, shardHash.getDbHash()).query(sql, new String[] { mid }, new ResultSetExtractor<String>()
            {

                    @Override
                    public String extractData(ResultSet rs) throws SQLException, DataAccessException
                    {
                            return rs.next() ? rs.getString("id") : null;
                    }
            });
    }

    @Override
    public String getMidById(long id)
    {
            // Uses the comment id's shard, matching saveCommentBase, and returns null when no row
            // exists.
            DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(id);
            String sql = buildSqlForIdxTbl(GET_COMMENT_MID_BY_ID, shardHash);
            return getIdxJt(id, shardHash.getDbHash()).query(sql, new Long[] { id }, new ResultSetExtractor<String>()
            {

                    @Override
                    public String extractData(ResultSet rs) throws SQLException, DataAccessException
                    {
                            return rs.next() ? rs.getString("mid") : null;
                    }
            });
    }

    @Override
    public Map<String, String> getIdsByMids(String[] mids, final String keySuffix)
    {
            final Map<String, String> results = new HashMap<String, String>();
            long time1 = System.currentTimeMillis();
            // Mids are converted to longs only to compute shard hashes; the query binds them back
            // as strings via DaoUtil.toStringArr.
            long[] midsLong = ApiUtil.toRawLongArr(mids);
            Map<DaoUtil.ShardDbTblHash, Set<Long>> dbHashs = DaoUtil.getShardDbTblHashs(midsLong);
            for (Entry<DaoUtil.ShardDbTblHash, Set<Long>> entry : dbHashs.entrySet())
            {
                    // Empty groups are skipped, so each remaining shard table gets exactly one IN
                    // query.
                    if (entry.getValue().size() == 0)
                    {
                            continue;
                    }
                    DaoUtil.ShardDbTblHash shardHash = entry.getKey();
                    Set<Long> sameTableIds = entry.getValue();
                    String sql = buildSqlForIdxTbl(GET_COMMENT_IDS_BY_MIDS, shardHash);
                    sql = DaoUtil.createMutiGetSql(sql, sameTableIds.size());
                    this.getIdxJt(9223372036854775806L, shardHash.getDbHash()).query(sql, DaoUtil.toStringArr(sameTableIds), new RowMapper<Object>()
                    {

                            @Override
                            public Object mapRow(ResultSet rs, int i) throws SQLException
                            {
                                    // Keys are the mid plus keySuffix, so mid 123 with suffix ".x"
                                    // is stored under "123.x". Mids with no row are left out of
                                    // the map.
                                    results.put(rs.getString("mid") + keySuffix, rs.getString("id"));
                                    return null;
                            }
                    });
            }
            long time2 = System.currentTimeMillis();
            // Only the whole call is timed. Anything over 1000 ms is logged with the input size,
            // but the results are still returned.
            if (time2 - time1 > 1000)
            {
                    ApiLogger.warn(new StringBuilder(64).append("commentDao.getIdsByMids too slow, t=").append((time2 - time1)).append(", ids.size:")
                                    .append(mids.length));
            }
            return results;
    }

    @Override
    public Map<String, String> getMidsByIds(long[] ids, final String keySuffix)
    {
            final Map<String, String> results = new HashMap<String, String>();
            long time1 = System.currentTimeMillis();
            // Mirror of getIdsByMids, grouped by comment-id shard as saveCommentBase wrote them.
            Map<DaoUtil.ShardDbTblHash, Set<Long>> dbHashs = DaoUtil.getShardDbTblHashs(ids);
            for (Entry<DaoUtil.ShardDbTblHash, Set<Long>> entry : dbHashs.entrySet())
            {
                    if (entry.getValue().size() == 0)
                    {
                            continue;
                    }
                    DaoUtil.ShardDbTblHash shardHash = entry.getKey();
                    Set<Long> sameTableId = entry.getValue();
                    String sql = buildSqlForIdxTbl(GET_COMMENT_MIDS_BY_IDS, shardHash);
                    sql = DaoUtil.createMutiGetSql(sql, sameTableId.size());
                    this.getIdxJt(9223372036854775806L, shardHash.getDbHash()).query(sql, sameTableId.toArray(), new RowMapper<Object>()
                    {

                            @Override
                            public Object mapRow(ResultSet rs, int i) throws SQLException
                            {
                                    // Keys are the comment id plus keySuffix, and values are the
                                    // mid; ids with no row are absent.
                                    results.put(rs.getString("id") + keySuffix, rs.getString("mid"));
                                    return null;
                            }
                    });
            }
            long time2 = System.currentTimeMillis();
            // The slow-call threshold here is 200 ms, tighter than getIdsByMids' 1000 ms.
            if (time2 - time1 > 200)
            {
            		ApiLogger.warn(new StringBuilder(128).append("commentDao.getMidsByIds too slow, t=").append((time2 - time1)).append(", ids.size:")
                                    .append(ids.length));
            }
            return results;
    }

    @Override
    public List<Long> getTimeline(long uid, Date createdTime, int offset, int count)
    {
            final List<Long> ids = new ArrayList<Long>();
            int dbHash = DaoUtil.getShardDbHash(uid);
            String sql = GET_TIMELINE;
            sql = buildSqlForTimelineTbl(sql, dbHash, createdTime);
            // Fixes api_state at 3 and does not filter by type, returning a newest-first page of
            // all the user's rows in the createdTime table.
            getTimelineJt(dbHash, createdTime).query(sql, new Object[] { uid, (byte) 3, offset, count }, new RowMapper<Object>()
            {

                    @Override
                    public Object mapRow(ResultSet rs, int id) throws SQLException
                    {
                            ids.add(rs.getLong("cmt_id"));
                            return null;
                    }
            });
            return ids;
    }

    @Override
    public List<Long> getTimeline(long uid, Date createdTime, CommentType cmtType, byte apiState, int offset, int count)
    {
            final List<Long> ids = new ArrayList<Long>();
            int dbHash = DaoUtil.getShardDbHash(uid);
            // to_me_all switches to the type<=? query, so it returns every type whose value is at
            // most to_me_all's; other types match exactly.
            String sql = CommentType.to_me_all == cmtType ? GET_TIMELINE_TO_ME : GET_TIMELINE_BY_TYPE;
            sql = buildSqlForTimelineTbl(sql, dbHash, createdTime);
            // offset and count feed MySQL's limit offset,count, so offset 20 and count 10 return
            // the 21st to 30th newest ids.
            getTimelineJt(dbHash, createdTime).query(sql, new Object[] { uid, cmtType.value(), apiState, offset, count }, new RowMapper<Object>()
            {

                    @Override
                    public Object mapRow(ResultSet rs, int id) throws SQLException
                    {
                            ids.add(rs.getLong("cmt_id"));
                            return null;
                    }
            });
            return ids;
    }

    @Override
    public List<Long> getTimelineAll(long uid, Date createdTime, CommentType cmtType, byte apiState)
    {
            int dbHash = DaoUtil.getShardDbHash(uid);
            // Unpaged variant with the same type rule. resetTimelineToMeSI and resetTimelineByMeSI
            // use its size as a recount.
            String sql = CommentType.to_me_all == cmtType ? GET_TIMELINE_ALL_TO_ME : GET_TIMELINE_BY_TYPE_ALL;
            sql = buildSqlForTimelineTbl(sql, dbHash, createdTime);
            final List<Long> ids = new ArrayList<Long>();
            getTimelineJt(dbHash, createdTime).query(sql, new Object[] { uid, cmtType.value(), apiState }, new RowMapper<Object>()
            {

                    @Override
                    public Object mapRow(ResultSet rs, int id) throws SQLException
                    {
                            ids.add(rs.getLong("cmt_id"));
                            return null;
                    }
            });
            return ids;
    }

    @Override
    public int getCmtPosInTl(long uid, long cmtId, Date createdTime, CommentType cmtType, byte apiState)
    {
            int dbHash = DaoUtil.getShardDbHash(uid);
            String sql = CommentType.to_me_all == cmtType ? GET_CMT_POS_IN_TO_ME_TL : GET_CMT_POS_IN_TO_ME_TL_BY_TYPE;
            sql = buildSqlForTimelineTbl(sql, dbHash, createdTime);
            // Returns how many matching rows have a larger cmt_id, which is the comment's
            // zero-based index in the newest-first list. For stored ids 9, 7 and 5, cmtId 5 gives
            // 2. The comment itself need not exist.
            return getTimelineJt(dbHash, createdTime).queryForInt(sql, uid, cmtType.value(), apiState, cmtId);
    }

    @Override
    public List<Long> getTimelineByCursor(long uid, long maxId, long count, Date createdTime, CommentType cmtType, byte apiState)
    {
            int dbHash = DaoUtil.getShardDbHash(uid);
            // maxId is inclusive and count caps the rows. Passing the last returned id again as
            // maxId would repeat that row.
            String sql = CommentType.to_me_all == cmtType ? GET_TIMELINE_BY_CURSOR_TO_ME : GET_TIMELINE_BY_TYPE_BY_CURSOR;
            sql = buildSqlForTimelineTbl(sql, dbHash, createdTime);
            final List<Long> ids = new ArrayList<Long>();
            getTimelineJt(dbHash, createdTime).query(sql, new Object[] { uid, cmtType.value(), apiState, maxId, count }, new RowMapper<Object>()
            {

                    @Override
                    public Object mapRow(ResultSet rs, int id) throws SQLException
                    {
                            ids.add(rs.getLong("cmt_id"));
                            return null;
                    }
            });
            return ids;
    }

    @Override
    public List<MonthTableCmtToMeSI> getTimelineToMeSI(final long uid, int count)
    {
            // A count below 1 falls back to 120 rows, newest stat_date first.
            if (count < 1)
            {
                    count = 120;
            }
            final List<MonthTableCmtToMeSI> statCounters = new LinkedList<MonthTableCmtToMeSI>();
            DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(uid);
            String sql = null;
            sql = buildSqlForSiTbl(GET_COMMENT_TO_ME_SI, dbTblHash);
            this.getSiJt(9223372036854775806L, dbTblHash.getDbHash()).query(sql, new Object[] { uid, count }, new RowMapper<Object>()
            {
                    @Override
                    public Object mapRow(ResultSet rs, int i) throws SQLException
                    {
                            MonthTableCmtToMeSI si = new MonthTableCmtToMeSI();
                            // The uid is taken from the argument; the query does not select it.
                            si.setToUid(uid);
                            si.setStatDate(rs.getDate("stat_date"));
                            si.setMinStatId(rs.getLong("min_cmt_id"));
                            si.setCount(rs.getInt("count"));
                            si.setCountByFriend(rs.getInt("count_by_friend"));
                            statCounters.add(si);
                            return null;
                    }
            });
            return statCounters;
    }

    @Override
    public List<MonthTableExtSI> getExtCmtSI(final long uid, int count, final int type)
    {
            // A count below 1 falls back to 120 rows.
            if (count < 1)
            {
                    count = 120;
            }
            final List<MonthTableExtSI> statCounters = new LinkedList<MonthTableExtSI>();
            DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(uid);
            String sql = buildSqlForExtSiTbl(GET_EXT_CMT_SI, dbTblHash);
            this.getSiJt(9223372036854775806L, dbTblHash.getDbHash()).query(sql, new Object[] { uid, type, count }, new RowMapper<Object>()
            {
                    @Override
                    public Object mapRow(ResultSet rs, int i) throws SQLException
                    {
                            MonthTableExtSI si = new MonthTableExtSI();
                            // Each row is tagged with the fixed EXT_CMT_SI name and the requested
                            // type, because the query filters by type without selecting it.
                            si.setExtName(MonthTableExtSI.EXT_CMT_SI);
                            si.setIdShard(uid);
                            si.setStatDate(rs.getDate("stat_date"));
                            si.setMinStatId(rs.getLong("min_cmt_id"));
                            si.setCount(rs.getInt("count"));
                            si.setType(type);
                            statCounters.add(si);
                            return null;
                    }
            });
            return statCounters;
    }

    @Override
    public List<MonthTableWithSelfSI> getTimelineByMeSI(final long uid, int count)
    {
            if (count < 1)
            {
                    // A count below 1 falls back to 120 rows, newest stat_date first.
                    count = 120;
            }
            final List<MonthTableWithSelfSI> statCounters = new ArrayList<MonthTableWithSelfSI>();
            DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(uid);
            String sql = buildSqlForSiTbl(GET_COMMENT_BY_ME_SI, dbTblHash);
            this.getSiJt(9223372036854775806L, dbTblHash.getDbHash()).query(sql, new Object[] { uid, count }, new RowMapper<Object>()
            {
                    @Override
                    public Object mapRow(ResultSet rs, int i) throws SQLException
                    {
                            MonthTableWithSelfSI si = new MonthTableWithSelfSI();
                            si.setIdShard(uid);
                            si.setStatDate(rs.getDate("stat_date"));
                            si.setMinStatId(rs.getLong("min_cmt_id"));
                            si.setSelfCount(rs.getInt("self_count"));
                            si.setCount(rs.getInt("count"));
                            statCounters.add(si);
                            return null;
                    }
            });
            return statCounters;
    }

    @Override
    public List<Long> getStatusCmtByMonth(long statusId, Date createdDate, int offset, int count)
    {

            // Newest-first page of a status's comments from the createdDate table.
            return getStatusCmtByMonthHelp(statusId, createdDate, offset, count, false);
    }

    @Override
    public List<Long> getStatusCmtByMonthAsc(long statusId, Date createdDate, int offset, int count)
    {
            return this.getStatusCmtByMonthHelp(statusId, createdDate, offset, count, true);
    }

    private List<Long> getStatusCmtByMonthHelp(long statusId, Date createdDate, int offset, int count, boolean isAsc)
    {
            int dbHash = DaoUtil.getShardDbHash(statusId);
            String orderSql = isAsc ? GET_STATUS_COMMENT_IN_MONTH_ASC : GET_STATUS_COMMENT_IN_MONTH;
            String sql = buildSqlForTimelineTbl(orderSql, dbHash, createdDate);
            // Prefix for the long-tail optimiser: cmt_<statusId>_3_<createdDate as yyyyMMdd>. For
            // status 42 this is cmt_42_3_ followed by eight date digits; the 3 matches the
            // api_state bound below.
            String prefix = new StringBuilder().append("cmt").append("_").append(statusId).append("_").append(3).append("_")
                            .append(DateFormatUtils.format(createdDate, "yyyyMMdd")).toString();
            // The final flag is true for descending order. After optimise, the statement and
            // offset are read back from the query, so the optimiser may replace either one.
            Query query = new Query(sql, offset, "cmt_id", prefix, !isAsc);
            longTailOptimiser.optimise(query);
            final List<Long> cmtIds = new ArrayList<Long>();
            // api_state is fixed at 3, and count is passed unchanged; only the offset can come
            // from the optimiser.
            getTimelineJt(dbHash, createdDate).query(query.getSql(), new Object[] { statusId, (byte) 3, query.getOffset(), count },
                            new RowMapper<Object>()
                            {
                                    @Override
                                    public Object mapRow(ResultSet rs, int i) throws SQLException
                                    {
                                            cmtIds.add(rs.getLong("cmt_id"));
                                            return null;
                                    }
                            });
            // After a non-empty page, the first id is handed back to the optimiser with the query;
            // an empty page skips this.
            if (cmtIds.size() > 0)
            {
                    longTailOptimiser.flush(query, cmtIds.get(0));
            }
            return cmtIds;
    }

    @Override
    public List<Long> getStatusCmtByMonth(long statusId, Date createdDate)
    {
            int dbHash = DaoUtil.getShardDbHash(statusId);
            String sql = GET_STATUS_COMMENT_ALL_IN_MONTH;
            sql = buildSqlForTimelineTbl(sql, dbHash, createdDate);
            final List<Long> cmtIds = new ArrayList<Long>();
            // Reads every api_state 3 comment id of the status in one table, with no paging or
            // order.
            getTimelineJt(dbHash, createdDate).query(sql, new Object[] { statusId, (byte) 3 }, new RowMapper<Object>()
            {
                    @Override
                    public Object mapRow(ResultSet rs, int i) throws SQLException
                    {
                            cmtIds.add(rs.getLong("cmt_id"));
                            return null;
                    }
            });
            return cmtIds;
    }

    @Override
    public int getStatusCmtPos(long statusId, long cmtId, Date createdDate)
    {
            int dbHash = DaoUtil.getShardDbHash(statusId);
            String sql = GET_STATUS_COMMENT_POS;
            sql = buildSqlForTimelineTbl(sql, dbHash, createdDate);
            // Counts newer comments of the status to give the zero-based position, as
            // getCmtPosInTl does for timelines.
            return getTimelineJt(dbHash, createdDate).queryForInt(sql, statusId, (byte) 3, cmtId);
    }

    @Override
    public List<Long> getStatusCmtByMonth(long statusId, Date createdDate, long maxCmtId, int count)
    {
            int dbHash = DaoUtil.getShardDbHash(statusId);
            String sql = GET_STATUS_COMMENT_IN_MONTH_BY_CURSOR;
            sql = buildSqlForTimelineTbl(sql, dbHash, createdDate);
            final List<Long> cmtIds = new ArrayList<Long>();
            // maxCmtId is inclusive, and count caps the page.
            getTimelineJt(dbHash, createdDate).query(sql, new Object[] { statusId, (byte) 3, maxCmtId, count }, new RowMapper<Object>()
            {
                    @Override
                    public Object mapRow(ResultSet rs, int i) throws SQLException
                    {
                            cmtIds.add(rs.getLong("cmt_id"));
                            return null;
                    }
            });
            return cmtIds;
    }

    @Override
    public List<MonthTableSI> getStatusCmtSI(final long statusId, int count)
    {
            // A count below 1 falls back to 120 rows.
            if (count < 1)
            {
                    count = 120;
            }
            DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(statusId);
            String sql = buildSqlForSiTbl(GET_STATUS_COMMENT_SI, dbTblHash);
            final List<MonthTableSI> statCounters = new ArrayList<MonthTableSI>();
            this.getSiJt(9223372036854775806L, dbTblHash.getDbHash()).query(sql, new Object[] { statusId, count }, new RowMapper<Object>()
            {
                    @Override
                    public Object mapRow(ResultSet rs, int i) throws SQLException
                    {
                            MonthTableSI si = new MonthTableSI();
                            si.setIdShard(statusId);
                            si.setStatDate(rs.getDate("stat_date"));
                            si.setMinStatId(rs.getLong("min_cmt_id"));
                            si.setCount(rs.getInt("count"));
                            statCounters.add(si);
                            return null;
                    }
            });
            return statCounters;
    }

    @Override
    public VectorItem getCmtMentions(long uid, int offset, int count)
    {
            // Zero sinceId and maxId mean no id bounds.
            return getCmtMentions(uid, 0, 0, offset, count);
    }

    @Override
    public VectorItem getCmtMentions(long uid, long sinceId, long maxId, int offset, int count)
    {
            final List<Long> ids = new ArrayList<Long>();
            // A uid of zero or less is logged and yields an empty result instead of a query.
            if (uid > 0)
            {
                    DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(uid);
                    String sql = GET_MENTIONS_BY_UID1;
                    sql = buildSqlForExtTbl(sql, dbTblHash);
                    StringBuilder cmtIdRange = new StringBuilder(64);
                    // Bounds are concatenated into the SQL as long values rather than bound.
                    // sinceId is exclusive and maxId inclusive, so since 100 and max 200 add "and
                    // cmt_id>100" and "and cmt_id<=200".
                    if (sinceId > 0)
                    {
                            cmtIdRange.append(" and cmt_id>").append(sinceId).append(" ");
                    }
                    if (maxId > 0)
                    {
                            cmtIdRange.append(" and cmt_id<=").append(maxId).append(" ");
                    }
                    // When both bounds are zero the placeholder becomes empty, leaving only the
                    // uid filter.
                    sql = sql.replace("$id_range$", cmtIdRange.toString());
                    JdbcTemplate jt = getExtJt(9223372036854775806L, dbTblHash.getDbHash());
                    jt.query(sql, new Object[] { uid, offset, count }, new RowMapper<Object>()
                    {
                            @Override
                            public Object mapRow(ResultSet rs, int i) throws SQLException
                            {
                                    ids.add(rs.getLong("cmt_id"));
                                    return null;
                            }
                    });
            }
            else
            {
            	ApiLogger.warn(new StringBuilder(32).append("Wrong uid in getCmtMentions, uid=").append(uid));
            }
            // The ids arrive newest first from the query and are handed to
            // DaoUtil.toReverseVectorItem.
            return DaoUtil.toReverseVectorItem(ids);
    }

    @Override
    public int getCmtMentionsCount(long uid)
    {
            DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(uid);
            String sql = GET_MENTIONS_COUNT;
            sql = buildSqlForExtTbl(sql, dbTblHash);
            JdbcTemplate jt = getExtJt(9223372036854775806L, dbTblHash.getDbHash());
            // Counts all of the user's mention rows in their shard table, regardless of any range
            // used when paging.
            return jt.queryForInt(sql, uid);
    }

    @Override
    public boolean deleteCmtMentions(long cmtId, long mentionUid)
    {
            DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(mentionUid);
            String sql = DELETE_MENTIONS;
            sql = buildSqlForExtTbl(sql, dbTblHash);
            JdbcTemplate jt = getExtJt(9223372036854775806L, dbTblHash.getDbHash());
            // True only when a row was removed; a missing mention yields false rather than an
            // error.
            return jt.update(sql, mentionUid, cmtId) > 0;
    }

    @Override
    public boolean updateTimelineState(long cmtId, byte apiState, long uid, Date createdTime)
    {
            int dbHash = DaoUtil.getShardDbHash(uid);
            String sql = UPDATE_TIMELINE_STATE;
            sql = buildSqlForTimelineTbl(sql, dbHash, createdTime);
            // The date must match the one the row was written with, since it selects the table;
            // false means no row matched.
            return getTimelineJt(dbHash, createdTime).update(sql, apiState, uid, cmtId) > 0;

    }

    @Override
    public boolean updateStatusCmtState(Comment comment)
    {
            int dbHash = DaoUtil.getShardDbHash(comment.srcStatus.id);
            String sql = UPDATE_STATUS_CMT_STATE;
            sql = buildSqlForTimelineTbl(sql, dbHash, comment.created_at);
            // The new state is taken from comment.apiState, and the row is found by status id and
            // comment id.
            return getTimelineJt(dbHash, comment.created_at).update(sql, comment.apiState, comment.srcStatus.id, comment.id) > 0;
    }

    @Override
    public boolean updateContentState(Comment comment)
    {
    		String sql = UPDATE_CONTENT.replace("$db$", clusterDaoSupporter.getMblogContentDBName(comment.id));
    		boolean rs = false;
            try{
    			rs = getContentJt(comment.id).update(sql, comment.toDBJson(), comment.id) > 0;
    		}catch (DataAccessException e) {
    			String eMsg = e.getMessage();
    			// Same retry rule as saveContent: only an "Incorrect string value" error with
    			// SAVE_INVALID_CONTENT_AS_UNICODE on leads to a second attempt with escaped JSON.
    			// There is no duplicate handling since this is an update.
    			if(!SAVE_INVALID_CONTENT_AS_UNICODE || eMsg == null || eMsg.indexOf("Incorrect string value") < 0)throw e;
    			
    			// retry with the content escaped as unicode
    			try {
    				String dbJsonUnicode = DaoUtil.string2unicode(comment.toDBJson());
    				rs = getContentJt(comment.id).update(sql, dbJsonUnicode, comment.id) > 0;
    			}catch (DataAccessException e1) {
    				ApiLogger.error("Error: retry update content false, cmt:" + comment.toDBJson(), e1);
    				throw e1;
    			}
    		}
    		// False means no content row had that id.
    		return rs;
    }

    @Override
    public boolean saveFeatureValueById(long cmtId, long uid, long featureValue){
        UseTimeStasticsMonitor dbMonitor = UseTimeStasticsMonitor.getInstance(STAT_COMMENT_FEATURE);
        // Timing starts before the SQL is built and ends after the insert; a rethrown error skips
        // the end call.
        LinkedList<Long> stamps = dbMonitor.start(null, false);
    	// Feature rows live in a database chosen from the comment id, with no table suffix.
    	String sql = SAVE_FEATURE_VALUE_BY_CID.replace("$db$", clusterDaoSupporter.getFeatureDBName(cmtId));
        boolean result = false;
        try
        {
                result = getFetureJt(cmtId).update(sql, cmtId, uid, featureValue) > 0;
        }
        catch (DataAccessException e)
        {
                if (DaoUtil.isDuplicateInsert(e))
                {
                        ApiLogger.info(new StringBuilder(128).append("Duplicate insert cmt_feature, id/uid/flag").append(cmtId).append("/").append(uid).append("/")
                                        .append(featureValue));
                }
                else
                {
                        throw e;
                }
        }
        dbMonitor.end(stamps, sql, false, false, Constants.OP_DB_TIMEOUT);
        return result;
    }
    
    @Override
  	public boolean isFromFriendCmt(long toUid, long cmtId, Date createdAt) {
  		
  		// Looks up the row in the receiving user's timeline, sharded by toUid, in the table for
  		// the comment's date.
  		int dbHash = DaoUtil.getShardDbHash(toUid);
  		String sql = GET_CMT_TYPE;
  		sql = buildSqlForTimelineTbl(sql, dbHash, createdAt);
  		
  		String cmtType = getTimelineJt(dbHash, createdAt).query(
  				sql,
  				new Object[] { toUid, cmtId },
  				new ResultSetExtractor<String>() {
  					@Override
  					public String extractData(ResultSet rs)
  							throws SQLException, DataAccessException {
  						if (rs.next()) {
  							return rs.getString("type");
  						}
  						return null;
  					}
  				});
  		
  		if (null != cmtType) {
  			
  			// The stored type is read as a string and narrowed to a byte. The result is true only
  			// when it parses to to_me_by_friend; a missing row returns false.
  			byte cmtTypeValue = (byte)Util.convertInt(cmtType);
  			return CommentType.to_me_by_friend == CommentType.parse(cmtTypeValue);
  		}
  		
  		return false;
  	}
    
	private Map<String, String> getFeatureValuesByCommentIds(String dbName,
			Set<Long> ids) {
		String sql = GET_FEATURE_VALUE_ID_HASH_BY_CIDS.replace("$db$", dbName);
		
		ApiLogger.debug("!!!! getFeatureValuesByCommentIds sql:" + sql);
		// Expects a non-empty set of ids from one database. getFeatureValueDBMap only creates a
		// set when adding an id, so params[0] exists.
		Object[] params = ids.toArray();
		final Map<String, String> featureValueMap = new HashMap<String, String>();
		// The template is chosen from the first id, which relies on all ids in the set mapping to
		// the same feature database name.
		getFeatureJt(Long.valueOf(params[0].toString())).query(
				DaoUtil.createMutiGetSql(sql, ids.size()), params,
				new RowMapper<Object>() {
					@Override
					public Object mapRow(ResultSet rs, int i) throws SQLException {
						// Keys are the id plus the fixed ".mi2fvc" suffix.
						featureValueMap.put(rs.getString("id") + ".mi2fvc", rs.getString("feature_value"));
						return null;
					}
				});

		return featureValueMap;
	}
    
	@Override
	public Map<String, String> getFeatureValuesByCommentIds(String[] ids, String keySuffix) {
		// Groups ids by feature database, runs one IN query per database and merges the maps; ids
		// without a row are absent.
		Map<String, Set<Long>> dbNameIdsMap = getFeatureValueDBMap(ids);
		Iterator<Entry<String, Set<Long>>> it = dbNameIdsMap.entrySet()
				.iterator();
		Map<String, String> result = new HashMap<String, String>();
		Entry<String, Set<Long>> entry = null;
		while (it.hasNext()) {
			entry = it.next();
			result.putAll(getFeatureValuesByCommentIds(entry.getKey(),
					entry.getValue()));
		}
		return result;
	}

	/**
	 * <dbname,ids in diff db>
	 * 
	 * @param idStrs
	 * @return
	 */
	private Map<String, Set<Long>> getFeatureValueDBMap(String[] idStrs) {
		Map<String, Set<Long>> result = new HashMap<String, Set<Long>>();
		long id = 0L;
		String dbName = null;
		Set<Long> idsInSameDb = null;

		for (String idStr : idStrs) {
			// Each id string goes through Util.convertLong and into the set for its database, so
			// repeated ids collapse into one entry.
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
	
	/**
	 *  get user's ids may by comment id.
	 */
	@Override
	public Map<String, Long> getUidsByCommentIds(String[] ids) {
		// Uses the same per-database grouping as the feature value read, one IN query per
		// database.
		Map<String, Set<Long>> dbNameIdsMap = getFeatureValueDBMap(ids);
		Iterator<Entry<String, Set<Long>>> it = dbNameIdsMap.entrySet()
				.iterator();
		Map<String, Long> result = new HashMap<String, Long>();
		Entry<String, Set<Long>> entry = null;
		while (it.hasNext()) {
			entry = it.next();
			result.putAll(getUidsByCommentIds(entry.getKey(),
					entry.getValue()));
		}
		return result;
	}

	private Map<String, Long> getUidsByCommentIds(String dbName,
			Set<Long> ids) {
		String sql = GET_UID_ID_HASH_BY_CIDS.replace("$db$", dbName);
		
		ApiLogger.debug("!!!! getUidsByCommentIds sql:" + sql);
		Object[] params = ids.toArray();
		final Map<String, Long> uidMap = new HashMap<String, Long>();
		getFeatureJt(Long.valueOf(params[0].toString())).query(
				DaoUtil.createMutiGetSql(sql, ids.size()), params,
				new RowMapper<Object>() {
					@Override
					public Object mapRow(ResultSet rs, int i) throws SQLException {
						// Keyed by the bare comment id string with no suffix; the value is the
						// uid.
						uidMap.put(rs.getString("id"), rs.getLong("uid"));
						return null;
					}
				});

		return uidMap;
	}
    

	@Override
	public String getApproachMidById(long id, boolean isAsc) {
		// Finds the closest existing comment in the shard table of id: with isAsc the smallest id
		// at or above it, otherwise the largest at or below. With 10 and 20 stored, id 15 yields
		// the mid of 20 ascending and of 10 descending. Null means no such row in that table.
		DaoUtil.ShardDbTblHash shardHash = DaoUtil.getShardDbTblHash(id);
		String sql = null;
		if (isAsc) {
			sql = buildSqlForIdxTbl(GET_COMMENT_APPROACH_MID_BY_ID_ASC,
					shardHash);
		} else {
			sql = buildSqlForIdxTbl(GET_COMMENT_APPROACH_MID_BY_ID_DESC,
					shardHash);
		}
		return getIdxJt(id, shardHash.getDbHash()).query(sql,
				new Long[] { id }, new ResultSetExtractor<String>() {

					@Override
					public String extractData(ResultSet rs) throws SQLException,
							DataAccessException {
						return rs.next() ? rs.getString("mid") : null;
					}
				});
	}
	
	@Override
	public boolean saveCommonCmtTimeline(long cmtId, long statusId, long senduid,
			long uid) {
		// Sharded by the receiving uid; the database is common_cmt_<dbHash> and the table suffix
		// is the table hash.
		DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(uid);
		String sql = buildSqlForCommonCmtTbl(SAVE_COMMON_CMT_TIMELINE, dbTblHash);
		if(ApiLogger.isDebugEnabled()){
			ApiLogger.debug("==== sql:" + sql);
		}
		boolean result = false;
		try {
			// The column order is uid, cid, status_id, s_uid, so the receiver binds first and
			// senduid last. Only a fresh insert returns true; a duplicate is logged and returns
			// false.
			result = getCommentCmtJt(dbTblHash.getDbHash()).update(sql, uid, cmtId, statusId, senduid) > 0;
		} catch (DataAccessException e) {
			if (DaoUtil.isDuplicateInsert(e)) {
				ApiLogger
						.info(new StringBuilder(128)
								.append("Duplicate insert commonCmtTl, rUid/cmtId/statusId/sUid=")
								.append(uid).append("/").append(cmtId).append("/")
								.append(statusId).append("/").append(senduid));
			} else {
				throw e;
			}
		}
		return result;
	}
	
	@Override
	public boolean deleteCommonCmtTimeline(long uid, long cmtId) {
		DaoUtil.ShardDbTblHash dbTblHash = DaoUtil.getShardDbTblHash(uid);
		String sql = buildSqlForCommonCmtTbl(DELETE_COMMON_CMT_TIMELINE, dbTblHash);
		if(ApiLogger.isDebugEnabled()){
			ApiLogger.debug("==== sql:" + sql);
		}
		// True only if a row for this uid and cid was deleted.
		return getCommentCmtJt(dbTblHash.getDbHash()).update(sql, uid, cmtId) > 0;
	}

	@Override
	public List<IdFlag> getCommonCmtCids(long uid, long sinceId, long maxId,
			int offset, int count) {
		List<IdFlag> result = new ArrayList<IdFlag>();
		
		return result;
	}
	
	private String buildSqlForCommonCmtTbl(String rawSql, DaoUtil.ShardDbTblHash dbTblHash) {
		// For dbHash 2 and table hash 5 this gives database common_cmt_2 and table
		// common_cmt_timeline_5.
		String sql = rawSql.replace("$db$", "common_cmt_" + dbTblHash.getDbHash());
		sql = sql.replace("$tsf$", String.valueOf(dbTblHash.getTblHash()));
		return sql;
	}
	
	/**
	 * Must be called before any method that resolves a shard template or database name.
	 */
	public void setClusterDaoSupporter(MblogClusterDaoSupporter clusterDaoSupporter) {
		this.clusterDaoSupporter = clusterDaoSupporter;
	}
	
	/**
	 * Feature template lookup by comment id, used by the batch feature value and uid reads.
	 */
	public JdbcTemplate getFeatureJt(long id) {
		return clusterDaoSupporter.getFeatureJt(id);
	}
	
	/**
	 * Needed by the paged status comment reads, which pass each query through the optimiser.
	 */
	public void setLongTailOptimiser(LongTailOptimiser longTailOptimiser) {
		this.longTailOptimiser = longTailOptimiser;
	}

	@Override
	public List<Long> getStatusCmtByMonth(long statusId, Date createdDate,
			int offset, int count, byte commentFlag) {
		return null;
	}

	@Override
	public List<Long> getStatusCmtByMonthAsc(long statusId, Date createdDate,
			int offset, int count, byte commentFlag) {
		return null;
	}

	@Override
	public List<CommentMeta> getStatusCmtMetasByMonth(long statusId, Date createdDate, long maxCmt_id) {
		return null;
	}

	@Override
	public List<CommentMeta> getStatusCmtMetasByMonthAsc(long statusId, Date createdDate, int offset, int count, long maxCmt_id, long minCmt_id) {
		return null;
	}

}
