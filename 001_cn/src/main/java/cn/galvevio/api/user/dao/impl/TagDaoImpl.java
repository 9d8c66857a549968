/*
 * Reads and writes tag rows, per-user auth tag scores and an auth tag blacklist through one
 * JdbcTemplate that every method uses, so setJdbcTemplateTag must be called before any of them.
 * Tag text and auth tag names are bound as UTF-8 byte arrays, and tag text is decoded back in
 * createTagByRs, which all four tag lookups share. New tags get an id from uuidFactory plus a
 * fixed offset and start at weight 1; modifyTagWeight later raises or lowers that weight.
 * getRmdTag also needs userCheckService, which it uses to drop blacklisted tags from the heaviest
 * rows.
 */
package cn.galvevio.api.user.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UuidFactory;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.user.dao.TagDao;
import cn.galvevio.api.user.model.Tag;
import cn.galvevio.api.user.service.UserCheckService;
import cn.galvevio.api.user.util.UserDaoUtil;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public class TagDaoImpl implements TagDao {

	/**
	 * The tag column is compared against the UTF-8 bytes of the content, so the parameter is bound
	 * as a byte array rather than a String.
	 */
	private static final String GET_TAG_BY_CONTENT = "select * from tag where tag = ?";

	private static final String ADD_TAG = "insert into tag set tagid = ?, tag = ?, weight = 1";

	private static final String ADD_TAG_WITH_FLAG = "insert into tag set tagid = ?, tag = ?, weight = 1, flag=?";
	
	private static final String INCR_TAG_WEIGHT = "update tag set weight = weight + ? where tagid = ?";

	/**
	 * GREATEST stops the weight from going below zero, e.g. weight 2 minus 3 stores 0;
	 * createTagByRs also clamps negatives to zero on read.
	 */
	private static final String DECR_TAG_WEIGHT = "update tag set weight = GREATEST(0, weight - ?) where tagid = ?";

	private static final String GET_TAG_BY_ID = "select * from tag where tagid = ?";

	private static final String UPDATE_TAG_FLAG = "update tag set flag = ? where tagid = ?";

	/**
	 * Incomplete on purpose: getTagMulti passes it to UserDaoUtil.createMutiGetSql together with
	 * the number of ids to bind.
	 */
	private static final String GET_TAG_MULTI = "select * from tag where tagid in";

	/**
	 * getRmdTag filters blacklisted tags after this query, so it can return fewer than 700 tags.
	 */
	private static final String GET_TAG_RMD = "select * from tag order by weight desc limit 700";

	private static final String ADD_USER_AUTH_TAG = "insert into user_auth_tag set uid = ?, tname = ?, score = ?, ratio = ?";

	private static final String UPDATE_USER_AUTH_TAG = "update user_auth_tag set score = ?, ratio = ? where uid = ? and tname = ?";

	private static final String GET_USER_AUTH_TAG = "select * from user_auth_tag where uid = ?";

	private static final String DEL_USER_AUTH_TAG = "delete from user_auth_tag where uid = ?";

	private static final String DEL_USER_ONE_AUTH_TAG = "delete from user_auth_tag where uid = ? and tname = ?";

	/**
	 * Blacklist names are read and bound as plain strings, unlike user_auth_tag, where tname is
	 * bound as UTF-8 bytes.
	 */
	private static final String GET_USER_AUTH_TAG_BLACKLIST = "select tname from user_auth_tag_blacklist where type = ?";

	private static final String ADD_USER_AUTH_TAG_BLACK = "insert into user_auth_tag_blacklist(tname,type) values(?,?)";
	
	private static final String DEL_USER_AUTH_TAG_BLACK = "delete from user_auth_tag_blacklist where tname = ?";

	// 默认Tagid增量
	private static final long TAG_ID_APPENDER = 300000000000000000L;

	private JdbcTemplate jdbcTemplateTag;

	/**
	 * Can stay unset; addTag checks for null and returns false instead of inserting.
	 */
	private UuidFactory uuidFactory;
	/**
	 * Only getRmdTag uses this, and it has no null check there.
	 */
	private UserCheckService userCheckService;
	
	public void setJdbcTemplateTag(JdbcTemplate jdbcTemplateTag) {
		this.jdbcTemplateTag = jdbcTemplateTag;
	}

	public void setUuidFactory(UuidFactory uuidFactory) {
		this.uuidFactory = uuidFactory;
	}

	public void setUserCheckService(UserCheckService userCheckService) {
		this.userCheckService = userCheckService;
	}

	@Override
	public Tag getTagByContent(final String content) {
		byte[] contentBytes = null;
		try {
			// A failed encoding is logged and returns null, the same result as a tag that is not
			// found.
			contentBytes = content.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			ApiLogger.error(getClass().getName()
					+ ".getTagByContent() error; " + content + ".getBytes(\"utf-8\") exception");
			return null;
		}
		return (Tag) jdbcTemplateTag.query(GET_TAG_BY_CONTENT,
				new Object[]{ contentBytes },
				new ResultSetExtractor() {
					public Object extractData(ResultSet rs)
							throws SQLException, DataAccessException {
						// Only the first matching row is mapped; any further rows are ignored.
						if (rs.next()) {
							Tag tag = createTagByRs(rs);
							return tag;
						}
						return null;
					}
				});
	}
	@Override
	public boolean addTag(Tag tag) {
		boolean result = false;
		if (uuidFactory == null) {
			ApiLogger.warn("[TagDaoImpl.addTag] uuidFactory is null");
			return result;
		}
		// The offset moves generated ids into a separate range, e.g. nextId 5 gives
		// 300000000000000005.
		long id = uuidFactory.nextId() + TAG_ID_APPENDER;
		try {
			String content = tag.getContent();
			byte[] contentBytes = null;
			try {
				contentBytes = content.getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				ApiLogger.error(getClass().getName()
						+ ".addTag() error; " + content + ".getBytes(\"utf-8\") exception");
				return false;
			}
			// Flag 0 uses the insert without the flag column, so the column keeps whatever the
			// table gives it by default.
			if ( tag.getFlag() == 0 ) {
				result = jdbcTemplateTag.update(ADD_TAG, new Object[]{ id, contentBytes })
					> 0;
			} else {
				result = jdbcTemplateTag.update(ADD_TAG_WITH_FLAG,
						new Object[]{ id, contentBytes, tag.getFlag() }) > 0;
			}
			// These lines are reached only if the insert did not throw, so after a duplicate
			// insert the caller's tag keeps its old id and weight.
			tag.setId(id);
			tag.setWeight(1);
		} catch (DataAccessException e) {
			// A duplicate insert is only logged and returns false; any other database error is
			// logged and rethrown.
			if (!UserDaoUtil.isDuplicateInsert(e)) {
				ApiLogger.error(new StringBuilder(128).append("error insert tag, id/tag/weight=").append(id).append("/").append(tag).append("/").append(1), e);
				throw e;
			} else {
				ApiLogger.error(new StringBuilder(128).append("Duplicate insert tag, id/tag/weight=").append(id).append("/").append(tag).append("/").append(1));
			}
		}
		return result;
	}

	@Override
	public boolean modifyTagWeight(long tagId, int num) {
		String sql = null;
		// Zero takes the decrement path with an amount of 0, so the weight does not change.
		// Example: num -3 runs DECR_TAG_WEIGHT with 3.
		if (num > 0) {
			sql = INCR_TAG_WEIGHT;
		} else {
			sql = DECR_TAG_WEIGHT;
		}
		ApiLogger.logForTest(sql);

		// Returns true only when exactly one row matched the tag id.
		return jdbcTemplateTag.update(sql,
				new Object[] { Math.abs(num), tagId }) == 1;
	}

	@Override
	public boolean updateTagFlag(long tagId, int flag) {
		return jdbcTemplateTag.update(UPDATE_TAG_FLAG,
				new Object[]{ flag, tagId }) == 1;
	}

	public Tag getTagById(long tagId) {
		return (Tag) jdbcTemplateTag.query(GET_TAG_BY_ID,
				new Object[] { tagId }, new ResultSetExtractor() {
					public Object extractData(ResultSet rs)
							throws SQLException, DataAccessException {
						if (rs.next()) {
							Tag tag = createTagByRs(rs);
							return tag;
						}
						return null;
					}
				});
	}

	public Map<Long,Tag> getTagMulti(long[] tagIdAry) {
		final Map<Long, Tag> result = new HashMap<Long, Tag>();
		ArrayList<Long> lIdAry = new ArrayList<Long>();
		// Ids of zero or below are dropped; if none remain, the method returns an empty map
		// without querying.
		for (int i = 0; i < tagIdAry.length; i++) {
			if (tagIdAry[i] > 0) {
				lIdAry.add(tagIdAry[i]);
			}
		}
		if (lIdAry.size() == 0) {
			return result;
		}
		String sql = UserDaoUtil.createMutiGetSql(GET_TAG_MULTI, lIdAry.size());
		jdbcTemplateTag.query(sql, lIdAry.toArray(new Long[lIdAry.size()]) ,
				new ResultSetExtractor() {
					public Object extractData(ResultSet rs)
							throws SQLException, DataAccessException {
						while (rs.next()) {
							Tag tag = createTagByRs(rs);
							// createTagByRs returns null when the text cannot be decoded, and such
							// rows are left out of the map.
							if ( tag != null ) {
								result.put( tag.getId(), tag );
							}
						}
						return null;
					}
				});
		return result;
	}

	/**
	 * Returns null on a decoding failure. getTagMulti and getRmdTag skip such rows, while
	 * getTagByContent and getTagById pass the null on to their callers.
	 */
	private Tag createTagByRs(ResultSet rs) throws SQLException {
		Tag tag = new Tag();
		tag.setId(rs.getLong("tagid"));
		String content = "";
		try {
			content = new String( rs.getBytes("tag"),"utf-8" );
		} catch (UnsupportedEncodingException e) {
			ApiLogger.error(getClass().getName()
					+ ".createTagByRs() error; " + e);
			return null;
		}
		tag.setContent(content);
		int weight = rs.getInt("weight");
		// Negative stored weights are reported as 0.
		weight = weight < 0 ? 0 : weight;
		tag.setWeight(weight);
		return tag;
	}

	public List<Tag> getRmdTag() {
		final List<Tag> result = new ArrayList<Tag>();
		jdbcTemplateTag.query(GET_TAG_RMD, new ResultSetExtractor() {
			public Object extractData(ResultSet rs) throws SQLException,
					DataAccessException {
				while (rs.next()) {
					Tag tag = createTagByRs(rs);
					// Each tag's text is checked against the blacklist one row at a time, while
					// the result set is still open.
					if (tag != null && !userCheckService.isInBlackTag(tag.getContent())) {
						result.add(tag);
					}
				}
				return null;
			}
		});
		return result;
	}

	@Override
	public boolean addUserAuthTag(long uid, String tname, float score,
			String ratio) {
		boolean result = false;
		try {
			// An encoding failure is logged and returns false. A database error, including a
			// duplicate row, is logged and rethrown, unlike the duplicate handling in addTag.
			result = jdbcTemplateTag.update(ADD_USER_AUTH_TAG,
					new Object[]{ uid, tname.getBytes("utf-8") , score, ratio }) > 0;
		} catch (DataAccessException e) {
			ApiLogger.error(new StringBuilder(128).append("error insert userAuthTag, uid/tname/score=").append(uid).append("/").append(tname).append("/").append(score)
					.append("/").append(ratio), e);
			throw e;
		} catch (UnsupportedEncodingException e) {
			ApiLogger.error(getClass().getName() + ".addUserAuthTag() error; " + tname + ".getBytes(\"utf-8\") exception");
		}
		return result;
	}

	@Override
	public boolean updateUserAuthTag(long uid, String tname, float score,
			String ratio) {
		boolean result = false;
		try {
			// Parameters follow the SQL order: the new score and ratio first, then uid and the
			// encoded tname in the where clause.
			result = jdbcTemplateTag.update(UPDATE_USER_AUTH_TAG, new Object[]{
				score, ratio, uid, tname.getBytes("utf-8") })
				> 0;
		} catch (DataAccessException e) {
			ApiLogger.error(new StringBuilder(128).append("error update userAuthTag, uid/tname/score=").append(uid).append("/").append(tname).append("/").append(score)
					.append("/").append(ratio), e);
			throw e;
		} catch (UnsupportedEncodingException e) {
			ApiLogger.error(getClass().getName() + ".updateUserAuthTag() error; "
					+ tname + ".getBytes(\"utf-8\") exception");
		}
		return result;
	}

	@Override
	public Map<String, Float> getUserAuthTag(final long uid) {
		final Map<String, Float> result = new HashMap<String, Float>();
		jdbcTemplateTag.query(GET_USER_AUTH_TAG,
				new Object[] { uid }, new ResultSetExtractor() {
					@Override
					public Object extractData(ResultSet rs) throws SQLException,
							DataAccessException {
						while (rs.next()) {
							String tname = null;
							try {
								// If decoding fails, tname stays null and the row is skipped. If
								// two rows decode to the same name, the later score replaces the
								// earlier one.
								tname = new String(rs.getBytes("tname") , "UTF-8");
							} catch (UnsupportedEncodingException e) {
								ApiLogger.error(getClass().getName() + ".getUserAuthTag() error; " + uid + " " + tname + ".getBytes(\"utf-8\") exception");
							}
							float score = rs.getFloat("score");
							if ( tname != null ) {
								result.put(tname, score);
							}
						}
						return null;
					}
				});
		return result;
	}

	@Override
	public boolean deleteUserAuthTag(long uid) {
		// Returns false when the user had no rows to delete, as well as when nothing matched.
		return jdbcTemplateTag.update(DEL_USER_AUTH_TAG,
				new Long[] { uid }) > 0;
	}

	@Override
	public boolean deleteUserAuthTag(long uid, String tname) {
		try {
			return jdbcTemplateTag.update(DEL_USER_ONE_AUTH_TAG,
					new Object[] { uid, tname.getBytes("utf-8") }) > 0;
		} catch (UnsupportedEncodingException e) {
			ApiLogger.error(getClass().getName()
					+ ".deleteUserAuthTag() error; " + tname + ".getBytes() exception");
		} catch(Exception e) {
			ApiLogger.error(getClass().getName()
					+ ".deleteUserAuthTag() error; " + tname);
		}
		return false;
	}

	@Override
	public Set<String> getUserAuthTagBlackList(int type) {
		final Set<String> result = new HashSet<String>();
		jdbcTemplateTag.query(GET_USER_AUTH_TAG_BLACKLIST,
				new Integer[]{type}, new ResultSetExtractor() {
					public Object extractData(ResultSet rs)
							throws SQLException, DataAccessException {
						while (rs.next()) {
							// The set keeps each name once, even if several rows hold the same
							// name.
							result.add(rs.getString("tname"));
						}
						return null;
					}
				});
		return result;
	}

	@Override
	public boolean addBlackAuthTag(String tname, int type) {
		try {
			// Any database error, including inserting a name already blacklisted if the table
			// rejects duplicates, is logged and returns false.
			return jdbcTemplateTag.update(ADD_USER_AUTH_TAG_BLACK,
					new Object[] {tname, type}) > 0;
		} catch (DataAccessException e) {
			ApiLogger.error(new StringBuilder(128).append("error insert black userAuthTag, tname = ").append(tname),e);
			return false;
		}
	}
	
	@Override
	public boolean deleteBlackAuthTag(String tname) {
		try {
			// Deletes every row with this name, whatever its type, and returns false when none
			// existed or the delete threw.
			return jdbcTemplateTag.update(DEL_USER_AUTH_TAG_BLACK, new String[]{tname}) > 0;
		} catch (Exception e) {
			ApiLogger.error(String.format("deleteBlackAuthTag() error; tname=%s", tname),e);
			return false;
		}
	}

}
