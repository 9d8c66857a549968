/*
 * Reads repost (RT) and comment counts for statuses, choosing per call between an HTTP counter
 * endpoint and the inherited getStatusCounterFromMs or userExtInfoService path according to the
 * inherited useReadApiStatusCounter flag. On the HTTP path every read, single or batch, goes
 * through the batch method, which maps caller ids to API ids with idsDirectMappingService and
 * sends them in one comma-separated request. It then parses the JSON array and keys each
 * two-element list [rt, comment] back by the caller's id. Single-type reads pick element 0 or 1
 * from that list. Blank responses, a positive error_code and any exception all produce an empty
 * map, which single-type reads turn into 0.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.ApacheHttpClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.data.service.impl2.IdsDirectMappingService;
import cn.galvevio.api.data.storage.StorageAble.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonNode;

public class CounterExtApiHttpServiceImpl extends CounterExtAbstractITService {

	/**
	 * Supplies the caller-id to API-id mapping used before every HTTP request; must be injected
	 * before any API read.
	 */
	private IdsDirectMappingService idsDirectMappingService;
	private ApacheHttpClient httpClient;
	/**
	 * Base request URL; the ids parameter is appended with "&", so the configured value must
	 * already contain a query string.
	 */
	private String apiCountUrl = "http://counter-api.example/2/statuses/count.json?source=YOUR_APP_KEY";

	/**
	 * start of CounterService impl隶属of status
	 */

	@Override
	public List<Integer> getStatusRTCommentCounter(long id) {
		if (useReadApiStatusCounter) {
			// Returns null when the response has no entry for this id, unlike the single-type
			// readers, which turn that case into 0.
			return getStatusRtCommentCountersFromApi(id);
		} else {
			return getStatusCounterFromMs(id);
		}
	}

	@Override
	public Map<Long, List<Integer>> getStatusRTCommentCounters(long[] ids) {
		if (useReadApiStatusCounter) {
			return getStatusRtCommentCountersFromApi(ids);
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
			return getStatusCounterFromApi(ids, Type.counter_status_rt);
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
			return getStatusCounterFromApi(ids, Type.counter_status_comment);
		} else {
			return getStatusCounterFromMs(ids, Type.counter_status_comment);
		}
	}

	private int getStatusCounterFromApi(long id, Type type) {
		List<Integer> list = getStatusRtCommentCountersFromApi(id);
		return getCount(list, type);
	}
	private Map<Long, Integer> getStatusCounterFromApi(long[] ids, Type type) {
		Map<Long, List<Integer>> map = getStatusRtCommentCountersFromApi(ids);
		if (map != null && !map.isEmpty()) {
			Map<Long, Integer> counters = new HashMap<Long, Integer>();
			for (Map.Entry<Long, List<Integer>> entry : map.entrySet()) {
				int count = getCount(entry.getValue(), type);
				counters.put(entry.getKey(), count);
			}
			return counters;
		}
		// An empty result from the batch read gives an empty map, so the caller cannot tell "no
		// counters" from a failed request.
		return Collections.emptyMap();
	}

	/**
	 * Counter lists are always built as [rt, comment], so index 0 is reposts and index 1 is
	 * comments; null, empty or any other type gives 0.
	 */
	private int getCount(List<Integer> list, Type type) {
		if (list == null || list.isEmpty()) {
			return 0;
		} else {
			if (type == Type.counter_status_rt) {
				return list.get(0);
			} else if (type == Type.counter_status_comment) {
				return list.get(1);
			} else {
				return 0;
			}
		}
	}
	
	// end of CounterService impl隶属of status

	/**
	 * start of READ，获取计数值. for rest api
	 */

	private List<Integer> getStatusRtCommentCountersFromApi(long id) {
		Map<Long, List<Integer>> result = getStatusRtCommentCountersFromApi(
				new long[] { id });
		// The batch result can be empty after any failure, in which case this returns null.
		return result.get(id);
	}

	/**
	 * 从api获取计数
	 * 
	 * @param ids
	 */
	private Map<Long, List<Integer>> getStatusRtCommentCountersFromApi(
			long[] ids) {
		// 从api返回的id为真实ID，如果为uuid需要切换到api id
		LinkedList<Long> stamps = statusCounterReadMonitor.start(null, false);

		// 获取api的id
		Map<Long, Long> uuidIdToApiId = getApiIdByUuid(ids);
		// No API ids means nothing to request, so the HTTP call is skipped entirely.
		if (uuidIdToApiId.isEmpty()) {
			return Collections.emptyMap();
		}
		statusCounterReadMonitor.mark(stamps, false);

		Map<Long, Long> apiIdToUuid = reverseKeyAndValue(uuidIdToApiId);
		StringBuilder builder = new StringBuilder(apiCountUrl);
		builder.append("&ids=");
		for (long apiId : uuidIdToApiId.values()) {
			builder.append(apiId).append(",");
		}
		// Drops the trailing comma; the map is non-empty here, so at least one id was appended.
		// For API ids 7 and 9 the suffix is "&ids=7,9".
		builder.setLength(builder.length() - 1);
		try {
			String retrStr = httpClient.get(builder.toString());
			if (StringUtils.isBlank(retrStr)) {
				ApiLogger.info("getstatuscount ret is empty, url="
						+ builder.toString());
				return Collections.emptyMap();
			}
			JsonWrapper wrapper = new JsonWrapper(retrStr);
			// A positive error_code in the body counts as failure even when the HTTP call returned
			// text.
			if (wrapper.getInt("error_code") > 0) {
				ApiLogger.info("getstatuscount is error, ret=" + retrStr
						+ ",url=" + builder.toString());
				return Collections.emptyMap();
			}
			JsonNode rootNode = wrapper.getRootNode();
			if (rootNode == null) {
				return Collections.emptyMap();
			}
			Map<Long, List<Integer>> result = new HashMap<Long, List<Integer>>();
			Iterator<JsonNode> it = rootNode.getElements();

			while (it.hasNext()) {
				JsonNode node = it.next();
				// Comments and reposts are read into locals, then stored in [rt, comment] order to
				// match getCount.
				long apiId = node.getPath("id").getLongValue();
				int commentCount = node.getPath("comments").getIntValue();
				int rtCount = node.getPath("reposts").getIntValue();
				List<Integer> counters = new ArrayList<Integer>();
				counters.add(rtCount);
				counters.add(commentCount);
				Long uuid = apiIdToUuid.get(apiId);
				// Ids in the response that no requested id maps to are dropped.
				if (uuid == null) {
					continue;
				}
				result.put(uuid, counters);
			}
			return result;
		} catch (Exception e) {
			// Any exception, from the request or the JSON parsing, is swallowed without logging
			// and yields an empty map.
			return Collections.emptyMap();
		} finally {
			statusCounterReadMonitor.end(stamps, null, false, false, 200);
		}

	}

	private Map<Long, Long> getApiIdByUuid(long[] ids) {
		Map<Long, Long> result = idsDirectMappingService
				.getStatusApiIdsAnywayMap(ids);
		return result;
	}

	// end of READ

	// ////////////Setter/////////////////////////////
	public void setHttpClient(ApacheHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public void setIdsDirectMappingService(
			IdsDirectMappingService idsDirectMappingService) {
		this.idsDirectMappingService = idsDirectMappingService;
	}

	public void setApiCountUrl(String apiCountUrl) {
		this.apiCountUrl = apiCountUrl;
	}

}
