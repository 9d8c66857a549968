/*
 * Renders status counts for a list of ids as a JSON array or as an XML counts element, in the
 * order of the ids.
 */
package com.weibo.api.data.status.util;

import cn.galvevio.api.commons.util.JsonUtil;
import cn.galvevio.api.commons.util.json.Jsonable;
import cn.galvevio.api.commons.util.xml.XmlUtil;
import cn.galvevio.api.commons.util.xml.Xmlable;

import com.weibo.api.data.status.model.StatusCount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StatusCountUtil {
	/**
	 * Type template for toArray; it lets the array be cast to Jsonable[] or Xmlable[] without
	 * copying.
	 */
	private static final StatusCount [] EMPTY_STATUSCOUNT_ARRAY = new StatusCount[0];
	
	/**
	 * An empty map gives "[]" at once. Otherwise output follows the order of ids, and ids missing
	 * from the map are skipped. Example: ids [3, 1] with counts for 1 and 3 gives 3's count and
	 * then 1's count.
	 */
	public static String toJson(long [] ids, Map<Long, StatusCount> result, boolean countsFormat) {
		if (result.isEmpty()) {
			return "[]";
		} else {
			List<StatusCount> statusCounts = new ArrayList<StatusCount>(ids.length);
			StatusCount statusCount = null;
			for (long id : ids) {
				statusCount = result.get(Long.valueOf(id));
				if (statusCount != null) {
					// This sets the format flag on the map's own StatusCount objects, so it stays
					// in effect for any later use of the same instances.
					statusCount.setCountsFormat(countsFormat);
					statusCounts.add(statusCount);
				}
			}
			return JsonUtil.toJson((Jsonable[]) statusCounts.toArray(EMPTY_STATUSCOUNT_ARRAY));
		}
	}
	
	/**
	 * Same ordering and skipping as toJson; an empty map gives the literal "<counts/>" and
	 * countsFormat is not touched.
	 */
	public static String toXml(long [] ids, Map<Long, StatusCount> result) {
		if (result.isEmpty()) {
			return "<counts/>";
		} else {
			List<StatusCount> statusCounts = new ArrayList<StatusCount>(ids.length);
			StatusCount statusCount = null;
			for (long id : ids) {
				statusCount = result.get(Long.valueOf(id));
				if (statusCount != null) {
					statusCounts.add(statusCount);
				}
			}
			return XmlUtil.toXml("counts", (Xmlable[]) statusCounts.toArray(EMPTY_STATUSCOUNT_ARRAY));
		}
	}
}
