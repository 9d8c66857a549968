/*
 * Resolves user mappings from a cache first and from DAOs on a miss: nickname or domain to node
 * id, and node id to type, level, privacy, ext settings and ulevels. Single lookups read one cache
 * key and fall back to objectUserMappingDao. Batch getters build suffixed keys and call getMulti,
 * which sends only the uncached keys to getMultiFromDb by MappingType, writes the hits back to the
 * cache and returns a map keyed by cache key; each getter then maps entries back to its input
 * values. Getters work when cacheStorage is null, but the set*Mapping methods and MappingType
 * helpers dereference it directly.
 */
package cn.galvevio.api.user.storage.impl;

import cn.galvevio.api.commons.util.SimTraConvertUtil;
import cn.galvevio.api.user.UserConstants;
import cn.galvevio.api.user.dao.ObjectUserDao;
import cn.galvevio.api.user.dao.ObjectUserMappingDao;
import cn.galvevio.api.user.model.OUserExt;
import cn.galvevio.api.user.storage.BaseCacheAble;
import cn.galvevio.api.user.util.CommonUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 用户相关的key-value映射存储
 * 先查缓存，miss后请求dao
 */
public class ObjectUserMappingStorage extends BaseCacheAble<String> {

	/**
	 * Used only by getOUserExt, which has no cache layer.
	 */
	private ObjectUserDao objectUserDao;

	/**
	 * Consulted only on cache misses; when null, lookups return only what the cache holds, or 0
	 * for single lookups.
	 */
	private ObjectUserMappingDao objectUserMappingDao;

	public ObjectUserDao getObjectUserDao() {
		return objectUserDao;
	}

	public void setObjectUserDao(ObjectUserDao objectUserDao) {
		this.objectUserDao = objectUserDao;
	}

	public ObjectUserMappingDao getObjectUserMappingDao() {
		return objectUserMappingDao;
	}

	public void setObjectUserMappingDao(ObjectUserMappingDao objectUserMappingDao) {
		this.objectUserMappingDao = objectUserMappingDao;
	}

	/**
	 * 通过昵称获取id
	 */
	public long getNidByName(String screenName) {
		long rst = 0l;
		if (StringUtils.isBlank(screenName))
			return rst;
		String cacheKey = UserConstants.getCacheKey(screenName, ".omnn");
		long start = System.currentTimeMillis();
		String uidStr = null;
		if (cacheStorage != null)
			uidStr = cacheStorage.get(cacheKey);
		// Any cached string is accepted as is: an unparsable value makes NumberUtils.toLong return
		// 0, and the DAO is not asked again.
		if (uidStr != null) {
			rst = NumberUtils.toLong(uidStr);
		} else if (objectUserMappingDao != null) {
			uidStr = objectUserMappingDao.getNidByName(screenName);
			rst = NumberUtils.toLong(uidStr);
			// A zero id, from a missing or unparsable DAO value, is not cached, so every later
			// lookup for that name goes to the DAO again. The write is skipped when no
			// cacheStorage is configured.
			if (rst != 0 && cacheStorage != null)
				cacheStorage.set(cacheKey, uidStr);
		}
		// Passes 500 as the threshold argument, the same as the domain lookup; the batch path
		// passes 500 for the cache step and 1000 for the DAO step.
		CommonUtil.printTimeLog(start, 500l, "ObjectUserMappingStorage.getNidByName , cost time=", 256);
		return rst;
	}

	/**
	 * 批量通过昵称获取id，只返回查到非空id的昵称
	 */
	public Map<String, Long> getNidsByNames(String[] screenNames) {
		if (ArrayUtils.isEmpty(screenNames))
			return Collections.emptyMap();
		String[] multiKeys = UserConstants.getCacheMultiKey(screenNames, ".omnn");
		Map<String, Long> rstmap = new HashMap<String, Long>();
		Map<String, String> values = getMulti(multiKeys, MappingType.NICK_NODEID, "getNodeIdsByNames");
		for (String scnName : screenNames) {
			String uidStr = values.get(UserConstants.getCacheKey(scnName, ".omnn"));
			// Names with no value or a blank value are left out entirely. Duplicate names collapse
			// to one entry, e.g. ["a","a"] with "a" cached as "12" gives {a=12}.
			if (StringUtils.isNotBlank(uidStr)) {
				// A blank name that still found a value maps to 0 instead of its parsed id.
				Long uid = StringUtils.isBlank(scnName) ? 0l : NumberUtils.toLong(uidStr);
				rstmap.put(scnName, uid);
			}
		}

		return rstmap;
	}

