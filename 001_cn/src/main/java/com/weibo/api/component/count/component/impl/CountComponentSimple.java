/*
 * Every method checks daoEnable first, then delegates to countDao. While disabled, reads give 0,
 * an empty map or null, and writes return 0 or false without touching the dao. Reads smooth dao
 * failures into zeros.
 */
package com.weibo.api.component.count.component.impl;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.component.count.component.CountComponent;
import com.weibo.api.component.count.dao.CountDao;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直接经由一个CountDao读写的计数组件：dao关闭时读为0(整体读为null)，写不做；读出错按接口约定为0或null。
 */
public class CountComponentSimple implements CountComponent {

	private CountDao countDao;

	private boolean daoEnable = true;

	@Override
	public int get(long id, String field) {
		if (!daoEnable) {
			return 0;
		}
		int count = countDao.get(id, field);
		// CountDaoImpl returns -1 when a read fails; any negative result is reported here as 0.
		return count < 0 ? 0 : count;
	}

	@Override
	public Map<Long, Integer> gets(long[] ids, String field) {
		if (!daoEnable) {
			return Collections.emptyMap();
		}
		Map<Long, Integer> counts = countDao.gets(ids, field);
		// The result has one entry per requested id. Counts that are missing or null, or a null
		// map from the dao, all become 0. Repeated ids collapse into one key.
		Map<Long, Integer> rt = new HashMap<Long, Integer>(ids.length);
		for (long id : ids) {
			Integer count = counts == null ? null : counts.get(id);
			rt.put(id, count == null ? 0 : count);
		}
		return rt;
	}

	@Override
	public Map<String, Integer> getAll(long id) {
		return daoEnable ? countDao.getAll(id) : null;
	}

	@Override
	public Map<Long, List<Integer>> gets(long[] ids, String[] fields) {
		// When disabled, this gives an empty map, whereas getAll and getsAll give null.
		return daoEnable ? countDao.gets(ids, fields) : Collections.<Long, List<Integer>> emptyMap();
	}

	@Override
	public Map<Long, Map<String, Integer>> getsAll(long[] ids) {
		return daoEnable ? countDao.getsAll(ids) : null;
	}

	@Override
	public int incr(long id, String field, int delta) {
		if (!daoEnable) {
			// The warning is logged on each disabled call, and 0 is returned without any write.
			ApiLogger.warn("CountComponentSimple incr while dao disabled, id=" + id + ", field=" + field);
			return 0;
		}
		// The dao result is passed through unclamped, so the -1 that CountDaoImpl returns on
		// failure reaches the caller.
		return countDao.incr(id, field, delta);
	}

	@Override
	public boolean set(long id, String field, int count) {
		// The && short-circuits, so the dao is never called while disabled.
		return daoEnable && countDao.set(id, field, count);
	}

	@Override
	public boolean delete(long id) {
		return daoEnable && countDao.delete(id);
	}

	@Override
	public boolean delete(long id, String field) {
		return daoEnable && countDao.delete(id, field);
	}

	@Override
	public boolean isDaoEnable() {
		return daoEnable;
	}

	@Override
	public void setDaoEnable(boolean enable) {
		this.daoEnable = enable;
	}

	public CountDao getCountDao() {
		return countDao;
	}

	public void setCountDao(CountDao countDao) {
		this.countDao = countDao;
	}
}
