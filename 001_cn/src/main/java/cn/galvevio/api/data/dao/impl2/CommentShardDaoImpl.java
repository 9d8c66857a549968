/*
 * Sharded data access for comments: it stores each comment's serialized content, links comments to
 * their source status, keeps per-user comment timelines, per-month counters, id-to-mid lookups,
 * mention lists and a common comment timeline. Every method asks tableContainer for a
 * TableChannel, passing a logical table name, a statement key and two routing values, then runs
 * that channel's SQL on that channel's JdbcTemplate. Reads for many ids group the ids by channel
 * and issue one query per group, some of them through futures that run in parallel. Inserts treat
 * a duplicate-key error as already done and log it. When a counter update with a negative value
 * fails, the counter is rebuilt from a fresh count. Month-paged status queries go through the
 * injected LongTailOptimiser.
 */
package cn.galvevio.api.data.dao.impl2;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.CommentShardDao;
import cn.galvevio.api.data.dao.impl2.pollrun.ParallelRunTableChannel;
import cn.galvevio.api.data.dao.impl2.strategy.TableChannel;
import cn.galvevio.api.data.dao.util.CmtDaoHelper;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.Comment;
import cn.galvevio.api.data.model.CommentFlag;
import cn.galvevio.api.data.model.CommentMeta;
import cn.galvevio.api.data.model.CommentPBUtil;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.MonthTableCmtToMeSI;
import cn.galvevio.api.data.model.MonthTableExtSI;
import cn.galvevio.api.data.model.MonthTableSI;
import cn.galvevio.api.data.model.MonthTableWithSelfSI;
import cn.galvevio.api.data.model.StatusFlagUtil;
import cn.galvevio.api.data.model.VectorItem;
import cn.galvevio.api.util.LongTailOptimiser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.text.StrBuilder;
import org.apache.commons.lang.time.DateFormatUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

/**
 * Each public method routes by a different key, so callers must pass the same status id, uid,
 * comment id or mid that was used on write. If they don't, the read goes to another shard and
 * finds nothing.
 */
public class CommentShardDaoImpl extends BaseDaoImpl implements CommentShardDao {

	/**
	 * Statement keys passed to getTableChannel together with a logical table name such as
	 * "comment" or "status_cmt". The channel returned for a key supplies the SQL text that the
	 * placeholders in each method are bound against.
	 */
	private static final String SAVE_CONTENT = "SAVE_CONTENT";

	private static final String UPDATE_CONTENT = "UPDATE_CONTENT";

	private static final String GET_CONTENT = "GET_CONTENT";

	private static final String GET_CONTENTS = "GET_CONTENTS";

	private static final String SAVE_STATUS_CMT = "SAVE_STATUS_CMT";

	private static final String UPDATE_STATUS_CMT_STATE = "UPDATE_STATUS_CMT_STATE";

	private static final String GET_STATUS_COMMENT_IN_MONTH = "GET_STATUS_COMMENT_IN_MONTH";

	private static final String GET_STATUS_COMMENT_IN_MONTH_BY_FLAG = "GET_STATUS_COMMENT_IN_MONTH_BY_FLAG";

	private static final String GET_STATUS_COMMENT_IN_MONTH_ASC = "GET_STATUS_COMMENT_IN_MONTH_ASC";

	private static final String GET_STATUS_COMMENT_IN_MONTH_ASC_BY_FLAG = "GET_STATUS_COMMENT_IN_MONTH_ASC_BY_FLAG";

	private static final String GET_STATUS_COMMENTMETA_IN_MONTH_ASC = "GET_STATUS_COMMENTMETA_IN_MONTH_ASC";

	private static final String GET_STATUS_COMMENTMETA_IN_MONTH_ASC_BY_CID = "GET_STATUS_COMMENTMETA_IN_MONTH_ASC_BY_CID";

	private static final String GET_STATUS_COMMENT_ALL_IN_MONTH = "GET_STATUS_COMMENT_ALL_IN_MONTH";

	private static final String GET_STATUS_COMMENTMETA_ALL_IN_MONTH = "GET_STATUS_COMMENTMETA_ALL_IN_MONTH";

	private static final String GET_STATUS_COMMENTMETA_ALL_IN_MONTH_BY_CID = "GET_STATUS_COMMENTMETA_ALL_IN_MONTH_BY_CID";

	private static final String GET_STATUS_COMMENT_IN_MONTH_BY_CURSOR = "GET_STATUS_COMMENT_IN_MONTH_BY_CURSOR";

	private static final String GET_STATUS_COMMENT_POS = "GET_STATUS_COMMENT_POS";

	private static final String SAVE_TIMELINE = "SAVE_TIMELINE";

	private static final String UPDATE_TIMELINE_STATE = "UPDATE_TIMELINE_STATE";

	private static final String GET_TIMELINE = "GET_TIMELINE";

	private static final String GET_CMT_TYPE = "GET_CMT_TYPE";

	private static final String GET_TIMELINE_BY_TYPE = "GET_TIMELINE_BY_TYPE"; // 按type分类

	private static final String GET_TIMELINE_BY_TYPE_ALL = "GET_TIMELINE_BY_TYPE_ALL";

	private static final String GET_TIMELINE_BY_TYPE_BY_CURSOR = "GET_TIMELINE_BY_TYPE_BY_CURSOR";

	private static final String GET_TIMELINE_TO_ME = "GET_TIMELINE_TO_ME";

	private static final String GET_TIMELINE_ALL_TO_ME = "GET_TIMELINE_ALL_TO_ME";

	private static final String GET_TIMELINE_BY_CURSOR_TO_ME = "GET_TIMELINE_BY_CURSOR_TO_ME";

	private static final String GET_CMT_POS_IN_TO_ME_TL = "GET_CMT_POS_IN_TO_ME_TL";

	private static final String GET_CMT_POS_IN_TO_ME_TL_BY_TYPE = "GET_CMT_POS_IN_TO_ME_TL_BY_TYPE";

	private static final String UPDATE_STATUS_CMT_SI = "UPDATE_STATUS_CMT_SI";

	private static final String GET_STATUS_COMMENT_SI = "GET_STATUS_COMMENT_SI";

	private static final String UPDATE_CMT_BY_ME_SI = "UPDATE_CMT_BY_ME_SI";

	private static final String UPDATE_CMT_TO_ME_SI = "UPDATE_CMT_TO_ME_SI";

	private static final String GET_COMMENT_BY_ME_SI = "GET_COMMENT_BY_ME_SI";

	private static final String GET_COMMENT_TO_ME_SI = "GET_COMMENT_TO_ME_SI";

	private static final String SAVE_COMMENT_MAIN = "SAVE_COMMENT_MAIN";

	private static final String GET_COMMENT_MID_BY_ID = "GET_COMMENT_MID_BY_ID";

	private static final String GET_COMMENT_MIDS_BY_IDS = "GET_COMMENT_MIDS_BY_IDS";

	private static final String SAVE_COMMENT_MID_IDX = "SAVE_COMMENT_MID_IDX";

	private static final String GET_COMMENT_ID_BY_MID = "GET_COMMENT_ID_BY_MID";

	private static final String GET_COMMENT_IDS_BY_MIDS = "GET_COMMENT_IDS_BY_MIDS";

	private static final String GET_COMMENT_APPROACH_MID_BY_ID_ASC = "GET_COMMENT_APPROACH_MID_BY_ID_ASC";

	private static final String GET_COMMENT_APPROACH_MID_BY_ID_DESC = "GET_COMMENT_APPROACH_MID_BY_ID_DESC";

	private static final String SAVE_METION = "SAVE_METION";

	private static final String DELETE_MENTIONS = "DELETE_MENTIONS";

