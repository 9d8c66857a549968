/*
 * Holds one user's friendship list (who they follow or who follows them) as an array with the
 * newest entry at index 0, plus a byte form for caching. addFriendShip prepends entries and
 * rejects duplicates by uid. The list may grow past carrierUpmostCapacity by a factor-based margin
 * before it is cut back to the capacity. toBytes and fromCarrierBytes write and read one fixed
 * binary layout, and the reader drops data whose cacheTime plus expireTime has passed. count is
 * meant to track the array length, and the setters and mutators resynchronise it after each
 * change.
 */
package cn.galvevio.api.user;

import cn.galvevio.api.data.Constants;

import java.io.Serializable;
import java.nio.ByteBuffer;

import org.apache.commons.lang.ArrayUtils;

/**
 * 关注列表/被@关注列表载体
 */
public class UserFriendShipCarrier implements Serializable {
    private static final long serialVersionUID = 734418901358089608L;

    public static enum CarrierType {
        attention((byte) 0x1), follower((byte) 0x2), both_attention((byte) 0x03);
        private final byte value; // 序列化时写入的类型标识

        CarrierType(byte b) {
            this.value = b;
        }

        public final byte getValue() {
            return value;
        }

        /**
         * Maps a stored type byte back to its constant; any unknown byte falls back to attention
         * rather than failing, so a corrupt type byte still yields a usable carrier.
         */
        public static final CarrierType getValueRepresentCarrierType(byte value) {
            switch (value) {
                case 0x1:
                    return CarrierType.attention;
                case 0x2:
                    return CarrierType.follower;
                case 0x03:
                    return CarrierType.both_attention;
                default:
                    break;
            }
            return CarrierType.attention;
        }
    }

    ;

    /**
     * Shared static instances, one per carrier type; the followers one gets the 5000-entry
     * follower capacity through the type constructor.
     */
    public static UserFriendShipCarrier DEFAULT_ATTENTION_CARRIER = new UserFriendShipCarrier();
    public static UserFriendShipCarrier DEFAULT_FOLLOWERS_CARRIER = new UserFriendShipCarrier(CarrierType.follower);

    private static final double DEFAULT_FACTOR = 0.5;  // 默认底部缓存集扩展因子
    private static final int DEFAULT_CARRIER_UPMOST_CAPACITY = Constants.MAX_FRIEND_VIP_COUNT; // 默认最大缓存集容量
    private static final int DEFAULT_FOLLOWERS_CARRIER_UPMOST_CAPACITY = 5000; //跟随者载体容量
    private static final long DEFAULT_EXPIRE_TIME = 15 * 24 * 60 * 60L; // 默认关注列表/被@关注列表 缓存有效期 15天

    /**
     * Sets the overflow margin added above capacity before trimming: margin = ceil(capacity *
     * factor), so capacity 100 with factor 0.5 allows up to 150 entries.
     */
    private double factor = DEFAULT_FACTOR; // 计算底部缓存集大小扩展因子,计算所得值向上取整
    private int count; // 当前长度
    private int carrierUpmostCapacity = DEFAULT_CARRIER_UPMOST_CAPACITY; // 最大缓存集容量
    private long fromUid;// 这个缓存载体属于谁
    private long cacheTime;// 缓存时间(秒)
    private CarrierType type;
    UserFriendShipAttributes[] toUidsAttributes;// 可变长列表
    private long expireTime = DEFAULT_EXPIRE_TIME;

    public UserFriendShipCarrier() {
        this.type = CarrierType.attention;
        this.count = 0;
    }

    public UserFriendShipCarrier(long fromUid) {
        this.fromUid = fromUid;
        this.type = CarrierType.attention;
        this.count = 0;
    }

    /**
     * Only the follower type switches to the 5000 follower capacity; attention and both_attention
     * keep the default capacity.
     */
    public UserFriendShipCarrier(long fromUid, CarrierType type) {
        this.fromUid = fromUid;
        this.type = type;
        if (type.equals(CarrierType.follower)) {
            this.carrierUpmostCapacity = DEFAULT_FOLLOWERS_CARRIER_UPMOST_CAPACITY;
        }
        this.count = 0;
    }

    public UserFriendShipCarrier(long fromUid, CarrierType type, int carrierUpmostCapacity) {
        this.fromUid = fromUid;
        this.type = type;
        this.carrierUpmostCapacity = carrierUpmostCapacity;
        this.count = 0;
    }

