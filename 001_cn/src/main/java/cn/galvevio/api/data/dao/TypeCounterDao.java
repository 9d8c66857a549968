/*
 * Declares counters addressed by key, uid and type, with single-step changes, a set, and reads of
 * one type or all of them.
 */
package cn.galvevio.api.data.dao;

import java.util.Map;

public interface TypeCounterDao {

    void incrCounter(String key, long uid, int type);

    void decrCounter(String key, long uid, int type);

    int getCounter(String key, long uid, int type);

    Map<Integer, Integer> getCounter(String key, long uid);

    void setCounter(String key, long uid, int type, int count);
}
