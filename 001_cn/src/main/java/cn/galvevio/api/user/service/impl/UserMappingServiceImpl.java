/*
 * Resolves names, domains, weinums and login names to uids and reads user attributes in batch,
 * passing most calls straight to the injected storages. Screen names go through unick before
 * lookup so they match how the mappings were written. Login names skip the storage lookup methods
 * and go to its cache template under the .ln2u suffix. Where a raw value needs converting
 * (verified types, settings, tags, filter words), each entry is converted on its own, and one that
 * is missing or fails is left out rather than failing the batch. Single-value methods wrap their
 * batch counterparts or the storage's single lookups.
 */
package cn.galvevio.api.user.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.SimTraConvertUtil;
import cn.galvevio.api.members.model.UserTypeRank;
import cn.galvevio.api.user.UserConstants;
import cn.galvevio.api.user.model.OUserExtSettings;
import cn.galvevio.api.user.model.Tag;
import cn.galvevio.api.user.model.UserExtSettings;
import cn.galvevio.api.user.model.UserTopStatus;
import cn.galvevio.api.user.service.UserMappingService;
import cn.galvevio.api.user.service.UserVerifiedService;
import cn.galvevio.api.user.storage.impl.ObjectUserMappingStorage;
import cn.galvevio.api.user.storage.impl.TagStorage;
import cn.galvevio.api.user.storage.impl.UserMappingStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 用户映射关系服务：昵称、域名、微号、登录名到uid的映射，以及用户属性的批量读取。
 * 用户的映射关系由 UserMappingStorage（缓存 + user_idx/用户分表）提供，对象用户由 ObjectUserMappingStorage 提供，
 * 标签内容由 TagStorage 提供，认证类型由 UserVerifiedService 提供。
 */
public class UserMappingServiceImpl implements UserMappingService {

	/** 登录名到uid映射的缓存key后缀 */
	private static final String LOGIN_NAME_UID_SUFFIX = ".ln2u";

	/**
	 * Also provides the cache template that the login-name methods read and write directly.
	 */
	private UserMappingStorage userMappingStorage;
	private ObjectUserMappingStorage objectUserMappingStorage;
	private TagStorage tagStorage;
	private UserVerifiedService userVerifiedService;

	@Override
	public long getUidByName(String screenName) {
		return userMappingStorage.getUidByName(unick(screenName));
	}

	/**
	 * 昵称按unick（繁体转简体、小写）查和缓存，如同UserMappingStorage.setNickUidMapping写的映射；
	 * 结果按unick（UserServiceImpl读）和传入的昵称（SinaUserMappingServiceProxy读）各放一份
	 */
	@Override
	public Map<String, Long> getUidsByNames(String[] screenNames) {
		// Example: "Abc" is looked up as "abc" when the conversion leaves it unchanged, and a hit
		// is stored under both "abc" and "Abc"; names with no hit are absent from the result.
		String[] unicks = new String[screenNames.length];
		for (int i = 0; i < screenNames.length; i++) {
			unicks[i] = unick(screenNames[i]);
		}
		Map<String, Long> rstmap = userMappingStorage.getUidsByNames(unicks);
		for (int i = 0; i < screenNames.length; i++) {
			// The map returned by storage gains the caller's spellings in place; two inputs that
			// normalise to the same unick both receive its uid.
			if (rstmap.containsKey(unicks[i])) {
				rstmap.put(screenNames[i], rstmap.get(unicks[i]));
			}
		}
		return rstmap;
	}

	/**
	 * 昵称的unick：繁体转简体、小写，如同UserMappingStorage写映射时的key
	 */
	private static String unick(String screenName) {
		return StringUtils.lowerCase(SimTraConvertUtil.conver(screenName, SimTraConvertUtil.TargetType.simplify));
	}

	@Override
	public long getUidByDomain(String domain) {
		return userMappingStorage.getUidByDomain(domain);
	}

	@Override
	public Map<String, Long> getUidsByDomains(String[] domains) {
		return userMappingStorage.getUidsByDomains(domains);
	}

	@Override
	public long getUidByWeinum(String weinum) {
		return userMappingStorage.getUidByWeinum(weinum);
	}

