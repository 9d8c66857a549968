/*
 * Declares per-user storage of trash status index entries: list all, save one, remove one.
 */
package com.weibo.api.data.status.dao;

import com.weibo.api.data.status.model.TrashStatusIndex;

import java.util.List;

public interface UserStatusTrashDao {

	List<TrashStatusIndex> list(long uid);

	void save(long uid,TrashStatusIndex ts);

	void remove(long uid,TrashStatusIndex ts);

}
