/*
 * Cache of per-user integer attribute values keyed by uid and UserAttrType, with single and batch
 * reads, where batch reads return maps keyed by uid, plus insert-or-update and delete that return
 * a boolean.
 */
package com.weibo.userattrbank.core.cache;

import com.weibo.userattrbank.core.enums.UserAttrType;
import com.weibo.userattrbank.core.model.UserAttr;

import java.util.List;
import java.util.Map;

public interface UserAttrCache {
	public int getByUidAndType(long uid, UserAttrType userAttrType);

	public UserAttr getByUserid(long uid);

	public boolean insertOrUpdateUserAttr(long uid, UserAttrType userAttrType,
			int num);

	public boolean deleteUserAttr(long uid);

	public Map<Long, Integer> getUserAttrByUidListAndType(List<Long> useridList,
			UserAttrType userAttrType);

	public Map<Long, UserAttr> getUserAttrByUidList(List<Long> useridList);
}
