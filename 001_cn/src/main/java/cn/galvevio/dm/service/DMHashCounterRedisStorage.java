package cn.galvevio.dm.service;

import cn.galvevio.dm.model.DMUnread;
import cn.galvevio.dm.model.DMUnreadParameter;
import cn.galvevio.dm.model.TotalUnreadType;

import java.util.List;
import java.util.Map;

public interface DMHashCounterRedisStorage {
	Boolean incrByAuto(long mineId, long othersId);
	Boolean resetByAuto(long mineId, long othersId);
	/**
	 * 清楚标准版或灰度版的未读数
	 * @param mineId
	 * @param othersId
	 * @param newVer false-标准版 true-灰度版
	 * @return
	 */
	Boolean resetByAuto(long mineId, long othersId, boolean newVer);
	Boolean resetGroupConversation(long mineId, long gid);
	Boolean resetNormalByAuto(long mineId, long othersId);
	long decrNormalByAuto(long mineId, long othersId, int decrement);
	Boolean resetall(long mineId);
	Boolean resetallNormal(long mineId);

	Integer getTotalUnreadCount(long mineId, boolean md5Encrypted);
	Integer getGroupUnreadWithCount(long mineId, long otherId);
	Integer getUnreadWithCount(long mineId, long othersId);
	Map<String, String> getUnreadWithCount(long mineId);
	Integer getUnreadWithCountNormal(long mineId, long othersId);
	Boolean incrGroupUnreadCount(long mineId, long gid, String msg);
	boolean isAlive();
	Integer getYellowUnreadCount(long mineUid, boolean md5Encrypted);
	Boolean resetYellowUnreadCount(long mineUid, boolean md5Encrypted);

	int[] getTotalAndPushUnreadCount(long mineUid);
	Map<TotalUnreadType, Integer> getAllTotalUnread(long mineUid);
	int[] getTotalAndPushUnreadCount(long mineUid, boolean needStandAlone, boolean needFilter);
	int[] getTotalUnreadCount(long mineUid, boolean needStandAlone, boolean needFilter);
	boolean resetPushUnreadCount(long mineUid, boolean needStandAlone, boolean needFilter);
	DMUnread getTotalAndPushUnreadCount(long authorId, DMUnreadParameter dmUnreadParameter);
	DMUnread getTotalUnreadCount(long authorId, DMUnreadParameter dmUnreadParameter);
	boolean resetPushUnreadCount(long mineUid);

	/**
	 * 私聊未读群聊消息
	 * @param uid
	 * @return
	 */
	Map<Long, Integer> getGroupUnreadWith(long uid);

	Map<Long, Integer> getBatchGroupUnreadWith(long uid, List<Long> others);
	
	void batchIncrGroup(long sender, String msg, long[] gids, boolean groupSetting);

    Boolean resetStandAloneGroupUnreadCount(long uid);

	Integer getStandAloneGroupUnreadCount(long uid);
}
