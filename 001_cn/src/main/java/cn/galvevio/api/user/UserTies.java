/*
 * Holds one user's relation list as parallel arrays of related user ids and add times, tagged with
 * a FriendShipType, and converts it to and from bytes. The byte layout is uid (8), type (1) and
 * count (4), then count pairs of id and time (16 bytes each). The array is padded with zeros up to
 * a size tier so that small lists share a few fixed sizes. A count of 0 marks a cached empty
 * result, checked through isEmpty.
 */
package cn.galvevio.api.user;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

import cn.galvevio.api.user.UserFriendShipAttributes.FriendShipType;

/**
 * 用户关系系列
 */
public class UserTies implements Serializable {

    private static final long serialVersionUID = -5064841326997642256L;
    /**
     * Size tiers used by pad: a list is rounded up to the first tier that is at least its count,
     * and lists above 140 entries get no padding.
     */
    private static final int[] PADDING = new int[]{20, 50, 140};

    private UserFriendShipAttributes.FriendShipType type;
    private int count;
    private long uid;
    private long[] userIds;
    private long[] addTimes;

    public UserTies() {
    }

    /**
     * Rejects null arrays or type, a uid of 0 or less, and a negative count, but does not compare
     * count with the array lengths. toBytes indexes both arrays up to count, so each must hold at
     * least count entries.
     */
    public UserTies(long uid, long[] userIds, long[] addTimes, int count, FriendShipType type)
            throws IllegalArgumentException {
        if (null == userIds) {
            throw new NullPointerException("UserTies constructor param userIds == null");
        }
        if (null == addTimes) {
            throw new NullPointerException("UserTies constructor param addTimes == null");
        }
        if (null == type) {
            throw new NullPointerException("UserTies constructor param type == null");
        }
        if (uid <= 0) {
            throw new IllegalArgumentException("UserTies constructor param uid must be greater than 0");
        }
        if (count < 0) {
            throw new IllegalArgumentException("UserTies constructor param count must be >= 0");
        }

        this.uid = uid;
        this.userIds = userIds;
        this.addTimes = addTimes;
        this.count = count;
        this.type = type;
    }

    /**
     * Inverse of toBytes. Only the first count pairs are read, so any zero padding after them is
     * ignored.
     */
    public UserTies(byte[] array) {
        if (null == array) {
            throw new NullPointerException("UserTies constructor param array == null");
        }

        ByteBuffer buffer = ByteBuffer.wrap(array);
        long uid = buffer.getLong();
        byte type = buffer.get();
        int count = buffer.getInt();
        long[] userIds = new long[count];
        long[] addTimes = new long[count];
        for (int i = 0; i != count; i++) {
            long userId = buffer.getLong();
            long ctime = buffer.getLong();
            userIds[i] = userId;
            addTimes[i] = ctime;
        }
        this.uid = uid;
        this.type = FriendShipType.getValueRepresentFriendShipType(type);
        this.count = count;
        this.userIds = userIds;
        this.addTimes = addTimes;
    }

    /**
     * Builds the placeholder stored when a user has no relations, so isEmpty later reports it as
     * an empty-value cache entry.
     */
    public final static UserTies newEmptyUserTies(long uid, FriendShipType type) {
        return new UserTies(uid, new long[0], new long[0], 0, type);
    }

    /**
     * 返回true表示是空值缓存
     */
    public final static boolean isEmpty(UserTies ut) {
        if (ut == null) {
            throw new NullPointerException("ut must not be null");
        }
        if (ut.getCount() == 0) {
            return true;
        }
        return false;
    }

    public final byte[] toBytes() {
        // The header is 8+1+4 = 13 bytes. For count 7, pad() gives 13, so the length is 13 + 20 ×
        // 16 = 333 bytes, and the unwritten tail stays zero.
        int len = 13 + ((count + pad()) * (8 + 8));
        ByteBuffer buffer = ByteBuffer.allocate(len);
        buffer.putLong(uid);
        buffer.put(this.type.getValue());
        buffer.putInt(count);

        for (int i = 0; i != count; i++) {
            buffer.putLong(userIds[i]);
            buffer.putLong(addTimes[i]);
        }
        return buffer.array();
    }

    /**
     * Returns how many filler pairs bring count up to its tier: count 7 gives 13 (to 20), count 50
     * gives 0, count 51 gives 89 (to 140), and count 200 gives 0.
     */
    private int pad() {
        int padded = 0;
        for (int level : PADDING) {
            if (level >= count) {
                padded = level - count;
                break;
            }
        }
        return padded;
    }

    public String toString() {
        StringBuilder value = new StringBuilder(64);
        value.append("UserTies[");
        value.append("type:").append(type.toString()).append(", ");
        value.append("count:").append(count).append(", ");
        value.append("userIds:").append(Arrays.toString(userIds)).append(", ");
        value.append("addTimes:").append(Arrays.toString(addTimes));
        value.append("]");
        return value.toString();
    }

    public void setType(FriendShipType type) {
        if (null == type) {
            throw new NullPointerException("UserTies setType param type == null");
        }

        this.type = type;
    }

    /**
     * Changes count without checking the arrays, so toBytes needs both arrays to be at least this
     * long.
     */
    public void setCount(int count) throws IllegalArgumentException {
        if (count < 0) {
            throw new IllegalArgumentException("UserTies setCount param count must be >= 0");
        }

        this.count = count;
    }

    public void setUid(long uid) {
        if (uid <= 0) {
            throw new IllegalArgumentException("UserTies setCount param uid must be > 0");
        }

        this.uid = uid;
    }

    public void setUserIds(long[] userIds) {
        if (null == userIds) {
            throw new NullPointerException("UserTies setUserIds param userIds == null");
        }

        this.userIds = userIds;
    }

    public void setAddTimes(long[] addTimes) {
        if (null == addTimes) {
            throw new NullPointerException("UserTies setAddTimes param addTimes == null");
        }

        this.addTimes = addTimes;
    }

    public FriendShipType getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public long getUid() {
        return uid;
    }

    public long[] getUserIds() {
        return userIds;
    }

    public long[] getAddTimes() {
        return addTimes;
    }
}
