/*
 * Exposes the user-attribute operations as a Spring service that checks arguments and forwards to
 * the Redis-backed UserAttrCache. Single reads and writes pass straight through, except that
 * delete and the whole-record read reject non-positive uids. Both batch reads are guarded by a
 * runtime switch registered in afterPropertiesSet. When the switch is closed, batch reads return
 * an empty map without touching Redis, so registration must happen before any batch call.
 */
package com.weibo.userattrbank.core.service.impl;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;
import com.weibo.userattrbank.core.cache.UserAttrCache;
import com.weibo.userattrbank.core.enums.UserAttrType;
import com.weibo.userattrbank.core.model.UserAttr;
import com.weibo.userattrbank.core.service.UserAttrService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("userAttrService")
public class UserAttrServiceImpl implements UserAttrService, InitializingBean {

	/**
	 * Set only in afterPropertiesSet and null until then.
	 */
	private Switcher userattrBatchGetSwitcher; // 批量请求

	/**
	 * Initial state of the switch, so batch reads are on unless the switch is turned off.
	 */
	private boolean defaultUserattrBatchGetSwitcher = true;

	public static final String USER_ATTR_BATCHGET_SWITCHER_NAME = "feature.openapi.userattr.batchget";

	@Autowired
	private UserAttrCache userAttrCache;

	@Override
	public int getUserValueByUid(long userid) {
		// The user value is the Level attribute, or -1 when it is missing.
		return userAttrCache.getByUidAndType(userid, UserAttrType.Level);
	}

	@Override
	public boolean insertOrUpdateUserAttr(long userid, UserAttrType userAttrType, int value) {
		return userAttrCache.insertOrUpdateUserAttr(userid, userAttrType, value);
	}

	@Override
	public int getUserAttr(long userid, UserAttrType userAttrType) {
		if (userAttrType == null) {
			return -1;
		}
		return userAttrCache.getByUidAndType(userid, userAttrType);
	}

	@Override
	public boolean deleteUserAttr(long userid) {
		if (userid <= 0) {
			return false;
		}
		return userAttrCache.deleteUserAttr(userid);
	}

	@Override
	public Map<Long, Integer> getUserValueByUidList(List<Long> useridList) {
		// Goes through the same switch as the other batch reads.
		return getUserAttrByUidListAndType(useridList, UserAttrType.Level);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		userattrBatchGetSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
				.registerSwitcher(USER_ATTR_BATCHGET_SWITCHER_NAME, defaultUserattrBatchGetSwitcher);
	}

	@Override
	public Map<Long, Integer> getUserAttrByUidListAndType(List<Long> useridList, UserAttrType userAttrType) {
		// A closed switch gives an empty map, the same result as an empty list, so callers cannot
		// tell the two cases apart.
		if(!userattrBatchGetSwitcher.isOpen()){
			return new HashMap<Long, Integer>();
		}
		// Null and empty lists stop here, because the cache sizes its map from the list and would
		// throw on null.
		if (useridList != null && !useridList.isEmpty()) {
			return userAttrCache.getUserAttrByUidListAndType(useridList, userAttrType);
		} else {
			return new HashMap<Long, Integer>();
		}
	}

	public UserAttr getUserAttr(long userid) {
		// Non-positive uids return null without a Redis read, the same result as a missing record.
		if (userid <= 0) {
			return null;
		}
		return userAttrCache.getByUserid(userid);
	}

	@Override
	public Map<Long, UserAttr> getUserAttrByUidList(List<Long> useridList) {
		if(!userattrBatchGetSwitcher.isOpen()){
			return new HashMap<Long, UserAttr>();
		}
		if (useridList != null && !useridList.isEmpty()) {
			return userAttrCache.getUserAttrByUidList(useridList);
		} else {
			return new HashMap<Long, UserAttr>();
		}
	}

}
