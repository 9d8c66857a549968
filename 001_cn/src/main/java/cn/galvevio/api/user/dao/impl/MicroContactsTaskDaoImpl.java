/*
 * Reads and writes a user's contact-confirmation data across sharded tables with Spring
 * JdbcTemplate, where each injected ShardingPolicy maps a uid to both a table name and the
 * JdbcTemplate for that shard. Per-pair task rows keyed by uid and confirm_uid keep their task
 * list as bytes of a string and a millisecond timestamp. The update and delete statements require
 * that timestamp to match, so callers read with getUidConfirmUidTasks and pass its timestamp back.
 * Separate tables hold an operation log, ignored input items and user behaviours. Write failures
 * that UserDaoUtil classifies as duplicates are logged and reported as false; other
 * DataAccessExceptions are logged and rethrown.
 */
package cn.galvevio.api.user.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.user.dao.MicroContactsTaskDao;
import cn.galvevio.api.user.dao.sharding.ShardingPolicy;
import cn.galvevio.api.user.model.MicroContactsInputTask;
import cn.galvevio.api.user.model.MicroContactsTask;
import cn.galvevio.api.user.model.MicroContactsTask.TaskContent;
import cn.galvevio.api.user.model.MicroContactsUserBehavior;
import cn.galvevio.api.user.util.UserDaoUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public class MicroContactsTaskDaoImpl implements MicroContactsTaskDao {
	/**
	 * Each $tableName$ placeholder is replaced by plain string substitution with the shard table
	 * name derived from the uid; all other values are bound as JDBC parameters.
	 */
	private static final String ADD_UID_CONFIRMUID_CONTACTS_TASK = "insert into $tableName$ (uid,confirm_uid,confirm_tasks,timestamp) values (?,?,?,?)";
	private static final String QUERY_UID_CONFIRMUID_CONTACTS_TASK = "select uid,confirm_uid,confirm_tasks,timestamp from $tableName$ where uid=? and confirm_uid=?";
	private static final String QUERY_UID_CONTACTS_TASK = "select uid, confirm_uid, confirm_tasks from $tableName$ where uid=?";
	/**
	 * The timestamp in the where clause works as a version check, so the row changes only if it
	 * still holds the timestamp the caller read, and it then gets a new one.
	 */
	private static final String UPDATE_UID_CONFIRMUID_CONTACTS_TASK = "update $tableName$ set confirm_tasks=?, timestamp=? where uid=? and confirm_uid=? and timestamp=?";
	private static final String DELETE_UID_CONFIRMUID_CONTACTS_TASK = "delete from $tableName$ where uid=? and confirm_uid=? and timestamp=?";
	private static final String DELETE_UID_CONTACTS_TASKS = "delete from $tableName$ where uid=?";
	
	private static final String ADD_USER_OPERATION = "insert into $tableName$ (fromuid, touid, confirm_task, feedback, createtime, appid) values (?, ? ,? ,?, ?, ?)";
	
	private static final String QUERY_UID_INPUT_TASKS = "select type,obj_id,timestamp from $tableName$ where uid=?"; //获取用户需要输入的信息
	private static final String ADD_USER_IGNORE_TASK = "insert into $tableName$ (uid, type, obj_id, timestamp) values (?,?, ? ,?)"; 
	
	/* 用户级别的行为 */  
	private static final String ADD_USER_BEHAV_TASK = "insert into $tableName$ (uid, type, obj_id,value, timestamp) values (?,?,?,? ,?)"; 
	
	/**
	 * The timestamp bound is inclusive, so rows stamped exactly at the given value are returned.
	 */
	private static final String QUERY_UID_BAHAV = "select type,obj_id,value,timestamp from $tableName$ where uid=? and timestamp>=?";
	private static final String QUERY_UID_BAHAV_BY_TYPE = "select type,obj_id,value,timestamp from $tableName$ where uid=? and type=? and timestamp>=?";
	
	/**
	 * These policies are injected through the setters below and are dereferenced on every call, so
	 * each must be set before the matching methods are used.
	 */
	private ShardingPolicy uidConfirmUidTaskShardingPolicy_WRITE;
	private ShardingPolicy uidConfirmUidTaskShardingPolicy_READ;
	private ShardingPolicy userOperationShardingPolicy_WRITE;
	
	public void setUidConfirmUidTaskShardingPolicy_WRITE(
			ShardingPolicy uidConfirmUidTaskShardingPolicy) {
		this.uidConfirmUidTaskShardingPolicy_WRITE = uidConfirmUidTaskShardingPolicy;
	}
	
	public void setUidConfirmUidTaskShardingPolicy_READ(
			ShardingPolicy uidConfirmUidTaskShardingPolicy4Read) {
		this.uidConfirmUidTaskShardingPolicy_READ = uidConfirmUidTaskShardingPolicy4Read;
	}
	
	public void setUserOperationShardingPolicy_WRITE(
			ShardingPolicy userOperationShardingPolicy) {
		this.userOperationShardingPolicy_WRITE = userOperationShardingPolicy;
	}
	
	@Override
	public MicroContactsTask getUidConfirmUidTasks(final long uid, final long confirmUid) {
		// The READ policy chooses both the table and the JdbcTemplate from the same uid, so a
		// pair's row lives on the shard of its first uid.
		final String table = uidConfirmUidTaskShardingPolicy_READ.getUUTaskTableNameByUid(uid);
		MicroContactsTask task = (MicroContactsTask) uidConfirmUidTaskShardingPolicy_READ.getJdbcTemplateById(uid).query(
				QUERY_UID_CONFIRMUID_CONTACTS_TASK.replace("$tableName$", table),
				new Object[] { uid, confirmUid }, new ResultSetExtractor() {
					public Object extractData(ResultSet rs) throws SQLException,	DataAccessException {
						// Only the first matching row is turned into a task; with no row the
						// method returns null.
						if (rs.next()) {
							String confirmTasks = Util.toStr(rs.getBytes("confirm_tasks"));
							Set<TaskContent> taskList = MicroContactsTask.parseTaskContents(confirmTasks);
							MicroContactsTask microContactsTask = new MicroContactsTask(uid, confirmUid, taskList);
							// The stored timestamp is kept so that a later conditional update or
							// delete can pass it back as the expected version.
							microContactsTask.setTimestamp(rs.getLong("timestamp"));
							return microContactsTask;
						}
						return null;
					}
				});
		return task;
	}

	@Override
	public boolean addUidConfirmUidTask(long uid, long confirmUid, String tasks) {
		boolean result = false;
		String tableName = uidConfirmUidTaskShardingPolicy_WRITE.getUUTaskTableNameByUid(uid);
		String sql = ADD_UID_CONFIRMUID_CONTACTS_TASK.replace("$tableName$", tableName);
		try {
			// The new row's timestamp is the current time in milliseconds, which becomes its first
			// version value.
			result = uidConfirmUidTaskShardingPolicy_WRITE.getJdbcTemplateById(uid).update(sql,
							new Object[] { uid, confirmUid,	Util.toBytes(tasks), System.currentTimeMillis() }) > 0;
		} catch (DataAccessException e) {
			// A duplicate row is logged without a stack trace and the method returns false, so the
			// caller sees that nothing was inserted.
			if (!UserDaoUtil.isDuplicateInsert(e)) {
				ApiLogger.error(new StringBuilder(128).append("error insert MicroContactsTask ").append(uid).append("/").append(confirmUid).append("/").append(tasks), e);
				throw e;
			} else {
				ApiLogger.error(new StringBuilder(128).append("Duplicate insert MicroContactsTask ").append(uid).append("/").append(confirmUid).append("/").append(tasks));
			}
		}
		return result;
	}

	@Override
	public boolean updateUidConfirmUidTask(final long uid, final long confirmUid, String tasks, final long timestamp) {
		String tableName = uidConfirmUidTaskShardingPolicy_WRITE.getUUTaskTableNameByUid(uid);
		String sql = UPDATE_UID_CONFIRMUID_CONTACTS_TASK.replace("$tableName$", tableName);
		try {
			// Only exactly one changed row counts as success; for example, if the row was read at
			// timestamp 1000 and another writer has since set 2000, the where clause matches
			// nothing and false is returned.
			return uidConfirmUidTaskShardingPolicy_WRITE.getJdbcTemplateById(uid).update(sql,
							new Object[] { Util.toBytes(tasks), System.currentTimeMillis(), uid, confirmUid,timestamp }) == 1;
		} catch (DataAccessException e) {
			// Exceptions that UserDaoUtil flags as duplicates are logged and turned into false;
			// every other exception is logged with its stack and rethrown.
			if (UserDaoUtil.isDuplicateInsert(e)) {
				ApiLogger.error(new StringBuilder(128).append("update MicroContactsTask failed. ").append(uid).append("/").append(confirmUid).append("/").append(tasks));
				return false;
			} else {
				ApiLogger.error(new StringBuilder(128).append("update MicroContactsTask failed. ").append(uid).append("/").append(confirmUid).append("/").append(tasks),e);
				throw e;
			}
		}
	}
	
	@Override
	public boolean deleteUidConfirmUidTask(final long uid, final long confirmUid, final long timestamp) {
		String tableName = uidConfirmUidTaskShardingPolicy_WRITE.getUUTaskTableNameByUid(uid);
		String sql = DELETE_UID_CONFIRMUID_CONTACTS_TASK.replace("$tableName$", tableName);
		try {
			// As with the update, the row is removed only while its timestamp still equals the one
			// passed in.
			return uidConfirmUidTaskShardingPolicy_WRITE.getJdbcTemplateById(uid).update(sql,
							new Object[] { uid, confirmUid, timestamp }) == 1;
		} catch (DataAccessException e) {
			if (UserDaoUtil.isDuplicateInsert(e)) {
				ApiLogger.error(new StringBuilder(128).append("delete MicroContactsTask failed. ").append(uid).append("/").append(confirmUid));
				return false;
			} else {
				ApiLogger.error(new StringBuilder(128).append("delete MicroContactsTask failed. ").append(uid).append("/").append(confirmUid),e);
				throw e;
			}
		}
	}

	@Override
	public Set<MicroContactsTask> getUidTasks(final long uid) {
		String table = uidConfirmUidTaskShardingPolicy_READ.getUUTaskTableNameByUid(uid);
		Set<MicroContactsTask> microContactsTasks = (Set<MicroContactsTask>) uidConfirmUidTaskShardingPolicy_READ.getJdbcTemplateById(uid).query(
				QUERY_UID_CONTACTS_TASK.replace("$tableName$", table),
				new Object[] { uid }, new ResultSetExtractor() {
					public Object extractData(ResultSet rs) throws SQLException,	DataAccessException {
						// A uid with no rows yields an empty set, not null.
						Set<MicroContactsTask> microContactsTasks = new HashSet<MicroContactsTask>();
						while (rs.next()) {
							long confirmUid = rs.getLong("confirm_uid");
							String confirmTasks = Util.toStr(rs.getBytes("confirm_tasks"));
							Set<TaskContent> taskList = MicroContactsTask.parseTaskContents(confirmTasks);
							// The timestamp column is not selected here, so these tasks cannot
							// serve as the version for a conditional update.
							microContactsTasks.add(new MicroContactsTask(uid, confirmUid, taskList));
						}
						return microContactsTasks;
					}
				});
		return microContactsTasks;
	}

	@Override
	public boolean recordUserOperation(long uid, long confirmUid, String taskContents, int feedback, int appid) {
		boolean result = false;
		String tableName = userOperationShardingPolicy_WRITE.getUOpTableNameByUid(uid);
		String sql = ADD_USER_OPERATION.replace("$tableName$", tableName);
		
		try {
			// createtime is bound as a SQL Timestamp, while the other tables store timestamps as
			// millisecond longs.
			result = userOperationShardingPolicy_WRITE.getJdbcTemplateById(uid).update(sql,
							new Object[] { uid, confirmUid, Util.toBytes(taskContents), feedback, new Timestamp(System.currentTimeMillis()), appid }) > 0;
		} catch (DataAccessException e) {
			if (!UserDaoUtil.isDuplicateInsert(e)) {
				ApiLogger.error(new StringBuilder(128).append("error insert MicroContactsTask ").append(uid).append("/").append(confirmUid).append("/").append(taskContents).append("/").append(feedback), e);
				throw e;
			} else {
				ApiLogger.error(new StringBuilder(128).append("Duplicate insert MicroContactsTask ").append(uid).append("/").append(confirmUid).append("/").append(taskContents).append("/").append(feedback));
			}
		}
		return result;
	}

	@Override
	public MicroContactsInputTask getUidInputTasks(final long uid) {
		// The ignore-input table is read through the READ policy of the pair tasks, while
		// addUidIgnoreInputTasks writes it through the user-operation policy; both choose the
		// table from the uid.
		String table = uidConfirmUidTaskShardingPolicy_READ.getUIgnoreInputTableNameByUid(uid);
		MicroContactsInputTask icit = (MicroContactsInputTask)uidConfirmUidTaskShardingPolicy_READ.getJdbcTemplateById(uid).query(
				QUERY_UID_INPUT_TASKS.replace("$tableName$", table),
				new Object[] { uid }, new ResultSetExtractor() {
					public Object extractData(ResultSet rs) throws SQLException,	DataAccessException {
						 MicroContactsInputTask mcit = new MicroContactsInputTask();
						while (rs.next()) {
							int type = rs.getInt("type");
							long objId = rs.getLong("obj_id");
							long timestamp = rs.getLong("timestamp");
							mcit.addNewContent(type, objId, timestamp);
						}
						return mcit;
					}
				});
		// The extractor always returns a new object, even when there are no rows, so the uid can
		// be set on it after the query.
		icit.setUid(uid);
		return icit;
	}

	@Override
	public boolean addUidIgnoreInputTasks(long uid, int type, long objId, long timestamp) {
		boolean result = false;
		String tableName = userOperationShardingPolicy_WRITE.getUIgnoreInputTableNameByUid(uid);
		String sql = ADD_USER_IGNORE_TASK.replace("$tableName$", tableName);
		
		try {
			// The timestamp comes from the caller instead of the system clock.
			result = userOperationShardingPolicy_WRITE.getJdbcTemplateById(uid).update(sql,
					new Object[] { uid, type, objId, timestamp }) > 0;
		} catch (DataAccessException e) {
			if (!UserDaoUtil.isDuplicateInsert(e)) {
				ApiLogger.error(new StringBuilder(128).append("error insert ignore input task ").append(uid).append("/").append(type).append("/").append(objId), e);
				throw e;
			} else {
				ApiLogger.error(new StringBuilder(128).append("Duplicate insert ignore input task ").append(uid).append("/").append(type).append("/").append(objId));
			}
		}
		return result;
	}

	@Override
	public boolean deleteUidTasks(long uid) {
		String tableName = uidConfirmUidTaskShardingPolicy_WRITE.getUUTaskTableNameByUid(uid);
		String sql = DELETE_UID_CONTACTS_TASKS.replace("$tableName$", tableName);
	
		try {
			// All of the uid's pair rows are removed without any timestamp check; false means no
			// row existed.
			return uidConfirmUidTaskShardingPolicy_WRITE.getJdbcTemplateById(uid).update(sql,
							new Object[] { uid }) > 0;
		} catch (DataAccessException e) {
			if (UserDaoUtil.isDuplicateInsert(e)) {
				ApiLogger.error(new StringBuilder(128).append("delete MicroContactsTask failed. ").append(uid));
				return false;
			} else {
				ApiLogger.error(new StringBuilder(128).append("delete MicroContactsTask failed. ").append(uid),e);
				throw e;
			}
		}
	}

	@Override
	public boolean deleteUidConfirmUidTasksByType(long uid, long confirmUid,int type) {
		// This is a read-modify-write: the list and its timestamp come from one read, and the
		// write depends on that timestamp being unchanged.
		MicroContactsTask mct = getUidConfirmUidTasks(uid, confirmUid);
		// A missing row or an empty task list leaves nothing to remove and counts as success.
		if(mct == null || mct.getConfirmTasks().size()<=0){
			return true;
		}
		Set<TaskContent> tcSet = new HashSet<TaskContent>();
		for(TaskContent tc : mct.getConfirmTasks()){
			if(tc.getTaskType() != type){
				tcSet.add(tc);
			}
		}
		// Equal sizes mean no task had the given type; for example, with types {1, 2, 2} and type
		// 2 one task is kept and the row is rewritten, while with type 3 all three are kept and
		// nothing is written.
		if(tcSet.size()==mct.getConfirmTasks().size()){
			return true;
		}
		
		String tasksJson = MicroContactsTask.parseTaskContents(tcSet);
		// This returns false when another writer changed the row after the read above.
		return updateUidConfirmUidTask(uid, confirmUid, tasksJson, mct.getTimestamp());	
	}

	@Override
	public boolean deleteUidTasksByType(long uid,int type) {
		boolean ret = true;
		// getUidTasks supplies only the confirm uids, so each pair is read again inside
		// deleteUidConfirmUidTasksByType to get its current timestamp.
		Set<MicroContactsTask> mctList = getUidTasks(uid);
		for(MicroContactsTask mct : mctList){
			long confirmUid = mct.getConfirmUid();
			// The loop goes on after a failed pair and reports false overall if any pair failed,
			// so earlier successful changes stay in place.
			if(!deleteUidConfirmUidTasksByType(uid, confirmUid, type)){
				ret = false;
			}
		}
		return ret;	
	}

	@Override
	public boolean addUidBehav(long uid, int type, long objId, String value, long timestamp) {
		boolean result = false;
		// Behaviour rows go through the user-operation write policy, while getUidBehav reads them
		// through the pair-task READ policy.
		String tableName = userOperationShardingPolicy_WRITE.getUserBehavTableNameByUid(uid);
		String sql = ADD_USER_BEHAV_TASK.replace("$tableName$", tableName);
		try {
			// value is bound as a string, and the timestamp comes from the caller.
			result = userOperationShardingPolicy_WRITE.getJdbcTemplateById(uid).update(sql,
					new Object[] { uid, type, objId, value, timestamp }) > 0;
		} catch (DataAccessException e) {
			if (!UserDaoUtil.isDuplicateInsert(e)) {
				ApiLogger.error(new StringBuilder(128).append("error insert ignore input task ").append(uid).append("/").append(type).append("/").append(objId), e);
				throw e;
			} else {
				ApiLogger.error(new StringBuilder(128).append("Duplicate insert ignore input task ").append(uid).append("/").append(type).append("/").append(objId));
			}
		}
		return result;
	}

	@Override
	public MicroContactsUserBehavior getUidBehav(final long uid, int type, long timestamp) {
		String table = uidConfirmUidTaskShardingPolicy_READ.getUserBehavTableNameByUid(uid);
		
		String sql = null;
		Object[] args;
		// A positive type limits rows to that type; zero or a negative type returns behaviours of
		// every type since the timestamp.
		if (type > 0) {
			sql =QUERY_UID_BAHAV_BY_TYPE;
			args = new Object[] { uid, type, timestamp};
		} else {
			sql =QUERY_UID_BAHAV;
			args = new Object[] { uid, timestamp};
		}
		
		MicroContactsUserBehavior microContactsUserBehavior = (MicroContactsUserBehavior)uidConfirmUidTaskShardingPolicy_READ.getJdbcTemplateById(uid).query(
				sql.replace("$tableName$", table), args,
				new ResultSetExtractor() {
					public Object extractData(ResultSet rs) throws SQLException,	DataAccessException {
						 MicroContactsUserBehavior microContactsUserBehavior = new MicroContactsUserBehavior();
						while (rs.next()) {
							int type = rs.getInt("type");
							long objId = rs.getLong("obj_id");
							long timestamp = rs.getLong("timestamp");
							String value = rs.getString("value");
							microContactsUserBehavior.addNewContent(type, objId,value, timestamp);
						}
						return microContactsUserBehavior;
					}
				});
		// The extractor always builds a new object, so setting the uid here never meets null, even
		// for an empty result.
		microContactsUserBehavior.setUid(uid);
		return microContactsUserBehavior;
	}
	
}
