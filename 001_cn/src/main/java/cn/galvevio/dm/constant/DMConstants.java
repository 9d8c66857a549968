/*
 * Collects the fixed values for the direct-message storage layer: list and cache sizes, timeouts,
 * database names, key and counter suffixes, feature-switch names, content-type strings and client
 * app keys. Every member is public static final with a constant value, so the compiler inlines it
 * and dependent classes must be rebuilt after a change. New UUIDs start at 3000000000000000
 * (3×10^15) and the recorded maximum UUID is above that, while MIDs begin at 10^16, so the two
 * ranges stay apart. GROUP_DATE_DELAT is 6 × 24 × 3600 × 1000 = 518400000 milliseconds, one day
 * less than GROUP_MAX_SAVE_DAY. All switch names start with "feature.dm." except
 * USER_RPC_SWITCH_NAME.
 */
package cn.galvevio.dm.constant;

/**
 * @description:字典值常量类
 */
public class DMConstants {
    /**
     * Sets the list caps by category: 200 for in, out, with and timeline, 500 for contacts, and
     * 150 for the public with-list.
     */
    public static final int DEFAULT_IN_SIZE = 200;
    public static final int DEFAULT_OUT_SIZE = 200;
    public static final int DEFAULT_WITH_SIZE = 200;
    public static final int DEFAULT_TIMELINE_SIZE = 200;
    public static final int DEFAULT_CONTACT_SIZE = 500;
    public static final int DEFAULT_WITH_PUB_SIZE = 150;
    public static final int DEFAULT_FRIENDS_OPERA_SIZE = 500;
    /**
     * The cap of 100 matches BATCH_INSERT_SIZE_4_COMMERCE_GROUP_DM.
     */
    public static final int COMMERCE_GROUP_IN_CACHE_SIZE = 100;

    /**
     * At 10000, this limit is five times GET_IDS_MAX_DB_SIZE.
     */
    public static final int MAX_DB_SIZE = 10000;

    /**
     * In each high and low pair, the high value is above the low one: 500 against 100 here, and
     * 400 against 200 for the processor pair.
     */
    public static final int OP_TIMEOUT_H = 500;
    public static final int OP_TIMEOUT_L = 100;
    public static final int SERVICE_TIMEOUT = 50;
    public static final int OP_BATCH_TIMEOUT_L = 200;
    public static final int PROCESSOR_TIMEOUT_L = 200;
    public static final int PROCESSSOR_TIMEOUT_H = 400;

    /**
     * Logical database names; the two mapping tables declared below run in opposite directions,
     * mid to uuid and uuid to mid.
     */
    public static final String DB_MESSAGE = "message";
    public static final String DB_RELATION = "relation";
    public static final String DB_CONTACT = "contact";
    /**
     * mmid到uuid的映射关系
     */
    public static final String DB_MID_TO_UUID = "mid_to_uuid";
    /**
     * uuid到mmid的映射关系
     */
    public static final String DB_UUID_TO_MID = "uuid_to_mid";
    /**
     * 里面存储了观点、留言PUB，用于计数为0后批量标记减为0
     */
    public static final String DB_PUB_STATUS = "pub_status";

    public static final String DB_FRIEND_OPEAR = "friend_opera";

    public static final String OPENAPI_MCQ_READ_KEY = "openapi_gz";
    public static final String OPENAPI_MCQ_WRITE_KEY = "openapi_bj";

    public static final String FAILOVER_DB = "db";
    public static final String FAILOVER_MC = "mc";

    /**
     * These storage suffixes each start with a dot and all differ, so the same base with different
     * suffixes gives distinct strings.
     */
    public static final String IN_SUFFIX = ".i";
    public static final String OUT_SUFFIX = ".o";
    public static final String WITH_SUFFIX = ".w";
    public static final String MSG_CONTACT_SUFFIX = ".r";
    public static final String CONTENT_SUFFIX = ".c";
    public static final String LRAGE_DM_CONTENT_SUFFIX = ".cl";
    public static final String MMID_SUFFIX = ".m";
    public static final String UUID_SUFFIX = ".u";
    public static final String PUBLIC_SUFFIX = ".p";
    public static final String DM_FRIEND_OPERA_SUFFIX = ".fop";
    public static final String COMMERCE_GROUP_DM_IN_SUFFIX = ".cd";

    public static final String CC_REAL_VERIFY_SUFFIX = ".cr";
    public static final String CC_BIND_MOBILE_SUFFIX = ".cb";

    /**
     * The counter suffixes start with an underscore, except PUB_UNREAD, which is a plain word.
     */
    public static final String COUNT_SUFFIX = "_c";
    public static final String UNREAD_COUNT_SUFFIX = "_u";
    public static final String PUB_TOTAL = "_pt";
    public static final String PUB_UNREAD = "msgbox";
    public static final String PUB_KEYWORD_COUNT = "_pk";
    public static final String DM_KEYWORD_COUNT = "_k";
    public static final String PUB_DAY_COUNT = "_pd";
    public static final String DM_DAY_COUNT = "_d";
    public static final String TIMING_DM_KEY_PREFIX = "dm_task_queue_";
    public static final int TIMING_DM_KEY_NUM = 32;