	private static final String GET_MENTIONS_COUNT = "GET_MENTIONS_COUNT";

	private static final String GET_MENTIONS_BY_UID1 = "GET_MENTIONS_BY_UID1";

	private static final String SAVE_COMMON_CMT_TIMELINE = "SAVE_COMMON_CMT_TIMELINE";

	private static final String DELETE_COMMON_CMT_TIMELINE = "DELETE_COMMON_CMT_TIMELINE";

	private static final String GET_COMMON_CMT_TIMELINE = "GET_COMMON_CMT_TIMELINE";

	private static final String GET_COMMON_CMT_TIMELINE_NEW = "GET_COMMON_CMT_TIMELINE_NEW";

	// 扩展关系
	private static final String GET_EXT_CMT_SI = "GET_EXT_CMT_SI";

	private static final String UPDATE_EXT_CMT_SI = "UPDATE_EXT_CMT_SI";

	/**
	 * Set through setLongTailOptimiser. Both getStatusCmtByMonthHelp overloads call it, so it has
	 * to be set before any offset-paged status comment query runs.
	 */
	private LongTailOptimiser longTailOptimiser;

	/**
	 * 保存评论内容
	 * 
	 */
	@Override
	public void saveContent(Comment comment) {
		// Content is routed by the comment id for both routing values, so getRawComment and
		// getRawComments must also route by that id to find the row.
		TableChannel channel = tableContainer.getTableChannel("comment", SAVE_CONTENT, comment.id, comment.id);
		String sql = channel.getSql();
		try {
			channel.getJdbcTemplate().update(sql, comment.id, CommentPBUtil.toDbPB(comment));
		} catch (DataAccessException e) {
			// A duplicate key means this id's content row already exists. It is logged and not
			// rethrown, so repeating the save for the same comment is harmless. Any other data
			// access error still propagates.
			if (DaoUtil.isDuplicateInsert(e)) {
				ApiLogger.info(new StringBuilder(128).append("Duplicate insert cmt_content, id/mid=").append(comment.id)
						.append("/").append(comment.mid));
			} else {
				throw e;
			}
		}
	}

	@Override
	public boolean updateContentState(Comment comment) {
		// The PB blob is bound before the id here, the reverse of saveContent, because the UPDATE
		// statement takes the id in its WHERE clause. The method returns true only when at least
		// one row changed.
		TableChannel tableChannel = tableContainer.getTableChannel("comment", UPDATE_CONTENT, comment.id, comment.id);
		String sql = tableChannel.getSql();
		return tableChannel.getJdbcTemplate().update(sql, CommentPBUtil.toDbPB(comment), comment.id) > 0;
	}

	@Override
	public Comment getRawComment(long id) {
		return getRawComment(id, false);
	}