    /**
     * A negative capacity is ignored and the default is kept, as in the other capacity-checking
     * constructors.
     */
    public UserFriendShipCarrier(int carrierUpmostCapacity) {
        if (carrierUpmostCapacity >= 0) {
            this.carrierUpmostCapacity = carrierUpmostCapacity;
        }
        this.count = 0;
        this.type = CarrierType.attention;
    }

    public UserFriendShipCarrier(CarrierType type) {
        this.type = type;
        if (type.equals(CarrierType.follower)) {
            this.carrierUpmostCapacity = DEFAULT_FOLLOWERS_CARRIER_UPMOST_CAPACITY;
        }

        this.count = 0;
    }

    public UserFriendShipCarrier(CarrierType type, int carrierUpmostCapacity) {
        this.type = type;
        this.carrierUpmostCapacity = carrierUpmostCapacity;
        this.count = 0;
    }

    public UserFriendShipCarrier(int carrierUpmostCapacity, double factor) {
        if (carrierUpmostCapacity >= 0) {
            this.carrierUpmostCapacity = carrierUpmostCapacity;
        }
        if (factor >= 0) {
            this.factor = factor;
        }
        this.count = 0;
        this.type = CarrierType.attention;
    }

    /**
     * An array longer than the default capacity is cut to its first carrierUpmostCapacity entries
     * in a new array; a shorter one is stored by reference, so later changes to the caller's array
     * show through here.
     */
    public UserFriendShipCarrier(long fromUid, UserFriendShipAttributes[] toUidAttributes) {
        this.fromUid = fromUid;
        if (null != toUidAttributes) {
            if (toUidAttributes.length > carrierUpmostCapacity) {
                toUidsAttributes = new UserFriendShipAttributes[carrierUpmostCapacity];
                System.arraycopy(toUidAttributes, 0, toUidsAttributes, 0, carrierUpmostCapacity);
                this.count = toUidsAttributes.length;
            } else {
                toUidsAttributes = toUidAttributes;
                this.count = toUidsAttributes.length;
            }
        } else {
            this.count = 0;
        }

        this.type = CarrierType.attention;
    }

    /**
     * Restores every field as given; count is taken as passed and is not checked against the array
     * length, while negative capacity or factor values keep their defaults.
     */
    public UserFriendShipCarrier(long fromUid, CarrierType type, int count,
                                 UserFriendShipAttributes[] toUidsAttributes, long cacheTime, long expireTime, int carrierUpmostCapacity,
                                 double factor) {
        this.fromUid = fromUid;
        this.type = type;
        this.count = count;
        this.toUidsAttributes = toUidsAttributes;
        this.cacheTime = cacheTime;
        this.expireTime = expireTime;
        if (carrierUpmostCapacity >= 0) {
            this.carrierUpmostCapacity = carrierUpmostCapacity;
        }
        if (factor >= 0) {
            this.factor = factor;
        }
    }

    /**
     * 向这个载体的最前面添加一个关注对象<br>
     * 1. 不可添加重复(uid相同)的关注对象，如果重复，方法返回false<br>
     * 2. 添加后长度超过<b>carrierUpmostCapacity + (int) Math.ceil(carrierUpmostCapacity * factor)</b>时，
     * 只保留最前面的<b>carrierUpmostCapacity</b>个
     */
    public boolean addFriendShip(UserFriendShipAttributes userFriendShipAttribute) {

        if (null == userFriendShipAttribute) {
            return false;
        }

        // The first entry needs no duplicate check, and contains must not run while the array is
        // null.
        if (null == toUidsAttributes) {
            this.toUidsAttributes = new UserFriendShipAttributes[]{userFriendShipAttribute};
            this.count = toUidsAttributes.length;
            return true;
        }

        if (contains(userFriendShipAttribute)) {
            return false;
        }

        UserFriendShipAttributes[] newToUidsAttributes = (UserFriendShipAttributes[]) ArrayUtils.add(this.toUidsAttributes, 0, userFriendShipAttribute);
        // Trimming happens only once the list passes capacity plus margin, not on every add. With
        // capacity 100 and factor 0.5, the 151st entry triggers a cut back to the 100 newest
        // entries, so most adds avoid an array copy.
        if (newToUidsAttributes.length > carrierUpmostCapacity + (int) Math.ceil(carrierUpmostCapacity * factor)) {
            toUidsAttributes = new UserFriendShipAttributes[carrierUpmostCapacity];
            System.arraycopy(newToUidsAttributes, 0, toUidsAttributes, 0, carrierUpmostCapacity);
            this.count = toUidsAttributes.length;
            return true;
        }
        this.toUidsAttributes = newToUidsAttributes;
        this.count = this.toUidsAttributes.length;

        return true;
    }

