/*
 * Message types with int codes from value(), ranging from 1 to 9, with no constant using 5.
 * BATCH_DM and COMMERCE_BATCH_DM both carry 4, so the code alone cannot tell them apart.
 */
package cn.galvevio.dm.constant;

/**
 * @description 消息类型
 */
public enum DmType {
    /**
     * 私信
     */
    DM(1),
    /**
     * 通知
     */
    NOTICE(2),
    /**
     * 邀请
     */
    INVITE(3),
    /**
     * 批量私信
     */
    BATCH_DM(4),
    /**
     * 群聊消息(兼容)
     */
    COMMERCE_BATCH_DM(4),
    /**
     * 群聊内容消息
     */
    GROUP_CHAT_MSG(6),
    /**
     * 群聊事件消息
     */
    GROUP_CHAT_EVENT(7),
    /**
     * 新会话消息
     */
    PRIVATE_MSG(8),
    /**
     * 系统消息
     */
    SYSTEM_MSG(9);

    private int value;

    DmType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
