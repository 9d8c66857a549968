/*
 * Keeps friend lists in memory instead of Redis, in one static map from fromuid to a list of
 * touids that every instance in the JVM shares. Adding appends to the list and removing deletes
 * single entries, so duplicates can build up. getCount tells an unknown uid (-1) apart from a
 * known one.
 */
package cn.galvevio.api.data.storage.redis;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LocalFriendRedisCache extends FriendRedisCache {
  /**
   * Static, so every instance sees the same data; the map is concurrent but the ArrayList values
   * are not.
   */
  private static final Map<Long,List<Long>> REDIS_MAP = new ConcurrentHashMap<Long,List<Long>>();

  @Override
  public Set<Long> isFriends(long fromuid, long... touids) {
    // Null for a uid with no or an empty list, versus an empty set when a list exists but none of
    // touids are in it.
    List<Long> followings = REDIS_MAP.get(fromuid);
    if(followings == null || followings.isEmpty()){
      return null;
    }
    Set<Long> friends = new HashSet<Long>();
    for(int i=0;i<touids.length;i++){
      if(followings.contains(touids[i])){
        friends.add(touids[i]);
      }
    }
    return friends;
  }

  @Override
  public int getCount(long fromuid) {
    // Example: after setFriendFields(1, [2, 3]) this gives 2 for uid 1 and -1 for a uid never set.
    return REDIS_MAP.containsKey(fromuid)? (REDIS_MAP.get(fromuid) !=null ? REDIS_MAP.get(fromuid).size():0 ): -1;
  }
  
  @Override
  public boolean delFriendFields(long fromuid,long[] touids){
    if(REDIS_MAP.containsKey(fromuid)){
      List<Long> followings = REDIS_MAP.get(fromuid);
      if(followings == null || followings.isEmpty()){
        return false;
      }
      boolean result = false;
      for(int i=0;i<touids.length;i++){
        // remove(Long) removes by value, not by index, and only the first match; the call sits
        // before || so every touid is tried even after one succeeds.
        result = followings.remove(Long.valueOf(touids[i])) || result;
      }
      return result;
    }
    return false;
  }

  @Override
  public boolean setFriendFields(long fromuid, long[] touids) {
    // Appends to any existing list instead of replacing it: setting [2] and then [2, 3] leaves [2,
    // 2, 3], so getCount is 3.
    List<Long> followings = REDIS_MAP.get(fromuid);
    if(followings ==null){
      followings = new ArrayList<Long>(touids.length);
    }
    for(int i=0;i<touids.length;i++){
      followings.add(touids[i]);
    }
    REDIS_MAP.put(fromuid,followings);
    return true;
  }

  @Override
  public boolean setAll(Integer expire, long fromuid, long[] touids) {

    // The expiry is ignored and the touids are appended, not stored as a fresh list.
    return this.setFriendFields(fromuid, touids);
  }

  @Override
  public boolean deleteAll(long fromuid) {
    if(!REDIS_MAP.containsKey(fromuid)){
      return false;
    }
    REDIS_MAP.remove(fromuid);
    return true;
  }

}