	@Override
	public Map<String, Long> getUidsByWeinums(String[] weinums) {
		return userMappingStorage.getUidsByWeinums(weinums);
	}

	/**
	 * 参数为微号或域名：先按微号查，查不到再按域名查
	 */
	@Override
	public long getUidByWeinumAndDomain(String weinumAndDomain) {
		// Only a positive uid counts as found; 0 or a negative value falls through to the domain
		// lookup.
		long uid = getUidByWeinum(weinumAndDomain);
		return uid > 0 ? uid : getUidByDomain(weinumAndDomain);
	}

	/**
	 * 参数为微号或昵称：先按微号查，查不到再按昵称查
	 */
	@Override
	public long getUidByWeinumAndName(String weinumAndNick) {
		long uid = getUidByWeinum(weinumAndNick);
		return uid > 0 ? uid : getUidByName(weinumAndNick);
	}

	@Override
	public String getUserWeiNum(long uid) {
		return userMappingStorage.getUserWeiNum(uid);
	}

	@Override
	public Map<Long, Integer> getUserTypes(List<Long> uids) {
		return userMappingStorage.getUserTypes(toArray(uids));
	}

	@Override
	public Map<Long, Integer> getUserLevels(List<Long> uids) {
		return userMappingStorage.getUserLevels(toArray(uids));
	}

	@Override
	public Map<Long, Integer> getUserVerifiedTypes(long[] uids) {
		// Null or empty input returns an immutable empty map.
		if (ArrayUtils.isEmpty(uids)) {
			return Collections.emptyMap();
		}
		List<String> types = userVerifiedService.getVerifiedType(uids);
		Map<Long, Integer> rstmap = new HashMap<Long, Integer>();
		// Verified types are matched to uids by position, and the loop stops at the shorter of the
		// two. Null entries are skipped, and non-numeric ones become 0 through NumberUtils.toInt.
		// Example: uids [1,2,3] with types ["3", null, "-1"] give {1=3, 3=-1}.
		for (int i = 0; i < uids.length && i < types.size(); i++) {
			if (types.get(i) != null) {
				rstmap.put(uids[i], NumberUtils.toInt(types.get(i)));
			}
		}
		return rstmap;
	}

	@Override
	public Map<Long, Boolean> getUsersIsVerified(long[] uids) {
		Map<Long, Integer> types = getUserVerifiedTypes(uids);
		Map<Long, Boolean> rstmap = new HashMap<Long, Boolean>();
		for (long uid : uids) {
			Integer type = types.get(uid);
			// A type of 0 or more counts as verified; -1, -2 and uids with no type map to false,
			// and every input uid gets an entry.
			rstmap.put(uid, type != null && type >= 0);
		}
		return rstmap;
	}

	@Override
	public Map<Long, Integer> getOnlineStatus(long[] uids) {
		return userMappingStorage.getOnlineStatusByUids(uids);
	}

	@Override
	public Map<Long, UserExtSettings> getUserExtSettings(long[] uids) {
		Map<Long, String> values = userMappingStorage.getUserExtSettings(uids);
		Map<Long, UserExtSettings> rstmap = new HashMap<Long, UserExtSettings>();
		for (Map.Entry<Long, String> e : values.entrySet()) {
			// A settings string the constructor rejects is logged and left out, so one bad user
			// does not fail the whole batch.
			try {
				rstmap.put(e.getKey(), new UserExtSettings(e.getValue()));
			} catch (Exception ex) {
				ApiLogger.warn("UserMappingServiceImpl.getUserExtSettings bad settings, uid=" + e.getKey() + ", settings=" + e.getValue());
			}
		}
		return rstmap;
	}

	@Override
	public Map<Long, Long> getUserFilters(long[] uids) {
		return userMappingStorage.getUserFilters(uids);
	}

	@Override
	public Map<Long, Long> getUserPrivacy(long[] uids) {
		return userMappingStorage.getUserPrivacys(uids);
	}

