/*
 * Packs a status's attributes into one 64-bit flag: the low 32 bits hold a source id and the high
 * 32 bits hold feature and visibility bits. The class reads, filters and re-encodes that flag.
 * FeaturePosition and FilterPosition give absolute bit indexes (32 and up) for markFeature,
 * markFilter, unmarkFeature and containsFeaturePos. The FEATURE_TYPE_ and FFLAG_TYPE_ ints are
 * masks over the high half, which checkFeature tests after shifting right by 32. A request filter
 * uses the same layout as a status flag, so filterByFlag, filterPageByFlag and
 * advancedFilterByFlag compare the two bit by bit; the first and third also run
 * visibleFilterByFlag and set ApiUtil.hasVisible when it hides a status.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiUtil;

/**
 * Every member is static; the mark and unmark methods return a new long rather than changing
 * anything, and only the two appendNewFlag overloads write into objects.
 */
public class StatusFlagUtil {

    /**
     * Codes understood by bizFilterByFlag and isBizFeature: 8 keeps statuses whose repost mask 0x4
     * is set, and 7 keeps statuses with no picture, video or music bit.
     */
    public static final int REPSOT_FEATURE = 8;
    public static final int ONLY_TEXT_FEATURE = 7;
    /**
     * Words joined by getType: original or repost always comes first, then each media word is
     * prefixed with SPLIT, so a repost with a picture gives "repost&picture".
     */
    public static final String ORIGINAL = "original";
    public static final String REPOST = "repost";
    public static final String PICTURE = "picture";
    public static final String VIDEO = "video";
    public static final String MUSIC = "music";
    public static final String TEXT = "text";
    public static final String SPLIT = "&";

    public static final boolean ENABLE_HIDDEN_FOREIGN = true;

    /**
     * Masks over the high 32 bits, where mask bit n is long bit 32+n; FEATURE_TYPE_GEO (0x100, bit
     * 8) and POSITION_GEO (32+8 = 40) name the same bit. checkFeature needs every bit of a mask,
     * so FEATURE_TYPE_ALL, being zero, passes for any flag.
     */
    public static final int FEATURE_TYPE_ALL = 0;
    // 图片
    public static final int FEATURE_TYPE_PIC = 0x1;
    // 链接
    public static final int FEATURE_TYPE_LINK = 0x2;
    // 原创or转发
    public static final int FEATURE_TYPE_ORIGIN_QUERY = 0x4;
    /**
     * Alias of the origin-query mask; a set bit marks a repost, which is why isOriginal answers
     * true only when it is clear.
     */
    public static final int FEATURE_TYPE_RET = FEATURE_TYPE_ORIGIN_QUERY;
    // @符号
    public static final int FEATURE_TYPE_AT = 0x8;
    // 视频
    public static final int FEATURE_TYPE_VIDEO = 0x10;
    // 音乐
    public static final int FEATURE_TYPE_MUSIC = 0x20;
    // 海淘-词库分析
    public static final int FEATURE_TYPE_E_COMMERCE = 0x40;
    // 投票
    public static final int FEATURE_TYPE_VOTE = 0x80;
    // 地址
    public static final int FEATURE_TYPE_GEO = 0x100;
    // 卡卡微微笑
    public static final int FEATURE_TYPE_HAPPY = 0x200;
    //长微博
    public static final int FEATURE_TYPE_LONGBLOG = 0x1000;
    // topic关联(微博关联话题)
    public static final int FEATURE_TYPE_TOPIC_RELATION = 0x2000;
    // 来源限制
    public static final int FEATURE_TYPE_SOURCE_LIMIT = 0x20000;
    // 不让中间页推出
    public static final int FEATURE_TYPE_FORBID_FEED = 0x40000;
    // 允许在用户页(主页) 获取自己可见的、粉丝可见的全部内容
    public static final int FEATURE_TYPE_SELF = 0x80000;//(1<<19)
    // 发布者仅自己可见
    public static final int FEATURE_TYPE_VISIBILITY_SELF = 0x100000;
    // 发布者可见：双向好友可见
    public static final int FEATURE_TYPE_VISIBILITY_BILATERAL = 0x200000;
    // 发布者可见：指定认证群组
    public static final int FEATURE_TYPE_VISIBILITY_GROUP = 0x400000;
    // 发布者可见：公开
    public static final int FEATURE_TYPE_VISIBILITY_PUBLIC = 0x800000;// 1<<23
    // sGroup
    public static final int FEATURE_TYPE_VISIBILITY_SGROUP = 0x8000000;// 1<<27
    // 是否是海外微博
    public static final int FEATURE_TYPE_FOREIGN = 0x2000000;// 1<<25
    // 是否是亲密好友微博
    public static final int FEATURE_TYPE_CLOSEFRIENDS = 0x4000000;// 1<<26

    /**
     * The offset of 32 that every non-zero index in the enums below adds to its high-half bit
     * number.
     */
    private static final byte POSITION_FILTER_BASE = 32;

    //客户端发布头定义
    // 图片
    public static final int FFLAG_TYPE_PIC = 0x1;
    // 链接
    public static final int FFLAG_TYPE_LINK = 0x2;
    // 原创or转发
    public static final int FFLAG_TYPE_ORIGIN_QUERY = 0x4;
    /**
     * Alias of FFLAG_TYPE_ORIGIN_QUERY. The client publish masks reuse the FEATURE_TYPE_ bit
     * values, FFLAG_TYPE_GET_CLOSEFRIENDS shares 0x200000 with FFLAG_TYPE_VISIBILITY_BILATERAL,
     * and FFLAG_TYPE_FEED_CONTROL (bit 28) is the bit isFeedControl tests.
     */
    public static final int FFLAG_TYPE_RET = FFLAG_TYPE_ORIGIN_QUERY;
    // @符号
    public static final int FFLAG_TYPE_AT = 0x8;
    // 视频
    public static final int FFLAG_TYPE_VIDEO = 0x10;
    // 音乐
    public static final int FFLAG_TYPE_MUSIC = 0x20;
    // 海淘-词库分析
    public static final int FFLAG_TYPE_E_COMMERCE = 0x40;
    // 投票
    public static final int FFLAG_TYPE_VOTE = 0x80;
    // 地址
    public static final int FFLAG_TYPE_GEO = 0x100;
    //长微博
    public static final int FFLAG_TYPE_LONGBLOG = 0x1000;
    // 自己可见
    public static final int FFLAG_TYPE_VISIBILITY_SELF = 0x100000;
    // 发布者可见：双向好友可见
    public static final int FFLAG_TYPE_VISIBILITY_BILATERAL = 0x200000;
    // 发布者可见：指定群可见
    public static final int FFLAG_TYPE_VISIBILITY_GROUP = 0x400000;
    // @获取亲密好友微博
    public static final int FFLAG_TYPE_GET_CLOSEFRIENDS = 0x200000;
    // 发布者可见：公开
    public static final int FFLAG_TYPE_VISIBILITY_PUBLIC = 0x800000;
    // 发布者可见：亲密好友可见
    public static final int FFLAG_TYPE_CLOSEFRIENDS = 0x4000000;// 1<<26
    // feed流控制
    private static final int FFLAG_TYPE_FEED_CONTROL = 0x10000000;

