/*
 * Keeps a cached list of friend operations per owner uid under "<owneruid>.fop", newest first and
 * capped at 500 entries. getOperas reads the cache and, on a miss or unparseable data, reloads
 * from the friend DAO and recaches. addOpera reads through getOperas, edits the list in memory and
 * writes the whole list back to the cache; it does not write to the DAO.
 */
package cn.galvevio.dm.storage.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.dm.dao.DMFriendDao;
import cn.galvevio.dm.model.DMFriendsOpera;
import cn.galvevio.dm.model.DMFriendsOperasPBUtil;

import java.util.List;

public class FriendsOperaStorage extends AbstractBaseStorage {
	protected DMFriendDao dmFriendDao;

	public List<DMFriendsOpera> getOperas(long owneruid) {
		long start = System.currentTimeMillis();
		String key = toKey(owneruid);
		byte[] value = (byte[]) cacheStorage.get(key);
		List<DMFriendsOpera> retOperas = null;
		if(null != value) {
			retOperas = DMFriendsOperasPBUtil.parseFromPB(value);
			// Bytes that fail to parse are deleted and treated as a miss, so the DAO reload below
			// replaces them.
			if(null == retOperas) {
				ApiLogger.warn("FriendsOperaStorage parse PB Data fail when getOperas. key=" + key);
				cacheStorage.delete(key);
			}
		}
		if(null == retOperas) {
			// Reads at most 500 rows from offset 0, the same cap that addOpera keeps.
			retOperas = dmFriendDao.getDMFriendsOpera(owneruid, 0, 500);
			value = DMFriendsOperasPBUtil.toPB(retOperas);
			cacheStorage.set(key, value);
		}
		long end = System.currentTimeMillis();
		if (end - start > 100) {
			ApiLogger.warn(new StringBuilder(128).append("FriendsOperaStorage getOperas, cost time=").append(end - start));
		}
		return retOperas;
	}

	public boolean addOpera(DMFriendsOpera opera) {
		long start = System.currentTimeMillis();

		List<DMFriendsOpera> operas = getOperas(opera.owneruid);
		if(null == operas)
			return false;
		//如果已存在这个操作，则将其在列表中删除
		int index = -1;
		for (int i = 0; i < operas.size(); i++) {
			DMFriendsOpera operaItem = operas.get(i);
			// An entry with the same other uid and friend type counts as the same operation.
			// Removing it first keeps one entry per pair, with the newer time winning.
			if (operaItem.otheruid == opera.otheruid && operaItem.friendType == opera.friendType) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			operas.remove(index);
		}

		//将该操作插入到合适的位置（时间从新到旧）
		index = -1;
		for (int i = 0; i < operas.size(); i++) {
			DMFriendsOpera operaItem = operas.get(i);
			// Finds the first entry strictly older than the new one, which keeps times in
			// descending order; entries with an equal time stay ahead of it. Example: times
			// [30,20,10] with a new 20 insert at index 2, giving [30,20,20,10].
			if (operaItem.time < opera.time) {
				index = i;
				break;
			}
		}
		if(index >= 0) {
			operas.add(index, opera);
		} else {
			operas.add(opera);
		}

		//截取最多保留500条数据
		if(operas.size() > 500) {
			// Only the first 500 entries, the newest, are serialized; the older tail is discarded.
			operas = operas.subList(0, 500);
		}

		String key = toKey(opera.owneruid);
		byte[] value = DMFriendsOperasPBUtil.toPB(operas);
		boolean ret =  cacheStorage.set(key, value);
		if (!ret) {
			ApiLogger.warn(
				new StringBuilder(128)
					.append("FriendsOperaStorage addOpera fail. owneruid=").append(opera.owneruid)
					.append(", otheruid=").append(opera.otheruid)
					.append(",operaType=").append(opera.operaType)
					.append(",time=").append(opera.time)
			);
		}
		
		long end = System.currentTimeMillis();
		if (end - start > 100) {
			ApiLogger.warn(
				new StringBuilder(128)
					.append("FriendsOperaStorage addOpera fail. owneruid=").append(opera.owneruid)
					.append(", otheruid=").append(opera.otheruid)
					.append(",operaType=").append(opera.operaType)
					.append(",time=").append(opera.time)
			);
		}
		return ret;
	}

	public boolean delete(long owneruid) {
		long start = System.currentTimeMillis();
		String key = toKey(owneruid);
		boolean ret = cacheStorage.delete(key);
		long end = System.currentTimeMillis();
		if (end - start > 100) {
			ApiLogger.warn(
				new StringBuilder(64)
					.append("FriendsOperaStorage delete, cost time=").append(end - start)
			);
		}
		return ret;
	}


	private String toKey(long owneruid) {
		return owneruid + ".fop";
	}

	public void setDmFriendDao(DMFriendDao dmFriendDao) {
		this.dmFriendDao = dmFriendDao;
	}
}
