package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.StatusShardDao;
import cn.galvevio.api.data.model.BaseStatus;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.StatusFlagUtil;
import cn.galvevio.api.data.service.StatusService;
import cn.galvevio.api.data.storage.StorageAble.Type;
import cn.galvevio.api.util.PullOnOffController;

import com.weibo.api.data.status.service.StatusContentService;
import com.weibo.api.data.status.service.StatusCountService;
import com.weibo.api.status.service.FeedStorageService;
import com.weibo.api.status.service.IdCreateService;
import com.weibo.api.status.service.IdMappingService;
import com.weibo.api.usercount.service.UserExtCountService;

import org.apache.commons.lang.time.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 微博存储服务: 保存微博的主要流程<br>
 * 1. 旧id保存主信息表(status base)及mid->id映射, 新id即mid<br>
 * 2. 保存原始内容(库及缓存), id的创建时间<br>
 * 3. 保存用户的微博索引(timeline)及月份Si, 更新用户微博数、转发数<br>
 * 提及由MentionService保存, 这里只读回。
 */
public class StatusServiceImpl extends BaseStatusService implements StatusService {

	private FeedStorageService feedStorageService;
	private IdMappingService idMappingService;
	private IdCreateService idCreateService;
	private StatusShardDao statusShardDao;
	private StatusCountService statusCountService;
	private UserExtCountService userExtCountService;

	@Override
	public int insertStatus(Status status) {
		// 1 when every step ran, 0 when a step was skipped by a switch, -1 for invalid input
		if (null == status || null == status.author) {
			ApiLogger.warn(new StringBuilder(128).append("Ignore status, for status or author null, status=").append(status != null ? status.id : 0));
			return -1;
		}
		long t1 = System.currentTimeMillis();
		int result = 1;
		// A status without mid takes its id as mid, e.g. id 123 gives mid "123"; saveMidId below
		// stores this pair, so this must come first.
		if (status.mid == null) {
			status.mid = String.valueOf(status.id);
		}
		// Flags are appended before any write so that updateFlag and the content writes all see
		// the new flag.
		StatusFlagUtil.appendNewFlag(status);
		if (PullOnOffController.WRITE_INDEX_DB.get()) {
			// 旧id才需要主表及mid映射, uuid改造后的id即为mid
			if (!UuidHelper.isUuidAfterUpdate(status.id)) {
				idMappingService.saveStatusBase(status);
				saveMidId(status.id, status.mid);
			}
		} else {
			result = 0;
		}
		// These id-keyed writes run whatever the switches say, and the result code does not
		// reflect them.
		if (status.postSource != null) {
			idMappingService.updateSource(status.id, status.postSource.id);
		}
		idMappingService.updateFlag(status.id, status.flag);
		if (PullOnOffController.WRITE_CONTENT_DB.get()) {
			if (statusContentService.saveContent(status)) {
				statusContentService.saveToCache(status);
			}
		} else {
			result = 0;
		}
		if (status.created_at != null) {
			idCreateService.set(status.id, status.created_at);
		}
		if (PullOnOffController.WRITE_INDEX_DB.get()) {
			// saveTimeline moves the month SI by the apiState (2 self, 3 all)
			if (feedStorageService.saveTimeline(status) && BaseStatus.STATE_NOT_SHOW != status.apiState) {
				// Counters move only when the timeline row was written and the status shows; a
				// hidden status is counted later, when updateStatusState moves it out of
				// STATE_NOT_SHOW.
				updateCounters(status, true);
			}
		} else {
			result = 0;
		}
		long allTime = System.currentTimeMillis() - t1;
		// Slow inserts are logged per id; every insert is counted in the time_add_status stat.
		if (allTime > Constants.OP_DB_TIMEOUT) {
			ApiLogger.logForTest(new StringBuilder(64).append("insert status, id=").append(status.id).append(", all=").append(allTime));
		}
		StatLog.incProcessTime("time_add_status", 1, allTime);
		return result;
	}

	/**
	 * status is the new apiState and orig_status the stored one; the content is rewritten even
	 * when the two are equal.
	 */
	@Override
	public int updateStatusState(byte status, byte orig_status, Status status2insert) {
		if (null == status2insert || null == status2insert.author) {
			return -1;
		}
		int result = 1;
		status2insert.apiState = status;
		StatusFlagUtil.appendNewFlag(status2insert);
		if (PullOnOffController.WRITE_CONTENT_DB.get()) {
			if (statusContentService.updateContent(status2insert)) {
				statusContentService.saveToCache(status2insert);
			}
		} else {
			result = 0;
		}
		// 仅增量更新
		if (status == orig_status) {
			return result;
		}
		if (PullOnOffController.WRITE_INDEX_DB.get()) {
			// The timeline gets only the deltas between the two states, so orig_status must be the
			// state actually stored.
			int selfInc = BaseStatus.getSelfIncCount(orig_status, status);
			int allInc = BaseStatus.getAllIncCount(orig_status, status);
			if (feedStorageService.updateTimelineState(status2insert, selfInc, allInc)) {
				// the counters leave out the deleted statuses (apiState STATE_NOT_SHOW)
				if (BaseStatus.STATE_NOT_SHOW == orig_status) {
					updateCounters(status2insert, true);
				} else if (BaseStatus.STATE_NOT_SHOW == status) {
					updateCounters(status2insert, false);
				}
			}
		} else {
			result = 0;
		}
		return result;
	}

