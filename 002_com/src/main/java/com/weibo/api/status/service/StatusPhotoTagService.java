/*
 * Per-uid tag marks: add or delete a batch, check a batch with an Integer per tag, or check
 * several uids at once.
 */
package com.weibo.api.status.service;

import java.util.Map;

public interface StatusPhotoTagService {

	void deleteTags(long uid, String[] tags);

	void tags(long uid, String[] tags);
	
	Map<String, Integer> isTaged(long uid, String[] tags);
	
	Map<String, Integer> allIsTaged(Map<Long , String[]> tags);
}
