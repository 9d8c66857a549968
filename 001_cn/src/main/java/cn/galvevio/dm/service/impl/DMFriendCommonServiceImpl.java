/*
 * Records an "occupying" LOOKUP friend operation for an owner and other user. It first reads the
 * stored operation for the pair and type from the DAO and does nothing if that one is as recent or
 * newer. Otherwise it saves a new operation through the DAO. On success it mirrors the operation
 * into FriendsOperaStorage; on failure it removes the owner from that storage.
 */
package cn.galvevio.dm.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.dm.dao.DMFriendDao;
import cn.galvevio.dm.model.DMFriendType;
import cn.galvevio.dm.model.DMFriendsOpera;
import cn.galvevio.dm.model.DMFriendsOperaType;
import cn.galvevio.dm.service.DMFriendCommonService;
import cn.galvevio.dm.storage.impl.FriendsOperaStorage;

public class DMFriendCommonServiceImpl implements DMFriendCommonService {
	@Override
	public boolean addDMFriendForOccupying(long owneruid, long otheruid,
			DMFriendType dmFriendType, long time) {
		// 检查是否占位成功，占位成功直接会返回
		DMFriendsOpera opera = dmFriendDao.getDMFriendOpera(owneruid, otheruid,
				dmFriendType);
		// An existing operation with an equal or later time already occupies the slot, so nothing
		// is written and the call succeeds.
		if (opera != null && opera.time >= time)
			return true;
		// 进行占位操作
		DMFriendsOpera occupyOpera = new DMFriendsOpera();
		occupyOpera.owneruid = owneruid;
		occupyOpera.otheruid = otheruid;
		occupyOpera.friendType = dmFriendType;
		occupyOpera.operaType = DMFriendsOperaType.LOOKUP;
		occupyOpera.time = time;
		boolean dbRet = dmFriendDao.saveDMFriendsOpera(occupyOpera);
		if (dbRet) {
			// The storage is updated only after the DAO save succeeds.
			friendsOperaStorage.addOpera(occupyOpera);
			return true;
		} else {
			ApiLogger
					.warn("DMFriendDao save DMFriends opera fail when occupying. "
							+ "owneruid=" + owneruid + ", otheruid=" + otheruid
							+ ", time=" + time);
			// A failed save removes the owner's whole entry from the storage, not just this pair.
			friendsOperaStorage.delete(owneruid);
			return false;
		}
	}

	protected DMFriendDao dmFriendDao;
	protected FriendsOperaStorage friendsOperaStorage;

	public void setDmFriendDao(DMFriendDao dmFriendDao) {
		this.dmFriendDao = dmFriendDao;
	}

	public void setFriendsOperaStorage(FriendsOperaStorage friendsOperaStorage) {
		this.friendsOperaStorage = friendsOperaStorage;
	}

}
