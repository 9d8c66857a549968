/*
 * Stores user-owned groups, their members, a per-user group ordering and a reverse member index in
 * SQL tables spread across several databases and hash-suffixed tables. Each SQL template carries a
 * suffix token: generateTableName replaces it with the owner's table hash, or strips it when only
 * one data source is configured. For the same id, locateJdbcTemplate or
 * locateJdbcTemplateByHashString picks the data source. Group info, member and order rows live in
 * the owner's shard, while reverse-index rows live in the member's shard. The order methods read
 * the stored id list, edit it in memory and write it back, and multi-user reads bucket ids by
 * table hash and run one IN query per bucket; setJdbcTemplates must run before any data call.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.data.dao.GroupDao;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.GroupInfo;
import cn.galvevio.api.data.model.GroupInfo.Group;
import cn.galvevio.api.data.model.GroupMember;
import cn.galvevio.api.data.model.GroupMember.Member;
import cn.galvevio.api.data.switching.InternalSwitch;
import cn.galvevio.api.data.switching.InternalSwitchFactory;

import com.weibo.graph.util.GenericUtil;

import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

/**
 * Most write methods follow the same steps: pick the template for the shard key, fill the table
 * suffix in the SQL, bind values in an anonymous setter, and on DataAccessException log and
 * rethrow, except where a method notes otherwise.
 */
public class GroupDaoSplitImpl implements GroupDao {

	/**
	 * Only a starting value: setJdbcTemplates replaces databaseCount with the number of templates
	 * supplied.
	 */
	private final static int DEFAULT_DATABASE_COUNT = 8; // 默认DataBase数量

	private final static int DEFAULT_SPLIT_COUNT = 128; // 默认分表数量

	/**
	 * Must equal the column count of INSERT_GROUPS_MULTI, because addGroups asks
	 * createMultiInsertSql for this many placeholders per row and binds eight values for each
	 * group.
	 */
	private static final int DEFAULT_GROUP_FIELD_COUNT = 8; // 默认每条INSERT默认字段数

	/**
	 * Token inside every table name below; generateTableName swaps it for the table hash, or
	 * removes it together with the preceding underscore when sharding is off.
	 */
	private static final String TAB_SUFFIX = "$tsf$";

	/**
	 * Rows are ordered by addtime ascending, so getGroups(long) lists a user's groups oldest
	 * first.
	 */
	private static final String SELECT_GROUPS = "SELECT `gid`, `name`, `display`, `addtime`, `status`, `description`, `tags` FROM `info_"
			+ TAB_SUFFIX + "` WHERE `uid` = ? ORDER BY `addtime`";

	private static final String SELECT_GROUP = "SELECT `gid`, `name`, `display`, `addtime`, `status`, `description`, `tags` FROM `info_"
			+ TAB_SUFFIX + "` WHERE `uid` = ? AND `gid` = ?";

	/**
	 * The order table holds one row per user whose gids column is a comma-separated id list, in
	 * the form written by convertGroupOrderToStringObject.
	 */
	private static final String SELECT_GROUPS_ORDER = "SELECT `gids` FROM `order_"
			+ TAB_SUFFIX + "` WHERE `uid` = ?";

	/**
	 * Ends at IN; getGroupsOrders hands it to DaoUtil.createMutiGetSql together with the number of
	 * uids in one table bucket.
	 */
	private static final String SELECT_GROUPS_ORDER_MULTI = "SELECT `uid`, `gids` FROM `order_"
			+ TAB_SUFFIX + "` WHERE `uid` IN ";

	private static final String SELECT_GROUPS_MULTI = "SELECT `uid`, `gid`, `name`, `display`, `addtime`, `status`, `description`, `tags` FROM `info_"
			+ TAB_SUFFIX + "` WHERE `uid` IN";

	private static final String SELECT_GROUPS_BY_ID_MULTI = "SELECT `uid`, `gid`, `name`, `display`, `addtime`, `status`, `description`, `tags` FROM `info_"
			+ TAB_SUFFIX + "` WHERE `gid` IN";

	/**
	 * Binds the owner uid first and the candidate members after it; getListedGroups relies on that
	 * order by binding its whole array, whose first element is the owner.
	 */
	private static final String SELECT_LISTED_GROUPS_MULTI = "SELECT `uid`, `gid`, `touid` FROM `member_"
			+ TAB_SUFFIX + "` WHERE `uid` = ? AND `touid` IN";

	private static final String SELECT_GROUP_MEMBERS = "SELECT `touid`, `reason`, `addtime` FROM `member_"
			+ TAB_SUFFIX + "` WHERE `uid` = ? AND `gid` = ?";

	private static final String SELECT_GROUP_MEMBERS_MULTI = "SELECT `uid`, `gid`, `touid`, `reason`, `addtime` FROM `member_"
			+ TAB_SUFFIX + "` WHERE `gid` IN";

	private static final String SELECT_GROUP_MEMBERS_TOUID = "SELECT `touid` from `member_"
			+ TAB_SUFFIX + "` WHERE `uid` = ?";

	/**
	 * Has no table suffix, so getRemark queries the same table name on whichever data source the
	 * fromuid maps to.
	 */
	@Deprecated
	private static final String SELECT_REMARK = "SELECT `remarkname` FROM `attentionremark` WHERE `fromuid` = ? AND `touid` = ?";

	/**
	 * IGNORE lets duplicate keys pass without an error; in local MODE the callers strip it, so
	 * duplicates then arrive as DataAccessException and are sorted out with
	 * DaoUtil.isDuplicateInsert.
	 */
	private static final String INSERT_GROUP_INFO = "INSERT IGNORE INTO `info_"
			+ TAB_SUFFIX + "` (`gid`, `uid`, `name`, `display`, `addtime`) VALUES (?, ?, ?, ?, ?)";

	private static final String INSERT_GROUP_INFO_UP = "INSERT IGNORE INTO `info_"
			+ TAB_SUFFIX + "` (`gid`, `uid`, `name`, `display`, `addtime`, `status`, `description`, `tags`) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Ends at VALUES followed by a space; addGroups appends one eight-placeholder tuple per group
	 * through createMultiInsertSql.
	 */
	private static final String INSERT_GROUPS_MULTI = "INSERT IGNORE INTO `info_"
			+ TAB_SUFFIX
			+ "` (`gid`, `uid`, `name`, `display`, `addtime`, `status`, `description`, `tags`) VALUES ";

	private static final String DELETE_GROUP_INFO = "DELETE FROM `info_"
			+ TAB_SUFFIX + "` WHERE `gid` = ? AND `uid` = ?";

	private static final String UPDATE_GROUP_INFO = "UPDATE `info_"
			+ TAB_SUFFIX
			+ "` SET `name` = ?, `display` = ? WHERE `uid` = ? AND `gid` = ?";

	private static final String UPDATE_GROUP_INFO_NAME = "UPDATE `info_"
			+ TAB_SUFFIX + "` SET `name` = ? WHERE `uid` = ? AND `gid` = ?";

	private static final String UPDATE_GROUP_INFO_DISPLAY = "UPDATE `info_"
			+ TAB_SUFFIX + "` SET `display` = ? WHERE `uid` = ? AND `gid` = ?";

	private static final String UPDATE_GROUP_INFO_STATUS = "UPDATE `info_"
			+ TAB_SUFFIX + "` SET `status` = ? WHERE `uid` = ? AND `gid` = ?";

	private static final String UPDATE_GROUP_INFO_UP = "UPDATE `info_"
			+ TAB_SUFFIX
			+ "` SET `name` = ?, `display` = ?, `status` = ?, `description` = ?, `tags` = ? WHERE `uid` = ? AND `gid` = ?";

	/**
	 * The multi-row addMember variants replace the literal text (?, ?, ?, ?, ?) of this template
	 * with their own tuples, so that text must stay exactly as written, spaces included.
	 */
	private static final String INSERT_GROUP_MEMBER_UP = "INSERT IGNORE INTO `member_"
			+ TAB_SUFFIX
			+ "` (`gid`, `uid`, `touid`, `addtime`, `reason`) VALUES (?, ?, ?, ?, ?)";

	private static final String DELETE_GROUP_MEMBER_SINGLE = "DELETE FROM `member_"
			+ TAB_SUFFIX
			+ "` WHERE `uid` = ? AND `gid` = ? AND `touid` = ?";

	/**
	 * The empty IN () is a placeholder: delMember either fills it with literal ids or removes the
	 * whole AND clause to delete every member of the group.
	 */
	private static final String DELETE_GROUP_MEMBER = "DELETE FROM `member_"
			+ TAB_SUFFIX + "` WHERE `uid` = ? AND `gid` = ? AND `touid` IN ()";

	private static final String UPDATE_GROUP_MEMBER_REASON = "UPDATE `member_"
			+ TAB_SUFFIX
			+ "` SET `reason` = ? WHERE `gid` = ? AND `uid` = ? AND `touid` = ?";

	/**
	 * Chosen once, when the class loads, from the MODE system property: a plain INSERT in local
	 * mode, otherwise an upsert that overwrites gids; changing MODE afterwards does not affect
	 * this constant.
	 */
	private static final String INSERT_GROUP_ORDER = (System
			.getProperty("MODE") != null && System.getProperty("MODE").equals(
			"local")) ? "INSERT INTO `order_"
			+ TAB_SUFFIX
			+ "` (`uid`, `gids`) VALUES (?, ?)"
			: "INSERT INTO `order_"
					+ TAB_SUFFIX
					+ "` (`uid`, `gids`) VALUES (?, ?) ON DUPLICATE KEY UPDATE `gids` = VALUES(`gids`)";

	private static final String UPDATE_GROUP_ORDER = "UPDATE `order_"
			+ TAB_SUFFIX + "` SET `gids` = ? WHERE `uid` = ?";

