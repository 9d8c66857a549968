/*
 * A closed set of error codes, each paired with a format template; the private constructor means
 * only the constants declared here exist.
 */
package com.weibo.vintage.exception;

/**
 * 命名/配置服务client的错误类型：错误码加消息模板（模板参数由VintageException的args填入）。
 */
public class ExcepFactor {

    /** 参数不合法：参数名、原因、取值 */
    public static final ExcepFactor E_PARAM_INVALID_ERROR = new ExcepFactor(20001,
            "invalid parameter %s: %s, value=%s");
    /** 服务标识符为空，或与client数不符 */
    public static final ExcepFactor E_SERVICE_ID_NOT_EXISTS = new ExcepFactor(20002, "service id not exists");
    /** 服务器不可达：地址、原因 */
    public static final ExcepFactor E_SERVER_UNAVAILABLE = new ExcepFactor(20003, "server %s unavailable: %s");
    /** 服务器返回错误：地址、原因 */
    public static final ExcepFactor E_SERVER_ERROR = new ExcepFactor(20004, "server %s answered an error: %s");
    /** 远端和本地快照都取不到数据：key */
    public static final ExcepFactor E_DATA_NOT_AVAILABLE = new ExcepFactor(20005,
            "no data for %s from the server or the snapshot");

    private final int errorCode;
    private final String errorMsg;

    private ExcepFactor(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Null or empty args return the raw template with its %s markers. Otherwise String.format
     * fills them in order, e.g. E_SERVER_UNAVAILABLE with {"h:80", "timeout"} gives "server h:80
     * unavailable: timeout". Too few args make String.format throw, and extra ones are ignored.
     */
    public String getErrorMsg(Object[] args) {
        if (args == null || args.length == 0) {
            return errorMsg;
        }
        return String.format(errorMsg, args);
    }

    @Override
    public String toString() {
        return errorCode + ":" + errorMsg;
    }
}
