package com.weibo.api.common.exception;

import com.weibo.api.ExcepFactor;
import com.weibo.api.HttpStatus;

/**
 *
 * Account 模块错误码总控
 *
 */
public class AccountExcepFactor extends ExcepFactor {

    // place your error code here
    //BEGIN ERROR CODE 00001 - 00100

    /**
     * 参数domain错误
     */
    public final static AccountExcepFactor E_INPUT_DOMAIN=new AccountExcepFactor(HttpStatus.BAD_REQUEST,1,"DOMAIN  parameter is ERROR!","domain参数错误!");
    /**
     * 获取验证码失败，手机已绑定
     */
    public final static AccountExcepFactor E_PHONE_HAS_USED=new AccountExcepFactor(HttpStatus.BAD_REQUEST,2,"The phone number has been used.","该手机号已经被使用.");
    /**
     *该用户已经绑定手机
     */
    public final static AccountExcepFactor E_ACCOUNT_HAS_BIND_PHONE=new AccountExcepFactor(HttpStatus.BAD_REQUEST,3,"The account has bean bind phone.","该用户已经绑定手机.");
    /**
     *verifier 错误
     */
    public final static AccountExcepFactor E_WRONG_VERIFIER=new AccountExcepFactor(HttpStatus.BAD_REQUEST,4,"wrong verifier!","verifier错误!");
    //手机在限制时间绑定了过多账号
    public final static AccountExcepFactor E_PHONE_BIND_TOO_MANY=new AccountExcepFactor(HttpStatus.BAD_REQUEST,5,"the phone number bind too many account. please call 400 555 0100.","你的手机号近期频繁绑定过多个帐号，如果想要继续绑定此帐号，请拨打客服电话400 555 0100申请绑定");
    //nick 非法
    public final static AccountExcepFactor E_SCREEN_NAME_ILLEGAL=new AccountExcepFactor(HttpStatus.BAD_REQUEST,6,"screen_name illegal.","昵称非法.");
    //desc 非法
    public final static AccountExcepFactor E_DESCRIPTION_ILLEGAL=new AccountExcepFactor(HttpStatus.BAD_REQUEST,7,"description illegal.","描述非法.");
    //原始密码错误
    public final static AccountExcepFactor E_OLDPWD_ERROR=new AccountExcepFactor(HttpStatus.BAD_REQUEST,8,"old password error.","原始密码错误.");
    //新密码错误
    public final static AccountExcepFactor E_NEWPWD_ERROR=new AccountExcepFactor(HttpStatus.BAD_REQUEST,9,"new password error.","新密码错误.");
    //用户没有经过手机认证
    public final static AccountExcepFactor E_ACCOUNT_HAS_NOT_BIND_MOBILE=new AccountExcepFactor(HttpStatus.BAD_REQUEST,10,"the account has not been bind mobile","此用户暂时没有绑定手机");
    //user教育信息过多
    public final static AccountExcepFactor E_USER_SCHOOL_TOO_MUCH=new AccountExcepFactor(HttpStatus.BAD_REQUEST,11,"user school info too much","教育信息过多");
    //学校不存在
    public final static AccountExcepFactor E_SCHOOL_NOT_EXIST=new AccountExcepFactor(HttpStatus.BAD_REQUEST,12,"school is not exist","学校不存在");
    //edu不存在
    public final static AccountExcepFactor E_USER_SCHOOL_NOT_EXIST=new AccountExcepFactor(HttpStatus.BAD_REQUEST,13,"edu is not exist","教育信息不存在");
    //没有用户有教育信息
    public final static AccountExcepFactor E_NO_USER_HAS_EDU=new AccountExcepFactor(HttpStatus.BAD_REQUEST,14,"no user has education","没有用户有教育信息");
    //career不存在
    public final static AccountExcepFactor E_CAREER_NOT_EXIST=new AccountExcepFactor(HttpStatus.BAD_REQUEST,15,"career is not exist","职业信息不存在");
    //没有用户有职业信息
    public final static AccountExcepFactor E_NO_USER_HAS_CAREER=new AccountExcepFactor(HttpStatus.BAD_REQUEST,16,"no user has career","没有用户有职业信息");
    //此用户没有qq信息
    public final static AccountExcepFactor E_ACCOUNT_HAS_NO_QQ=new AccountExcepFactor(HttpStatus.BAD_REQUEST,17,"the account has no qq info","此用户没有qq信息");
    //学校已经存在,添加失败
    public final static AccountExcepFactor E_ACCOUNT_SCHOOL_EXIST=new AccountExcepFactor(HttpStatus.BAD_REQUEST,18,"the school is exist","学校已存在");
    //没有符合的uid
    public final static AccountExcepFactor E_NO_UID_IS_EXIST=new AccountExcepFactor(HttpStatus.BAD_REQUEST,19,"no uid is exist","没有合法的uid");
    //此用户没有微号信息
    public final static AccountExcepFactor E_ACCOUNT_HAS_NO_WEIHAO=new AccountExcepFactor(HttpStatus.BAD_REQUEST,20,"the account has no weihao info","此用户没有微号信息");
    //微号已经存在
    public final static AccountExcepFactor E_WEIHAO_IS_EXIST=new AccountExcepFactor(HttpStatus.BAD_REQUEST,21,"the weihao is exist","此微号已经存在");
    //用户手机绑定状态为待绑定
    public final static AccountExcepFactor E_ACCOUNT_MOBILE_WAIT_BIND=new AccountExcepFactor(HttpStatus.BAD_REQUEST,22,"the status of the account's mobile is waiting to be bound","用户手机绑定状态为待绑定");
    //用户未绑定手机
    public final static AccountExcepFactor E_ACCOUNT_NO_BIND_MOBILE=new AccountExcepFactor(HttpStatus.BAD_REQUEST,23,"the account has not bound mobile","用户未绑定手机");
    /*
    * 注册模块错误提示
    */
    //错误的email地址
    public final static AccountExcepFactor E_REG_ERR_EMAIL=new AccountExcepFactor(HttpStatus.BAD_REQUEST, 24, "invalid email address", "邮箱错误");
    //注册邮箱禁止使用新浪邮箱
    public final static AccountExcepFactor E_REG_SINA_EMAIL=new AccountExcepFactor(HttpStatus.BAD_REQUEST, 25, "sina email address is not acceptable", "注册邮箱禁止使用新浪邮箱");
    //nick已存在或非法（昵称只能支持中英文、数字、下划线或减号;昵称禁止为全数字）
    public final static AccountExcepFactor E_REG_EXIST_OR_ILLEGAL_NICK=new AccountExcepFactor(HttpStatus.BAD_REQUEST,28,"nick is exist or nick is illegal" +
            "(the character of nick should be Chinese, English, number, underscore or minus;the nick should not only be consist of number)",
            "昵称已存在或非法(昵称只能支持中英文、数字、下划线或减号;昵称禁止为全数字)");
    //密码长度不足6位或超过16位
    public final static AccountExcepFactor E_REG_ERR_PWD_LEN=new AccountExcepFactor(HttpStatus.BAD_REQUEST, 29, "password should range from 6 to 16 characters", "密码长度应为6到16位");
    //密码只允许包含字母数字以及键盘半角字符
    public final static AccountExcepFactor E_REG_INVALID_PWD=new AccountExcepFactor(HttpStatus.BAD_REQUEST, 30, "the character of pwd should be letter or number or half-width character", "密码只允许字母，数字，键盘半角字符");
    //发送激活邮件失败
    public final static AccountExcepFactor E_REG_SEND_MAIL_FAILURE=new AccountExcepFactor(HttpStatus.BAD_REQUEST, 31, "failed to send activation email", "发送激活邮件失败");
    //注册邮箱已被占用
    public final static AccountExcepFactor E_REG_EMAIL_EXIST=new AccountExcepFactor(HttpStatus.BAD_REQUEST, 32, "email address is already verified for another account", "注册邮箱已被占用");
    //注册后激活失败
    public final static AccountExcepFactor E_REG_ACTIVATE_FAILURE=new AccountExcepFactor(HttpStatus.BAD_REQUEST, 33, "activate failure", "注册后激活失败");
    //更改用户type失败
    public final static AccountExcepFactor E_MODIFY_USER_TYPE_FAILURE=new AccountExcepFactor(HttpStatus.BAD_REQUEST, 34, "modify user's type failure", "更改用户type失败");
    //nick不符合长度范围（4到30个字母）
    public final static AccountExcepFactor E_REG_NICK_LENGHT=new AccountExcepFactor(HttpStatus.BAD_REQUEST, 35, "nick should range from 4 to 30 characters", "昵称长度应为4到30位");
    //错误的gender
    public final static AccountExcepFactor E_REG_ERR_GENDER=new AccountExcepFactor(HttpStatus.BAD_REQUEST, 36, "gender should range from m to f", "gender参数可选值，m表示男性,f 表示女性");
    //错误的ip
    public final static AccountExcepFactor E_REG_ERR_IP=new AccountExcepFactor(HttpStatus.BAD_REQUEST, 37, "param ip invalid", "参数ip无效");

