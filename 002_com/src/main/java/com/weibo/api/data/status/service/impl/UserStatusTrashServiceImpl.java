/*
 * Thin layer over UserStatusTrashDao for a user's trashed status indexes. list always reads from
 * the DAO, while save and remove do nothing when updateDB is false.
 */
package com.weibo.api.data.status.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.data.status.dao.UserStatusTrashDao;
import com.weibo.api.data.status.model.TrashStatusIndex;
import com.weibo.api.data.status.service.UserStatusTrashService;

import java.util.List;

public class UserStatusTrashServiceImpl implements UserStatusTrashService {

	private UserStatusTrashDao userStatusTrashDao;

	/**
	 * Defaults to true; when it is false, save and remove become no-ops and list still reads.
	 */
	private boolean updateDB = true;

	public List<TrashStatusIndex> list(long userId) {
		List<TrashStatusIndex> indexList = userStatusTrashDao.list(userId);
		return indexList;
	}

	public void save(long userId, TrashStatusIndex ts) {
		if (ts == null) {
			return;
		}

		if (updateDB) {
			userStatusTrashDao.save(userId, ts);
		}

	}

	/**
	 * The DAO removes by index object, so the stored list is loaded first to find the matching
	 * entry; an unknown mid only logs a warning.
	 */
	public void remove(long userId, long mid) {
		if (!updateDB) {
			return;
		}

		List<TrashStatusIndex> list = userStatusTrashDao.list(userId);
		TrashStatusIndex idx = find(mid, list);
		if (idx == null) {
			ApiLogger.warn("UserStatusTrashServiceImpl.remove() get empty index, uid=" + userId + ", id=" + mid);
			return;
		}
		userStatusTrashDao.remove(userId, idx);
	}

	/**
	 * Linear scan that returns the first entry whose mid matches, or null when none does.
	 */
	private TrashStatusIndex find(long id, List<TrashStatusIndex> list) {
		for (TrashStatusIndex index : list) {
			if (index.getMid() == id) {
				return index;
			}
		}
		return null;
	}

	public void setUserStatusTrashDao(UserStatusTrashDao utsDao) {
		this.userStatusTrashDao = utsDao;
	}

	public boolean isUpdateDB() {
		return updateDB;
	}

	public void setUpdateDB(boolean updateDB) {
		this.updateDB = updateDB;
	}
}
