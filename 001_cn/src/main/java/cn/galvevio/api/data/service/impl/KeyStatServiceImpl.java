/*
 * Passes each call straight to KeyStatDao with its arguments unchanged and returns the DAO's
 * result, adding no validation, caching or conversion; setKeyStatDao must be called before any
 * other method.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.data.dao.KeyStatDao;
import cn.galvevio.api.data.model.KeyStat;
import cn.galvevio.api.data.model.StatOrigin;
import cn.galvevio.api.data.model.StatSource;
import cn.galvevio.api.data.service.KeyStatService;

import java.util.List;
import java.util.Map;

public class KeyStatServiceImpl implements KeyStatService {
	/**
	 * Package-private and also exposed through the getter and setter; it stays null until
	 * setKeyStatDao runs, so earlier calls throw NullPointerException.
	 */
	KeyStatDao keyStatDao;

	@Override
	public int createKeyStat(KeyStat auth) {
		return keyStatDao.createKeyStat(auth);
	}

	@Override
	public List<KeyStat> queryStat(Map<String, String> keys, int dotype,int start, int len) {
		return keyStatDao.queryStat(keys, dotype, start, len);
	}

	public KeyStatDao getKeyStatDao() {
		return keyStatDao;
	}

	public void setKeyStatDao(KeyStatDao keyStatDao) {
		this.keyStatDao = keyStatDao;
	}

	@Override
	public int insertStatSource(StatSource stat) {
		return keyStatDao.insertStatSource(stat);
	}

	@Override
	public int insertStatOrigin(StatOrigin stat) {
		return keyStatDao.insertStatOrigin(stat);
	}

	@Override
	public StatSource getDayStat(String app_key, String startTime, String endTime) {
		return keyStatDao.getDayStat(app_key, startTime, endTime);
	}

	@Override
	public StatSource getTotalStat(String app_key) {
		return keyStatDao.getTotalStat(app_key);
	}
	
	@Override
	public int insertStatDay(StatSource stat, String intime) {
		return keyStatDao.insertStatDay(stat, intime);
	}

	@Override
	public int insertSourceUser(StatOrigin stat) {
		return keyStatDao.insertSourceUser(stat);
	}
	@Override
	public int getNewUser(String app_key, String startTime,String endTime) {
		return keyStatDao.getNewUser(app_key,startTime,endTime);
	}
}
