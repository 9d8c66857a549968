/*
 * Keeps "repost" relations (a status id linked to the id it reposts) in step across a cache, a
 * database and repost counters. For a single Status, the cache entry is written first, then the
 * database. The counter of the reposted id moves only when the database call returns true, so the
 * count follows the stored rows. A status whose parent_rt_id_db is set and differs from rt_id_db
 * gets a second relation to that parent. The chain methods apply the same order to a list of ids
 * with batch database calls, timed through a shared monitor. Every counter change is gated by two
 * runtime switches, checked on each call.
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
    public void setRepostService(RepostService repostService) {
        this.repostService = repostService;
    }

	private UserExtCountService userExtCountService;
	
	private StatusCountService statusCountService;
	
	private StatusContentService statusContentService;
	
	/**
	 * Read by restore(long, long, long) and the three chain save/delete/restore methods: when
	 * false they update only the cache and leave database rows and counters untouched.
	 */
	private boolean updateDB = true;
	
	private boolean updateMC = true;
	
	/**
	 * Cap on the list returned by getRepostChain(long); getStoredRepostChain uses the smaller
	 * MAX_STORED_CHAIN_SIZE.
	 */
	private static final int MAX_CHAIN_SIZE = 100;

    /**
     * Skips null or non-repost statuses and statuses whose flag marks a source limit or foreign
     * origin. Example: parent_rt_id_db 500 and rt_id_db 100 save the relation to getRtId() and
     * then one to 500, each counted on its own; if the parent is also 100, only the first is
     * saved.
     */
    public void saveRepost(Status status) {
        if (!isRTStatus(status)) {
            return;
        }
        if (isRestrictedStatus(status.flag)){
            return;
        }
        saveRepost(status.id, status.getRtId(), status.getAuthorId());
        if(status.parent_rt_id_db > 0 && status.parent_rt_id_db != status.rt_id_db) {
            saveRepost(status.id, status.parent_rt_id_db, status.getAuthorId());
        }
    }
    
    public void deleteRepost(Status status) {
        if(!isRTStatus(status)) {
            return;
        }
        if (isRestrictedStatus(status.flag)){
            return;
        }
        deleteRepost(status.id, status.getRtId());
        if(status.parent_rt_id_db > 0 && status.parent_rt_id_db != status.rt_id_db) {
            deleteRepost(status.id, status.parent_rt_id_db);
        }
    }
    
    /**
     * State 1 is the deleted state, per the comments below. Example: old 3 to new 1 deletes, old 1
     * to new 3 restores, and old 2 to new 3 matches neither branch and changes nothing.
     */
    public void updateRepost(Status status, byte newApiState, byte oldApiState) {
        if(newApiState == oldApiState) {
            return;
        }
        if (oldApiState == 1) {
            restore(status); //恢复db，counter，转发mc
        } else if (newApiState == 1) {//转发变成了删除
            deleteRepost(status); //需要删除mc，counter()
        }
    }

    /**
     * The cache entry is cleared whatever the database returns. The counter is decremented only
     * when deleteFromDB reports a change, so a call that changes no row leaves the count as it
     * was.
     */
    private void deleteRepost(long id, long rtId) {
        repostService.saveToMc(id, rtId, false); 
		if(repostService.deleteFromDB(id, rtId)){   //看看db库变化了，这个判断是很重要的
			decrRTCounter(rtId);
		}
    }
    
    private void saveRepost(long id, long rtId, long authorId) {
        repostService.saveToMc(id, rtId, true);
        if(repostService.saveToDB(id, rtId, authorId)) {
            incrRTCounter(rtId);  //为什么是rtId 因为是转发计数器
        }
    }
    
    /**
     * Only a null status is skipped here. Every call adds the id to the author's cached repost
     * list and increments the author's repost-by-me counter.
     */
    public void saveUserRepost(Status status){
    	if(status == null){
    		return;
    	}
    	//加入微博转发缓存
    	repostService.saveToUserMc(status.getAuthorId(), status.id, true); 
    	incrRTByMeCounter(status.getAuthorId());
    }
    
    public void deleteUserRepost(Status status){
    	if(status == null){
    		return;
    	}
    	//删除微博转发缓存
    	repostService.saveToUserMc(status.getAuthorId(), status.id, false); 
    	decrRTByMeCounter(status.getAuthorId());
    }
    
    /**
     * The cache follows the new state alone: removed for 1 and present for any other value. The
     * counter moves only between 3 and 1. Example: 1 to 3 increments, 3 to 1 decrements, and 2 to
     * 1 removes the cache entry but leaves the counter alone.
     */
    public void updateUserRepost(Status status, byte newApiState, byte oldApiState) {
        if(!isRTStatus(status)) {
            return;
        }
    	if(newApiState == oldApiState) {
    		return;
    	}
    	
    	if (newApiState == 1) {//转发变成了删除
    		repostService.saveToUserMc(status.getAuthorId(), status.id, false); 
    	}else{
    		repostService.saveToUserMc(status.getAuthorId(), status.id, true); 
    	}
    	if(newApiState == 3 && oldApiState == 1){//恢复转发
    		incrRTByMeCounter(status.getAuthorId());
    	}else if(newApiState == 1 && oldApiState == 3){//转发变成了删除
    		decrRTByMeCounter(status.getAuthorId());
    	}
    }
    
    private boolean isRTStatus(Status status) {
        // Repost ids of 1 or below count as having no repost target, as does a missing rt object.
        if(status == null || status.rt == null || status.getRtId() <= 1) {
            return false;
        }
        return true;
    }
    
    private boolean needUpdateParent(Status status) {
    	return (status.parent_rt_id_db > 1 && (status.parent_rt_id_db != status.getRtId()));
    }
    
    /**
     * When the switches are off, the user counters are skipped silently, while the status counters
     * below log a warning.
     */
    private void decrRTByMeCounter(long uid){
    	if(isCounterEnable()){
    		userExtCountService.decr(uid, StorageAble.Type.counter_user_repost_by_me);
    	}
    }
    
    private void incrRTByMeCounter(long uid){
    	if(isCounterEnable()){
    		userExtCountService.incr(uid, StorageAble.Type.counter_user_repost_by_me);
    	}
    }
    
    private void incrRTCounter(long rtId) {
        if(isCounterEnable()) {
            statusCountService.incr(rtId, StatusCountService.Type.REPOST);
        } else {
            ApiLogger.warn("[Switch Off] incrRTCounter id=" + rtId);
        }
    }
    
    private void decrRTCounter(long rtId) {
        if(isCounterEnable()) {
            statusCountService.decr(rtId, StatusCountService.Type.REPOST);
        } else {
            ApiLogger.warn("[Switch Off] decrRTCounter id=" + rtId);
        }
    }
    
    /**
     * Both switches must be on. If either is off, status counters and user counters both stop
     * changing.
     */
    private boolean isCounterEnable() {
        return PullOnOffController.UPDATE_STATUS_COUNTER_SERVICE.get()
                && PullOnOffController.UPDATE_USER_COUNTER_SERVICE.get();
    }
    
    private boolean isRestrictedStatus(long flag){
       return StatusFlagUtil.isSourceLimit(flag) || 
              StatusFlagUtil.isFromForeign(flag);
    }


	/**
	 * @return the updateDB
	 */
	public boolean isUpdateDB() {
		return updateDB;
	}

	/**
	 * @param updateDB the updateDB to set
	 */
	public void setUpdateDB(boolean updateDB) {
		this.updateDB = updateDB;
	}

	/**
	 * @return the updateMC
	 */
	public boolean isUpdateMC() {
		return updateMC;
	}

	/**
	 * @param updateMC the updateMC to set
	 */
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
	 * Cap used when the chain is built for database storage through getStoredRepostChain.
	 */
	private static final int MAX_STORED_CHAIN_SIZE = 10;
	
	/**
	 * 通过给定id，返回转发链
	 * 
	 * @param parentId
	 * @return
	 */
	public List<Long> getRepostChain(long parentId) {
	    return getRepostChain(parentId, MAX_CHAIN_SIZE);	
	}
	
	/**
	 * 通过给定id，返回转发链, 用于db存储
	 * 
	 * @param parentId
	 * @return
	 */
	public List<Long> getStoredRepostChain(long parentId) {
        return getRepostChain(parentId, MAX_STORED_CHAIN_SIZE);
    }
	
	/**
	 * 通过给定id，返回转发链
	 * 
	 * @param parentId
	 * @param max chain's max size for each chain
	 * @return
	 */
	private List<Long> getRepostChain(long parentId, int max) {
	    // Loads the status for pid, records its parent repost id and then its stored rt_chain, and
	    // continues from the last id of that rt_chain. It stops at a missing status, a zero
	    // parent, a parent equal to rt_id_db, or an empty rt_chain.
	    List<Long> midChain = new ArrayList<Long>();
	    long pid = parentId;
	    Status status = null;
	    // Each pass that does not break adds at least one id, so the size check ends the loop even
	    // if ids repeat.
	    while(midChain.size() < max && pid > 0) {
	        status = statusContentService.get(pid);
	        if(status == null || status.parent_rt_id_db == 0 || status.parent_rt_id_db == status.rt_id_db) {
	            break;
	        }
	        midChain.add(status.parent_rt_id_db);
	        if (CollectionUtils.isEmpty(status.rt_chain)) {
	            break;
	        }
	        // addAll can push the list past max within one pass. Example: max 10, a parent plus a
	        // 12-id rt_chain gives 13 entries, which are trimmed below.
	        midChain.addAll(status.rt_chain);
	        //取rt_chain的最后一个转发id
	        pid = status.rt_chain.get(status.rt_chain.size() - 1);
	    }
	    if(midChain.size() > max) {
	        // subList returns a view over the first max entries of the backing ArrayList rather
	        // than a separate list.
	        midChain = midChain.subList(0, max);
	    }
	    return midChain;
	}
	
	/**
	 * Static, so every instance shares it. Each chain method opens stamps, marks around the batch
	 * database call, and ends with its own label and REPOST_CHAIN_SLOW_TIME as the slow threshold.
	 */
	private static final UseTimeStasticsMonitor repostChainMonitor = 
			new UseTimeStasticsMonitor("status.repost.chain");
	
	private static final int REPOST_CHAIN_SLOW_TIME = 500;
	
	/**
	 * 保存转发链关系, 更新mc、db及转发计数器
	 * 
	 * @param id
	 * @param chain
	 * @param uid
	 */
	public void saveRepostChain(long id, List<Long> chain, long uid) {
		LinkedList<Long> stamps = repostChainMonitor.start(null, false);
		for (long rtId: chain) {
			repostService.saveToMc(id, rtId, true);
	    }
	    if(updateDB) {
	    	repostChainMonitor.mark(stamps, false);
	    	List<Long> successIds = repostService.batchSaveRepostChainDB(id, chain, uid);
	    	repostChainMonitor.mark(stamps, false);
	    	for(long rtId : successIds) {
	    		incrRTCounter(rtId);
	    	}
	    }
	    repostChainMonitor.end(stamps, "save_repost_chain", false, false, REPOST_CHAIN_SLOW_TIME);
	}
	
	/**
	 * Mirrors saveRepostChain: the cache entries are cleared first, then only the ids the batch
	 * delete reports get their counters decremented.
	 */
	public void deleteRepostChain(long id, List<Long> chain) {
		LinkedList<Long> stamps = repostChainMonitor.start(null, false);
		for (long rtId: chain) {
			repostService.saveToMc(id, rtId, false);
	    }
	    if (updateDB) {
	    	repostChainMonitor.mark(stamps, false);
	    	List<Long> successIds = repostService.batchDeleteRepostChainDB(id, chain);
	    	repostChainMonitor.mark(stamps, false);
	    	for(long rtId : successIds) {
	    		decrRTCounter(rtId);
	    	}
	    }
	    repostChainMonitor.end(stamps, "delete_repost_chain", false, false, REPOST_CHAIN_SLOW_TIME);
	}
	
	/**
	 * Takes oldApiState before newApiState, the reverse of updateRepost's parameter order. Callers
	 * must pass them in this order.
	 */
	public void updateRepostChain(long id, List<Long> chain, long uid, byte oldApiState, byte newApiState) {
        if(oldApiState == newApiState) {
            return;
        }
        if (oldApiState == 1) {
            restoreRepostChain(id, chain, uid); //恢复db，counter，转发mc
        } else if (newApiState == 1) {//转发变成了删除
            deleteRepostChain(id, chain); //需要删除mc，counter()
        }
    }
	
	/**
	 * Applies the same repost and restricted-flag filtering as saveRepost, then restores the main
	 * relation and, when distinct, the parent relation.
	 */
	private void restore(Status status) {
        if(!isRTStatus(status)) {
            return;
        }
        if (isRestrictedStatus(status.flag)){
            return;
        }
        restore(status.id, status.getRtId(), status.getAuthorId());
        if(status.parent_rt_id_db > 0 && status.parent_rt_id_db != status.rt_id_db) {
            restore(status.id, status.parent_rt_id_db, status.getAuthorId());
        }
    }
	
	/**
	 * The cache entry is restored even when updateDB is false. The counter rises only when
	 * restoreToDB reports success.
	 */
	private void restore(long id, long rtId, long authorId) {
		repostService.saveToMc(id, rtId, true);
		if (updateDB) {
        	if (repostService.restoreToDB(id, rtId, authorId)) {
        		incrRTCounter(rtId); 
        	}
        }
    }
	
	/**
	 * Called directly or through updateRepostChain when a chain leaves state 1. The counter
	 * increments are limited to the ids the batch restore returns.
	 */
	public void restoreRepostChain(long id, List<Long> chain, long uid) {
		LinkedList<Long> stamps = repostChainMonitor.start(null, false);
		for (long rtId: chain) {
			repostService.saveToMc(id, rtId, true);
	    }
	    if(updateDB) {
	    	repostChainMonitor.mark(stamps, false);
	    	List<Long> successIds = repostService.batchRestoreRepostChainDB(id, chain, uid);
	    	repostChainMonitor.mark(stamps, false);
	    	for(long rtId: successIds) {
	    		incrRTCounter(rtId);
	    	}
	    }
	    repostChainMonitor.end(stamps, "restore_repost_chain", false, false, REPOST_CHAIN_SLOW_TIME);
	}
	
    
}
