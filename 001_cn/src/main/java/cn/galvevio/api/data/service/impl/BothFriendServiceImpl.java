/*
 * Reads, adds and removes a user's two-way friend list through a memcached layer in front of a
 * DAO, and reads and writes per-pair relation strings through a Redis cache. List reads try the
 * cache first; on a miss they load from the DAO and write the result back. Writes change the DAO
 * and then edit the cached list in place with a compare-and-set, deleting the entry when that
 * cannot be done. The public add and delete calls also write the reverse direction through a
 * helper, so both users' lists change.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.data.dao.BothFriendDao;
import cn.galvevio.api.data.dao.helper.BothFriendsDAOHelper;
import cn.galvevio.api.data.service.BothFriendService;
import cn.galvevio.api.data.statistics.FriendsLeveledCacheStatistics;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.redis.BothFriendRedisCache;
import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.util.FriendshipsUtil;
import cn.galvevio.api.util.GraphUtil;
import cn.norvanor.memcached.CasValue;

import com.codahale.metrics.Counter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.graph.metrics.InternalMetricsFactory;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

public class BothFriendServiceImpl implements BothFriendService {
	/**
	 * Counts every list lookup and every cache miss in getBothFriendList. It does not use the
	 * metric fields declared lower down, so their later static initialisation does not affect it.
	 */
	private static FriendsLeveledCacheStatistics stats = new FriendsLeveledCacheStatistics(BothFriendServiceImpl.class.getSimpleName());
	private static final UseTimeStasticsMonitor getBothFriendsMonitor = new UseTimeStasticsMonitor("getBothFriendsMonitor");
	//双向好友关系降级开关
    private static final Switcher getBothRelationDegradation = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
      .getSwitcherManager().registerSwitcher("microcontacts.getbothrelationdegradation.switcher", false);
    /**
     * Threshold passed to the monitor's end call in getBothFriendList, paired with the "too slow"
     * debug text.
     */
    private static final int SLOW_TIME = 50;
	/**
	 * The cache, DAO and Redis cache are injected through the setters below. A null list cache is
	 * tolerated by doGetFromMC, doSetMC and updateMC, which then report a miss or false.
	 */
	private CacheAble<byte[]> bothFriendMC;
	private BothFriendRedisCache bothFriendRedisCache;
  private BothFriendDao bothFriendDao;
  
	public void setBothFriendMC(CacheAble<byte[]> bothFriendMC) {
		this.bothFriendMC = bothFriendMC;
	}

  public void setBothFriendDao(BothFriendDao bothFriendDao) {
     this.bothFriendDao = bothFriendDao;
  }
  
  public void setBothFriendRedisCache(BothFriendRedisCache bothFriendRedisCache) {
    this.bothFriendRedisCache = bothFriendRedisCache;
 }
  //CAS 写回缓存时的过期时间
  public static final int TEMP_EXPIRE_TIME_OF_CACHE = 300000; 
  /**
   * 获取双向好友信息
   * @param fromUid
   * @return
   */
	@Override
	public UserAttentions getBothFriendList(final long fromUid) {
		// A non-positive uid returns before any counter or monitor is touched. The timer is
		// stopped only on the cache-hit, DAO-hit and DAO-null paths.
		Timer.Context timer = BothFriendTimer.time();
		if(fromUid <= 0 ) {
			return new UserAttentions(0L, new long[] {}, 0, 0L);
		}
		final String debugInfo = String.format("[get bothfriends too slow] uid = %d", fromUid);
		final boolean isForce = false;
		UserAttentions ua = null;
		BothFriendMcNum.inc();
		LinkedList<Long> timers = this.getBothFriendsMonitor.start(null, false);
		//set mc time
		long startTime=System.currentTimeMillis();
		// A null here means the cache is absent, has no entry, or holds bytes that failed to
		// parse. All three fall through to the DAO.
		ua = doGetFromMC(fromUid);
		BothFriendMcCost.inc(System.currentTimeMillis()-startTime);
		this.getBothFriendsMonitor.mark(timers, isForce);
		stats.invoke();
		if(ua !=null){
		    this.getBothFriendsMonitor.end(timers,debugInfo, isForce, isForce, SLOW_TIME);
		    BothFriendMcHit.inc();
		    timer.stop();
	            return ua;
		} else {
		    stats.miss();
		}
        	this.getBothFriendsMonitor.mark(timers, isForce);
        	startTime=System.currentTimeMillis();
        	// A null from the DAO is not cached, so the next call for this uid reaches the DAO
        	// again.
        	ua = bothFriendDao.getBothFriends(fromUid);
        	BothFriendsDaoCost.inc(System.currentTimeMillis()-startTime);
            if(ua != null) {
               this.getBothFriendsMonitor.mark(timers, isForce);
               // The write-back result is ignored. A failed set only means the next call misses
               // again.
               doSetMC(fromUid, ua);
               this.getBothFriendsMonitor.mark(timers, isForce);
               timer.stop();
               return ua;
            }
            this.getBothFriendsMonitor.end(timers,debugInfo, isForce, isForce, SLOW_TIME);
            timer.stop();
            return null;
	}

	/**
	 * 添加双向好友关系
	 * @param fromUid
	 * @param toUids 该参数为数组中每个值都为有效值,没有为0的值
	 * @param addTime
	 * @return
	 */
	@Override
	public int addBothFriendList(final long fromUid, final long[] toUids,
			final long addTime) {

		int result = 0;
		try {
			// The reverse direction is written only when the forward insert reported at least one
			// row. A count mismatch is only logged and nothing is rolled back. If any step throws,
			// the error is logged and the count reached so far is returned, which is 0 if the
			// forward call threw.
			result = addBothFriendListSingle(fromUid, toUids, addTime);
			if (result > 0) {
				int reverseResult = BothFriendsDAOHelper.bothFriendInsertDAO(this, toUids, fromUid, addTime);
				if(result!=reverseResult) {
					ApiLogger.warn("BothFriendService addBothFriendList result error");
				}
			}
		} catch (Exception e) {
			ApiLogger.error("addBothFriendList error : " + e.getMessage());
		}


		ApiLogger.info("BothFriendCheck : addBothFriendList   fromUid"+fromUid+" toUids:"+Arrays.toString(toUids)+"result :"+result);
		return result;
	}
	
	
	@Override
	public int addBothFriendListSingle(final long fromUid, final long[] toUids,
			final long addTime) {

		// Precondition: toUids must not be null, since its length is read before any filtering.
		if (fromUid <= 0 || toUids.length == 0) {
			return 0;
		}
	       
        //全部转换结果集
        //1.删除重复
        Set<Long> set = new HashSet<Long>(toUids.length);
        // Drops non-positive ids and duplicates. For example {5, 5, 0, 7} becomes {5, 7}, so the
        // DAO receives two ids, in HashSet order.
        for(long touid : toUids) {
              if(touid > 0) {
                  set.add(touid);
              }
        }
        if(set.size() == 0) {
            return 0;
        }
        Long[] toUidsLong = set.toArray(new Long[0]);
        
        int sccCount = bothFriendDao.addBothFriends(fromUid, ArrayUtils.toPrimitive(toUidsLong), addTime);
        ApiLogger.info("BothFriendCheck : addBothFriendListSingle   fromUid"+fromUid+" toUids:"+Arrays.toString(toUids)+"result :"+sccCount);
        if(sccCount > 0) {
          boolean isAdd =true;
          // Receives the caller's unfiltered array, not the deduplicated one. In add mode updateMC
          // skips ids already present, so repeats keep their first time.
          updateMC(fromUid, toUids, addTime, isAdd);
        }
        return sccCount;
	}

	/**
	 * 删除双向好友关系
	 * @param fromUid
	 * @param toUids
	 * @return
	 */
	@Override
	public int delBothFriendList(final long fromUid, final long[] toUids) {

		int result = 0;
		try {
			result = delBothFriendListSingle(fromUid, toUids);
			// Unlike the add path, the reverse delete runs even when the forward delete removed
			// nothing, and the mismatch is only logged.
			int reverseResult = BothFriendsDAOHelper.bothFriendDeleteDAO(this, toUids, fromUid);
			if(result!=reverseResult) {
				ApiLogger.warn("BothFriendService delBothFriendList result error result= " + result + " reverseResult= " + reverseResult);
			}
		} catch (Exception e) {
			ApiLogger.error("delBothFriendList error : " + e.getMessage());
		}
		ApiLogger.info("BothFriendCheck : delBothFriendList   fromUid"+fromUid+" toUids:"+Arrays.toString(toUids)+"result :"+result);
		return result;
	}

	
	@Override
	public int delBothFriendListSingle(final long fromUid, final long[] toUids) {

		if (fromUid <= 0 || toUids.length ==0 ) {
			return 0;
		}
        //全部转换结果集
        //1.删除重复
        Set<Long> set = new HashSet<Long>(toUids.length);
        for(long touid : toUids) {
          if(touid > 0) {
              set.add(touid);
          }
        }
        if(set.size() == 0) {
            return 0;
        }
        Long[] toUidsLong = set.toArray(new Long[0]);
        int sccCount = bothFriendDao.delBothFriends(fromUid, ArrayUtils.toPrimitive(toUidsLong));
        ApiLogger.info("BothFriendCheck : delBothFriendListSingle   fromUid"+fromUid+" toUids:"+Arrays.toString(toUids)+"result :"+sccCount);
        if(sccCount >0) {
          boolean isAdd = false;
          // The list cache stores a time per uid, so a time is passed here. updateMC ignores it
          // when removing.
          long addTime = System.currentTimeMillis();
          updateMC(fromUid, toUids, addTime, isAdd);
        }
        return sccCount;
	}

	/**
	 * 检查双向好友关系
	 * @param fromUid
	 * @param toUids -- 所有接入的值都过滤掉为0和重复值
	 * @return
	 */
	@Override
	public Set<Long> checkBothFriends(long fromUid, Set<Long> toUids) {
		// Returns null both for an empty query set and for a user with no friends. Otherwise it
		// returns a set that may be empty.
		if (toUids.size() == 0) {
			return null;
		}

		UserAttentions ua = getBothFriendList(fromUid);
		if(ua == null || ua.getAttentions() == null || ua.getAttentions().length == 0) {
			return null;
		}

		// Matching uses List.contains, a linear scan per queried id, so the cost grows with
		// friends times queried ids.
		List<Long> list = new ArrayList<Long>(ua.getAttentions().length);

		for( long uid : ua.getAttentions()) {
			list.add(uid);
		}

		//在list中计算交集
		Set<Long> result = new HashSet<Long>();
		for( long touid : toUids) {
			if(list.contains(touid)) {
				result.add(touid);
			}
		}

		return result;
	}

	/**
	 * 获取双向好友数量
	 * @param fromUid
	 * @return
	 */
	@Override
	public int getBothFriendCount(long fromUid) {
		UserAttentions ua = getBothFriendList(fromUid);
		if(ua == null || ua.getAttentions() == null) {
			return 0;
		}
		return ua.getAttentions().length;
	}

	@Override
	public boolean checkBothFriend(long fromUid, long toUid) {
		Set<Long> set = new HashSet<Long>(1);
		set.add(toUid);
		Set<Long> result = checkBothFriends(fromUid, set);

		// True only when toUid appears in the intersection. A null result from checkBothFriends
		// counts as false.
		if(result != null && result.size() == 1) {
			return true;
		}
		return false;
	}

	@Override
	public boolean checkBothFriendFromDB(long fromUid, long toUid) {
		// Goes straight to the DAO and skips the list cache. This relies on the DAO returning a
		// non-null set.
		return this.checkBothFriendsFromDB(fromUid, new long[] {toUid}).contains(toUid);
	}

	@Override
	public Set<Long> checkBothFriendsFromDB(long fromUid, long[] toUids) {
		return this.bothFriendDao.checkBothFriendsInDB(fromUid, toUids);
	}

	private UserAttentions doGetFromMC(long fromUid) {
		UserAttentions ua = null;
		String key = StorageAble.getCacheKey(fromUid, StorageAble.Type.friendlist_bothfans);
		if(bothFriendMC!=null){
		  byte[] data = bothFriendMC.get(key);
		  if (data != null) {
		    try {
		      ua = FriendshipsUtil.parseFromBytes(data);
		    } catch (Exception e) {
		      // A corrupt cache entry is logged and treated as a miss, so the caller reloads it
		      // from the DAO. The bad entry stays in place until the write-back overwrites it.
		      ApiLogger.error(new StringBuilder(64).append("BothFriendService get mc data err:").append(e.getMessage()));
		      e.printStackTrace();
		    }
		  }
		}
		return ua;
	}

	private boolean doSetMC(long fromUid, UserAttentions ua) {
		String key = StorageAble.getCacheKey(fromUid, StorageAble.Type.friendlist_bothfans);
		byte[] data = FriendshipsUtil.toBytes(ua);
		// Returns false when serialisation yields null or no cache is configured. Otherwise it
		// returns the cache's set result.
		if (data != null) {
			if(bothFriendMC==null){
				return false;
			}
			return bothFriendMC.set(key, data);
		}
        return false;
	}
	/**
     * 修改MC
     */
    @Override
    public boolean updateMC(long fromUid, long[] toUids,long addTime, boolean isAdd) {
    	boolean result = false;
    	UserAttentions ua = null;
    	//1.获取原始数据
    	String key = StorageAble
                .getCacheKey(fromUid, StorageAble.Type.friendlist_bothfans);
        //自带CAS MC
    	if(bothFriendMC == null){
    	  return false;
    	}
        // The CAS token read here is what lets the later cas call fail if another writer changed
        // the entry in between.
        CasValue<byte[]> casData = bothFriendMC.getCas(key);
        if (casData != null && casData.getValue() != null) {
          byte[] data = casData.getValue();
          try {
            ua = FriendshipsUtil.parseFromBytes(data);
          } catch (Exception e) {
            ApiLogger.error(new StringBuilder(64).append(
                "BothFriendService get mc data err:").append(e.getMessage()));
          e.printStackTrace();
         }
        }
        //2.修改
        if(ua!=null) {
        	Map<Long, Long> toUidsMap = new HashMap<Long, Long>();
            long[] bothFriendUid = ua.getAttentions();
            long[] addTimes = ua.getAddTimes();
            // The uid and time arrays are paired by index. If either is null or their lengths
            // differ, the entry cannot be edited safely, so it is deleted and false is returned.
            if (bothFriendUid != null && addTimes != null && addTimes.length == bothFriendUid.length) {
              for (int i = 0; i < bothFriendUid.length; i++) {
                toUidsMap.put(bothFriendUid[i], addTimes[i]);
              }
            } else {
            	bothFriendMC.delete(key);
            	return result;
            }

        	//更新
        	if(isAdd) { //添加关系
        		//修改
        		for(long uid :toUids) {
        			// Existing ids keep their original time. For example, a cached {3:100} with
        			// ids {3, 4} added at 200 becomes {3:100, 4:200}.
        			if(toUidsMap.get(uid) == null) {
        			    toUidsMap.put(uid, addTime);
        			}
        		}
        		
        	} else { //删除关系
        		//修改
        		for(long uid :toUids) {
        			toUidsMap.remove(uid);
        		}
        	}
        	
        	//2.重新设置
        	//重新生成uA
        	ua = GraphUtil.wrapAnUserAttentionsWithMap(fromUid, toUidsMap);
        	byte[] newData = FriendshipsUtil.toBytes(ua);
        	//3.保存回MC
        	result = bothFriendMC.cas(key, new CasValue<byte[]>(newData, casData.getCasUnique()),
	        	new Date(TEMP_EXPIRE_TIME_OF_CACHE));
	        if(!result) {
	          ApiLogger.info(new StringBuilder(64).append("BothFriendService update MC filed fromUid:").append(fromUid));
	          // After a CAS conflict the entry is deleted rather than retried, so the next read
	          // reloads it from the DAO instead of serving a stale list.
	          bothFriendMC.delete(key);
	        }
        }
        return result;
    }
    /**
     * 删除双向好友关系缓存
     */
	@Override
	public boolean deleteBothFriendRelationCache(long fromUid, long toUid) {
		// Builds the key with getCacheKey and passes toUid as a separate argument. The update and
		// read methods below instead use getHashCacheKey with toUid folded into the key.
		String key = StorageAble.getCacheKey(fromUid, StorageAble.Type.both_friendlist_relations);
		return bothFriendRedisCache.del(key, String.valueOf(toUid));
	}
	/**
	 * 修改双向好友关系
	 */
	@Override
	public boolean updateBothFriendRelation(long fromUid, long toUid,String relation){
		// The Redis value is written only after the DAO update reports success, so a failed DB
		// write leaves the cached relation as it was.
		boolean result = bothFriendDao.updateBothFriendRelation(fromUid, toUid, relation);
		if(result){
			String key = StorageAble.getHashCacheKey(fromUid, StorageAble.Type.both_friendlist_relations, toUid);
			bothFriendRedisCache.set(key, relation);
		}
		return result;
	}
	/**
	 * 获取双向好友关系
	 */
	@Override
	public String getBothFriendRelation(long fromUid, long toUid){
		// While the degradation switch is open, this returns an empty string without touching
		// Redis or the DAO. An empty string is distinct from the null returned when no relation
		// exists.
		if(getBothRelationDegradation.isOpen()){
			return "";
		}
		String result = null;
		String hashKey = StorageAble.getHashCacheKey(fromUid, StorageAble.Type.both_friendlist_relations,toUid);
		result = bothFriendRedisCache.get(hashKey);
		if(result != null){
			return result;
		} 
		// A null from the DAO is not stored, so a pair with no relation reaches the DAO on every
		// call.
		result = bothFriendDao.getBothFriendRelation(fromUid, toUid);
		if (result != null) {
			bothFriendRedisCache.set(hashKey, result);
		}
		return result;
	}

	/**
	 * These static fields are initialised after the ones at the top of the class, but they are
	 * only read inside instance methods. They are therefore set before any of them can run.
	 */
	private static final MetricRegistry registry = InternalMetricsFactory.getDefaultMetricsRegistry();
	private static final Timer BothFriendTimer = registry.timer(MetricRegistry.name(BothFriendServiceImpl.class, "getBothFriendMc-cost"));
	private static final Counter BothFriendMcNum = registry.counter(MetricRegistry.name(BothFriendServiceImpl.class, 
			"getBothFriendMc", "BothFriendMcNum", "total"));
	private static final Counter BothFriendMcHit = registry.counter(MetricRegistry.name(BothFriendServiceImpl.class,
			"getBothFriendMc", "BothFriendMcHit", "total"));
	/**
	 * Accumulates elapsed milliseconds of cache reads. Dividing it by BothFriendMcNum gives the
	 * mean cache read time per call.
	 */
	private static final Counter BothFriendMcCost = registry.counter(MetricRegistry.name(BothFriendServiceImpl.class,
			"getBothFriendMc", "BothFriendMcCost", "total"));
	/**
	 * Accumulates elapsed milliseconds of DAO loads after a cache miss. It is incremented only on
	 * the miss path.
	 */
	private static final Counter BothFriendsDaoCost = registry.counter(MetricRegistry.name(BothFriendServiceImpl.class,
			"getBothFriendDao", "BothFriendsDaoCost", "total"));
}
