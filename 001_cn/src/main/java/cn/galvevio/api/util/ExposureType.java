package cn.galvevio.api.util;

/**
 * The numeric codes are not in declaration order and have gaps, so lookups must go by getType,
 * never by ordinal.
 */
public enum ExposureType {
    DEFAULT(-1),
    /** 0 All friend mids */
    FRIENDS_MIDS(0),
    /** 1 All friend timeline ids */
    FRIENDS_TIMELINE_IDS(1),
    /** 2 All Bilateral timeline ids */
    BILATERAL_TIMELINE_IDS(2),
    /** 3 All Secret timeline ids */
    SECRET_TIMELIME_IDS(3),
    /** 4 All timeline ids */
    TIMELINE_BATCH_IDS(4),
    /** 5 All Intelligence timetineids */
    INTELLIGENCE_TIMELINE_IDS(5),
    /** 6 All Close Friend tineids */
    CLOSEFRIENDTIMELINE(6),
    /**
     * Codes 7 and 8 continue the 0-8 block of friend timelines.
     */
    TOURIST_TIMELINE_IDS(7),
    NEW_FRIENDS_TIMELINE_IDS(8),

    /** 50 user timeline ids */
    USER_TIMELINE_IDS(50),
    /** 51 status activity timeline ids */
    STATUS_ACTIVITY_TIMELINE(51),
    /** 52 activity user timeline ids */
    ACTIVITY_USERTIMELINEIDS(52),
    /** 70 unread header pool feed back. placeHolder for exposure score */
    UNREAD_POOL_FEEDBACK(70),

    /** 100 All unread mention */
    METION(100),
    /** 101 All mention timeline ids */
    MENTION_IDS(101),

    /** 150 all repost status list place holder */
    REPOSTS(150),
    /** 151 all repost status for timeline-reposts */
    REPOSTS_IDS(151),
    /** 152 all repost timeline mids for friend timeline box */
    REPOSTS_TIMELINE_IDS(152),
    /** 153 all repost user mid timeline for */
    USER_REPOSTIDS(153),
    /** 154 all repost hot timeline place holder */
    REPOSTS_HOT_TIMELINE(154),
    /** 160 repost status read count ids */
    STATUS_READCOUNT_IDS(160),

    /** 200 All group unread */
    GROUP_TIMELINE_IDS(200),
    /** 201 Group Trinity Online */
    GROUPTIMELINEIDSTRINITY(201),
    /** 202 List id list */
    LIST_TIMELINE_IDS(202),
    /** 203 store the group status id, for group_timeline_ids */
    GROUPSTATUS_TIMELINE_IDS(203),
    /** 204 store the slefgroup status id ,for group_timeline_ids */
    SGROUPSTATUS_TIMELINE_IDS(204),
    /** 205 return enterprisetimeline to pre */
    ENTERPRISETIMELINE(205),
    /** 206 store the enterprise status id, for enterprise_timeline_ids */
    ENTERPRISE_TIMELINE_IDS(206),
    /** 207 for page group timeline from ids center*/
    PAGE_GROUP_TIMELINE(207),
    /** 208 page friends timeline */
    PAGE_FRIENDS_TIMELINE(208),

    /** 209 preloader latest time */
    LATEST_TIMELINE(209),
    /** 230 ads (trend-like) */
    TREAD_LIKED_ID(230),

    /** 250 update status count */
    UPDATE_STATUS(250),
    /** 251 news ad ads ids */
    ADVERTISE_IDS(251),
    /** 252 news module hot ids */
    HOT_IDS(252),
    /** 253 Top Ad ids */
    TOP_ID(253),

    /** 239 structure_completion ids for account-structureForPerson */
    STRUCTURE_COMPLETION(239),
    /** 247 get torrent ids */
    FEED_UNREAD_INSERTED(247),
    /** 248 unread advanced */
    FEED_UNREAD_ADVANCED(248),
    /** 249 unread base + some users timeline inserted */
    SEVEN_DAYS_USER_FEED(249),

    /** 254 all forbiden exposure ids */
    FORBID_IDS(254),
    /** 255 continues forbidden ids */
    FORBID_SIMILARITY_IDS(255),
    /** 256 forbid ids for exposure api */
    FORBID_EXPOSURE_ALL_IDS(256),
    /** 257 forbid count ids for exposure api */
    FORBID_SIMILARITY_ALL_IDS(257),
    /** 258 forbid ordinary ids */
    FORBID_ORDINARY_IDS(258),
    /** 259 forbid ordinary all ids for exposure api */
    FORBID_ORDINARY_ALL_IDS(259),
    /** 261 structure forbid ids */
    FORBID_STRUCTURE_IDS(261),
    /** 281 structure forbid all ids for exposure api */
    FORBID_STRUCTURE_ALL_IDS(281),

    /** 300 comment comment timeline ids */
    COMMENT(300),
    /** 301 comment hot timeline place holder */
    COMMENT_HOT_TIMELINE(301),

    /** 401 Cards object mid for cards module*/
    CARDS_OBJECT_FEED(401),
    /** 402 Cards photo object mid for cards module*/
    CARDS_OBJECT_COMMENT(402),
    /** 411 Cards dm object mid for cards module*/
    CARDS_OBJECT_DM(411),

    /** 500 unread old ids */
    UNREAD_OLD_IDS(500),

    /** 601 profile hot ids */
    PROFILE_HOT(601),

	/**
	 * 602 and 603 follow 601 in the same block.
	 */
	GROUP_SPECIAL_UNREAD(602), /* 特别关注的分组微博 */
	GROUP_GENERAL_UNREAD(603), /* 普通分组微博 */

	/** 610 heighlight block id */
	HIGHLIGHT_IDS(610),

    /**
     * The lone semicolon ends the constant list so every constant above can keep a trailing comma.
     */
    ;

    private int type;

    private ExposureType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

}
