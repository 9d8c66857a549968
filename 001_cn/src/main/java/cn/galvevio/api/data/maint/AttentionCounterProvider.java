/*
 * Supplies per-user friend counts for counter maintenance, reading them from friendService for the
 * main site and from friendRedisService for the API Redis store. These two reads are the only ones
 * that return data; repairApiRedis, getFromApiDb and getFromApiRedisBackup throw
 * NotImplementedException, the two Mix reads return null, and repairApiRedisMix does nothing.
 */
package cn.galvevio.api.data.maint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class AttentionCounterProvider extends CounterProvider {

    @Override
    public Map<Long, Integer> getFromMainsite(long[] uids) {
        int count = 0;
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        // One lookup per uid; a repeated uid overwrites its earlier entry, and an empty array
        // yields an empty map.
        for (long uid : uids) {
            count = friendService.getFriendsCount(uid);
            result.put(uid, count);
        }
        return result;
    }

    @Override
    public Map<Long, Integer> getFromApiRedis(long[] uids) {
        int count = 0;
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        for (long uid : uids) {
            count = friendRedisService.getFriendsCount(uid);
            result.put(uid, count);
        }
        return result;
    }

    @Override
    public void repairApiRedis(long uid, int value) {
        throw new NotImplementedException();
    }

    @Override
    public Map<Long, Integer> getFromApiDb(long[] uids) {
        throw new NotImplementedException();
    }

    @Override
    public Map<Long, Integer> getFromApiRedisBackup(long[] uids) {
        throw new NotImplementedException();
    }

    @Override
    public Map<Long, List<Integer>> getFromApiDbMix(long[] ids) {
        return null;
    }

    @Override
    public Map<Long, List<Integer>> getFromApiRedisMix(long[] ids) {
        return null;
    }

    @Override
    public void repairApiRedisMix(long id, int value, int index) {
    }
}