	/**
	 * 用户的标签id取自用户信息，标签内容取自标签库；标签按用户设置的顺序返回，没有标签的用户不在结果中
	 */
	@Override
	public Map<Long, List<Tag>> getUsersTags(long[] uids) {
		Map<Long, long[]> tagIds = userMappingStorage.getUserTagIds(uids);
		// Tag ids of 0 or below are ignored, and ids shared by several users are fetched once in a
		// single storage call.
		Set<Long> allIds = new HashSet<Long>();
		for (long[] ids : tagIds.values()) {
			for (long id : ids) {
				if (id > 0) {
					allIds.add(id);
				}
			}
		}
		Map<Long, List<Tag>> rstmap = new HashMap<Long, List<Tag>>();
		// If no user has a positive tag id, the result is empty even for users the storage
		// returned.
		if (allIds.isEmpty()) {
			return rstmap;
		}
		Map<Long, Tag> tags = tagStorage.getMultiByIds(ArrayUtils.toPrimitive(allIds.toArray(new Long[allIds.size()])));
		for (Map.Entry<Long, long[]> e : tagIds.entrySet()) {
			List<Tag> list = new ArrayList<Tag>();
			// Example: a user with ids [5, 0, 7] where tag 7 is not found gets [tag 5]. A user
			// whose tags are all missing gets an empty list rather than a missing entry.
			for (long id : e.getValue()) {
				Tag tag = tags.get(id);
				if (tag != null) {
					list.add(tag);
				}
			}
			rstmap.put(e.getKey(), list);
		}
		return rstmap;
	}

	@Override
	public Map<Long, Long> getUsersULevels(List<Long> uids) {
		return userMappingStorage.getUserULevels(toArray(uids));
	}

	@Override
	public Map<String, Long> getUidsByLoginNames(String[] loginNames) {
		if (ArrayUtils.isEmpty(loginNames)) {
			return Collections.emptyMap();
		}
		Map<String, String> values = userMappingStorage.getMcMappingTemplate().getMulti(
				UserConstants.getCacheMultiKey(loginNames, LOGIN_NAME_UID_SUFFIX));
		Map<String, Long> rstmap = new HashMap<String, Long>();
		for (String loginName : loginNames) {
			// Missing keys and non-numeric values parse to 0 and are left out. Every name is left
			// out when the cache returns no map.
			long uid = values == null ? 0 : NumberUtils.toLong(values.get(UserConstants.getCacheKey(loginName, LOGIN_NAME_UID_SUFFIX)));
			if (uid > 0) {
				rstmap.put(loginName, uid);
			}
		}
		return rstmap;
	}

	@Override
	public List<Tag> getUserTags(long uid) {
		// Wraps the batch call and turns a missing entry into a new empty list.
		List<Tag> tags = getUsersTags(new long[] { uid }).get(uid);
		return tags == null ? new ArrayList<Tag>() : tags;
	}

	@Override
	public boolean setLoginName2Uid2Cache(String loginName, long uid) {
		// Blank names and non-positive uids are refused without touching the cache; otherwise the
		// cache's own result is returned.
		if (StringUtils.isBlank(loginName) || uid <= 0) {
			return false;
		}
		return userMappingStorage.getMcMappingTemplate().set(UserConstants.getCacheKey(loginName, LOGIN_NAME_UID_SUFFIX),
				String.valueOf(uid));
	}

	/**
	 * 会员的屏蔽词：每个用户一行，逗号分隔的屏蔽词（不含末尾的过期标记 expire:xxxxxxxxxx）
	 */
	@Override
	public Map<Long, String[][]> getMembersFilterWords(long[] uids) {
		Map<Long, String> values = userMappingStorage.getUsersMblockWords(uids);
		Map<Long, String[][]> rstmap = new HashMap<Long, String[][]>();
		for (Map.Entry<Long, String> e : values.entrySet()) {
			List<String> words = new ArrayList<String>();
			// Empty tokens and tokens starting with "expire:" are dropped, so "a,,b,expire:…"
			// becomes [["a", "b"]]; each user's words sit in the single row of the two-dimensional
			// array.
			for (String word : e.getValue().split(",")) {
				if (StringUtils.isNotBlank(word) && !word.startsWith("expire:")) {
					words.add(word);
				}
			}
			rstmap.put(e.getKey(), new String[][] { words.toArray(new String[words.size()]) });
		}
		return rstmap;
	}

	@Override
	public Map<Long, UserTypeRank> getUsersMemberInfo(long[] uids) {
		return userMappingStorage.getUsersMemberInfo(uids);
	}

