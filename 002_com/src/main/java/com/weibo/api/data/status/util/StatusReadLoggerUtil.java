/*
 * Writes one tab-separated statusRead log line per call: epoch seconds, uid, the comma-joined ids,
 * their read counts in the same order, then the app id, exposure type and spr from the current
 * RequestTraceContext.
 */
package com.weibo.api.data.status.util;

import cn.galvevio.api.commons.thead.RequestTraceContext;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class StatusReadLoggerUtil {
	private static Logger statusReadLog = Logger.getLogger("statusRead");

	public static void log(long uid, long[] ids, Map<Long, Integer> readCountMap) {
		List<Integer> readCounts = new ArrayList<Integer>(ids.length);
		for (long id : ids) {
			// Ids missing from the map count as 0, so both lists line up by position. Example: ids
			// [5, 7] with {5: 3} log "5,7" and "3,0".
			Integer readCount = readCountMap.get(id) == null ? 0 : readCountMap.get(id);
			readCounts.add(readCount);
		}
		
		StringBuilder sb = new StringBuilder();
		// time
		sb.append(System.currentTimeMillis()/1000).append("\t");
		// user id
		sb.append(uid).append("\t");
		// ids
		sb.append(Util.arrayToString(ids, ",")).append("\t");
		//readCounts
		sb.append(Util.arrayToString(ArrayUtil.toIntArr(readCounts), ",")).append("\t");
		
		// The method expects RequestTraceContext.get() to return a context, because all three
		// trailing fields are read from it.
		RequestTraceContext requestTraceContext = RequestTraceContext.get();
		sb.append(requestTraceContext.getAppId()).append("\t");
		sb.append(requestTraceContext.getExposureType()).append("\t");
		sb.append(requestTraceContext.getSpr()).append("\t");
		
		statusReadLog.info(sb.toString());
		
	}
	
}