	/**
	 * 通过域名获取id
	 */
	public long getNidByDomain(String domain) {
		long rst = 0l;
		if (StringUtils.isBlank(domain))
			return rst;
		String cacheKey = UserConstants.getCacheKey(domain, ".omdn");
		long start = System.currentTimeMillis();
		String uidStr = null;
		if (cacheStorage != null)
			uidStr = cacheStorage.get(cacheKey);
		if (uidStr != null) {
			rst = NumberUtils.toLong(uidStr);
		} else if (objectUserMappingDao != null) {
			uidStr = objectUserMappingDao.getNidByDomain(domain);
			rst = NumberUtils.toLong(uidStr);
			// Same rule as the name lookup: only nonzero ids are cached, and only when
			// cacheStorage is configured.
			if (rst != 0 && cacheStorage != null)
				cacheStorage.set(cacheKey, uidStr);
		}
		CommonUtil.printTimeLog(start, 500l, "ObjectUserMappingStorage.getNidByDomain , cost time=", 256);
		return rst;
	}

	/**
	 * 批量通过域名获取id，只返回查到非空id的域名
	 */
	public Map<String, Long> getNodeIdsByDomains(String[] domains) {
		if (ArrayUtils.isEmpty(domains))
			return Collections.emptyMap();
		String[] multiKeys = UserConstants.getCacheMultiKey(domains, ".omdn");
		Map<String, Long> rstmap = new HashMap<String, Long>();
		Map<String, String> values = getMulti(multiKeys, MappingType.DOMAIN_NODEID, "getNodeIdsByDomains");
		for (String domain : domains) {
			String nidStr = values.get(UserConstants.getCacheKey(domain, ".omdn"));
			if (StringUtils.isNotBlank(nidStr)) {
				Long nid = StringUtils.isBlank(domain) ? 0l : NumberUtils.toLong(nidStr);
				rstmap.put(domain, nid);
			}
		}
		return rstmap;
	}

	public void setNickNidMapping(String nick_new, String nick_old, long nodeId) {
		// The old nickname is converted to simplified Chinese and lower-cased before its key is
		// deleted, and null becomes "". Deleting the old key before writing the new one means
		// that, when both normalize to the same string, the new mapping is the one left in the
		// cache.
		String oldunick = nick_old == null ? "" : SimTraConvertUtil.conver(nick_old, SimTraConvertUtil.TargetType.simplify)
			.toLowerCase();
		cacheStorage.delete(UserConstants.getCacheKey(oldunick, ".omnn"));
		String unick = nick_new == null ? "" : SimTraConvertUtil.conver(nick_new, SimTraConvertUtil.TargetType.simplify).toLowerCase();
		// An empty new nickname deletes the entry for the empty key instead of caching a mapping.
		if ("".equals(unick)) {
			cacheStorage.delete(UserConstants.getCacheKey(unick, ".omnn"));
		} else {
			cacheStorage.set(UserConstants.getCacheKey(unick, ".omnn"), String.valueOf(nodeId), CACHE_EXPDATE_5M_DATE);
		}
	}

	public void setDomainNidMapping(String domain_new, String domain_old, long nodeId) {
		// Domains are only lower-cased, with no simplified-Chinese conversion. Null old or new
		// values become "".
		domain_old = domain_old == null ? "" : domain_old;
		domain_new = domain_new == null ? "" : domain_new;
		cacheStorage.delete(UserConstants.getCacheKey(domain_old.toLowerCase(), ".omdn"));
		if ("".equals(domain_new)) {
			cacheStorage.delete(UserConstants.getCacheKey(domain_new.toLowerCase(), ".omdn"));
		} else {
			cacheStorage.set(UserConstants.getCacheKey(domain_new.toLowerCase(), ".omdn"), String.valueOf(nodeId),
				CACHE_EXPDATE_5M_DATE);
		}
	}

