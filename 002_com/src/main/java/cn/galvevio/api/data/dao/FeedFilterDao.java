package cn.galvevio.api.data.dao;

import java.util.Date;

/**
 * Filters are keyed by uid, type and object id; the shown implementation routes every call to a
 * shard chosen from the uid alone.
 */
public interface FeedFilterDao {

	/**
	 * 获取用户的过滤列表，[0]为微博id，[1]为应用id
	 * 
	 * @param uid
	 * @return
	 */
	long[][] getFeedFilterVector(long uid);
	
	/**
	 * 查询过滤项的创建时间
	 * @param uid
	 * @param type
	 * @param objId
	 * @return
	 */
	Date getFeedFilterCtime(long uid,short type,long objId);

	/**
	 * 添加过滤
	 * 
	 * @param uid
	 * @param type
	 * @param objId
	 * @param ctime
	 * @return
	 */
	boolean insertFeedFilter(long uid,short type, long objId, Date ctime);

	/**
	 * 删除过滤id
	 * 
	 * @param uid
	 * @param type
	 * @param objId
	 * @return
	 */
	boolean deleteFeedFilter(long uid,short type, long objId);
	/**
	 * 删除类型
	 * @param uid
	 * @param type
	 * @return
	 */
	boolean deleteFeedFilter(long uid,short type);

}
