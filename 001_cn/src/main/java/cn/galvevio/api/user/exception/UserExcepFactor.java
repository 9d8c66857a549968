/*
 * Declares the user-module errors as static constants, numbered 1 to 20, each with HTTP 400 and
 * English and Chinese text. Callers pass a constant into UserException to throw it. The protected
 * constructor gives every constant the same leading value 4, and a small main prints one constant.
 */
package cn.galvevio.api.user.exception;

import com.weibo.api.ExcepFactor;
import com.weibo.api.HttpStatus;

public class UserExcepFactor extends ExcepFactor {

    private static final long serialVersionUID = 6377090111938992690L;

    /**
     * This public no-argument constructor skips the protected one, so such an instance gets
     * neither the leading value 4 nor a code or messages from this class.
     */
    public UserExcepFactor() {
    }
    
    /**
     * The constants are created in source order when the class initializes. Their numbers run from
     * 1 to 20 without gaps, so a new constant should take 21.
     */
    public static final UserExcepFactor E_DOMAIN_NOTEXIST = new UserExcepFactor(HttpStatus.BAD_REQUEST, 1,
            "domain not exist!", "域名不存在");
    
    public static final UserExcepFactor E_WRONG_VERIFIER = new UserExcepFactor(HttpStatus.BAD_REQUEST, 2,
            "wrong verifier!", "verifier错误!");
    
    public static final UserExcepFactor E_UID_EXIST_IN_FILTERED_LIST = new UserExcepFactor(HttpStatus.BAD_REQUEST, 3,
            "uid exists in filtered list!", "屏蔽用户列表中存在此uid");
    
    public static final UserExcepFactor E_UID_NOTEXIST_IN_FILTERED_LIST = new UserExcepFactor(HttpStatus.BAD_REQUEST, 4,
            "uid doesn't exist in filtered list!", "屏蔽用户列表中不存在此uid");
    
    public static final UserExcepFactor E_NOT_FRIEND = new UserExcepFactor(HttpStatus.BAD_REQUEST, 5,
            "the user is not the current user's friend", "uid对应用户不是登录用户的好友");
    
    public static final UserExcepFactor E_FILTERED_OVER_THE_BOUND = new UserExcepFactor(HttpStatus.BAD_REQUEST, 6,
            "the amount of filtered user is beyond the limit", "屏蔽用户个数超出上限");
    
    public static final UserExcepFactor E_NO_PROPER_UID = new UserExcepFactor(HttpStatus.BAD_REQUEST, 7,
            "there is no proper uid to process", "没有合适的uid");
    
    public static final UserExcepFactor E_PROCESS_USER_OF_FEEDFILTER = new UserExcepFactor(HttpStatus.BAD_REQUEST, 8,
            "process user of feed filter failure", "从feed屏蔽列表中，处理用户失败");
    
    public static final UserExcepFactor E_DUPLICATED_NICK = new UserExcepFactor(HttpStatus.BAD_REQUEST, 9,
            "duplicated user nick exists!", "存在重复的用户昵称");
    
    public static final UserExcepFactor E_DUPLICATED_DOMAIN = new UserExcepFactor(HttpStatus.BAD_REQUEST, 10,
            "duplicated user domain exists!", "存在重复的用户域名");
    
    public static final UserExcepFactor E_DUPLICATED_WEIHAO = new UserExcepFactor(HttpStatus.BAD_REQUEST, 11,
            "duplicated user weihao exists!", "存在重复的用户微号");
    
    /**
     * The limit of 10 appears only in the message text; no count is checked in this class.
     */
    public static final UserExcepFactor E_USER_TAG_NUM_LIMIT = new UserExcepFactor(HttpStatus.BAD_REQUEST, 12,
            "every user can only create 10 tags!", "每个用户最多只能创建10个标签");
    
    public static final UserExcepFactor E_PROTECT_NICK_LIMIT = new UserExcepFactor(HttpStatus.BAD_REQUEST, 13,
    		"this nick is in protect_nick list!", "此昵称为受保护昵称");
    
    public static final UserExcepFactor E_NICK_INVALID_LIMIT = new UserExcepFactor(HttpStatus.BAD_REQUEST, 14,
    		"this nick is invalid!", "此昵称不合法");
    
    public static final UserExcepFactor E_ADMIN_FORBIDDEN_MODIFY = new UserExcepFactor(HttpStatus.BAD_REQUEST, 15,
    		"admin forbidden modify!", "管理后台禁止此用户修改信息");
    
    public static final UserExcepFactor E_PERMISSION_DENIED = new UserExcepFactor(HttpStatus.BAD_REQUEST, 16,
    		"permission denied", "当前用户无权进行此项操作");
    
    /**
     * Like E_USER_TAG_NUM_LIMIT, the limit of 10 appears only in the text. Ability tags have their
     * own number, 17.
     */
    public static final UserExcepFactor E_USER_ABILITY_TAG_NUM_LIMIT = new UserExcepFactor(HttpStatus.BAD_REQUEST, 17,
    		"every user can only create 10 ability tags!", "每个用户最多只能创建10个能力标签");
    
    /**
     * The limit of 2 appears only in the message; enforcing it happens wherever this constant is
     * thrown.
     */
    public static final UserExcepFactor E_USER_DIANPING_NUM_LIMIT = new UserExcepFactor(HttpStatus.BAD_REQUEST, 18,
    		"every user can only create 2 dianping's type!", "每个用户最多只能创建2个点评团类型");
    
    public static final UserExcepFactor E_NICK_LOCKED = new UserExcepFactor(HttpStatus.BAD_REQUEST, 19,
    		"this nick has been locked", "此昵称已经被锁定。");
    
    public static final UserExcepFactor E_USER_BADGE_NOT_USE = new UserExcepFactor(HttpStatus.BAD_REQUEST, 20,
    		"user don't use this badge!", "用户未使用此徽章");

    protected UserExcepFactor(final HttpStatus httpStatusCode, final int errorCodeV4,
            final String errorMsg, final String errorMsgCn) {
        // The leading value 4 is fixed for every user error and differs from the 12 used by
        // ObjectUserExcepFactor.
        super(4, httpStatusCode, errorCodeV4, errorMsg, errorMsgCn);
    }

	public static void main(String[] args) {
		// Prints the constant through its toString, which ExcepFactor provides.
		System.out.println(UserExcepFactor.E_NICK_LOCKED);
	}
}
