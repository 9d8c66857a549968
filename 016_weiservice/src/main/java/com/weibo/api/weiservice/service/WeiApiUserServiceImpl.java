/*
 * Decides which API groups a user id may use, and changes that access by adding or removing the
 * uid as an entry in white-list groups held by WhiteListService. A user's base groups come from
 * the group DAO by mode: 2 for a verified user and 1 otherwise. Per-group entries then widen or
 * narrow that base. "weiapi_<group>_wl" grants a group outside the base, and
 * "weiapi_<group>_bl_wl" revokes one inside it. getUserGroup reads the resulting set, while
 * addUserGroup and deleteUserGroup rewrite these entries so later reads reflect the change;
 * setUserMode moves the uid between the per-mode lists "weiapi_<mode>_wl".
 */
package com.weibo.api.weiservice.service;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.service.SinaUserService;

import com.weibo.api.auth.whitelist.WhiteIP;
import com.weibo.api.auth.whitelist.WhiteListService;
import com.weibo.api.weiservice.dao.WeiApiGroupDao;
import com.weibo.api.weiservice.dao.WeiApiModeDao;
import com.weibo.api.weiservice.model.WeiApiGroupInfo;
import com.weibo.api.weiservice.model.WeiApiMode;
import com.weibo.api.weiservice.util.WeiserviceExcepFactor;
import com.weibo.api.weiservice.util.WeiserviceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Component;

@Component("weiApiUserService")
public class WeiApiUserServiceImpl implements WeiApiUserService {
	
	private WeiApiModeDao weiApiModeDao;
	private WeiApiGroupDao weiApiGroupDao;
	private WhiteListService whiteListService;
	private SinaUserService sinaUserService;
	
	/**
	 * Mode ids returned by getUserMode; the group DAO receives them as the mode whose groups form
	 * a user's base set.
	 */
	private static int DEFAULT_MODE = 1;
	private static int VERIFIED_MODE = 2;
	
	@Autowired
	@Required
	@Resource(name="sinaUserService")
	public void setSinaUserService(SinaUserService sinaUserService) {
		this.sinaUserService = sinaUserService;
	}

	@Autowired
	public void setWeiApiGroupDao(WeiApiGroupDao weiApiGroupDao) {
		this.weiApiGroupDao = weiApiGroupDao;
	}

	@Autowired
	public void setWeiApiModeDao(WeiApiModeDao weiApiModeDao) {
		this.weiApiModeDao = weiApiModeDao;
	}

	@Autowired
	public void setWhiteListService(WhiteListService whiteListService) {
		this.whiteListService = whiteListService;
	}

	/** 判断是否是加V用户 */
	private boolean isVerifiedUser(long uid) {
		// A uid with no user record counts as not verified, so it falls back to the default mode.
		SinaUser sinaUser = this.sinaUserService.getBareSinaUser(uid);
		if (sinaUser == null) {
			return false;
		}
		if(sinaUser.isVerified()) {
			return true;
		} else {
			return false;
		}
	}
	
	/** 查询统一模式uid */
	@Override
	public int getUserMode(long uid) {
		// The result depends only on the verified flag, so a verified uid gives 2 and an unknown
		// uid gives 1; entries written by setUserMode are not read here.
		if(isVerifiedUser(uid)) {
			return VERIFIED_MODE;
		} else {
			return DEFAULT_MODE;
		}
	}
	
	/** 设置统一模式uid */
	@Override
	public boolean setUserMode(long uid, int modeId) {
		// Stays false unless the requested mode also appears in the full mode list, in which case
		// it carries the result of the add call.
		boolean result = false;
		WeiApiMode paramWeiApiMode = this.weiApiModeDao.getWeiApiMode(modeId);
		if(paramWeiApiMode == null) {
			ApiLogger.error("set user mode error, modeId is not exsited");
			throw new WeiserviceException(WeiserviceExcepFactor.API_UPDATE_ERROR, "set user mode error, modeId is not exsited");
		}
		// Walks every mode so the uid is dropped from other modes' lists and added to the chosen
		// one. Membership is tested against the API name "weiapi_<mode>", but removal and addition
		// use the group name "weiapi_<mode>_wl".
		List<WeiApiMode> weiApiModeList = this.weiApiModeDao.getTotalWeiApiModeList(null);
		for(WeiApiMode weiApiMode : weiApiModeList) {
			String mode = weiApiMode.getMode();
			if(weiApiMode.getId() != modeId) {
				if(whiteListService.isWhiteUID(getUserWhiteListApiName(mode), uid)) {
					this.whiteListService.removeWhiteIP(getUserWhiteListGroupName(mode), String.valueOf(uid));
				}
			} else {
				WhiteIP whiteIp = new WhiteIP();
				whiteIp.setApiGroupName(getUserWhiteListGroupName(mode));
				whiteIp.setIp(String.valueOf(uid));
				whiteIp.setDescription("by weiservice");
				result = this.whiteListService.addWhiteIP(whiteIp);
			}
		}
		return result;
	}

