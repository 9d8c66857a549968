/*
 * Declares per-user storage for confirmation tasks keyed by uid and cid, with a text info payload
 * and a long type. Alongside these sit input tasks that can be ignored, a log of user operations
 * on a target, and behavior records read back by uid, target id and type.
 */
package cn.galvevio.api.user.dao;

import cn.galvevio.api.user.model.MicroContactsInputTask;
import cn.galvevio.api.user.model.MicroContactsTask;
import cn.galvevio.api.user.model.MicroContactsUserBehavior;

import java.util.Set;

public interface MicroContactsTaskDao {
	public MicroContactsTask getUidConfirmUidTasks(long uid,long cid);
	public boolean addUidConfirmUidTask(long uid,long cid, String info);
	public boolean updateUidConfirmUidTask(long uid,long cid, String info,long type);
	public boolean deleteUidConfirmUidTask(long uid,long cid,long type);
	/**
	 * Removes every task of the user; the ByType methods below narrow removal to one type.
	 */
	public boolean deleteUidTasks(long uid);
	public Set<MicroContactsTask> getUidTasks(long uid);
	
	public boolean recordUserOperation(long uid,long type,String target,int operation,int originData);
	public MicroContactsInputTask getUidInputTasks(long uid);
	public boolean addUidIgnoreInputTasks(long uid,int cid,long type,long timeStamp);
	public boolean deleteUidConfirmUidTasksByType(long uid,long type,int timeStamp);
	public boolean deleteUidTasksByType(long uid,int relationType);
	public boolean addUidBehav(long uid,int type,long cid, String info,long date);
	public MicroContactsUserBehavior getUidBehav(long uid, int targetid, long type);
}