    /**
     * Absolute bit indexes into the 64-bit flag, each being 32 plus the matching high-half mask
     * bit. POSITION_GET_CLOSEFRIENDS reuses index 53 of POSITION_VISIBILITY_BILATERAL, so marking
     * either sets the same bit and no test can tell them apart. Indexes 42 and 43 have no entry
     * here.
     */
    public enum FeaturePosition {
        /*
         * 维护规则：从第32位开始，1代表标签有，0表示标签没有<br/>
         * 本枚举按序排放
         */
        /* 图片 */
        POSITION_PIC((byte) (32 + 0)),
        /* 链接 */
        POSITION_LINK((byte) (32 + 1)),
        /* 原创or转发 */
        POSITION_RET((byte) (32 + 2)),
        /* @符号 */
        POSITION_AT((byte) (32 + 3)),
        /* 视频 */
        POSITION_VIDEO((byte) (32 + 4)),
        /* 音乐 */
        POSITION_MUSIC((byte) (32 + 5)),
        /* 海淘- 词库分析 */
        POSITION_E_COMMERCE((byte) (32 + 6)),
        /* 投票 */
        POSITION_VOTE((byte) (32 + 7)),
        /* 地址 */
        POSITION_GEO((byte) (32 + 8)),
        /* 卡卡微微笑 */
        POSITION_HAPPY((byte) (32 + 9)),
        // 长微博，12
        POSITION_LONGBLOG((byte) (32 + 12)),
        /* 微博关联话题 */
        POSITION_TOPIC_RELATION((byte) (32 + 13)),
        // 来源限制
        POSITION_SOURCE_LIMIT((byte) (32 + 17)),
        // 不让中间页推出
        POSITION_FORBID_FEED((byte) (32 + 18)),
        // 自己可见
        POSITION_SELF((byte) (32 + 19)),
        // 发布者可见：自己可见
        POSITION_VISIBILITY_SELF((byte) (32 + 20)),
        // 发布者可见：双向好友可见(不会被搜索)
        POSITION_VISIBILITY_BILATERAL((byte) (32 + 21)),
        // 发布者可见：指定认证群组
        POSITION_VISIBILITY_GROUP((byte) (32 + 22)),
        // @获取亲密好友微博(不会被搜索)
        POSITION_GET_CLOSEFRIENDS((byte) (32 + 21)),
        // 发布者可见：公开
        POSITION_VISIBILITY_PUBLIC((byte) (32 + 23)),
        // 是否是海外微博
        POSITION_FOREIGN((byte) (32 + 25)),
        //亲密好友可见
        POSITION_CLOSEFRIENDS((byte) (32 + 26)),
        // 发布者可见：sGroup(pGroup和自建Group)可见
        POSITION_VISIBILITY_SGROUP((byte) (32 + 27)),
        // feed流控制
        POSITION_FEED_CONTROL((byte) (32 + 28)),
        ;

        private FeaturePosition(byte v) {
            this.value = v;
        }

        /**
         * Absolute index, at most 60 here, so it fits a byte. markFeature shifts 1L by it, while
         * containsFeaturePos subtracts 32 and shifts an int mask instead.
         */
        private byte value;
    }

    // 给用户的filter提供,取32为之后的一位部分
    public enum FilterPosition {
        /**
         * filter位和flag位一一对应<br>
         */
        /* 全部 */
        filter_all((byte) 0),

        /**
         * From here on each entry copies a FeaturePosition index. As a result, markFilter on a
         * request filter sets the very bit that markFeature sets on a status flag, and the filter
         * methods can compare the two directly.
         */
        filter_pic(FeaturePosition.POSITION_PIC.value),

        filter_link(FeaturePosition.POSITION_LINK.value),
        /* 原创or转发 */
        filter_ori(FeaturePosition.POSITION_RET.value),

        filter_at(FeaturePosition.POSITION_AT.value),

        filter_video(FeaturePosition.POSITION_VIDEO.value),

        filter_music(FeaturePosition.POSITION_MUSIC.value),

        filter_e_commerce(FeaturePosition.POSITION_E_COMMERCE.value),

        filter_vote(FeaturePosition.POSITION_VOTE.value),

        filter_geo(FeaturePosition.POSITION_GEO.value),

        // 长微博
        filter_longblog(FeaturePosition.POSITION_LONGBLOG.value),
        /* Topic关联(微博关联话题) */
        filter_topic_relation(FeaturePosition.POSITION_TOPIC_RELATION.value),

        /* 转发 */
        filter_ret((byte) 42),

        /* 纯文字 */
        filter_advanced_text((byte) 43),

        // 来源限制
        filter_source_limit(FeaturePosition.POSITION_SOURCE_LIMIT.value),

        // 不让中间页推出
        filter_forbid_feed(FeaturePosition.POSITION_FORBID_FEED.value),

        // 自己可见
        filter_can_see_self(FeaturePosition.POSITION_SELF.value),

         // 发布者可见：自己可见
        filter_visibility_self(FeaturePosition.POSITION_VISIBILITY_SELF.value),
        // 发布者可见：双向好友可见(不会被搜索)
        filter_visibility_bilateral(FeaturePosition.POSITION_VISIBILITY_BILATERAL.value),
        // 发布者可见：指定认证群组可见
        filter_visibility_group(FeaturePosition.POSITION_VISIBILITY_GROUP.value),
        // @获取亲密好友微博(不会被搜索)
        filter_get_closefriends(FeaturePosition.POSITION_GET_CLOSEFRIENDS.value),
       // 发布者可见：公开
        filter_visibility_public(FeaturePosition.POSITION_VISIBILITY_PUBLIC.value),
        // 是否是海外微博
        filter_can_see_foreign(FeaturePosition.POSITION_FOREIGN.value),
        //亲密好友可见
        filter_closefriends(FeaturePosition.POSITION_CLOSEFRIENDS.value),
        // 发布者可见：sGroup(pGroup和自建Group)可见
        filter_visibility_sgroup(FeaturePosition.POSITION_VISIBILITY_SGROUP.value);

        /**
         * filter_ret (42) and filter_advanced_text (43) are high-half bits 10 and 11, which no
         * FeaturePosition uses; advancedFilterByFlag reads them as the repost and plain-text
         * selectors.
         */
        private FilterPosition(byte v) {
            this.value = v;
        }

        private byte value;
    }

    /**
     * Named categories with no bit mapping; no method in this class converts between them and a
     * flag.
     */
    public enum Category {
        // 全部，原创，图片，视频，音乐, 电商，有位置信息
        all, original, pic, video, music, e_commerce, geo, nil
    }

    // 低32位，用于来源辨别
    public static long buildFlagWithSourceId(int sourceId) {
        // Widens the int into the low half. A non-negative id leaves the high feature half zero,
        // ready for feature bits to be ORed in; a negative id is sign-extended and sets every high
        // bit.
        return sourceId;
    }

    // 高32位，用于功能区分
    @Deprecated
    public static long markFeature(long flag, int featureType) {
        // Shifts a whole high-half mask into place, so several features can be set in one call;
        // featureType 0x101 sets long bits 32 (picture) and 40 (geo). refreshFeatureValue and
        // markFflag use the same arithmetic.
        return flag | (((long) featureType) << 32);
    }

    public static long markFeature(long flag, FeaturePosition featurePosition) {
        byte position = featurePosition.value;
        // Sets one bit by absolute index, so POSITION_GEO ORs in 1L << 40; marking a bit that is
        // already set leaves the flag unchanged.
        return flag | (1l << position);
    }

