/*
 * Provides follower counts for the fans bizId. The main-site and API-database readers both call
 * friendService.getFollowersCount, and the redis reader calls the same method on
 * friendRedisService. The repair and backup reads throw NotImplementedException, and the mixed
 * forms return null or do nothing.
 */
package cn.galvevio.api.data.maint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class FansCounterProvider extends CounterProvider {

    @Override
    public Map<Long, Integer> getFromMainsite(long[] uids) {
        int count = 0;
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        // Makes one service call per uid; a repeated uid keeps the last value read.
        for (long uid : uids) {
            count = friendService.getFollowersCount(uid);
            result.put(uid, count);
        }
        return result;
    }

    @Override
    public Map<Long, Integer> getFromApiRedis(long[] uids) {
        int count = 0;
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        for (long uid : uids) {
            count = friendRedisService.getFollowersCount(uid);
            result.put(uid, count);
        }
        return result;
    }

    @Override
    public void repairApiRedis(long uid, int count) {
        // The exception is unchecked, so CounterMaint's handler catches it and counts each such
        // repair as failed.
        throw new NotImplementedException();
    }

    @Override
    public Map<Long, Integer> getFromApiDb(long[] uids) {
        int count = 0;
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        for (long uid : uids) {
            count = friendService.getFollowersCount(uid);
            result.put(uid, count);
        }
        return result;
    }

    @Override
    public Map<Long, Integer> getFromApiRedisBackup(long[] uids) {
        throw new NotImplementedException();
    }

    @Override
    public Map<Long, List<Integer>> getFromApiDbMix(long[] uids) {
        // A null map makes executeMix compare nothing.
        return null;
    }

    @Override
    public Map<Long, List<Integer>> getFromApiRedisMix(long[] uids) {
        return null;
    }

    @Override
    public void repairApiRedisMix(long uid, int count, int index) {

    }

}
