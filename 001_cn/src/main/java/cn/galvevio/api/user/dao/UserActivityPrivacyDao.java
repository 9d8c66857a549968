/*
 * Stores privacy values per user, app and string key. They can be read one at a time, by a list of
 * keys, or for one key across many uids.
 */
package cn.galvevio.api.user.dao;

import cn.galvevio.api.user.model.UserActivityPrivacy;

import java.util.List;
import java.util.Map;

public interface UserActivityPrivacyDao {
	public UserActivityPrivacy getActivityPrivacy(long uid, long activityId, String key);

	public List<UserActivityPrivacy> getActivityPrivacyBatchByAppkey(long uid, long appId, List<String> keys);

	public boolean setActivityPrivacy(long uid, long appkey, String key, UserActivityPrivacy privacy);

	public boolean setActivityPrivacyBatch(long uid, String[] keys, List<UserActivityPrivacy> privacies);

	/**
	 * Returns one string value per uid for a single app and key.
	 */
	public Map<Long, String> getPrivacyBatchByUids(long[] uids, long appId, String key);
}