    public static long markFilter(long flag, FilterPosition filterPosition) {
        byte position = filterPosition.value;
        // Same single-bit OR, taking the index from a FilterPosition so that filter bits line up
        // with status bits.
        return flag | (1l << position);
    }

    /**
     * 标记作者本人可查看海外微博及仅自己可见微博
     *
     * @param flag
     * @return
     */
    public static long markFilterForAuthor(long flag) {
        // filter_can_see_foreign and filter_can_see_self sit on the foreign bit (57) and the
        // owner-visible bit (51). These are the bits that isFromForeign(filter) and isSelf(filter)
        // look for in the filter methods, so statuses carrying those bits then pass.
        flag = markFilter(flag, FilterPosition.filter_can_see_foreign);
        flag = markFilter(flag, FilterPosition.filter_can_see_self);
        return flag;
    }

    public static long unmarkFeature(long flag, FeaturePosition featurePosition) {
        byte position = featurePosition.value;
        // 不改变以前的值，只是去掉第key位
        flag = (flag & ((1l << position) - 1)) | ((flag >>> (position + 1)) << (position + 1));
        return flag;
    }

    public static long unmarkFeature(long flag, FilterPosition filterPosition) {
        byte position = filterPosition.value;
        // 不改变以前的值，只是去掉第key位
        flag = (flag & ((1l << position) - 1)) | ((flag >>> (position + 1)) << (position + 1));
        return flag;
    }

    public static int getSourceId(long flag) {
        // ANDing with ~0L keeps every bit and the int cast keeps only the low 32, so a low half
        // with bit 31 set comes back as a negative id.
        return (int) (flag & ~0L);
    }

    public static int getFeature(long flag) {
        // The arithmetic shift and cast give the high half as a signed int; when bit 63 is set the
        // result is negative, which isSearchFeature and isContainsFeature treat as having no
        // feature.
        return (int) (flag >> 32);
    }

    public static boolean isSearchFeature(long flag) {
        // A high half consisting of the bilateral bit 0x200000 alone is not a search feature, but
        // bilateral combined with any other bit is. The filter methods use this result to decide
        // whether their feature tests run at all.
        int feature = getFeature(flag);
        // 仅带双向好友可见标记时不算特征查询
        return feature > 0 && feature != FEATURE_TYPE_VISIBILITY_BILATERAL;
    }

    public static boolean isContainsFeature(long flag) {
        int feature = getFeature(flag);
        // Unlike isSearchFeature, a high half holding only the bilateral bit counts here.
        return feature > 0;
    }

    public static boolean containsFeaturePos(long flag, FeaturePosition featurePostion) {
        if (flag > 0) {
            // A zero or negative flag never matches. Otherwise the index minus 32 picks the
            // high-half bit, so POSITION_VIDEO (36) becomes mask 1 << 4 = 0x10, the
            // FEATURE_TYPE_VIDEO value.
            return checkFeature(flag, 1 << (featurePostion.value - 32));
        } else {
            return false;
        }
    }

    public static boolean containsFeaturePos(long flag, FilterPosition filterPostion) {
        if (flag > 0) {
            // Same test for filter indexes; filter_ret (42) becomes mask 0x400 and filter_ori (34)
            // becomes the origin-query mask 0x4.
            return checkFeature(flag, 1 << (filterPostion.value - 32));
        } else {
            return false;
        }
    }

    /**
     * 亲密好友微博
     *
     * @param flag
     * @return
     */
    public static boolean isCloseFriends(long flag) {
        if (flag > 0) {
            return checkFeature(flag, FEATURE_TYPE_CLOSEFRIENDS);
        } else {
            return false;
        }
    }

    /**
     * 亲密好友微博
     *
     * @param flag
     * @return
     */
    public static boolean isCloseFriendsStatus(long flag) {
        // A close-friends status that also carries the source-limit bit (high bit 17) is excluded,
        // so this is true only for the close-friends bit without source limit.
        if (isCloseFriends(flag) && !isSourceLimit(flag)) {
            return true;
        }
        return false;
    }

    /**
     * 是否是权限微博
     *
     * @param flag
     * @return
     */
    public static boolean isGroupStatus(long flag) {
        if (flag > 0) {
            // Either the group bit or the close-friends bit qualifies, so close-friends statuses
            // also count as group statuses here.
            return checkFeature(flag, FEATURE_TYPE_VISIBILITY_GROUP) || checkFeature(flag, FEATURE_TYPE_CLOSEFRIENDS);
        } else {
            return false;
        }
    }

    /**
     * 是否是sgroup 微博
     *
     * @param flag
     * @return
     */
    public static boolean isPageGroupStatus(long flag) {
        if (flag > 0) {
            // Tests index 59, the sgroup bit that makeSingleFilterVisible sets for choice 5.
            return containsFeaturePos(flag, FeaturePosition.POSITION_VISIBILITY_SGROUP);
        } else {
            return false;
        }
    }

    /**
     * 是否是topic关联微博
     *
     * @param flag
     * @return
     */
    public static boolean isTopicRelationStatus(long flag, long id) {
        // Only ids above this fixed threshold are checked; smaller ids report false whatever index
        // 45 holds.
        if (flag > 0 && id > 3851875612360705L) {
            return containsFeaturePos(flag, FeaturePosition.POSITION_TOPIC_RELATION);
        } else {
            return false;
        }
    }

    /**
     * 是否是双向好友微博
     *
     * @param flag
     * @return
     */
    public static boolean isBilateralStatus(long flag) {
        // Index 53 also carries the get-close-friends marker, so such flags answer true here too.
        return containsFeaturePos(flag, FeaturePosition.POSITION_VISIBILITY_BILATERAL);
    }

    /**
     * 是否是双向好友微博
     *
     * @param flag
     * @return
     */
    public static boolean isMomentsStatus(long flag) {
        // Same test as isBilateralStatus.
        return containsFeaturePos(flag, FeaturePosition.POSITION_VISIBILITY_BILATERAL);
    }
    /**
     * sGroup微博
     *
     * @param flag
     * @return
     */
    public static boolean isSGroupStatus(long flag) {
        return false;
    }

    /**
     * 是否是海外用户发布的微博
     *
     * @param flag
     * @return
     */
    public static boolean isFromForeign(long flag) {
        if (flag > 0) {
            // Tests high bit 25 (long bit 57), which markVflag sets for vflag 5.
            return checkFeature(flag, FEATURE_TYPE_FOREIGN);
        } else {
            return false;
        }
    }

    /**
     * 是否是禁止出现在中间页的微博（feed禁止）
     *
     * @param flag
     * @return
     */
    public static boolean isForbidFeed(long flag) {
        if (flag > 0) {
            // Tests high bit 18 (long bit 50), which markVflag sets for vflag 4.
            return checkFeature(flag, FEATURE_TYPE_FORBID_FEED);
        } else {
            return false;
        }
    }


    /**
     * 是否是仅自己可见的微博
     *
     * @param flag
     * @return
     */
    public static boolean isSelf(long flag) {
        if (flag > 0) {
            // Either the owner-visible bit 19, which markVflag sets for vflag 6, or the publisher
            // self-visibility bit 20, which makeSingleFilterVisible sets for choice 1, makes a
            // flag self-only.
            return checkFeature(flag, FEATURE_TYPE_SELF) || checkFeature(flag, FEATURE_TYPE_VISIBILITY_SELF);
        } else {
            return false;
        }
    }

