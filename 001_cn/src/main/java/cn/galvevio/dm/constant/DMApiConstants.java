/*
 * Holds the API layer's request limits and formats: max and default counts for paged lists, batch
 * sizes for delete, show, update and block operations, text-length limits, HTTP method names and
 * error-body templates. The error templates are filled by position. For example,
 * String.format(EXP_FORMAT_STR_V4, "bad param", 2, "/x") gives {"error":"bad
 * param","error_code":2,"request":"/x"}, with the code as a bare number. EXP_FORMAT_STR quotes
 * every field and joins two values into error as "a:b".
 */
package cn.galvevio.dm.constant;

/**
 * @description: 字典值常量类
 */
public class DMApiConstants {
    /**
     * 会话列表(lists/contact)请求时最大取值
     */
    public static final int MAX_CONVERSATION_COUNT = 200;
    /**
     * Each default sits below its max: 50 of 200 conversations, 20 of 200 received or sent, and 20
     * of 500 users.
     */
    public static final int DEF_CONVERSATION_COUNT = 50;
    /**
     * 批量与我相关显示数据上限
     */
    public static final int MAX_RECIVER_COUNT = 200;
    public static final int DEF_RECIVER_COUNT = 20;

    public static final int MAX_SEND_COUNT = 200;
    public static final int DEF_SEND_COUNT = 20;
    /**
     * 批量删除DM每次操作可支持的最大条数
     */
    public static int BATCH_DELETE_DM_SIZE = 20;
    /**
     * 删除PUB每次操作可支持的最大条数
     */
    public static int BATCH_DELETE_PUB_DM_SIZE = 30;
    /**
     * 批量私信显示支持的最大条数
     */
    public static int SHOW_BATCH_DM_SIZE = 50;
    /**
     * 批量更新数据最大条数
     */
    public static int UPDATE_BATCH_DM_SIZE = 50;
    /**
     * Like the other batch sizes declared as static int without final, this limit can be
     * reassigned at runtime, and every caller sees the change.
     */
    public static int BLOCK_BATCH_DM_SIZE = 30;
    /**
     * 批量显示私信时可以处理的最大条数
     */
    public static int RECENT_MESSAGES_USERS = 30;

    public static int DEFAULT_BATCH_IDS_SIZE = 50;
    /**
     * 请求的用户数据总量
     */
    public static final int MAX_USERLIST_COUNT = 500;
    public static final int DEF_USERLIST_COUNT = 20;
    /**
     * 需要转换为长文内容的长度
     */
    public static int TEXT_MAX_LENGTH_LARGE = 20000;

    /**
     * The plain text limit of 600 is far below the 20000 long-text threshold, and the auto-reply
     * limit of 1200 is exactly twice it.
     */
    public static int TEXT_MAX_LENGTH = 600;

    public static int AUTO_REPLY_DM_MAX_LENGTH = 1200;

    public static int FIDS_MAX = 10;
    /**
     * 请求方法
     */
    public static final String REQ_POST = "POST";

    public static final String REQ_GET = "GET";

    public static final String REQ_DELETE = "DELETE";
    /**
     * bodyMap在request中的属性名
     */
    public static final String BODY_ATTR_NAME = "message_body_map";
    /**
     * 异常信息字符串模版
     */
    public static final String EXP_FORMAT_STR = "{\"request\":\"%s\",\"error_code\":\"%s\",\"error\":\"%s:%s\"}";
    /**
     * v4版本的异常信息返回格式
     */
    public static final String EXP_FORMAT_STR_V4 = "{\"error\":\"%s\",\"error_code\":%d,\"request\":\"%s\"}";

    public static final long FOR_SINAURL_BUG = 3353690557382657L;
    /**
     * 来源：手机
     */
    public static final String MOBILE_SOURCE = "3439264077";
    /**
     * /remind/push_count接口对应返回字段
     */
    public static final String REMIND_DM_FIELD = "dm";
    /**
     * loginStat在http请求中的名称
     */
    public static final String LOGIN_STAT = "x-login-stat";
    /**
     *批量发送离线消息时,收信人UID之间用逗号隔开
     */
    public static final String POST_BATCH_UIDS_SEPERATOR = ",";
    /**
     *批量发送离线消息时,收信人UID的最大长度
     */
    public static final int MAX_POST_BATCH_UIDS_SIZE = 2000;
    /**
     * 批量拉黑数据大小
     */
    public static final int MAX_BLOCK_COUNT =200;
    /**
     * 微博桌面版appkey
     */
    public static final String WEIBO_DESKTOP_APPKEY = "140226478";

    /**
     * Uses the same size of 20 as BATCH_DELETE_DM_SIZE, but unlike that field it is final.
     */
    public static final int BATCH_DELETE_FRIEND_SIZE = 20;
}
