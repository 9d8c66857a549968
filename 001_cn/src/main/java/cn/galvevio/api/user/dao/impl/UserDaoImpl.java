/*
 * Reads and writes user records kept in sharded content tables and in one index table,
 * user_idx.user_idx, which pairs each uid with its unick, domain and weihao. Reads map a row's
 * columns into a WeiboUser, can convert it to a SinaUser, and can lay counters from counterService
 * over it. Batch reads group uids by table name and query each table on the shared thread pool
 * with short timeouts. Inserts and updates first run checkDuplicateForIndex, then write the index
 * row, and touch the content table only when that step returns true. Content updates put the
 * values read beforehand into the WHERE clause, so a row changed in between matches nothing, and
 * the update is retried once against a master read.
 */
package cn.galvevio.api.user.dao.impl;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.SimTraConvertUtil;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.service.CounterService;
import cn.galvevio.api.user.dao.UserDao;
import cn.galvevio.api.user.dao.sharding.ShardingPolicy;
import cn.galvevio.api.user.exception.UserExcepFactor;
import cn.galvevio.api.user.exception.UserException;
import cn.galvevio.api.user.model.ModifiedWeiboUser;
import cn.galvevio.api.user.model.UserExt;
import cn.galvevio.api.user.model.UserExtSettings;
import cn.galvevio.api.user.model.UserExtSettings.UserExtSettingsFactor;
import cn.galvevio.api.user.model.UserExtra;
import cn.galvevio.api.user.model.UserOther;
import cn.galvevio.api.user.model.UserPrivacySettings;
import cn.galvevio.api.user.model.WeiboUser;
import cn.galvevio.api.user.model.WeiboUser.UserField;
import cn.galvevio.api.user.util.CommonUtil;
import cn.galvevio.api.user.util.CountryCodeUtils;
import cn.galvevio.api.user.util.UserDaoUtil;
import cn.galvevio.api.user.util.UserPrivacyFactor;
import cn.galvevio.api.util.PullOnOffController;

import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

/**
 * UserDao的实现类
 * 
 */
public class UserDaoImpl implements UserDao {

	/**
	 * Supplies per-user counters for SinaUser results; it is consulted only while
	 * PullOnOffController.USE_COUNTER_SERVICE is on.
	 */
	private CounterService counterService;

	/** 获取UserExt的sql */
	private static final String QUERY_USER_EXT_BY_UID = "select uid, other from $tableName$ where uid = ? ";
	/** 获取User的sql */
	private static final String QUERY_USER_BY_UID = "select uid,level,type,gender,nick,unick,domain,weihao,iconver,region,"
			+ "privacy,settings,reg_ip,reg_email,reg_time,reg_source,other,extra,update_time " + "from $tableName$ "
			+ "where uid = ? ";

	/** 获取User的sql */
	private static final String QUERY_USER_BY_UIDS = "select uid,level,type,gender,nick,unick,domain,weihao,iconver,region,"
			+ "privacy,settings,reg_ip,reg_email,reg_time,reg_source,other,extra,update_time " + "from $tableName$ "
			+ "where uid in ";

	/** 通过昵称获取UID的sql（索引库） */
	private static final String GET_UID_BY_NICK = "select uid, unick from user_idx.user_idx where unick=? and uid != ?";

	/** 通过个性化域名获取UID的sql（索引库） */
	private static final String GET_UID_BY_DOMAIN = "select uid, domain from user_idx.user_idx where domain=? and uid != ?";

	/** 通过微号获取UID的sql（索引库） */
	private static final String GET_UID_BY_WEIHAO = "select uid, weihao from user_idx.user_idx where weihao=? and uid != ?";

	/** 用户表插入sql模板 */
	private static final String INSERT_TEMPLATE = "insert into $tableName$ ($param$) values ($value$)";

	/**
	 * Gives the table name and JdbcTemplate per uid for reads; getWeiboUser and getWeiboUsers
	 * switch to the _WRITE policy when readfromMaster is true.
	 */
	protected ShardingPolicy newUserShardingPolicy_READ;
	/**
	 * Used for every content-table insert and update and for master reads; its table name for a
	 * uid is where writeUserCnt sends the statement.
	 */
	protected ShardingPolicy newUserShardingPolicy_WRITE;
	protected JdbcTemplate jdbcTemplateNewUserIdx_READ;
	/**
	 * Every index-table write and each duplicate lookup in checkDuplicateForIndex uses this
	 * template, not the _READ one.
	 */
	protected JdbcTemplate jdbcTemplateNewUserIdx_WRITE;

	/**
	 * updateUserIdx fills $SETFIELDS$ with col=? pairs. updateUserCnt also appends " and col=?"
	 * conditions after the uid, so parameters run as new values, then uid, then old values.
	 */
	private static final String UPDATE_USER =
			"update $tableName$ set $SETFIELDS$ where uid=?";

	/**
	 * 根据用户id获取用户扩展信息
	 * 
	 * @param uid
	 * @return
	 */
	@Override
	public UserExt getUserExt(final long uid) {
		// Returns a UserExt rather than null. With no matching row it stays as constructed, and a
		// row that fails to decode keeps whatever was set before the failure, with the error only
		// logged.
		final String tableName = newUserShardingPolicy_READ.getTableName(uid);
		final UserExt rst = new UserExt();

		// The RowMapper fills rst as a side effect and returns null, so the list that query builds
		// is thrown away; each matching row overwrites rst.
		newUserShardingPolicy_READ.getJdbcTemplateById(uid).query(
				QUERY_USER_EXT_BY_UID.replace("$tableName$", tableName), new Object[] { uid }, new RowMapper() {
					@Override
					public Object mapRow(ResultSet rs, int arg1) throws SQLException {
						try {
							rst.setUid(rs.getLong("uid"));
							// other is stored as UTF-8 bytes and parsed by UserOther. getBytes
							// gives null for a SQL NULL, which makes new String throw, and the
							// catch below handles it.
							String otherStr = new String(rs.getBytes("other"), "UTF-8");
							UserOther other = new UserOther(otherStr);
							UserDaoUtil.setUserExt(uid, rst, other);

						} catch (Exception e) {
							ApiLogger.error("Could not load UserExt " + uid + " due to : " + e.getMessage());
						}

						return null;
					}

				});
		return rst;
	}

