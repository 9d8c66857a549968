package cn.galvevio.api.data.service;

import java.util.List;

/**
 * Repost storage: cache writes, DB rows, and reverse-id-ordered id lists for paging.
 */
public interface RepostService {
	/**
	 * asyn chooses an asynchronous cache write.
	 */
	public void saveToMc(long rid, long reposterId, boolean asyn);

    public void saveToUserMc(long rid, long mcKey, boolean async);

    /**
     * 添加转发到DB
     * 
     * @param uid
     * @param rid
     * @param reposterId
     * @return
     */
    public boolean saveToDB(long uid, long rid, long reposterId);

    /**
     * 从db删除转发
     * 
     * @param uid
     * @param rid
     * @return
     */
    public boolean deleteFromDB(long uid, long rid);

    /**
     * 获取用户转发微博的微博列表,用于个人中心 id逆序
     */
    public long[] getUserRepostIds(long rid, long userId, long sinceId,
            int offset, int limit);

    /**
     * 在用户的timeline 上获取对于某个mid的转发列表 id逆序
     */
    public long[] getTimelineIds(long uid, long mid, long sinceid, int offset,
            int size);

    /**
     * 批量添加转发
     * @param uid
     * @param mids
     * @param mid
     */
    public List<Long> batchSaveRepostChainDB(long uid, List<Long> mids, long mid);
    
    /**
     * 删除转发
     * @param uid
     * @param midList
     */
    public List<Long> batchDeleteRepostChainDB(long uid, List<Long> midList);
    
    /**
     * 获取所有人（只通翻）的转发 以id逆序 原wb被删除或不可见则不显示其end time>0的转发 用于搜索服务
     */
    public long[] getObjectRepostIds(long mid, long currentUid, long currentSince, int offset, int limit, boolean find_few); 
    
    /** 还原转发
     * @param uid
     * @param rid
     * @param reposterId
     * @return
     */
    public boolean restoreToDB(long uid, long rid, long reposterId);
    
    /**
    * 批量还原转发
    * @param uid
    * @param midList
    * @param status
    */
    public List<Long> batchRestoreRepostChainDB(long uid, List<Long> midList, long status);
}
