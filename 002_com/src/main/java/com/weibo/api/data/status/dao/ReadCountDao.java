package com.weibo.api.data.status.dao;

import com.weibo.api.component.count.dao.CountDao;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 阅读数DAO
 */
public interface ReadCountDao extends CountDao {
	/**
	 * 批量获取阅读数
	 * @param sha1 lua脚本的sha1
	 * @param field 计数类型
	 * @param ids  status_id数组
	 * @param threadExecutor 运行的线程池
	 * @return
	 */
	public Map<Long, Integer> reads(String sha1, String field, long[] ids, ThreadPoolExecutor threadExecutor);
}