	/**
	 * 根据用户id获取用户信息
	 * 
	 * @param uid
	 * @return
	 */
	@Override
	public SinaUser getSinaUser(long uid) {

		// Reads through the replica policy; a uid <= 0 or a missing row gives null here, and so
		// null from this method.
		WeiboUser user = getWeiboUser(uid, false);

		if (user == null) {
			return null;
		}

		SinaUser sinaUser = null;
		try {
			sinaUser = UserDaoUtil.parseSinaUser(user);
			// With the switch off, the SinaUser keeps whatever counts parseSinaUser put in.
			if (PullOnOffController.USE_COUNTER_SERVICE.get()) {
				List<Integer> counts = counterService.getUserCounters(sinaUser.id);
				// counts is read by position: statuses, followers, friends, bi-followers,
				// favourites and page friends. A null or shorter list returns the user with its
				// parsed counts.
				if (counts == null || counts.size() < 6) {
					return sinaUser;
				}
				sinaUser.statuses_count = counts.get(0);
				sinaUser.followers_count = counts.get(1);
				// friends_count adds page friends to friends. For example, counts [10, 20, 30, 5,
				// 2, 4] give friends_count 34 and pagefriends_count 4.
				sinaUser.friends_count = counts.get(2) + counts.get(5);
				sinaUser.bi_followers_count = counts.get(3);
				sinaUser.favourites_count = counts.get(4);
				sinaUser.pagefriends_count = counts.get(5);
			} else {
				ApiLogger.debug("[SinaUserDaoImpl.extractToSinaUser] ignore load counterService: " + sinaUser.id);
			}
		} catch (Exception e) {
			// A failure is only logged. sinaUser is then null if parseSinaUser threw, or holds the
			// counts assigned so far if the counter step threw.
			ApiLogger.error("get sinaUser error:", e);
		}
		return sinaUser;
	}

	/**
	 * 根据用户id获取用户原始信息
	 * 
	 * @param uid
	 * @return
	 */
	@Override
	public WeiboUser getWeiboUser(final long uid, boolean readfromMaster) {

		// Non-positive uids never reach the database.
		if (uid <= 0) {
			return null;
		}
		ShardingPolicy policy = readfromMaster ? newUserShardingPolicy_WRITE : newUserShardingPolicy_READ;
		String tableName = policy.getTableName(uid);
		// user is filled from inside the RowMapper. Its uid stays null when no row matches, and
		// the check at the end uses that to tell "not found".
		final WeiboUser user = new WeiboUser();
		policy.getJdbcTemplateById(uid).query(QUERY_USER_BY_UID.replace("$tableName$", tableName),
				new Object[] { uid }, new RowMapper() {
					@Override
					public Object mapRow(ResultSet rs, int arg1) throws SQLException {
						try {
							user.setUid(rs.getLong("uid"));
							user.setLevel(rs.getInt("level"));
							user.setType(rs.getInt("type"));
							user.setGender(rs.getInt("gender"));
							// Text columns are stored as UTF-8 bytes and HTML-unescaped once on
							// read. A NULL column makes new String throw; the catch then logs and
							// returns null from mapRow, but the fields already set on user remain.
							user.setNick(Util.htmlUnEscapeOnce(new String(rs.getBytes("nick"), "UTF-8")));
							user.setUnick(Util.htmlUnEscapeOnce(new String(rs.getBytes("unick"), "UTF-8")));
							user.setDomain(Util.htmlUnEscapeOnce(new String(rs.getBytes("domain"), "UTF-8")));
							user.setWeihao(Util.htmlUnEscapeOnce(new String(rs.getBytes("weihao"), "UTF-8")));
							user.setIconver(rs.getLong("iconver"));
							user.setRegion(rs.getLong("region"));
							user.setPrivacy(rs.getLong("privacy"));
							user.setSettings(new UserExtSettings(new String(rs.getBytes("settings"), "UTF-8")));
							user.setReg_ip(rs.getLong("reg_ip"));
							user.setReg_email(new String(rs.getBytes("reg_email"), "UTF-8"));
							user.setReg_time(rs.getTimestamp("reg_time"));
							user.setReg_source(rs.getLong("reg_source"));
							user.setOther(new UserOther(new String(rs.getBytes("other"), "UTF-8")));
							user.setExtra(new UserExtra(new String(rs.getBytes("extra"), "UTF-8")));
							user.setUpdate_time(rs.getTimestamp("update_time"));
						} catch (Exception e) {
							ApiLogger.error("Could not load user [" + uid + "] due to : " + e.getMessage());
							return null;
						}

						return user;
					}

				});
		// A null uid means no row matched, so null is returned instead of an empty WeiboUser.
		if (user.getUid() != null) {
			return user;
		}
		return null;
	}

	/**
	 * Shared by all instances for the per-table queries of getWeiboUsers. Its 16 threads cap how
	 * many table queries run at once, and further tasks wait in the queue. The default thread
	 * factory makes non-daemon threads.
	 */
	private static final ThreadPoolExecutor pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(16);

	/**
	 * 批量获取SinaUser用户信息
	 * 
	 * @param uids
	 * @return
	 */
	@Override
	public Map<Long, SinaUser> getSinaUsers(final long[] uids) {
		// An empty array gives null, not an empty map, so callers must check for null.
		if (uids.length <= 0) {
			return null;
		}
		final long starttime = System.currentTimeMillis();
		// Results come back grouped by table name. The loop flattens them into one map keyed by
		// user id, so a uid passed twice appears once.
		Map<String, List<SinaUser>> mpUser = getWeiboUsers(uids, false);
		Map<Long, SinaUser> sinaUsers = new HashMap<Long, SinaUser>();
		for (Entry<String, List<SinaUser>> entry : mpUser.entrySet()) {
			for (SinaUser sinaUser : entry.getValue()) {
				sinaUsers.put(sinaUser.id, sinaUser);
			}
		}

		CommonUtil.printTimeLog(starttime, 1000, "daoget usercount :, cost time=", 256);
		return sinaUsers;
	}


