package cn.galvevio.api.user.dao;

import java.util.Map;

/**
 * Lookups for object users. Ids come back as strings and batch results as string maps.
 */
public interface ObjectUserMappingDao {
	/**
	 * @param field
	 *            有两个值 otherUserPrivacy => array(otherUserPrivacy) allUserPrivacy => array(themeDefault,farmName)
	 */
	public Map<String, String> getObjectUserPrivacys(long[] uids, String field);

	/**
	 * @param field
	 *            有两个值 otherUserPrivacy => array(otherUserPrivacy) allUserPrivacy => array(themeDefault,farmName)
	 */
	public Map<String, String> getObjectUserSettings(long[] uids, String field);

	/**
	 * 通过名称获取用户UID
	 */
	public String getNidByName(String name);

	/**
	 * 通过名称获取用户UID
	 *
	 * @return Array(name => uid)
	 */
	public Map<String, String> getNidsByNames(String[] names, String field);

	/**
	 * 通过域名获取用户UID
	 *
	 * @return String uid
	 */
	public String getNidByDomain(String domain);

	/**
	 * 通过域名获取用户UID
	 *
	 * @return Array(domain => uid)
	 */
	public Map<String, String> getNidsByDomains(String[] domains, String field);

	/**
	 * @param uids
	 *            用户的ID
	 * @param field
	 *            字段名 type
	 * @return Array (
	 *         |-[type] => 0,
	 *         |-[uid] => 0
	 *         )
	 */
	public Map<String, String> getObjectUserTypes(long[] uids, String field);

	/**
	 * 取用户的等级数据（除了ulevel）
	 *
	 * @return Array 用户ID为key的一个数组
	 */
	public Map<String, String> getObjectUserLevels(long[] uids, String field);

	/**
	 * 取一批用户的ulevel数据
	 */
	public Map<String, String> getObjectUsersULevels(long[] uids, String field);
}
