/*
 * Reads and changes ties of one FriendShipType between users: getTies loads a user's ties, and
 * insert, update and delete each have a single form returning boolean and a batch form returning
 * an int.
 */
package cn.galvevio.api.data.dao;

import cn.galvevio.api.user.UserFriendShipAttributes.FriendShipType;
import cn.galvevio.api.user.UserTies;

public interface StrongTiesDao {
    public UserTies getTies(long uid, FriendShipType type);

    public boolean insertTie(long uid, long sid, long since,
                             FriendShipType type);

    public int insertTies(long uid, long[] sids, long since, FriendShipType type);

    public boolean updateTie(long my, long other, long since, FriendShipType type);

    /**
     * This batch varies the first user against one other, while insertTies and deleteTies vary the
     * second.
     */
    public int updateTies(long[] my, long other, long since, FriendShipType type);

    public boolean deleteTie(long my, long other, FriendShipType type);

    public int deleteTies(long my, long[] others, FriendShipType type);
}
