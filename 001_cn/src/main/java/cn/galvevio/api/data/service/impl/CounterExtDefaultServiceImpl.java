/*
 * Reads and writes repost (RT) and comment counters for statuses, backed by a string cache
 * (StorageProxy) keyed by the status mid and by StatusCounterDao for persistent writes. Reads go
 * either to the cache, when the inherited useReadApiStatusCounter flag is set, or to the inherited
 * getStatusCounterFromMs and userExtInfoService path; per-type "result zero" switches
 * short-circuit cache reads to zeros. Every cache access first turns the caller's id into a mid
 * through StatusService, then builds the key with StorageAble.getCacheKey. Writes pass two gates,
 * isNeedWrite and useWriteApiStatusCounter, then update the cache first and the DAO second, and
 * only if that counter type's write switch is on. The value returned always comes from the DAO
 * step. The static setters change the write switches shared by every instance.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.dao.StatusCounterDao;
import cn.galvevio.api.data.dao.StatusCounterDaoException;
import cn.galvevio.api.data.service.StatusService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.StorageAble.Type;
import cn.galvevio.api.data.storage.StorageProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CounterExtDefaultServiceImpl extends CounterExtAbstractITService {

	private StorageProxy<String> statusCounterCache;

	private StatusService statusService;

	private StatusCounterDao statusCounterDao;

	/**
	 * Expiry passed to the cache on every set; it holds a duration in milliseconds wrapped in a
	 * Date.
	 */
	private Date updateExpire;

	public CounterExtDefaultServiceImpl() {

		// Default of 300000 ms (5 minutes); setExpire replaces it.
		updateExpire = new Date(5 * 60 * 1000);
	}

	/**
	 * start of CounterService impl
	 */
	@Override
	public List<Integer> getStatusRTCommentCounter(long id) {
		if (useReadApiStatusCounter) {
			// Two separate cache reads, one per type; each failure gives 0, so this branch never
			// returns null, unlike the fallback below.
			List<Integer> rtComment = new ArrayList<Integer>();
			rtComment.add(0,
					getStatusCounterFromApi(id, Type.counter_status_rt));
			rtComment.add(1,
					getStatusCounterFromApi(id, Type.counter_status_comment));
			return rtComment;
		}
		Map<Long, List<Integer>> map = userExtInfoService
				.getRTCommentCounters(new long[] { id });
		// The fallback returns null when the batch map is null or lacks this id.
		return map == null ? null : map.get(id);
	}

	@Override
	public Map<Long, List<Integer>> getStatusRTCommentCounters(long[] ids) {
		if (useReadApiStatusCounter) {
			return getStatusCountersFromApi(ids);
		} else {
			return userExtInfoService.getRTCommentCounters(ids);
		}
	}

	@Override
	public int getStatusRTCounter(long id) {
		if (useReadApiStatusCounter) {
			return getStatusCounterFromApi(id, Type.counter_status_rt);
		} else {
			return getStatusCounterFromMs(id, Type.counter_status_rt);
		}
	}

	@Override
	public Map<Long, Integer> getStatusRTCounters(long[] ids) {
		if (useReadApiStatusCounter) {
			return getStatusCountersFromApi(ids, Type.counter_status_rt);
		} else {
			return getStatusCounterFromMs(ids, Type.counter_status_rt);
		}
	}

	@Override
	public int getStatusCommentCounter(long id) {
		if (useReadApiStatusCounter) {
			return getStatusCounterFromApi(id, Type.counter_status_comment);
		} else {
			return getStatusCounterFromMs(id, Type.counter_status_comment);
		}
	}

	@Override
	public Map<Long, Integer> getStatusCommentCounters(long[] ids) {
		if (useReadApiStatusCounter) {
			return getStatusCountersFromApi(ids, Type.counter_status_comment);
		} else {
			return getStatusCounterFromMs(ids, Type.counter_status_comment);
		}
	}

	@Override
	public Integer incrRTCounter(long id) {
		// The id check runs before the switch check, so out-of-range ids return 0 without the
		// warning log.
		if (!isNeedWrite(id)) {
			return 0;
		}
		if (!useWriteApiStatusCounter) {
			ApiLogger.warn("incrRTCounter mysql fail, id: " + id);
			return 0;
		}
		return incrStatusCounterToDb(id, Type.counter_status_rt);
	}

	@Override
	public Integer decrRTCounter(long id) {
		if (!isNeedWrite(id)) {
			return 0;
		}
		if (!useWriteApiStatusCounter) {
			ApiLogger.warn("decrRTCounter mysql fail, id: " + id);
			return 0;
		}
		return decrStatusCounterToDb(id, Type.counter_status_rt);
	}

	@Override
	public boolean setRTCounter(long id, int value) {
		if (!isNeedWrite(id)) {
			return false;
		}
		if (!useWriteApiStatusCounter) {
			ApiLogger.warn("setRTCounter mysql fail, id: " + id + " value: "
					+ value);
			return false;
		}
		return setStatusCounterToDb(id, value, Type.counter_status_rt);
	}

	@Override
	public Integer incrCommentCounter(long id) {
		if (!isNeedWrite(id)) {
			return 0;
		}
		if (!useWriteApiStatusCounter) {
			ApiLogger.warn("incrCommentCounter mysql fail, id: " + id);
			return 0;
		}
		return incrStatusCounterToDb(id, Type.counter_status_comment);
	}

	@Override
	public Integer decrCommentCounter(long id) {
		if (!isNeedWrite(id)) {
			return 0;
		}
		if (!useWriteApiStatusCounter) {
			ApiLogger.warn("decrCommentCounter mysql fail, id: " + id);
			return 0;
		}
		return decrStatusCounterToDb(id, Type.counter_status_comment);
	}

	@Override
	public boolean setCommentCounter(long id, int value) {
		if (!isNeedWrite(id)) {
			return false;
		}
		if (!useWriteApiStatusCounter) {
			ApiLogger.warn("setCommentCounter mysql fail, id: " + id
					+ " value: " + value);
			return false;
		}
		return setStatusCounterToDb(id, value, Type.counter_status_comment);
	}

	@Override
	public boolean setRTCommentCounter(long id, List<Integer> counter) {
		// The list is read as [rt, comment]; one with fewer than two elements makes get(1) throw
		// here or below.
		if (counter == null) {
			return false;
		}

		if (!isNeedWrite(id)) {
			return false;
		}

		if (!useWriteApiStatusCounter) {
			ApiLogger.warn("setRTCommentCounter mysql fail, id: " + id
					+ " rt: " + counter.get(0) + " comment: " + counter.get(1));
			return false;
		}

		boolean result = setStatusCounterToDb(id, counter.get(0),
				Type.counter_status_rt);
		// "&=" evaluates both writes even if the first fails; the result is true only when both
		// DAO writes report success.
		result &= setStatusCounterToDb(id, counter.get(1),
				Type.counter_status_comment);

		return result;
	}

	// /////////////////////////////////////////////////////////////////////////
	private boolean isNeedWrite(long id) {
		// only valid ids below this bound are written
		boolean result = UuidHelper.isValidId(id)
				&& id < 3518214648102913L;
		// Only ids that pass both checks are counted in StatLog.
		if (result) {
			StatLog.inc("statusCounter.isNeedWrite");
		}

		return result;
	}

	// /////////////////////////////////////////////////////////////////////////

	/**
	 * start of READ，获取计数值. for rest api
	 */

	private int getStatusCounterFromApi(long id, Type type) {
		try {
			// 全拒绝
			boolean returnZero = type == Type.counter_status_rt ? statusRtCounterResultZero
					: statusCommentCounterResultZero;
			// When the switch for this type is on, the cache is never read.
			if (returnZero) {
				return 0;
			}

			// 注意：这个方法会出现mid为0的情况
			LinkedList<Long> stamps = statusCounterReadMonitor.start(null,
					false);
			long mid = getStatusMidById(id);
			// A blank mid from StatusService gives 0 rather than a lookup with an invalid key.
			if (mid <= 0) {
				return 0;
			}
			statusCounterReadMonitor.mark(stamps, false);
			String key = StorageAble.getCacheKey(mid, type);
			String count = statusCounterCache.get(key);
			statusCounterReadMonitor.end(stamps, null, false, false, 200);
			// Blank or missing cache values read as 0; a non-numeric mid makes parseLong throw,
			// which the catch below turns into 0.
			return getIntCount(count);
		} catch (Exception e) {
			return 0;
		}
	}

	private Map<Long, Integer> getStatusCountersFromApi(long[] ids, Type type) {
		try {
			// 全拒绝
			boolean returnZero = type == Type.counter_status_rt ? statusRtCounterResultZero : statusCommentCounterResultZero;
			if (returnZero){
				// Zero map keyed by the caller's ids, so callers still find every requested id.
				Map<Long, Integer> map = new HashMap<Long, Integer>(ids.length);
				for (long id : ids){
					map.put(id, 0);
				}
				return map;
			}
			
			LinkedList<Long> stamps = statusCounterReadMonitor.start(null,
					false);

			// Only ids present in the StatusService mapping continue; the rest are absent from the
			// result.
			Map<Long, Long> idToMidMapping = getStatusMidById(ids);
			if (idToMidMapping.isEmpty()) {
				return Collections.emptyMap();
			}
			// 逆序兑换key/value, key: mid，value: id
			Map<Long, Long> midToIdMappig = reverseKeyAndValue(idToMidMapping);
			statusCounterReadMonitor.mark(stamps, false);
			// The helper reads counts by mid and returns them keyed by the caller's id through the
			// reversed map.
			Map<Long, Integer> counters = getStatusCountersFromApi(
					midToIdMappig, type);
			statusCounterReadMonitor.end(stamps, null, false, false, 200);
			return counters;
		} catch (Exception e) {
			return Collections.emptyMap();
		}
	}

	private Map<Long, List<Integer>> getStatusCountersFromApi(long[] ids) {
		try {
			// 全拒绝
			if (statusRtCounterResultZero && statusCommentCounterResultZero){
				Map<Long, List<Integer>> map = new HashMap<Long, List<Integer>>(ids.length);
				for (long id : ids){
					List<Integer> list = new ArrayList<Integer>();
					list.add(0);
					list.add(0);
					map.put(id, list);
				}
				return map;
			}
			
			LinkedList<Long> stamps = statusCounterReadMonitor.start(null,
					false);
			Map<Long, Long> idToMidMapping = getStatusMidById(ids);
			if (idToMidMapping.isEmpty()) {
				return Collections.emptyMap();
			}
			// 逆序兑换key/value, key: mid，value: id
			Map<Long, Long> midToIdMappig = reverseKeyAndValue(idToMidMapping);
			statusCounterReadMonitor.mark(stamps, false);

			Map<Long, Integer> rtCounters = getStatusCountersFromApi(
					midToIdMappig, Type.counter_status_rt);
			Map<Long, Integer> commentCounters = getStatusCountersFromApi(
					midToIdMappig, Type.counter_status_comment);
			Map<Long, List<Integer>> counters = new HashMap<Long, List<Integer>>(
					ids.length);
			// Walks ids that got a mid; a count missing from either map defaults to 0. Example:
			// rtCounters {5=3} and empty commentCounters give 5 -> [3, 0].
			for (long id : midToIdMappig.values()) {
				List<Integer> list = new ArrayList<Integer>();
				int rtCount = rtCounters.containsKey(id) ? rtCounters.get(id) : 0;
				int commentCount = commentCounters.containsKey(id) ? commentCounters.get(id) : 0;
				
				list.add(rtCount);
				list.add(commentCount);
				counters.put(id, list);
			}
			statusCounterReadMonitor.end(stamps, null, false, false, 200);
			return counters;
		} catch (Exception e) {
			return Collections.emptyMap();
		}
	}

	private Map<Long, Integer> getStatusCountersFromApi(
			Map<Long, Long> midToIdMapping, Type type) {
		try {
			// 全拒绝
			boolean returnZero = type == Type.counter_status_rt ? statusRtCounterResultZero : statusCommentCounterResultZero;
			if (returnZero){
				Map<Long, Integer> map = new HashMap<Long, Integer>(midToIdMapping.size());
				for (long mid : midToIdMapping.keySet()){
					map.put(mid, 0);
				}
				return map;
			}			
			
			int index = 0;
			// Builds one key per mid so all counts come from a single getMulti call.
			String[] keys = new String[midToIdMapping.size()];
			for (long mid : midToIdMapping.keySet()) {
				keys[index++] = StorageAble.getCacheKey(mid, type);
			}
			Map<String, String> result = statusCounterCache.getMulti(keys);
			Map<Long, Integer> counters = new HashMap<Long, Integer>();
			for (String key : keys) {
				try {
					// Recovers the mid from the key with getSqlKey; a key that fails to parse or
					// map is skipped silently, leaving that id out.
					long mid = Long.parseLong(StorageAble.getSqlKey(key));
					String count = result.get(key);
					int intCount = getIntCount(count);
					counters.put(midToIdMapping.get(mid), intCount);
				} catch (Exception e) {
				}
			}
			return counters;
		} catch (Exception e) {
			return Collections.emptyMap();
		}
	}

	// end of READ

	// //////////////UTILITY////////////////////////////////////
	private long getStatusMidById(long id) {
		String mid = statusService.getMidById(id);
		if (StringUtils.isBlank(mid)) {
			// Blank means no mid; callers treat any value at or below 0 as "skip".
			return 0;
		}
		// A non-numeric mid throws NumberFormatException to the caller; read paths catch it, but
		// the write helpers do not.
		return Long.parseLong(mid);
	}

	private Map<Long, Long> getStatusMidById(long[] ids) {
		List<Long> list = new ArrayList<Long>(ids.length);
		for (long id : ids) {
			list.add(id);
		}
		Map<Long, String> mapping = statusService.getMidsByIds(list);
		Map<Long, Long> result = new HashMap<Long, Long>();
		for (Map.Entry<Long, String> entry : mapping.entrySet()) {
			// A null or non-numeric mid fails the whole batch; the read callers then return an
			// empty map.
			result.put(entry.getKey(), Long.parseLong(entry.getValue()));
		}
		return result;
	}

	// end of UTILITY

	// start of WRITE
	private Integer incrStatusCounterToDb(long id, Type type) {
		LinkedList<Long> stamps = statusCounterWriteMonitor.start(null, false);
		long mid = getStatusMidById(id);
		if (mid <= 0) {
			return 0;
		}
		statusCounterWriteMonitor.mark(stamps, false);
		String key = StorageAble.getCacheKey(mid, type);
		try {
			// Cache errors are logged and ignored, so the DAO step still runs.
			statusCounterCache.incr(key);
		} catch (Exception e) {
			ApiLogger.error("incrStatusCounterToDb incr cache error", e);
		}
		statusCounterWriteMonitor.mark(stamps, false);
		int result = 0;
		// 注意写权限
		boolean canWrite = type == Type.counter_status_rt ? useWriteStatusRTCounter : useWriteStatusCommentCounter;
		// When this type's write switch is off, the cache has already changed but the method
		// returns 0.
		if (canWrite) {
			try {
				result = statusCounterDao.incrCounter(mid, type);
			} catch (StatusCounterDaoException e) {
				result = 0;
			}
		} else {
			// 日志抛出
			ApiLogger.warn("forbid incr id: " + id + " type: " + type.name());
		}
		statusCounterWriteMonitor.end(stamps, null, false, false, 200);
		return result;
	}

	private Integer decrStatusCounterToDb(long id, Type type) {
		LinkedList<Long> stamps = statusCounterWriteMonitor.start(null, false);
		long mid = getStatusMidById(id);
		if (mid <= 0) {
			return 0;
		}
		statusCounterWriteMonitor.mark(stamps, false);
		String key = StorageAble.getCacheKey(mid, type);
		try {
			// Same order as the increment: cache first, errors only logged, then the DAO step
			// under the per-type switch.
			statusCounterCache.decr(key);
		} catch (Exception e) {
			ApiLogger.error("decrStatusCounterToDb decr cache error", e);
		}
		statusCounterWriteMonitor.mark(stamps, false);
		int result = 0;
		// 注意写权限
		boolean canWrite = type == Type.counter_status_rt ? useWriteStatusRTCounter : useWriteStatusCommentCounter;
		if (canWrite) {
			try {
				result = statusCounterDao.decrCounter(mid, type);
			} catch (StatusCounterDaoException e) {
				result = 0;
			}
		} else {
			// 日志抛出
			ApiLogger.warn("forbid decr id: " + id + " type: " + type.name());
		}
		statusCounterWriteMonitor.end(stamps, null, false, false, 200);
		return result;
	}

	private boolean setStatusCounterToDb(long id, int value, Type type) {
		LinkedList<Long> stamps = statusCounterWriteMonitor.start(null, false);
		long mid = getStatusMidById(id);
		if (mid <= 0) {
			return false;
		}
		statusCounterWriteMonitor.mark(stamps, false);
		String key = StorageAble.getCacheKey(mid, type);
		try {
			// Unlike incr and decr, a set also refreshes the entry's expiry with updateExpire.
			statusCounterCache.set(key, String.valueOf(value), updateExpire);
		} catch (Exception e) {
			ApiLogger.error("setStatusCounterToDb set cache error", e);
		}
		statusCounterWriteMonitor.mark(stamps, false);
		boolean result = false;
		// 注意写权限
		boolean canWrite = type == Type.counter_status_rt ? useWriteStatusRTCounter : useWriteStatusCommentCounter;
		if (canWrite) {
			try {
				// The return value is the DAO result only; a cache-only update under a closed
				// switch reports false.
				result = statusCounterDao.setCounter(mid, value, type);
			} catch (StatusCounterDaoException e) {
				result = false;
			}
		} else {
			// 日志抛出
			ApiLogger.warn("forbid set id: " + id + " value: " + value + " type: " + type.name());
		}
		statusCounterWriteMonitor.end(stamps, null, false, false, 200);
		return result;
	}

	// end of WRITE

	private static int getIntCount(String count) {
		// Blank or null counts read as 0; otherwise whitespace is trimmed before Util.convertInt.
		if (StringUtils.isBlank(count)) {
			return 0;
		}
		count = count.trim();
		return Util.convertInt(count);
	}

	public void setStatusCounterCache(
			StorageProxy<String> statusCounterCache) {
		this.statusCounterCache = statusCounterCache;
	}

	public void setStatusService(StatusService statusService) {
		this.statusService = statusService;
	}

	public void setStatusCounterDao(StatusCounterDao statusCounterDao) {
		this.statusCounterDao = statusCounterDao;
	}

	public void setExpire(long expire) {
		// Converts minutes to milliseconds; for example, 10 gives 600000.
		updateExpire = new Date(60 * 1000 * expire);
	}

	// //////////////配置项////////////////////////////////////
	public static void setUseWriteHSRTCounter(boolean useWriteHSRTCounter) {
		// Static setter assigning an inherited field, so the change applies to every instance at
		// once.
		useWriteStatusRTCounter = useWriteHSRTCounter;
	}

	public static void setUseWriteHSCommentCounter(
			boolean useWriteHSCommentCounter) {
		useWriteStatusCommentCounter = useWriteHSCommentCounter;
	}

}
