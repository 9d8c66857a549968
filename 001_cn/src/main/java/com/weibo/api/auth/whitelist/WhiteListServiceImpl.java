/*
 * Checks whether an IP, user id, string entry or appkey belongs to a named whitelist group, and
 * manages groups, APIs and their entries through WhiteListDao. Reads pass through three tiers:
 * local Cache objects from CacheFactory holding CacheObject wrappers, the shared CacheDataSource
 * keyed by name plus a versioned suffix, and finally the DAO. A local entry older than five
 * minutes is still returned, while a static thread pool reloads it from the shared tier in the
 * background, with reloads deduplicated through queueMap. Entry additions and removals, and API or
 * group removals, go to the DAO first and only on success delete the affected shared key and local
 * entries, so the next read reloads. The DAO and shared cache must be set, through the
 * two-argument constructor or the setters, before any method that reaches them runs.
 */
package com.weibo.api.auth.whitelist;

import cn.galvevio.api.commons.cache.local.Cache;
import cn.galvevio.api.commons.cache.local.CacheFactory;
import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.appinfo.model.CacheObject;
import com.weibo.api.auth.cache.CacheDataSource;
import com.weibo.api.auth.whitelist.util.IPUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;

public class WhiteListServiceImpl implements WhiteListService {

	/**
	 * Suffixes appended to a group or API name to form shared-cache keys, so one name gives
	 * distinct keys for its entry list, its ApiGroup and its API-to-group mapping.
	 */
	private static final String WhiteListKey_SUF = ".whitelistc.v4";
	private static final String ApiGroupKey_SUF = ".whitelistag.v4";
	private static final String ApiKey_SUF = ".whitelista.v4";
	/**
	 * A Date twelve hours (43,200,000 ms) after the epoch, passed as the expiry to
	 * whiteListCache.set for entry lists and API-to-group mappings.
	 */
	private static final Date Max_Expire_Time = new Date(12 * 60 * 60
			* 1000L);

	/**
	 * Age in milliseconds (300,000, five minutes) after which a local entry is still returned but
	 * triggers a background reload.
	 */
	private static final long LOCAL_CACHE_TIME = 5 * 60 * 1000;
	private static ArrayBlockingQueue<Runnable> arrayGetWhiteQueue = new ArrayBlockingQueue<Runnable>(
			1000);
	/**
	 * A ThreadPoolExecutor starts threads beyond the 5 core ones only once the 1000-slot queue is
	 * full, up to 20; extra threads stop after 15 idle seconds. It is static, so every instance
	 * shares it.
	 */
	private static ExecutorService executorGetWhiteList = new ThreadPoolExecutor(
			5, 20, 15, TimeUnit.SECONDS, arrayGetWhiteQueue);
	/**
	 * Keys with a reload scheduled or running; the value is always 1 and only presence matters.
	 * Being static, it is shared by every instance.
	 */
	public static ConcurrentMap<String, Integer> queueMap = new ConcurrentHashMap<String, Integer>();

	private static final String GET_API_GROUP = "get_api_group";
	private static final String GET_WHITE_IP = "get_white_ip";
	private static final String GET_WHITE_UID = "get_white_uid";
	private static final String GET_WHITE_IUSER = "get_white_iuser";
	private static final String GET_WHITE_AUTH = "get_white_auth";

	/**
	 * 流量调度白名单分组名称
	 */
	private static final String rateLimitService_WhiteListName = "rateLimitService_wl";
	
	/**
	 * 资源调度白名单分组名称
	 */
	private static final String resLimitService_WhiteListName = "resLimitService_wl";
	/**
	 * 内部用户白名单
	 */
	private static final String internalUser_WhiteListName="internalUser_wl";
	/**
	 * 内部IP白名单
	 */
	private static final String internalIP_WhiteListName="internalIP_wl";
	
	/**
	 * 百度限速白名单
	 */
	private static final String baiduIp_WhiteListName = "baidu_ip_limit_wl";

