// Stand-in for the RPC framework's StatsUtil: a small working replacement written from the project's callers.
package com.weibo.api.motan.util;

import cn.galvevio.api.commons.util.StatLog;

import com.weibo.api.motan.rpc.Application;

/**
 * Call statistics, handed on to StatLog: the count and time of the calls per name, and a counter
 * "&lt;name&gt;.&lt;status&gt;" of the calls that ended otherwise than NORMAL. StatLog writes them every minute.
 */
public class StatsUtil {

	public enum AccessStatus {
		NORMAL, OTHER_EXCEPTION
	}

	/**
	 * @param currentTimeMillis when the call ended
	 * @param costTimeMillis what the call took, in ms
	 * @param bizProcessTime the part of it spent in the service itself, in ms
	 */
	public static void accessStatistic(String name, long currentTimeMillis, long costTimeMillis, long bizProcessTime,
			AccessStatus accessStatus) {
		// This stub drops currentTimeMillis and bizProcessTime, which the framework's StatsUtil
		// also records.
		StatLog.incProcessTime(name, 1, costTimeMillis);
		if (accessStatus != AccessStatus.NORMAL) {
			StatLog.inc(name + "." + accessStatus.name());
		}
	}

	/**
	 * The same, counted under "&lt;application&gt;:&lt;module&gt;|&lt;name&gt;" (just name when application is null).
	 */
	public static void accessStatistic(String name, Application application, long currentTimeMillis, long costTimeMillis,
			long bizProcessTime, AccessStatus accessStatus) {
		String key = application == null ? name : application.getApplication() + ":" + application.getModule() + "|" + name;
		accessStatistic(key, currentTimeMillis, costTimeMillis, bizProcessTime, accessStatus);
	}
}
