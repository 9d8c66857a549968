/*
 * Serves a user's receiving address through a read-through string cache placed in front of
 * AccountShipDao. A read checks the cache first, falls back to the database on a miss and fills
 * the cache with the result. An update writes the database and drops the cache entry, so the next
 * read reloads it. Both collaborators are injected through setters and must be set before any
 * call.
 */
package cn.galvevio.api.user.service.impl;

import cn.galvevio.api.user.UserConstants;
import cn.galvevio.api.user.dao.AccountShipDao;
import cn.galvevio.api.user.model.ReceAddrModel;
import cn.galvevio.api.user.service.AccountShipService;
import cn.galvevio.api.user.util.CommonUtil;

import com.weibo.api.commons.memcache.CacheAble;

public class AccountShipServiceImpl implements AccountShipService {

	private AccountShipDao accountShipDao;

	private CacheAble<String> cacheStorage;

	public void setAccountShipDao(AccountShipDao accountShipDao) {
		this.accountShipDao = accountShipDao;
	}

	public void setCacheStorage(CacheAble<String> cacheStorage) {
		this.cacheStorage = cacheStorage;
	}

	@Override
	public ReceAddrModel getAddrById(long uid) {
		long t = System.currentTimeMillis();
		String key = toKeyById(uid);
		// ReceAddrModel.toModel turns the cached JSON string back into a model, and a null result
		// is treated as a cache miss.
		ReceAddrModel m = ReceAddrModel.toModel(cacheStorage.get(key));
		if (m == null) {
			m = getDataFromDb(uid);
			if (m != null) {
				cacheStorage.set(key, m.toJson());
			} else {
				// cache an empty placeholder so missing addresses are not reloaded every time
				m = new ReceAddrModel();
				// Callers get this uid-0 placeholder instead of null, both on this call and on
				// later cache hits for the same key.
				m.setUid(0L);
				cacheStorage.set(key, m.toJson());
			}
		}
		CommonUtil.printTimeLog(t, 1000L, getClass().getName()
				+ ".get() , cost time=", 256);
		return m;
	}

	private String toKeyById(long id) {
		return UserConstants.getCacheKey(id, ".uadr");
	}

	private ReceAddrModel getDataFromDb(long uid) {
		ReceAddrModel model = accountShipDao.getUserAddrById(uid);
		return model;
	}

	@Override
	public boolean modifyReceAddrInfo(long uid, ReceAddrModel model) {
		boolean result = accountShipDao.updateUserAddr(model);
		if (result) {
			// The cache entry is cleared only after a successful update, and the key comes from
			// the uid argument, not from the model's own uid.
			cacheStorage.delete(toKeyById(uid));
		}
		return result;
	}

}