    /**
     * 是否是亲密好友微博
     *
     * @param flag
     * @return
     */
    public static boolean isCloseFriend(long flag) {
        if (flag > 0) {
            // Same test as isCloseFriends.
            return checkFeature(flag, FEATURE_TYPE_CLOSEFRIENDS);
        } else {
            return false;
        }
    }

    /**
     * 是否是feed流控制
     *
     * @param flag
     * @return
     */
    public static boolean isFeedControl(long flag) {
        if (flag > 0) {
            // Tests high bit 28 (long bit 60), the bit makeFeedControl sets through
            // POSITION_FEED_CONTROL and unmakeFeedControl clears.
            return checkFeature(flag, FFLAG_TYPE_FEED_CONTROL);
        } else {
            return false;
        }
    }

    /**
     * 标记feed流控制
     *
     * @param flag
     * @return
     */
    public static long makeFeedControl(long flag) {
        return markFeature(flag,FeaturePosition.POSITION_FEED_CONTROL);
    }

    /**
     * 去掉feed流控制标记
     *
     * @param flag
     * @return
     */
    public static long unmakeFeedControl(long flag) {
        return unmarkFeature(flag,FeaturePosition.POSITION_FEED_CONTROL);
    }

    public static boolean checkFeature(long flag, int featrueType) {
        // Shifts the high half down and requires every bit of the mask, so with featrueType 0x3 a
        // flag carrying only the picture bit fails. There is no sign guard here, unlike
        // containsFeaturePos, so a negative flag is still tested.
        int rs = ((int) (flag >> 32)) & featrueType;
        return rs == featrueType;
    }

    // 将filter_feture值放置到总值
    public static long refreshFeatureValue(long featureValue, int filter) {
        // Gives the same result as the deprecated markFeature(long, int) and markFflag: an int
        // mask ORed into the high half with the source id untouched.
        return featureValue | (((long) filter) << 32);
    }

    /**
     * 是否是特殊词查询(用于判断是否将特征flag带入到索引查询)
     *
     * @param filter url带的filter
     * @return
     */
    public static boolean isSearchSpecialType(long filter) {
        // True when the filter selects any of the listed selectors. Link, at, vote, long-blog,
        // bilateral and sgroup selectors do not make a filter special, and a non-positive filter
        // never does because every check returns false for it.
        boolean searchSpecType =
                containsFeaturePos(filter, FilterPosition.filter_ori)
                        || containsFeaturePos(filter, FilterPosition.filter_pic)
                        || containsFeaturePos(filter, FilterPosition.filter_video)
                        || containsFeaturePos(filter, FilterPosition.filter_music)
                        || containsFeaturePos(filter, FilterPosition.filter_e_commerce)
                        || containsFeaturePos(filter, FilterPosition.filter_geo)
                        || containsFeaturePos(filter, FilterPosition.filter_source_limit)
                        || containsFeaturePos(filter, FilterPosition.filter_visibility_public)
                        || containsFeaturePos(filter, FilterPosition.filter_visibility_self)
                        || containsFeaturePos(filter, FilterPosition.filter_visibility_group)
                        || containsFeaturePos(filter, FilterPosition.filter_closefriends)
               ;
        return searchSpecType;
    }

    /**
     * 是否用户选择可见
     *
     * @param filter url带的filter
     * @return
     */
    public static boolean isVisibilityType(long filter) {
        // Every publisher-visibility selector counts, public included. visibleFilterByFlag calls
        // this on a filter whose index 53 has already been cleared, so a bilateral selection is
        // not seen there.
        boolean searchSpecType =
                containsFeaturePos(filter, FilterPosition.filter_visibility_self)
                        || containsFeaturePos(filter, FilterPosition.filter_visibility_public)
                        || containsFeaturePos(filter, FilterPosition.filter_closefriends)
                        || containsFeaturePos(filter, FilterPosition.filter_visibility_group)
                        || containsFeaturePos(filter, FilterPosition.filter_visibility_bilateral)
                        || containsFeaturePos(filter, FilterPosition.filter_visibility_sgroup)
                ;
        return searchSpecType;
    }

    public static boolean notPublicType(long filter) {
        // The same list as isVisibilityType without public, so this is true only when a non-public
        // visibility selector is set.
        boolean searchSpecType =
                containsFeaturePos(filter, FilterPosition.filter_visibility_self)
                        || containsFeaturePos(filter, FilterPosition.filter_visibility_group)
                        || containsFeaturePos(filter, FilterPosition.filter_closefriends)
                        || containsFeaturePos(filter, FilterPosition.filter_visibility_bilateral)
                        || containsFeaturePos(filter, FilterPosition.filter_visibility_sgroup)
                ;
        return searchSpecType;
    }

    @SuppressWarnings("all")
    public static boolean isVisiablePublicType(long filter) {
        // Also true for a filter with no visibility selector at all, including any non-positive
        // filter, because nothing non-public is then found.
        return !notPublicType(filter);
    }

    /**
     * 是否公开可见类型
     *
     * @param filter
     * @return
     */
    @Deprecated
    public static boolean isPublicType(long filter) {
        return isVisiablePublicType(filter);
    }

    /**
     * filter_source_limit="来源限制";
     *
     * @param flag flag
     */
    public static boolean isSourceLimit(long flag) {
        if (flag > 0) {
            return checkFeature(flag, FEATURE_TYPE_SOURCE_LIMIT);
        } else {
            return false;
        }
    }

    /**
     * "卡卡微笑feature=512"
     *
     * @param flag flag
     */
    public static boolean isHappyType(long flag) {
        if (flag > 0) {
            // Tests high bit 9 (mask 512).
            return checkFeature(flag, FEATURE_TYPE_HAPPY);
        } else {
            return false;
        }
    }

    // 原创微博
    // checkout flag, flag valid range: <=0, >0
    public static boolean isOriginal(long flag) {
        // Negative flags report false, while zero reports true because checkFeature finds no
        // repost bit in it. A positive flag is original when the origin-query bit 0x4 is clear.
        if (flag < 0) {
            return false;
        }
        return !checkFeature(flag, FEATURE_TYPE_ORIGIN_QUERY);
    }

    // 当前微博发布可见
    public static long makeAllVisible(long flag) {
        // Sets the self, group, close-friends and public visibility bits (52, 54, 58, 55).
        // Bilateral and sgroup are left clear, so a bilateral-only status still fails
        // visibleFilterByFlag against a filter built this way.
        flag = markFeature(flag, FeaturePosition.POSITION_VISIBILITY_SELF);
        flag = markFeature(flag, FeaturePosition.POSITION_VISIBILITY_GROUP);
        flag = markFeature(flag, FeaturePosition.POSITION_CLOSEFRIENDS);
        flag = markFeature(flag, FeaturePosition.POSITION_VISIBILITY_PUBLIC);
        return flag;
    }

    // 不是公开是微博就让他自己可见
    public static long makenotPublicType(long flag) {
        // Sets only publisher self-visibility, index 52.
        flag = markFeature(flag, FeaturePosition.POSITION_VISIBILITY_SELF);
        return flag;
    }

