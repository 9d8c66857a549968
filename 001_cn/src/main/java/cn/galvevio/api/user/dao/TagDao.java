package cn.galvevio.api.user.dao;

import cn.galvevio.api.user.model.Tag;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface TagDao {
	/**
	 * Values accepted as the type argument of getUserAuthTagBlackList and addBlackAuthTag.
	 */
	static final int USER_AUTHTAG_NAME_BLACK_TYPE = 0;
	static final int USER_AUTHTAG_GROUP_BLACK_TYPE = 1;

	Tag getTagByContent(String content);

	boolean addTag(Tag tag);

	/**
	 * Weight here is an int, while user auth tags take a float weight.
	 */
	boolean modifyTagWeight(long tid, int weight);

	boolean updateTagFlag(long tid, int flag);

	Tag getTagById(long tid);

	/**
	 * Result is keyed by tag id.
	 */
	Map<Long, Tag> getTagMulti(long[] tagids);

	List<Tag> getRmdTag();

	/**
	 * Add a record in db. Please verify valid uid outside.
	 *
	 * @param type
	 *            target type, "mblog" or "card"
	 */
	boolean addUserAuthTag(long uid, String usertag, float weight, String type);

	/**
	 * Takes the same arguments as addUserAuthTag, so the target type must match the stored record.
	 */
	boolean updateUserAuthTag(long uid, String usertag, float weight, String type);

	/**
	 * @return Map[tag => weight]
	 */
	Map<String, Float> getUserAuthTag(long uid);

	/**
	 * Without usertag, every auth tag of the user is removed.
	 */
	boolean deleteUserAuthTag(long uid);

	boolean deleteUserAuthTag(long uid, String usertag);

	/**
	 * Get black list with internal cache. Be careful when using this method, result may be null.
	 *
	 * @param type
	 *            USER_AUTHTAG_NAME_BLACK_TYPE or USER_AUTHTAG_GROUP_BLACK_TYPE
	 */
	Set<String> getUserAuthTagBlackList(int type);

	boolean addBlackAuthTag(String tag, int type);

	/**
	 * Deletes by tag string only, with no type, unlike addBlackAuthTag.
	 */
	boolean deleteBlackAuthTag(String str);
}