	@Override
	public Map<String, List<SinaUser>> getWeiboUsers(final long[] uids, boolean readfromMaster) {

		long start = System.currentTimeMillis();
		// Empty input returns null before any query runs; a null array throws NullPointerException
		// here.
		if (uids.length <= 0) {
			return null;
		}
		
		// readfromMaster picks the write policy, the same switch getWeiboUser uses.
		final ShardingPolicy policy = readfromMaster ? newUserShardingPolicy_WRITE : newUserShardingPolicy_READ;
		
		// Groups uids by the table getTableName maps them to, so each table gets one IN query. For
		// example, uids 1, 2 and 3 mapping to t0, t1 and t0 give {t0=[1,3], t1=[2]}.
		Map<String, List<Long>> tbuid = new HashMap<String, List<Long>>();
		for (final long uid : uids) {
			String tableName = policy.getTableName(uid);
			if (tbuid.get(tableName) != null) {
				tbuid.get(tableName).add(uid);
			} else {
				List<Long> uidList = new ArrayList<Long>();
				uidList.add(uid);
				tbuid.put(tableName, uidList);
			}
		}
		final Map<String, List<SinaUser>> tbUser = new HashMap<String, List<SinaUser>>();

		Map<String, Future<List<SinaUser>>> userFuture = new HashMap<String, Future<List<SinaUser>>>();
		for (final Entry<String, List<Long>> entry : tbuid.entrySet()) {
			// The extractor inside the task fills result, and the task returns it as the future's
			// value.
			final List<SinaUser> result = new ArrayList<SinaUser>();

			// The SQL is built from QUERY_USER_BY_UIDS and the group's uid count; the uids are
			// then bound in list order.
			final String sql = UserDaoUtil.createMutiGetSql(QUERY_USER_BY_UIDS, entry.getValue().size());
			Future<List<SinaUser>> future = pool.submit(new Callable<List<SinaUser>>() {

				@Override
				public List<SinaUser> call() throws Exception {
					try {
					// The JdbcTemplate is picked by the group's first uid. This relies on every
					// uid that maps to one table sharing that table's template.
					policy.getJdbcTemplateById(entry.getValue().get(0)).query(sql.replace("$tableName$", entry.getKey()),
							entry.getValue().toArray(), new ResultSetExtractor() {

								@Override
								public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
									// Each row is mapped as in getWeiboUser and converted to a
									// SinaUser. A row that fails to decode is logged and skipped,
									// so the table's other rows still load.
									while (rs.next()) {
										try {
											WeiboUser user = new WeiboUser();
											SinaUser sinaUser = null;
											user.setUid(rs.getLong("uid"));
											user.setLevel(rs.getInt("level"));
											user.setType(rs.getInt("type"));
											user.setGender(rs.getInt("gender"));
											user.setNick(Util.htmlUnEscapeOnce(new String(rs.getBytes("nick"), "UTF-8")));
											user.setUnick(Util.htmlUnEscapeOnce(new String(rs.getBytes("unick"), "UTF-8")));
											user.setDomain(Util.htmlUnEscapeOnce(new String(rs.getBytes("domain"), "UTF-8")));
											user.setWeihao(Util.htmlUnEscapeOnce(new String(rs.getBytes("weihao"), "UTF-8")));
											user.setIconver(rs.getLong("iconver"));
											user.setRegion(rs.getLong("region"));
											user.setPrivacy(rs.getLong("privacy"));
											user.setSettings(new UserExtSettings(new String(rs.getBytes("settings"), "UTF-8")));
											user.setReg_ip(rs.getLong("reg_ip"));
											user.setReg_email(new String(rs.getBytes("reg_email"), "UTF-8"));
											user.setReg_time(rs.getTimestamp("reg_time"));
											user.setReg_source(rs.getLong("reg_source"));
											user.setOther(new UserOther(new String(rs.getBytes("other"), "UTF-8")));
											user.setExtra(new UserExtra(new String(rs.getBytes("extra"), "UTF-8")));
											user.setUpdate_time(rs.getTimestamp("update_time"));
											
											try {
												sinaUser = UserDaoUtil.parseSinaUser(user);
												// Same counter overlay as getSinaUser, except that a
												// null or short counts list leaves the parsed counts
												// and the user is still added.
												if (PullOnOffController.USE_COUNTER_SERVICE.get()) {
													List<Integer> counts = counterService.getUserCounters(sinaUser.id);
													if (counts != null && counts.size() >= 6) {
														sinaUser.statuses_count = counts.get(0);
														sinaUser.followers_count = counts.get(1);
														sinaUser.friends_count = counts.get(2) + counts.get(5);
														sinaUser.bi_followers_count = counts.get(3);
														sinaUser.favourites_count = counts.get(4);
														sinaUser.pagefriends_count = counts.get(5);
													}
												} else {
													ApiLogger.debug("[SinaUserDaoImpl.extractToSinaUser] ignore load counterService: " + sinaUser.id);
												}
											} catch (Exception e) {
												ApiLogger.error("get sinaUser error:", e);
											}
											// sinaUser can be null here if parseSinaUser threw,
											// and such a row is then left out of result.
											if (sinaUser != null) {
												result.add(sinaUser);
											}
											
										} catch (Exception e) {
											ApiLogger.error("Could not load user due to : " + e.getMessage());
										}
									}
									return null;
								}

							});
							if (result == null) {
								return null;
							}
							return result;
					} catch (Exception e) {
						// A failure of the whole query yields an empty list for this table instead
						// of a failed future.
						ApiLogger.warn("getSinaUser have exception:" + e);	
						return new ArrayList<SinaUser>();
					}
				}
			});
			userFuture.put(entry.getKey(), future);
		}
		// Futures are awaited one after another, 200 ms each. Because the tasks run concurrently,
		// later tables have often finished while earlier ones were being awaited.
		for (Entry<String, Future<List<SinaUser>>> entry : userFuture.entrySet()) {
			try {
				tbUser.put(entry.getKey(), entry.getValue().get(200, TimeUnit.MILLISECONDS));
			} catch (InterruptedException e) {
				// An interrupted or failed future is logged, and its table is left out of tbUser.
				ApiLogger.error("getSinaUser error,", e);
			} catch (ExecutionException e) {
				ApiLogger.error("getSinaUser error,", e);
			} catch (TimeoutException e) {
				// On timeout the future gets a second 200 ms wait, so one table can add up to 400
				// ms to the call. A second timeout cancels the task with interruption and drops
				// that table from the result.
				ApiLogger.warn("getSinaUser timeout, " + entry.getKey(), e);
				try {
					tbUser.put(entry.getKey(), entry.getValue().get(200, TimeUnit.MILLISECONDS));
				} catch (InterruptedException e1) {
					ApiLogger.error("second getSinaUser error,", e);
				} catch (ExecutionException e1) {
					ApiLogger.error("second getSinaUser error,", e);
				} catch (TimeoutException e1) {
					ApiLogger.warn("second getSinaUser timeout, " + entry.getKey(), e);
					entry.getValue().cancel(true);
				}
			}
		}
		