	@Override
	public Comment getRawComment(long id, final boolean returnDeleted) {
		// Ids below 1 give null without touching the database. Ids that UuidHelper rejects also
		// give null, logged at error level rather than debug.
		if(id < 1L) {
			ApiLogger.debug("found negative ig in getRawComment, id=" + id);
			return null;
		}
		if (!UuidHelper.isValidId(id)) {
			ApiLogger.error("getRawComment invalid id, id=" + id);
			return null;
		}
		TableChannel channel = tableContainer.getTableChannel("comment", GET_CONTENT, id, id);
		String sql = channel.getSql();
		// The extractor looks only at the first row. It returns null when there is no row or when
		// the PB content does not parse into a Comment.
		final Comment comment = (Comment) channel.getJdbcTemplate().query(sql, new Long[] { id }, new ResultSetExtractor() {
			@Override
			public Comment extractData(ResultSet rs) throws SQLException, DataAccessException {
				if (rs.next()) {
					byte[] pbContent = rs.getBytes("content");
					// returnDeleted goes to the PB parser, which decides whether a comment marked
					// as deleted is still returned. The single-argument overload always passes
					// false.
					Comment comment = CommentPBUtil.parseFromPB(pbContent, returnDeleted);
					if (comment != null) {
						// The id is taken from the row's id column and overrides whatever id the
						// parsed PB carried.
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
	public List<Comment> getRawComments(long[] commentIds) {
		// Ids are filtered through getValidIds first. If nothing is left, an empty list comes back
		// and no channel is resolved.
		commentIds = getValidIds(commentIds);
		if (commentIds == null || commentIds.length == 0) {
			ApiLogger.error("getRawComments statusIds is null");
			return new ArrayList<Comment>();
		}
		List<Comment> comments = new ArrayList<Comment>();
		// Ids are grouped into a Set per channel, so a duplicate id in the input is fetched once
		// per group.
		Map<TableChannel, Set<Long>> channelIdsMap = aggregationIds(commentIds, "comment", GET_CONTENTS);
		List<Future<List<Comment>>> futures = new ArrayList<Future<List<Comment>>>();
		for (Map.Entry<TableChannel, Set<Long>> idsInSameId : channelIdsMap.entrySet()) {
			TableChannel tableChannel = idsInSameId.getKey();
			JdbcTemplate template = tableChannel.getJdbcTemplate();
			// The multi-get SQL is sized to the group: a group of three ids gets a statement with
			// room for three bound ids, and the Set's ids are bound in iteration order.
			String sql = DaoUtil.createMutiGetSql(tableChannel.getSql(), idsInSameId.getValue().size());
			Future<List<Comment>> future = CmtDaoHelper.getCmtPbQueryFuture(template, sql, idsInSameId.getValue().toArray());
			futures.add(future);
		}

		// Every query is started before any result is awaited, so the groups run concurrently.
		// Results are appended in map iteration order and do not follow the order of the input
		// ids. A future that yields null or an empty list adds nothing.
		for (Future<List<Comment>> future : futures) {
			List<Comment> cmts = CmtDaoHelper.getCmtsFromFuture(future);
			if (cmts != null && cmts.size() > 0) {
				comments.addAll(cmts);
			}
		}
		return comments;
	}

	@Override
	public boolean saveStatusCmt(Comment comment) {
		// The status-to-comment row is routed by source status id and the comment's creation time,
		// which picks the month table. Readers must pass that same creation date to find it.
		TableChannel channel = tableContainer.getTableChannel("status_cmt", SAVE_STATUS_CMT, comment.srcStatus.id,
				comment.created_at);
		String sql = channel.getSql();
		boolean result = false;
		try {
			result = channel.getJdbcTemplate().update(sql, comment.srcStatus.id, comment.vflag, comment.id, comment.mflag,
					comment.uid_db) > 0;
		} catch (DataAccessException e) {
			// A duplicate leaves result false, so the caller sees false both for "already present"
			// and for "no row inserted".
			if (DaoUtil.isDuplicateInsert(e)) {
				ApiLogger.info(new StringBuilder(128).append("Duplicate insert cmt_show, id/mid")
						.append(comment.id).append("/").append(comment.mid));
			} else {
				throw e;
			}
		}
		return result;
	}

	@Override
	public boolean updateStatusCmtState(Comment comment) {
		// The routing must match saveStatusCmt, status id and created_at, or the update lands on a
		// different month table and changes nothing.
		TableChannel tableChannel = tableContainer.getTableChannel("status_cmt", UPDATE_STATUS_CMT_STATE,
				comment.srcStatus.id, comment.created_at);
		String sql = tableChannel.getSql();
		return tableChannel.getJdbcTemplate().update(sql, comment.vflag, comment.mflag, comment.srcStatus.id, comment.id) > 0;
	}

	@Override
	public List<Long> getStatusCmtByMonth(long statusId, Date createdDate, int offset, int count) {
		return getStatusCmtByMonthHelp(statusId, createdDate, offset, count, false);
	}

	@Override
	public List<Long> getStatusCmtByMonthAsc(long statusId, Date createdDate, int offset, int count) {
		return getStatusCmtByMonthHelp(statusId, createdDate, offset, count, true);
	}

	@Override
	public List<Long> getStatusCmtByMonth(long statusId, Date createdDate, int offset, int count, byte commentFlag) {
		return getStatusCmtByMonthHelp(statusId, createdDate, offset, count, false, commentFlag);
	}

	@Override
	public List<Long> getStatusCmtByMonthAsc(long statusId, Date createdDate, int offset, int count, byte commentFlag) {

		return getStatusCmtByMonthHelp(statusId, createdDate, offset, count, true, commentFlag);
	}

	@Override
	public List<CommentMeta> getStatusCmtMetasByMonthAsc(final long statusId, Date createdDate, final int offset, int count,
			long maxCmt_id, long minCmt_id) {
		return getStatusCmtMetasByMonthHelp(statusId, createdDate, offset, count, maxCmt_id, minCmt_id);
	}

	private List<CommentMeta> getStatusCmtMetasByMonthHelp(final long statusId, Date createdDate, final int offset, int count,
			long maxCmt_id, long minCmt_id) {
		// A maxCmt_id of 0 means there is no upper bound, and the statement without the comment-id
		// bound is used. Any other value selects the statement bounded by comment id.
		String orderSql = maxCmt_id == 0 ? GET_STATUS_COMMENTMETA_IN_MONTH_ASC : GET_STATUS_COMMENTMETA_IN_MONTH_ASC_BY_CID;

		TableChannel tableChannel = tableContainer.getTableChannel("status_cmt", orderSql, statusId, createdDate);
		final String sql = tableChannel.getSql();
		new StringBuilder().append("cmt_").append(statusId).append("_").append(0).append("_")
				.append(DateFormatUtils.format(createdDate, "yyyyMMdd")).toString();

		final List<CommentMeta> cmtMetas = new ArrayList<CommentMeta>();

		// The mapper returns null and collects into cmtMetas instead. The list that query builds
		// is discarded, and the metas come back in row order.
		RowMapper rowMapper = new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				long cmt_id = rs.getLong("cmt_id");
				long uid = rs.getLong("uid");
				byte vflag = rs.getByte("vflag");
				cmtMetas.add(new CommentMeta(cmt_id, uid, vflag));
				return null;
			}
		};
		Object[] paramsObject = null;
		// Parameter count has to match the chosen statement. Without a max id there are five
		// values; with one there are six, and maxCmt_id sits between minCmt_id and offset.
		if (maxCmt_id == 0) {
			paramsObject = new Object[] { statusId, (byte) 0, minCmt_id, offset, count };

		} else {
			paramsObject = new Object[] { statusId, (byte) 0, minCmt_id, maxCmt_id, offset, count };
		}
		tableChannel.getJdbcTemplate().query(sql, paramsObject, rowMapper);

		return cmtMetas;
	}

	private List<Long> getStatusCmtByMonthHelp(long statusId, Date createdDate, int offset, int count, boolean isAsc) {
		// isAsc picks the ascending statement. Otherwise the descending one is used, and the
		// optimiser is told the order is descending through !isAsc.
		String orderSql = isAsc ? GET_STATUS_COMMENT_IN_MONTH_ASC : GET_STATUS_COMMENT_IN_MONTH;

		TableChannel tableChannel = tableContainer.getTableChannel("status_cmt", orderSql, statusId, createdDate);
		final String sql = tableChannel.getSql();
		// The prefix is "cmt_", the status id, "_0_", then createdDate as yyyyMMdd. Status 42
		// gives "cmt_42_0_" followed by eight date digits. It is the key the optimiser uses to
		// tell one status and month apart from another.
		final String prefix = new StringBuilder().append("cmt_").append(statusId).append("_").append(0).append("_")
				.append(DateFormatUtils.format(createdDate, "yyyyMMdd")).toString();
		final List<Long> cmtIds = new ArrayList<Long>();
		// The Query holds the SQL, the requested offset, the cmt_id column and the prefix.
		// optimise may replace the SQL and offset, which is why the query below reads them back
		// from the Query instead of using sql and offset.
		LongTailOptimiser.Query query = new LongTailOptimiser.Query(sql, offset, "cmt_id", prefix, !isAsc);
		longTailOptimiser.optimise(query);
		// The two byte values are bound as fixed filters ahead of the offset and count. The
		// by-flag overload binds the caller's commentFlag in their place.
		tableChannel.getJdbcTemplate().query(query.getSql(), new Object[] { statusId, (byte) 0, (byte) 6, query.getOffset(), count },
				new RowMapper() {
					@Override
					public Object mapRow(ResultSet rs, int i) throws SQLException {
						cmtIds.add(rs.getLong("cmt_id"));
						return null;
					}
				});
		// flush is called only when a page came back, and it gets the first comment id of that
		// page. An empty page leaves the optimiser's state unchanged.
		if(cmtIds.size() > 0) {
			longTailOptimiser.flush(query, cmtIds.get(0));
		}

		return cmtIds;
	}

	private List<Long> getStatusCmtByMonthHelp(long statusId, Date createdDate, int offset, int count, boolean isAsc,
			byte commentFlag) {
		// Same flow as the overload above, but using the by-flag statements, which take one flag
		// value instead of two fixed bytes.
		String orderSql = isAsc ? GET_STATUS_COMMENT_IN_MONTH_ASC_BY_FLAG : GET_STATUS_COMMENT_IN_MONTH_BY_FLAG;

		TableChannel tableChannel = tableContainer.getTableChannel("status_cmt", orderSql, statusId, createdDate);
		final String sql = tableChannel.getSql();
		final String prefix = new StringBuilder().append("cmt_").append(statusId).append("_").append(0).append("_")
				.append(DateFormatUtils.format(createdDate, "yyyyMMdd")).toString();
		final List<Long> cmtIds = new ArrayList<Long>();

		LongTailOptimiser.Query query = new LongTailOptimiser.Query(sql, offset, "cmt_id", prefix, (!isAsc));
		longTailOptimiser.optimise(query);

		// Four values are bound here: status id, the caller's flag, the offset the optimiser
		// settled on, and count.
		tableChannel.getJdbcTemplate().query(query.getSql(), new Object[] { statusId, commentFlag, query.getOffset(), count },
				new RowMapper() {
					@Override
					public Object mapRow(ResultSet rs, int i) throws SQLException {
						cmtIds.add(rs.getLong("cmt_id"));
						return null;
					}
				});

		if(cmtIds.size() > 0) {
			longTailOptimiser.flush(query, cmtIds.get(0));
		}

		return cmtIds;
	}

	@Override
	public List<Long> getStatusCmtByMonth(long statusId, Date createdDate) {
		TableChannel tableChannel = tableContainer.getTableChannel("status_cmt", GET_STATUS_COMMENT_ALL_IN_MONTH,
				statusId, createdDate);
		String sql = tableChannel.getSql();
		final List<Long> cmtIds = new ArrayList<Long>();
		// No offset or limit is bound, so every matching comment id in the month is returned.
		// resetStatusCmtSI relies on this to recount a month.
		tableChannel.getJdbcTemplate().query(sql, new Object[]{statusId, (byte)0}, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				cmtIds.add(rs.getLong("cmt_id"));
				return null;
			}
		});
		return cmtIds;
	}

	@Override
	public List<CommentMeta> getStatusCmtMetasByMonth(long statusId, Date createdDate, long maxCmt_id) {
		// As in getStatusCmtMetasByMonthHelp, 0 means no upper bound and selects the two-parameter
		// statement. Any other value adds maxCmt_id as a third parameter.
		String orderSql = maxCmt_id == 0 ? GET_STATUS_COMMENTMETA_ALL_IN_MONTH : GET_STATUS_COMMENTMETA_ALL_IN_MONTH_BY_CID;

		TableChannel tableChannel = tableContainer.getTableChannel("status_cmt", orderSql, statusId, createdDate);
		final String sql = tableChannel.getSql();
		Object[] paramsObject = null;
		if (maxCmt_id == 0) {
			paramsObject = new Object[] { statusId, (byte) 0 };
		} else {
			paramsObject = new Object[] { statusId, (byte) 0, maxCmt_id };
		}
		final List<CommentMeta> cmtMetas = new ArrayList<CommentMeta>();
		tableChannel.getJdbcTemplate().query(sql, paramsObject, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				long cmt_id = rs.getLong("cmt_id");
				long uid = rs.getLong("uid");
				byte vflag = rs.getByte("vflag");
				cmtMetas.add(new CommentMeta(cmt_id, uid, vflag));
				return null;
			}
		});
		return cmtMetas;
	}

