package cn.galvevio.api.data.service;

/**
 * Caches a per-uid JSON map of target uid to relation flag for mutual or special follow checks.
 */
public interface FriendShipCheckService {
	/**
	 * 缓存 相互关注/特别关注是否存在关系
	 * 
	 * @param uid
	 * @param info 例如{"<uid>":0,"<uid>":1}
	 * @return
	 */
	public boolean set(long uid,String info);
	
	/**
     * 获得 关系 k:用户uid offset 0:关系1:positive,negative or non-exist
     * 
     * @param uid 
     * @return 返回 例如{"<uid>":0,"<uid>":1}
     */
	public String get(long uid);
}
