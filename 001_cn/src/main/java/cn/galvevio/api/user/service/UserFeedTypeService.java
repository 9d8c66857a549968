/*
 * Reads and stores a per-user integer feed type, keyed by uid string.
 */
package cn.galvevio.api.user.service;

public interface UserFeedTypeService {
	public int getUserFeedType(String uid);

	public boolean setUserFeedType(String uid, int feed_type);
}
