package cn.galvevio.dm.service;

import java.util.List;
import java.util.Map;

public interface DMCounterRedisStorage {
    boolean isAlive();

    public Long get(String key);

    public Long get(String key, String field);

    public Map<String, Long> getMulti(String[] keys);

    public Map<String, Long> getMulti(String[] keys, String[] fields);

    public Map<String, Long> getMultiPaiallel(String[] keys);

    public Map<String, Long> getMultiPaiallel(String[] keys, String[] fields);

    public boolean set(String key, Long value);

    public Map<String, Long> getMultiSequencely(String[] keys);

    public boolean delete(String key);

    Long getFromMaster(String key);

    Long incr(String key);


    Long decr(String key);

    Long decrBy(String key, long value);


    boolean hset(String key, String field, String value);

    boolean hmset(String key, Map<String, String> hash);

    String hget(String key, String field);

    List<String> hmget(String key, List<String> fields);

    Map<String, String> hgetAll(String key);

    boolean hdelete(String key, String field);

    boolean hexists(String key, String field);


    Long hincr(String key, String field);


    Long hdecr(String key, String field, Long value);


    boolean expire(String key, int seconds);


}
