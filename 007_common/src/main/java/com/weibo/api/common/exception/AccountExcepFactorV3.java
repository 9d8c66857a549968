/*
 * Holds a fixed set of account error descriptors, each a shared constant that pairs an HTTP
 * status, a V3 error code, a V4 error code and English and Chinese messages. Every constant here
 * uses BAD_REQUEST, and their V4 codes run from 1 to 10 in declaration order. All of them go
 * through one constructor that forwards the values to ExcepFactor.
 */
package com.weibo.api.common.exception;

import com.weibo.api.ExcepFactor;
import com.weibo.api.HttpStatus;

public class AccountExcepFactorV3 extends ExcepFactor {

	public static final AccountExcepFactorV3 E_SINA_V3 = new AccountExcepFactorV3(
			HttpStatus.BAD_REQUEST, 40028, 1, "param is error", "参数错误 ");
	public static final AccountExcepFactorV3 E_WRONG_VERIFIER = new AccountExcepFactorV3(
			HttpStatus.BAD_REQUEST, 40029, 2, "Error: wrong verifier!",
			"错误:verifier错误!");
	public static final AccountExcepFactorV3 E_SCHOOLTYPE_YESR = new AccountExcepFactorV3(
			HttpStatus.BAD_REQUEST, 40080, 3, "Error: year format error!",
			"错误:year 格式错误");
	public static final AccountExcepFactorV3 E_LIST_PARAM_ERROR = new AccountExcepFactorV3(
			HttpStatus.BAD_REQUEST, 40001, 4,
			"Error: param error, see doc for more info.",
			"错误:参数错误，请参考API文档!");
	/**
	 * The messages match E_LIST_PARAM_ERROR word for word, so only the V3 code (40054 against
	 * 40001) and the V4 code tell these two apart.
	 */
	public static final AccountExcepFactorV3 E_PARAM_ERROR = new AccountExcepFactorV3(
			HttpStatus.BAD_REQUEST, 40054, 5,
			"Error: param error, see doc for more info.",
			"错误:参数错误，请参考API文档!");
	public static final AccountExcepFactorV3 E_USER_NOTEXIST = new AccountExcepFactorV3(
			HttpStatus.BAD_REQUEST, 40023, 6, "Error: User does not exists!",
			"错误:用户不存在!");
	public static final AccountExcepFactorV3 E_SCHOOL_NULL = new AccountExcepFactorV3(
			HttpStatus.BAD_REQUEST, 40079, 7, "Error: school is null!",
			"错误:学校代码是空值");
	public static final AccountExcepFactorV3 E_REG_USER_ERROR = new AccountExcepFactorV3(
			HttpStatus.BAD_REQUEST, 40040, 8, "Error: IP limit!",
			"错误:IP限制，不能请求该资源!");
	public static final AccountExcepFactorV3 E_NO_ID_ERROR = new AccountExcepFactorV3(
			HttpStatus.BAD_REQUEST, 40078, 9, "Error: id error!",
			"错误:id 不存在!");
    public static final AccountExcepFactorV3 E_INPUT_DOMAIN = new AccountExcepFactorV3(
            HttpStatus.BAD_REQUEST, 40043, 10, "Error: DOMAIN  parameter is ERROR!",
            "错误:domain参数错误!");

	/**
	 * Being protected, new factors can only come from this class or its subclasses; elsewhere the
	 * constants above are the way to get one.
	 */
	protected AccountExcepFactorV3(HttpStatus httpStatus, int errorCodeV3,
			int errorCodeV4, String errorMsg, String errorMsgCn) {
		// The leading 4 is the same for every factor of this class, while the other five values
		// come straight from the caller.
		super(4, httpStatus, errorCodeV3, errorCodeV4, errorMsg, errorMsgCn);
	}
}
