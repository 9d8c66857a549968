/*
 * Counts status views. Each batch read increments a per-status counter named read in a hot or cold
 * ReadCountComponent and returns the counts, or only fetches them when writing is switched off.
 * Old or invalid ids are filtered out first. When the per-user count and limit switches are both
 * on, a status this reader has already viewed three or more times is fetched rather than
 * incremented. Static switchers registered in the constructor gate each step, and an optional
 * StatusReadCountContext records which ids were incremented and which were only read.
 */
package com.weibo.api.data.status.service.impl;

import cn.galvevio.api.commons.thead.RequestTraceContext;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.UuidHelper;

import com.weibo.api.data.status.component.ReadCountComponent;
import com.weibo.api.data.status.model.StatusReadCountContext;
import com.weibo.api.data.status.service.StatusReadCountService;
import com.weibo.api.data.status.util.StatusReadLoggerUtil;
import com.weibo.api.status.service.ObjectReadCountService;
import com.weibo.api.status.service.StatusReadUserCountService;
import com.weibo.api.status.util.StatusReadUserCountUtil;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 浏览数
 */
public class StatusReadCountServiceImpl implements StatusReadCountService {

	private final static String STATUS_READ_COUNT = "read";

	// 只统计大于此ID的消息
	private final static long READ_COUNT_SINCE_ID = 3550829556006913L;

	private ReadCountComponent ssdReadCountComponent;

	private ReadCountComponent ssdHotReadCountComponent;
	
	@Resource
	private ObjectReadCountService objectReadCountService;
	
	@Resource
	private StatusReadUserCountService statusReadUserCountService;

	public StatusReadCountServiceImpl() {
		initSwitcher();
	}

	private void initSwitcher() {

		swManager = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager();
		switcher = swManager.registerSwitcher("feature.status.readCountService", true);
		writeSwitcher = swManager.registerSwitcher("feature.status.readCountService_write", true);
		objectReadSwitcher = swManager.registerSwitcher("feature.status.object.read", false);
		statusReadUserCountSwitcher = swManager.registerSwitcher("feature.status.readUserCount.write", true);
		statusReadLimitCountSwitcher = swManager.registerSwitcher("feature.status.readUserCount.limit", true);
		visitorIpLimitSwitcher = swManager.registerSwitcher("feature.status.readUserCount.visitorIp.limit", true);
		visitorIpCheckSwitcher = swManager.registerSwitcher("feature.status.readUserCount.visitorIp.check", false);
	}

	private static SwitcherManager swManager;
	private static Switcher switcher;
	private static Switcher writeSwitcher;
	private static Switcher objectReadSwitcher;
	private static Switcher statusReadUserCountSwitcher;
	private static Switcher statusReadLimitCountSwitcher;
	private static Switcher visitorIpLimitSwitcher;
	private static Switcher visitorIpCheckSwitcher;

	@Override
	public int get(long id) {
		return ssdReadCountComponent.get(id, STATUS_READ_COUNT);
	}

	@Override
	public Map<Long, Integer> gets(long[] ids) {
		if (ids == null || ids.length == 0) {
			return Collections.emptyMap();
		}
		if (switcher.isClose()) {
			return Collections.emptyMap();
		}
		return ssdHotReadCountComponent.gets(ids, STATUS_READ_COUNT);
	}

	/**
	 * Does not go through filterOldIds, so a single old id is still counted; returns 0 when the id
	 * is absent from the result.
	 */
	@Override
	public int read(long currentUid, long id, ShaType type) {
		Map<Long, Integer> idCounts = reads(currentUid, new long[] { id }, type, ssdHotReadCountComponent);
		if (idCounts.containsKey(id)) {
			return idCounts.get(id);
		}
		return 0;
	}

	@Override
	public Map<Long, Integer> reads(long currentUid, long[] hotIds, long[] coldIds) {
		return reads(currentUid, hotIds, coldIds, null);
	}

	@Override
	public Map<Long, Integer> reads(long currentUid, long[] hotIds, long[] coldIds,
			StatusReadCountContext statusReadCountContext) {
		Map<Long, Integer> readCountMap = new HashMap<Long, Integer>();
		// Drops ids that fail UuidHelper.isValidId or are not above READ_COUNT_SINCE_ID before
		// either side is counted. Cold counts are merged after hot, so a duplicate id keeps the
		// cold value.
		hotIds = filterOldIds(hotIds);
		coldIds = filterOldIds(coldIds);
		readCountMap.putAll(
				reads(currentUid, hotIds, ShaType.HOT, ssdHotReadCountComponent, statusReadCountContext));
		readCountMap.putAll(
				reads(currentUid, coldIds, ShaType.COLD, ssdReadCountComponent, statusReadCountContext));
		return readCountMap;
	}