    // 当前微博发布可见
    public static long makeSingleFilterVisible(long flag, int visible) {
        // Maps a numeric choice to filter bits: 1 is self, 2 is close friends plus group, 3 is
        // group, 5 is sgroup and 6 is bilateral; any other value, 4 and 0 included, returns the
        // flag unchanged. Under visibleFilterByFlag, choice 2 admits both close-friends statuses
        // and group-only statuses.
        if (1 == visible) {
            flag = markFeature(flag, FeaturePosition.POSITION_VISIBILITY_SELF);
        } else if (2 == visible) {
            flag = markFeature(flag, FeaturePosition.POSITION_CLOSEFRIENDS);
            flag = markFeature(flag, FeaturePosition.POSITION_VISIBILITY_GROUP);
        } else if (3 == visible) {
            flag = markFeature(flag, FeaturePosition.POSITION_VISIBILITY_GROUP);
        } else if (5 == visible) {
            flag = markFeature(flag, FeaturePosition.POSITION_VISIBILITY_SGROUP);
        } else if (6 == visible) {
            flag = markFeature(flag, FeaturePosition.POSITION_VISIBILITY_BILATERAL);
        }
        return flag;
    }


    // 用户主页微博筛选
    public static long makeUsertimelineFilterVisible(long flag, int visible) {
        // Uses a numbering different from makeSingleFilterVisible: 1 is public, 2 is self, 4 is
        // group, 5 is close friends and 6 is bilateral; 3 and any other value add nothing.
        if (1 == visible) {
            flag = markFeature(flag, FeaturePosition.POSITION_VISIBILITY_PUBLIC);
        } else if (2 == visible) {
            flag = markFeature(flag, FeaturePosition.POSITION_VISIBILITY_SELF);
        } else if (4 == visible) {
            flag = markFeature(flag, FeaturePosition.POSITION_VISIBILITY_GROUP);
        } else if (5 == visible) {
            flag = markFeature(flag, FeaturePosition.POSITION_CLOSEFRIENDS);
        } else if (6 == visible) {
            flag = markFeature(flag, FeaturePosition.POSITION_VISIBILITY_BILATERAL);
        }
        return flag;
    }

    // 唯一存在的一种发布可见类型，保证是唯一存在的一种
    public static FilterPosition getSingleVisibilityType(long filter) {
        // Counts the self, group, bilateral and close-friends selectors, ignoring public and
        // sgroup, and returns the last one found only when exactly one is set. A filter built by
        // makeSingleFilterVisible with choice 2 carries both group and close friends, so it yields
        // null, as do a filter with none of them and a non-positive filter.
        int i = 0;
        FilterPosition filterPosition = null;
        if (containsFeaturePos(filter, FilterPosition.filter_visibility_self)) {
            i++;
            filterPosition = FilterPosition.filter_visibility_self;
        }
        if (containsFeaturePos(filter, FilterPosition.filter_visibility_group)) {
            i++;
            filterPosition = FilterPosition.filter_visibility_group;
        }
        if (containsFeaturePos(filter, FilterPosition.filter_visibility_bilateral)) {
            i++;
            filterPosition = FilterPosition.filter_visibility_bilateral;
        }
        if (containsFeaturePos(filter, FilterPosition.filter_closefriends)) {
            i++;
            filterPosition = FilterPosition.filter_closefriends;
        }
        if (1 == i) {
            return filterPosition;
        }
        return null;
    }

    // 用特征过滤搜索结果，所有过滤条件都需满足。
    // filter：查询请求fof集合
    // bothFriend：fromid与微博作者是双向好友
    public static boolean filterByFlag(long flagOfId, long filter, boolean bothFriend, boolean isCurUser) {
        // The checks run in order: foreign, source, self, visibility, then features. Once canShow
        // turns false it is never set back to true.
        boolean canShow = true;
        // 是否海外，海外微博要海外桶才能看到。
        // &fof=33554432;海外微博，发布者仅海外可见
        if (!isFromForeign(filter) && isFromForeign(flagOfId)) {
            // A foreign status passes only when the filter carries the foreign bit too, as
            // markFilterForAuthor sets it.
            canShow = false;
        }

        if (isSourceLimit(flagOfId) || isSourceLimit(filter)) {
            // When either side is source-limited and the filter's low half holds a positive source
            // id, the status's low half must equal it; a filter id of zero or below skips the
            // comparison. Example: a filter with source 5 and the source-limit bit hides a status
            // from source 7.
            int filterSourceId = getSourceId(filter);
            if (filterSourceId > 0) {
                if (filterSourceId != getSourceId(flagOfId)) {
                    canShow = false;
                }
            }
        }

        // 发布仅自己可见，只有自己的timeline中能看到
        if (isSelf(flagOfId) && !isSelf(filter)) {
            // isSelf on the filter accepts either bit 19 or bit 20, so markFilterForAuthor's
            // owner-visible bit is enough.
            canShow = false;
        }

        // Runs even when an earlier check has already cleared canShow, so a status hidden for
        // another reason still sets ApiUtil.hasVisible if it also fails visibility. The method
        // then returns here without running the feature tests.
        boolean isVisible = visibleFilterByFlag(flagOfId, filter, bothFriend, isCurUser) ;
        if (!isVisible) {
            // 如果不可见，则hasVisible为true
            ApiUtil.hasVisible.set(true);
            return false;
        }

        // Feature tests run only when the filter passes isSearchFeature, so a filter whose high
        // half is zero or only the bilateral bit skips them. Each requested geo, e-commerce,
        // long-blog, picture, video or music bit must be present on the status, while forbid-feed
        // works the other way and hides statuses that carry it when the filter does.
        if (canShow && isSearchFeature(filter)) {

            // FEATURE_TYPE_FORBID_FEED – 有该标签的微博不出现在中间页(有些广告是每天发送一次相同的内容，所以中间页不显示)
            if (canShow && checkFeature(filter, FEATURE_TYPE_FORBID_FEED) && checkFeature(flagOfId, FEATURE_TYPE_FORBID_FEED)) {
                canShow = false;
            }
            // GEO
            if (canShow && containsFeaturePos(filter, FeaturePosition.POSITION_GEO) && !containsFeaturePos(flagOfId,
                    FeaturePosition.POSITION_GEO)) {
                canShow = false;
            }

            // 电商
            if (canShow
                    && containsFeaturePos(filter, FeaturePosition.POSITION_E_COMMERCE)
                    && !containsFeaturePos(flagOfId, FeaturePosition.POSITION_E_COMMERCE)) {
                canShow = false;
            }
            // 原创转发
            if (canShow && checkFeature(filter, FEATURE_TYPE_ORIGIN_QUERY)
                    && (checkFeature(flagOfId, FEATURE_TYPE_ORIGIN_QUERY) || flagOfId == 0)) {
                // When the filter carries the origin-query bit, reposts and a zero flag are both
                // hidden, leaving only originals with a non-zero flag.
                canShow = false;
            }
            // 长微博
            if (canShow && checkFeature(filter, FEATURE_TYPE_LONGBLOG)
                    && !checkFeature(flagOfId, FEATURE_TYPE_LONGBLOG)) {
                canShow = false;
            }
            // 图片
            if (canShow && checkFeature(filter, FEATURE_TYPE_PIC) && !checkFeature(flagOfId, FEATURE_TYPE_PIC)) {
                // The else-if chain skips later media checks only after one has already hidden the
                // status, so every requested media type is still required. A filter asking for
                // picture and video hides a status that has only a picture at the video step.
                canShow = false;
            } else if (canShow && checkFeature(filter, FEATURE_TYPE_VIDEO) && !checkFeature(flagOfId, FEATURE_TYPE_VIDEO)) {
                // 视频
                canShow = false;
            }
            // 音乐
            else if (canShow && checkFeature(filter, FEATURE_TYPE_MUSIC) && !checkFeature(flagOfId, FEATURE_TYPE_MUSIC)) {
                canShow = false;
            }
        }
        return canShow;
    }
    // 内部群特殊处理，不做发布者可见过滤
    public static boolean filterPageByFlag(long flagOfId, long filter) {
        // Same checks in the same order as filterByFlag but without the visibleFilterByFlag step,
        // so publisher visibility never hides a status here and ApiUtil.hasVisible is never set.
        boolean canShow = true;
        // 是否海外，海外微博要海外桶才能看到。
        // &fof=33554432;海外微博，发布者仅海外可见
        if (!isFromForeign(filter) && isFromForeign(flagOfId)) {
            canShow = false;
        }

        if (isSourceLimit(flagOfId) || isSourceLimit(filter)) {
            int filterSourceId = getSourceId(filter);
            if (filterSourceId > 0) {
                if (filterSourceId != getSourceId(flagOfId)) {
                    canShow = false;
                }
            }
        }

        // 发布仅自己可见，只有自己的timeline中能看到
        if (isSelf(flagOfId) && !isSelf(filter)) {
            canShow = false;
        }

        if (canShow && isSearchFeature(filter)) {

            // FEATURE_TYPE_FORBID_FEED – 有该标签的微博不出现在中间页(有些广告是每天发送一次相同的内容，所以中间页不显示)
            if (canShow && checkFeature(filter, FEATURE_TYPE_FORBID_FEED) && checkFeature(flagOfId, FEATURE_TYPE_FORBID_FEED)) {
                canShow = false;
            }
            // GEO
            if (canShow && containsFeaturePos(filter, FeaturePosition.POSITION_GEO) && !containsFeaturePos(flagOfId,
                    FeaturePosition.POSITION_GEO)) {
                canShow = false;
            }

            // 电商
            if (canShow
                    && containsFeaturePos(filter, FeaturePosition.POSITION_E_COMMERCE)
                    && !containsFeaturePos(flagOfId, FeaturePosition.POSITION_E_COMMERCE)) {
                canShow = false;
            }
            // 原创转发
            if (canShow && checkFeature(filter, FEATURE_TYPE_ORIGIN_QUERY)
                    && (checkFeature(flagOfId, FEATURE_TYPE_ORIGIN_QUERY) || flagOfId == 0)) {
                canShow = false;
            }
            // 长微博
            if (canShow && checkFeature(filter, FEATURE_TYPE_LONGBLOG)
                    && !checkFeature(flagOfId, FEATURE_TYPE_LONGBLOG)) {
                canShow = false;
            }
            // 图片
            if (canShow && checkFeature(filter, FEATURE_TYPE_PIC) && !checkFeature(flagOfId, FEATURE_TYPE_PIC)) {
                canShow = false;
            } else if (canShow && checkFeature(filter, FEATURE_TYPE_VIDEO) && !checkFeature(flagOfId, FEATURE_TYPE_VIDEO)) {
                // 视频
                canShow = false;
            }
            // 音乐
            else if (canShow && checkFeature(filter, FEATURE_TYPE_MUSIC) && !checkFeature(flagOfId, FEATURE_TYPE_MUSIC)) {
                canShow = false;
            }
        }
        return canShow;
    }

