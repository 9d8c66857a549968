/*
 * Serves user records from a cache of protobuf bytes and falls back to UserDao when an entry is
 * missing. Single, CAS and batch reads all use the key UserConstants.getCacheKey(uid, ".u3"). On a
 * miss they load from the DAO, encode with SinaUserPBUtil.toPB and write the bytes back. Profile
 * writes (updateUserInfo, insertNormal) go only to the DAO. set and deleteMc change only the cache
 * entry. cacheStorage comes from BaseCacheAble, and each read logs its elapsed time through
 * CommonUtil.printTimeLog once it passes a threshold.
 */
package cn.galvevio.api.user.storage.impl;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.data.model.SinaUserPBUtil;
import cn.galvevio.api.user.UserConstants;
import cn.galvevio.api.user.dao.UserDao;
import cn.galvevio.api.user.exception.UserException;
import cn.galvevio.api.user.model.ModifiedWeiboUser;
import cn.galvevio.api.user.model.UserExtSettings;
import cn.galvevio.api.user.model.UserExtra;
import cn.galvevio.api.user.model.UserOther;
import cn.galvevio.api.user.storage.BaseCacheAble;
import cn.galvevio.api.user.util.CommonUtil;
import cn.galvevio.api.user.util.UserPrivacyFactor;
import cn.norvanor.memcached.CasValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

/**
 * 用户存储模块
 */
public class UserStorage extends BaseCacheAble<byte[]> {

	private UserDao userDao;

	/**
	 * 查询用户信息,缓存未命中时从数据库读取并写缓存
	 * 
	 * @param uid
	 * @return
	 */
	public SinaUser getSinaUser(long uid) {
		// Any uid below 10000 returns null at once, without a cache or DAO lookup.
		if (uid < 10000) {
			return null;
		}

		SinaUser rst = null;
		String cacheKey = UserConstants.getCacheKey(uid, ".u3");

		// proto buff 版本
		long start = System.currentTimeMillis();
		byte[] userBytes = null;
		if (cacheStorage != null) {
			userBytes = cacheStorage.get(cacheKey);
		}

		// On a cache hit the bytes are decoded and returned, and the DAO is not consulted.
		if (userBytes != null) {
			rst = SinaUserPBUtil.parseFromPB(userBytes);
		} else if (userDao != null) {
			// daoUser 是10000以下uid为假user
			rst = userDao.getSinaUser(uid);
			if (rst != null) {
				byte[] bytes = SinaUserPBUtil.toPB(rst, true);
				// The write-back passes no expiry, unlike set(SinaUser), which passes
				// CACHE_EXPDATE_5M_DATE.
				cacheStorage.set(cacheKey, bytes);
			}
		}

		// 设置日志阀值500ms
		CommonUtil.printTimeLog(start, 500, "UserStorage.getSinaUser , cost time=", 256);

		return rst;
	}


	public CasValue<SinaUser> getSinaUserCas(long uid) {
		if (uid < 10000) {
			return null;
		}

		CasValue<SinaUser> rst = null;
		String cacheKey = UserConstants.getCacheKey(uid, ".u3");

		// proto buff 版本
		long start = System.currentTimeMillis();
		CasValue<byte[]> userBytes = null;
		if (cacheStorage != null) {
			userBytes = cacheStorage.getCas(cacheKey);
		}

		// A CAS result with a null value counts as a miss, the same as no result at all.
		if (userBytes != null && userBytes.getValue() != null) {
			rst = new CasValue<SinaUser>(SinaUserPBUtil.parseFromPB(userBytes.getValue()), userBytes.getCasUnique());
		} else if (userDao != null) {
			// daoUser 是10000以下uid为假user
			SinaUser su = userDao.getSinaUser(uid);
			if (su != null) {
				byte[] bytes = SinaUserPBUtil.toPB(su, true);
				cacheStorage.set(cacheKey, bytes);

				// After a DAO load the entry is read again to get its CAS token, so the caller can
				// later call set(user, casUniq). If this read returns null, the token stays as the
				// CasValue constructor leaves it.
				userBytes = cacheStorage.getCas(cacheKey);
				rst = new CasValue<SinaUser>(su); 
				if (userBytes != null) {
					rst.setCasUnique(userBytes.getCasUnique());
				}
			}
		}

		// 设置日志阀值500ms
		CommonUtil.printTimeLog(start, 500, "UserStorage.getSinaUserCas , cost time=", 256);

		return rst;
	}


