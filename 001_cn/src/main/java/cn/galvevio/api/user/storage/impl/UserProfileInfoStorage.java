/*
 * Caches each user's UserExt as a byte array under ".uxt", converting with UserExtPBUtil in both
 * directions. A miss falls back to UserDao.
 */
package cn.galvevio.api.user.storage.impl;

import cn.galvevio.api.user.UserConstants;
import cn.galvevio.api.user.dao.UserDao;
import cn.galvevio.api.user.model.UserExt;
import cn.galvevio.api.user.model.pbutil.UserExtPBUtil;
import cn.galvevio.api.user.storage.BaseCacheAble;
import cn.galvevio.api.user.util.CommonUtil;

public class UserProfileInfoStorage  extends BaseCacheAble<byte[]>{

	private UserDao userDao;
	
	/**
	 * With no cacheStorage, the read is skipped. With no userDao, a miss returns null. Only a
	 * non-null DAO result is cached, with no expiry argument.
	 */
	public UserExt getUserExt(long uid){
		UserExt rst = null;
		String cacheKey = UserConstants.getCacheKey(uid, ".uxt");
		byte[] userExtBytes = null;
		long start = System.currentTimeMillis();
		if(cacheStorage!=null){
			userExtBytes = cacheStorage.get(cacheKey);
		}
		if(userExtBytes!=null){
			rst = UserExtPBUtil.parseFromPB(userExtBytes);
		}else if(userDao!=null){
			rst = userDao.getUserExt(uid);
			if(rst!=null){
				byte[] bytes = UserExtPBUtil.toPB(rst);
				cacheStorage.set(cacheKey, bytes);
			}
		}
		CommonUtil.printTimeLog(start, 500, "UserProfileInfoStorage.getUserExt , cost time="
				, 256);
		return rst;
	}
	
	/**
	 * Returns false for null. This path caches with the inherited 5-minute expiry.
	 */
	public boolean set(UserExt ue){
		boolean rs = false;
		if(ue==null){
			return rs;
		}
		rs = cacheStorage.set(UserConstants.getCacheKey(ue.getUid(), ".uxt"),
		UserExtPBUtil.toPB(ue),CACHE_EXPDATE_5M_DATE);
		return rs;
	}
	/**
	 * Takes the uid as a string but builds the same ".uxt" key.
	 */
	public boolean deleteMc(String uidStr){
		return delete(UserConstants.getCacheKey(uidStr, ".uxt"));
	}
	
	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}

	public UserDao getUserDao() {
		return userDao;
	}
	
}
