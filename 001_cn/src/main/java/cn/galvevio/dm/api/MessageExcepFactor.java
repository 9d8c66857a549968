/*
 * Defines the direct-message error catalog. Each constant pairs an HTTP status, a numeric code,
 * and English and Chinese message templates, and passes all of them to the ExcepFactor superclass.
 * Every entry here uses BAD_REQUEST, and the codes run from 1 to 7 without repeats. The templates
 * hold format specifiers that must be filled in order, such as a parameter name and then two
 * bounds for PARAM_NOT_IN_RANGE, while PARAM_PLUGIN_NOT_EXIST takes no arguments.
 */
package cn.galvevio.dm.api;

import com.weibo.api.ExcepFactor;
import com.weibo.api.HttpStatus;

/**
 * @description:私信异常(国际化)
 */
public class MessageExcepFactor extends ExcepFactor {
    /**
     * Always passes 7 as the first superclass argument, so every error built here shares that
     * value whatever code is given.
     */
    public MessageExcepFactor(HttpStatus httpStatus, int errorCodeV4, String errorMsg, String errorMsgCn) {
        super(7, httpStatus, errorCodeV4, errorMsg, errorMsgCn);
    }

    public static final MessageExcepFactor PARAM_NOT_IN_RANGE = new MessageExcepFactor(HttpStatus.BAD_REQUEST,1,
            "param %s must be not in range (%d, %d) !","参数%s需要是在(%d,%d)的范围!");

    /**
     * Both messages take a name and then one integer; for example, name "count" and 0 give "param
     * count must be greater than 0 !".
     */
    public static final MessageExcepFactor PARAM_NOT_LESS_THAN = new MessageExcepFactor(HttpStatus.BAD_REQUEST,2,
            "param %s must be greater than %d !","参数%s需要的大于%d的值!");

    public static final MessageExcepFactor PARAM_NOT_MORE_THAN = new MessageExcepFactor(HttpStatus.BAD_REQUEST,3,
            "param %s must be less than %d !","参数%s需要小于%d的值!");

    public static final MessageExcepFactor PARAM_NOT_DIGIT = new MessageExcepFactor(HttpStatus.BAD_REQUEST,4,
            "param %s must be digit !","参数%s需要是数字!");

    public static final MessageExcepFactor PARAM_PLUGIN_NOT_EXIST = new MessageExcepFactor(HttpStatus.BAD_REQUEST,5,
            "the plugin is not exist !","该插件不存在!");

    public static final MessageExcepFactor PARAM_MSG_PLUGIN_NOT_EXIST = new MessageExcepFactor(HttpStatus.BAD_REQUEST,6,
            "the msg_center plugin %s is not exist !","消息箱不存在插件: %s!");

    public static final MessageExcepFactor PARAM_MSG_PLUGIN_AUTH_FAIL = new MessageExcepFactor(HttpStatus.BAD_REQUEST,7,
            "Auth fail! %s","认证失败! %s!");
}