    // 新版本的特征过滤
    public static boolean advancedFilterByFlag(long flagOfId, long filter, boolean bothFriend, boolean isCurUser) {

        // Returns at the first deciding check. The foreign, source, self and visibility rules
        // match filterByFlag; then come forbid-feed and an original/repost choice. The media
        // selectors after that are alternatives rather than requirements: a status passes if it
        // has any one of them.
        if (!isFromForeign(filter) && isFromForeign(flagOfId)) {
            return false;
        }
        if (isSourceLimit(flagOfId) || isSourceLimit(filter)) {
            int filterSourceId = getSourceId(filter);
            if (filterSourceId > 0) {
                if (filterSourceId != getSourceId(flagOfId)) {
                    return false;
                }
            }
        }

        if (isSelf(flagOfId) && !isSelf(filter)) {
            return false;
        }

        boolean isVisible = visibleFilterByFlag(flagOfId, filter, bothFriend, isCurUser) ;
        if (!isVisible) {
            // 如果不可见，则hasVisible为true
            ApiUtil.hasVisible.set(true);
            return false;
        }

        if (isSearchFeature(filter)) {
            // FEATURE_TYPE_FORBID_FEED – 有该标签的微博不出现在中间页(有些广告是每天发送一次相同的内容，所以中间页不显示)
            if (checkFeature(filter, FEATURE_TYPE_FORBID_FEED) && checkFeature(flagOfId, FEATURE_TYPE_FORBID_FEED)) {
                return false;
            }
            // 先按原创/转发筛选，再依次判断地址、电商、图片、视频、音乐、长微博、纯文字
            boolean selectOrigin = containsFeaturePos(filter, FilterPosition.filter_ori);
            boolean selectRet = containsFeaturePos(filter, FilterPosition.filter_ret);
            // Selecting both filter_ori and filter_ret, or neither, keeps originals and reposts
            // alike. filter_ori alone hides reposts, and filter_ret alone hides originals.
            if (selectOrigin && !selectRet && checkFeature(flagOfId, FEATURE_TYPE_ORIGIN_QUERY)) {
                return false;
            }
            if (!selectOrigin && selectRet && !checkFeature(flagOfId, FEATURE_TYPE_ORIGIN_QUERY)) {
                return false;
            }

            // 判断有带geo的
            boolean selectGeo = containsFeaturePos(filter, FilterPosition.filter_geo);
            // Each selector returns true at the first match, in the order shown. With a filter
            // selecting picture and video, a status carrying only video fails the picture test and
            // passes at the video test.
            if (selectGeo && containsFeaturePos(flagOfId, FeaturePosition.POSITION_GEO)) {
                return true;
            }

            // 判断带电商的
            boolean selectECommerce = containsFeaturePos(filter, FilterPosition.filter_e_commerce);
            if (selectECommerce && containsFeaturePos(flagOfId, FeaturePosition.POSITION_E_COMMERCE)) {
                return true;
            }

            // 判断带图片的
            boolean selectPic = containsFeaturePos(filter, FilterPosition.filter_pic);
            if (selectPic && containsFeaturePos(flagOfId, FeaturePosition.POSITION_PIC)) {
                return true;
            }

            // 判断带视频的
            boolean selectVideo = containsFeaturePos(filter, FilterPosition.filter_video);
            if (selectVideo && containsFeaturePos(flagOfId, FeaturePosition.POSITION_VIDEO)) {
                return true;
            }

            // 判断带音乐的
            boolean selectMusic = containsFeaturePos(filter, FilterPosition.filter_music);
            if (selectMusic && containsFeaturePos(flagOfId, FeaturePosition.POSITION_MUSIC)) {
                return true;
            }

            // 判断带长微博的
            boolean selectLongblog = containsFeaturePos(filter, FilterPosition.filter_longblog);
            if (selectLongblog && containsFeaturePos(flagOfId, FeaturePosition.POSITION_LONGBLOG)) {
                return true;
            }

            // 判断是文字类型
            boolean selectText = containsFeaturePos(filter, FilterPosition.filter_advanced_text);
            // Plain text here means no video, music, picture or e-commerce bit, a stricter test
            // than isOnlyText, which ignores e-commerce.
            if (selectText
                    && !containsFeaturePos(flagOfId, FeaturePosition.POSITION_VIDEO)
                    && !containsFeaturePos(flagOfId, FeaturePosition.POSITION_MUSIC)
                    && !containsFeaturePos(flagOfId, FeaturePosition.POSITION_PIC)
                    && !containsFeaturePos(flagOfId, FeaturePosition.POSITION_E_COMMERCE)) {
                return true;
            }

            // 余下条件
            if (!selectText && !selectMusic && !selectVideo && !selectPic && !selectECommerce && !selectGeo && !selectLongblog) {
                return true;
            }

            return false;
        } else {
            // A filter without search features passes every status that survived the foreign,
            // source, self and visibility checks.
            return true;
        }
    }
    public static long markFflag(long flag, int fflag) {
        // Same arithmetic as markFeature(long, int): the int mask is ORed into the high half.
        return flag | (((long) fflag) << 32);
    }