	@Override
	public List<Long> getStatusCmtByMonth(long statusId, Date createdDate, long maxCmtId, int count) {
		TableChannel tableChannel = tableContainer.getTableChannel("status_cmt", GET_STATUS_COMMENT_IN_MONTH_BY_CURSOR,
				statusId, createdDate);
		String sql = tableChannel.getSql();
		final List<Long> cmtIds = new ArrayList<Long>();
		// Cursor paging: maxCmtId is bound after the fixed byte and bounds the ids, and count
		// limits the rows. No offset is bound, so pages stay stable when rows are added.
		tableChannel.getJdbcTemplate().query(sql, new Object[]{statusId, (byte)0, maxCmtId, count}, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				cmtIds.add(rs.getLong("cmt_id"));
				return null;
			}
		});
		return cmtIds;
	}

	@Override
	public int getStatusCmtPos(long statusId, long cmtId, Date createdDate) {
		TableChannel tableChannel = tableContainer.getTableChannel("status_cmt", GET_STATUS_COMMENT_POS, statusId,
				createdDate);
		String sql = tableChannel.getSql();
		// queryForInt returns the single number the position statement yields for this comment
		// within the status's month table.
		return tableChannel.getJdbcTemplate().queryForInt(sql, new Object[]{statusId, (byte)0, cmtId});
	}

	@Override
	public boolean saveTimeline(long cmtId, long uid, Date createdTime, Comment.CommentType commentType, byte state,
			byte apiState) {
		// Only the visibility flag is derived from apiState here; updateTimelineState derives both
		// vflag and mflag. The state argument is stored as it is.
		byte vflag = StatusFlagUtil.getVflagByApiStateForComment(apiState);

		// Timeline rows are routed by uid and comment id. createdTime is taken but not used for
		// routing here, while readers route by uid and createdTime.
		TableChannel channel = tableContainer.getTableChannel("cmt_timeline", SAVE_TIMELINE, uid, cmtId);
		String sql = channel.getSql();
		boolean result = false;
		try {
			result = channel.getJdbcTemplate().update(sql, uid, vflag, commentType.value(), cmtId, state) > 0;
		} catch (DataAccessException e) {
			if (DaoUtil.isDuplicateInsert(e)) {
				ApiLogger.info(new StringBuilder(128).append("Duplicate insert cmt_tl, id/uid/type=").append(cmtId)
						.append("/").append(uid).append("/").append(commentType));
			} else {
				throw e;
			}
		}
		return result;
	}

	@Override
	public boolean updateTimelineState(long cmtId, byte apiState, long uid, Date createdTime) {
		byte vflag = StatusFlagUtil.getVflagByApiStateForComment(apiState);
		byte mflag = StatusFlagUtil.getMflagByApiStateForComment(apiState);
		TableChannel tableChannel = tableContainer.getTableChannel("cmt_timeline", UPDATE_TIMELINE_STATE, uid, cmtId);
		String sql = tableChannel.getSql();
		return tableChannel.getJdbcTemplate().update(sql, vflag, mflag, uid, cmtId) > 0;
	}

	@Override
	public List<Long> getTimeline(final long uid, final Date createdTime, final int offset, final int count) {
		final List<Long> ids = new ArrayList<Long>();
		TableChannel tableChannel = tableContainer.getTableChannel("cmt_timeline", GET_TIMELINE, uid, createdTime);
		String sql = tableChannel.getSql();
		tableChannel.getJdbcTemplate().query(sql, new Object[] { uid, (byte) 0, offset, count }, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int id) throws SQLException {
				ids.add(rs.getLong("cmt_id"));
				return null;
			}
		});
		return ids;
	}

	@Override
	public List<Long> getTimeline(final long uid, final Date createdTime, final Comment.CommentType cmtType, byte apiState,
			final int offset, final int count) {
		byte vflag = StatusFlagUtil.getVflagByApiStateForComment(apiState);
		final List<Long> ids = new ArrayList<Long>();
		// to_me_all selects a statement of its own. Every other type uses the by-type statement,
		// and both bind uid, type value, vflag, offset and count in that order.
		String sqlName = Comment.CommentType.to_me_all == cmtType ? GET_TIMELINE_TO_ME : GET_TIMELINE_BY_TYPE;
		TableChannel tableChannel = tableContainer.getTableChannel("cmt_timeline", sqlName, uid, createdTime);
		String sql = tableChannel.getSql();
		// vflag comes from apiState through StatusFlagUtil, so callers filter by API state rather
		// than by a raw flag.
		tableChannel.getJdbcTemplate().query(sql, new Object[] { uid, cmtType.value(), vflag, offset, count }, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int id) throws SQLException {
				ids.add(rs.getLong("cmt_id"));
				return null;
			}
		});
		return ids;
	}

	@Override
	public List<Long> getTimelineAll(final long uid, Date createdTime, final Comment.CommentType cmtType, final byte apiState) {
		final byte vflag = StatusFlagUtil.getVflagByApiStateForComment(apiState);
		// Same choice of statement as the paged getTimeline, but with no offset or count, so every
		// matching id for the month table is returned. The reset helpers use it to recount.
		String sqlName = Comment.CommentType.to_me_all == cmtType ? GET_TIMELINE_ALL_TO_ME : GET_TIMELINE_BY_TYPE_ALL;
		TableChannel tableChannel = tableContainer.getTableChannel("cmt_timeline", sqlName, uid, createdTime);
		String sql = tableChannel.getSql();
		final List<Long> ids = new ArrayList<Long>();
		tableChannel.getJdbcTemplate().query(sql, new Object[] { uid, cmtType.value(), vflag }, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int id) throws SQLException {
				ids.add(rs.getLong("cmt_id"));
				return null;
			}
		});
		return ids;
	}

	@Override
	public List<Long> getTimelineByCursor(long uid, long maxId, long count, Date createdTime, Comment.CommentType cmtType,
			byte apiState) {
		final byte vflag = StatusFlagUtil.getVflagByApiStateForComment(apiState);
		// maxId is bound where the paged variant binds offset, so the statement pages by comment
		// id, and count is passed as a long.
		String sqlName = Comment.CommentType.to_me_all == cmtType ? GET_TIMELINE_BY_CURSOR_TO_ME : GET_TIMELINE_BY_TYPE_BY_CURSOR;
		TableChannel tableChannel = tableContainer.getTableChannel("cmt_timeline", sqlName, uid, createdTime);
		String sql = tableChannel.getSql();
		final List<Long> ids = new ArrayList<Long>();
		tableChannel.getJdbcTemplate().query(sql, new Object[] { uid, cmtType.value(), vflag, maxId, count }, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int id) throws SQLException {
				ids.add(rs.getLong("cmt_id"));
				return null;
			}
		});
		return ids;
	}

	@Override
	public boolean isFromFriendCmt(final long toUid, final long cmtId, Date createAt) {
		TableChannel tableChannel = tableContainer.getTableChannel("cmt_timeline", GET_CMT_TYPE, toUid, createAt);
		String sql = tableChannel.getSql();
		// The type column is read as a string, and only the first row counts. When there is no
		// row, null comes back and the method returns false.
		String cmtType = (String) tableChannel.getJdbcTemplate().query(sql, new Object[] { toUid, cmtId },
				new ResultSetExtractor() {
					@Override
					public String extractData(ResultSet rs) throws SQLException, DataAccessException {
						return rs.next() ? rs.getString("type") : null;
					}
				});
		if (cmtType != null) {
			// The string goes through Util.convertInt and is then narrowed to a byte before
			// parsing. Only the to_me_by_friend type gives true.
			byte cmtTypeValue = (byte) Util.convertInt(cmtType);
			return Comment.CommentType.to_me_by_friend == Comment.CommentType.parse(cmtTypeValue);
		}
		return false;
	}

	@Override
	public int getCmtPosInTl(long uid, long cmtId, Date createdTime, Comment.CommentType cmtType, byte apiState) {
		byte vflag = StatusFlagUtil.getVflagByApiStateForComment(apiState);
		// The position is counted in the to-me statement for to_me_all and in the by-type
		// statement otherwise. Both bind uid, type value, vflag and the comment id.
		String sqlName = Comment.CommentType.to_me_all == cmtType ? GET_CMT_POS_IN_TO_ME_TL : GET_CMT_POS_IN_TO_ME_TL_BY_TYPE;
		TableChannel tableChannel = tableContainer.getTableChannel("cmt_timeline", sqlName, uid, createdTime);
		String sql = tableChannel.getSql();
		return tableChannel.getJdbcTemplate().queryForInt(sql, new Object[]{uid, cmtType.value(), vflag, cmtId});
	}

	@Override
	public void updateStatusCmtSI(Comment comment, int count) {
		TableChannel channel = tableContainer.getTableChannel("status_cmt_si", UPDATE_STATUS_CMT_SI,
				comment.srcStatus.id, comment.srcStatus.id);
		String sql = channel.getSql();
		JdbcTemplate jt = channel.getJdbcTemplate();
		// A non-negative count is bound in both count positions. A negative count binds 0 first
		// and count second, and that path has a fallback when the statement fails.
		if (count >= 0) {
			jt.update(sql, comment.srcStatus.id, DaoUtil.toStatMonth(comment.created_at), comment.id, count, count);
		} else {
			try {
				// Only this negative-count path catches failures. An exception from the
				// non-negative branch propagates to the caller.
				jt.update(sql, comment.srcStatus.id, DaoUtil.toStatMonth(comment.created_at), comment.id, 0, count);
			} catch (Exception e) {
				ApiLogger.warn(new StringBuilder(128).append("when updateStatusCmtSI, comment=").append(comment.toDBJson())
						.append(", count=").append(count).append("count_db=0"));
				// The rebuild recounts every id of the comment's month and calls back with that
				// size. Seven ids give updateStatusCmtSI(comment, 7), which takes the non-negative
				// branch, so the retry cannot loop.
				resetStatusCmtSI(comment);
			}
		}
	}

	/**
	 * When the month has no ids, nothing is written and the failed update is left as it was.
	 */
	private void resetStatusCmtSI(Comment comment) {
		List<Long> ids = getStatusCmtByMonth(comment.srcStatus.id, comment.created_at);
		if (ids != null && ids.size() > 0) {
			updateStatusCmtSI(comment, ids.size());
		}
	}

	@Override
	public List<MonthTableSI> getStatusCmtSI(final long statusId, int count) {
		// A count below 1 becomes 120, which is the limit on how many month rows are read.
		if (count < 1)
			count = 120;
		TableChannel tableChannel = tableContainer.getTableChannel("status_cmt_si", GET_STATUS_COMMENT_SI, statusId, statusId);
		String sql = tableChannel.getSql();
		final List<MonthTableSI> statCounters = new ArrayList<MonthTableSI>();
		tableChannel.getJdbcTemplate().query(sql, new Object[] { statusId, count }, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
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
	public void updateTimelineToMeSI(long toUid, long cmtId, Date createdTime, int count, int countByFriend) {
		TableChannel channel = tableContainer.getTableChannel("to_me_si", UPDATE_CMT_TO_ME_SI, toUid, toUid);
		String sql = channel.getSql();
		JdbcTemplate jt = channel.getJdbcTemplate();
		// Both values must be non-negative for the plain update. If either is negative, the first
		// pair is bound as zeros and the caller's values go only into the last two positions.
		if (count >= 0 && countByFriend >= 0) {
			jt.update(sql, toUid, DaoUtil.toStatMonth(createdTime), cmtId, count, countByFriend, count, countByFriend);
		} else {
			try {
				jt.update(sql, toUid, DaoUtil.toStatMonth(createdTime), cmtId, 0, 0, count, countByFriend);
			} catch (Exception e) {
				// Only a negative count triggers a rebuild. A failure caused by countByFriend
				// alone is just logged. The rebuild runs before the warning is written.
				if (count < 0)
					resetTimelineToMeSI(toUid, cmtId, createdTime);
				ApiLogger.warn(new StrBuilder(64).append("warn: in updateTimelineToMeSI, toUid=").append(toUid).append(",cmtId")
						.append(cmtId).append(",ctime=").append(createdTime).append(",count=").append(count)
						.append(",countByFri=").append(countByFriend).append(", count_db=0"));
			}
		}
	}

	/**
	 * The recount asks getTimelineAll for to_me_all with api state 3 and writes the size as count
	 * and 0 as countByFriend. The non-negative path then applies, so this does not recurse again.
	 */
	private void resetTimelineToMeSI(long toUid, long cmtId, Date createdTime) {
		List<Long> toMeIds = getTimelineAll(toUid, createdTime, Comment.CommentType.to_me_all, (byte) 3);
		if (toMeIds != null && toMeIds.size() > 0) {
			updateTimelineToMeSI(toUid, cmtId, createdTime, toMeIds.size(), 0);
		}
	}

	@Override
	public void updateTimelineByMeSI(long byUid, long cmtId, Date createdTime, int countInc, int selfInc) {
		TableChannel channel = tableContainer.getTableChannel("by_me_si", UPDATE_CMT_BY_ME_SI, byUid, byUid);
		String sql = channel.getSql();
		JdbcTemplate jt = channel.getJdbcTemplate();
		// Same binding scheme as updateTimelineToMeSI: increments are repeated when both are
		// non-negative, and zeros take the first pair otherwise.
		if (countInc >= 0 && selfInc >= 0) {
			jt.update(sql, byUid, DaoUtil.toStatMonth(createdTime), cmtId, countInc, selfInc, countInc, selfInc);
		} else {
			try {
				jt.update(sql, byUid, DaoUtil.toStatMonth(createdTime), cmtId, 0, 0, countInc, selfInc);
			} catch (Exception e) {
				ApiLogger.warn(new StrBuilder(64).append("byUid=").append(byUid).append(", cmtId=").append(cmtId)
						.append(", ctime=").append(createdTime).append(",countInc=").append(countInc).append(", selfInc=")
						.append(selfInc).append(", count/selfCount_db=0"));
				// The rebuild runs only for a negative countInc, and after the warning, which is
				// the reverse of the order in updateTimelineToMeSI.
				if (countInc < 0) {
					resetTimelineByMeSI(byUid, cmtId, createdTime);
				}
			}
		}
	}

	/**
	 * The by_me timeline is recounted with api state 3. selfInc is rebuilt as 0 and is not
	 * recounted.
	 */
	private void resetTimelineByMeSI(long byUid, long cmtId, Date createdTime) {
		List<Long> byMeIds = getTimelineAll(byUid, createdTime, Comment.CommentType.by_me, (byte) 3);
		if (byMeIds != null && byMeIds.size() > 0) {
			updateTimelineByMeSI(byUid, cmtId, createdTime, byMeIds.size(), 0);
		}
	}

	@Override
	public List<MonthTableCmtToMeSI> getTimelineToMeSI(final long uid, int count) {
		// Defaults the month-row limit to 120 when count is below 1. Results go into a LinkedList
		// in row order.
		if (count < 1)
			count = 120;
		TableChannel tableChannel = tableContainer.getTableChannel("to_me_si", GET_COMMENT_TO_ME_SI, uid, uid);
		String sql = tableChannel.getSql();
		final List<MonthTableCmtToMeSI> statCounters = new LinkedList<MonthTableCmtToMeSI>();
		tableChannel.getJdbcTemplate().query(sql, new Object[] { uid, count }, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				MonthTableCmtToMeSI si = new MonthTableCmtToMeSI();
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
	public List<MonthTableWithSelfSI> getTimelineByMeSI(final long uid, int count) {
		if (count < 1)
			count = 120;
		TableChannel tableChannel = tableContainer.getTableChannel("by_me_si", GET_COMMENT_BY_ME_SI, uid, uid);
		String sql = tableChannel.getSql();
		final List<MonthTableWithSelfSI> statCounters = new ArrayList<MonthTableWithSelfSI>();
		tableChannel.getJdbcTemplate().query(sql, new Object[] { uid, count }, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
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
	public void saveCommentBase(Comment comment) {
		TableChannel channel = tableContainer.getTableChannel("cmt_base", SAVE_COMMENT_MAIN, comment.id, comment.id);
		String sql = channel.getSql();
		try {
			// The base row pairs the comment id with its mid and is routed only by the comment id.
			// getMidById and the mid lookups read it through the same routing.
			channel.getJdbcTemplate().update(sql, comment.id, comment.mid);
		} catch (DataAccessException e) {
			if (DaoUtil.isDuplicateInsert(e)) {
				ApiLogger.info(new StringBuilder(128).append("Duplicate insert cmt_base, id/mid=").append(comment.id)
						.append("/").append(comment.mid));
			} else {
				throw e;
			}
		}
	}

	@Override
	public String getMidById(long id) {
		TableChannel channel = tableContainer.getTableChannel("cmt_base", GET_COMMENT_MID_BY_ID, id, id);
		String sql = channel.getSql();
		// Returns the mid column of the first row, or null when no row exists for the id.
		String mid = (String) channel.getJdbcTemplate().query(sql, new Long[] { id }, new ResultSetExtractor() {
			@Override
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				return rs.next() ? rs.getString("mid") : null;
			}
		});
		return mid;
	}

	/**
	 * Sequential form of getMidsByIds: it queries each channel group in turn on the calling thread
	 * and builds keys the same way. A group that fails throws out of the method instead of being
	 * skipped.
	 */
	public Map<String, String> getMidsByIdsBak(long[] ids, final String keySuffix) {
		final Map<String, String> results = new HashMap<String, String>();
		long time1 = System.currentTimeMillis();
		Map<TableChannel, Set<Long>> channelIdsMap = aggregationIds(ids, "cmt_base", GET_COMMENT_MIDS_BY_IDS);
		for (Map.Entry<TableChannel, Set<Long>> entry : channelIdsMap.entrySet()) {
			if (entry.getValue().size() == 0)
				continue;
			TableChannel tableChannel = entry.getKey();
			Set<Long> sameTableId = entry.getValue();
			String sql = tableChannel.getSql();
			sql = DaoUtil.createMutiGetSql(sql, sameTableId.size());

			tableChannel.getJdbcTemplate().query(sql, sameTableId.toArray(), new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int i) throws SQLException {
					// Keys are the id string with the suffix appended. Id 7 with suffix "_m" gives
					// "7_m" mapped to its mid, and ids without a row are simply absent.
					results.put(rs.getString("id") + keySuffix, rs.getString("mid"));
					return null;
				}
			});
		}
		long time2 = System.currentTimeMillis();
		// Only the total time across all groups is checked. A warning is logged above 200 ms, with
		// the number of ids requested.
		if (time2 - time1 > 200) {
			ApiLogger.warn(new StringBuilder(128).append("commentDao.getMidsByIds too slow, t=").append(time2 - time1)
					.append(", ids.size:").append(ids.length));
		}
		return results;
	}

	@Override
	public Map<String, String> getMidsByIds(long[] ids, String keySuffix) {
		final Map<String, String> results = new HashMap<String, String>();
		long time1 = System.currentTimeMillis();
		Map<TableChannel, Set<Long>> channelIdsMap = aggregationIds(ids, "cmt_base", GET_COMMENT_MIDS_BY_IDS);

		List<Future<Map<String, String>>> fetures = new ArrayList<Future<Map<String, String>>>();

		for (Map.Entry<TableChannel, Set<Long>> entry : channelIdsMap.entrySet()) {
			if (entry.getValue().size() == 0)
				continue;
			// Each non-empty group gets its own future. The suffix, the id and mid column names
			// and true are passed to ParallelRunTableChannel.paralleRun.
			Future<Map<String, String>> feture = ParallelRunTableChannel.paralleRun(entry, keySuffix, "id", "mid", true);
			fetures.add(feture);
		}

		if (CollectionUtils.isNotEmpty(fetures)) {
			for (Future<Map<String, String>> future : fetures) {
				try {
					// Each future is awaited for up to 30000 ms in turn. A failure or timeout
					// prints the stack trace to standard error, and that group's entries are left
					// out of the result.
					Map<String, String> fetureMap = future.get(30000, TimeUnit.MILLISECONDS);
					results.putAll(fetureMap);
				} catch (Exception e) {
					e.printStackTrace(System.err);
				}
			}
		}
		long time2 = System.currentTimeMillis();
		if (time2 - time1 > 200) {
			ApiLogger.warn(new StringBuilder(128).append("commentDao.getMidsByIds too slow, t=").append(time2 - time1)
					.append(", ids.size:").append(ids.length));
		}
		return results;
	}

	@Override
	public void saveMid(Comment comment) {
		// The mid string is parsed to a Long for routing. A non-numeric mid throws
		// NumberFormatException before any database call.
		Long mid = Long.valueOf(comment.mid);
		TableChannel channel = tableContainer.getTableChannel("cmt_mid_id", SAVE_COMMENT_MID_IDX, mid, mid);
		String sql = channel.getSql();
		try {
			channel.getJdbcTemplate().update(sql, comment.mid, comment.id);
		} catch (DataAccessException e) {
			if (DaoUtil.isDuplicateInsert(e)) {
				ApiLogger.info(new StringBuilder(128).append("Duplicate insert cmt_mid, id/mid=").append(comment.id)
						.append("/").append(comment.mid));
			} else {
				throw e;
			}
		}
	}

	@Override
	public String getIdByMid(String mid) {
		Long midL = Long.valueOf(mid);
		TableChannel channel = tableContainer.getTableChannel("cmt_mid_id", GET_COMMENT_ID_BY_MID, midL, midL);
		String sql = channel.getSql();
		// Routing uses Long.valueOf(mid), but the value bound to the query comes from
		// DaoUtil.toLongId(mid). The id column comes back as a string, and null means no row.
		String id = (String) channel.getJdbcTemplate().query(sql, new Long[] { DaoUtil.toLongId(mid) },
				new ResultSetExtractor() {
					@Override
					public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
						return rs.next() ? rs.getString("id") : null;
					}
				});

		return id;
	}

	public Map<String, String> getIdsByMidsBak(String[] mids, final String keySuffix) {
		final Map<String, String> results = new HashMap<String, String>();
		long time1 = System.currentTimeMillis();
		// Mids are turned into raw longs before grouping, so routing matches saveMid, which also
		// routes by the numeric mid.
		long[] midsLong = ApiUtil.toRawLongArr(mids);
		Map<TableChannel, Set<Long>> channelIdsMap = aggregationIds(midsLong, "cmt_mid_id", GET_COMMENT_IDS_BY_MIDS);
		for (Map.Entry<TableChannel, Set<Long>> entry : channelIdsMap.entrySet()) {
			if (entry.getValue().size() == 0)
				continue;
			TableChannel tableChannel = entry.getKey();
			Set<Long> sameTableIds = entry.getValue();
			String sql = tableChannel.getSql();
			sql = DaoUtil.createMutiGetSql(sql, sameTableIds.size());
			tableChannel.getJdbcTemplate().query(sql, DaoUtil.toLongArr(sameTableIds), new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int i) throws SQLException {
					// Here the key is the mid plus suffix and the value is the comment id, the
					// reverse of getMidsByIdsBak.
					results.put(rs.getString("mid") + keySuffix, rs.getString("id"));
					return null;
				}
			});
		}
		long time2 = System.currentTimeMillis();
		// The slow threshold for mid-to-id lookups is 1000 ms, not the 200 ms used for id-to-mid.
		if (time2 - time1 > 1000) {
			ApiLogger.warn(new StringBuilder(64).append("commentDao.getIdsByMids too slow, t=").append(time2 - time1)
					.append(", ids.size:").append(mids.length));
		}
		return results;
	}

	@Override
	public Map<String, String> getIdsByMids(String[] mids, String keySuffix) {
		final Map<String, String> results = new HashMap<String, String>();
		long time1 = System.currentTimeMillis();
		// Same parallel flow as getMidsByIds, but routed by numeric mid with the mid and id
		// columns swapped, and a 1000 ms warning threshold instead of 200 ms.
		long[] midsLong = ApiUtil.toRawLongArr(mids);
		Map<TableChannel, Set<Long>> channelIdsMap = aggregationIds(midsLong, "cmt_mid_id", GET_COMMENT_IDS_BY_MIDS);

		List<Future<Map<String, String>>> fetures = new ArrayList<Future<Map<String, String>>>();

		for (Map.Entry<TableChannel, Set<Long>> entry : channelIdsMap.entrySet()) {
			if (entry.getValue().size() == 0)
				continue;
			Future<Map<String, String>> feture = ParallelRunTableChannel.paralleRun(entry, keySuffix, "mid", "id", true);
			fetures.add(feture);
		}

		if (CollectionUtils.isNotEmpty(fetures)) {
			for (Future<Map<String, String>> future : fetures) {
				try {
					Map<String, String> fetureMap = future.get(30000, TimeUnit.MILLISECONDS);
					results.putAll(fetureMap);
				} catch (Exception e) {
					e.printStackTrace(System.err);
				}
			}
		}
		long time2 = System.currentTimeMillis();
		if (time2 - time1 > 1000) {
			ApiLogger.warn(new StringBuilder(64).append("commentDao.getIdsByMids too slow, t=").append(time2 - time1)
					.append(", ids.size:").append(mids.length));
		}
		return results;
	}

	@Override
	public boolean saveCmtMentions(long cmtId, long mentionUid) {
		// Mentions are routed only by the mentioned user, so all of a user's mentions share one
		// table, which count and list queries read.
		TableChannel channel = tableContainer.getTableChannel("cmt_mention", SAVE_METION, mentionUid, mentionUid);
		String sql = channel.getSql();
		JdbcTemplate jt = channel.getJdbcTemplate();
		boolean result = false;
		try {
			result = jt.update(sql, mentionUid, cmtId) > 0;
		} catch (DataAccessException e) {
			if (DaoUtil.isDuplicateInsert(e)) {
				ApiLogger.info(new StringBuilder(128).append("Duplicate insert cmt_mention, id/mentionUid").append(cmtId)
						.append("/").append(mentionUid));
			} else {
				throw e;
			}
		}
		return result;
	}

	@Override
	public boolean deleteCmtMentions(long cmtId, long mentionUid) {
		TableChannel tableChannel = tableContainer.getTableChannel("cmt_mention", DELETE_MENTIONS, mentionUid, mentionUid);
		String sql = tableChannel.getSql();
		JdbcTemplate jt = tableChannel.getJdbcTemplate();
		return jt.update(sql, mentionUid, cmtId) > 0;
	}

	@Override
	public VectorItem getCmtMentions(long uid, int offset, int count) {
		return getCmtMentions(uid, 0, 0, offset, count);
	}

	@Override
	public int getCmtMentionsCount(long uid) {
		TableChannel tableChannel = tableContainer.getTableChannel("cmt_mention", GET_MENTIONS_COUNT, uid, uid);
		String sql = tableChannel.getSql();
		JdbcTemplate jt = tableChannel.getJdbcTemplate();
		return jt.queryForInt(sql, new Long[] { Long.valueOf(uid) });
	}

	@Override
	public VectorItem getCmtMentions(long uid, long sinceId, long maxId, int offset, int count) {
		final List<Long> ids = new ArrayList<Long>();
		// A uid of 0 or below skips the query and logs a warning, so an empty list goes on to the
		// VectorItem conversion.
		if (uid > 0) {
			TableChannel tableChannel = tableContainer.getTableChannel("cmt_mention", GET_MENTIONS_BY_UID1, uid, uid);
			String sql = tableChannel.getSql();
			JdbcTemplate jt = tableChannel.getJdbcTemplate();
			StringBuilder cmtIdRange = new StringBuilder(64);
			// The bounds are concatenated into the SQL, not bound as parameters. That is safe here
			// only because they are longs. sinceId 100 and maxId 200 give " and cmt_id>100  and
			// cmt_id<=200 ", and 0 for either leaves that side open.
			if (sinceId > 0) {
				cmtIdRange.append(" and cmt_id>").append(sinceId).append(" ");
			}
			if (maxId > 0) {
				cmtIdRange.append(" and cmt_id<=").append(maxId).append(" ");
			}
			// The statement text must contain the $id_range$ placeholder. With neither bound set
			// it is replaced by an empty string.
			sql = sql.replace("$id_range$", cmtIdRange.toString());
			jt.query(sql, new Object[] { uid, offset, count }, new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int i) throws SQLException {
					ids.add(rs.getLong("cmt_id"));
					return null;
				}
			});
		} else {
			ApiLogger.warn(new StringBuilder(32).append("Wrong uid in getCmtMentions, uid=").append(uid));
		}
		// The ids collected in row order are handed to DaoUtil.toReverseVectorItem to build the
		// result.
		return DaoUtil.toReverseVectorItem(ids);
	}

	@Override
	public Map<String, Long> getUidsByCommentIds(String[] ids) {
		Map<String, Long> result = new HashMap<String, Long>();

		// Ids that ApiUtil cannot turn into longs give an empty map before any lookup.
		long[] longIds = ApiUtil.toRawLongArr(ids);

		if (longIds == null || longIds.length == 0) {
			return result;
		}

		List<Comment> comments = this.getRawComments(longIds);

		if (comments == null || comments.size() == 0) {
			return result;
		}

		for (Comment comment : comments) {
			if (comment != null) {
				// Keys are the comment id as a string and values are uid_db. Ids whose content
				// cannot be loaded do not appear.
				result.put(String.valueOf(comment.id), comment.uid_db);
			}
		}

		return result;
	}

	@Override
	public Map<String, String> getFeatureValuesByCommentIds(String[] ids, String keySuffix) {
		Map<String, String> result = new HashMap<String, String>();

		long[] longIds = ApiUtil.toRawLongArr(ids);

		if (longIds == null || longIds.length == 0)
			return result;

		List<Comment> comments = this.getRawComments(longIds);

		if (comments == null || comments.size() == 0)
			return result;

		// A null suffix becomes an empty one, so id 55 gives key "55" without a suffix and "55_f"
		// with "_f".
		keySuffix = keySuffix != null ? keySuffix : "";

		for (Comment comment : comments) {
			if (comment != null) {
				CommentFlag commentFlag = new CommentFlag(comment.vflag, comment.postSource.id);
				// The value is the older single-number flag that CommentFlag builds from the
				// visibility flag and the post source id, stored as a string.
				result.put(comment.id + keySuffix, String.valueOf(commentFlag.parserToOldFlag()));
			}
		}
		return result;
	}

	@Override
	public String getApproachMidById(long id, boolean isAsc) {
		// Ids that UuidHelper treats as the newer format are returned as their own string without
		// a query. Older ids look up the nearest mid in the direction isAsc chooses.
		if (UuidHelper.isUuidAfterUpdate(id)) {
			return String.valueOf(id);
		}
		TableChannel channel = null;
		// The ascending and descending statements differ only in the key. Both route by the id and
		// bind it once.
		if(isAsc) {
			channel = tableContainer.getTableChannel("cmt_base", GET_COMMENT_APPROACH_MID_BY_ID_ASC, id, id);
		} else {
			channel = tableContainer.getTableChannel("cmt_base", GET_COMMENT_APPROACH_MID_BY_ID_DESC, id, id);
		}
		JdbcTemplate template = channel.getJdbcTemplate();
		String sql = channel.getSql();
		String approachMid = (String)template.query(sql, new Long[] { id }, new ResultSetExtractor() {
			@Override
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				return rs.next() ? rs.getString("mid") : null;
			}
		});
		return approachMid;
	}

	@Override
	public boolean saveCommonCmtTimeline(long cmtId, long statusId, long senduid, long recipientUid) {
		TableChannel channel = tableContainer.getTableChannel("common_cmt_timeline", SAVE_COMMON_CMT_TIMELINE, recipientUid, recipientUid);
		String sql = channel.getSql();
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("==== sql saveCommonCmtTimeline:" + sql);
		}
		boolean result = false;
		try {
			result = channel.getJdbcTemplate().update(sql, recipientUid, cmtId, statusId, senduid) > 0;
		} catch (DataAccessException e) {
			if (DaoUtil.isDuplicateInsert(e)) {
				ApiLogger.info(new StringBuilder(128).append("Duplicate insert commonCmtTl, rUid/cmtId/statusId/sUid=").append(recipientUid)
						.append("/").append(cmtId).append("/").append(statusId).append("/").append(senduid));
			} else {
				throw e;
			}
		}
		return result;
	}

	@Override
	public boolean deleteCommonCmtTimeline(long uid, long cmtId) {
		TableChannel channel = tableContainer.getTableChannel("common_cmt_timeline", DELETE_COMMON_CMT_TIMELINE, uid, uid);
		String sql = channel.getSql();
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("==== sql deleteCommonCmtTimeline:" + sql);
		}
		return channel.getJdbcTemplate().update(sql, uid, cmtId) > 0;
	}

	@Override
	public List<IdFlag> getCommonCmtCids(long uid, long sinceId, long maxId, int offset, int count) {
		final List<IdFlag> result = new ArrayList<IdFlag>();
		TableChannel tableChannel = tableContainer.getTableChannel("common_cmt_timeline", GET_COMMON_CMT_TIMELINE_NEW, uid, uid);
		String sql = tableChannel.getSql();
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("==== sql getCommonCmtCids:" + sql);
		}
		JdbcTemplate jt = tableChannel.getJdbcTemplate();
		// A maxId of 0 or below is replaced by Long.MAX_VALUE, so the upper bound filters nothing.
		// sinceId is bound as given.
		if(maxId <= 0l) {
			maxId = Long.MAX_VALUE;
		}
		jt.query(sql, new Object[] { uid, sinceId, maxId, offset, count }, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				result.add(new IdFlag(rs.getLong("cid"), rs.getLong("status_id")));
				return null;
			}
		});
		return result;
	}

	@Override
	@Deprecated
	public boolean saveFeatureValueById(long cmtId, long uid, long featureValue) {
		// Does nothing with its arguments and always returns true.
		return true;
	}

	@Override
	public void updateExtCmtSI(Comment comment, int count, int type) {
		// Rows are routed by the source status author's id, so a missing comment, status or author
		// returns early with a warning and writes nothing.
		if(comment == null || comment.srcStatus == null || comment.srcStatus.author == null) {
			ApiLogger.warn(new StringBuilder(64).append("when updateExtCmtSI, comment is null or srcstatus author is null"));
			return;
		}
		long uid = comment.srcStatus.author.id;
		TableChannel tableChannel = tableContainer.getTableChannel("comment_ext_si", UPDATE_EXT_CMT_SI, uid, uid);
		String sql = tableChannel.getSql();
		ApiLogger.debug("==== sql updateExtCmtSI:" + sql + ", count=" + count);
		// Same scheme as updateStatusCmtSI, with the type bound between the count positions. When
		// the negative-count update fails, it is only logged and no rebuild is attempted.
		if (count >= 0) {
			tableChannel.getJdbcTemplate().update(sql, uid, DaoUtil.toStatMonth(comment.created_at), comment.id, count, type, count);
		} else {
			try {
				tableChannel.getJdbcTemplate().update(sql, uid, DaoUtil.toStatMonth(comment.created_at), comment.id, 0, type, count);
			} catch (Exception e) {
				ApiLogger.warn(new StringBuilder(128).append("when updateExtCmtSI, comment=").append(comment.toDBJson())
						.append(", count=").append(count).append("count_db=0"));
			}
		}
	}

	@Override
	public List<MonthTableExtSI> getExtCmtSI(final long uid, int count, final int type) {
		// A count below 1 becomes 120 rows. The type filters the query and is copied into every
		// returned counter.
		if (count < 1)
			count = 120;
		final List<MonthTableExtSI> statCounters = new LinkedList<MonthTableExtSI>();
		TableChannel tableChannel = tableContainer.getTableChannel("comment_ext_si", GET_EXT_CMT_SI, uid, uid);
		String sql = tableChannel.getSql();
		ApiLogger.debug("==== sql getExtCmtSI:" + sql);
		tableChannel.getJdbcTemplate().query(sql, new Object[] { uid, type, count }, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				MonthTableExtSI si = new MonthTableExtSI();
				// Every counter built here is tagged with EXT_CMT_SI as its extension name,
				// whatever type was requested.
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

	public LongTailOptimiser getLongTailOptimiser() {
		return longTailOptimiser;
	}

	/**
	 * Must be called before any offset-paged status comment query, since both month helpers
	 * dereference this field without checking it for null.
	 */
	public void setLongTailOptimiser(LongTailOptimiser longTailOptimiser) {
		this.longTailOptimiser = longTailOptimiser;
	}
}
