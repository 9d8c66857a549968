package cn.galvevio.dm.service;

import cn.galvevio.dm.model.TotalUnreadType;

import java.util.List;
import java.util.Map;

public interface DMUnreadHashCounterService {
	
	public boolean incrUnreadCount(long authorId, long friendId);
	
	public Map<Long, Integer> getGroupUnreadWith(long uid);

	public Map<TotalUnreadType, Integer> getAllGroupTotalUnread(long uid);

	public int getGroupUnreadWithCount(long uid, long gid);

	int getUnreadWithCount(long uid,long othersId);
	
	int getUnreadWithCount(long uid,long othersId, boolean incrOrder);
	
	Map<Long, Integer> getBatchGroupUnreadWith(long uid, List<Long> others);
	
	Map<Long,Integer> getUnreadWithCount(long uid);

	public Map<Long, Integer> getGroupUnreadWithCount(long uid, long[] ids);

	public Map<Long, Integer> getUnreadWithCount(long uid, long[] gids);

	Map<Long, Integer> getUnreadWithCount(long uid, long[] others, boolean md5Ecrypted);

	boolean resetUnreadCount(long authorId, long friendId);

	boolean resetGroupUnreadCount(long uid, long gid);
	
	boolean resetUnreadCount(long authorId, long friendId, boolean incrOrder);
	
	long decrUnreadCount(long authorId, long friendId);
	
	boolean resetDmUnreadTotalCount(long uid, boolean isUniqueNumber) ;
	int getTotalUnreadCount(long uid,boolean isUniqueNumber);
	
	boolean incrGroupUnreadCount(long sender, long gid, String msg);

    public int getPushUnreadCount(long mineUid, boolean md5Encrypted);

    public int getStandAloneGroupUnreadCount(long mineUid);

    public boolean resetStandAloneGroupUnreadCount(long mineUid);

    public boolean resetPushUnreadCount(long mineUid, boolean md5Encrypted);

	public int[] getTotalAndPushUnreadCount(long mineUid);

	void batchIncrGroup(long sender, String msg, long[] gids);
}
