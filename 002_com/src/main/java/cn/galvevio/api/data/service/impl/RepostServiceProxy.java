/*
 * Turns status events (save, delete, state change) into repost index updates through RepostService
 * and keeps repost counters in step. For a repost, both the direct rt id and a distinct positive
 * parent rt id are indexed. The cache is written first, then the database, and the status's repost
 * counter moves only when the database call returns true. Per-user repost lists go to a user cache
 * vector and a per-user counter. Chain methods walk parent links through StatusContentService, and
 * their batch paths are timed with a shared monitor.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.data.model.StatusFlagUtil;
import cn.galvevio.api.data.service.RepostService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.util.PullOnOffController;

import com.weibo.api.data.status.service.StatusContentService;
import com.weibo.api.data.status.service.StatusCountService;
import com.weibo.api.usercount.service.UserExtCountService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class RepostServiceProxy {
	private RepostService repostService;
	private UserExtCountService userExtCountService;
	private StatusCountService statusCountService;
	private StatusContentService statusContentService;
	public void setRepostService(RepostService repostService) {
		this.repostService = repostService;
	}
	/**
	 * updateDB here gates the chain batch writes and restore. The single saveRepost and
	 * deleteRepost paths rely only on the service's own flag.
	 */
	private boolean updateDB = true;
	private boolean updateMC = true;
	
	public void saveRepost(Status status) {
		// Non-reposts and statuses flagged as source-limited or foreign are ignored.
		if (!isRTStatus(status) || isRestrictedStatus(status.flag)) {
			return;
		}
		saveRepost(status.id, status.getRtId(), status.getAuthorId());
		// Example: rt_id_db 10 with parent_rt_id_db 7 indexes the status under both 10 and 7. A
		// parent of 0 or 10 indexes it under 10 only.
		if (status.parent_rt_id_db > 0L
				&& status.parent_rt_id_db != status.rt_id_db) {
			saveRepost(status.id, status.parent_rt_id_db, status.getAuthorId());
		}
	}
	
	public void deleteRepost(Status status) {
		if (!isRTStatus(status) || isRestrictedStatus(status.flag)) {
			return;
		}
		deleteRepost(status.id, status.getRtId());
		if (status.parent_rt_id_db > 0L
				&& status.parent_rt_id_db != status.rt_id_db) {
			deleteRepost(status.id, status.parent_rt_id_db);
		}
	}
	
	/**
	 * Only moves into or out of state 1 act: leaving 1 restores the repost and entering 1 deletes
	 * it. A change such as 0 to 3 does nothing.
	 */
	public void updateRepost(Status status, byte newApiState, byte oldApiState) {
		if (newApiState == oldApiState )
			return;
		// 状态 1 表示已删除
		if (oldApiState == 1)
			restore(status);
		else if (newApiState == 1)
			deleteRepost(status);
	}
	
	private void deleteRepost(long id, long rtId) {
		// The cache entry is removed whatever the database result. The counter drops only when
		// deleteFromDB returns true, which includes the switched-off case.
		repostService.saveToMc(id, rtId, false);
		if (repostService.deleteFromDB(id, rtId)) {
			decrRTCounter(rtId);
		}
	}
	
	private void saveRepost(long id, long rtId, long authorId) {
		repostService.saveToMc(id, rtId, true);
		if (repostService.saveToDB(id, rtId, authorId)) {
			incrRTCounter(rtId);
		}
	}

	/**
	 * Only null is checked here. Unlike saveRepost, there is no repost or restriction check.
	 */
	public void saveUserRepost(Status status) {
		if(status == null) {
			return;
		}
		repostService.saveToUserMc(status.getAuthorId(), status.id, true);
		incrRTByMeCounter(status.getAuthorId());
	}
	public void deleteUserRepost(Status status) {
		if(status == null) {
			return;
		}
		repostService.saveToUserMc(status.getAuthorId(), status.id, false);
		decrRTByMeCounter(status.getAuthorId());
	}
	public void updateUserRepost(Status status,byte newApiState,byte oldApiState) {
		if (!isRTStatus(status) || (newApiState == oldApiState)) {
			return;
		}
		
		// Cache membership follows the new state: removed for state 1, added for any other state.
		if (newApiState == 1) {
			repostService.saveToUserMc(status.getAuthorId(), status.id, false);
		} else {
			repostService.saveToUserMc(status.getAuthorId(), status.id, true);
		}
		
		// The counter moves only between states 1 and 3. For example, 0 to 1 removes the status
		// from the cache but leaves the counter unchanged.
		if(newApiState == 3 && oldApiState == 1) {
			incrRTByMeCounter(status.getAuthorId());
		}else if(newApiState == 1 && oldApiState == 3) {
			decrRTByMeCounter(status.getAuthorId());
		}
	}
	
	private boolean isRTStatus(Status status) {
		// A repost needs a non-null rt object and an rt id greater than 1.
		if (status == null || status.rt == null || status.getRtId() <= 1) {
			return false;
		}
		return true;
	}
	
	private boolean needUpdateParent(Status status) {
		return status.parent_rt_id_db > 1 && status.parent_rt_id_db != status.getRtId();
	}

	private void decrRTByMeCounter(long uid) {
		if (!isCounterEnable()) {
			return;
		}
		userExtCountService.decr(uid, StorageAble.Type.counter_user_repost_by_me);
	}

	private void incrRTByMeCounter(long uid) {
		if (!isCounterEnable()) {
			return;
		}
		userExtCountService.incr(uid, StorageAble.Type.counter_user_repost_by_me);
	}
	
	/**
	 * The status counters log when switched off, while the user counters above return silently.
	 */
	private void incrRTCounter(long rtId) {
		if (isCounterEnable()) {
			statusCountService.incr(rtId, StatusCountService.Type.REPOST);
		} else {
			ApiLogger.warn("[Switch Off] incrRTCounter id=" + rtId);
		}
	}
	
	private void decrRTCounter(long rtId) {
		if (isCounterEnable()) {
			statusCountService.decr(rtId, StatusCountService.Type.REPOST);
		} else {
			ApiLogger.warn("[Switch Off] decrRTCounter id=" + rtId);
		}
	}
	
	/**
	 * Both switches must be on, even though each counter call touches only one of the two
	 * services.
	 */
	private boolean isCounterEnable() {
		return PullOnOffController.UPDATE_STATUS_COUNTER_SERVICE.get() 
		    && PullOnOffController.UPDATE_USER_COUNTER_SERVICE.get();
	}

	private boolean isRestrictedStatus(long flag) {
		return StatusFlagUtil.isSourceLimit(flag) || StatusFlagUtil.isFromForeign(flag); 
	}

	public boolean isUpdateDB() {
		return updateDB;
	}
	public void setUpdateDB(boolean updateDB) {
		this.updateDB = updateDB;
	}
	public boolean isUpdateMC() {
		return updateMC;
	}
	public void setUpdateMC(boolean updateMC) {
		this.updateMC = updateMC;
	}
	public void setUserExtCountService(UserExtCountService userExtCountService) {
		this.userExtCountService = userExtCountService;
	}
	public void setStatusCountService(StatusCountService statusCountService) {
		this.statusCountService = statusCountService;
	}

	public void setStatusContentService(StatusContentService statusContentService) {
		this.statusContentService = statusContentService;
	}

	/**
	 * The public getRepostChain walks up to 100 ids; getStoredRepostChain caps the walk at
	 * MAX_STORED_CHAIN_SIZE.
	 */
	private static final int MAX_CHAIN_SIZE = 100; //允许的最大转发链长度
	private static final int MAX_STORED_CHAIN_SIZE = 10;
	
	public List<Long> getRepostChain(long parentId) {
		return getRepostChain(parentId, MAX_CHAIN_SIZE);
	}

    public List<Long> getStoredRepostChain(long parentId) {
        return getRepostChain(parentId, MAX_STORED_CHAIN_SIZE);
    }

	/**
	 * Each step loads status pid, appends its parent_rt_id_db and then its whole rt_chain, and
	 * continues from the last rt_chain entry. The walk stops on a missing status, a zero parent, a
	 * parent equal to rt_id_db, an empty rt_chain, or once the limit is reached.
	 */
	private List<Long> getRepostChain(long parentId, int limit) {
		List<Long> midChain = new ArrayList<Long>();
		long pid = parentId;
		Status status = null;
		while (midChain.size() < limit && pid > 0) {
			status = statusContentService.get(pid);
			if (status == null || status.parent_rt_id_db == 0L
					|| status.parent_rt_id_db == status.rt_id_db) {
				break;
			}
			midChain.add(status.parent_rt_id_db);
			if (CollectionUtils.isEmpty(status.rt_chain)) {
				break;
			}
			midChain.addAll(status.rt_chain);
			pid = status.rt_chain.get(status.rt_chain.size() - 1);		
		}
		// addAll can overshoot the limit. Example: limit 10 with 8 ids, then a parent plus a 4-id
		// chain gives 13, trimmed here to 10.
		if (midChain.size() > limit) {
			midChain = midChain.subList(0, limit);
		}
		return midChain;
	}
	
	private static final UseTimeStasticsMonitor repostChainMonitor = new UseTimeStasticsMonitor("status.repost.chain");
	private static final int REPOST_CHAIN_SLOW_TIME = 500;
	
	public void saveRepostChain(long id, List<Long> chain, long uid) {
		// The monitor is marked just before and just after the batch database call, so the
		// database time is recorded apart from the cache loop. end reports with slow threshold
		// REPOST_CHAIN_SLOW_TIME.
		LinkedList<Long> stamps = repostChainMonitor.start(null, false);
		for (long rtId : chain) {
			// Every chain id is written to the cache before the database batch, and even when
			// updateDB is false.
			repostService.saveToMc(id, rtId, true);
		}
		if (updateDB) {
			repostChainMonitor.mark(stamps, false);
			List<Long> successIds = repostService.batchSaveRepostChainDB(id, chain, uid);
			repostChainMonitor.mark(stamps, false);
			// Only ids the batch reported as saved move the counter.
			for (long rtId : successIds) {
				incrRTCounter(rtId);
			}
		}
		repostChainMonitor.end(stamps, "save_repost_chain", false, false, REPOST_CHAIN_SLOW_TIME);
	}

	public void deleteRepostChain(long id, List<Long> chain) {
		LinkedList<Long> stamps = repostChainMonitor.start(null, false);
		for (long rtId : chain) {
			repostService.saveToMc(id, rtId, false);
		}
		if (updateDB) {
			repostChainMonitor.mark(stamps, false);
			List<Long> successIds = repostService.batchDeleteRepostChainDB(id, chain);
			repostChainMonitor.mark(stamps, false);
			
			for (long rtId : successIds) {
				decrRTCounter(rtId);
			}
		}
		repostChainMonitor.end(stamps, "delete_repost_chain", false, false, REPOST_CHAIN_SLOW_TIME);
	}
	
	/**
	 * The argument order here is old state then new state, the reverse of updateRepost.
	 */
	public void updateRepostChain(long id, List<Long> chain, long uid, byte oldApiState, byte newApiState) {
		if (oldApiState == newApiState) {
			return;
		}
		if (oldApiState == 1) {
			restoreRepostChain(id, chain, uid);
		} else if (newApiState == 1) {
			deleteRepostChain(id, chain);
		}
	}
	
	private void restore(Status status) {
		if (!isRTStatus(status) || isRestrictedStatus(status.flag)) {
			return;
		}
		restore(status.id, status.getRtId(), status.getAuthorId());
		if (status.parent_rt_id_db > 0L
				&& status.parent_rt_id_db != status.rt_id_db) {
			restore(status.id, status.parent_rt_id_db, status.getAuthorId());
		}
	}
	
	private void restore(long id, long rtId, long authorId) {
		repostService.saveToMc(id, rtId, true);
		// Unlike saveRepost, this path also checks this class's updateDB flag before calling the
		// database.
		if (updateDB && repostService.restoreToDB(id, rtId, authorId)) {
			incrRTCounter(rtId);
		}
	}
	public void restoreRepostChain(long id, List<Long> chain, long uid) {
		LinkedList<Long> stamps = repostChainMonitor.start(null, false);
		for (long rtId : chain) {
			repostService.saveToMc(id, rtId, true);
		}
		if (updateDB) {
			repostChainMonitor.mark(stamps, false);
			List<Long> successIds = repostService.batchRestoreRepostChainDB(id, chain, uid);
			repostChainMonitor.mark(stamps, false);
			for (long rtId : successIds) {
				incrRTCounter(rtId);
			}
		}
		repostChainMonitor.end(stamps, "restore_repost_chain", false, false, REPOST_CHAIN_SLOW_TIME);
	}
}
