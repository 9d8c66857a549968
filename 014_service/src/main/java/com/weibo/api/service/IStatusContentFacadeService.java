package com.weibo.api.service;

import cn.galvevio.api.Status;

import com.weibo.api.data.status.model.StatusCount;

import java.util.List;
import java.util.Map;

/**
 * Interface for Facade Layer<br>
 * 微博内容接口.
 */

public interface IStatusContentFacadeService {

	/**
	 * 拉取status.<br>
	 * 
	 * @param mids
	 * @param isRtStatus
	 *            是否带回转发微博
	 * @param isReturnNotShow
	 *            是否返回不可显示微博.
	 */
	public abstract List<Status> getStatusContent(final long[] mids,
			final boolean isRtStatus, boolean isReturnNotShow);

	/**
	 * 拉取status count.
	 * 
	 * @param mids
	 */
	public abstract Map<Long, StatusCount> getStatusCount(final long[] mids);

}