	public Map<Long, Integer> getObjectUserTypes(long[] nids) {
		if (ArrayUtils.isEmpty(nids))
			return Collections.emptyMap();
		String[] multiKeys = UserConstants.getCacheMultiKey(nids, ".osut");
		Map<Long, Integer> rstmap = new HashMap<Long, Integer>();
		Map<String, String> values = getMulti(multiKeys, MappingType.NODEID_TYPE, "getObjectUserTypes");
		for (long nid : nids) {
			String typeStr = values.get(UserConstants.getCacheKey(nid, ".osut"));
			// Unlike the name and domain lookups, an empty stored string is still included and
			// becomes the default 1, as does any unparsable value.
			if (typeStr != null) {
				rstmap.put(nid, NumberUtils.toInt(typeStr, 1));
			}
		}
		return rstmap;
	}

	public void setNidTypeMapping(long nid, Integer type) {
		if (type == null) {
			cacheStorage.delete(UserConstants.getCacheKey(nid, ".osut"));
			return;
		}
		cacheStorage.set(UserConstants.getCacheKey(nid, ".osut"), String.valueOf(type), CACHE_EXPDATE_5M_DATE);
	}

	public Map<Long, Integer> getObjectUserLevels(long[] nids) {
		if (ArrayUtils.isEmpty(nids))
			return Collections.emptyMap();
		String[] multiKeys = UserConstants.getCacheMultiKey(nids, ".osul");
		Map<Long, Integer> rstmap = new HashMap<Long, Integer>();
		Map<String, String> values = getMulti(multiKeys, MappingType.NODEID_LEVEL, "getObjectUserLevels");
		for (long nid : nids) {
			String levelStr = values.get(UserConstants.getCacheKey(nid, ".osul"));
			if (levelStr != null) {
				// Unparsable or empty levels default to 1, the same as types.
				rstmap.put(nid, NumberUtils.toInt(levelStr, 1));
			}
		}
		return rstmap;
	}

	public void setNidLevelMapping(long nid, Integer level) {
		if (level == null) {
			cacheStorage.delete(UserConstants.getCacheKey(nid, ".osul"));
			return;
		}
		cacheStorage.set(UserConstants.getCacheKey(nid, ".osul"), String.valueOf(level), CACHE_EXPDATE_5M_DATE);
	}

	/**
	 * Reads objectUserDao directly on every call, so that DAO must be set before use.
	 */
	public OUserExt getOUserExt(long nodeId) {
		OUserExt rst = null;
		rst = objectUserDao.getOUserExt(nodeId);
		return rst;
	}

	public Map<Long, Long> getObjectUserULevels(long[] uids) {
		if (ArrayUtils.isEmpty(uids))
			return Collections.emptyMap();
		String[] multiKeys = UserConstants.getCacheMultiKey(uids, ".osulvs");
		Map<Long, Long> rstmap = new HashMap<Long, Long>();
		Map<String, String> values = getMulti(multiKeys, MappingType.NODEID_ULEVELS, "getObjectUserULevels");
		for (long uid : uids) {
			String filterStr = values.get(UserConstants.getCacheKey(uid, ".osulvs"));
			if (filterStr != null) {
				// Unparsable values default to 0 here and in the privacy lookup, unlike the
				// default of 1 used for types and levels.
				rstmap.put(uid, NumberUtils.toLong(filterStr, 0l));
			}
		}
		return rstmap;
	}

	public Map<Long, Long> getObjectUserPrivacys(long[] nodeIds) {
		if (ArrayUtils.isEmpty(nodeIds))
			return Collections.emptyMap();
		String[] multiKeys = UserConstants.getCacheMultiKey(nodeIds, ".oup");
		Map<Long, Long> rstmap = new HashMap<Long, Long>();
		Map<String, String> values = getMulti(multiKeys, MappingType.NODEID_PRIVACY, "getObjectUserPrivacys");
		for (long nodeid : nodeIds) {
			String privacyStr = values.get(UserConstants.getCacheKey(nodeid, ".oup"));
			if (privacyStr != null) {
				rstmap.put(nodeid, NumberUtils.toLong(privacyStr, 0l));
			}
		}
		return rstmap;
	}

