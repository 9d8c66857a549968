/*
 * Fetches status content and status counts for an array of ids through two injected services,
 * timing each lookup with one shared static monitor. getStatusContent calls getStatuses, which
 * keeps results in the order of the input ids and filters or substitutes entries according to the
 * two flags. It then removes any entry whose sgid is above zero. The service a method uses must be
 * set through its setter before that method is called. Failures are logged and returned as an
 * empty list for content or null for counts, so callers never receive an exception from these
 * lookups.
 */
package com.weibo.api.service.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.GlobalConfig;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.data.model.StatusFlagUtil;

import com.weibo.api.data.status.model.StatusCount;
import com.weibo.api.data.status.service.StatusContentService;
import com.weibo.api.data.status.service.StatusCountService;
import com.weibo.api.service.IStatusContentFacadeService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 获取微博内容及微博计数，被删除的微博在需要时以占位对象返回.
 */
public class StatusContentFacadeServiceImpl implements
		IStatusContentFacadeService {

	/**
	 * Static, so every instance shares it. start returns a token that mark and end take. end runs
	 * in finally, so each started timing is closed even when the service throws.
	 */
	public static final UseTimeStasticsMonitor statusContentMonitor = new UseTimeStasticsMonitor(
			"statusContentMonitor");

	private StatusContentService statusContentService;

	private StatusCountService statusCountService;

	/**
	 * 用于转发计数 评论计数 赞计数 查询的service .
	 * 
	 * @param statusCountService
	 */
	public void setStatusCountService(StatusCountService statusCountService) {
		this.statusCountService = statusCountService;
	}

	/**
	 * 用于微博内容查询.
	 * 
	 * @param statusContentService
	 */
	public void setStatusContentService(
			StatusContentService statusContentService) {
		this.statusContentService = statusContentService;
	}

	public List<Status> getStatusContent(final long[] mids,
			final boolean isRtStatus, boolean isReturnNotShow) {
		List<Status> statusList = this.getStatuses(mids, isRtStatus,
				isReturnNotShow);
		// 剔除sgid > 0 的微博.
		deleteSGroupStatus(statusList);
		return statusList;
	}

	/**
	 * 取单个或多个微博的转发、评论、赞的个数.
	 * 
	 * @param mids
	 */
	public Map<Long, StatusCount> getStatusCount(final long[] mids) {
		// Null or empty ids yield null here, while getStatuses returns an empty list for the same
		// input.
		if (mids == null || mids.length < 1) {
			ApiLogger
					.error("StatusContentFacadeServiceImpl getStatusCount: ids can not be empty.");
			return null;
		}
		LinkedList<Long> tmpObj = statusContentMonitor.start(null, false);
		try {
			Map<Long, StatusCount> statusCountMap = this.statusCountService
					.getsAll(mids);
			statusContentMonitor.mark(tmpObj, false);
			if (statusCountMap != null) {
				return statusCountMap;
			} else {
				return null;
			}
		} catch (Exception e1) {
			ApiLogger.error("Error: when process getStatuses", e1);
			return null;
		} finally {
			statusContentMonitor.end(tmpObj, null, false, false, 100);
		}
	}

	/**
	 * Builds the result by walking ids rather than the map, so output order follows the request.
	 * For example, with ids {5, 9} where only 5 is found, and both isRtStatus and isReturnNotShow
	 * true, the list holds status 5 followed by a deleted placeholder for 9.
	 */
	private List<Status> getStatuses(final long[] ids,
			final boolean isRtStatus, boolean isReturnNotShow) {
		if (ids == null || ids.length < 1) {
			ApiLogger
					.error("StatusContentFacadeServiceImpl getStatusContent: ids can not be empty.");
			return new ArrayList<Status>(0);
		}

		LinkedList<Long> tmpObj = statusContentMonitor.start(null, false);
		try {
			Map<Long, Status> map = this.statusContentService.gets(ids);
			statusContentMonitor.mark(tmpObj, false);
			// A null map from the service is treated the same as finding no statuses.
			if (map == null) {
				return new ArrayList<Status>(0);
			}

			List<Status> list = new ArrayList<Status>(map.size());
			for (int i = 0, len = ids.length; i < len; i++) {
				Status status = map.get(ids[i]);
				// A missing id is only logged here; the branches below decide whether it is
				// skipped or replaced.
				if (status == null) {
					ApiLogger.warn("getStatuses status is null, key:" + ids[i]);//不该为null
				}
				// 如果是接口展示不可见
				if (!isReturnNotShow && status != null
						&& !isShowStatusByIntranetMode(status.flag))
					continue;
				// 如果需要包含转发微博 |rt|
				if (isRtStatus) {
					// In rt mode each id adds exactly one entry unless the visibility check above
					// skipped it, and any nested rt status is set to null.
					if (status == null) {
						// 当列表中有被删除的微博时,需要有一个被删除的微博占位.
						// empty/deleted status
						status = Status.generateDeletedStatus(ids[i], "");
					} else {
						if (status.rt != null) {
							status.rt = null;
						}
					}
					list.add(status);
				} else {
					// 过滤掉apiState为1的微博，除非要求返回不可显示微博.
					if (status != null
							&& (status.apiState != 1 || isReturnNotShow)) {
						// Missing ids leave no gap in this branch, so list positions can stop
						// lining up with positions in ids.
						list.add(status);
					}
				}
			}

			return list;
		} catch (Exception e1) {
			ApiLogger.error("Error: when process getStatuses", e1);
			return new ArrayList<Status>(0);
		} finally {
			statusContentMonitor.end(tmpObj, null, false, false, 100);
		}
	}

	/**
	 * 从列表中移除sgid大于0的微博.
	 * 
	 * @param status
	 */
	private void deleteSGroupStatus(List<Status> status) {
		if (status == null || status.size() <= 0) {
			return;
		}

		try {
			// Removal goes through the iterator so the list can shrink during the walk without a
			// ConcurrentModificationException.
			Iterator<Status> iter = status.iterator();
			Status s = null;
			while (iter.hasNext()) {
				s = iter.next();
				if (s.sgid > 0L) {
					iter.remove();
				}
			}
		} catch (Exception e) {
			ApiLogger.error("Delete Sgroup Status Failed:" + e.getMessage(), e);
		}
	}

	/**
	 * Returns true whenever intranet mode is on. Otherwise a status is visible only when
	 * checkFeature reports that the given feature bit is not set in its flag.
	 */
	private boolean isShowStatusByIntranetMode(long statusFlag) {
		boolean isShow = false;
		if (GlobalConfig.isIntranetMode
				|| !StatusFlagUtil.checkFeature(statusFlag, 1048576)) {
			isShow = true;
		}
		return isShow;
	}

}