	/**
	 * 根据用户列表查询用户信息
	 * 
	 * @param uids
	 */
	public Map<Long, SinaUser> getSinaUsers(long[] uids) {
		// A null or empty array returns Collections.emptyMap(), which cannot be modified. Unlike
		// getSinaUser, this method does not filter out uids below 10000.
		if (ArrayUtils.isEmpty(uids)) {
			return Collections.emptyMap();
		}

		String[] multiKeys = UserConstants.getCacheMultiKey(uids,
				".u3");
		Map<Long, SinaUser> resultMap = new HashMap<Long, SinaUser>();
		long start = System.currentTimeMillis();

		Map<String, byte[]> values = new HashMap<String, byte[]>();
		if (cacheStorage != null) {
			Map<String, byte[]> tempValues = cacheStorage.getMulti(multiKeys);
			if (tempValues != null) {
				values.putAll(tempValues);
			}
		}

		// return from dao
		if (values.size() < multiKeys.length && userDao != null) {

			long t1 = CommonUtil.printTimeLog(start, 500,
					"UserStorage.getSinaUsers cachemulti-get , cost time=", 256);

			// The keys still needed are the requested keys minus the cache hits, and duplicate
			// uids collapse into one key. For example, with uids {20001, 20002, 20003} and only
			// 20002 cached, two uids go to the DAO.
			Set<String> leftKeys = new HashSet<String>();
			leftKeys.addAll(Arrays.asList(multiKeys));
			leftKeys.removeAll(values.keySet());

			// 需要到数据库中查询的key集合
			long[] leftuids = new long[leftKeys.size()];
			int i = 0;
			for (String leftKey : leftKeys) {
				leftuids[i++] = UserConstants.getIdFromCacheKey(leftKey);
			}
			Map<Long, SinaUser> userMap = userDao.getSinaUsers(leftuids);

			// 设置日志阀值1000ms
			CommonUtil.printTimeLog(t1, 1000,
					"UserStorage.getSinaUsers daoGetMulti , cost time=", 256);

			// Each user loaded from the DAO is added to the result and cached under its own key.
			if (userMap != null) {
				resultMap.putAll(userMap);
				for (Map.Entry<Long, SinaUser> entry : userMap.entrySet()) {
					byte[] bytes = SinaUserPBUtil.toPB(entry.getValue(), true);
					cacheStorage.set(UserConstants.getCacheKey(entry.getKey(),
							".u3"), bytes);
				}
			}

		}
		// fillin values from cache
		for (Map.Entry<String, byte[]> entry : values.entrySet()) {
			// Cached entries that decode to null are skipped, so a uid can be missing from the
			// result even though a cache entry exists for it.
			SinaUser u = SinaUserPBUtil.parseFromPB(entry.getValue());
			if (u == null) {
				continue;
			}
			resultMap.put(UserConstants.getIdFromCacheKey(entry.getKey()), u);
		}

		// 设置日志阀值1000ms
		CommonUtil.printTimeLog(start, 1000,
				"UserStorage.getSinaUsers multi-get, cost time=", 256);
		return resultMap;
	}

	/**
	 * 更新用户信息
	 * 
	 * @param user
	 * @param privacyMap
	 * @throws UserException 
	 */
	public boolean updateUserInfo(ModifiedWeiboUser user,
			Map<UserPrivacyFactor, Integer> privacyMap,
			Map<UserOther.UserOtherField, String> otherMap,
			Map<UserExtra.UserExtraField, String> extraMap,
			Map<UserExtSettings.UserExtSettingsFactor, String> extSettingMap, long uid) throws UserException {
		// Only the DAO is updated here; the cached ".u3" entry keeps its old bytes until set or
		// deleteMc is called.
		return userDao.updateUserInfo(user, privacyMap, otherMap, extraMap,
				extSettingMap, uid);
	}

	/**
	 * 在数据库中插入用户信息
	 * 
	 * @param user
	 * @param privacyMap
	 * @param otherMap
	 */
	public boolean insertNormal(ModifiedWeiboUser user,
			Map<UserPrivacyFactor, Integer> privacyMap,
			Map<UserOther.UserOtherField, String> otherMap,
			Map<UserExtra.UserExtraField, String> extraMap,
			Map<UserExtSettings.UserExtSettingsFactor, String> extSettingMap, long uid) throws UserException {
		return userDao.insertNormal(uid, user, privacyMap, otherMap, extraMap,
				extSettingMap);
	}

	/**
	 * 更新缓存
	 * 
	 * @param user
	 * @return
	 */
	public boolean set(SinaUser user) {
		boolean rs = false;
		if (user == null) {
			return rs;
		}
		/**
		 * proto buff 版本
		 */
		rs = cacheStorage.set(
				UserConstants.getCacheKey(user.id, ".u3"),
				SinaUserPBUtil.toPB(user, true), CACHE_EXPDATE_5M_DATE);

		return rs;
	}

	/**
	 *  更新缓存
	 * @param user
	 * @param casUniq
	 * @return
	 */
	public boolean set(SinaUser user, long casUniq) {
		boolean rs = false;
		if (user == null) {
			return rs;
		}
		
		CasValue<byte[]> value = new CasValue<byte[]>(SinaUserPBUtil.toPB(user, true));
		
		// A casUniq of 0 means "no token" and is left unset; cas then writes the value with a
		// plain set. With a token the write is refused when the entry changed since it was read.
		if (casUniq != 0) {
			value.setCasUnique(casUniq);
		}
		
		// The result is false when the CAS write is refused.
		rs = cacheStorage.cas(
				UserConstants.getCacheKey(user.id, ".u3"),
				value, CACHE_EXPDATE_5M_DATE);

		return rs;
	}
	
	/**
	 * 删除缓存中用户信息
	 * 
	 * @param uid
	 * @return
	 */
	public boolean deleteMc(long uid) {
		// Removes the same ".u3" entry that the read methods fill.
		return this.delete(UserConstants.getCacheKey(uid,
				".u3"));
	}

	@Override
	public boolean delete(String key) {
		return cacheStorage.delete(key);
	}

	/**
	 * 设置用户存储对象
	 * 
	 * @param userDao
	 *            the userDao to set
	 */
	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}

	/**
	 * 获取用户存储对象
	 * 
	 * @return the userDao
	 */
	public UserDao getUserDao() {
		return userDao;
	}

}