	/**
	 * Key builders prefix "weiapi_" to a mode or group name; for mode "vip" they give "weiapi_vip"
	 * and "weiapi_vip_wl", and for group "feed" the grant list is "weiapi_feed_wl".
	 */
	private String getUserWhiteListApiName(String mode) {
		return "weiapi_" + mode;
	}
	
	private String getUserWhiteListGroupName(String mode) {
		return "weiapi_" + mode + "_wl";
	}
	
	private String getWhiteListGroupName(String groupName) {
		return "weiapi_" + groupName + "_wl";
	}
	
	private String getWhiteListApiName(String groupName) {
		return "weiapi_" + groupName;
	}
	
	/**
	 * The revocation list is itself stored as a white-list group, e.g. "weiapi_feed_bl_wl" for
	 * group "feed", so the same add, remove and isInWhiteList calls serve both grants and
	 * revocations.
	 */
	private String getBlackListGroupName(String groupName) {
		return "weiapi_" + groupName + "_bl" + "_wl";
	}

	private String getBlackListApiName(String groupName) {
		return "weiapi_" + groupName + "_bl";
	}

	/** 查询用户组权限 */
	@Override
	public List<Integer> getUserGroup(long uid) {
		// The effective set is the base groups of the user's mode, plus non-base groups where the
		// uid is granted, minus base groups where it is revoked. Example: base [1,2], uid granted
		// on group 3 and revoked on group 2, gives [1,3].
		int userMode =  getUserMode(uid);
		//根据统一模式获取WeiApiGroupInfo
		List<WeiApiGroupInfo> weiApiGroupInfoList = this.weiApiGroupDao.getWeiApiGroupListHasMode(userMode, null);
		List<Integer> originGroupIdList = new ArrayList<Integer>();
		for(WeiApiGroupInfo weiApiGroup : weiApiGroupInfoList) {
			originGroupIdList.add(weiApiGroup.getId());
		}
		List<WeiApiGroupInfo> totalGroupInfoList = this.weiApiGroupDao.getTotalWeiApiGroupList(null);
		List<Integer> whiteGroupIdList = new ArrayList<Integer>();
		List<Integer> blackGroupIdList = new ArrayList<Integer>();
		for(WeiApiGroupInfo weiApiGroup : totalGroupInfoList) {
			int groupId = weiApiGroup.getId();
			String groupName = weiApiGroup.getGroupName();
			// Only the list that matters for each side is read, so a grant entry on a base group
			// or a revoke entry on a non-base group has no effect on the result.
			if(originGroupIdList.contains(groupId)) {
				if(isInWhiteList(getBlackListGroupName(groupName), String.valueOf(uid))) {
					blackGroupIdList.add(groupId);
				} 
			} else {
				if(isInWhiteList(getWhiteListGroupName(groupName), String.valueOf(uid))) {
					whiteGroupIdList.add(groupId);
				}
			}
		}
		originGroupIdList.addAll(whiteGroupIdList);
		// Removal runs after the additions; black ids come only from base groups and white ids
		// only from non-base groups, so the two sets never overlap.
		originGroupIdList.removeAll(blackGroupIdList);
		return originGroupIdList;
	}
	
	/** 添加用户组权限 */
	@Override
	public boolean addUserGroup(long uid, String groupStr) {
		// Grants the listed groups. Each group's revoke entry is cleared first; then a base group
		// needs no grant entry and any existing one is removed, while a non-base group gets one
		// added if absent. Returns true whenever no exception is raised.
		int userMode =  getUserMode(uid);
		//根据统一模式获取WeiApiGroupInfo
		List<WeiApiGroupInfo> weiApiGroupInfoList = this.weiApiGroupDao.getWeiApiGroupListHasMode(userMode, null);
		List<Integer> originGroupIdList = new ArrayList<Integer>();
		for(WeiApiGroupInfo weiApiGroup : weiApiGroupInfoList) {
			originGroupIdList.add(weiApiGroup.getId());
		}
		// Expects input like "3,5". A null string fails at split, and an empty or spaced item such
		// as " 5" makes Integer.valueOf throw NumberFormatException.
		String[] groupArr = groupStr.split(",");
		List<String> addGroupIdStrList = new ArrayList<String>(Arrays.asList(groupArr));
		List<WeiApiGroupInfo> weiApiGroupList = new ArrayList<WeiApiGroupInfo>();
		for(String addGroupIdStr : addGroupIdStrList) {
			// Validation pass: every id is resolved before the second loop runs, so an unknown id
			// throws while no list has been modified yet.
			int addGroupId = Integer.valueOf(addGroupIdStr);
			WeiApiGroupInfo weiApiGroup = this.weiApiGroupDao.getWeiApiGroup(addGroupId);
			if(weiApiGroup == null) {
				ApiLogger.error("add user group error, groupId is not exsited, groupId = " + addGroupId);
				throw new WeiserviceException(WeiserviceExcepFactor.API_DEL_ERROR, "add user group error, groupId is not exsited");
			} else {
				weiApiGroupList.add(weiApiGroup);
			}
		}
		
		for(WeiApiGroupInfo weiApiGroup : weiApiGroupList) {
			int addGroupId = weiApiGroup.getId();
			String groupName = weiApiGroup.getGroupName();
			// Removed without a membership check, so a later getUserGroup no longer drops this
			// base group.
			this.whiteListService.removeWhiteIP(getBlackListGroupName(groupName), String.valueOf(uid));
			if(originGroupIdList.contains(addGroupId)) {
				if(isInWhiteList(getWhiteListGroupName(groupName), String.valueOf(uid))) {
					this.whiteListService.removeWhiteIP(getWhiteListGroupName(groupName), String.valueOf(uid));
				}
			} else {
				// The presence check keeps repeated ids such as "3,3" from adding a second entry.
				if(!isInWhiteList(getWhiteListGroupName(groupName), String.valueOf(uid))) {
					WhiteIP whiteIp = new WhiteIP();
					whiteIp.setApiGroupName(getWhiteListGroupName(groupName));
					whiteIp.setIp(String.valueOf(uid));
					whiteIp.setDescription("by weiservice");
					this.whiteListService.addWhiteIP(whiteIp);
				}
			}
		}
		return true;
	}
	
