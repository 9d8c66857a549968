package cn.galvevio.dm.service;

import cn.galvevio.dm.model.DMFriendType;

public interface DMFriendCommonService {
	public boolean addDMFriendForOccupying(long sid, long tid, DMFriendType type ,long dmId);
}
