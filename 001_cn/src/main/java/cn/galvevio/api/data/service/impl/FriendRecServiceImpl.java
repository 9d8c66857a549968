/*
 * Keeps, per user, a memcache record of recently removed attentions, and answers which users were
 * added or removed since a timestamp. recDeletedAttentions merges new removals into that record
 * under a check-and-set loop and drops entries older than seven days. getDeletedUsers answers from
 * the record only when its covered window starts at or before the requested time, and returns null
 * otherwise. Added users come from friendService's full friend list instead of the cache.
 * Timestamps above 9999999999 are treated as milliseconds and divided by 1000, so every comparison
 * runs in seconds.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.data.model.AttentionResult;
import cn.galvevio.api.data.service.FriendRecService;
import cn.galvevio.api.data.service.FriendService;
import cn.galvevio.api.data.statistics.FriendsLeveledCacheStatistics;
import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.util.FriendshipsUtil;
import cn.galvevio.api.util.GraphUtil;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.commons.memcache.CacheAble;

import java.nio.BufferUnderflowException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 推荐关注和可能感兴趣好友的实现
 * 
 */
public class FriendRecServiceImpl implements FriendRecService{

	/**
	 * Shared by all instances. Each getDeletedUsers call counts an invoke on both, and a cache
	 * miss counts a miss on both. businessStats alone also counts a miss when the cached window
	 * starts too late.
	 */
	private static FriendsLeveledCacheStatistics stats = new FriendsLeveledCacheStatistics("FriendRecServiceImpl");
	private static FriendsLeveledCacheStatistics businessStats = new FriendsLeveledCacheStatistics("FriendRecServiceImpl-Business");
	/** suffix of cache key */
	private static final String CACHE_KEY_SUFFIX = "frms";
	
	/**
	 * 604800000 ms and 604800 s; the millisecond value is passed as the Date argument of cache
	 * writes.
	 */
	private static final int TIME_MILLIS_FOR_7DAYS = (int) (1000L * 3600L * 24L * 7L);	// 7 days
	private static final int TIME_SECONDS_FOR_7DAYS = (int) (3600L * 24L * 7L);	// 7 days

	private FriendService friendService;
	private CacheAble<byte[]> friendRecMC;
	
	@Override
	public Set<Long> getAddedUsers(long uid, long timestamp) {
		// Loads the whole friend list with its add times in a single page, then keeps the users
		// added at or after timestamp.
		AttentionResult<long[]> result = friendService.getFriendsWithPage(uid, 0, Integer.MAX_VALUE);
		return getUserAttentionsByTimestamp(uid, result.getAttentions(), result.getAddTime(), timestamp);
	}

	@Override
	public Set<Long> getDeletedUsers(long uid, long timestamp) {
		// Example: 12345678901234 is read as milliseconds and becomes 12345678901 seconds.
		if(timestamp>9999999999L){
			timestamp/=1000;
		}
		//min time 7 days ago
		long trustTime = System.currentTimeMillis()/1000 - TIME_SECONDS_FOR_7DAYS;
		String key = getCacheKey(uid);
		byte[] result = friendRecMC.get(key);
		stats.invoke();
		businessStats.invoke();
		if (result != null){
			try{
				UserAttentions ua = FriendshipsUtil.parseAttsFromBytes(result);
				if (ua != null) {
					long[] attentions = ua.getAttentions();
					long[] addtimes = ua.getAddTimes();
					// incomplete cache, 实际查询开始时间<cache中最后一个时间
					if(timestamp<ua.getLastAddtime()){
						businessStats.miss();
						return null;
					}
					int count = ua.getCount();
					List<Long> attList = new LinkedList<Long>();
					List<Long> addtimeList = new LinkedList<Long>();
					for (int i = 0; i < count; i++) {
						// Entries older than trustTime are pruned, and the record is written back
						// with trustTime as its new start.
						if (addtimes[i] >=trustTime) {
							addtimeList.add(addtimes[i]);
							attList.add(attentions[i]);
						}
					}
					UserAttentions backAttentions = new UserAttentions(uid, ArrayUtil.toLongArr(attList), ArrayUtil.toLongArr(addtimeList), attList.size(), trustTime);
					boolean setSuccess = friendRecMC.set(key,FriendshipsUtil.toAttBytes(backAttentions),new Date(TIME_MILLIS_FOR_7DAYS));
					if(!setSuccess){
						ApiLogger.info(String.format("FriendRecServiceImpl.getDeletedUsers reset memcache failed, delete key.uid=%d, data=%s", uid, backAttentions));
						friendRecMC.delete(key);
					}
					// The answer is taken from the unpruned arrays read above, not from the pruned
					// copy just written.
					return getUserAttentionsByTimestamp(uid, ua.getAttentions(), ua.getAddTimes(), timestamp);
				}
			}catch (Exception e) {
				ApiLogger.error(new StringBuilder(128).append("err log get deleted addtention list uid : ").append(uid).append(" data : ").append(Arrays.toString(result)),e);
			}
		}
		
		stats.miss();
		businessStats.miss();
		// On a miss or a parse failure, an empty record starting at trustTime is stored. Later
		// requests for times at or after that point can then be served while this one still
		// returns null.
		friendRecMC.set(key, FriendshipsUtil.toAttBytes(new UserAttentions(uid, new long[0], new long[0], 0, trustTime)));
		return null;
	}

