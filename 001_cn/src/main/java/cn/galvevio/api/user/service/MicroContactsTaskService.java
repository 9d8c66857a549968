/*
 * Declares management of tasks attached to a (uid, confirmUid) pair, each holding a set of
 * MicroContactsTask.TaskContent, along with per-user task counters, ignored input tasks and
 * behavior statistics. Reads come in two forms, getUidTasksFromMC and getUidTasks, so the caller
 * chooses the store. The update methods share one signature, and their cleanIfEmpty flag is a
 * boxed Boolean, so callers may pass null.
 */
package cn.galvevio.api.user.service;

import cn.galvevio.api.user.model.MicroContactsInputTask;
import cn.galvevio.api.user.model.MicroContactsTask;
import cn.galvevio.api.user.model.MicroContactsUserBehavior;

import java.util.Set;

/**
 * @Desc 任务管理接口
 */
public interface MicroContactsTaskService {
	// 获取指定关注关系的任务
	MicroContactsTask getUidConfirmUidTasks(long uid, long confirmUid);

	// 新增关注关系任务
	boolean addUidConfirmUidTask(long uid, long confirmUid,
			Set<MicroContactsTask.TaskContent> cs);

	// 修改关注关系任务
	boolean updateUidConfirmUidTask(long uid, long confirmUid,
			Set<MicroContactsTask.TaskContent> cs, Boolean cleanIfEmpty);

	// 删除关注关系任务
	boolean delUidConfirmUidTasks(long uid, long confirmUid, int priority);

	// 从缓存获取用户任务
	Set<MicroContactsTask> getUidTasksFromMC(long uid);

	// 从mysql获取用户任务
	Set<MicroContactsTask> getUidTasks(long uid);

	// 关闭微联系人任务
	boolean closeMicroContactsTask(long uid);

	// 判断任务是否过期
	boolean isExpired(long uid);

	// 记录用户动作
	void recordUserOperation(long uid, long confirmUid, MicroContactsTask.TaskContent content,
			int operationType, int totalLength);

	// 删除用户的任务
	boolean deleteUserTasks(long uid);

	// 获取mc中的任务数量
	int getMicroContactsTaskCounts(long uid);

	// 设置mc中的任务数量
	boolean setMicroContactsTaskCounts(long uid, int taskCounts);

	// 删除用户的任务计数
	boolean deleteMicroContactsTaskCounter(long uid);

	// 记录用户看过的输入型任务
	boolean addUserIgnoreInputTask(long uid, int type, long inputTaskid);

	// 获取用户记录输入型任务
	MicroContactsInputTask getUserIgnoredTasks(long uid, long inputTaskId);

	// 根据类型重置任务计数
	boolean resetCounter(long uid, int taskType);

	// 记录用户的行为
	boolean recordUserBehav(long uid, int behavType, long resourceUid,
			String behavContent);

	// 获取用户行为统计信息
	MicroContactsUserBehavior getUserBehav(long uid, int behavType,
			long resourceUid);

	/**
	 * Takes the same parameters as updateUidConfirmUidTask, with Redis named as the store it
	 * targets.
	 */
	boolean updateUidConfirmUidTaskRedis(long uid, long confirmUid,
			Set<MicroContactsTask.TaskContent> cs, Boolean cleanIfEmpty);

	/**
	 * Same parameters again, naming MC as the target; the three update methods differ only in
	 * name.
	 */
	boolean updateUidTaskMC(long uid, long confirmUid,
			Set<MicroContactsTask.TaskContent> cs, Boolean cleanIfEmpty);

}
