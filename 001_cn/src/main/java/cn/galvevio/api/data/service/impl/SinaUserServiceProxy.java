/*
 * Implements SinaUserService by forwarding each call to the injected UserService, so
 * setUserService must run before any lookup. The overloads without a flag default to excluding
 * deleted users. getBareSinaUsers(ids, returnDeleted) forwards to userService.getSinaUsers with
 * that flag. isAlive returns true without consulting userService.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.data.service.SinaUserService;
import cn.galvevio.api.user.service.UserService;

import java.util.List;
import java.util.Map;

public class SinaUserServiceProxy implements SinaUserService {

	private UserService userService;


	public SinaUser getSinaUser(long id) {
		return userService.getSinaUser(id);
	}

	public long getUidByScreenName(String screenName) {
		return userService.getUidByScreenName(screenName);
	}

	public List<Long> getUidsByScreenNames(String[] screenName) {
		return userService.getUidsByScreenNames(screenName);
	}

	public Map<Long, SinaUser> getSinaUsers(long[] ids) {
		return userService.getSinaUsers(ids);
	}

	public Map<Long, SinaUser> getBareSinaUsers(long[] ids, boolean returnDeleted) {
		return userService.getSinaUsers(ids, returnDeleted);
	}

	public SinaUser getBareSinaUser(long id) {
		return userService.getBareSinaUser(id);
	}

	public SinaUser getBareSinaUser(long id, boolean returnDeleted) {
		return userService.getBareSinaUser(id, returnDeleted);
	}

	public Map<Long, SinaUser> getBareSinaUsers(long[] ids) {
		return userService.getBareSinaUsers(ids, false);
	}
	
	public Map<Long, Integer> getOnlineStatus(List<Long> uids) {
		return userService.getOnlineStatus(uids);
	}

	public Map<Long, String> getSinaUserWatermark(long[] uids){
	    return userService.getSinaUserWatermark(uids);
	}
	
	public void setUserService(UserService userService) {
		this.userService = userService;
	}

	public boolean isAlive() {
		return true;
	}

}