	private static final String DELETE_GROUP_ORDER = "DELETE FROM `order_"
			+ TAB_SUFFIX + "` WHERE `uid` = ?";

	/**
	 * Reverse index keyed by the member (touid); its rows are sharded by touid rather than by the
	 * owner, and carry a flag that listMemberReverse filters on.
	 */
	private static final String INSERT_GROUP_MEMBER_REVERSE = "INSERT IGNORE INTO `member_reverse_"
			+ TAB_SUFFIX
			+ "` (`touid`, `uid`, `gid`, `addtime`,`flag`) VALUES(?, ?, ?, ?, ?)";

	private static final String DELETE_GROUP_MEMBER_REVERSE = "DELETE FROM `member_reverse_"
			+ TAB_SUFFIX + "` WHERE `touid` = ? AND `uid` = ? AND `gid` = ?";

	/**
	 * Highest id first, paged with LIMIT offset, count.
	 */
	private static final String SELECT_GROUP_MEMBER_REVERSE = "SELECT `uid`, `gid` FROM `member_reverse_"
			+ TAB_SUFFIX
			+ "` where `touid` = ? and `flag` = ?  ORDER BY `id` DESC LIMIT ?,?";

	// 内部开关，关闭时listMemberReverse不查库
	private final static InternalSwitch memberReverseDBSwitcher = InternalSwitchFactory
			.getInstance("memberReverseDBSwitcher", true);

	/**
	 * True only when more than one JdbcTemplate was supplied; it switches both table-name
	 * suffixing and data-source selection.
	 */
	private boolean split;

	private int databaseCount = DEFAULT_DATABASE_COUNT; // 分库数量

	/**
	 * Number of hashed tables across all databases; the locate methods give each database
	 * tableCount / databaseCount consecutive table hashes, e.g. 128 / 8 = 16.
	 */
	private int tableCount = DEFAULT_SPLIT_COUNT; // 分表数量

	private int groupFieldCount = DEFAULT_GROUP_FIELD_COUNT; // 每个Group的字段数

	/**
	 * Size at which the order methods first prune ids that no longer have an info row;
	 * convertGroupOrderToStringObject separately writes at most 20 ids.
	 */
	private static final int MAX_ORDER_SIZE = 20;

	/**
	 * Indexed by database number and set through setJdbcTemplates; every data method reads it, so
	 * that setter has to be called first.
	 */
	private List<JdbcTemplate> jdbcTemplates;

