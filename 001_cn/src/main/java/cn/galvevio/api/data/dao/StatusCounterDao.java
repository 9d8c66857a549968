package cn.galvevio.api.data.dao;

import cn.galvevio.api.data.storage.StorageAble;

import java.util.Map;

/**
 * Counters are keyed by status id plus resource type, so the same status can hold one counter per
 * type.
 */
public interface StatusCounterDao {

    /**
     * Get counter of a status by status id and resource type. If cannot find counter, it will return
     * null. Cannot find counter means that counter is disable or there is not counter for this status.
     *
     * @param statusId
     * @param type
     * @return counter or null
     * @throws StatusCounterDaoException
     */
    public Integer getCounter(long statusId, StorageAble.Type type)
            throws StatusCounterDaoException;

    /**
     * Get counters of several statuses by status ids and resource type.
     *
     * @param statusIds
     * @param type
     * @return map
     * @throws StatusCounterDaoException
     */
    public Map<Long, Integer> getMultiCounters(long[] statusIds, StorageAble.Type type)
            throws StatusCounterDaoException;

    /**
     * Set counter of a status by status id and resource type and counter.
     *
     * @return return true if an update was made to storage
     */
    public boolean setCounter(long statusId, int counter, StorageAble.Type type)
            throws StatusCounterDaoException;

    /**
     * Increase counter of a status by status id and resource type and increment counts.
     *
     * @return return incremented counter
     */
    public Integer incrCounter(long statusId, StorageAble.Type type)
            throws StatusCounterDaoException;

    /**
     * Decrease counter of a status by status id and resource type and decrement counts.
     *
     * @return return decremented counter
     */
    public Integer decrCounter(long statusId, StorageAble.Type type)
            throws StatusCounterDaoException;

    /**
     * Delete all counter of a status
     *
     * @return return true if an update was made to storage
     */
    public boolean delCounter(long statusId, StorageAble.Type type)
            throws StatusCounterDaoException;
}
