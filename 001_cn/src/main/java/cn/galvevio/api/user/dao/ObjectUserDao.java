/*
 * Declares storage for object users. One record is created or updated together with its privacy
 * values, other fields, extras and extended settings. Users are read singly or in uid batches, in
 * several shapes. A uid can also be linked to objects it manages.
 */
package cn.galvevio.api.user.dao;

import cn.galvevio.api.ObjectSinaUser;
import cn.galvevio.api.user.exception.UserException;
import cn.galvevio.api.user.model.ModifiedObjectUser;
import cn.galvevio.api.user.model.OUserExt;
import cn.galvevio.api.user.model.OUserExtSettings;
import cn.galvevio.api.user.model.OUserExtra;
import cn.galvevio.api.user.model.OUserOther;
import cn.galvevio.api.user.model.ObjectUser;
import cn.galvevio.api.user.util.UserPrivacyFactor;

import java.util.List;
import java.util.Map;

public interface ObjectUserDao {
	/**
	 * Each map carries one group of values keyed by its own field or factor enum.
	 * updateObjectUserInfo takes the same five groups with the uid moved to the end, and both may
	 * throw UserException.
	 */
	public boolean insertObjectNormal(long uid, ModifiedObjectUser suser,
			Map<UserPrivacyFactor, Integer> privacys,
			Map<OUserOther.OUserOtherField, String> otherExtras,
			Map<OUserExtra.OUserExtraField, String> extras,
			Map<OUserExtSettings.OUserExtSettingsFactor, String> settings) throws UserException;

	public boolean updateObjectUserInfo(ModifiedObjectUser suser, Map<UserPrivacyFactor, Integer> privacys,
			Map<OUserOther.OUserOtherField, String> otherExtras,
			Map<OUserExtra.OUserExtraField, String> extras,
			Map<OUserExtSettings.OUserExtSettingsFactor, String> settings, long uid) throws UserException;

	public Map<Long, ObjectSinaUser> getObjectSinaUsers(long[] uids);

	/**
	 * Batch read grouped under String keys, with the simple flag passed through.
	 */
	public Map<String, List<ObjectSinaUser>> getObjectUsers(long uids[], boolean simple);

	public ObjectUser getObjectUser(long uid, boolean isLogin);

	public ObjectSinaUser getObjectSinaUser(long uid);

	public OUserExt getOUserExt(long uid);

	/**
	 * Records a link from uid to objectId together with screenUid; getObjectByUid and
	 * deleteObjectManager work on the same link.
	 */
	boolean insertObjectManager(long uid, long objectId, long screenUid);

	List<Long> getObjectByUid(long uid);

	boolean deleteObjectManager(long uid, long objectId);
}
