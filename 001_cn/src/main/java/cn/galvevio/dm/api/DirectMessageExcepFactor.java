/*
 * Catalogue of direct-message error kinds, each a shared static ExcepFactor holding an HTTP
 * status, a numeric code, and an English and a Chinese message. Every constant here uses
 * HttpStatus.BAD_REQUEST, and the codes run 1 to 3, 5 to 7 and 21 to 38 with no repeats.
 * DMException accepts any of them, and its params constructor passes arguments on for the %s and
 * %d placeholders that some messages carry.
 */
package cn.galvevio.dm.api;

import com.weibo.api.ExcepFactor;
import com.weibo.api.HttpStatus;

public class DirectMessageExcepFactor extends ExcepFactor {
	/**
	 * The leading-zero literals 01, 02 and 03 are octal in Java, but they still equal 1, 2 and 3
	 * because each digit is below 8.
	 */
	public static final DirectMessageExcepFactor E_DM_UP_NOTFOLLOWER = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 01,
			"can't send direct message to user who is not your follower!",
			"错误:不能给不是你粉丝的人发私信!");
	public static final DirectMessageExcepFactor E_DM_UP_ILLEGAL = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 02, "illegal direct message!",
			"错误:不合法的私信!");
	public static final DirectMessageExcepFactor E_CDM_NOTOWNER = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 03, "not your own direct message!",
			"错误:不是属于你的私信!");
	public static final DirectMessageExcepFactor E_DM_NOTEXIST = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 5, "Direct Message does not exist!",
			"不存在的私信!");
	public static final DirectMessageExcepFactor E_DM_INPUT_RESEND = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 6, "repeated directmessage text!",
			"不能发布相同的私信!");
	public static final DirectMessageExcepFactor E_DM_ONLY_TRUSTUSER = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 7, "only trust user can send direct message!",
			"只有可信用户可以发送私信!");
	
	
	/**
	 * The PARAM_* templates take the parameter name for %s and integer bounds for %d, so the
	 * arguments must match in count and type; PARAM_NOT_IN_RANGE, for example, needs a name and
	 * then two integers.
	 */
	public static final DirectMessageExcepFactor PARAM_NOT_DIGIT = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 21, "param %s must be digit !",
			"参数%s需要是数字!");
	public static final DirectMessageExcepFactor PARAM_NOT_LESS_THAN = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 22, "param %s must be greater than %d !",
    		"参数%s需要的大于%d的值!");
	public static final DirectMessageExcepFactor PARAM_NOT_MORE_THAN = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 23, "param %s must be less than %d !",
 			"参数%s需要小于%d的值!");
 	public static final DirectMessageExcepFactor PARAM_NOT_IN_RANGE = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 24, "param %s must be in range (%d, %d) !",
   			"参数%s需要是在(%d,%d)的范围!");
    /**
     * The limit of 10 appears only as literal text in both messages, with no placeholder, so a
     * different limit means editing both strings by hand.
     */
    public static final DirectMessageExcepFactor FIDS_LENGTH_OUT_OF_LIMIT = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 25, "the length of fids need be equal or less than 10!",
   			"附件长度超过10个的限制!");
    public static final DirectMessageExcepFactor E_DM_UP_NOTTRUSTUSER = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 26, "can't send direct message to user who is not trust user!",
			"错误:不能给不是可信用户的人发私信!");
    public static final DirectMessageExcepFactor E_DM_UP_ISINBLACKLIST = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 27, "can't send direct message to user who is in your blacklist!",
			"错误:不能给在你黑名单中的人发私信!");
    /**
     * The 72-hour window is likewise fixed text rather than a placeholder.
     */
    public static final DirectMessageExcepFactor E_DM_REPLY_TIME_OUT = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 28, "the message which the reciver sended to current user that is created before 72 hours",
			"接受方发给当前用户的最新私信超过了已72小时");
    /**
     * In Java source, \\\" yields a backslash followed by a quote, so the stored message keeps
     * backslashes around the quoted blue v.
     */
    public static final DirectMessageExcepFactor E_DM_BLUE_V_POWER = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 29, "only \\\"blue v\\\" user can call this api",
			"只有蓝v用户可调用此接口");
    public static final DirectMessageExcepFactor E_DM_RECEIVER_EXCEPTION = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 30, "the receiver of this message is not current user",
			"此消息的接收者不是当前用户");
    public static final DirectMessageExcepFactor E_DM_BLOCKLIST_EXCEPTION = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 31, "can't send massage to user who blocked you",
			"不能给屏蔽你的用户发私信");
    public static final DirectMessageExcepFactor E_DM_SENDER_EXCEPTION = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 32, "the sender of this message is not current user",
			"此消息的发送者不是当前用户");
    public static final DirectMessageExcepFactor E_DM_BLOCKPlUGINUSER_EXCEPTION = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 33, "you are plugin user, can't send message to the user who forbidden you",
			"当前用户是插件用户，不能给禁用你的用户发私信");
    public static final DirectMessageExcepFactor PARAM_NOT_IPADDR = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 34, "param %s must be legal ipAddr !",
			"参数%s需要是合法的IP地址!");
    public static final DirectMessageExcepFactor PARAM_NOT_DATE = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 35, "param %s must be legal date !",
			"参数%s需要是合法的日期!");
    public static final DirectMessageExcepFactor ADD_RECEIVER_SETTING_FAILURE = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 36, "add user setting failure",
			"用户设置失败");
    /**
     * This shares its Chinese text with ADD_RECEIVER_SETTING_FAILURE, so only the English wording
     * and code 37 tell the two apart.
     */
    public static final DirectMessageExcepFactor REMOVE_RECEIVER_SETTING_FAILURE = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 37, "remove user setting failure",
			"用户设置失败");
    public static final DirectMessageExcepFactor E_PRIVATE_CHAT_NOT_ALLOWED = new DirectMessageExcepFactor(HttpStatus.BAD_REQUEST, 38, "private chat is not allowed!",
			"不允许进行私密聊天!");

	/**
	 * Every constant passes the same fixed first argument, 3, to ExcepFactor, followed by its own
	 * status, code and two messages.
	 */
	public DirectMessageExcepFactor(HttpStatus httpStatus, int errorCodeV4, String errorMsg, String errorMsgCn) {
		super(3, httpStatus, errorCodeV4, errorMsg, errorMsgCn);
	}
}
