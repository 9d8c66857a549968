/*
 * Delegates exportUserTimelineFromDb unchanged to an injected FeedStorageService.
 * setFeedStorageService must run before the first call, because the field is null until then.
 */
package com.weibo.api.data.status.service.impl;

import com.weibo.api.data.status.service.MemberStatusService;
import com.weibo.api.status.service.FeedStorageService;

public class MemberStatusServiceImpl implements MemberStatusService {
	
	private FeedStorageService feedStorageService;
	
	public void setFeedStorageService(FeedStorageService feedStorageService) {
		this.feedStorageService = feedStorageService;
	}

	@Override
	public long[] exportUserTimelineFromDb(long uid, long since_id, long max_id, int count, long filter) {
		
		return feedStorageService.exportUserTimelineFromDb(uid, since_id, max_id, count, filter);
	}
	
	
}