	/**
	 * Returns only the saveMid result; the two reverse updates run even when it fails and do not
	 * change the result.
	 */
	@Override
	public boolean saveMidId(long id, String mblogid) {
		boolean result = idMappingService.saveMid(mblogid, id);
		idMappingService.updateMid(id, mblogid);
		idMappingService.updateId(mblogid, id);
		return result;
	}

	@Override
	public int updateStatusContent(Status status2update) {
		if (null == status2update) {
			return -1;
		}
		if (!PullOnOffController.WRITE_CONTENT_DB.get()) {
			return 0;
		}
		if (statusContentService.updateContent(status2update)) {
			statusContentService.saveToCache(status2update);
			return 1;
		}
		// -1 also when the content update failed, the same code as a null status; the cache is
		// left as it was.
		return -1;
	}

	@Override
	public long getIdByMid(String mid) {
		return getBaseStatusIdByMid(mid, Type.mapping_mid_id_status);
	}

	@Override
	public String getMidById(long id) {
		return getBaseStatusMidById(id, Type.mapping_id_mid_status);
	}

	@Override
	public Map<Long, String> getMidsByIds(List<Long> ids) {
		return getBaseStatusMidsByIds(ids, Type.mapping_id_mid_status);
	}

	@Override
	public Map<String, Long> getidsBymids(List<String> mids) {
		return getBaseStatusIdsByMids(mids, Type.mapping_mid_id_status);
	}

	@Override
	public int getStatusSourceIdById(long id) {
		return idMappingService.getSourceIdById(id);
	}

	@Override
	public Status getStatus(long id) {
		Status status = statusContentService.get(id);
		if (status == null) {
			// 缓存未命中, 从库中读取并回写缓存
			status = statusContentService.getRawStatus(id, false);
			if (status != null) {
				statusContentService.saveToCache(status);
			}
		}
		return status;
	}

	/**
	 * Reads from feed storage directly, without the content cache used by getStatus.
	 */
	@Override
	public Status getStatusV4(long id) {
		return feedStorageService.getRawStatus(id, false);
	}

	@Override
	public List<IdFlag> getAllUserTimelineFromDB(long uid, int pageNum, int numPerPage) {
		return feedStorageService.getAllUserTimelineAsc(uid, getOffset(pageNum, numPerPage), numPerPage);
	}

	@Override
	public List<IdFlag> getAllUserTimelineFromDBIncludeNotShow(long uid, int pageNum, int numPerPage) {
		return feedStorageService.getAllUserTimelineIncludeNotShowAsc(uid, getOffset(pageNum, numPerPage), numPerPage);
	}

	@Override
	public List<IdFlag> getTailUserTimelineFromDB(long uid, long tailTimeline, long pos, int pageNum, int numPerPage) {
		return feedStorageService.getTailUserTimeline(uid, tailTimeline, pos, getOffset(pageNum, numPerPage), numPerPage);
	}

	/** 页码从1开始 */
	private static int getOffset(int pageNum, int numPerPage) {
		// pageNum 3 with numPerPage 20 gives offset 40; pageNum 1, 0 or negative gives 0.
		return pageNum > 1 ? (pageNum - 1) * numPerPage : 0;
	}

	@Override
	public List<Status> getLatestStatuses(int size) {
		List<Long> ids = feedStorageService.getLatestStatusIds(size);
		if (ids == null || ids.isEmpty()) {
			return new ArrayList<Status>(0);
		}
		long[] idArr = new long[ids.size()];
		for (int i = 0; i < idArr.length; i++) {
			idArr[i] = ids.get(i);
		}
		return feedStorageService.getRawStatuses(idArr);
	}

	@Override
	public void loadSatausStateAndMention(Status status) {
		// Only state, apiState, the three flags and mentions are copied; content and the other
		// fields of status stay.
		Status raw = feedStorageService.getRawStatus(status.id, true);
		// When no raw row exists, the status keeps its current state, apiState and mentions.
		if (raw != null) {
			status.state = raw.state;
			status.apiState = raw.apiState;
			status.vflag = raw.vflag;
			status.fflag = raw.fflag;
			status.mflag = raw.mflag;
			status.mentions = raw.mentions;
		}
	}