    /**
     * 移除一个关注对象
     */
    public boolean delFriendShip(UserFriendShipAttributes userFriendShipAttribute) {
        if (null == userFriendShipAttribute) {
            return false;
        }
        if (null == toUidsAttributes || count < 1) {
            return false;
        }

        // ArrayUtils.removeElement drops the first element equal by equals(), not by uid, and
        // returns an equal-length copy when nothing matches. The method therefore returns true
        // whether or not a match was found.
        toUidsAttributes = (UserFriendShipAttributes[]) ArrayUtils.removeElement(this.toUidsAttributes, userFriendShipAttribute);
        this.count = this.toUidsAttributes.length;
        return true;
    }

    /**
     * 移除第一个与给定对象uid相同的元素，不更新count
     */
    @Deprecated
    protected void removeElement(UserFriendShipAttributes userFriendShipAttribute) {
        int index = 0;
        boolean isFound = false;
        if (null == toUidsAttributes || count < 1) {
            return;
        }
        for (UserFriendShipAttributes usa : toUidsAttributes) {
            // Matches by uid only, the same rule contains uses to find duplicates.
            if (usa.getUid() == userFriendShipAttribute.getUid()) {
                isFound = true;
                break;
            }
            index++;
        }
        if (isFound) {
            toUidsAttributes = (UserFriendShipAttributes[]) ArrayUtils.remove(this.toUidsAttributes, index);
        }
    }

