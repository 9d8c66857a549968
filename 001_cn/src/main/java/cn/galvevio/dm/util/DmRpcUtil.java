/*
 * Wraps user-service and friend-service lookups in a fixed retry loop of three attempts. Each
 * method calls the passed-in service, returns its result on the first success, and logs every
 * failure with the attempt index. The user-service wrappers catch only RuntimeException and
 * rethrow the third failure to the caller, so a caller sees either a real result or the last
 * exception. isFollow instead catches every Throwable and, after three failed attempts, reports
 * false.
 */
package cn.galvevio.dm.util;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.service.FriendService;
import cn.galvevio.api.user.service.UserService;

import java.util.Map;

public class DmRpcUtil {

	/**
	 * Logged attempt indexes are 0, 1 and 2; the exception from attempt 2 is rethrown unchanged,
	 * so the caller gets the service's own exception type.
	 */
	public static long getUidByScreenName(String screenName, UserService userService) {

		long uid = 0L;
		int retryTimes = 0;
		while (retryTimes < 3) {

			try {
				uid = userService.getUidByScreenName(screenName);
				return uid;
			} catch (RuntimeException e) {
				ApiLogger.error(
						"[DmRpcUtil]UserService getUidByScreenName error. screenName=" + screenName + ", retryTimes="
								+ retryTimes, e);
				retryTimes++;

				if (retryTimes == 3) {
					throw e;
				}

			}
		}

		return uid;
	}

	public static SinaUser getBareSinaUser(long uid, UserService userService) {

		int retryTimes = 0;
		while (retryTimes < 3) {
			try {
				return userService.getBareSinaUser(uid);
			} catch (RuntimeException e) {
				ApiLogger.error("[DmRpcUtil]UserService getBareSinaUser error. uid=" + uid + ", retryTimes="
						+ retryTimes, e);
				retryTimes++;

				if (retryTimes == 3) {
					throw e;

				}
			}
		}

		return null;
	}

	/**
	 * Same retry pattern as the single-argument overload, forwarding the boolean flag to the
	 * service and adding it to the log line.
	 */
	public static SinaUser getBareSinaUser(long uid, boolean uidByCloudDaoService, UserService userService) {

		int retryTimes = 0;
		while (retryTimes < 3) {
			try {
				return userService.getBareSinaUser(uid, uidByCloudDaoService);
			} catch (RuntimeException e) {
				ApiLogger.error("[DmRpcUtil]UserService getBareSinaUser error. uid=" + uid + ", flag="
						+ uidByCloudDaoService + ", retryTimes=" + retryTimes, e);
				retryTimes++;

				if (retryTimes == 3) {
					throw e;
				}

			}
		}

		return null;
	}

	/**
	 * A failure on any attempt repeats the call for the whole uids array, with the same flag.
	 */
	public static Map<Long, SinaUser> getBareSinaUsers(long[] uids, boolean isFromCloud, UserService userService) {

		int retryTimes = 0;
		while (retryTimes < 3) {
			try {
				return userService.getBareSinaUsers(uids, isFromCloud);
			} catch (RuntimeException e) {
				ApiLogger.error("[DmRpcUtil]UserService getBareSinaUsers error. uids=" + uids + ", flag=" + isFromCloud
						+ ", retryTimes=" + retryTimes, e);
				retryTimes++;

				if (retryTimes == 3) {
					throw e;

				}
			}
		}

		return null;
	}

	public static SinaUser getSinaUser(long uid, UserService userService) {

		int retryTimes = 0;
		while (retryTimes < 3) {
			try {
				return userService.getSinaUser(uid);
			} catch (RuntimeException e) {
				ApiLogger.error("[DmRpcUtil]UserService getSinaUser error. uid=" + uid + ", retryTimes=" + retryTimes,
						e);
				retryTimes++;

				if (retryTimes == 3) {
					throw e;
				}

			}
		}

		return null;
	}

	public static Map<Long, SinaUser> getSinaUsers(long[] uids, boolean isFromCloud, UserService userService) {

		int retryTimes = 0;
		while (retryTimes < 3) {
			try {
				return userService.getSinaUsers(uids, isFromCloud);
			} catch (RuntimeException e) {
				ApiLogger.error("[DmRpcUtil]UserService getSinaUsers error. uids=" + uids + ", flag=" + isFromCloud
						+ ", retryTimes=" + retryTimes, e);
				retryTimes++;

				if (retryTimes == 3) {
					throw e;
				}

			}
		}

		return null;
	}

	public static SinaUser getSinaUser(long uid, boolean uidByCloudDaoService, UserService userService) {

		int retryTimes = 0;
		while (retryTimes < 3) {

			try {
				return userService.getSinaUser(uid, uidByCloudDaoService);
			} catch (RuntimeException e) {
				ApiLogger.error("[DmRpcUtil]UserService getSinaUser error. uid=" + uid + ", flag="
						+ uidByCloudDaoService + ", retryTimes=" + retryTimes, e);
				retryTimes++;
				if (retryTimes == 3) {
					throw e;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the service's int attribute value; as with the other user-service wrappers, a third
	 * RuntimeException propagates instead of a default value.
	 */
	public static int getUserAttr(long uid, String attrName, UserService userService) {

		int retryTimes = 0;
		while (retryTimes < 3) {

			try {
				return userService.getUserAttr(uid, attrName);
			} catch (RuntimeException e) {
				ApiLogger.error("[DmRpcUtil]UserService getUserAttr error. uid=" + uid + ", retryTimes=" + retryTimes,
						e);
				retryTimes++;
				if (retryTimes == 3) {
					throw e;
				}
			}
		}

		return 0;
	}

	/**
	 * Passes otheruid as the first argument and owneruid as the second to isFriend. Unlike the
	 * user-service wrappers it never throws: any Throwable, including Errors, is logged and
	 * retried, and three failures leave the initial false as the answer.
	 */
	public static boolean isFollow(long owneruid, long otheruid, FriendService friendService) {
		boolean isFollow = false;

		int retryTimes = 0;
		while (retryTimes < 3) {

			try {
				isFollow = friendService.isFriend(otheruid, owneruid);
				// break leaves the loop on success; without it the loop would keep calling the
				// service, since retryTimes only grows on failure.
				break;
			} catch (Throwable e) {
				ApiLogger.error("[DmRpcUtil]FriendService isFollow error. owneruid=" + owneruid + ", otheruid="
						+ otheruid, e);
				retryTimes++;
			}
		}

		return isFollow;
	}
}
