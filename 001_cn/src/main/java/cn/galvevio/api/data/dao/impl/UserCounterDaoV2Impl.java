package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.cache.driver.VikaCacheClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.dao.JedisConnectionManager;
import cn.galvevio.api.data.dao.ShardingSupport;
import cn.galvevio.api.data.dao.UserCounterDaoV2;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.StringUtils;

import redis.clients.jedis.Jedis;

public class UserCounterDaoV2Impl implements UserCounterDaoV2 {

  private VikaCacheClient mcClient;
  
  private ShardingSupport outboxCounterShard;
  
  private ThreadPoolExecutor threadpool;

  private AtomicLong[] shardingHits = null;
  private AtomicLong rollingLoopCount = new AtomicLong();

  public void setCacheClient(VikaCacheClient cacheClient) {
    this.mcClient = cacheClient;
  }
  
  public void setOutboxCounterShard(ShardingSupport outboxCounterShard) {
    this.outboxCounterShard = outboxCounterShard;
    this.threadpool = (ThreadPoolExecutor) Executors.newFixedThreadPool(100);
    StatLog.registerExecutor("list_outbox_pool", threadpool);
    shardingHits = new AtomicLong[12];
    for(int i = 0; i < shardingHits.length; i ++) {
      shardingHits[i] = new AtomicLong();
    }
  }
  
  @Override
  public Map<String, Integer> getListCounterSnapShot(Long userId, Long listId) {
    try {
      Object cacheObj = mcClient.get("up2_" + userId + "_" + calcListId(listId));
      if(cacheObj == null) {
        return  null;
      }
      return toMap((byte[]) cacheObj);
    } catch(Exception e) {
      ApiLogger.error("+++ApiServiceImpl v2 get list counter snapshot failed:userId=" + userId + ",listId=" + listId, e);
      return null;
    }
  }
  
  @Override
  public void setListCounterSnapShot(Long userId, Long listId, Map<String, Integer> membersCounter) {
    String cacheKey = "up2_" + userId + "_" + calcListId(listId);
    if(membersCounter == null || membersCounter.size() == 0) {
      mcClient.delete(cacheKey);
    } else {
      try {
        mcClient.set(cacheKey, toBytes(membersCounter));
      } catch(Exception e) {
        ApiLogger.error("+++ApiServiceImpl v2 set list counter snapshot v2 failed:userid=" + userId + ",listid=" + listId, e);
      }
    }
  }
  
  @Override
  public Object getSnapShotFlag(long userId, long listId) {
    try {
      return mcClient.get("up2fl_" + userId + "_" + calcListId(listId));
    } catch(Exception e) {
      ApiLogger.error("+++ApiServiceImpl v2 get snapshot flag v2 failed:userid=" + userId + ",listid=" + listId, e);
      return "failed";
    }
  }
  
  @Override
  public void setSnapShotFlag(long userId, long listId) {
    try {
      mcClient.set("up2fl_" + userId + "_" + calcListId(listId), 1);
    } catch(Exception e) {
      ApiLogger.error("+++ApiServiceImpl v2 set snapshot flag v2 failed:userid=" + userId + ",listid=" + listId, e);
    }
  }
  
  @Override
  public void clearSnapShotFlag(long userId, long listId) {
    try {
      mcClient.delete("up2fl_" + userId + "_" + calcListId(listId));
    } catch(Exception e) {
      ApiLogger.error("+++ApiServiceImpl v2 clear snapshot flag v2 failed:userid=" + userId + ",listid=" + listId, e);
    }
  }

  private String calcListId(long listId) {
    if(listId == 0L) {
      return "all";
    } else {
      return String.valueOf(listId);
    }
  }
  
  @Override
  public void incrUserOutboxCounter(Long userId) {
      JedisConnectionManager pool = outboxCounterShard.getWorkingPool(userId);
      Jedis client = pool.getResource();
      boolean isBroken = false;
      try {
          client.incr("utct_" + userId);
      } catch (Exception e) {
          isBroken = true;
          ApiLogger.error("+++ApiServiceImpl v2 incr user outbox v2 failed:userId=" + userId, e);
          return;
      } finally {
          outboxCounterShard.releaseClient(pool, client, isBroken);
      }
  }
  
  @Override
  public Map<String, Integer> getUserOutboxCounter(long[] listMembers) {
      if(listMembers == null || listMembers.length == 0) {
          return null;
      }
      Map<Integer, List<String>> shardingMap = new HashMap<Integer, List<String>>();

      for (long member : listMembers) {
          fillShardingMap(shardingMap, member);
      }
      
      return getUserOutboxCounterGeneric(shardingMap);

  }

  private void fillShardingMap(Map<Integer, List<String>> shardingMap,
  long member) {
      int index = outboxCounterShard.getIndex(member);
      List<String> list = shardingMap.get(index);
      if (list == null) {
          list = new ArrayList<String>();
          shardingMap.put(index, list);
      }
      list.add("utct_" + member);
  }

  private Map<String, Integer> getUserOutboxCounterGeneric(
  Map<Integer, List<String>> shardingMap) {
      Map<String, Integer> ret = new HashMap<String, Integer>();

      Iterator<Entry<Integer, List<String>>> iter = shardingMap.entrySet()
                  .iterator();

      // 先启动所有的请求
      final Future[] futures = new Future[shardingMap.size()];
      int i = 0;
      while (iter.hasNext()) {
          final Entry<Integer, List<String>> entry = iter.next();

          Future<Map<String, Integer>> future = threadpool.submit(new Callable<Map<String, Integer>>() {
              @Override
              public Map<String, Integer> call() {
                  return doGetOutboxCounter(entry.getKey(), entry.getValue());
              }

          });
          futures[i] = future;
          i++;
      }
      // 再依次获取执行结果
      for (Future<Map<String, Integer>> future : futures) {
          try {
              Map<String, Integer> counters = future.get(
              500L, TimeUnit.MILLISECONDS);
              if (counters != null) {
                  ret.putAll(counters);
              }
              counters.clear();
          } catch (Exception e) {
              ApiLogger.error("+++ApiServiceImpl v2 get user outbox counter failed", e);
          }
      }

      return ret;
  }