	public Map<Long, Integer> reads(long currentUid, long[] ids, ShaType type, ReadCountComponent pageReadCount) {
		return reads(currentUid, ids, type, pageReadCount, null);
	}

	public Map<Long, Integer> reads(final long currentUid, long[] ids, ShaType type, ReadCountComponent counter, StatusReadCountContext statusReadCountContext) {
		if (ids == null || ids.length == 0) {
			return Collections.emptyMap();
		}
		// Object reads are forwarded before the main switch is checked, so they still happen when
		// read counting is off.
		if (objectReadSwitcher.isOpen()) {
			objectReadCountService.reads(currentUid, ids);
		}
		if (switcher.isClose()) {
			return Collections.emptyMap();
		}
		long uid = currentUid;
		long vid = 0;
		long uidLog = 0;
		// For a logged-out reader (uid 0 or a visitor id), the counting key becomes the request's
		// IP value; uidLog and vid are kept only for the log line.
		if (visitorIpLimitSwitcher.isOpen()) {
			if (currentUid == 0 || StatusReadUserCountUtil.isVistor(currentUid)) {
				uid = getIpUid();
				uidLog = getLogUid(uid);
				vid = getVisitorVid();
			}
		}

		Map<Long, Integer> result = new HashMap<Long, Integer>(ids.length);
		// With writes off nothing is incremented. Counts are only fetched, and the context marks
		// every id as not increased.
		if (writeSwitcher.isClose()) {
			result = counter.gets(ids, STATUS_READ_COUNT);
			if (statusReadCountContext != null) {
				statusReadCountContext.addCountIncreasedMids(ArrayUtils.EMPTY_LONG_ARRAY);
				statusReadCountContext.addCountNotIncreasedMids(ids);
			}
		} else {
			Map<Long, Integer> readCountResult = null;
			if (statusReadUserCountSwitcher.isOpen()) {
				try {
					readCountResult = statusReadUserCountService.reads(uid, ids);
				} catch (Exception e) {
					ApiLogger.warn("reads user count error!", e);
				}
			}
			// The limit needs both switches open; if either is closed, the else branch increments
			// every id.
			if (statusReadLimitCountSwitcher.isOpen() && statusReadUserCountSwitcher.isOpen()) {
				long[] needCountArr = ArrayUtils.EMPTY_LONG_ARRAY;
				long[] readOnlyArr = ArrayUtils.EMPTY_LONG_ARRAY;
				// A null or empty per-user result, including when the user-count call threw, means
				// every id is counted.
				if (MapUtils.isEmpty(readCountResult)) {
					needCountArr = ids;
				} else {
					// Order matters here: filterNeedCountIds adds one to each entry of
					// readCountResult, so read-only ids must be picked from the unchanged values
					// first. Example: counts {a:2, b:3} with ids [a, b, c] give readOnly [b] and
					// needCount [a, c], and the map becomes {a:3, b:4, c:1}.
					readOnlyArr = filterReadOnlyIds(ids, readCountResult);
					needCountArr = filterNeedCountIds(ids, readCountResult);
				}
				if (ArrayUtils.isNotEmpty(readOnlyArr)) {
					// Read-only ids are fetched from the counter that was passed in.
					result.putAll(counter.gets(readOnlyArr, STATUS_READ_COUNT));
				}

				if (ArrayUtils.isNotEmpty(needCountArr)) {
					result.putAll(counter.reads(type.getValue(), STATUS_READ_COUNT, needCountArr));
					// log
					uid = (uidLog != 0) ? uidLog : uid;
					uid = (vid != 0) ? vid : uid;
					StatusReadLoggerUtil.log(uid, needCountArr, result);
				}

				if (statusReadCountContext != null) {
					statusReadCountContext.addCountIncreasedMids(needCountArr);
					statusReadCountContext.addCountNotIncreasedMids(readOnlyArr);
				}
			} else {
				// No per-user limit here: every id is incremented and logged with uid, which may
				// be the IP value but is never uidLog or vid.
				result = counter.reads(type.getValue(), STATUS_READ_COUNT, ids);
				// log
				StatusReadLoggerUtil.log(uid, ids, result);

				if (statusReadCountContext != null) {
					statusReadCountContext.addCountIncreasedMids(ids);
					statusReadCountContext.addCountNotIncreasedMids(ArrayUtils.EMPTY_LONG_ARRAY);
				}
			}
		}
		return result;
	}