	/**
	 * Keyed by API name plus ApiKey_SUF; the other four caches are keyed by bare group name and
	 * hold the same DAO list converted into different set types.
	 */
	private Cache<String, CacheObject<String>> localApi2WLCache = CacheFactory
			.createCache("whiteip_api2wl.v4");
	private Cache<String, CacheObject<Set<Integer>>> localIpWLCache = CacheFactory
			.createCache("whiteip_ipwl.v4");

	private Cache<String, CacheObject<Set<Long>>> localUidWLCache = CacheFactory
			.createCache("whiteip_uidwl.v4");
	private Cache<String, CacheObject<Set<String>>> localIUserWLCache = CacheFactory
			.createCache("whiteip_iuserwl.v4");
	private Cache<String, CacheObject<Set<String>>> localCookieAuthWLCache = CacheFactory
			.createCache("whiteip_cookie_authwl.v4");

	private WhiteListDao whiteListDao;

	private CacheDataSource whiteListCache;

	public WhiteListServiceImpl() {
	}

	/**
	 * Builds its own WhiteListDaoImpl over the given DataSource; the no-argument constructor
	 * leaves both fields null until the setters are called.
	 */
	public WhiteListServiceImpl(DataSource dataSource,
			CacheDataSource whiteListCache) {
		this.whiteListDao = new WhiteListDaoImpl(dataSource);
		this.whiteListCache = whiteListCache;
	}

	@Override
	public boolean isWhiteIP(String api, String ip) {
		// An API with no group resolves to a null group name, and getWhiteIPList turns that into
		// an empty set, so the answer is false.
		if (StringUtils.isBlank(api) || StringUtils.isBlank(ip))
			return false;
		try {
			final String apiGroupName = this.getApiGroupName(api);
			final Set<Integer> whiteList = getWhiteIPList(apiGroupName);
			// Stored values come from the false-flag conversion in convertWhiteIp2Int; the second
			// lookup with the true flag lets the other form of the incoming address match too. Any
			// exception, including from IPUtils, is logged and answered with false.
			int ipInt = IPUtils.ipToInt(ip, false);
			if (whiteList.contains(ipInt))
				return true;
			ipInt = IPUtils.ipToInt(ip, true);
			if (whiteList.contains(ipInt))
				return true;
			return false;
		} catch (Exception e) {
			ApiLogger.error("WhiteListService_Error" + e.getMessage(), e);
			return false;
		}
	}

	@Override
	public boolean isWhiteUID(String api, long uid) {
		// Zero and negative uids are rejected up front, which also keeps the 0 that convertLong
		// gives for unparsable entries from ever matching.
		if (StringUtils.isBlank(api) || uid <= 0)
			return false;
		try {
			final String apiGroupName = this.getApiGroupName(api);
			final Set<Long> whiteList = getWhiteLongList(apiGroupName);
			if (!whiteList.contains(uid))
				return false;
			return true;
		} catch (Exception e) {
			ApiLogger.error("WhiteListService_Error" + e.getMessage(), e);
			return false;
		}
	}

	@Override
	public boolean existsInWhiteList(String api, String content) {
		if (StringUtils.isBlank(content))
			return false;
		try {
			// A blank or unknown api gives a null group name, which getWhiteIUserList answers with
			// an empty set.
			final String apiGroupName = this.getApiGroupName(api);
			
			final Set<String> whiteList = getWhiteIUserList(apiGroupName);
			if (!whiteList.contains(content))
				return false;
			return true;
		} catch (Exception e) {
			ApiLogger.error("WhiteListService_Error" + e.getMessage(), e);
			return false;
		}
	}

	@Override
	public boolean isRateLimitWhiteIP(String ip) {
		// Uses the fixed rate-limit group directly instead of resolving a group from an API name.
		if(null == ip || 0 == ip.length()) return false;
		try{
			final Set<Integer> whiteList = this.getWhiteIPList(rateLimitService_WhiteListName);
			int ipInt = IPUtils.ipToInt(ip, false);
			if (whiteList.contains(ipInt))
				return true;
			ipInt = IPUtils.ipToInt(ip, true);
			if (whiteList.contains(ipInt))
				return true;
			return false;
		}catch(Exception e){
			ApiLogger.error("WhiteListService_Error" + e.getMessage(), e);
			return false;
		}
	}