  private Map<String, Integer> doGetOutboxCounter(int index,
  List<String> userids) {
      Map<String, Integer> ret = new HashMap<String, Integer>();

      JedisConnectionManager pool = outboxCounterShard.getWorkingPoolByIndex(index);
      Jedis client = pool.getResource();
      boolean isBroken = false;
      try {
          List<String> counters = client.mget(userids
                          .toArray(new String[userids.size()]));
          for (int i = 0; i < userids.size(); i++) {
              String userid = userids.get(i);
              String counter = counters.get(i);
              // 去掉前缀，转成userId
              ret.put(userid.substring("utct_".length()), counter == null ? 0 : Integer.valueOf(counter));
          }
      } catch (Exception e) {
          isBroken = true;
          ApiLogger.error("+++ApiServiceImpl v2 get user outbox counter failed:userids=" + StringUtils.join(userids, ","), e);
          return ret;
      } finally {
          outboxCounterShard.releaseClient(pool, client, isBroken);
      }

      return ret;
  }
  
  private static final int LATENCY_TIME = 200;
  @Override
  public int getAttentionUnreadRolling(Map<String, Integer> snapShotCounterMap) {
    if(snapShotCounterMap == null || snapShotCounterMap.size() == 0) {
      return 0;
    }
    Map<Integer, List<String>> shardingMap = new LinkedHashMap<Integer, List<String>>();
    List<Long> listMembers = new ArrayList<Long>(snapShotCounterMap.size());
    Set<String> memberSnapShots = snapShotCounterMap.keySet();
    for (String item : memberSnapShots) {
        listMembers.add(Long.valueOf(item));
    }
  
    for (long member : listMembers) {
        fillShardingMap(shardingMap, member);
    }
    
    Iterator<Entry<Integer, List<String>>> shardingMapIter = shardingMap.entrySet().iterator();
    int i = 0;
    while(shardingMapIter.hasNext()) {
      Entry<Integer, List<String>> shardingItem = shardingMapIter.next();
      
      Map<Integer, List<String>> shardingItems = new HashMap<Integer, List<String>>();
      shardingItems.put(shardingItem.getKey(), shardingItem.getValue());
      if(i == 0) {
        //stats
        this.rollingLoopCount.incrementAndGet();
        this.shardingHits[shardingItem.getKey()].incrementAndGet();
      }
      if(this.rollingLoopCount.get() % 100000 == 0) {
        //print stats info
        StringBuilder sb = new StringBuilder();
        sb.append("+++ApiServiceImpl list count v2 stats ");
        for(int j = 0; j < shardingHits.length; j ++) {
          sb.append(j); sb.append(":"); sb.append(shardingHits[j]); sb.append(" ");
        }
        ApiLogger.info(sb.toString());
      }
      
      long start = System.currentTimeMillis();
      Map<String, Integer> outboxCounterMap = getUserOutboxCounterGeneric(shardingItems);
      long end = System.currentTimeMillis();
      if(end - start > LATENCY_TIME) {
          ApiLogger.info("+++ApiServiceImpl list count v2 get outbox(loopread) spend " + (end - start) + " ms");
      }
      if(outboxCounterMap == null || outboxCounterMap.size() == 0) {
        i ++;
        continue;
      }
      int unreadCount = 0;
      Iterator<Entry<String, Integer>> outboxCounterIter = outboxCounterMap.entrySet().iterator();
      while(outboxCounterIter.hasNext()) {
        Entry<String, Integer> outboxCounterItem = outboxCounterIter.next();
        
        if(outboxCounterItem == null || outboxCounterItem.getValue() <= 0 || !snapShotCounterMap.containsKey(outboxCounterItem.getKey())) {
          continue;
        }
        
        int outboxCount = outboxCounterItem.getValue();
        int snapShotCount = snapShotCounterMap.get(outboxCounterItem.getKey());
        
        unreadCount += outboxCount - snapShotCount > 0 ? outboxCount - snapShotCount : 0;
      }
      
      if(unreadCount > 0) {
        return unreadCount;
      }
      
      i ++;
    }
    
    return 0;
  }
  
  private static int SNAPSHOT_ITEM_LENGTH = 12;
  
  private static Map<String, Integer> toMap(byte[] data) {
    if(data == null || data.length == 0) {
      return null;
    }
    Map<String, Integer> result = new HashMap<String, Integer>();
    ByteBuffer bb = ByteBuffer.wrap(data);
    for(int i = 0; i < data.length / SNAPSHOT_ITEM_LENGTH; i ++) {
      result.put(String.valueOf(bb.getLong()), bb.getInt());
    }
    return result;
  }
  
  private static byte[] toBytes(Map<String, Integer> data) {
    if(data == null || data.size() == 0) {
      return null;
    }
    ByteBuffer bb = ByteBuffer.allocate((data.size() * SNAPSHOT_ITEM_LENGTH));
    Iterator<Entry<String, Integer>> dataIter = data.entrySet().iterator();
    while(dataIter.hasNext()) {
      Entry<String, Integer> dataItem = dataIter.next();
      bb.putLong(Long.parseLong(dataItem.getKey()));
      bb.putInt(dataItem.getValue());
    }
    return bb.array();
  }

}
