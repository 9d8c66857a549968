package cn.galvevio.api.data;

import cn.galvevio.api.data.model.Attitude;
import cn.galvevio.api.data.model.StatusFlagUtil;
import cn.galvevio.api.data.service.FriendService;
import cn.galvevio.api.data.service.StrongTiesService;
import cn.galvevio.api.data.util.ObjectTypeMapping;
import cn.galvevio.api.user.UserFriendShipAttributes;

/**
 * Each relationship kind is a bit: FRIENDS 1, STRANGER 2, CLOSE_FRIENDS 4, VIP 8, COMMENT 16,
 * OBJECT 32, with NONE 0 and ALL 255. getRelationship ORs these bits into one relationship value
 * for an attitude, and getByFilter maps a single mask value back to its constant. setMask changes
 * the shared constant, and with it every later comparison in getByFilter.
 */
public enum AttitudeFilter {
    FRIENDS(1),     // 朋友的微博
    CLOSE_FRIENDS(1 << 2),       // 亲密好友的微博
    VIP(1 << 3),    // VIP用户的微博
    STRANGER(1 << 1),  // 非好友的微博
    NONE(0),         // 自己的微博
    COMMENT(1 << 4), // 赞的是评论
    OBJECT(1 << 5), // 赞的是给我的对象
    ALL(255);         // 全部

    public static final byte FILTER_COUNT = 4;
    private int mask;

    AttitudeFilter(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    /**
     * Matches only exact single values, so a combined mask such as 5 (FRIENDS | CLOSE_FRIENDS)
     * throws IllegalArgumentException.
     */
    public static AttitudeFilter getByFilter(long filter) {
        if (filter == NONE.getMask())
            return NONE;

        if (filter == FRIENDS.getMask())
            return FRIENDS;

        if (filter == CLOSE_FRIENDS.getMask())
            return CLOSE_FRIENDS;

        if (filter == VIP.getMask())
            return VIP;

        if (filter == STRANGER.getMask())
            return STRANGER;

        if (filter == ALL.getMask())
            return ALL;

        if (filter == COMMENT.getMask())
            return COMMENT;

        if (filter == OBJECT.getMask())
            return OBJECT;

        throw new IllegalArgumentException("unknown filter type:" + filter);
    }

    /**
     * For a status, returns NONE when the liker is the author; otherwise it ORs FRIENDS and
     * CLOSE_FRIENDS, or falls back to STRANGER. Comments and to-me objects get a single fixed bit.
     */
    public static int getRelationship(Attitude as, FriendService fs, StrongTiesService ss) {
        if (ObjectTypeMapping.isStatusType(as.object_type)) {
            //判断赞的是微博
            long statusUid = as.srcStatus.author.id;
            long attitudeUid = as.author.id;
            if (statusUid == attitudeUid) {
                return NONE.getMask();
            }
            boolean isFriend = fs.isFriend(statusUid, attitudeUid);
            // A close-friend match needs both the status's close-friends flag and a close tie from
            // the status author to the liker.
            boolean isCloseFriend = StatusFlagUtil.isCloseFriendsStatus(as.srcStatus.flag) &&
                    (statusUid == attitudeUid || ss.checkTie(statusUid, attitudeUid, UserFriendShipAttributes.FriendShipType.close)) ;
            //0
            int relationship = AttitudeFilter.NONE.getMask();
            if (isFriend || statusUid == attitudeUid) {
                relationship |= AttitudeFilter.FRIENDS.getMask();
            }
            if (isCloseFriend) {
                relationship |= AttitudeFilter.CLOSE_FRIENDS.getMask();
            }
            // Example: a friend liking a close-friends status with a close tie gets 1 | 4 = 5,
            // while a non-friend on an ordinary status gets 0, which becomes 2 here.
            if (relationship == AttitudeFilter.NONE.getMask()) {
                relationship |= AttitudeFilter.STRANGER.getMask();
            }
            return relationship;
        } else if (ObjectTypeMapping.isCommentType(as.object_type)) {
            //判断赞的是评论
            return AttitudeFilter.COMMENT.getMask();
        } else if (ObjectTypeMapping.isLikeTomeObjectType(as.object_type)) {
            //判断赞的是给我的
            return AttitudeFilter.OBJECT.getMask();
        }
        throw new IllegalArgumentException("unsupported attitude object type:" + as.object_type);
    }

}