	/** 删除用户组权限 */
	@Override
	public boolean deleteUserGroup(long uid, String groupStr) {
		// Mirrors addUserGroup. The grant entry is always cleared; then a non-base group loses any
		// revoke entry, while a base group gets a revoke entry added if absent. The base set here
		// is read with getWeiApiGroupList.
		int userMode =  getUserMode(uid);
		//根据统一模式获取WeiApiGroupInfo
		List<WeiApiGroupInfo> weiApiGroupInfoList = this.weiApiGroupDao.getWeiApiGroupList(userMode, null);
		List<Integer> originGroupIdList = new ArrayList<Integer>();
		for(WeiApiGroupInfo weiApiGroup : weiApiGroupInfoList) {
			originGroupIdList.add(weiApiGroup.getId());
		}
		String[] groupArr = groupStr.split(",");
		List<String> delGroupIdStrList = new ArrayList<String>(Arrays.asList(groupArr));
		List<WeiApiGroupInfo> weiApiGroupList = new ArrayList<WeiApiGroupInfo>();
		for(String delGroupIdStr : delGroupIdStrList) {
			// As in addUserGroup, every id is parsed and resolved before any change, so one
			// unknown or non-numeric id leaves all lists untouched.
			int delGroupId = Integer.valueOf(delGroupIdStr);
			WeiApiGroupInfo weiApiGroup = this.weiApiGroupDao.getWeiApiGroup(delGroupId);
			if(weiApiGroup == null) {
				ApiLogger.error("delete user group error, groupId is not exsited, groupId = " + delGroupId);
				throw new WeiserviceException(WeiserviceExcepFactor.API_DEL_ERROR, "delete user group error, groupId is not exsited");
			} else {
				weiApiGroupList.add(weiApiGroup);
			}
		}
		
		for(WeiApiGroupInfo weiApiGroup : weiApiGroupList) {
			int delGroupId = weiApiGroup.getId();
			String groupName = weiApiGroup.getGroupName();
			this.whiteListService.removeWhiteIP(getWhiteListGroupName(groupName), String.valueOf(uid));
			if(!originGroupIdList.contains(delGroupId)) {
				if(isInWhiteList(getBlackListGroupName(groupName), String.valueOf(uid))) {
					this.whiteListService.removeWhiteIP(getBlackListGroupName(groupName), String.valueOf(uid));
				}
			} else {
				if(!isInWhiteList(getBlackListGroupName(groupName), String.valueOf(uid))) {
					WhiteIP whiteIp = new WhiteIP();
					whiteIp.setApiGroupName(getBlackListGroupName(groupName));
					whiteIp.setIp(String.valueOf(uid));
					whiteIp.setDescription("by weiservice");
					this.whiteListService.addWhiteIP(whiteIp);
				}
			}
		}
		return true;
	}

	/**
	 * Scans the whole list for an entry whose ip string equals the uid string, so uid 123 matches
	 * "123"; an empty list gives false. Each call fetches the list again, so a loop over groups
	 * makes one fetch per group.
	 */
	private boolean isInWhiteList(String apiGroupName, String ip) {
		List<WhiteIP> whiteIPList = this.whiteListService.getWhiteList(apiGroupName);
		for(WhiteIP whiteIP : whiteIPList) {
			if(whiteIP.getIp().equals(ip)) {
				return true;
			}
		}
		return false;
	}

}
