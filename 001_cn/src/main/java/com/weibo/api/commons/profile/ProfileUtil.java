package com.weibo.api.commons.profile;

import org.apache.log4j.Logger;

/**
 * Access statistics: one line per call to the "profile_access" logger.
 */
public class ProfileUtil {

	private static final Logger log = Logger.getLogger("profile_access");

	/**
	 * @param type the kind of call (see {@link ProfileType#value()})
	 * @param name what was called
	 * @param endTime when the call ended, in milliseconds
	 * @param cost how long it took, in milliseconds
	 */
	public static void accessStatistic(String type, String name, long endTime, long cost) {
		// Tab-separated columns: type, name, endTime, cost. A tab inside name shifts the columns
		// of that line.
		log.info(type + "\t" + name + "\t" + endTime + "\t" + cost);
	}
}