    //错误的key
    public final static AccountExcepFactor E_ERR_KEY = new AccountExcepFactor(HttpStatus.BAD_REQUEST, 38, "param key invalid", "参数key不是有效的无线号段");
    //关键字禁止
    public final static AccountExcepFactor E_TEXT_LIMIT = new AccountExcepFactor(HttpStatus.BAD_REQUEST, 39, "content is illegal!", "关键字禁止");
    //此用户不是会员
    public final static AccountExcepFactor E_NOT_MEMBER = new AccountExcepFactor(HttpStatus.BAD_REQUEST, 40, "the user is not an invalid member!", "此用户不是会员用户");
    //block words有重复的
    public final static AccountExcepFactor E_DUP_BLOCK_WORDS = new AccountExcepFactor(HttpStatus.BAD_REQUEST, 41, "block_words exists duplicate blockword", "有重复的屏蔽词");
    //block words个数达到当前会员类型上限
    public final static AccountExcepFactor E_BLOCK_WORDS_NUM_LIMIT = new AccountExcepFactor(HttpStatus.BAD_REQUEST, 42, "the number of block words reaches its limit!", "屏蔽词个数达到当前会员类型上限");

    //查询收货地址失败
    public final static AccountExcepFactor E_QUERY_DELIVER_ADDRESS_FAILED = new AccountExcepFactor(HttpStatus.BAD_REQUEST, 43, "query deliver address failed!", "查询收货地址失败");

