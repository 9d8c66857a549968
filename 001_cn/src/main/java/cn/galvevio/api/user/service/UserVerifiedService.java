package cn.galvevio.api.user.service;

import java.util.List;

/**
 * Sets, removes and queries verified types, career identities and nickname change limits for
 * users.
 */
public interface UserVerifiedService {

	/**
	 * Stores the verified type and level together, so the level cannot be set on its own.
	 */
	public boolean setVerifiedType(long uid, int verifiedType, int verified_level);
	/**
	 * Clears the verified type for the uid; the result reports success.
	 */
	public boolean removeVerifiedType(long uid);
	/**
	 * Returns the results as a list of strings rather than a map, so callers must parse each entry
	 * to find its uid.
	 */
	public List<String> getVerifiedType(long[] uids);
	/**
	 * Same as getVerifiedType, but each entry also carries the verified level.
	 */
	public List<String> getVerifiedTypeAndLevel(long[] uids);
	/**
	 * Returns a subset of the given uids filtered on verification status; the input array is left
	 * as passed.
	 */
	public long[] trimBuleVerifiedUser(long[] uids);
	/**
	 * Filters the uids against any of several verified types; the single-type overload below takes
	 * one type.
	 */
	public long[] trimVerifiedUser(long[] uids, int[] types);
	public long[] trimVerifiedUser(long[] uids, int type);
	/**
	 * Rebuilds the bloom filter used for verified type checks; a bloom filter can report false
	 * positives but never false negatives.
	 */
	public boolean buildBloomFilter();
	
	
	/**
	 * 设置认证用户的职业身份id
	 * @param uid
	 * @param verifiedCareerType 
	 * @return
	 */
	public boolean setVerifiedUserCareer(long uid, int verifiedCareerType);
	/**
	 * 取消认证用户的职业身份
	 * @param uid
	 * @return
	 */
	public boolean removeVerifiedUserCareer(long uid);
	/**
	 * 根据uids查询认证用户的职业身份信息
	 * @param uids
	 * @return
	 */
	public List<String> getVerifiedUsersCareer(long[] uids);
	/**
	 * 更新最近修改昵称信息
	 * @param uid
	 */
	public void updateNickChangeInfo(long uid);
		/**
	 * 获取用户是否能修改昵称
	 * @param uid
	 * @param openStatus
	 * @return
	 */
	public int checkNickChangedOpen(long uid, boolean openStatus);
	
	
}
