/*
 * Declares int counters keyed by uid and int type, with incr, decr and set, and gets for one uid
 * or many and for one type or all types, returned as Integer-keyed maps.
 */
package cn.galvevio.api.data.service;

import java.util.Map;

public interface TypeCounterService {

    public void incrCounter(long uid, int type);

    public void decrCounter(long uid, int type);

    public int getCounter(long uid, int type);

    public Map<Long, Integer> getCounter(long[] uids, int type);

    public Map<Integer, Integer> getCounter(long uid);

    public Map<Long, Map<Integer, Integer>> getCounter(long[] uids);

    public void setCounter(long uid, int type, int cnt);

}
