/*
 * Maps names, domains and weinum values to user ids, singly as a string or in batches that return
 * string maps. It also reads per-user string data by uid batch, such as types, levels, filters,
 * settings, privacies, tag ids, block words and member info.
 */
package cn.galvevio.api.user.dao;

import cn.galvevio.api.user.model.UserTopStatus;

import java.util.Map;

public interface UserMappingDao {
	public String getUidByName(String name);

	/**
	 * Every batch read here takes a field argument, while the single lookups do not.
	 */
	public Map<String, String> getUidsByNames(String[] names, String field);

	public String getUidByDomain(String domain);

	public Map<String, String> getUidsByDomains(String[] domains, String field);

	public String getUidByWeinum(String weinum);

	public Map<String, String> getUidsByWeinums(String[] weinums, String field);

	public Map<String, String> getUserTypes(long[] uids, String field);

	public Map<String, String> getUserLevels(long[] uids, String field);

	public Map<String, String> getUserFilters(long[] uids, String field);

	public String getWeinum(long uid);

	public Map<String, String> getUserSettings(long[] uids, String field);

	/**
	 * 一次性得到全部的隐私设置数据
	 */
	public Map<String, String> getUserPrivacys(long[] uids, String field);

	public Map<String, String> getUserTagIds(long[] uids, String field);

	/**
	 * 取一批用户的ulevel数据
	 */
	public Map<String, String> getUsersULevels(long[] uids, String field);

	public Map<String, String> getUsersMblockWords(long[] uids, String field);

	public Map<String, String> getUserMemberInfo(long[] uids, String field);

	/**
	 * The only read here that returns a typed model rather than a string.
	 */
	public UserTopStatus getUserTopStatus(long uid);
}