	@Override
	public UserTopStatus getUserTopStatus(long uid) {
		return userMappingStorage.getUserTopStatus(uid);
	}

	/**
	 * 与 UserVerifiedService.setVerifiedType 接受的认证类型范围一致：-2 到 7
	 */
	@Override
	public boolean isValidVerifyType(long verifiedType) {
		// Both ends are inclusive: -2 and 7 are valid, -3 and 8 are not.
		return verifiedType >= -2 && verifiedType <= 7;
	}

	/**
	 * category 为 UserMappingStorage.MappingType 的名称，清除该映射在缓存中的值
	 */
	@Override
	public boolean clearCache(long uid, String category) {
		return clearCache(String.valueOf(uid), category);
	}

	/**
	 * idsStr 为逗号分隔的映射键（uid、昵称、域名或微号），全部清除成功时返回true
	 */
	@Override
	public boolean clearCache(String idsStr, String category) {
		UserMappingStorage.MappingType type = UserMappingStorage.MappingType.getEnumByName(category);
		// An unknown category name or a blank id list returns false before any clearing.
		if (type == null || StringUtils.isBlank(idsStr)) {
			return false;
		}
		boolean rst = true;
		for (String id : idsStr.split(",")) {
			if (StringUtils.isNotBlank(id)) {
				// &= keeps clearing the remaining ids after one fails while still remembering the
				// failure. Ids are trimmed and blank ones skipped, so "1, 2,,3" clears "1", "2"
				// and "3".
				rst &= type.clearValue(id.trim(), userMappingStorage);
			}
		}
		return rst;
	}

	@Override
	public long getOidByDomain(String domain) {
		return objectUserMappingStorage.getNidByDomain(domain);
	}

	@Override
	public Map<Long, Long> getObjectUserPrivacy(long[] objectUids) {
		return objectUserMappingStorage.getObjectUserPrivacys(objectUids);
	}

	@Override
	public Map<Long, OUserExtSettings> getObjectUserExtSettings(long[] objectUids) {
		Map<Long, String> values = objectUserMappingStorage.getObjectUserExtSettings(objectUids);
		Map<Long, OUserExtSettings> rstmap = new HashMap<Long, OUserExtSettings>();
		for (Map.Entry<Long, String> e : values.entrySet()) {
			try {
				// Same per-entry handling as getUserExtSettings: an unparseable value is logged
				// with its id and skipped.
				rstmap.put(e.getKey(), new OUserExtSettings(e.getValue()));
			} catch (Exception ex) {
				ApiLogger.warn("UserMappingServiceImpl.getObjectUserExtSettings bad settings, nid=" + e.getKey() + ", settings=" + e.getValue());
			}
		}
		return rstmap;
	}

	/**
	 * 登录名的映射来自登录系统写入的缓存（setLoginName2Uid2Cache），没有时返回0
	 */
	@Override
	public long getUidByLoginNameByILogin(String loginName) {
		Long uid = getUidsByLoginNames(new String[] { loginName }).get(loginName);
		return uid == null ? 0 : uid;
	}

	@Override
	public long getOidByNick(String nick) {
		return objectUserMappingStorage.getNidByName(nick);
	}

	@Override
	public Map<String, Long> getUidsByLoginNamesByILogin(String[] loginNames) {
		return getUidsByLoginNames(loginNames);
	}

	private static long[] toArray(List<Long> uids) {
		// A null list is passed on as null, leaving the storage to decide what that means.
		return uids == null ? null : ArrayUtils.toPrimitive(uids.toArray(new Long[uids.size()]));
	}

	/**
	 * The four setters inject the collaborators and must be called before any method that uses
	 * them.
	 */
	public void setUserMappingStorage(UserMappingStorage userMappingStorage) {
		this.userMappingStorage = userMappingStorage;
	}

	public void setObjectUserMappingStorage(ObjectUserMappingStorage objectUserMappingStorage) {
		this.objectUserMappingStorage = objectUserMappingStorage;
	}

	public void setTagStorage(TagStorage tagStorage) {
		this.tagStorage = tagStorage;
	}

	public void setUserVerifiedService(UserVerifiedService userVerifiedService) {
		this.userVerifiedService = userVerifiedService;
	}
}
