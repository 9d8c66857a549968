/*
 * Records how long a named service call took, from a caller-supplied start time in milliseconds
 * until now, under the service profile type.
 */
package cn.galvevio.api.data.util;

import com.weibo.api.commons.profile.ProfileType;
import com.weibo.api.commons.profile.ProfileUtil;

public class ProfileLogUtils {

	public static void profileService(String name, long start) {
		String type = ProfileType.SERVICE.value();
		long endTime = System.currentTimeMillis();
		long cost = endTime - start;
		ProfileUtil.accessStatistic(type, name, endTime, cost);
	}

}