    public static long markVflag(long flag, byte vflag) {
        // Maps vflag codes 4, 5, 6 and 15 onto the forbid-feed, foreign, owner-visible (51) and
        // source-limit bits. Every other code, 16 included, leaves the flag unchanged.
        if(vflag == 4)
            flag = markFeature(flag, FeaturePosition.POSITION_FORBID_FEED);
        else if(vflag == 5)
            flag = markFeature(flag, FeaturePosition.POSITION_FOREIGN);
        else if(vflag == 6)
            flag = markFeature(flag, FeaturePosition.POSITION_SELF);
        else if(vflag == 15)
            flag = markFeature(flag, FeaturePosition.POSITION_SOURCE_LIMIT);
        return flag;
    }

    /**
     * vflag<ul><li>             1：系统删除</li>
     * <li>             2：用户删除</li>
     * <li>             3：被删除微博的回复</li>
     * <li>             4：禁止feed</li>
     * <li>             5：仅海外可见</li>
     * <li>             6：only me</li>
     * <li>             7：文字可见</li>
     * <li>             8-14：待定</li>
     * <li>             15：来源限制</li>
     * <li>             16：来源限制+only me</li>
     * </ul>
     *
     * @param apiState
     * @return
     */
    public static byte getVflagByApiStateForStatus(byte apiState) {
       // Passes flag 0, which every flag check treats as having no bits, so only apiState matters:
       // 2 gives 6, 1 gives 7 and anything else gives 0.
       return getVflagByApiStateForStatus(apiState, 0);
    }

    public static byte getVflagByApiStateForStatus(byte apiState, long flag) {
        // apiState decides first: 2 gives 16 when source-limited and 6 otherwise, and 1 gives 7.
        // Otherwise the flag bits are tried in priority order source limit (15), foreign (5),
        // forbid feed (4), falling back to 0. Example: apiState 0 with both the foreign and
        // forbid-feed bits gives 5.
        if(apiState == 2) {
            if(isSourceLimit(flag)) {
                return 16;
            }
            return 6;
        } else if(apiState == 1) {
            return 7;
        }
        if(isSourceLimit(flag)) {
            return 15;
        } else if (isFromForeign(flag)) {
            return 5;
        }else if(isForbidFeed(flag)) {
            return 4;
        }
        return 0;
    }

    public static byte getApiStateByVflagForStatus(byte vflag) {
        // 7 maps to 1, 6 or 16 maps to 2, and everything else maps to 3, so a vflag of 0 produced
        // by getVflagByApiStateForStatus comes back as 3.
        if(vflag == 7) {
            return 1;
        } else if (vflag == (byte)6 || vflag == 16) {
            return 2;
        }
        return 3;
    }

    /**
     *  vflag<ul><li>             1：系统删除</li>
     *  <li>             2：用户删除</li>
     *  <li>             3：被删除微博的回复</li>
     *  <li>             4-14:            待定</li>
     *  <li>             15：来源限制</li>
     *  <li>             16：来源限制+only me</li>
     *  </ul>
     *
     * @param apiState
     * @return
     */
    public static byte getVflagByApiStateForComment(byte apiState) {
        // Ignores any flag bits, so comments never receive the source-limit codes 15 or 16 from
        // this method.
        if(apiState == 2) {
            return 6; // 仅自己可见（被弹出feed）
        } else if(apiState == 1) {
            return 7;
        }
        return 0;
    }

    public static byte getApiStateByVflagForComment(byte vflag) {
        // Unlike the status version, 16 is not recognised here and maps to 3.
        if(vflag == 7) {
            return 1;
        } else if (vflag == (byte)6) {
            return 2;
        }
        return 3;
    }

    // mflag for comment
    public static byte getMflagByApiStateForComment(byte apiState) {
        // apiState 2 gives 1, and every other value gives 5.
        if(apiState == 2) {
            return 1;
        } else if(apiState == 2) {
            return 3;
        }
        return 5;
    }

    /**
     * 取flag高32位作为fflag，只保留低12位和第20-23位，
     * 来源限制、亲密好友、sGroup、话题关联标记会重新拼接上去
     * @param flag
     * @return
     */
    public static int getFflagByFlag(long flag) {
        // Starts from the high half of the flag; the low source-id half never reaches fflag.
        int fflag = (int)(flag >> 32 );
        boolean isSourceLimit = false;
        boolean isCloseFriend = false;
        boolean isPageGroup = false;
        boolean isTopicRelation = false;
        // 按位与后>0表示符合特征
        if((fflag & FEATURE_TYPE_SOURCE_LIMIT) > 0){
            isSourceLimit = true;
        }
        if((fflag & FFLAG_TYPE_CLOSEFRIENDS)  > 0){
            isCloseFriend = true;
        }
        if((fflag & FEATURE_TYPE_VISIBILITY_SGROUP)  > 0){
            isPageGroup= true;
        }
        if((fflag & FEATURE_TYPE_TOPIC_RELATION)  > 0){
            isTopicRelation= true;
        }

        // 0xf00fff keeps bits 0 to 11 and 20 to 23. The four bits captured above are then put
        // back, while forbid feed (18), owner-visible (19), foreign (25) and feed control (28) are
        // dropped. Example: high half 0x840001 (public, forbid feed, picture) gives 0x800001.
        fflag = fflag & 0xf00fff;
        // 把以下几种特殊微博的属性重新拼接上去
        if(isSourceLimit) {
            fflag = fflag | FEATURE_TYPE_SOURCE_LIMIT;
        }
        if(isCloseFriend ) {
            fflag = fflag | FFLAG_TYPE_CLOSEFRIENDS;
        }
        if(isPageGroup ) {
            fflag = fflag | FEATURE_TYPE_VISIBILITY_SGROUP;
        }
        if(isTopicRelation){
            fflag = fflag | FEATURE_TYPE_TOPIC_RELATION;
        }
        return fflag;
    }

    public static void appendNewFlag(Status status) {
        // A null status is ignored. flag and apiState must already be set, because vflag is
        // derived from both and fflag from flag, while mflag is copied from state.
        if(status == null) return;
        // vflag
        status.vflag = getVflagByApiStateForStatus(status.apiState, status.flag);

        // fflag
        status.fflag = StatusFlagUtil.getFflagByFlag(status.flag);

        // mflag
        status.mflag = status.state;
    }