		CommonUtil.printTimeLog(start, 1000, "daoget Sinauser :, cost time=", 256);
		// Keys are table names. A table whose query timed out or failed is absent, so callers get
		// partial results without an error.
		return tbUser;
	}

	@Override
	public boolean insertNormal(long uid, ModifiedWeiboUser user, Map<UserPrivacyFactor, Integer> visiblePrivacyMap,
			Map<UserOther.UserOtherField, String> otherMap, Map<UserExtra.UserExtraField, String> extraMap,
			Map<UserExtSettingsFactor, String> extSettingsMap) throws UserException {

		// With nothing to write, the insert counts as a success without touching the database;
		// updateUserInfo returns false for the same input.
		if (user == null && !MapUtils.isNotEmpty(otherMap) && !MapUtils.isNotEmpty(visiblePrivacyMap)
				&& !MapUtils.isNotEmpty(extraMap) && !MapUtils.isNotEmpty(extSettingsMap)) {
			return true;
		}
		// Before any write, throws UserException if the nick, domain or weihao already belongs to
		// another uid. It also sets the user's unick from its nick.
		checkDuplicateForIndex(user, uid);

		return insertWeiboUser(user, visiblePrivacyMap, otherMap, extraMap, extSettingsMap, uid);
	}

	private boolean insertWeiboUser(ModifiedWeiboUser user, Map<UserPrivacyFactor, Integer> visiblePrivacyMap,
			Map<UserOther.UserOtherField, String> otherMap, Map<UserExtra.UserExtraField, String> extraMap,
			Map<UserExtSettingsFactor, String> extSettingsMap, long uid) {

		// The content row is written only after the index step returns true, so an index conflict
		// stops the insert before the content table.
		boolean insert = false;
		if (insertUserIdx(user, uid)) {
			insert = insertUserCnt(user, visiblePrivacyMap, otherMap, extraMap, extSettingsMap, uid);
		}
		return insert;
	}
	
	private boolean insertUserIdx(ModifiedWeiboUser user, long uid) {
		// No user means no index values. This counts as success, so insertWeiboUser goes on to the
		// content row.
		if (user == null) {
			return true;
		}
		StringBuilder idx_key = new StringBuilder();
		StringBuilder idx_value = new StringBuilder();
		List<Object> idxValues = new ArrayList<Object>();
		// uid is always the first column and parameter; unick, domain and weihao follow only when
		// non-null. With unick and domain set, the SQL is insert into user_idx.user_idx
		// (uid,unick,domain) values (?,?,?).
		idx_key.append(UserField.uid.name() + ",");
		idx_value.append("?,");
		// uid is autoboxed to Long, which writeUserIdx binds with setLong.
		idxValues.add(uid);
		if (user.getUnick() != null) {
			idx_key.append(UserField.unick.name() + ",");
			idx_value.append("?,");
			idxValues.add(user.getUnick());
		}
		if (user.getDomain() != null) {
			idx_key.append(UserField.domain.name() + ",");
			idx_value.append("?,");
			idxValues.add(user.getDomain());
		}
		if (user.getWeihao() != null) {
			idx_key.append(UserField.weihao.name() + ",");
			idx_value.append("?,");
			idxValues.add(user.getWeihao());
		}
		// Removes the trailing comma left by the last appended column.
		if (idx_key.length() > 0 && idx_key.lastIndexOf(",") == idx_key.length() - 1) {
			idx_key.deleteCharAt(idx_key.lastIndexOf(","));
		}
		if (idx_value.length() > 0 && idx_value.lastIndexOf(",") == idx_value.length() - 1) {
			idx_value.deleteCharAt(idx_value.lastIndexOf(","));
		}

		String sql = INSERT_TEMPLATE.replace("$tableName$", "user_idx.user_idx").replace("$param$", idx_key.toString())
				.replace("$value$", idx_value.toString());
		ApiLogger.debug("InsertIdx:" + sql);
		// update=false, so no extra uid parameter is bound after the values.
		return writeUserIdx(sql, idxValues, uid, false);
	}
	
	private boolean insertUserCnt(ModifiedWeiboUser user, Map<UserPrivacyFactor, Integer> visiblePrivacyMap,
			Map<UserOther.UserOtherField, String> otherMap, Map<UserExtra.UserExtraField, String> extraMap,
			Map<UserExtSettingsFactor, String> extSettingsMap, long uid) {

		// key, value and cntChangedFields grow in step: the n-th column name, the n-th placeholder
		// and the n-th field, whose value diffMap holds. writeUserCnt therefore binds parameters
		// in column order.
		StringBuilder key = new StringBuilder();
		StringBuilder value = new StringBuilder();
		Map<UserField, Object> diffMap = new HashMap<UserField, Object>();
		List<UserField> cntChangedFields = new ArrayList<UserField>();

		key.append(UserField.uid.name() + ",");
		value.append("?,");
		cntChangedFields.add(UserField.uid);
		diffMap.put(UserField.uid, uid);

		if (user != null) {
			// Only non-null base fields get a column; fields left null are not named in the
			// insert.
			for (UserField cntFd : ModifiedWeiboUser.baseUserField) {
				Object v = user.getValue(cntFd);
				if (v != null) {
					cntChangedFields.add(cntFd);
					key.append(cntFd.name()).append(",");
					value.append("?,");
					diffMap.put(cntFd, v);
				}
			}
		}

		if (user != null) {
			// A second field list goes through the same non-null filter and is appended after the
			// base fields.
			for (UserField cntFd : ModifiedWeiboUser.insertUserField) {
				Object v = user.getValue(cntFd);
				if (v != null) {
					cntChangedFields.add(cntFd);
					key.append(cntFd.name()).append(",");
					value.append("?,");
					diffMap.put(cntFd, v);
				}
			}
		}

		key.append(UserField.other.name()).append(",");
		value.append("?,");
		cntChangedFields.add(UserField.other);
		// other, settings and extra are always inserted, built from their maps. privacy is only
		// inserted when visiblePrivacyMap has entries.
		diffMap.put(UserField.other, UserOther.getUserOther().setNewValue(otherMap).toHtmlEscapeJson());

		if (MapUtils.isNotEmpty(visiblePrivacyMap)) {
			key.append(UserField.privacy.name()).append(",");
			value.append("?,");
			cntChangedFields.add(UserField.privacy);
			// Privacy is computed from a base of 0, because on insert there is no stored value.
			diffMap.put(UserField.privacy, UserPrivacySettings.getNewPrivacy(visiblePrivacyMap, 0l));
		}

		// Region gets a column when any of country, province or city is set. getRegion with a null
		// old value fills the missing parts from its default and also stores the result on user.
		if (user != null && (user.getCountry() != null || user.getProvince() != null || user.getCity() != null)) {
			key.append(UserField.region.name()).append(",");
			value.append("?,");
			cntChangedFields.add(UserField.region);
			diffMap.put(UserField.region, getRegion(user, null));
		}

		key.append(UserField.settings.name()).append(",");
		value.append("?,");
		cntChangedFields.add(UserField.settings);
		// Settings is stored as plain JSON, while other and extra are stored as HTML-escaped JSON.
		diffMap.put(UserField.settings, UserExtSettings.getUserExtSettings().setNewValue(extSettingsMap).toJson());

		key.append(UserField.extra.name()).append(",");
		value.append("?,");
		cntChangedFields.add(UserField.extra);
		diffMap.put(UserField.extra, UserExtra.getUserExtra().setNewValue(extraMap).toHtmlEscapeJson());

		if (key.length() > 0 && key.lastIndexOf(",") == key.length() - 1) {
			key.deleteCharAt(key.lastIndexOf(","));
		}
		if (value.length() > 0 && value.lastIndexOf(",") == value.length() - 1) {
			value.deleteCharAt(value.lastIndexOf(","));
		}

		// The content table comes from the write policy, the same one writeUserCnt takes its
		// JdbcTemplate from.
		String tableName = newUserShardingPolicy_WRITE.getTableName(uid);
		String sql = INSERT_TEMPLATE.replace("$tableName$", tableName).replace("$param$", key.toString())
				.replace("$value$", value.toString());
		ApiLogger.debug("InsertCnt:" + sql);

		// update=false, so oldverMap is null; it is never read, because only the update branch
		// binds old values.
		return writeUserCnt(sql, tableName, diffMap, null, cntChangedFields, uid, false);
	}
	

	@Override
	public boolean updateUserInfo(ModifiedWeiboUser user, Map<UserPrivacyFactor, Integer> privacyMap,
			Map<UserOther.UserOtherField, String> otherMap, Map<UserExtra.UserExtraField, String> extraMap,
			Map<UserExtSettingsFactor, String> extSettingMap, long uid) throws UserException {

		// Returns false, unlike insertNormal, when no user and no non-empty map is given.
		if (user == null && !MapUtils.isNotEmpty(otherMap) && !MapUtils.isNotEmpty(privacyMap)
				&& !MapUtils.isNotEmpty(extraMap) && !MapUtils.isNotEmpty(extSettingMap)) {
			return false;
		}

		// The duplicate check runs before any write. It also sets the user's unick, which
		// updateUserIdx then writes.
		checkDuplicateForIndex(user, uid);

		boolean update = false;
		// Content is updated only when the index update, or its fallback insert, returns true.
		if (updateUserIdx(user, uid)) {
			// The first attempt compares against a replica read. If it fails, whether from a
			// missing row, a stale value or a write error, the second attempt reads the row from
			// the master.
			update = updateUserCnt(user, privacyMap, otherMap, extraMap, extSettingMap, getWeiboUser(uid, false), uid);
			if (!update) {
				ApiLogger.debug("update userinfo for " + uid + " failed, retry and get from master.");
				update = updateUserCnt(user, privacyMap, otherMap, extraMap, extSettingMap, getWeiboUser(uid, true), uid);
			}
		}
		return update;
	}

	/**
	 * No user means no index fields, so this returns true and the content update still runs.
	 */
	private boolean updateUserIdx(ModifiedWeiboUser user, long uid) {
		if (user == null) {
			return true;
		}
		// Builds col=? pairs for non-null index fields only. For example, a changed domain alone
		// gives update user_idx.user_idx set domain=? where uid=?.
		StringBuilder idx_sb = new StringBuilder();
		List<Object> idxValues = new ArrayList<Object>();
		if (user.getUnick() != null) {
			idx_sb.append(UserField.unick.name()).append("=?,");
			idxValues.add(user.getUnick());
		}
		if (user.getDomain() != null) {
			idx_sb.append(UserField.domain.name()).append("=?,");
			idxValues.add(user.getDomain());
		}
		if (user.getWeihao() != null) {
			idx_sb.append(UserField.weihao.name()).append("=?,");
			idxValues.add(user.getWeihao());
		}

		if (idx_sb.length() > 0 && idx_sb.lastIndexOf(",") == idx_sb.length() - 1) {
			idx_sb.deleteCharAt(idx_sb.lastIndexOf(","));
		}
		// With no changed index field, no statement runs and the caller goes on to the content
		// update.
		if (CollectionUtils.isEmpty(idxValues)) {
			ApiLogger.debug("[updateUserIdx]no index field changed to update for " + uid);
			return true;
		}
		String sql = UPDATE_USER.replace("$tableName$", "user_idx.user_idx").replace("$SETFIELDS$", idx_sb.toString());
		ApiLogger.debug("UpdateIdx:" + sql);

		// update=true appends uid as the last parameter for "where uid=?". A user without an index
		// row gets one inserted.
		return writeUserIdx(sql, idxValues, uid, true) || insertUserIdx(user, uid);
	}

	/**
	 * Runs one index statement on the write template and returns true only if it affected at least
	 * one row. A zero-row update, a constraint conflict or any other exception gives false.
	 */
	private boolean writeUserIdx(final String sql, final List<Object> idxValues, final long uid, final boolean update) {
		boolean ret = false;
		try {
			ApiLogger.debug("UserIdxWrite:" + sql);
			ret = jdbcTemplateNewUserIdx_WRITE.update(sql, new PreparedStatementSetter() {

				@Override
				public void setValues(PreparedStatement ps) throws SQLException {
					int i = 1;
					for (Object val : idxValues) {
						// String values are lowercased and sent as UTF-8 bytes, so the index holds
						// unick, domain and weihao in lower case; a blank string is stored as
						// NULL.
						if (val instanceof String) {
							String strVal = (String) val;
							if (StringUtils.isBlank(strVal)) {
								ps.setNull(i, Types.VARBINARY);
							} else {
								try {
									ps.setBytes(i, strVal.toLowerCase().getBytes("UTF-8"));
								} catch (UnsupportedEncodingException e) {
									ApiLogger.error("UnsupportedEncodingException occurred when excuting \"" + sql
											+ "\" while set [" + i + "] to " + val + " for " + uid, e);
								}
							}
						} else if (val instanceof Long) {
							// A value of any other type binds nothing, but i still advances past
							// its slot.
							ps.setLong(i, (Long) val);
						}

						i++;
					}
					// For updates, uid fills the last placeholder, the one in where uid=?.
					if (update) {
						ps.setLong(i, uid);
					}
				}
			}) > 0;

		} catch (DataIntegrityViolationException e) {
			// A constraint violation, such as another uid already holding the value, is logged as
			// a conflict and treated as failure.
			ApiLogger.warn("[UPDATE OR INSERT FAILED DUE TO CONFLICT] user_idx " + uid + " , " + "sql " + sql + e.getMessage());
			ret = false;
		} catch (Exception e) {
			ApiLogger.error("Error when update user_idx sql " + sql, e);
		}

		return ret;
	}

	/**
	 * Builds an optimistic update. Each changed field appears once in SET as col=? and once in
	 * WHERE as and col=? with the value olduser holds, so the row changes only if it still holds
	 * those old values.
	 */
	private boolean updateUserCnt(ModifiedWeiboUser user, Map<UserPrivacyFactor, Integer> privacyMap,
			Map<UserOther.UserOtherField, String> otherMap, Map<UserExtra.UserExtraField, String> extraMap,
			Map<UserExtSettingsFactor, String> extSettingMap, WeiboUser olduser, long uid) {

		// With no stored row there is nothing to compare against; returning false lets
		// updateUserInfo retry with a master read.
		if (olduser == null) {
			return false;
		}

		StringBuilder sb = new StringBuilder();
		// 以旧值作为更新条件，防止并发修改被覆盖
		StringBuilder oldver = new StringBuilder();
		Map<UserField, Object> diffMap = new HashMap<UserField, Object>();
		Map<UserField, Object> oldverMap = new HashMap<UserField, Object>();
		List<UserField> cntChangedFields = new ArrayList<UserField>();

		if (user != null) {
			// For example, changing nick and other gives update t set nick=?,other=? where uid=?
			// and nick=? and other=?, bound as new nick, new other, uid, old nick, old other.
			for (UserField cntFd : ModifiedWeiboUser.baseUserField) {
				Object v = user.getValue(cntFd);
				if (v != null) {
					cntChangedFields.add(cntFd);
					sb.append(cntFd.name()).append("=?,");
					oldver.append(" and ").append(cntFd.name()).append("=?");
					oldverMap.put(cntFd, ModifiedWeiboUser.getWeiboValue(olduser, cntFd));
					diffMap.put(cntFd, v);
				}

			}
		}

		if (user != null) {
			// Besides the base fields and region, reg_email and reg_time are the fields this
			// update takes from user, each added to SET, WHERE and both maps together.
			UserField cntFd = UserField.reg_email;
			Object v = user.getValue(cntFd);
			if (v != null) {
				cntChangedFields.add(cntFd);
				sb.append(cntFd.name()).append("=?,");
				oldver.append(" and ").append(cntFd.name()).append("=?");
				oldverMap.put(cntFd, ModifiedWeiboUser.getWeiboValue(olduser, cntFd));
				diffMap.put(cntFd, v);
			}
			cntFd = UserField.reg_time;
			v = user.getValue(cntFd);
			if (v != null) {
				cntChangedFields.add(cntFd);
				sb.append(cntFd.name()).append("=?,");
				oldver.append(" and ").append(cntFd.name()).append("=?");
				oldverMap.put(cntFd, ModifiedWeiboUser.getWeiboValue(olduser, cntFd));
				diffMap.put(cntFd, v);
			}
		}

		if (MapUtils.isNotEmpty(otherMap)) {
			cntChangedFields.add(UserField.other);
			sb.append(UserField.other.name()).append("=?,");
			oldver.append(" and ").append(UserField.other.name()).append("=?");
			// The WHERE value is the stored string exactly as read, so any change to that column
			// since the read makes the update match no row.
			oldverMap.put(UserField.other, olduser.getOther().getOriginalString());
			diffMap.put(UserField.other, olduser.getOther().setNewValue(otherMap).toHtmlEscapeJson());
		}
		
		if (MapUtils.isNotEmpty(privacyMap)) {
			cntChangedFields.add(UserField.privacy);
			sb.append(UserField.privacy.name()).append("=?,");
			oldver.append(" and ").append(UserField.privacy.name()).append("=?");
			oldverMap.put(UserField.privacy, olduser.getPrivacy());
			// The new privacy is derived from the stored privacy with privacyMap applied; insert
			// uses 0 as its base.
			diffMap.put(UserField.privacy, UserPrivacySettings.getNewPrivacy(privacyMap, olduser.getPrivacy()));
		}
		
		if (user != null && (user.getCountry() != null || user.getProvince() != null || user.getCity() != null)) {
			cntChangedFields.add(UserField.region);
			sb.append(UserField.region.name()).append("=?,");
			oldver.append(" and ").append(UserField.region.name()).append("=?");
			oldverMap.put(UserField.region, olduser.getRegion());
			// The stored region supplies whichever of country, province and city the user leaves
			// null.
			diffMap.put(UserField.region, getRegion(user, olduser.getRegion()));
		}
		
		if (MapUtils.isNotEmpty(extSettingMap)) {
			cntChangedFields.add(UserField.settings);
			sb.append(UserField.settings.name()).append("=?,");
			oldver.append(" and ").append(UserField.settings.name()).append("=?");
			oldverMap.put(UserField.settings, olduser.getSettings().getOriginalString());
			diffMap.put(UserField.settings, olduser.getSettings().setNewValue(extSettingMap).toJson());
		}
		
		if (MapUtils.isNotEmpty(extraMap)) {
			cntChangedFields.add(UserField.extra);
			sb.append(UserField.extra.name()).append("=?,");
			oldver.append(" and ").append(UserField.extra.name()).append("=?");
			oldverMap.put(UserField.extra, olduser.getExtra().getOriginalString());
			diffMap.put(UserField.extra, olduser.getExtra().setNewValue(extraMap).toHtmlEscapeJson());
		}
		
		if (sb.length() > 0 && sb.lastIndexOf(",") == sb.length() - 1) {
			sb.deleteCharAt(sb.lastIndexOf(","));
		}
		// An empty list means nothing to change. Returning here avoids running a statement with an
		// empty SET.
		if (CollectionUtils.isEmpty(cntChangedFields)) {
			ApiLogger.debug("[updateUserCnt]no content field changed to update for " + uid);
			return true;
		}
		String tableName = newUserShardingPolicy_WRITE.getTableName(uid);
		// The old-value conditions follow where uid=?, which fixes the bind order writeUserCnt
		// follows.
		String sql = UPDATE_USER.replace("$tableName$", tableName).replace("$SETFIELDS$", sb.toString()) + oldver.toString();
		ApiLogger.debug("UserCntUpdate:" + sql);
		return writeUserCnt(sql, tableName, diffMap, oldverMap, cntChangedFields, uid, true);
	}

	/**
	 * Binds parameters by field type in cntChangedFields order: first the new values from diffMap,
	 * then, for updates, uid and the old values from oldverMap. Returns true only if the statement
	 * changed at least one row.
	 */
	private boolean writeUserCnt(final String sql, final String tableName, final Map<UserField, Object> diffMap,
			final Map<UserField, Object> oldverMap, final List<UserField> cntChangedFields, final long uid, final boolean update) {
		boolean ret = false;

		try {
			ret = newUserShardingPolicy_WRITE.getJdbcTemplateById(uid).update(sql, new PreparedStatementSetter() {

				@Override
				public void setValues(PreparedStatement ps) throws SQLException {
					int i = 1;
					for (UserField ccf : cntChangedFields) {
						// level, type and gender must hold Integer. The text fields must hold
						// String, sent as UTF-8 bytes. iconver, region, privacy, reg_source, uid
						// and reg_ip must hold Long, and reg_time a Timestamp. A value of another
						// class throws ClassCastException, which the outer catch turns into false.
						if (ccf.equals(UserField.level) || ccf.equals(UserField.type) || ccf.equals(UserField.gender)) {
							ps.setInt(i, (Integer) diffMap.get(ccf));
						} else if (ccf.equals(UserField.nick) || ccf.equals(UserField.unick) || ccf.equals(UserField.domain)
								|| ccf.equals(UserField.weihao) || ccf.equals(UserField.settings) || ccf.equals(UserField.reg_email)
								|| ccf.equals(UserField.other) || ccf.equals(UserField.extra)) {
							try {
								ps.setBytes(i, ((String) diffMap.get(ccf)).getBytes("UTF-8"));
							} catch (UnsupportedEncodingException e) {
								ApiLogger.error("UnsupportedEncodingException occurred when excuting \"" + sql + "\" while set ["
										+ ccf.name() + "] to " + diffMap.get(ccf) + " for " + uid, e);
							}

						} else if (ccf.equals(UserField.iconver) || ccf.equals(UserField.region) || ccf.equals(UserField.privacy)
								|| ccf.equals(UserField.reg_source) || ccf.equals(UserField.uid) || ccf.equals(UserField.reg_ip)) {
							ps.setLong(i, (Long) diffMap.get(ccf));
						} else if (ccf.equals(UserField.reg_time)) {
							ps.setTimestamp(i, (Timestamp) diffMap.get(ccf));
						}

						i++;
					}
					// uid comes right after the SET values, matching where uid=? ahead of the "
					// and col=?" conditions.
					if (update) {
						ps.setLong(i, uid);

						i++;

						// The second pass binds old values in the same field order in which the
						// WHERE conditions were appended.
						for (UserField ccf : cntChangedFields) {
							if (ccf.equals(UserField.level) || ccf.equals(UserField.type) || ccf.equals(UserField.gender)) {
								ps.setInt(i, (Integer) oldverMap.get(ccf));
							} else if (ccf.equals(UserField.nick) || ccf.equals(UserField.unick) || ccf.equals(UserField.domain)
									|| ccf.equals(UserField.weihao) || ccf.equals(UserField.settings)
									|| ccf.equals(UserField.reg_email) || ccf.equals(UserField.other) || ccf.equals(UserField.extra)) {
								try {
									ps.setBytes(i, ((String) oldverMap.get(ccf)).getBytes("UTF-8"));
								} catch (UnsupportedEncodingException e) {
									ApiLogger.error("UnsupportedEncodingException occurred when excuting \"" + sql
											+ "\" while set [" + ccf.name() + "] to " + oldverMap.get(ccf) + " for " + uid, e);
								}

							} else if (ccf.equals(UserField.iconver) || ccf.equals(UserField.region) || ccf.equals(UserField.privacy)
									|| ccf.equals(UserField.reg_source) || ccf.equals(UserField.uid) || ccf.equals(UserField.reg_ip)) {
								ps.setLong(i, (Long) oldverMap.get(ccf));
							} else if (ccf.equals(UserField.reg_time)) {
								ps.setTimestamp(i, (Timestamp) oldverMap.get(ccf));
							}
							i++;
						}
					}
					ApiLogger.debug(ps);
				}
			}) > 0;

		} catch (DataIntegrityViolationException e) {
			// A constraint violation, such as a duplicate key on insert, is logged and leaves ret
			// false.
			ApiLogger.warn("[UPDATE OR INSERT FAILED DUE TO CONFLICT] " + tableName + " " + uid + " , " + " sql" + sql + e.getMessage());
		} catch (Exception e) {
			ApiLogger.error("Error when insert or update " + tableName + " sql " + sql, e);
		}

		return ret;
	}

	/**
	 * Splits the old region into three parts by decimal position, then overrides each part with
	 * the user's value when set. For example, 12034005 gives country 12, province 34 and city 5,
	 * and a user with only city 7 gives province 34 and city 7. The code is then looked up from
	 * province and city.
	 */
	private Long getRegion(ModifiedWeiboUser user, Long old) {
		if (user == null) {
			return null;
		}
		// A null old value falls back to this fixed default before splitting.
		long region_old = old == null ? 999100999 : old;
		// 旧行政编码
		int country = (int) (region_old / 1000000);
		int province = (int) (region_old % 1000000 / 1000);
		int city = (int) (region_old % 1000);
		if (user.getCountry() != null) {
			country = user.getCountry().intValue();
		}
		if (user.getProvince() != null) {
			province = user.getProvince().intValue();
		}
		if (user.getCity() != null) {
			city = user.getCity().intValue();
		}
		long region = CountryCodeUtils.getNewRegionCodeFromOldProvinceCity(province, city);
		// The computed region is also written onto user, so the caller's object reflects it.
		user.setRegion(region);
		return region;
	}

	/**
	 * Looks up each non-blank nick, domain and weihao in the index, leaving out the user's own
	 * uid, and throws on the first one another uid already holds. The nick is checked in its unick
	 * form.
	 */
	private void checkDuplicateForIndex(final ModifiedWeiboUser user, final long uid) throws UserException {

		if (user == null) {
			return;
		}

		final AtomicBoolean duplicated = new AtomicBoolean(false);
		if (StringUtils.isNotBlank(user.getNick())) {
			// unick is the nick converted to simplified characters and lowercased. Because it is
			// stored on user, the later index write stores the same form this lookup compares.
			user.setUnick(SimTraConvertUtil.conver(user.getNick(), SimTraConvertUtil.TargetType.simplify).toLowerCase());
			jdbcTemplateNewUserIdx_WRITE.query(GET_UID_BY_NICK, new PreparedStatementSetter() {

				@Override
				public void setValues(PreparedStatement ps) throws SQLException {
					try {
						ps.setBytes(1, user.getUnick().getBytes("UTF-8"));
						ps.setLong(2, uid);
					} catch (UnsupportedEncodingException e) {
						throw new SQLException("UnsupportedEncodingException", e);
					}
				}
			}, new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int arg1) throws SQLException {
					// Any returned row marks a duplicate; the row's content is not read.
					duplicated.compareAndSet(false, true);
					return null;
				}
			});
			// Throwing here stops before domain and weihao are checked, so the shared flag never
			// carries over into a later check.
			if (duplicated.get()) {
				throw new UserException(UserExcepFactor.E_DUPLICATED_NICK);
			}
		}
		if (StringUtils.isNotBlank(user.getDomain())) {
			jdbcTemplateNewUserIdx_WRITE.query(GET_UID_BY_DOMAIN, new PreparedStatementSetter() {

				@Override
				public void setValues(PreparedStatement ps) throws SQLException {
					try {
						// domain is lowercased for the lookup, the same form writeUserIdx stores.
						ps.setBytes(1, user.getDomain().toLowerCase().getBytes("UTF-8"));
						ps.setLong(2, uid);
					} catch (UnsupportedEncodingException e) {
						throw new SQLException("UnsupportedEncodingException", e);
					}
				}
			}, new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int arg1) throws SQLException {
					duplicated.compareAndSet(false, true);
					return null;
				}
			});
			if (duplicated.get()) {
				throw new UserException(UserExcepFactor.E_DUPLICATED_DOMAIN);
			}
		}
		if (StringUtils.isNotBlank(user.getWeihao())) {
			jdbcTemplateNewUserIdx_WRITE.query(GET_UID_BY_WEIHAO, new PreparedStatementSetter() {

				@Override
				public void setValues(PreparedStatement ps) throws SQLException {
					try {
						ps.setBytes(1, user.getWeihao().getBytes("UTF-8"));
						ps.setLong(2, uid);
					} catch (UnsupportedEncodingException e) {
						throw new SQLException("UnsupportedEncodingException", e);
					}
				}
			}, new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int arg1) throws SQLException {
					duplicated.compareAndSet(false, true);
					return null;
				}
			});
			if (duplicated.get()) {
				throw new UserException(UserExcepFactor.E_DUPLICATED_WEIHAO);
			}
		}
	}

	/**
	 * These getters and setters expose the injected dependencies. No method null-checks them, so
	 * the policies and the index write template must be set before use, and counterService must be
	 * set whenever the counter switch is on.
	 */
	public ShardingPolicy getNewUserShardingPolicy_READ() {
		return newUserShardingPolicy_READ;
	}

	public void setNewUserShardingPolicy_READ(ShardingPolicy newUserShardingPolicy_READ) {
		this.newUserShardingPolicy_READ = newUserShardingPolicy_READ;
	}

	public ShardingPolicy getNewUserShardingPolicy_WRITE() {
		return newUserShardingPolicy_WRITE;
	}

	public void setNewUserShardingPolicy_WRITE(ShardingPolicy newUserShardingPolicy_WRITE) {
		this.newUserShardingPolicy_WRITE = newUserShardingPolicy_WRITE;
	}

	public JdbcTemplate getJdbcTemplateNewUserIdx_READ() {
		return jdbcTemplateNewUserIdx_READ;
	}

	public void setJdbcTemplateNewUserIdx_READ(JdbcTemplate jdbcTemplateNewUserIdx_READ) {
		this.jdbcTemplateNewUserIdx_READ = jdbcTemplateNewUserIdx_READ;
	}

	public JdbcTemplate getJdbcTemplateNewUserIdx_WRITE() {
		return jdbcTemplateNewUserIdx_WRITE;
	}

	public void setJdbcTemplateNewUserIdx_WRITE(JdbcTemplate jdbcTemplateNewUserIdx_WRITE) {
		this.jdbcTemplateNewUserIdx_WRITE = jdbcTemplateNewUserIdx_WRITE;
	}

	public void setCounterService(CounterService counterService) {
		this.counterService = counterService;
	}

	public CounterService getCounterService() {
		return counterService;
	}
}
