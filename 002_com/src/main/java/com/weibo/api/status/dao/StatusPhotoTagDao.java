/*
 * Sets, clears and checks tag flags on the pictures of a status, either for one mid or for many
 * mids at once.
 */
package com.weibo.api.status.dao;

import java.util.Map;

public interface StatusPhotoTagDao {

	public void rmTags(long mid,String[] picids);
	
	public void tags(long mid,String[] picids);
	
	public Map<String,Integer> isTaged(long mid,String[] picids);
	
	public Map<String, Integer> allIsTaged(Map<Long, String[]> midPicids);

}