	@Override
	public boolean recDeletedAttentions(long uid, long[] touids) {
		if( uid <= 0 ){
			return false;
		}

		if(touids == null || touids.length == 0){
			return false;
		}
		
		String key = null;
		try{
			if( uid <= 0 ){
				return false;
			}
			key = getCacheKey(uid);
			CasValue<byte[]> userBytes = null;
			byte userData[] = null;
			
			int tried = 0;
	        boolean isCasOk =false;	
	        // Runs up to three read-merge-write rounds. cas fails if another writer changed the
	        // value since getCas, and the loop then reads again.
	        while ( (isCasOk == false)  && tried < 3) {
	            userBytes = friendRecMC.getCas(key);
	            
	        	UserAttentions ua = null;
	            if (userBytes != null){
	            	userData = userBytes.getValue();
	            	try {
	            		ua = FriendshipsUtil.parseAttsFromBytes(userData);
	            	} catch(BufferUnderflowException ee){
	            		ApiLogger.error(new StringBuilder(128).append("err log update recDeletedFriend Cache uid : ").append(uid).append(" data : ").append(Arrays.toString(userData)),ee);
	            	} 
	            }else{
	            	ua = new UserAttentions();
	            	ua.setUid(uid);
	            	ua.setAttentions(new long[0]);
	            	ua.setAddTimes(new long[0]);
	            }
	            if( ua == null ){
	                break;
	            }
	            
	            long[] friendUid = ua.getAttentions();
	            long[] addTime = ua.getAddTimes();
	            
	            if(friendUid == null){
	            	// nothing need to do.
	            }else{
	            	if (addTime == null) {
						addTime = new long[0];
					}
					// Arrays of different lengths cannot be paired by index, so the record is
					// deleted and the loop ends.
					if (friendUid.length != addTime.length) {
						friendRecMC.delete(key);
						break;
					}
					// keep only entries of the last 7 days from old data
					long addtime = System.currentTimeMillis()/1000;

					Map<Long, Long> uidMap = new HashMap<Long, Long>(friendUid.length+touids.length);
	            	for(int i=0;i<friendUid.length;i++){
	            		// Example: at now = 1000000, an entry added at 300000 is 700000 s old,
	            		// over 604800, and is dropped. Each touid then gets now as its time,
	            		// replacing any older time for the same id.
	            		if((addtime-addTime[i])<=TIME_SECONDS_FOR_7DAYS){
	            			uidMap.put(friendUid[i], addTime[i]);
	            		}
	            	}
	            	
					for (long tuid : touids) {
						uidMap.put(tuid, Long.valueOf(addtime));
					}
	           
	            	ua = GraphUtil.wrapAnUserAttentionsWithMap(uid, uidMap);
					ua.setLastAddtime(addtime - TIME_SECONDS_FOR_7DAYS);
					if (userBytes == null) {	//no cache
						isCasOk = friendRecMC.set(key, FriendshipsUtil.toAttBytes(ua), new Date(TIME_MILLIS_FOR_7DAYS));
					} else {
						isCasOk = friendRecMC.cas(key, new CasValue<byte[]>(FriendshipsUtil.toAttBytes(ua), userBytes.getCasUnique()), new Date(TIME_MILLIS_FOR_7DAYS));
					}
	            }
            tried++;
    	}
        if(!isCasOk && userBytes != null){
			ApiLogger.info(new StringBuilder(128).append("update recDeletedFriend Cache, uid: ").append(uid).append(" didn't Set , and delete it!"));
			friendRecMC.delete(key);
		}
        return isCasOk;
			
		}catch (Exception e) {
			ApiLogger.error(new StringBuilder(128).append("update recDeletedFriend Cache, uid: ").append(uid).append(" Exception !"),e);
			friendRecMC.delete(key);
			return false;
		}
	}
	
	/**
	 * Walks addtimes from the front and stops at the first one below timestamp, so it relies on
	 * descending order. Example: addtimes {300, 200, 100} with timestamp 150 yield the first two
	 * ids.
	 */
	private Set<Long> getUserAttentionsByTimestamp(long uid, long[] attentions, long[] addtimes, long timestamp) {
		
		if(attentions == null || attentions.length == 0 || addtimes == null || addtimes.length == 0){
			return new HashSet<Long>();
		}
		
		if(timestamp>9999999999L){
			timestamp/=1000;
		}
		
		Set<Long> result = new HashSet<Long>(attentions.length);		

		for (int i = 0; i < addtimes.length; i++) {
			if (addtimes[i] < timestamp) {	//attentions are added orderby desc.
				break;
			}
			result.add(attentions[i]);
		}
		return result;
	}
	
	private String getCacheKey(long uid) {
		// uid 42 gives "42.frms".
		return String.format("%d.%s", uid, CACHE_KEY_SUFFIX);
	}


	public void setFriendService(FriendService friendService) {
		this.friendService = friendService;
	}

	public void setFriendRecMC(CacheAble<byte[]> friendRecMC) {
		this.friendRecMC = friendRecMC;
	}

}