    public static void appendNewFlag (Comment comment) {
        // Comments get no fflag, and their vflag comes from apiState alone.
        if(comment == null) return;
        // vflag
        comment.vflag = getVflagByApiStateForComment(comment.apiState);

        // mflag
        comment.mflag = comment.state;
    }

    /**
     * Decides publisher visibility. A status carrying a visibility bit is hidden when the filter
     * selects some visibility type but not that one. A filter with no visibility selector lets
     * every status through except self-only statuses shown to someone other than the current user.
     */
    @Deprecated
    public static boolean visibleFilterByFlag(long flagOfId, long filter, boolean bothFriend, boolean isCurUser) {

        //filter_get_closefriends表是否是@亲密好友微博
        long originalFilter = filter;
        // Clearing index 53 also removes a bilateral selection from the cleaned filter, so the
        // bilateral step reads originalFilter instead. A filter whose only visibility bit is 53
        // counts as selecting no visibility type.
        filter = unmarkFeature(filter, FilterPosition.filter_get_closefriends);
        // 是否选择了发布者可见
        boolean isVisibilityType = isVisibilityType(filter);

        // 发布者可见：自己可见
        boolean select_self = containsFeaturePos(filter, FilterPosition.filter_visibility_self);
        boolean contains_self = containsFeaturePos(flagOfId, FeaturePosition.POSITION_VISIBILITY_SELF);
        // A self-visible status needs isCurUser, and once the filter selects any visibility type
        // that selection must include self.
        if (contains_self) {
            // 不是当前用户，或选择了其他可见类型
            if (!isCurUser || (isVisibilityType && !select_self)) {
                return false;
            }
        }

        // 发布者可见：亲密好友可见
        boolean select_closefriends = containsFeaturePos(filter, FilterPosition.filter_closefriends);
        boolean contains_closefriends = containsFeaturePos(flagOfId, FeaturePosition.POSITION_CLOSEFRIENDS);
        if (contains_closefriends && isVisibilityType && !select_closefriends) {
            return false;
        }

        // 发布者可见：指定群可见
        boolean select_group = containsFeaturePos(filter, FilterPosition.filter_visibility_group);
        boolean contains_group = containsFeaturePos(flagOfId, FeaturePosition.POSITION_VISIBILITY_GROUP);
        // Group statuses that also carry the close-friends bit were already settled by the
        // close-friends step, so they skip this one.
        if (contains_group && !contains_closefriends && isVisibilityType && !select_group) {
            return false;
        }

        // 发布者可见：双向好友
        boolean select_bilateral = containsFeaturePos(originalFilter, FilterPosition.filter_visibility_bilateral);
        boolean contains_bilateral = containsFeaturePos(flagOfId, FeaturePosition.POSITION_VISIBILITY_BILATERAL);
        if (contains_bilateral && isVisibilityType && !select_bilateral) {
            return false;
        }

        // 发布者可见：公开可见
        boolean select_public = containsFeaturePos(filter, FilterPosition.filter_visibility_public);
        // Statuses with none of the self, close-friends or group bits count as public here,
        // bilateral and sgroup ones included. Once any visibility type is selected, they also need
        // the public selector; a bilateral status against a filter selecting bilateral and self
        // fails at this step.
        if (!(contains_self || contains_closefriends || contains_group) && isVisibilityType && !select_public) {
            return false;
        }

    return true;
    }

    /**
     * Prints the results of a few conversions on fixed inputs to standard output and changes no
     * state.
     */
    public static void main(String[] args) throws Exception {
        System.out.println(1);
        int fflag = StatusFlagUtil.FFLAG_TYPE_VISIBILITY_PUBLIC;
        System.out.println(fflag);
        System.out.println(fflag&StatusFlagUtil.FFLAG_TYPE_VISIBILITY_PUBLIC);
        System.out.println(fflag&0xf00fff);
        boolean b = StatusFlagUtil.containsFeaturePos(4503599627490029l, FilterPosition.filter_visibility_self);
        System.out.println(b);
        long old = 77309411329l;
        System.out.println("appid:"+getSourceFromFlag(4295864376l));
        System.out.println(getFflagByFlag(old));
        System.out.println(Integer.MAX_VALUE);

        System.out.println(StatusFlagUtil.isSearchFeature(2097152l));
        System.out.println(2097152);
        long flag = 576461851815051300l;
        System.out.println(StatusFlagUtil.isPageGroupStatus(flag));
    }
    public static long getSourceFromFlag(long flag) {
        // Shifting left and then arithmetically right by 32 keeps the low half sign-extended: a
        // low half of 5 gives 5 and a low half of 0xFFFFFFFF gives -1, the same as getSourceId
        // widened to long.
        long source = flag << 32 ;
        source = source >> 32 ;
        return source;
    }

    public static String getType(long flag) {
        // The first word is always present, so SPLIT precedes every later word. A non-positive
        // flag matches no bit and gives "original&text".
        StringBuilder sb = new StringBuilder();
        if(!containsFeaturePos(flag, FeaturePosition.POSITION_RET)) {
            sb.append(ORIGINAL);
        } else {
            sb.append(REPOST);
        }
        if(containsFeaturePos(flag, FeaturePosition.POSITION_PIC)) {
            if(sb.length() > 0) sb.append(SPLIT);
            sb.append(PICTURE);
        }
        if(containsFeaturePos(flag, FeaturePosition.POSITION_VIDEO)) {
            if(sb.length() > 0) sb.append(SPLIT);
            sb.append(VIDEO);
        }
        if(containsFeaturePos(flag, FeaturePosition.POSITION_MUSIC)) {
            if(sb.length() > 0) sb.append(SPLIT);
            sb.append(MUSIC);
        }
        if(StatusFlagUtil.isOnlyText(flag)) {
            if(sb.length() > 0) sb.append(SPLIT);
            sb.append(TEXT);
        }
        return sb.toString();
    }
    public static boolean isOnlyText(long flag) {
        // Link, e-commerce and other bits do not count as media here.
        if (containsFeaturePos(flag, FeaturePosition.POSITION_PIC)) return false;
        if (containsFeaturePos(flag, FeaturePosition.POSITION_VIDEO)) return false;
        if (containsFeaturePos(flag, FeaturePosition.POSITION_MUSIC)) return false;
        return true;
    }

    public static boolean bizFilterByFlag(long flagOfId, int feature) {
        // Feature 7 keeps only statuses that isOnlyText accepts, and 8 keeps only those whose
        // repost bit 0x4 passes checkFeature, which has no sign guard. Any other value keeps every
        // status.
        boolean canShow = true;
        if(feature == ONLY_TEXT_FEATURE) {
            if(!StatusFlagUtil.isOnlyText(flagOfId)) {
                canShow = false;
            }
        }else if(feature == REPSOT_FEATURE) {
            if(!StatusFlagUtil.checkFeature(flagOfId, 4)) {
                canShow = false;
            }
        }
        return canShow;
    }

    public static boolean isBizFeature(int feature) {
        // Recognises exactly the two codes that bizFilterByFlag acts on.
        return feature == ONLY_TEXT_FEATURE || feature == REPSOT_FEATURE;
    }
}
