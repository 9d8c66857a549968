/*
 * Declares operations to create and remove ties of a given friendship type between one uid and one
 * or many other ids. The single forms return a boolean and the array forms an int, and only
 * creation takes a timestamp.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.user.UserFriendShipAttributes;

public interface StrongTieCallable {

    public abstract boolean createTie(long uid, long peallockerId, long timeStamp, UserFriendShipAttributes.FriendShipType stype);

    public abstract int createTies(long uid, long[] peallockerId, long timeStamp, UserFriendShipAttributes.FriendShipType stype);

    public abstract boolean destroyTie(long uid, long peallockerId, UserFriendShipAttributes.FriendShipType stype);

    public abstract int destroyTies(long uid, long[] peallockerId, UserFriendShipAttributes.FriendShipType stype);

}