	@Override
	public boolean deleteStatus(byte status, Status status2delete) {
		if (null == status2delete || null == status2delete.author) {
			return false;
		}
		// Kept before apiState is overwritten: the timeline deltas and the counter decision need
		// the state the status had.
		byte oldApiState = status2delete.apiState;
		// the main state of the deletion (e.g. Status.MAIN_STATE_DEL), the status no longer shows
		status2delete.state = status;
		status2delete.apiState = BaseStatus.STATE_NOT_SHOW;
		StatusFlagUtil.appendNewFlag(status2delete);
		// the content stays in the database, marked deleted (getDeletedStatusFrmDB reads it)
		boolean result = statusContentService.updateContent(status2delete);
		// The cache entry is dropped even if the update failed, so the next getStatus reads the
		// database.
		statusContentService.delFromCache(status2delete.id);
		int selfInc = BaseStatus.getSelfIncCount(oldApiState, BaseStatus.STATE_NOT_SHOW);
		int allInc = BaseStatus.getAllIncCount(oldApiState, BaseStatus.STATE_NOT_SHOW);
		if (feedStorageService.deleteTimeline(status2delete, selfInc, allInc)) {
			// A successful timeline delete makes the result true even when the content update
			// failed.
			result = true;
			// A status already hidden was already left out of the counters, so it is not
			// decremented twice.
			if (BaseStatus.STATE_NOT_SHOW != oldApiState) {
				updateCounters(status2delete, false);
			}
		}
		return result;
	}

	/**
	 * The user's status count, and for a repost the repost count of the source and the user's
	 * reposts.
	 */
	private void updateCounters(Status status, boolean isAdd) {
		long uid = status.author.id;
		// Both switches must be on for the user counters; with either off, no user counter
		// changes.
		if (PullOnOffController.USE_COUNTER_SERVICE.get() && PullOnOffController.UPDATE_USER_COUNTER_SERVICE.get()) {
			if (isAdd) {
				userExtCountService.incr(uid, Type.counter_user_status);
			} else {
				userExtCountService.decr(uid, Type.counter_user_status);
			}
			if (status.rt_id_db > 0) {
				if (isAdd) {
					userExtCountService.incr(uid, Type.counter_user_repost_by_me);
				} else {
					userExtCountService.decr(uid, Type.counter_user_repost_by_me);
				}
			}
		}
		// The source's repost count moves under its own pair of switches, independent of the user
		// counters.
		if (status.rt_id_db > 0 && PullOnOffController.USE_STATUS_COUNTER_SERVICE.get()
				&& PullOnOffController.UPDATE_STATUS_COUNTER_SERVICE.get()) {
			if (isAdd) {
				statusCountService.incr(status.rt_id_db, StatusCountService.Type.REPOST);
			} else {
				statusCountService.decr(status.rt_id_db, StatusCountService.Type.REPOST);
			}
		}
	}

	@Override
	public Set<Long> loadMonitors() {
		return statusShardDao.loadMonitors();
	}

	@Override
	public Status getDeletedStatusFrmDB(long id) {
		return feedStorageService.getRawStatus(id, true);
	}

	@Override
	public int getUserStatusCountFrmDb(long uid) {
		return feedStorageService.getUserStatusCountFrmDb(uid);
	}

	@Override
	public int getRTCount(long wid) {
		return statusCountService.get(wid, StatusCountService.Type.REPOST);
	}

	@Override
	public int getRTCountFromDb(long wid) {
		return statusShardDao.getRTCountFromDb(wid);
	}

	@Override
	public int getUserRTCountFromDb(long uid) {
		return statusShardDao.getUserRTCountFromDb(uid);
	}

	@Override
	public long getFlag(long id) {
		return idMappingService.getFlag(id);
	}

	@Override
	public long getStartIdByDay(Date date) {
		// Truncation uses the default time zone, so a date at 15:30 gives the first id of 00:00
		// that day.
		return UuidHelper.getIdByDate(DateUtils.truncate(date, Calendar.DATE));
	}

	@Override
	public Date getDayById(long id) {
		// The inverse at day level: any id from a day maps to that day's midnight.
		return DateUtils.truncate(UuidHelper.getDateFromId(id), Calendar.DATE);
	}

	@Override
	public String getApproachMidById(long id, boolean matchExact) {
		return statusShardDao.getApproachMidById(id, matchExact);
	}

	public void setStatusContentService(StatusContentService statusContentService) {
		this.statusContentService = statusContentService;
	}

	public void setFeedStorageService(FeedStorageService feedStorageService) {
		this.feedStorageService = feedStorageService;
	}

	public void setIdMappingService(IdMappingService idMappingService) {
		this.idMappingService = idMappingService;
	}

	public void setIdCreateService(IdCreateService idCreateService) {
		this.idCreateService = idCreateService;
	}

	public void setStatusShardDao(StatusShardDao statusShardDao) {
		this.statusShardDao = statusShardDao;
	}

	public void setStatusCountService(StatusCountService statusCountService) {
		this.statusCountService = statusCountService;
	}

	public void setUserExtCountService(UserExtCountService userExtCountService) {
		this.userExtCountService = userExtCountService;
	}
}