	/**
	 * Name and domain types pass the raw strings taken back out of the cache keys, and the id
	 * types pass parsed ids. The suffix is passed on as well. getMulti reads the result by the
	 * original cache keys, so the DAO map must use those same keys for entries to be returned and
	 * cached. An unmatched type returns null, which callers treat as no results.
	 */
	protected Map<String, String> getMultiFromDb(String[] leftKeyArr, MappingType type) {
		Map<String, String> rstMap = null;
		switch (type) {
			case NICK_NODEID:
				rstMap = objectUserMappingDao.getNidsByNames(
					UserConstants.getRawKeysFromMultiKeys(leftKeyArr), ".omnn");
				break;
			case DOMAIN_NODEID:
				rstMap = objectUserMappingDao.getNidsByDomains(
					UserConstants.getRawKeysFromMultiKeys(leftKeyArr), ".omdn");
				break;
			case NODEID_TYPE:
				rstMap = objectUserMappingDao.getObjectUserTypes(
					UserConstants.getIdsFromMultiKeys(leftKeyArr), ".osut");
				break;
			case NODEID_LEVEL:
				rstMap = objectUserMappingDao.getObjectUserLevels(
					UserConstants.getIdsFromMultiKeys(leftKeyArr), ".osul");
				break;
			case NODEID_PRIVACY:
				rstMap = objectUserMappingDao.getObjectUserPrivacys(
					UserConstants.getIdsFromMultiKeys(leftKeyArr), ".oup");
				break;
			case NODEID_SETTINGS:
				rstMap = objectUserMappingDao.getObjectUserSettings(UserConstants.getIdsFromMultiKeys(leftKeyArr),
					".osues");
				break;
			case NODEID_ULEVELS:
				rstMap = objectUserMappingDao.getObjectUsersULevels(
					UserConstants.getIdsFromMultiKeys(leftKeyArr), ".osulvs");
				break;
			default:
				break;
		}
		return rstMap;
	}

	/**
	 * Lookups run in two steps: a cache multi-get, then one DAO call for the remaining keys. Both
	 * steps are timed through CommonUtil.printTimeLog, and the second timing starts from the time
	 * returned by the first.
	 */
	private Map<String, String> getMulti(String[] multiKeys, MappingType type, String methodName) {
		long start = System.currentTimeMillis();
		Map<String, String> values = new HashMap<String, String>();
		if (cacheStorage != null) {
			Map<String, String> tempValues = cacheStorage.getMulti(multiKeys);
			if (tempValues != null)
				values.putAll(tempValues);
		}
		long t1 = CommonUtil.printTimeLog(start, 500l, "ObjectUserMappingStorage." + methodName
			+ " multi-get , cost time=", 256);

		// The size comparison lets a fully cached request skip the DAO.
		if (values.size() < multiKeys.length && objectUserMappingDao != null) {
			Set<String> leftKeys = new HashSet<String>();
			leftKeys.addAll(Arrays.asList(multiKeys));
			leftKeys.removeAll(values.keySet());
			// This check matters when multiKeys holds duplicates. For example, ["k","k"] with k
			// cached gives 1 < 2, but after removal no keys are left, so the DAO is not called.
			if (leftKeys.size() > 0) {
				String[] leftKeyArr = new String[leftKeys.size()];
				leftKeys.toArray(leftKeyArr);

				Map<String, String> tempValues = getMultiFromDb(leftKeyArr, type);
				if (tempValues != null) {
					values.putAll(tempValues);
					for (String leftKey : leftKeyArr) {
						String nodeIdstr = tempValues.get(leftKey);
						// DAO hits are cached with no expiry argument, unlike the set*Mapping
						// methods, which pass CACHE_EXPDATE_5M_DATE. Keys the DAO does not return
						// are never cached, so every later request for them goes to the DAO again.
						if (nodeIdstr != null && cacheStorage != null)
							cacheStorage.set(leftKey, nodeIdstr);
					}
				}
				CommonUtil.printTimeLog(t1, 1000l, "ObjectUserMappingStorage." + methodName + " daoGetMulti , cost time=", 256);
			}
		}
		return values;
	}

