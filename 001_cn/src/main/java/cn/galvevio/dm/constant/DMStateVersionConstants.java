/*
 * Defines sentinel values for session content and unread version numbers: -1 for a Redis cluster
 * error, 0 for a user with no stored data, and -2 when the feature switch is off.
 */
package cn.galvevio.dm.constant;

/**
 * 会话内容和未读版本号常量
 */
public enum DMStateVersionConstants {
    /**
     * Redis 集群异常
     */
    REDIS_ERROR(-1),
    /**
     * 用户在数据库中无数据时的版本号
     */
    USER_FIRST_VERSION(0),
    /**
     * 开关关闭时的状态码
     */
    STATE_VERSION_SWITCHER_OFF(-2);

    private final long value;

    DMStateVersionConstants(long value){
        this.value = value;
    }

    public long get() {
        return value;
    }

    /**
     * Overloads Enum.valueOf(String) with a lookup by long that scans values() in order. A value
     * that matches nothing falls back to USER_FIRST_VERSION, so valueOf(5) and valueOf(0) both
     * return it, while valueOf(-1) returns REDIS_ERROR.
     */
    public static DMStateVersionConstants valueOf(long flag) {
        for (DMStateVersionConstants type : values()) {
            if (flag == type.value) {
                return type;
            }
        }
        return USER_FIRST_VERSION;
    }
}
