/*
 * Forwards photo-tag calls for a status to StatusPhotoTagDao, but only when the static switch is
 * open and the ids pass a check. Failures from the DAO are logged and swallowed. So writes return
 * silently, and the map-returning reads fall back to an empty HashMap when the switch is off, the
 * ids are invalid or the DAO throws.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UuidHelper;

import com.weibo.api.status.dao.StatusPhotoTagDao;
import com.weibo.api.status.service.StatusPhotoTagService;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 微博里的照片被标注标记服务
 * 
 */
@Service("statusPhotoTagService")
public class StatusPhotoTagServiceImpl implements StatusPhotoTagService {

	private static SwitcherManager swManager = SwitcherManagerFactoryLoader.getSwitcherManagerFactory() 
			.getSwitcherManager(); 
	/**
	 * Registered once at class load with default true; turning it off makes every public method a
	 * no-op that returns an empty result.
	 */
	private static Switcher statusPhotoTagSwitcher =  swManager.registerSwitcher("feature.status.phototag.redis", true);

	@Resource
	private StatusPhotoTagDao statusPhotoTagDao;

	@Override
	public void deleteTags(long mid, String[] picids) {
		if (statusPhotoTagSwitcher.isOpen() && checkPhotoTagValidId(mid,picids)) {
			try {
				statusPhotoTagDao.rmTags(mid, picids);
			} catch (Exception e) {
				ApiLogger.error("statusPhotoTagDao error mid " + mid + " picids "
						+ Arrays.asList(picids),e);
			}
		}
	}

	@Override
	public void tags(long mid, String[] picids) {
		if (statusPhotoTagSwitcher.isOpen() && checkPhotoTagValidId(mid, picids)) {
			try {
				statusPhotoTagDao.tags(mid, picids);
			} catch (Exception e) {
				ApiLogger.error("statusPhotoTagDao error mid " + mid + " picids "
						+ Arrays.asList(picids),e);
			}
		}
	}

	@Override
	public Map<String, Integer> isTaged(long mid, String[] picids) {
		Map<String, Integer> result = new HashMap<String, Integer>();
		if (statusPhotoTagSwitcher.isOpen() && checkPhotoTagValidId(mid, picids)) {
			try {
				// The DAO's map replaces the empty default only if the call returns normally.
				result = statusPhotoTagDao.isTaged(mid, picids);
			} catch (Exception e) {
				ApiLogger.error("statusPhotoTagDao error mid " + mid + " picids "
						+ Arrays.asList(picids),e);
			}
		}
		return result;
	}

	@Override
	public Map<String, Integer> allIsTaged(Map<Long, String[]> midPicIds) {
		Map<String, Integer> result = new HashMap<String, Integer>();
		if (statusPhotoTagSwitcher.isOpen() && checkPhotoTagValidId(midPicIds)) {
			try {
				result = statusPhotoTagDao.allIsTaged(midPicIds);
			} catch (Exception e) {
				ApiLogger.error("statusPhotoTagDao error mid " + midPicIds.keySet(),e);
			}
		}
		return result;
	}

	/**
	 * Rejects a null or empty picid array first, then a mid that UuidHelper.isValidId refuses.
	 */
	private  boolean checkPhotoTagValidId(long mid, String[] picids) {
		if (picids == null || picids.length <= 0) {
			return false;
		}
		if (!UuidHelper.isValidId(mid)) {
			return false;
		}
		return true;
	}

	/**
	 * Accepts the batch only when every entry passes the single-mid check. One bad entry, e.g. {1:
	 * []}, rejects the whole batch, while an empty map passes and still reaches the DAO.
	 */
	private boolean checkPhotoTagValidId(Map<Long, String[]> midPicIds) {
		if (midPicIds == null) {
			return false;
		}
		for (Map.Entry<Long, String[]> entry : midPicIds.entrySet()) {
			long mid = entry.getKey();
			String[] picids = entry.getValue();
			boolean result =  checkPhotoTagValidId(mid, picids);
			if (!result) {
				return false;
			}
		}
		return true;
	}



}
