package cn.galvevio.dm.constant;

/**
 *  白名单EnumType类型
 */
public enum WhiteListType {

    /**
     * Constant names act as list type names; InternalSource is capitalized unlike the rest and
     * must be used as spelled.
     */
    whiteUid,
    whiteIp,        //通过ip白名单限制接口调用
    whiteApiIp,     //v1/dm/sender白名单，免审核发送
    bgUid,          //后台接口的uid白名单
    noticeInviteUid,//小秘书黑名单
    weiyouIp,       //调用 v1/weirequest/create_group 接口的白名单ip
    bigUid,         //小微商务群大V白名单
    wesyncPushUid,  //微同步绕过指纹的白名单
    strongReminderUid,        //强提醒 特别关心用户 白名单
    commonAttationUid,        //强提醒 普通关心用户 白名单
    commentSenderUid,           //强提醒 发起评论用户 白名单
    /**
     * Trailing comma on the last entry is optional; new entries go before the semicolon-free end.
     */
    InternalSource,         //来源白名单
    whiteSubscription      //订阅号白名单


}