	/**
	 * 获取本业务组的IP白名单<br/>
	 * 如果apiGroupName为空，则返回空集合
	 * 
	 * @param apiGroupName
	 * @return
	 */
	private Set<Integer> getWhiteIPList(String apiGroupName) {
		// Stale-while-revalidate: a missing entry is loaded synchronously, while an existing one
		// is returned at once. Example: an entry created at time t and read at t+301,000 ms is
		// older than 300,000, so it is returned and a reload is scheduled; read at exactly
		// t+300,000 it is not.
		if (StringUtils.isBlank(apiGroupName))
			return Collections.emptySet();
		Set<Integer> ips = null;

		CacheObject<Set<Integer>> co = localIpWLCache.get(apiGroupName);
		boolean refresh = false;
		// A CacheObject whose value is null counts as a miss and is reloaded on the calling
		// thread.
		if (co == null || co.getK() == null) {
			ips = getWhiteIpFromMc(apiGroupName);
		} else {
			ips = co.getK();
			refresh = ((System.currentTimeMillis() - co.getCreateTime()) > LOCAL_CACHE_TIME);
		}

		if (refresh) {
			// The queueMap key is the bare group name for all four list types, so while one list's
			// reload for a group is pending, a stale read of another list for that group schedules
			// none.
			checkCachePool(apiGroupName, apiGroupName, GET_WHITE_IP);
		}
		return ips;
	}

	/**
	 * Runs both on the caller's thread on a miss and on pool threads for refreshes; each call
	 * replaces the local entry with a fresh CacheObject, which restarts its age.
	 */
	private Set<Integer> getWhiteIpFromMc(String apiGroupName) {
		Set<Integer> ips;
		ips = convertWhiteIp2Int(getWhiteList(apiGroupName));
		localIpWLCache.put(apiGroupName, new CacheObject<Set<Integer>>(ips));
		return ips;
	}

	@Override
	public Set<String> getCookieAuthBlackList(String apiGroupName) {
		if (StringUtils.isBlank(apiGroupName))
			return Collections.emptySet();
		Set<String> ips = null;
		CacheObject<Set<String>> co = localCookieAuthWLCache.get(apiGroupName);
		boolean refresh = false;
		if (co == null || co.getK() == null) {
			ips = getCookieAuthBlackListFromMC(apiGroupName);
		} else {
			ips = co.getK();
			refresh = ((System.currentTimeMillis() - co.getCreateTime()) > LOCAL_CACHE_TIME);
		}

		if (refresh) {
			checkCachePool(apiGroupName, apiGroupName, GET_WHITE_AUTH);
		}

		return ips;
	}

	private Set<String> getCookieAuthBlackListFromMC(String apiGroupName) {
		Set<String> ips = convertWhiteIp2String(getWhiteList(apiGroupName));
		localCookieAuthWLCache.put(apiGroupName,
				new CacheObject<Set<String>>(ips));
		return ips;
	}

	private Set<String> convertWhiteIp2String(List<WhiteIP> whiteIps) {
		Set<String> ips = new HashSet<String>();
		for (WhiteIP ip : whiteIps) {
			ips.add(ip.getIp());
		}
		return ips;
	}

	/**
	 * Each entry's string goes through IPUtils.ipToInt with the false flag, so the set holds only
	 * that form; lookups therefore try both flags on the incoming address.
	 */
	private Set<Integer> convertWhiteIp2Int(List<WhiteIP> whiteIps) {
		Set<Integer> ips = new HashSet<Integer>();
		for (WhiteIP ip : whiteIps) {
			int i = IPUtils.ipToInt(ip.getIp(), false);
			ips.add(i);
		}
		return ips;
	}