    /**
     * 检查重复
     */
    protected boolean contains(UserFriendShipAttributes userFriendShipAttribute) {
        for (UserFriendShipAttributes usa : toUidsAttributes) {
            if (usa.getUid() == userFriendShipAttribute.getUid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the layout written by toBytes. The header order is cacheTime, expireTime, capacity,
     * factor, fromUid, type, then count, followed by count 29-byte entries of uid, type byte, ip,
     * appId and addTime.
     */
    protected void fromCarrierBytes(byte[] carrierBytes) {
        if (null == carrierBytes) {
            return;
        }
        ByteBuffer bb = ByteBuffer.wrap(carrierBytes);
        long cacheTime = bb.getLong();
        long expireTime = bb.getLong();
        long nowTime = System.currentTimeMillis() / 1000L;
        // Times are in seconds. The freshness check runs before any field is assigned, so expired
        // bytes leave this object entirely unchanged. For example, with cacheTime 1000 and the
        // 15-day expiry of 1296000, any nowTime above 1297000 is rejected.
        if (nowTime - cacheTime > expireTime) {
            return;
        }

        int carrierUpmostCapacity = bb.getInt();
        double factor = bb.getDouble();
        long fromUid = bb.getLong();
        byte type = bb.get();
        int count = bb.getInt();

        this.cacheTime = cacheTime;
        this.expireTime = expireTime;
        this.carrierUpmostCapacity = carrierUpmostCapacity;
        this.factor = factor;
        this.fromUid = fromUid;
        this.type = CarrierType.getValueRepresentCarrierType(type);
        this.count = count;

        UserFriendShipAttributes[] toUids = new UserFriendShipAttributes[count];
        UserFriendShipAttributes attribute = null;
        long uid, ip, addtime;
        int appid;
        byte att;
        // The stored count decides how many entries are read, so a buffer shorter than count × 29
        // bytes after the header raises a buffer underflow.
        for (int i = 0; i != count; i++) {
            uid = bb.getLong();
            att = bb.get();
            ip = bb.getLong();
            appid = bb.getInt();
            addtime = bb.getLong();
            attribute = new UserFriendShipAttributes(uid,
                    UserFriendShipAttributes.FriendShipType.getValueRepresentFriendShipType(att), ip,
                    appid, addtime);
            toUids[i] = attribute;
        }
        this.toUidsAttributes = toUids;
    }

    protected byte[] toBytes() {
        // Each entry takes 8+1+8+4+8 = 29 bytes, so a carrier with 10 entries serialises to 41 +
        // 290 = 331 bytes.
        int allocateSize = 8 + 8 + 4 + 8 + 8 + 1 + 4;// 41;
        int counter = 0;
        if (null != toUidsAttributes) {
            // Writes at most carrierUpmostCapacity entries, so any margin over capacity left by
            // addFriendShip is dropped here. This assumes count does not exceed the array's
            // length.
            counter = count > carrierUpmostCapacity ? carrierUpmostCapacity : count;
            allocateSize += counter * (8 + 1 + 8 + 4 + 8);
        } else {
            // With no array, room for one entry is still allocated and a filler entry is written
            // after a stored count of 0. A reader that follows the count never reaches the filler.
            allocateSize += 1 * (8 + 1 + 8 + 4 + 8);
        }
        ByteBuffer bb = ByteBuffer.allocate(allocateSize);
        // A carrier that was never stamped gets the current time in seconds in its bytes, but the
        // cacheTime field itself is not updated.
        if (cacheTime > 0) {
            bb.putLong(cacheTime);
        } else {
            bb.putLong(System.currentTimeMillis() / 1000L);
        }
        bb.putLong(expireTime);
        bb.putInt(carrierUpmostCapacity);
        bb.putDouble(factor);
        bb.putLong(fromUid);
        bb.put(type.getValue());
        bb.putInt(counter);
        if (null != toUidsAttributes) {
            for (int i = 0; i != counter; i++) {
                bb.putLong(toUidsAttributes[i].getUid());
                bb.put(toUidsAttributes[i].getAttribute().getValue());
                bb.putLong(toUidsAttributes[i].getIp());
                bb.putInt(toUidsAttributes[i].getAppId());
                bb.putLong(toUidsAttributes[i].getAddTime());
            }
        } else {
            bb.putLong(0);
            bb.put((byte) 0x0);
            bb.putLong(0l);
            bb.putInt(1);
            bb.putLong(0l);
        }
        return bb.array();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append("{").append("type:").append(type).append(",fromUid:").append(fromUid).append(",count:").append(count)
                .append(",capacity:").append(carrierUpmostCapacity);
        sb.append(",toUids:[");
        if (null != toUidsAttributes && toUidsAttributes.length > 0) {
            for (UserFriendShipAttributes usa : toUidsAttributes) {
                sb.append(usa.getUid()).append(",");
            }
            // Removes the trailing comma left by the loop; this only runs when at least one uid
            // was appended.
            sb.setLength(sb.length() - 1);
        }
        sb.append("]}");
        return sb.toString();
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public int getCount() {
        return count;
    }

    /**
     * Sets count alone and leaves the array as it is, so toBytes and the other methods then rely
     * on the caller keeping the two consistent.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public UserFriendShipAttributes[] getToUidsAttributes() {
        return toUidsAttributes;
    }

    public void setToUidsAttributes(UserFriendShipAttributes[] toUidsAttributes) {
        // Applies the same truncation as the array constructor and keeps the first entries, which
        // are the newest. A null array sets count to 0.
        if (null != toUidsAttributes && toUidsAttributes.length > carrierUpmostCapacity) {
            this.toUidsAttributes = new UserFriendShipAttributes[carrierUpmostCapacity];
            System.arraycopy(toUidsAttributes, 0, this.toUidsAttributes, 0, carrierUpmostCapacity);
        } else {
            this.toUidsAttributes = toUidsAttributes;
        }
        this.count = null != this.toUidsAttributes ? this.toUidsAttributes.length : 0;
    }

    public CarrierType getType() {
        return type;
    }

    public void setType(CarrierType type) {
        this.type = type;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public double getFactor() {
        return factor;
    }

    public void setFactor(double factor) {
        if (factor >= 0) {
            this.factor = factor;
        }
    }

    public int getCarrierUpmostCapacity() {
        return carrierUpmostCapacity;
    }

    /**
     * Shrinking the capacity cuts the existing array to its first entries at once; growing it
     * leaves the array untouched. Negative values are ignored.
     */
    public void setCarrierUpmostCapacity(int carrierUpmostCapacity) {
        if (carrierUpmostCapacity >= 0) {
            this.carrierUpmostCapacity = carrierUpmostCapacity;
            if (null != toUidsAttributes && toUidsAttributes.length > carrierUpmostCapacity) {
                UserFriendShipAttributes[] temp = new UserFriendShipAttributes[carrierUpmostCapacity];
                System.arraycopy(toUidsAttributes, 0, temp, 0, carrierUpmostCapacity);
                toUidsAttributes = temp;
                this.count = toUidsAttributes.length;
            }
        }
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