    /**
     * These are a comma and a semicolon; the comma matches POST_BATCH_UIDS_SEPERATOR in
     * DMApiConstants.
     */
    public static final String F_SEP = ",";
    public static final String S_SEP = ";";

    public static final int DATA_TYPE_STATUS = 1;

    //UUID start from 3000000 00000000
    public static final long NEW_UUID_START = 3000000000000000L;
    //未读数的位移位数
    public static final long UNREAD_SHIFT_BIT = 12;

    /**
     * Sets the id limits: 2000 for database reads and 200 for printing.
     */
    public static final int GET_IDS_MAX_DB_SIZE = 2000;

    public static final int PRINT_IDS_MAX_SIZE = 200;

    //记录当前UUID使用的最大值
    public static final long MAX_USED_UUID = 3540667596998082L;
    //记录当前MID使用的最大值
    public static final long MAX_USED_MID = 21313013143647340L;
    //MID最小值
    public static final long MIN_USED_MID = 10000000000000000L;

    public static final int MAX_BATCH_INSERT_SIZE = 100;
    public static final int MAX_GET_FANS_COUNT_PERTIME = 20000;
    //小微商务群业务常量
    public static final int BATCH_INSERT_SIZE_4_COMMERCE_GROUP_DM = 100;
    //群保存数据时间为7天
    public static final int GROUP_MAX_SAVE_DAY = 7;
    //6天(毫秒)
    public static final long GROUP_DATE_DELAT = 518400000L;

    public static final String invite = "invite";

    public static final int PUSH_MAX_COUNTS = 150;

    public static final String IM_OF_SOURCE = "209678993";
    //私聊自动应答appid
    public static final int AUTO_REPLY_APPID = 5553;
    /**
     * 用户服务RPC切换开关名称
     */
    public static final String USER_RPC_SWITCH_NAME = "service.referer.protocol.motan.on";
    /**
     *私信未读RPC切换开关名称
     */
    public static final String DM_UNREAD_RPC_SWITCH_NAME = "feature.dm.unread.rpc";
    /**
     *长链接URL替换服务RPC切换开关名称
     */
    public static final String DM_SHORTURL_RPC_SWITCH_NAME = "feature.dm.shorturl.rpc";
    /**
     * 会话消息版本号切换开关
     */
    public static final String MSG_STATE_VERSION_UPDATE_SWITCH = "feature.dm.dm_state_proc";
    /**
     * 发送消息到kafka切换开关
     */
    public static final String SEND_MSG_TO_KAFKA_SWITH_NAME = "feature.dm.send_msg_to_kafka";
    /**
     * 订阅号白名单未读数接口的服务流路切换开关
     */
    public static final String SUBSCRIPTION_WHITE_LIST_UNREAD_SWITCH_NAME = "feature.dm.subscription_white_list.unread";
    /**
     * kafka灰度白名单切换开关
     */
    public static final String KAFKA_HUIDU_BAIMINGDAN_SWITH_NAME = "feature.dm.kafka_huidu_baimingdan";
    /**
     * kafka灰度尾号切换开关
     */
    public static final String KAFKA_HUIDU_WEIHAO_SWITH_NAME = "feature.dm.kafka_huidu_weihao";
    /**
     * 批量标记消息为已读接口
     */
    public static final String DM_BATCH_READ_SWITCH_NAME = "feature.dm.batch_read";
    /**
     * 私聊开关
     */
    public static final String DM_PRIVATE_CHAT_SWITCH_NAME = "feature.dm.private_chat";

    /**
     * 群聊天接口
     */
    public static final String GROUP_CHAT_SERVICE_SWITCH_NAME = "feature.dm.group_chat";
    /**
     * 订阅号白名单开关 流路
     */
    public static final String SUBSCRIPTION_WHITE_LIST_SWITCH_NAME = "feature.dm.subscription_white_list";

    /**
     * Content-type names as lowercase strings, separate from the int codes in DmMediaType.
     */
    public static final String TEXT = "text";
    public static final String ARTICLES = "articles";
    public static final String IMAGE = "image";
    public static final String VOICE = "voice";
    public static final String POSITION = "position";

    /**
     * This pattern gives an eight-digit string: a four-digit year, then a two-digit month and a
     * two-digit day.
     */
    public static final String KEYWORD_DATE_FORMAT = "yyyyMMdd";


    //各客户端appkey
    public static final String IOS_APPKEY = "5786724301";
    public static final String ANDROID_APPKEY = "7501641714";
    /**
     * Has the same value as ProxyAppKey.PC.
     */
    public static final String WEBV4_APPKEY = "3818214747";
    /**
     * 关键字过期天数
     */
    public static final int KEYWORD_EXPIRE_DAY = 6;
    //未读数mc同步到list指定过期时间
    public static final int DM_MC_LIST_EXPIRE_MIN = 5;

    public static final int MAX_RPC_RETRY_TIMES = 3;

    public static final int DEFAULT_COUNT = 50;

}