    //更新收货地址失败
    public final static AccountExcepFactor E_UPDATE_DELIVER_ADDRESS_FAILED = new AccountExcepFactor(HttpStatus.BAD_REQUEST, 44, "update deliver address failed!", "更新收货地址失败");

    //新增收货地址失败
    public final static AccountExcepFactor E_ADD_DELIVER_ADDRESS_FAILED = new AccountExcepFactor(HttpStatus.BAD_REQUEST, 45, "add deliver address failed!", "新增收货地址失败");

    //管理后台禁止此用户修改信息
    public final static AccountExcepFactor E_ADMIN_FORBIDDEN_MODIFY = new AccountExcepFactor(HttpStatus.BAD_REQUEST, 46, "admin forbidden modify!", "管理后台禁止此用户修改信息");

    //删除收货地址失败
    public final static AccountExcepFactor E_DEL_DELIVER_ADDRESS_FAILED = new AccountExcepFactor(HttpStatus.BAD_REQUEST, 47, "delete deliver address failed!", "删除收货地址失败");

    //注册失败
    public final static AccountExcepFactor E_REG_FAILURE=new AccountExcepFactor(HttpStatus.BAD_REQUEST, 48, "registration failed", "注册失败");

    //没有权限设置cardid
    public final static AccountExcepFactor E_SET_CARDID_ERROR = new AccountExcepFactor(HttpStatus.BAD_REQUEST, 49, "do not have privilege to set cardid", "没有权限设置cardid");

    //没有权限设置avatargj_id值
    public final static AccountExcepFactor E_SET_AVATARGJ_ID_ERROR = new AccountExcepFactor(HttpStatus.BAD_REQUEST, 50, "do not have privilege to set avatargj_id", "没有权限设置avatargj_id");


    //END ERROR CODE 00001 - 00100

    protected AccountExcepFactor(HttpStatus httpStatus, int errorCodeV4, String errorMsg, String errorMsgCn) {
        // 11 is the module code of account
        super(11, httpStatus, errorCodeV4, errorMsg, errorMsgCn);
    }
}
