/*
 * Read-through cache for TmpNick records keyed by nick under the ".utn" suffix, loaded from
 * UserCheckDao on a miss. Only non-null lookups are cached. Writes and deletes act on the cache
 * alone.
 */
package cn.galvevio.api.user.storage.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.user.UserConstants;
import cn.galvevio.api.user.dao.UserCheckDao;
import cn.galvevio.api.user.model.TmpNick;
import cn.galvevio.api.user.storage.BaseCacheAble;
import cn.galvevio.api.user.util.CommonUtil;

public class TmpNickStorage extends BaseCacheAble {
	
	private UserCheckDao userCheckDao;
	
	public void setUserCheckDao(UserCheckDao userCheckDao) {
		this.userCheckDao = userCheckDao;
	}
	
	/**
	 * 根据nick获取匹配的临时帐号
	 * 
	 * @param nick
	 * @return
	 */
	public TmpNick get(String nick) {
		long start = System.currentTimeMillis();
		String key = toKey(nick);
		TmpNick tmpNick = (TmpNick)cacheStorage.get(key);
		if (tmpNick == null) {
			if (!ApiLogger.isDebugEnabled()) {
				ApiLogger.debug(getClass().getName() + " : get tmp nick " 
						+ nick + " value is " + "null");
			}
			tmpNick = userCheckDao.getTmpNick(nick);
			if (tmpNick != null) {
				cacheStorage.add(key, tmpNick);
			}
		}
		CommonUtil.printTimeLog(start, 1000, getClass().getName() + ".get() , cost time=", 256);
		return tmpNick;
	}
		
	/**
	 * Overwrites the entry under the record's own nick. Cache errors are logged and turned into
	 * false.
	 */
	public boolean add(TmpNick tmpNick) {
		String key = toKey(tmpNick.getNick());
		try {
			long start = System.currentTimeMillis();
			boolean result = cacheStorage.set(key, tmpNick);
			CommonUtil.printTimeLog(start, 1000,
					getClass().getName() + ".add() , cost time=",
					256);
			return result;
		} catch (Exception e) {
			ApiLogger.error("TmpNickStorage add fail, [key]=[" + key + "]", e);
			return false;
		}
	}
	
	@Override
	public boolean delete(String nick){
		String key = toKey(nick);
		try {
			long start = System.currentTimeMillis();
			boolean result = cacheStorage.delete(key);
			CommonUtil.printTimeLog(start, 1000,
					getClass().getName() + ".delete() , cost time=",
					256);
			return result;
		} catch (Exception e) {
			ApiLogger.error("TmpNickStorage delete fail, [key]=[" + key + "]", e);
			return false;
		}
	}
	
	private String toKey(String nick) {
		return UserConstants.getCacheKey(nick,".utn");
	}
}