	/**
	 * Returns 0 when there is no request context; when the check switch is on, the IP is also
	 * logged.
	 */
	private long getIpUid() {
		long uid = 0;
		RequestTraceContext requestContext = RequestTraceContext.get();
		if (requestContext != null) {
			uid = requestContext.getUserIp();
			if (visitorIpCheckSwitcher.isOpen()) {
				ApiLogger.info("readUserCount visitor ip_str: " + requestContext.getIp() + " ;ip_int: " + uid);
			}
		}
		return uid;
	}

	/**
	 * Builds a log id from the IP value by setting bit 35. A negative value first keeps only its
	 * low 31 bits and has bit 31 set. Example: -1 becomes 0xFFFFFFFF, then 0x8FFFFFFFF.
	 */
	private long getLogUid(long uid) {
		long logUid = 0;
		if (uid < 0) {
			uid &= 0x7FFFFFFFL;// 去除负数的符号位
			uid |= 0x80000000L;
		}
		logUid = (0x800000000L | uid);
		return logUid;
	}

	private long getVisitorVid() {
		long vid = 0;
		RequestTraceContext requestContext = RequestTraceContext.get();
		if (requestContext != null) {
			vid = requestContext.getVisitorVid();
		}
		return vid;
	}

	/**
	 * Returns for counting the ids seen fewer than 3 times or never seen. Every id's entry in the
	 * caller's readCountResult is raised by one, including ids that are not returned.
	 */
	private long[] filterNeedCountIds(long[] ids, Map<Long, Integer> readCountResult) {
		if (ArrayUtils.isEmpty(ids)) {
			return ArrayUtils.EMPTY_LONG_ARRAY;
		}
		List<Long> resultList = new ArrayList<Long>();
		for (long id : ids) {
			Integer value = readCountResult.get(id);
			if (value != null && value < 3) {
				resultList.add(id);
			} else if (value == null) {
				value = 0;
				resultList.add(id);
			}
			readCountResult.put(id, value + 1);
		}
		return ArrayUtil.toLongArr(resultList);
	}

	/**
	 * Keeps ids whose per-user count is 3 or more; ids with no entry go to filterNeedCountIds
	 * instead.
	 */
	private long[] filterReadOnlyIds(long[] ids, Map<Long, Integer> readCountResult) {
		if (ArrayUtils.isEmpty(ids)) {
			return ArrayUtils.EMPTY_LONG_ARRAY;
		}
		List<Long> resultList = new ArrayList<Long>();
		for (long id : ids) {
			Integer value = readCountResult.get(id);
			if (value != null && value >= 3) {
				resultList.add(id);
			}
		}
		return ArrayUtil.toLongArr(resultList);
	}

	/**
	 * Null or empty input comes back unchanged, so null can reach reads, which treats it as no
	 * ids.
	 */
	private long[] filterOldIds(long[] ids) {
		if (ids == null || ids.length == 0) {
			return ids;
		}
		List<Long> filteredIds = new ArrayList<>();
		for (long id : ids) {
			if (UuidHelper.isValidId(id) && id > READ_COUNT_SINCE_ID) {
				filteredIds.add(id);
			}
		}
		return ArrayUtil.toLongArr(filteredIds);
	}

	@Override
	public int incr(long id, int value) {
		// Returns 0 when the increment throws; the failure is only logged.
		int result = 0;
		try {
			result = ssdReadCountComponent.incr(id, STATUS_READ_COUNT, value);
		} catch (Exception e) {
			ApiLogger.warn(
					"StatusReadCountServiceImpl warn incr, id:" + id + ", value:" + value + ", result:" + result, e);
		}
		return result;
	}

	public ReadCountComponent getSsdHotReadCountComponent() {
		return ssdHotReadCountComponent;
	}

	public void setSsdHotReadCountComponent(ReadCountComponent ssdHotReadCountComponent) {
		this.ssdHotReadCountComponent = ssdHotReadCountComponent;
	}

	public ReadCountComponent getSsdReadCountComponent() {
		return ssdReadCountComponent;
	}

	public void setSsdReadCountComponent(ReadCountComponent ssdReadCountComponent) {
		this.ssdReadCountComponent = ssdReadCountComponent;
	}

}
