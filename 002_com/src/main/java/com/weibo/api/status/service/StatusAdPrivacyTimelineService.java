/*
 * Per-uid AdPrivacyTimelineVector, saved whole or as one si entry with a startId and endId range,
 * updated the same way, read back, and checked for an id.
 */
package com.weibo.api.status.service;

import cn.galvevio.api.data.model.AdPrivacyTimelineVector;

public interface StatusAdPrivacyTimelineService {
	
	boolean save(long uid, AdPrivacyTimelineVector vec);
	
	boolean saveTimeline(long uid, long si, long startId, long endId);
	
	boolean updateTimeline(long uid, long si, long startId, long endId);
	
	AdPrivacyTimelineVector getTimeline(long uid);
	
	boolean InVector(long uid, long id);
}
