/*
 * Declares paged reads of a user's comments and attitudes, newest-first or oldest-first, each
 * taking uid, page, count, sinceId and maxId and returning a VectorItem.
 */
package com.weibo.api.involvemsg.service;

import cn.galvevio.api.data.model.VectorItem;

public interface CommonInvolveMsgBoxService {

	public VectorItem getCommonCommentsInDesc(long uid, int page, int count,
			long sinceId, long maxId);

	public VectorItem getCommonAttitudesInDesc(long uid, int page, int count,
			long sinceId, long maxId);

	public VectorItem getCommonCommentsInAsc(long uid, int page, int count,
			long sinceId, long maxId);

	public VectorItem getCommonAttitudesInAsc(long uid, int page, int count,
			long sinceId, long maxId);
}
