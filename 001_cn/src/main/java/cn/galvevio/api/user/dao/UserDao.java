/*
 * Declares reads of a user as UserExt, SinaUser or WeiboUser, singly or by a batch of uids. It
 * also declares writes that insert or update a user record together with privacy, other, extra and
 * extended-setting values.
 */
package cn.galvevio.api.user.dao;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.user.exception.UserException;
import cn.galvevio.api.user.model.ModifiedWeiboUser;
import cn.galvevio.api.user.model.UserExt;
import cn.galvevio.api.user.model.UserExtSettings;
import cn.galvevio.api.user.model.UserExtra;
import cn.galvevio.api.user.model.UserOther;
import cn.galvevio.api.user.model.WeiboUser;
import cn.galvevio.api.user.util.UserPrivacyFactor;

import java.util.List;
import java.util.Map;

public interface UserDao {
	public UserExt getUserExt(long uid);

	public SinaUser getSinaUser(long uid);

	/**
	 * The simple flag is passed through to the store, and the batch getWeiboUsers takes it too.
	 */
	public WeiboUser getWeiboUser(long uid, boolean simple);

	/**
	 *
	 * @return 用户ID为key的一个数组
	 */
	public Map<Long, SinaUser> getSinaUsers(long[] uids);

	/**
	 *
	 * @return 用户ID为key的一个数组
	 */
	public Map<String, List<SinaUser>> getWeiboUsers(long[] uids, boolean simple);

	/**
	 * Each map holds one group of values keyed by its enum field or factor. updateUserInfo takes
	 * the same groups with the uid moved to the end, and both may throw UserException.
	 */
	public boolean insertNormal(long uid, ModifiedWeiboUser suser,
			Map<UserPrivacyFactor, Integer> privacys,
			Map<UserOther.UserOtherField, String> otherExtras,
			Map<UserExtra.UserExtraField, String> extras,
			Map<UserExtSettings.UserExtSettingsFactor, String> settings) throws UserException;

	public boolean updateUserInfo(ModifiedWeiboUser suser,
			Map<UserPrivacyFactor, Integer> privacys,
			Map<UserOther.UserOtherField, String> otherExtras,
			Map<UserExtra.UserExtraField, String> extras,
			Map<UserExtSettings.UserExtSettingsFactor, String> settings, long uid) throws UserException;
}