	/**
	 * 获取本业务组的数字型白名单<br/>
	 * 
	 * @param apiGroupName
	 * @return
	 */
	private Set<Long> getWhiteLongList(String apiGroupName) {
		// Returns a new mutable empty set for an empty name, whereas getWhiteIPList returns the
		// immutable Collections.emptySet().
		if (apiGroupName == null || apiGroupName.length() == 0)
			return new HashSet<Long>();
		Set<Long> ips = null;

		CacheObject<Set<Long>> co = localUidWLCache.get(apiGroupName);
		boolean refresh = false;
		if (co == null || co.getK() == null) {
			ips = getWhiteUidFromMc(apiGroupName);
		} else {
			ips = co.getK();
			refresh = ((System.currentTimeMillis() - co.getCreateTime()) > LOCAL_CACHE_TIME);
		}

		if (refresh) {
			checkCachePool(apiGroupName, apiGroupName, GET_WHITE_UID);
		}

		return ips;
	}

	private Set<Long> getWhiteUidFromMc(String apiGroupName) {
		Set<Long> ips;
		ips = convertWhiteIp2Long(getWhiteList(apiGroupName));
		localUidWLCache.put(apiGroupName, new CacheObject<Set<Long>>(ips));
		return ips;
	}

	/**
	 * An entry that is not a decimal long becomes 0 through convertLong, so several bad entries
	 * collapse into a single 0 in the set.
	 */
	private Set<Long> convertWhiteIp2Long(List<WhiteIP> whiteIps) {
		Set<Long> ips = new HashSet<Long>();
		for (WhiteIP ip : whiteIps) {
			long l = convertLong(ip.getIp());
			ips.add(l);
		}
		return ips;
	}

