package cn.galvevio.dm.constant;

/**
 * 消息类型
 */
public enum McqProcessType {
    /**
     * 发送私信消息
     */
    SAVE_DM_3("3"),
    /**
     * 单个删除私信（时间轴和收件箱）
     */
    DELETE_DM_6("6"),
    /**
     * 轮询删除收件箱及与我相关
     */
    DELETE_WITH_9("9"),
    /**
     * 轮询删除联系人
     */
    DELETE_ALL_19("19"),
    /**
     * 有未读通知发送数据给双向关注
     */
    INFORM_OF_UNREAD("90"),
    /**
     * 双向关注转单项关注时，消息收件箱或与我相关maxid -> 双向消息表
     */
    READ_MESSAGE_MAXID_FROM_IM_91("91"),
    /**
     * 单向转双向，双向消息表最大maxid -> 消息列表
     */
    READ_MESSAGE_MAXID_TO_IM_92("92"),

    /**
     * Each type carries its own string code, and codes must stay unique for consumers to dispatch
     * on them.
     */
    BATCH_DELETE_DM_96("96"),
    /**
     *  不保存至redis
     */
    SAVE_DM_97("97"),
    /**
     * 批量发送微博消息（一个人发给多个人）
     */
    SAVE_DM_98("98"),
    /**
     * 保存已阅的私信通知
     */
    SAVE_WEBIM_DM_99("99"),
    /**
     * 批量标记用户消息已读
     */
    BATCH_READ_DMS_100("100"),
    /**
     * 批量标记用户观点已读
     */
    BATCH_READ_PUBDMS_101("101"),
    /**
     * 转发-> 收信人新增新会话及会话上的未读数
     */
    FORWARD_NEW("281"),
    /**
     * 转发 -> 收信人删除会话
     */
    FORWARD_DEL("282"),
    /**
     * 转发 -> 收信人删除与你相关的，
     */
    FORWARD_DEL_WITH("283"),
    /**
     * 转发 -> 收信人删除全部
     */
    FORWARD_DEL_ALL("289"),
    /**
     * 转发 -> 观点
     * 移除会话及会话上的未读数
     */
    FORWARD_DEL_PUB("290"),
    /**
     * 转发 -> 观点 -> 移除与你相关的
     */
    FORWARD_DEL_PUB_WIHT("291"),
    /**
     * 转发 -> 观点 -> 移除全部
     */
    FORWARD_DEL_PUB_ALL("292"),
    /**
     * 转发，取消关注，删除会话，收件箱与我相关私信数重置
     */
    FORWARD_RESET_DM_UNREAD("293"),
    /**
     * 转发，取消关注，删除会话，收件箱与我相关评论数重置
     */
    FORWARD_RESET_PUB_DM_UNREAD("294"),
    /**
     * 转发，取消关注，删除会话，收件箱与我相关私信数及评论数重置
     */
    FORWARD_RESET_DM_ALL_UNREAD("295"),
    /**
     * 转发 -> 删除互相关注信息
     */
    FORWARD_DEL_FRIENDS("296"),
    /**
     * 转发 -> 评论 -> 单独组重置未读数
     */
    FORWARD_RESET_STANDALONE_GROUP_UNREAD("297"),
    /**
     * 私信 -> 取消关注 -> 删除会话
     */
    DM_DELETE_CONTACT("284"),
    /**
     * （信推）私信发送私信时，通知个推批量推离线接口
     */
    PUSH_DM_NEW("285"),
    /**
     * （信推）用户删除会话，通知个推批量移除离线接口
     */
    PUSH_DM_DEL("286"),
    /**
     * （信推）用户发送观点和留言时，通知个推批量推离线接口
     */
    PUSH_PUSH_TEXT("288"),
    /**
     * 私信用户发出，户收到会话时新增/更新关系列表与会话列表及未读数，更新方式mcqlistAdd
     */
    DM_INCREASE_CONTACT("287"),

    /**
     * Codes here are not in numeric order; check the whole list before picking a new one.
     */
    DM_ONLY_CONTENT("210"),
    DM_RELATION_AND_CONTACT("211"),
    DM_BATCH_NOTE("212"),
    /**
     * 应用通知 baseUID
     */
    DM_APP_NOTICE("502"),
    /**
     * 白名单用户邀请
     */
    DM_INVITE("501"),
    DM_INVITE_UPDATE("504"),
    DM_INVITE_REPLACE("505"),

    SAVE_PUB_DM("232"),
    DEL_PUB_DM("264"),
    DEL_ALL_PUB_DM("265"),
    /**
     * 迁移消息通知
     */
    DM_MSG_RELOCATE("266"),
    /**
     * wesync推送
     */
    WESYNC_DM("200"),
    /**
     * 商务群
     */
    SAVE_COMMERCE_GROUP("214"),
    /**
     * 删除互相关注信息
     */
    DEL_DM_FRIENDS("240"),
    /**
     * 系统消息写入用户关联数据
     */
    DM_PUSH_SYSMSG("241"),
    /**
     * 转发已读私信消息
     */
    FORWARD_BATCH_READ("242"),
    /**
     * 转发已读观点消息
     */
    FORWARD_BATCH_READ_PUB("243");

    /**
     * The value, not the enum name, is the code sent on the queue.
     */
    private String value;
    public String value(){
        return this.value;
    }
    McqProcessType(String value) {
        this.value = value;
    }
}
