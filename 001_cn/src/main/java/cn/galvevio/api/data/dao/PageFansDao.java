/*
 * Adds and removes page followers singly or in batches, and reads them either all at once as a map
 * or paged as an id array.
 */
package cn.galvevio.api.data.dao;

import java.util.Map;

import org.springframework.dao.DataAccessException;

public interface PageFansDao {

    public boolean addFollower(long userId, long fromUid, int flag, String remark, long date, int type);

    public boolean delFollower(long userId, long fromUid);

    /**
     * The batch form that spans many user ids takes an int[] of types, one per entry, while the
     * other batch form takes one type for all.
     */
    public int addFollowers(long[] userId, long fromUid, int flag, String remark, long date, int[] type);

    public int addFollowers(long userId, long fromUid[], int flag, String remark, long date, int type);

    public int delFollowers(long[] userId, long fromUid);

    public int delFollowers(long userId, long fromUid[]);

    public Map<Long, Long> getFollowers(long userId) throws DataAccessException;

    public long[] getFollowers(long userID, int offset, int limit);

}