	/**
	 * 映射类型
	 */
	public static enum MappingType {
		/**
		 * 用户昵称 -- id映射
		 */
		NICK_NODEID {
			@Override
			public String getKeySuffix() {
				return ".omnn";
			}
		},
		/**
		 * 用户域名 -- id映射
		 */
		DOMAIN_NODEID {
			@Override
			public String getKeySuffix() {
				return ".omdn";
			}
		},
		/**
		 * 用户id -- type映射
		 */
		NODEID_TYPE {
			@Override
			public String getKeySuffix() {
				return ".osut";
			}
		},
		/**
		 * 用户id -- level映射
		 */
		NODEID_LEVEL {
			@Override
			public String getKeySuffix() {
				return ".osul";
			}
		},
		/**
		 * 用户id -- privacy映射
		 */
		NODEID_PRIVACY {
			@Override
			public String getKeySuffix() {
				return ".oup";
			}
		},
		/**
		 * 用户id -- 扩展设置映射
		 */
		NODEID_SETTINGS {
			@Override
			public String getKeySuffix() {
				return ".osues";
			}
		},
		/**
		 * 用户id -- ulevels映射
		 */
		NODEID_ULEVELS {
			@Override
			public String getKeySuffix() {
				return ".osulvs";
			}
		};

		/**
		 * Filled once in the static block, keyed by each constant's name(). It is a public mutable
		 * map, and getEnumByName returns null for a name it does not contain.
		 */
		public static Map<String, MappingType> enumMapping = new HashMap<String, MappingType>();
		static {
			for (MappingType mt : MappingType.values()) {
				enumMapping.put(mt.name(), mt);
			}
		}

		public abstract String getKeySuffix();

		/**
		 * Reads the cache value and a fresh DAO value for one key, without writing either back.
		 * The result is ordered "mc" and then "db", and either value may be null.
		 */
		public Map<String, String> compareValue(String k, ObjectUserMappingStorage oums) {
			String rawKey = UserConstants.getCacheKey(k, getKeySuffix());
			String mcrst = oums.cacheStorage.get(rawKey);
			String dbrst = null;
			// Passes the full cache key, because getMultiFromDb strips the suffix or parses the id
			// itself.
			Map<String, String> map = oums.getMultiFromDb(new String[] { rawKey }, this);
			if (map != null)
				dbrst = map.get(rawKey);
			Map<String, String> rst = new LinkedHashMap<String, String>();
			rst.put("mc", mcrst);
			rst.put("db", dbrst);
			return rst;
		}

		public boolean clearValue(String k, ObjectUserMappingStorage oums) {
			String rawKey = UserConstants.getCacheKey(k, getKeySuffix());
			// Returns whatever the cache delete reports. The DAO is never touched.
			return oums.cacheStorage.delete(rawKey);
		}

		public static MappingType getEnumByName(String name) {
			return enumMapping.get(name);
		}
	}

	public void setNidPrivacyMapping(long nodeId, Long privacy) {
		// A null privacy removes the cached entry instead of storing the string "null".
		if (privacy == null) {
			cacheStorage.delete(UserConstants.getCacheKey(nodeId, ".oup"));
			return;
		}
		cacheStorage.set(UserConstants.getCacheKey(nodeId, ".oup"), String.valueOf(privacy), CACHE_EXPDATE_5M_DATE);
	}

	public void setNidExtSettingMapping(long nodeId, String settings) {
		// Settings are stored verbatim, with no parsing. A null value deletes the cached entry
		// instead.
		if (settings == null) {
			cacheStorage.delete(UserConstants.getCacheKey(nodeId, ".osues"));
			return;
		}
		cacheStorage.set(UserConstants.getCacheKey(nodeId, ".osues"), settings, CACHE_EXPDATE_5M_DATE);
	}

	public Map<Long, String> getObjectUserExtSettings(long[] nodeIds) {
		if (ArrayUtils.isEmpty(nodeIds))
			return Collections.emptyMap();
		String[] multiKeys = UserConstants.getCacheMultiKey(nodeIds, ".osues");
		Map<Long, String> rstmap = new HashMap<Long, String>();
		Map<String, String> values = getMulti(multiKeys, MappingType.NODEID_SETTINGS, "getObjectUserExtSettings");
		for (long nodeid : nodeIds) {
			String settings = values.get(UserConstants.getCacheKey(nodeid, ".osues"));
			// Settings strings are returned unparsed, and empty strings are kept.
			if (settings != null) {
				rstmap.put(nodeid, settings);
			}
		}
		return rstmap;
	}
}