	/**
	 * Inserts one group row in the owner's shard. Returns true once the statement runs, false when
	 * the insert fails as a duplicate (logged), and rethrows any other DataAccessException.
	 * Outside local MODE, INSERT IGNORE normally raises no duplicate error, so true comes back
	 * even when no row was added.
	 */
	@Override
	public boolean addGroup(final long uid, final long gid, final String name,
			final int display, final long addTime) throws DataAccessException {
		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(uid);

			// In local MODE the word IGNORE is removed, leaving INSERT followed by two spaces,
			// which SQL accepts.
			jdbcTemplate.update(generateTableName(
					(System.getProperty("MODE") != null && System.getProperty(
							"MODE").equals("local")) ? INSERT_GROUP_INFO
							.replace("IGNORE", "") : INSERT_GROUP_INFO, uid),
					new PreparedStatementSetter() {
						@Override
						public void setValues(final PreparedStatement ps)
								throws SQLException {
							// UTF-8 is a charset every Java platform must support, so the empty
							// UnsupportedEncodingException catch here and in the other setters is
							// not expected to run; a null name would instead throw
							// NullPointerException.
							try {
								ps.setLong(1, gid);
								ps.setLong(2, uid);
								ps.setBytes(3, name.getBytes("UTF-8"));
								ps.setInt(4, display);
								// addTime is in seconds and becomes milliseconds, e.g. 1500 gives
								// a Timestamp of 1,500,000 ms; 0 means the current time.
								if (0 != addTime) {
									ps.setTimestamp(5, new Timestamp(addTime
											* 1000L));
								} else {
									ps.setTimestamp(5, new Timestamp(System
											.currentTimeMillis()));
								}
							} catch (UnsupportedEncodingException e) {
							}
						}
					});
			return true;
		} catch (DataAccessException de) {
			if (DaoUtil.isDuplicateInsert(de)) {
				ApiLogger.error("Duplicate group info insert uid " + uid
						+ " gid " + gid, de);
			} else {
				ApiLogger.error("Failed insert group info uid " + uid + " gid "
						+ gid, de);
				throw de;
			}
		}
		return false;
	}

	/**
	 * Same flow as the field-based addGroup but writes all eight columns from the Group;
	 * description must be non-null, while null or empty tags are stored as an empty string.
	 */
	@Override
	public boolean addGroup(final long fromUid, final GroupInfo.Group groupInfo) {
		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(fromUid);

			jdbcTemplate.update(generateTableName(
					(System.getProperty("MODE") != null && System.getProperty(
							"MODE").equals("local")) ? INSERT_GROUP_INFO_UP
							.replace("IGNORE", "") : INSERT_GROUP_INFO_UP,
					fromUid), new PreparedStatementSetter() {
				@Override
				public void setValues(final PreparedStatement ps)
						throws SQLException {
					try {
						ps.setLong(1, groupInfo.id);
						ps.setLong(2, fromUid);
						ps.setBytes(3, groupInfo.name.getBytes("UTF-8"));
						ps.setInt(4, groupInfo.display);
						if (0 != groupInfo.addTime) {
							ps.setTimestamp(5, new Timestamp(groupInfo.addTime
									* 1000L));
						} else {
							ps.setTimestamp(5, new Timestamp(System
									.currentTimeMillis()));
						}
						ps.setInt(6, groupInfo.status);
						ps.setBytes(7,
								groupInfo.description.getBytes("UTF-8"));
						// Tags are joined with commas, so a tag that itself contains a comma comes
						// back as two tags on read.
						ps.setBytes(8, convertTagsToStringObject(groupInfo.tags)
								.getBytes("UTF-8"));
					} catch (UnsupportedEncodingException e) {
					}
				}
			});
			return true;
		} catch (DataAccessException de) {
			if (DaoUtil.isDuplicateInsert(de)) {
				ApiLogger.error(new StringBuilder(64)
						.append("Duplicate group info insert fromUid ")
						.append(fromUid).append(" groupId ")
						.append(groupInfo.id), de);
			} else {
				ApiLogger.error(new StringBuilder(64)
						.append("Failed insert group info uid ").append(fromUid)
						.append(" groupId ").append(groupInfo.id), de);
				throw de;
			}
		}
		return false;
	}

	/**
	 * Writes every group in one multi-row INSERT and returns what jdbcTemplate.update reports. It
	 * returns 0 for null input, an empty list or a non-positive userId, and also when a duplicate
	 * error is logged, since result is never assigned in that case.
	 */
	@Override
	public int addGroups(final long userId, final GroupInfo groups)
			throws DataAccessException {
		if (null == groups || null == groups.getGroups() || userId <= 0) {
			return 0;
		}
		int result = 0;
		int groupCount = 0;
		if ((groupCount = groups.getGroups().size()) == 0) {
			return 0;
		}

		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(userId);

			// With three groups the SQL gets three tuples of eight placeholders, 24 in all, which
			// the setter below fills in order.
			result = jdbcTemplate.update(
					createMultiInsertSql(
							generateTableName(
									(System.getProperty("MODE") != null && System
											.getProperty("MODE").equals(
													"local")) ? INSERT_GROUPS_MULTI
											.replace("IGNORE", "")
											: INSERT_GROUPS_MULTI, userId),
							groupFieldCount, groupCount),
					new PreparedStatementSetter() {
						@Override
						public void setValues(final PreparedStatement ps)
								throws SQLException {
							// i runs across all groups, so group k (counting from 0) uses indexes
							// 8k+1 to 8k+8 in the column order of INSERT_GROUPS_MULTI.
							int i = 1;
							for (GroupInfo.Group group : groups.getGroups()) {
								// A null anywhere in the list is rejected with
								// IllegalArgumentException rather than skipped.
								if (null == group) {
									throw new IllegalArgumentException(
											"addGroups has an illegal argument groups in which it has null "
													+ "group that is not supported");
								}

								try {
									ps.setLong(i++, group.id);
									ps.setLong(i++, userId);
									ps.setBytes(i++,
											group.name.getBytes("UTF-8"));
									ps.setInt(i++, group.display);
									if (0 != group.addTime) {
										ps.setTimestamp(i++, new Timestamp(
												group.addTime
														* 1000L));
									} else {
										ps.setTimestamp(i++,
												new Timestamp(System
														.currentTimeMillis()));
									}
									ps.setInt(i++, group.status);
									ps.setBytes(i++,
											group.description.getBytes("UTF-8"));
									ps.setBytes(i++, convertTagsToStringObject(
											group.tags).getBytes("UTF-8"));
								} catch (UnsupportedEncodingException e) {
								}
							}
						}
					});

		} catch (DataAccessException de) {
			if (DaoUtil.isDuplicateInsert(de)) {
				ApiLogger.error(new StringBuilder(64)
						.append("Duplicate groups insert for user=")
						.append(userId), de);
			} else {
				ApiLogger.error(new StringBuilder(64)
						.append("Failed insert groups for user=").append(userId),
						de);
				throw de;
			}
		}

		return result;
	}

	/**
	 * Overwrites name, display, status, description and tags of one group in the owner's shard. It
	 * returns true once the statement runs, even if no row matched, and logs every value before
	 * rethrowing a failure.
	 */
	@Override
	public boolean updateGroup(final long fromUid,
			final GroupInfo.Group groupInfo) {
		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(fromUid);

			jdbcTemplate.update(generateTableName(UPDATE_GROUP_INFO_UP,
					fromUid), new PreparedStatementSetter() {
				@Override
				public void setValues(final PreparedStatement ps)
						throws SQLException {
					try {
						ps.setBytes(1, groupInfo.name.getBytes("UTF-8"));
						ps.setInt(2, groupInfo.display);
						ps.setInt(3, groupInfo.status);
						ps.setBytes(4,
								groupInfo.description.getBytes("UTF-8"));
						ps.setBytes(5, convertTagsToStringObject(groupInfo.tags)
								.getBytes("UTF-8"));
						ps.setLong(6, fromUid);
						ps.setLong(7, groupInfo.id);
					} catch (UnsupportedEncodingException e) {
					}
				}
			});
			return true;
		} catch (DataAccessException de) {
			ApiLogger.error(
					new StringBuilder(64).append("Failed update group info ")
							.append("fromUid ").append(fromUid)
							.append(" groupId ").append(groupInfo.id)
							.append(" name ").append(groupInfo.name)
							.append(" display ").append(groupInfo.display)
							.append(" status ").append(groupInfo.status)
							.append(" description ")
							.append(groupInfo.description).append(" tags ")
							.append(convertTagsToStringObject(groupInfo.tags)),
					de);
			throw de;
		}
	}

	/**
	 * Updates only name and display; same return and failure behaviour as the Group-based update.
	 */
	@Override
	public boolean updateGroup(final long uid, final long gid,
			final String name, final int display) throws DataAccessException {
		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(uid);

			jdbcTemplate.update(
					generateTableName(UPDATE_GROUP_INFO, uid),
					new PreparedStatementSetter() {

						@Override
						public void setValues(PreparedStatement ps)
								throws SQLException {
							try {
								ps.setBytes(1, name.getBytes("UTF-8"));
								ps.setInt(2, display);
								ps.setLong(3, uid);
								ps.setLong(4, gid);
							} catch (UnsupportedEncodingException e) {
							}
						}
					});
			return true;
		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder().append("Failed update group info ")
					.append("uid ").append(uid).append(" gid ").append(gid)
					.append(" name ").append(name).append(" display ")
					.append(display), de);
			throw de;
		}
	}

	/**
	 * Renames one group; like the two single-column updates below, it returns true whenever the
	 * statement runs and rethrows failures after logging.
	 */
	@Override
	public boolean updateGroupName(final long uid, final long gid,
			final String name) throws DataAccessException {
		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(uid);

			jdbcTemplate.update(
					generateTableName(UPDATE_GROUP_INFO_NAME, uid),
					new PreparedStatementSetter() {

						@Override
						public void setValues(PreparedStatement ps)
								throws SQLException {
							try {
								ps.setBytes(1, name.getBytes("UTF-8"));
								ps.setLong(2, uid);
								ps.setLong(3, gid);
							} catch (UnsupportedEncodingException e) {
							}
						}
					});
			return true;
		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder().append("Failed update group info ")
					.append("uid ").append(uid).append(" gid ").append(gid)
					.append(" name ").append(name), de);
			throw de;
		}
	}

	@Override
	public boolean updateGroupStatus(final long fromUid, final long groupId,
			final int status) throws DataAccessException {
		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(fromUid);

			jdbcTemplate.update(generateTableName(UPDATE_GROUP_INFO_STATUS,
					fromUid), new PreparedStatementSetter() {
				@Override
				public void setValues(final PreparedStatement ps)
						throws SQLException {
					ps.setInt(1, status);
					ps.setLong(2, fromUid);
					ps.setLong(3, groupId);
				}
			});
			return true;
		} catch (DataAccessException de) {
			ApiLogger.error(
					new StringBuilder(64).append("Failed update group info ")
							.append("fromUid ").append(fromUid)
							.append(" groupId ").append(groupId)
							.append(" status ").append(status), de);
			throw de;
		}
	}

	@Override
	public boolean updateGroupDisplay(final long uid, final long gid,
			final int display) throws DataAccessException {
		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(uid);

			jdbcTemplate.update(generateTableName(UPDATE_GROUP_INFO_DISPLAY,
					uid), new PreparedStatementSetter() {
				@Override
				public void setValues(final PreparedStatement ps)
						throws SQLException {
					ps.setInt(1, display);
					ps.setLong(2, uid);
					ps.setLong(3, gid);
				}
			});
			return true;
		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder()
					.append("Failed update group info ").append("uid ")
					.append(uid).append(" gid ").append(gid)
					.append(" display ").append(display), de);
			throw de;
		}
	}

	/**
	 * Deletes only the info row; member rows, reverse-index rows and the order list are left to
	 * delMember, delMemberReverse and removeGroupFromOrder.
	 */
	@Override
	public boolean delGroup(final long uid, final long gid)
			throws DataAccessException {
		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(uid);

			jdbcTemplate.update(generateTableName(DELETE_GROUP_INFO, uid),
					new PreparedStatementSetter() {
						@Override
						public void setValues(final PreparedStatement ps)
								throws SQLException {
							ps.setLong(1, gid);
							ps.setLong(2, uid);
						}
					});
			return true;
		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder().append("Failed delete group info ")
					.append("gid ").append(gid).append(" uid ").append(uid),
					de);
			throw de;
		}
	}

	/**
	 * Changes only the reason of one member. Non-positive ids or a null reason return false before
	 * any database call; otherwise the result is whether the update reported at least one row.
	 */
	@Override
	public boolean updateMember(final long fromUid, final long groupId,
			final GroupMember.Member member) throws DataAccessException {
		if (fromUid <= 0 || groupId <= 0 || null == member.getReason()) {
			return false;
		}
		int result = 0;

		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(fromUid);

			result = jdbcTemplate.update(
					generateTableName(UPDATE_GROUP_MEMBER_REASON, fromUid),
					new PreparedStatementSetter() {
						@Override
						public void setValues(final PreparedStatement ps)
								throws SQLException {
							try {
								ps.setBytes(1, member.getReason()
										.getBytes("UTF-8"));
								ps.setLong(2, groupId);
								ps.setLong(3, fromUid);
								ps.setLong(4, member.getToUid());
							} catch (UnsupportedEncodingException ue) {
								// do nothing
							}
						}
					});
		} catch (DataAccessException de) {
			ApiLogger.error(
					new StringBuilder(64)
							.append("Failed update member for fromUid ")
							.append(fromUid).append(" groupId ")
							.append(groupId).append(" member info ")
							.append(member));
			throw de;
		}

		return result > 0;
	}

	/**
	 * 批量更新群组成员信息
	 * 
	 * @param fromUid
	 *            群主ID
	 * @param groupId
	 *            群组ID
	 * @param members
	 *            成员信息
	 * @return 更新成功返回true，失败返回false
	 * 
	 * @throws DataAccessException
	 */
	@Override
	public boolean updateMemberBatch(final long fromUid, final long groupId,
			final GroupMember.Member[] members) throws DataAccessException {
		if (fromUid <= 0 || groupId <= 0 || (null == members)
				|| (members.length <= 0)) {
			return false;
		}

		// Keeps only entries with a positive toUid and a non-null reason; if none survive, the
		// method returns false without touching the database.
		final List<Member> memberList = new ArrayList<>();
		if (null != members) {
			for (final Member member : members) {
				if ((null != member) && (member.getToUid() > 0)
						&& (null != member.getReason())) {
					memberList.add(member);
				}
			}
		}

		if (memberList.size() <= 0) {
			return false;
		}

		int result = 0;
		int[] affected = null;

		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(fromUid);

			// Runs one statement per surviving member; getBatchSize returns the filtered list's
			// size, so index always falls inside memberList.
			affected = jdbcTemplate.batchUpdate(
					generateTableName(UPDATE_GROUP_MEMBER_REASON, fromUid),
					new BatchPreparedStatementSetter() {

						@Override
						public void setValues(final PreparedStatement ps,
								final int index) throws SQLException {
							try {
								ps.setBytes(1, memberList.get(index)
										.getReason().getBytes("UTF-8"));
								ps.setLong(2, groupId);
								ps.setLong(3, fromUid);
								ps.setLong(4, memberList.get(index).getToUid());
							} catch (UnsupportedEncodingException ue) {
								// do nothing
							}
						}

						@Override
						public int getBatchSize() {
							return memberList.size();
						}
					});
		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder(64).append("Failed Batch update members for fromUid ")
					.append(fromUid).append(" groupId ").append(groupId)
					.append(" members info ").append(memberList));
			throw de;
		}

		// The per-statement counts are summed, and true means the sum is positive.
		if (null != affected) {
			for (int affect : affected) {
				result += affect;
			}
		}

		return result > 0;
	}

	/**
	 * Unpacks the Member and delegates to the scalar addMember.
	 */
	@Override
	public boolean addMember(final long groupId, final long fromUid,
			GroupMember.Member member, final long addTime)
			throws DataAccessException {
		return addMember(groupId, fromUid, member.getToUid(),
				member.getReason(), addTime);
	}

	/**
	 * Inserts one membership row in the owner's shard. Unlike addGroup, a duplicate-key error also
	 * returns true, so true means the row was added or already existed; other failures are
	 * rethrown.
	 */
	@Override
	public boolean addMember(final long groupId, final long fromUid,
			final long toUid, final String reason, final long addTime)
			throws DataAccessException {
		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(fromUid);

			jdbcTemplate.update(generateTableName(
					(System.getProperty("MODE") != null && System.getProperty(
							"MODE").equals("local"))
							? INSERT_GROUP_MEMBER_UP.replace("IGNORE", "")
							: INSERT_GROUP_MEMBER_UP, fromUid),
					new PreparedStatementSetter() {
						@Override
						public void setValues(final PreparedStatement ps)
								throws SQLException {
							try {
								ps.setLong(1, groupId);
								ps.setLong(2, fromUid);
								ps.setLong(3, toUid);
								if (0 != addTime) {
									ps.setTimestamp(4, new Timestamp(addTime
											* 1000L));
								} else {
									ps.setTimestamp(4, new Timestamp(System
											.currentTimeMillis()));
								}
								ps.setBytes(5, reason.getBytes("UTF-8"));
							} catch (UnsupportedEncodingException e) {
							}
						}
					});
			return true;
		} catch (DataAccessException de) {
			if (DaoUtil.isDuplicateInsert(de)) {
				ApiLogger.error("Duplicate group member insert fromUid "
						+ fromUid + " groupId " + groupId + " toUid " + toUid
						+ " addTime " + addTime, de);
			} else {
				ApiLogger.error("Failed insert group member fromUid " + fromUid
						+ " groupId " + groupId + " toUid " + toUid
						+ " addTime " + addTime, de);
				throw de;
			}
			return true;
		}
	}

	/**
	 * Adds several members to one group with a single INSERT. The ids and time are written into
	 * the SQL text and only the reason stays a placeholder. Returns the update count, or 0 with an
	 * info log for null or empty input.
	 */
	@Override
	public int addMember(final long groupId, final long fromUid,
			final GroupMember.Member[] toUids, final long addTime) {
		if (null == toUids || toUids.length == 0) {
			ApiLogger.info(new StringBuilder(32)
					.append("Unsupported reasons for addMember ")
					.append("fromUid ").append(fromUid).append(" groupId ")
					.append(groupId));
			return 0;
		}

		// For members 201 and 202 of group 7 owned by user 100 the text becomes (7, 100, 201, 'T',
		// ?),(7, 100, 202, 'T', ?), where T is Timestamp.toString of addTime*1000 ms or of the
		// current time.
		StringBuilder values = new StringBuilder(64);
		for (GroupMember.Member toUid : toUids) {
			values.append("(");
			values.append(groupId).append(", ").append(fromUid).append(", ")
					.append(toUid.getToUid());
			if (0 != addTime) {
				values.append(", ").append("'")
						.append(new Timestamp(addTime * 1000L))
						.append("'");
			} else {
				values.append(", ").append("'")
						.append(new Timestamp(System.currentTimeMillis()))
						.append("'");
			}
			values.append(", ?");
			values.append("),");
		}
		values.setLength(values.length() - 1);

		// Swaps the template's single-row tuple for the built list and drops the trailing comma
		// first, so the statement stays valid.
		String sql = generateTableName(
				(System.getProperty("MODE") != null && System.getProperty(
						"MODE").equals("local")) ? INSERT_GROUP_MEMBER_UP
						.replace("IGNORE", "") : INSERT_GROUP_MEMBER_UP,
				fromUid).replace("(?, ?, ?, ?, ?)", values.toString());

		int result = 0;
		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(fromUid);

			result = jdbcTemplate.update(sql, new PreparedStatementSetter() {
				@Override
				public void setValues(final PreparedStatement ps)
						throws SQLException {
					// Placeholder i+1 receives the reason of toUids[i], matching the tuple order
					// built above.
					for (int i = 0; i != toUids.length; i++) {
						try {
							ps.setBytes(i + 1, toUids[i].getReason().getBytes(
									"UTF-8"));
						} catch (UnsupportedEncodingException e) {
						}
					}
				}
			});
		} catch (DataAccessException de) {
			ApiLogger.error("Failed add group member " + sql, de);
			throw de;
		}
		return result;
	}

	/**
	 * Adds members to several groups of one owner with a single INSERT. Map entries with a null
	 * key or a null or empty array are skipped. Reasons are collected in the same traversal that
	 * writes the tuples, so the k-th placeholder receives the k-th reason whatever order the map
	 * iterates in.
	 */
	@Override
	public int addMember(final long fromUid,
			final Map<Long, Member[]> groupIdsMember, final long addTime)
			throws DataAccessException {
		if ((null == groupIdsMember) || (fromUid <= 0)
				|| (groupIdsMember.size() == 0)) {
			ApiLogger.error("Illegal params for addMember: "
					+ Long.valueOf(fromUid));
			return 0;
		}

		int result = 0;

		String sql = generateTableName(
				(System.getProperty("MODE") != null && System.getProperty(
						"MODE").equals("local")) ? INSERT_GROUP_MEMBER_UP
						.replace("IGNORE", "") : INSERT_GROUP_MEMBER_UP,
				fromUid);

		StringBuilder values = new StringBuilder(128);
		Set<Long> groupIds = groupIdsMember.keySet();
		final List<String> reasonsList = new ArrayList<String>();

		for (Long groupId : groupIds) {
			if ((null == groupId) || (null == groupIdsMember.get(groupId))
					|| (groupIdsMember.get(groupId).length <= 0)) {
				continue;
			}

			Member[] members = groupIdsMember.get(groupId);

			for (Member m : members) {
				values.append("(");
				values.append(groupId).append(", ").append(fromUid).append(", ")
						.append(m.getToUid());

				if (0 != addTime) {
					values.append(", ").append("'")
							.append(new Timestamp(addTime * 1000L))
							.append("'");
				} else {
					values.append(", ").append("'")
							.append(new Timestamp(System.currentTimeMillis()))
							.append("'");
				}
				values.append(", ").append("?");
				values.append("),");

				reasonsList.add(m.getReason());
			}
		}
		values.setLength(values.length() - 1);
		sql = sql.replace("(?, ?, ?, ?, ?)", values.toString());

		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(fromUid);
			result = jdbcTemplate.update(sql, new PreparedStatementSetter() {
				@Override
				public void setValues(final PreparedStatement ps)
						throws SQLException {
					Iterator<String> iter = reasonsList.iterator();
					int i = 1;
					while (iter.hasNext()) {
						String r = iter.next();
						try {
							ps.setBytes(i, r.getBytes("UTF-8"));
						} catch (UnsupportedEncodingException e) {
						}
						++i;
					}
				}
			});
		} catch (DataAccessException de) {
			ApiLogger.error("Failed add group member " + sql, de);
			throw de;
		}

		return result;
	}

	/**
	 * Adds one user to several groups of the owner with a single INSERT, one tuple per group id;
	 * returns 0 when groupIds is null or empty or when the user would be added to its own groups.
	 */
	@Override
	public int addMember(long[] groupIds, final long fromUid,
			final long toUid, final String reason, final long addTime)
			throws DataAccessException {

		if (null == groupIds || groupIds.length == 0 || fromUid == toUid) {
			return 0;
		}

		int result = 0;
		String sql = generateTableName(
				(System.getProperty("MODE") != null && System.getProperty(
						"MODE").equals("local")) ? INSERT_GROUP_MEMBER_UP
						.replace("IGNORE", "") : INSERT_GROUP_MEMBER_UP,
				fromUid);

		StringBuilder values = new StringBuilder(128);
		for (long groupId : groupIds) {
			values.append("(");
			values.append(groupId).append(", ").append(fromUid).append(", ")
					.append(toUid);
			if (0 != addTime) {
				values.append(", ").append("'")
						.append(new Timestamp(addTime * 1000L))
						.append("'");
			} else {
				values.append(", ").append("'")
						.append(new Timestamp(System.currentTimeMillis()))
						.append("'");
			}
			values.append(", ").append("?");

			values.append("),");
		}
		values.setLength(values.length() - 1);
		sql = sql.replace("(?, ?, ?, ?, ?)", values.toString());

		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(fromUid);

			result = jdbcTemplate.update(sql, new PreparedStatementSetter() {

				@Override
				public void setValues(PreparedStatement ps) throws SQLException {
					
					for (int i = 0; i != groupIds.length; i++) {
						try {
							// Every row gets the same reason; a null reason is stored as empty
							// bytes instead of failing.
							ps.setBytes(i + 1, (null != reason) ? reason
									.getBytes("UTF-8") : "".getBytes("UTF-8"));
						} catch (UnsupportedEncodingException e) {
						}
					}
				}
			});

		} catch (DataAccessException de) {
			ApiLogger.error("Failed add group member " + sql, de);
			throw de;
		}

		return result;
	}

	/**
	 * Builds the statement as plain text with the ids inlined and runs it without parameters;
	 * returns true only if at least one row was deleted.
	 */
	@Override
	public boolean delMember(final long gid, final long uid, long[] touids)
			throws DataAccessException {
		String sql = null;
		// A null array means no member filter, so every member row of that group is deleted.
		if (null == touids) {
			sql = generateTableName(DELETE_GROUP_MEMBER, uid)
					.replace("`uid` = ?", "`uid` = " + uid)
					.replace("`gid` = ?", "`gid` = " + gid)
					.replace(" AND `touid` IN ()", "");
		} else {
			// For touids {3, 5} this yields (3, 5), which replaces the empty IN () of the
			// template.
			StringBuilder values = new StringBuilder(64);
			values.append("(");
			for (long touid : touids) {
				values.append(touid).append(", ");
			}
			values.setLength(values.length() - 2);
			values.append(")");

			sql = generateTableName(DELETE_GROUP_MEMBER, uid)
					.replace("`uid` = ?", "`uid` = " + uid)
					.replace("`gid` = ?", "`gid` = " + gid)
					.replace("()", values.toString());
		}

		int result = 0;
		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(uid);

			result = jdbcTemplate.update(sql);
			return result > 0;
		} catch (DataAccessException de) {
			ApiLogger.error("Failed delete group member " + sql, de);
			throw de;
		}
	}

	/**
	 * Removes one member and returns true whenever the statement runs, whether or not a row
	 * matched.
	 */
	@Override
	public boolean delMember(final long gid, final long uid, final long touid)
			throws DataAccessException {
		String sql = generateTableName(DELETE_GROUP_MEMBER_SINGLE, uid);

		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(uid);

			jdbcTemplate.update(sql, new PreparedStatementSetter() {
				@Override
				public void setValues(final PreparedStatement ps)
						throws SQLException {
					ps.setLong(1, uid);
					ps.setLong(2, gid);
					ps.setLong(3, touid);
				}
			});
			return true;
		} catch (DataAccessException de) {
			ApiLogger.error("Failed delete group member " + sql, de);
			throw de;
		}
	}

	/**
	 * Writes the reverse-index row to the member's shard (toUid). Every DataAccessException,
	 * duplicate or not, is logged and swallowed, and the method always returns true.
	 */
	@Override
	public boolean addMemberReverse(final long groupId, final long toUid,
			final long fromUid, final long addTime, final int flag) {
		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(toUid);

			jdbcTemplate.update(generateTableName(
					(System.getProperty("MODE") != null && System.getProperty(
							"MODE").equals("local"))
							? INSERT_GROUP_MEMBER_REVERSE.replace("IGNORE", "")
							: INSERT_GROUP_MEMBER_REVERSE, toUid),
					new PreparedStatementSetter() {
						@Override
						public void setValues(final PreparedStatement ps)
								throws SQLException {
							ps.setLong(1, toUid);
							ps.setLong(2, fromUid);
							ps.setLong(3, groupId);
							// addTime goes into Timestamp unchanged here, so it is read as
							// milliseconds, unlike the group and member inserts that multiply
							// seconds by 1000; 0 still means now.
							if (0 != addTime) {
								ps.setTimestamp(4, new Timestamp(addTime));
							} else {
								ps.setTimestamp(4, new Timestamp(System
										.currentTimeMillis()));
							}
							ps.setInt(5, flag);
						}
					});
			return true;
		} catch (DataAccessException de) {
			if (DaoUtil.isDuplicateInsert(de)) {
				ApiLogger.error("Duplicate group member reverse insert fromUid "
						+ fromUid + " groupId " + groupId + " toUid " + toUid
						+ " addTime " + addTime, de);
			} else {
				ApiLogger
						.error("Failed insert group member reverse fromUid "
								+ fromUid + " groupId " + groupId + " toUid "
								+ toUid + " addTime " + addTime, de);
			}
			return true;
		}
	}

	/**
	 * Deletes one reverse-index row from the member's shard; failures are only logged, and true is
	 * always returned.
	 */
	@Override
	public boolean delMemberReverse(final long groupId, final long toUid,
			final long fromUid) {
		String sql = generateTableName(DELETE_GROUP_MEMBER_REVERSE, toUid);
		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(toUid);

			jdbcTemplate.update(sql, new PreparedStatementSetter() {
				@Override
				public void setValues(final PreparedStatement ps)
						throws SQLException {
					ps.setLong(1, toUid);
					ps.setLong(2, fromUid);
					ps.setLong(3, groupId);
				}
			});
		} catch (DataAccessException de) {
			ApiLogger.error("Failed delete group member reverse" + sql, de);
		}

		return true;
	}

	/**
	 * Pages through the owners who placed toUid in a group with the given flag and returns owner
	 * uid mapped to group id. Because the map is keyed by owner, an owner with several matching
	 * groups keeps only the last row read for it, and the HashMap does not keep the row order. An
	 * empty map comes back when the switch is off or the query fails.
	 */
	@Override
	public Map<Long, Long> listMemberReverse(final long toUid, int cursor,
			int count, final int flag) {
		String sql = generateTableName(SELECT_GROUP_MEMBER_REVERSE, toUid);
		// Built before the switch check so the early return still yields an empty, modifiable map;
		// count only sizes it.
		final Map<Long, Long> result = new HashMap<Long, Long>(count);
		if (!memberReverseDBSwitcher.isEnabled()) {
			return result;
		}
		
		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(toUid);

			jdbcTemplate.query(sql, new PreparedStatementSetter() {

				@Override
				public void setValues(PreparedStatement ps) throws SQLException {
					ps.setLong(1, toUid);
					ps.setInt(2, flag);
					// cursor is the row offset and count the page size, e.g. cursor 20 and count
					// 10 return rows 21 to 30 of the ordered result.
					ps.setInt(3, cursor);
					ps.setInt(4, count);
				}
			}, new RowMapper() {
				@Override
				public Object mapRow(final ResultSet rs, final int rowNum)
						throws SQLException {
					// The RowMapper fills result as a side effect and returns null; the value
					// returned by query is ignored.
					result.put(rs.getLong(1), rs.getLong(2));
					return null;
				}
			});
		} catch (DataAccessException de) {
			ApiLogger.error("Failed select group member reverse" + sql, de);
		}

		return result;
	}

	/**
	 * Appends a group id to the owner's stored order if absent. When the list already holds
	 * MAX_ORDER_SIZE or more ids, those without a matching info row are pruned first. Returns true
	 * only when an addition was written; a prune-only write returns false.
	 */
	@Override
	public boolean addGroupToOrder(final long fromUid, final long groupId)
			throws DataAccessException {
		boolean succ = false;
		boolean isChange = false;
		boolean isShrinked = false;
		LinkedList<Long> groupOrder = getGroupsOrder(fromUid);
		try {
			if (groupOrder.size() >= MAX_ORDER_SIZE) {
				isShrinked = shrinkGroupOrder(fromUid, groupOrder);
			}
			if (!groupOrder.contains(groupId)) {
				// The new id goes to the end; since at most 20 ids are written, an id that lands
				// past the 20th position is not stored.
				isChange = groupOrder.add(groupId);
			}
		} catch (NumberFormatException ne) {
			ApiLogger.warn(new StringBuilder(64).append(
					"GroupDaoSplitImpl.addGroupToOrder failed due to "
							+ "Invalid Group ID ").append(groupId).toString());
		}

		if (isChange) {
			String order = convertGroupOrderToStringObject(groupOrder);
			// Size 1 means nothing was stored before, so a new order row is inserted; otherwise
			// the existing row is updated.
			if (groupOrder.size() == 1) {
				succ = addGroupOrder(fromUid, order);
			} else {
				succ = updateGroupOrder(fromUid, order);
			}
		} else if (!isChange && isShrinked) {
			String order = convertGroupOrderToStringObject(groupOrder);
			updateGroupOrder(fromUid, order);
		}
		return succ;
	}

	/**
	 * Bulk form of addGroupToOrder: appends, in input order, every non-null group id not already
	 * listed. Returns false for bad arguments and true for an empty group list. Otherwise it
	 * returns the result of the single write, or false when nothing new was added.
	 */
	@Override
	public final boolean addGroupsToOrder(final long userId,
			final GroupInfo groups) throws DataAccessException {
		if (userId <= 0 || null == groups || null == groups.getGroups()) {
			return false;
		}

		List<Group> currentGroups = groups.getGroups();
		if (currentGroups.size() == 0) {
			return true;
		}

		boolean succ = false;
		boolean isShrinked = false;
		boolean isChange = false;
		LinkedList<Long> groupOrder = getGroupsOrder(userId);
		if (groupOrder.size() >= MAX_ORDER_SIZE) {
			isShrinked = shrinkGroupOrder(userId, groupOrder);
		}

		for (GroupInfo.Group group : currentGroups) {
			if (null != group && !groupOrder.contains(group.id)) {
				boolean affected = groupOrder.add(group.id);
				if (affected && !isChange) {
					isChange = true;
				}
			}
		}

		if (isChange) {
			String order = convertGroupOrderToStringObject(groupOrder);
			if (groupOrder.size() == 1) {
				succ = addGroupOrder(userId, order);
			} else {
				succ = updateGroupOrder(userId, order);
			}
		} else if (!isChange && isShrinked) {
			String order = convertGroupOrderToStringObject(groupOrder);
			updateGroupOrder(userId, order);
		}
		return succ;
	}

	/**
	 * Removes from groupOrder, in place, every id with no row in the owner's info table, and
	 * returns whether anything was removed. Stored 3,8,12 with info rows 3 and 12 leaves 3,12 and
	 * returns true. If the owner has no valid groups, nothing is pruned.
	 */
	private boolean shrinkGroupOrder(long uid, List<Long> groupOrder) {
		boolean isAffected = false;

		if ((null == groupOrder) || (groupOrder.size() <= 0)) {
			return false;
		}

		// getGroups(long) skips rows with a non-positive gid or blank name, so those groups also
		// count as missing here.
		GroupInfo info = getGroups(uid);
		if (null != info) {
			List<Group> groups = info.getGroups();
			if (groups.size() > 0) {
				Set<Long> baseSets = new HashSet<Long>(groups.size());
				for (Group g : groups) {
					baseSets.add(g.id);
				}

				Iterator<Long> iter = groupOrder.iterator();
				while (iter.hasNext()) {
					final Long next = iter.next();
					if (!baseSets.contains(next)) {
						iter.remove();
						if (!isAffected) {
							isAffected = true;
						}
					}
				}
			}
		}

		return isAffected;
	}

	/**
	 * Writes the order back only when the id was present; an unlisted id returns false without a
	 * write.
	 */
	@Override
	public boolean removeGroupFromOrder(final long fromUid, final long groupId)
			throws DataAccessException {
		boolean succ = false;
		LinkedList<Long> groupOrder = getGroupsOrder(fromUid);
		boolean isChanged = groupOrder.remove(Long.valueOf(groupId));
		if (isChanged) {
			succ = updateGroupOrder(fromUid, convertGroupOrderToStringObject(groupOrder));
		}
		return succ;
	}

	/**
	 * Inserts the user's order row, binding gids as text. Outside local MODE this is an upsert, so
	 * an existing row is overwritten instead of raising a duplicate.
	 */
	@Override
	public boolean addGroupOrder(final long uid, final String gids)
			throws DataAccessException {
		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(uid);

			jdbcTemplate.update(generateTableName(INSERT_GROUP_ORDER, uid),
					new PreparedStatementSetter() {
						@Override
						public void setValues(final PreparedStatement ps)
								throws SQLException {
							ps.setLong(1, uid);
							ps.setString(2, gids);
						}
					});
			return true;
		} catch (DataAccessException de) {
			if (DaoUtil.isDuplicateInsert(de)) {
				ApiLogger.error(
						"Duplicate group order insert uid " + uid + " gids "
								+ gids, de);
			} else {
				ApiLogger.error("Failed insert group order uid " + uid
						+ " gids " + gids, de);
				throw de;
			}
		}
		return false;
	}

	/**
	 * Replaces the gids text of an existing row; if the user has no row, nothing changes but true
	 * is still returned.
	 */
	@Override
	public boolean updateGroupOrder(final long uid, final String gids)
			throws DataAccessException {
		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(uid);
			jdbcTemplate.update(
					generateTableName(UPDATE_GROUP_ORDER, uid),
					new PreparedStatementSetter() {
						@Override
						public void setValues(final PreparedStatement ps)
								throws SQLException {
							ps.setString(1, gids);
							ps.setLong(2, uid);
						}
					});
			return true;
		} catch (DataAccessException de) {
			ApiLogger.error("Failed update group order uid " + uid + " gids "
					+ gids, de);
			throw de;
		}
	}

	@Override
	public boolean delGroupOrder(final long uid) throws DataAccessException {
		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(uid);

			jdbcTemplate.update(
					generateTableName(DELETE_GROUP_ORDER, uid),
					new PreparedStatementSetter() {
						@Override
						public void setValues(final PreparedStatement ps)
								throws SQLException {
							ps.setLong(1, uid);
						}
					});
			return true;
		} catch (DataAccessException de) {
			ApiLogger.error("Failed delete group order uid " + uid, de);
			throw de;
		}
	}

	/**
	 * Reads the owner's groups oldest first and drops rows whose gid is not positive or whose name
	 * is blank. The GroupInfo it returns always has a non-null list, empty when nothing matches;
	 * query failures propagate.
	 */
	@Override
	public GroupInfo getGroups(final long uid) throws DataAccessException {
		GroupInfo groupInfo = new GroupInfo();
		final List<GroupInfo.Group> groups = new ArrayList<GroupInfo.Group>();

		final JdbcTemplate jdbcTemplate = locateJdbcTemplate(uid);

		jdbcTemplate.query(generateTableName(SELECT_GROUPS, uid),
				new Long[] { uid }, new RowMapper() {
					@Override
					public Object mapRow(final ResultSet rs, final int i)
							throws SQLException {
						final GroupInfo.Group group = extractGroup(rs);
						if (group.id <= 0 || group.name.trim().isEmpty()) {
							return null;
						}
						group.uid = uid;
						groups.add(group);
						return null;
					}
				});

		if (groups.size() > 0) {
			groupInfo.setGroups(groups);
		} else {
			groupInfo.setGroups(new ArrayList<GroupInfo.Group>());
		}

		return groupInfo;
	}

	/**
	 * Buckets the uids by table hash, runs one IN query per bucket on the database chosen from
	 * that hash, and groups the rows by uid. Users with no rows are absent from the map, and
	 * unlike getGroups(long) no rows are filtered out.
	 */
	@Override
	public Map<Long, GroupInfo> getGroups(final Long[] uids)
			throws DataAccessException {
		if (uids == null || uids.length < 1) {
			return Collections.emptyMap();
		} else {
			final Map<Long, GroupInfo> groupInfos = new HashMap<Long, GroupInfo>(
					uids.length);
			Map<String, Set<Long>> hashGroups = getMutiTableUid(uids);
			String sql = null;
			Set<Long> uidTemp = null;
			for (String hash : hashGroups.keySet()) {
				uidTemp = hashGroups.get(hash);
				if (uidTemp != null && uidTemp.size() >= 1) {
					// The SQL is rebuilt per bucket because both the table name and the
					// placeholder count depend on it.
					sql = DaoUtil.createMutiGetSql(generateTableName(SELECT_GROUPS_MULTI, hash), uidTemp.size());
					locateJdbcTemplateByHashString(hash).query(sql,
							uidTemp.toArray(), new RowMapper() {
								@Override
								public Object mapRow(ResultSet rs, int i)
										throws SQLException {
									long uid = rs.getLong("uid");
									GroupInfo ginfo = groupInfos.get(uid);
									if (ginfo == null) {
										ginfo = new GroupInfo();
										ginfo.setGroups(new ArrayList<Group>());
										groupInfos.put(uid, ginfo);
									}
									Group group = extractGroup(rs);
									group.uid = uid;
									ginfo.getGroups().add(group);
									return null;
								}
							});

				}
			}

			return groupInfos;
		}
	}
	
	/**
	 * Parses the stored comma list into ids in stored order; no row or empty text gives an empty
	 * list. The leading comma written by convertGroupOrderToStringObject yields an empty first
	 * token, which the length check skips, and a non-numeric token throws NumberFormatException.
	 */
	@Override
	public LinkedList<Long> getGroupsOrder(final long uid) throws DataAccessException {
		final LinkedList<Long> gids = new LinkedList<Long>();
		final JdbcTemplate jdbcTemplate = locateJdbcTemplate(uid);
		jdbcTemplate.query(generateTableName(SELECT_GROUPS_ORDER, uid),
				new Long[] { uid }, new RowMapper() {
					@Override
					public Object mapRow(final ResultSet rs, final int i)
							throws SQLException {
						String gidStr = rs.getString("gids");
						if (gidStr != null && gidStr.length() > 0) {
							String[] gidsAttr = gidStr.split(",");
							for (String gid : gidsAttr) {
								if (gid != null && gid.length() > 0) {
									gids.add(Long.parseLong(gid));
								}
							}
						}
						return null;
					}
				});
		return gids;
	}

	/**
	 * Same bucketing as getGroups(Long[]); users without a row, or whose gids text is empty, are
	 * left out of the map.
	 */
	@Override
	public Map<Long, LinkedList<Long>> getGroupsOrders(final Long[] uids) throws DataAccessException {
		if (uids == null || uids.length < 1) {
			return Collections.emptyMap();
		} else {
			final Map<Long, LinkedList<Long>> groupInfos = new HashMap<Long, LinkedList<Long>>(
					uids.length);
			Map<String, Set<Long>> hashGroups = getMutiTableUid(uids);
			String sql = null;
			Set<Long> uidTemp = null;
			for (String hash : hashGroups.keySet()) {
				uidTemp = hashGroups.get(hash);
				if (uidTemp != null && uidTemp.size() >= 1) {
					sql = DaoUtil.createMutiGetSql(generateTableName(SELECT_GROUPS_ORDER_MULTI, hash), uidTemp.size());
					locateJdbcTemplateByHashString(hash).query(sql,
							uidTemp.toArray(new Long[0]), new RowMapper() {
								@Override
								public Object mapRow(ResultSet rs, int i)
										throws SQLException {
									long uid = rs.getLong("uid");
									String gidStr = rs.getString("gids");
									if (gidStr != null && gidStr.length() > 0) {
										String[] gidsAttr = gidStr.split(",");
										LinkedList<Long> gids = new LinkedList<Long>();
										for (String gid : gidsAttr) {
											if (gid != null && gid.length() > 0) {
												gids.add(Long.parseLong(gid));
											}
										}
										groupInfos.put(uid, gids);
									}
									return null;
								}
							});

				}
			}

			return groupInfos;
		}
	}

	@Deprecated
	@Override
	public List<GroupInfo.Group> getGroupsById(final Long[] ids) {
		return null;
	}

	/**
	 * Looks up one group by owner and id. Only the first row is read, and null is returned when
	 * there is none. Here the Group is built with fromUid in its constructor rather than through
	 * extractGroup.
	 */
	@Override
	public GroupInfo.Group getGroupById(final long fromUid, final long groupId)
			throws DataAccessException {
		String sql = generateTableName(SELECT_GROUP, fromUid);

		GroupInfo.Group group = null;
		try {
			final JdbcTemplate jdbcTemplate = locateJdbcTemplate(fromUid);

			group = (GroupInfo.Group) jdbcTemplate.query(sql,
					new PreparedStatementSetter() {
						@Override
						public void setValues(final PreparedStatement ps)
								throws SQLException {
							ps.setLong(1, fromUid);
							ps.setLong(2, groupId);
						}
					}, new ResultSetExtractor() {
						@Override
						public Object extractData(final ResultSet rs)
								throws SQLException, DataAccessException {
							if (null != rs && rs.next()) {
								try {
									long groupId = rs.getLong("gid");
									String name = new String(rs
											.getBytes("name"), "UTF-8");
									int display = rs.getInt("display");
									// addtime is read in milliseconds and kept in seconds, e.g.
									// 1,500,000 ms becomes 1500.
									long addTime = rs.getTimestamp("addtime")
											.getTime()
											/ 1000L;
									int status = rs.getInt("status");
									String description = new String(rs
											.getBytes("description"), "UTF-8");
									String[] tags = convertStringTagsToStringArray(new String(
											rs.getBytes("tags"), "UTF-8"));
									return new GroupInfo.Group(groupId,
											fromUid, name, display, status,
											description, tags, addTime);
								} catch (UnsupportedEncodingException e) {
								}
							}
							return null;
						}
					});
			return group;
		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder(64)
					.append("getGroup error for fromUid ").append(fromUid)
					.append(" groupId ").append(groupId), de);
			throw de;
		}
	}

	/**
	 * Returns the toUid of the member that sorts last under Member's natural ordering, or 0 when
	 * the group has no members.
	 */
	@Override
	public long getGroupFirstMember(long fromUid, long groupId)
			throws DataAccessException {
		GroupMember members = getGroupMembers(fromUid, groupId);
		Member[] mems = members.getGroupMembers();
		if (mems.length == 0) {
			return 0L;
		}
		Arrays.sort(mems);
		Member firstMember = mems[mems.length - 1];
		long firstId = 0L;
		if (null != firstMember) {
			firstId = firstMember.getToUid();
		}
		return firstId;
	}

	/**
	 * Returns one entry per requested id, in request order: the stored group, or an empty Group
	 * placeholder when the id is not found in fromUid's table. Duplicate ids produce duplicate
	 * entries. A null array logs an error and returns an immutable empty list.
	 */
	@Override
	public final List<Group> getGroupsByIds(final long fromUid,
			final Long[] groupIds) throws DataAccessException {
		if (null == groupIds) {
			ApiLogger.error(new StringBuilder(32)
					.append("getGroupsByIds param groupIds == null for fromUid=")
					.append(fromUid));
			return Collections.emptyList();
		}

		int groupIdsCount = groupIds.length;
		List<GroupInfo.Group> groupInfos = new ArrayList<GroupInfo.Group>(
				groupIdsCount);
		final Map<Long, GroupInfo.Group> dbGroupInfos = new HashMap<Long, Group>(
				groupIdsCount);

		String sql = DaoUtil.createMutiGetSql(
				generateTableName(SELECT_GROUPS_BY_ID_MULTI, fromUid),
				groupIdsCount);

		try {
			JdbcTemplate jdbcTemplate = locateJdbcTemplate(fromUid);

			// The query filters only on gid inside fromUid's table, and every row read is stamped
			// with fromUid as owner.
			jdbcTemplate.query(sql, groupIds, new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int i) throws SQLException {
					GroupInfo.Group group = extractGroup(rs);
					group.uid = fromUid;
					dbGroupInfos.put(group.id, group);
					return null;
				}
			});

			for (long groupId : groupIds) {
				GroupInfo.Group group = dbGroupInfos.get(groupId);
				if (null != group) {
					groupInfos.add(group);
				} else {
					groupInfos.add(new GroupInfo.Group());
				}
			}
		} catch (DataAccessException e) {
			ApiLogger.error(new StringBuilder("getGroupsByIds DB error: "), e);
			throw e;
		}

		return groupInfos;
	}

	/**
	 * Returns the found groups in the order the database yields them, with no placeholders for
	 * missing ids.
	 */
	@Override
	public List<GroupInfo.Group> getGroupsById(final long uid, final Long[] ids)
			throws DataAccessException {
		final List<GroupInfo.Group> groupInfos = new ArrayList<GroupInfo.Group>(
				ids.length);
		String sql = DaoUtil.createMutiGetSql(generateTableName(
				SELECT_GROUPS_BY_ID_MULTI, uid), ids.length);

		final JdbcTemplate jdbcTemplate = locateJdbcTemplate(uid);

		jdbcTemplate.query(sql, ids, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				final GroupInfo.Group group = extractGroup(rs);
				group.uid = uid;
				groupInfos.add(group);
				return null;
			}
		});
		return groupInfos;
	}

	/**
	 * Collects one group's members. The members id list receives every touid as read, while the
	 * Member array is de-duplicated through List.contains, which relies on Member.equals, and then
	 * sorted by Member's natural order. With no rows the id list keeps its constructor value and
	 * an empty array is stored.
	 */
	@Override
	public GroupMember getGroupMembers(final long uid, final long groupId) {
		GroupMember groupMember = new GroupMember(uid, groupId);
		final List<Long> uids = new ArrayList<Long>();
		final List<GroupMember.Member> members = new ArrayList<GroupMember.Member>();

		JdbcTemplate jdbcTemplate = locateJdbcTemplate(uid);

		jdbcTemplate
				.query(generateTableName(SELECT_GROUP_MEMBERS, uid), new Long[] {
						uid, groupId }, new RowMapper() {
					@Override
					public Object mapRow(final ResultSet rs, final int i)
							throws SQLException {
						try {
							final long toUid = rs.getLong("touid");
							final String reason = new String(rs
									.getBytes("reason"), "UTF-8");
							// A NULL addtime column would throw NullPointerException here.
							final long addTime = rs.getTimestamp("addtime")
									.getTime()
									/ 1000L;

							uids.add(toUid);

							GroupMember.Member member = new GroupMember.Member(
									toUid, reason);
							member.setAddTime(addTime);
							member.setFromUid(uid);
							member.setGroupId(groupId);

							if (!members.contains(member)) {
								members.add(member);
							}
						} catch (UnsupportedEncodingException e) {
						}
						return null;
					}
				});

		if (uids.size() > 0) {
			groupMember.members = uids;
		}
		if (members.size() > 0) {
			Member[] orderedMems = members.toArray(new Member[0]);
			Arrays.sort(orderedMems);
			groupMember.setGroupMembers(orderedMems);
		} else {
			groupMember.setGroupMembers(new Member[0]);
		}
		return groupMember;
	}

	/**
	 * Returns the distinct member ids across all of the user's groups. The database is chosen from
	 * the table-hash string instead of locateJdbcTemplate's split hash.
	 */
	@Override
	public Set<Long> getGroupMember(final long uid) {
		final Set<Long> toUidSet = new HashSet<Long>();

		String hash = getTableHash(uid);

		String sql = generateTableName(SELECT_GROUP_MEMBERS_TOUID, uid);

		locateJdbcTemplateByHashString(hash).query(sql,
				new Object[] { uid }, new RowMapper() {
					@Override
					public Object mapRow(final ResultSet rs, final int i)
							throws SQLException {
						toUidSet.add(rs.getLong("touid"));
						return null;
					}
				});

		return toUidSet;
	}

	/**
	 * Loads members for many groups at once. The input maps group id to owner uid, and group ids
	 * are bucketed by their owner's table hash and fetched with one gid IN query per bucket. The
	 * result is keyed by group id, and each GroupMember takes its owner from the first row seen
	 * for that group.
	 */
	@Override
	public Map<Long, GroupMember> getGroupMmebers(final Map<Long, Long> groupidUids) {

		if (groupidUids == null || groupidUids.size() < 1) {
			return Collections.emptyMap();
		}
		
		final Map<Long, GroupMember> groupMembers = new HashMap<Long, GroupMember>();

		Map<String, Set<Long>> hashGroups = getMutiTableGroupId(groupidUids);
		
		String sql = null;
		Set<Long> uidTemp = null;
		for (String hash : hashGroups.keySet()) {
			uidTemp = hashGroups.get(hash);
			if (uidTemp != null && uidTemp.size() >= 1) {
				sql = DaoUtil.createMutiGetSql(generateTableName(SELECT_GROUP_MEMBERS_MULTI, hash), uidTemp.size());
				locateJdbcTemplateByHashString(hash).query(sql,
						uidTemp.toArray(), new RowMapper() {
							@Override
							public Object mapRow(ResultSet rs, int i)
									throws SQLException {

								long uid = rs.getLong("uid");
								long gid = rs.getLong("gid");
								long toUid = rs.getLong("touid");

								final long ctime = rs.getTimestamp("addtime")
										.getTime() / 1000L;

								String reason = null;

								try {
									reason = new String(rs.getBytes("reason"),
											"UTF-8");
								} catch (UnsupportedEncodingException e) {
								}

								GroupMember gmember = groupMembers.get(gid);
								if (gmember == null) {
									
									gmember = new GroupMember(uid, gid);
									gmember.members = new ArrayList<Long>();
									
									gmember.setGroupMembers(new Member[0]);
									
									groupMembers.put(gid, gmember);
								}

								// This appends the member's toUid once per row.
								gmember.members.add(toUid);
								
								Member rowMember = new GroupMember.Member(
										toUid, reason);
								rowMember.setAddTime(ctime);
								
								// ArrayUtils.add returns a new array one element longer, so each
								// new member replaces the stored array; contains relies on
								// Member.equals to skip repeats.
								if (!ArrayUtils.contains(gmember
										.getGroupMembers(), rowMember)) {
									gmember
											.setGroupMembers((Member[]) ArrayUtils
													.add(gmember
															.getGroupMembers(), rowMember));
								}

								return null;
							}
						});
			}
		}
		// Sorts the array obtained from each GroupMember by Member's natural order.
		for (Map.Entry<Long, GroupMember> entry : groupMembers.entrySet()) {
			GroupMember gm = entry.getValue();
			Member[] mems = gm.getGroupMembers();
			Arrays.sort(mems);
		}
		return groupMembers;
	}

	/**
	 * uids[0] is the owner and the rest are candidate members. The whole array is bound, so the
	 * first value fills uid = ? and the others fill an IN list of uids.length - 1 entries. For
	 * {100, 7, 8}, 7 and 8 map to the distinct group ids of owner 100 that contain them; users in
	 * no group are absent.
	 */
	@Override
	public Map<Long, List<Long>> getListedGroups(final Long[] uids) {
		if (uids == null || uids.length < 1) {
			return Collections.emptyMap();
		}

		long currentUid = uids[0];
		// Both the table hash and the data source come from the owner alone.
		final String hash = getTableHash(currentUid);

		final Map<Long, List<Long>> userGroups = new HashMap<Long, List<Long>>();
		String sql = DaoUtil.createMutiGetSql(generateTableName(SELECT_LISTED_GROUPS_MULTI, hash), uids.length - 1);

		locateJdbcTemplate(currentUid).query(sql, uids, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				long gid = rs.getLong("gid");
				long touid = rs.getLong("touid");
				List<Long> groups = userGroups.get(touid);
				if (groups == null) {
					groups = new ArrayList<Long>();
					userGroups.put(touid, groups);
				}
				if (!groups.contains(gid)) {
					groups.add(gid);
				}
				return null;
			}
		});

		return userGroups;
	}

	/**
	 * Returns the remark for a user pair, or the default remark constant when no row exists.
	 */
	@Override
	@Deprecated
	public String getRemark(final long fromuid, final long touid) {
		String remark = (String) locateJdbcTemplate(fromuid).query(SELECT_REMARK,
				new Long[] { fromuid, touid }, new ResultSetExtractor() {
					@Override
					public Object extractData(final ResultSet rs)
							throws SQLException, DataAccessException {
						if (rs.next()) {
							return rs.getString("remarkname");
						} else {
							return null;
						}
					}
				});
		return remark != null ? remark : SinaUser.DEFAULT_REMARK;
	}

	/**
	 * Maps the shared columns into a Group with no owner set, so callers assign uid themselves.
	 * addtime becomes seconds and blank tags become a null array. A NULL name, description, tags
	 * or addtime column throws NullPointerException.
	 */
	private GroupInfo.Group extractGroup(final ResultSet rs)
			throws SQLException {
		long gid = 0;
		String name = null;
		int display = 0;
		int status = 0;
		long addTime = 0;
		String[] tags = null;
		String description = null;

		try {
			gid = rs.getLong("gid");
			name = new String(rs.getBytes("name"), "UTF-8");
			display = rs.getInt("display");
			status = rs.getInt("status");
			addTime = rs.getTimestamp("addtime").getTime() / 1000L;
			description = new String(rs.getBytes("description"), "UTF-8");
			tags = convertStringTagsToStringArray(new String(
					rs.getBytes("tags"), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}

		return new GroupInfo.Group(gid, name, display, status, description,
				tags, addTime);
	}

	private String getTableHash(long uid) {
		return ApiUtil.getAttentionHash(uid, tableCount);// 得到表的hash
	}

	/**
	 * Groups uids by table hash: three uids, two of which share a hash, give two buckets, and a
	 * repeated uid collapses in its HashSet.
	 */
	private Map<String, Set<Long>> getMutiTableUid(final Long[] uids) {
		final Map<String, Set<Long>> hashTableNames = new HashMap<String, Set<Long>>();

		for (Long uid : uids) {
			String hashStr = getTableHash(uid);
			Set<Long> uidGroup = hashTableNames.get(hashStr);
			if (uidGroup == null) {
				uidGroup = new HashSet<Long>();
				hashTableNames.put(hashStr, uidGroup);
			}
			uidGroup.add(uid);
		}

		return hashTableNames;
	}

	/**
	 * Same bucketing for group ids, keyed by each group's owner hash; a null owner value throws
	 * NullPointerException when unboxed.
	 */
	private Map<String, Set<Long>> getMutiTableGroupId(final Map<Long, Long> groupidUids) {

		final Map<String, Set<Long>> hashTableNames = new HashMap<String, Set<Long>>();
		long uid = 0;

		for (Long gid : groupidUids.keySet()) {
			uid = groupidUids.get(gid);
			String hashStr = getTableHash(uid);
			Set<Long> uidGroup = hashTableNames.get(hashStr);
			if (uidGroup == null) {
				uidGroup = new HashSet<Long>();
				hashTableNames.put(hashStr, uidGroup);
			}
			uidGroup.add(gid);
		}

		return hashTableNames;
	}

	/**
	 * Appends multiSize comma-separated tuples of fieldCount placeholders to originalSql;
	 * fieldCount 2 and multiSize 3 give ...VALUES (?,?),(?,?),(?,?). A null SQL or a zero count
	 * returns originalSql unchanged.
	 */
	protected final String createMultiInsertSql(final String originalSql,
			final int fieldCount, final int multiSize) {
		if (null == originalSql || fieldCount == 0 || multiSize == 0) {
			return originalSql;
		}
		int origLength = originalSql.length();
		// 2 + 2*fieldCount is one tuple plus its comma, 18 characters for 8 fields; the extra
		// multiSize in the total only pads the builder capacity.
		int singleFieldLength = 2 + fieldCount * 2;
		StringBuilder fields = new StringBuilder(singleFieldLength).append("(");
		for (int i = 0; i != fieldCount; i++) {
			fields.append("?,");
		}
		fields.setLength(fields.length() - 1);
		fields.append(")");

		int multiFieldsLength = origLength + multiSize * singleFieldLength
				+ multiSize;
		StringBuilder batch = new StringBuilder(multiFieldsLength)
				.append(originalSql);
		for (int i = 0; i != multiSize; i++) {
			batch.append(fields).append(",");
		}
		batch.setLength(batch.length() - 1);

		return batch.toString();
	}

	/**
	 * Writes at most the first 20 ids as a list with a leading comma and no trailing one, e.g. [4,
	 * 9] becomes ,4,9; a null or empty list gives the empty string.
	 */
	private String convertGroupOrderToStringObject(final List<Long> order) {
		if (null == order || order.isEmpty()) {
			return "";
		}

		StringBuilder orders = new StringBuilder(128);
		orders.append(",");
		int i = 0;
		for (Long l : order) {
			orders.append(l).append(",");
			if (++i >= 20) {
				break;
			}
		}
		orders.setLength(orders.length() - 1);
		return orders.toString();
	}

	private String convertTagsToStringObject(final String[] tags) {
		if (null == tags || tags.length == 0) {
			return "";
		}

		StringBuilder tagStr = new StringBuilder(128);
		for (String tag : tags) {
			tagStr.append(tag).append(",");
		}
		tagStr.setLength(tagStr.length() - 1);

		return tagStr.toString();
	}

	/**
	 * String.split drops trailing empty tokens, so a,b, yields two tags; blank input returns null
	 * rather than an empty array.
	 */
	private String[] convertStringTagsToStringArray(final String tags) {
		if (null == tags || tags.trim().isEmpty()) {
			return null;
		}

		String[] result = tags.split(",");
		return result;
	}

	/**
	 * With sharding on, the token becomes the owner's table hash; with one data source it is
	 * removed with its underscore, so info_$tsf$ becomes info and member_reverse_$tsf$ becomes
	 * member_reverse.
	 */
	public String generateTableName(String sql, long fromUid) {
		String result = null;
		if (this.isSplit()) {
			String hash = ApiUtil.getAttentionHash(fromUid, tableCount);
			result = sql.replace(TAB_SUFFIX, hash);
		} else {
			result = sql.replace("_" + TAB_SUFFIX, "");
		}
		return result;
	}

	/**
	 * Same as generateTableName(sql, fromUid) for a table hash already computed.
	 */
	private String generateTableName(String sql, String hash) {
		return this.isSplit() ? sql.replace(TAB_SUFFIX, hash) : sql.replace("_" + TAB_SUFFIX, "");
	}

	/**
	 * 获得JdbcTemplate对象
	 * 
	 * @param id
	 * @return JdbcTemplate
	 */
	private JdbcTemplate locateJdbcTemplate(long id) {
		// Maps an id to a database by dividing its split hash by the tables per database: with 128
		// tables and 8 templates, hashes 0 to 15 go to template 0 and 37 goes to 37 / 16 = 2. If
		// tableCount is below the template count, the divisor is 0 and ArithmeticException is
		// thrown.
		JdbcTemplate jdbcTemplate = jdbcTemplates.get(0);
		if (this.isSplit()) {
			int hashed = ApiUtil.getHash4split(id, tableCount);
			int split = hashed / (tableCount / databaseCount);
			jdbcTemplate = jdbcTemplates.get(split);
		}
		return jdbcTemplate;
	}

	/**
	 * 通过hash方式找JdbcTemplate
	 * 
	 * @param string
	 * @return JdbcTemplate
	 */
	private JdbcTemplate locateJdbcTemplateByHashString(String string) {
		// Reads the hash string as hexadecimal, so 2a is 42, then applies the same division, 42 /
		// 16 = 2 with the defaults; a non-hex string throws NumberFormatException.
		string = GenericUtil.checkNotNull(string, "string must not be null");
		int number = Integer.parseInt(string, 16);
		return jdbcTemplates.get(number / (tableCount / databaseCount));
	}

	/**
	 * @param jdbcTemplates
	 *            the jdbcTemplates to set
	 */
	public void setJdbcTemplates(List<JdbcTemplate> jdbcTemplates) {
		// Rejects null or empty lists. databaseCount is taken from the list size, overriding the
		// default, and sharding turns on only with two or more templates.
		if (jdbcTemplates == null) {
			throw new NullPointerException("jdbcTemplates must not be null");
		}

		if (jdbcTemplates.size() <= 0) {
			throw new IllegalArgumentException("jdbcTemplates.size() must > 0");
		}

		this.split = jdbcTemplates.size() > 1;
		this.databaseCount = jdbcTemplates.size();
		this.jdbcTemplates = jdbcTemplates;
	}

	/**
	 * @param tableCount
	 *            the tableCount to set
	 */
	public void setTableCount(int tableCount) {
		// Only positive values are accepted; tableCount must also be at least the number of
		// templates, because the locate methods divide by tableCount / databaseCount.
		if (tableCount <= 0) {
			throw new IllegalArgumentException("tableCount must > 0");
		}

		this.tableCount = tableCount;
	}

	public boolean isSplit() {
		return split;
	}

}
