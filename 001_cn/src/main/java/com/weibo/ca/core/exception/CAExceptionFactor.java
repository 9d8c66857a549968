/*
 * Holds a fixed catalog of error descriptors, each pairing a numeric code in the 20000 range with
 * an English and a Chinese message. The private constructor means the public static constants
 * below are the only instances. Callers such as QueryServiceImpl pass one to a CAException
 * constructor to report why a request failed.
 */
package com.weibo.ca.core.exception;

public class CAExceptionFactor {
    private int errorCode;
    private String errorMsgEn;
    private String errorMsgCn;

    /**
     * Private, so no code outside this class can create new codes; every descriptor must be added
     * here as a constant.
     */
    private CAExceptionFactor(int errorCode, String errorMsgEn, String errorMsgCn) {
        this.errorCode = errorCode;
        this.errorMsgEn = errorMsgEn;
        this.errorMsgCn = errorMsgCn;
    }

    public static final CAExceptionFactor SYS_ERROR = new CAExceptionFactor(20000, "system error ", "系统异常");
    public static final CAExceptionFactor CA_SHORT_PARAMETER = new CAExceptionFactor(20001, "short parameter", "缺少参数");
    public static final CAExceptionFactor CA_ILLEGAL_PARAMETER_VALUE = new CAExceptionFactor(20002, "illegal parameter value", "非法的参数值");
    public static final CAExceptionFactor CA_FAILURE_DB_OP = new CAExceptionFactor(20003, "failure on database op", "数据库操作失败");
    public static final CAExceptionFactor CA_UNSUPPORTED_SEARCH_OP = new CAExceptionFactor(20004, "unsupported search op", "查询操作符不支持");
    public static final CAExceptionFactor CA_FAILURE_REDIS_OP = new CAExceptionFactor(20005, "failure on redis op", "redis操作失败");
    public static final CAExceptionFactor CA_ERROR_PERIOD = new CAExceptionFactor(20020, "unsupported search op", "查询操作符不支持");
    public static final CAExceptionFactor CA_PERIOD_ERROR = new CAExceptionFactor(20030, "period error", "周期错误");
    public static final CAExceptionFactor CA_APPKEY_NOT_AUTHORIZED = new CAExceptionFactor(20040, "appkey is not authorized", "appkey未注册");
    public static final CAExceptionFactor CA_EXPIRED_REQUEST = new CAExceptionFactor(20050,"the quest is expired", "过期请求");

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Each constant is one shared instance, so a setter call on it changes the code or message
     * seen by every later user of that constant.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsgEn() {
        return errorMsgEn;
    }

    public void setErrorMsgEn(String errorMsgEn) {
        this.errorMsgEn = errorMsgEn;
    }

    public String getErrorMsgCn() {
        return errorMsgCn;
    }

    public void setErrorMsgCn(String errorMsgCn) {
        this.errorMsgCn = errorMsgCn;
    }
}