	/**
	 * Catches any parse failure, for example "abc" or null, and returns 0 instead of throwing.
	 */
	private static long convertLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (Exception e) {
			return 0L;
		}
	}

	/**
	 * 获取本业务组的用户名白名单<br/>
	 * 
	 * @param apiGroupName
	 * @return
	 */
	private Set<String> getWhiteIUserList(String apiGroupName) {
		// Also serves isInternalUser, whose entries have the form appkey/uid.
		if (apiGroupName == null || apiGroupName.length() == 0)
			return new HashSet<String>();
		Set<String> ips = null;

		CacheObject<Set<String>> co = localIUserWLCache.get(apiGroupName);
		boolean refresh = false;
		if (co == null || co.getK() == null) {
			ips = getWhiteIUserFromMc(apiGroupName);
		} else {
			ips = co.getK();
			refresh = ((System.currentTimeMillis() - co.getCreateTime()) > LOCAL_CACHE_TIME);
		}

		if (refresh) {
			checkCachePool(apiGroupName, apiGroupName, GET_WHITE_IUSER);
		}

		return ips;
	}

	private Set<String> getWhiteIUserFromMc(String apiGroupName) {
		Set<String> ips;
		ips = convertWhiteIp2Str(getWhiteList(apiGroupName));
		localIUserWLCache.put(apiGroupName, new CacheObject<Set<String>>(ips));
		return ips;
	}

	private Set<String> convertWhiteIp2Str(List<WhiteIP> whiteIps) {
		Set<String> ips = new HashSet<String>();
		for (WhiteIP ip : whiteIps) {
			ips.add(ip.getIp());
		}
		return ips;
	}

	@Override
	public List<WhiteIP> getWhiteList(String apiGroupName) {
		// Double-checked loading: a first unlocked read, then a second read under a lock on the
		// interned key string, so concurrent misses for one group load from the DAO once per JVM
		// while the lock is held.
		if (apiGroupName == null || apiGroupName.length() == 0)
			return new ArrayList<WhiteIP>();

		final String whiteListKey = apiGroupName + WhiteListKey_SUF;
		List<WhiteIP> whiteList = (List<WhiteIP>) whiteListCache.get(whiteListKey);
		if (whiteList == null) {
			synchronized (whiteListKey.intern()) {
				// 拿到锁之后再检查一次
				whiteList = (List<WhiteIP>) whiteListCache.get(whiteListKey);
				if (whiteList == null) {
					whiteList = whiteListDao.getWhiteList(apiGroupName);
					// Only a non-empty list is written to the shared cache; an empty or null DAO
					// result is returned as a new empty list and not stored, so each miss for such
					// a group queries the DAO again.
					if (whiteList != null && whiteList.size() > 0)
						whiteListCache.set(whiteListKey, whiteList,
								Max_Expire_Time);
					else
						whiteList = new ArrayList<WhiteIP>();
				}
			}
		}
		return whiteList;
	}

	@Override
	public boolean addWhiteIP(WhiteIP whiteIP) {
		if (whiteIP == null)
			return false;
		// Cache entries are cleared only after the DAO reports success; a failed insert leaves
		// them unchanged.
		if (whiteListDao.addWhiteIP(whiteIP)) {
			final String whiteListKey = whiteIP.getApiGroupName()
					+ WhiteListKey_SUF;
			// Deleting the shared list key alone would not be enough, because the four local
			// caches keep their converted sets until they are removed or refreshed.
			whiteListCache.delete(whiteListKey);

			this.localIpWLCache.remove(whiteIP.getApiGroupName());
			this.localUidWLCache.remove(whiteIP.getApiGroupName());
			this.localIUserWLCache.remove(whiteIP.getApiGroupName());
			this.localCookieAuthWLCache.remove(whiteIP.getApiGroupName());

			return true;
		}
		return false;
	}

	@Override
	public boolean removeWhiteIP(String apiGroupName, String ip) {
		if (apiGroupName == null || apiGroupName.length() == 0)
			return false;
		if (ip == null || ip.length() == 0)
			return false;
		if (whiteListDao.removeWhiteIP(apiGroupName, ip)) {
			final String whiteListKey = apiGroupName + WhiteListKey_SUF;
			whiteListCache.delete(whiteListKey);
			this.localIpWLCache.remove(apiGroupName);
			this.localUidWLCache.remove(apiGroupName);
			this.localIUserWLCache.remove(apiGroupName);
			this.localCookieAuthWLCache.remove(apiGroupName);
			return true;
		}
		return false;
	}

	@Override
	public WhiteIP getWhiteIP(String apiGroupName, String ip) {
		if (apiGroupName == null || apiGroupName.length() == 0)
			return null;
		if (ip == null || ip.length() == 0)
			return null;
		// Reads the DAO directly; no cache tier is involved.
		return whiteListDao.getWhiteIP(apiGroupName, ip);
	}

	@Override
	public boolean addApi(String apiGroupName, String apiName) {
		if (apiGroupName == null || apiGroupName.length() == 0)
			return false;
		if (apiName == null || apiName.length() == 0)
			return false;
		// Nothing is cached here: a new API has no mapping in either tier yet, and getApiGroupName
		// loads it on first use.
		if (whiteListDao.addApi(apiGroupName, apiName))
			return true;
		return false;
	}

	@Override
	public boolean removeApi(String apiName) {
		if (apiName == null || apiName.length() == 0)
			return false;
		// Clears only the API-to-group mapping in both tiers; the group's entry lists stay cached.
		if (whiteListDao.removeApi(apiName)) {
			final String apiKey = apiName + ApiKey_SUF;
			whiteListCache.delete(apiKey);
			localApi2WLCache.remove(apiKey);
			return true;
		}
		return false;
	}

	@Override
	public String getApiGroupName(String apiName) {
		if (apiName == null || apiName.length() == 0)
			return null;

		boolean refresh = false;
		final String apiKey = apiName + ApiKey_SUF;

		String apiGroupName = null;
		CacheObject<String> co = localApi2WLCache.get(apiKey);

		if (co == null || co.getK() == null) {
			apiGroupName = getApiGroupNameFromMc(apiKey, apiName);
		} else {
			apiGroupName = co.getK();
			refresh = ((System.currentTimeMillis() - co.getCreateTime()) > LOCAL_CACHE_TIME);
		}

		if (refresh) {
			checkCachePool(apiKey, apiName, GET_API_GROUP);
		}

		return apiGroupName;
	}

	private String getApiGroupNameFromMc(String key, String apiName) {
		String apiGroupName;
		// An API with no group leaves nothing in the shared cache, so each lookup of it reaches
		// the DAO.
		apiGroupName = (String) whiteListCache.get(key);
		if (apiGroupName == null) {
			apiGroupName = whiteListDao.getApiGroupName(apiName);
			if (apiGroupName != null) {
				whiteListCache.set(key, apiGroupName, Max_Expire_Time);
			}

		}
		// Stores the result even when it is null; getApiGroupName treats a null value as a miss,
		// so an unmapped API is resolved again on every call instead of after five minutes.
		localApi2WLCache.put(key, new CacheObject<String>(apiGroupName));
		return apiGroupName;
	}

	/**
	 * Deduplicates background reloads per key through the static queueMap: only the caller that
	 * finds no entry submits a task. The containsKey/put pair is not atomic, so two threads can
	 * both submit, which just reloads twice. If execute throws, for example when the 1000-slot
	 * queue is full and all 20 threads are busy, the key is removed again so a later stale read
	 * can schedule another refresh.
	 */
	private void checkCachePool(String k, String apiName, String type) {
		try {
			if (!queueMap.containsKey(k)) {
				queueMap.put(k, 1);
				executorGetWhiteList.execute(new ExecutorGetWhiteList(k,
						apiName, type));
			}
		} catch (Exception e) {
			queueMap.remove(k);
			ApiLogger.error(String.format(
					"appinfo get pool error, k:%s,error:%s", k, e.getMessage()));
		}
	}

	/**
	 * Inner class, so each task reloads into the local caches of the instance that scheduled it;
	 * type selects which loader runs.
	 */
	private class ExecutorGetWhiteList implements Runnable {
		private String k;
		private String apiName;
		private String type;

		public ExecutorGetWhiteList(String k, String apiName, String type) {
			this.k = k;
			this.apiName = apiName;
			this.type = type;
		}

		@Override
		public void run() {
			try {
				// k is used only for the API-group type; the list types pass the group name, which
				// arrives in the apiName field.
				if (GET_API_GROUP.equals(type)) {
					getApiGroupNameFromMc(k, apiName);
				} else if (GET_WHITE_IP.equals(type)) {
					getWhiteIpFromMc(apiName);
				} else if (GET_WHITE_UID.equals(type)) {
					getWhiteUidFromMc(apiName);
				} else if (GET_WHITE_IUSER.equals(type)) {
					getWhiteIUserFromMc(apiName);
				} else if (GET_WHITE_AUTH.equals(type)) {
					getCookieAuthBlackListFromMC(apiName);
				}
			} finally {
				// Removing the key lets the next stale read schedule another reload, even if a
				// load above throws.
				queueMap.remove(k);
			}
		}
	}

	@Override
	public boolean createApiGroup(ApiGroup apiGroup) {
		return whiteListDao.createApiGroup(apiGroup);
	}

	@Override
	public boolean removeApiGroup(String apiGroupName) {
		if (apiGroupName == null || apiGroupName.length() == 0)
			return false;
		// Deletes only the shared ApiGroup key; entry lists and API mappings for the group are not
		// cleared here.
		if (whiteListDao.removeApiGroup(apiGroupName)) {
			final String apiKey = apiGroupName + ApiGroupKey_SUF;
			whiteListCache.delete(apiKey);
			return true;
		}
		return false;
	}

	@Override
	public ApiGroup getApiGroup(String apiGroupName) {
		if (apiGroupName == null || apiGroupName.length() == 0)
			return null;
		final String apiGroupKey = apiGroupName + ApiGroupKey_SUF;
		// Same double-checked pattern as getWhiteList, locking on the interned group key.
		ApiGroup apiGroup = (ApiGroup) whiteListCache.get(apiGroupKey);
		if (apiGroup == null) {
			synchronized (apiGroupKey.intern()) {
				apiGroup = (ApiGroup) whiteListCache.get(apiGroupKey);
				if (apiGroup == null) {
					apiGroup = whiteListDao.getApiGroup(apiGroupName);
					// Unlike getWhiteList, stores whatever the DAO returns using the two-argument
					// set with no expiry argument.
					whiteListCache.set(apiGroupKey, apiGroup);
				}
			}
		}
		return apiGroup;
	}

	@Override
	public List<String> getApiNames(String apiGroupName) {
		if (apiGroupName == null || apiGroupName.length() == 0)
			return new ArrayList<String>();
		return whiteListDao.getApiNames(apiGroupName);
	}

	@Override
	public int addWhiteIPs(List<WhiteIP> whiteIPs) {
		// Null or empty input returns 0 without calling the DAO.
		if (whiteIPs == null || whiteIPs.size() == 0)
			return 0;
		int count = whiteListDao.addWhiteIPs(whiteIPs);
		if (count > 0) {
			// Walks indexes 0 to count-1 of the input list, skipping nulls, and clears the shared
			// and local entries for each element's group; a group that repeats is cleared once per
			// element.
			for (int i = 0; i < count; i++) {
				if (whiteIPs.get(i) == null)
					continue;
				final String whiteListKey = whiteIPs.get(i).getApiGroupName()
						+ WhiteListKey_SUF;
				whiteListCache.delete(whiteListKey);

				this.localIpWLCache.remove(whiteIPs.get(i).getApiGroupName());
				this.localUidWLCache.remove(whiteIPs.get(i).getApiGroupName());
				this.localIUserWLCache
						.remove(whiteIPs.get(i).getApiGroupName());
				this.localCookieAuthWLCache.remove(whiteIPs.get(i)
						.getApiGroupName());
			}
		}

		// Returns the count the DAO reported.
		return count;
	}

	@Override
	public List<String> getApiGroupNameByIP(String ip) {
		if (ip == null || ip.length() == 0) {
			return new ArrayList<String>();
		}

		return whiteListDao.getApiGroupNamesByIP(ip);
	}

	@Override
	public List<String> getApiNames() {
		return whiteListDao.getApiNames();
	}

	@Override
	public List<ApiGroup> getApiGroups() {
		return whiteListDao.getApiGroups();
	}

	public void setWhiteListCache(CacheDataSource whiteListCache) {
		this.whiteListCache = whiteListCache;
	}

	public void setWhiteListDao(WhiteListDao whiteListDao) {
		this.whiteListDao = whiteListDao;
	}

	@Override
	public boolean isInternalUser(String appkey, long uid) {
		// Builds the lookup string as appkey, a slash, then uid; for example appkey "123" and uid
		// 456 give "123/456". Any exception from the lookup reaches the caller.
		String internalUser=appkey+"/"+uid;
			
		final Set<String> whiteList = getWhiteIUserList(internalUser_WhiteListName);
		if(whiteList.contains(internalUser))
			return true;
		return false;
	}

	@Override
	public boolean isInternalIP(String ip) {
		if(ip == null || ip.length() == 0){
			return false;
		}
		// Same two-flag match as isWhiteIP on a fixed group, but without a catch, so an exception
		// from the lookup or IPUtils reaches the caller.
		final Set<Integer> whiteList = getWhiteIPList(internalIP_WhiteListName);
		int ipInt = IPUtils.ipToInt(ip,false);
		if (whiteList.contains(ipInt))
			return true;
		ipInt = IPUtils.ipToInt(ip,true);
		if (whiteList.contains(ipInt))
			return true;
		return false;
	}
	
	@Override
	public boolean isBaiduIp(String ip){
		if(ip == null || ip.length() == 0){
			return false;
		}
		// Same two-flag match on the fixed group name, again with no catch around the lookup.
		final Set<Integer> whiteList = getWhiteIPList(baiduIp_WhiteListName);
		int ipInt = IPUtils.ipToInt(ip,false);
		if (whiteList.contains(ipInt))
			return true;
		ipInt = IPUtils.ipToInt(ip,true);
		if (whiteList.contains(ipInt))
			return true;
		return false;
	}

	@Override
	public boolean isResLimitWhiteAppkey(long appkey) {
		// Only 0 is rejected; unlike isWhiteUID, negative values still go on to the lookup.
		if(0 == appkey) return false;
		try{
			// Reuses the numeric set built for uids, so appkey entries go through the same
			// convertLong parsing.
			final Set<Long> whiteAppkeySet = this.getWhiteLongList(resLimitService_WhiteListName);
			if(!whiteAppkeySet.contains(appkey))
				return false;
			return true;
		}catch(Exception e){
			ApiLogger.error("WhiteListService_Error for res" + e.getMessage(), e);
			return false;
		}
	}
}
