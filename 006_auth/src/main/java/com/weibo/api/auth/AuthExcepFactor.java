/*
 * Catalogue of the auth module's error descriptors, each a public static final instance that pairs
 * an HTTP status with a v3 code, a v4 code and English and Chinese messages. Code hands them to
 * exceptions, as AuthType's MANAGE check does with E_USER_AUTHFAIL and AuthException. The OAUTH_
 * entries all answer 401 with v3 codes 40101 to 40115. The OAUTH2_ entries all carry v3 code 0 and
 * use the OAuth 2.0 error strings such as invalid_grant as their English message, so they are told
 * apart only by v4 code.
 */
package com.weibo.api.auth;

import com.weibo.api.ExcepFactor;
import com.weibo.api.HttpStatus;

/**
 * The v4 codes run 1 to 42 with no repeats, but not in declaration order: API_TIGHTEN_UP takes 35
 * and the later E_ACCOUNT_STATE_ABNORMAL takes 34. A new constant should therefore take the next
 * unused number, 43, and not the count of entries. The v3 code is 0 for many entries, so it cannot
 * identify a constant. OAUTH_TOKEN_REVOKED and OAUTH_TOKEN_REJECTED share the Chinese text
 * "Token不合法!" and differ only in their codes. E_AUTH_TYPE_FORBIDDEN's English message holds a %s
 * placeholder that its Chinese message lacks.
 */
public class AuthExcepFactor extends ExcepFactor {

	/**
	 * Fixed serial id, so serialized descriptors stay readable while the class's fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = 1575581509148884516L;

	/**
	 * 用户验证失败 <br>
	 */
	public static final AuthExcepFactor E_USER_AUTHFAIL = new AuthExcepFactor(
			HttpStatus.FORBIDDEN, 40302, 1, "auth faild!", "认证失败");

	/**
	 * 授权失败
	 */
	public static final AuthExcepFactor E_AUTH_PASSWORD_ERROR = new AuthExcepFactor(
			HttpStatus.UNAUTHORIZED, 40309, 2,
			"username or password error!", "用户名或密码不正确");

	/**
	 * 用户名密码验证，访问次数超过限制
	 */
	public static final AuthExcepFactor E_USER_PWD_TRYLIMIT = new AuthExcepFactor(
			HttpStatus.FORBIDDEN, 40306, 3,
			"Username and pwd auth out of rate limit!", "用户名密码认证超过请求限制!");

	/**
	 * oAuth版本号错误
	 */
	public static final AuthExcepFactor OAUTH_VERSION_REJECTED = new AuthExcepFactor(
			HttpStatus.UNAUTHORIZED, 40101, 4, "version_rejected!", "版本号错误!");

	/**
	 * Oauth 缺少必要参数
	 */
	public static final AuthExcepFactor OAUTH_PERAMETER_ABSENT = new AuthExcepFactor(
			HttpStatus.UNAUTHORIZED, 40102, 5, "parameter_absent!", "缺少必要的参数!");

	/**
	 * OAuth 参数被拒绝
	 */
	public static final AuthExcepFactor OAUTH_PARAMETER_REJECTED = new AuthExcepFactor(
			HttpStatus.UNAUTHORIZED, 40103, 6, "parameter_rejected!", "Oauth参数被拒绝!");

	/**
	 * 时间戳不正确
	 */
	public static final AuthExcepFactor OAUTH_TIMESTAMP_REFUSED = new AuthExcepFactor(
			HttpStatus.UNAUTHORIZED, 40104, 7, "timestamp_refused!", "时间戳不正确!");

	/**
	 * nonce已被使用
	 */
	public static final AuthExcepFactor OAUTH_NONCE_USED = new AuthExcepFactor(
			HttpStatus.UNAUTHORIZED, 40105, 8, "nonce_used!", "nonce参数已经被使用!");

	/**
	 * 签名方法不支持<br>
	 */
	public static final AuthExcepFactor OAUTH_SIGNATURE_METHOD_REJECTED = new AuthExcepFactor(
			HttpStatus.UNAUTHORIZED, 40106, 9, "signature_method_rejected!",
			"签名算法不支持!");

	/**
	 * 签名值不合法
	 */
	public static final AuthExcepFactor OAUTH_SIGNATURE_INVALID = new AuthExcepFactor(
			HttpStatus.UNAUTHORIZED, 40107, 10, "signature_invalid!",
			"签名值不合法!");

	/**
	 * consumer_key不存在
	 */
	public static final AuthExcepFactor OAUTH_CONSUMER_KEY_UNKNOWN = new AuthExcepFactor(
			HttpStatus.UNAUTHORIZED, 40108, 11, "consumer_key_unknown!", "consumer_key不存在!");

	/**
	 * consumer_key不合法
	 */
	public static final AuthExcepFactor OAUTH_CONSUMER_KEY_REFUSED = new AuthExcepFactor(
			HttpStatus.UNAUTHORIZED, 40109, 12, "consumer_key_refused!", "consumer_key不合法!");
	
	/**
	 * consumer_key 缺失
	 */
	public static final AuthExcepFactor OAUTH_CONSUMER_KEY_MISS = new AuthExcepFactor(
			HttpStatus.UNAUTHORIZED, 40115, 13, "miss consumer key!", "consumer_key缺失!");

	/**
	 * Token已经被使用
	 */
	public static final AuthExcepFactor OAUTH_TOKEN_USED = new AuthExcepFactor(
			HttpStatus.UNAUTHORIZED, 40110, 14, "token_used!", "Token已经被使用!");

	/**
	 * Token已经过期
	 */
	public static final AuthExcepFactor OAUTH_TOKEN_EXPIRED = new AuthExcepFactor(
			HttpStatus.UNAUTHORIZED, 40111, 15, "token_expired!", "Token已经过期!");

	/**
	 * Token不合法
	 */
	public static final AuthExcepFactor OAUTH_TOKEN_REVOKED = new AuthExcepFactor(
			HttpStatus.UNAUTHORIZED, 40112, 16, "token_revoked!", "Token不合法!");

	/**
	 * Token不合法
	 */
	public static final AuthExcepFactor OAUTH_TOKEN_REJECTED = new AuthExcepFactor(
			HttpStatus.UNAUTHORIZED, 40113, 17, "token_rejected!", "Token不合法!");

	/**
	 * Pin码认证失败
	 */
	public static final AuthExcepFactor OAUTH_VERIFIER_FAIL = new AuthExcepFactor(
			HttpStatus.UNAUTHORIZED, 40114, 18, "verifier_fail!", "Pin码认证失败!");

	/**
	 * 授权关系被解除
	 */
	public static final AuthExcepFactor E_ACCESSOR_REVOKED = new AuthExcepFactor(
			HttpStatus.BAD_REQUEST, 40072, 19, "access_token_revoked", "授权关系已经被解除");

	/**
	 * 不支持的协议
	 */
	public static final AuthExcepFactor OAUTH_PROTOCL_ERROR = new AuthExcepFactor(
			HttpStatus.UNAUTHORIZED, 40310, 20, "unsupport_protocol", "不支持的协议");
	
	/**
	 * 未审核应用使用超过限制
	 */
	public static final AuthExcepFactor E_APP_UNAUDITED_OUTOFLIMIT = new AuthExcepFactor(
			HttpStatus.FORBIDDEN, 40358, 21,
			"applications over the unaudited use restrictions!", "未审核的应用使用人数超过限制！");
	
	
	/**
	 * 重定向地址不匹配
	 */
	public static final AuthExcepFactor OAUTH2_REDIRECT_URL_MISS_MATCH = new AuthExcepFactor(
			HttpStatus.BAD_REQUEST, 0, 22,
			"redirect_uri_mismatch", "重定向地址不匹配");
	
	/**
	 * 请求不合法
	 */
	public static final AuthExcepFactor OAUTH2_INVALID_REQUEST = new AuthExcepFactor(
			HttpStatus.BAD_REQUEST, 0, 23,
			"invalid_request", "请求不合法");
	
	/**
	 * client_id或client_secret参数无效
	 */
	public static final AuthExcepFactor OAUTH2_INVALID_CLIENT = new AuthExcepFactor(
			HttpStatus.UNAUTHORIZED, 0, 24,
			"invalid_client", "client_id或client_secret参数无效");
	
	/**
	 * 提供的Access Grant是无效的、过期的或已撤销的
	 */
	public static final AuthExcepFactor OAUTH2_INVALID_GRANT = new AuthExcepFactor(
			HttpStatus.BAD_REQUEST, 0, 25,
			"invalid_grant", "提供的Access Grant是无效的、过期的或已撤销的");
	
	/**
	 * 客户端没有权限
	 */
	public static final AuthExcepFactor OAUTH2_UNAUTHORIZED_CLIENT = new AuthExcepFactor(
			HttpStatus.BAD_REQUEST, 0, 26,
			"unauthorized_client", " 客户端没有权限");
	
	/**
	 * token过期
	 */
	public static final AuthExcepFactor OAUTH2_EXPIRED_TOKEN = new AuthExcepFactor(
			HttpStatus.BAD_REQUEST, 0, 27,
			"expired_token", "token过期");
	
	/**
	 * 不支持的 GrantType.
	 */
	public static final AuthExcepFactor OAUTH2_UNSUPPORTED_GRANT_TYPE = new AuthExcepFactor(
			HttpStatus.BAD_REQUEST, 0, 28,
			"unsupported_grant_type", "不支持的 GrantType.");
	
	/**
	 * 不支持的  ResponseType.
	 */
	public static final AuthExcepFactor OAUTH2_UNSUPPORTED_RESPONSE_TYPE = new AuthExcepFactor(
			HttpStatus.BAD_REQUEST, 0, 29,
			"unsupported_response_type", "不支持的 ResponseType.");
	
	/**
	 * 用户或授权服务器拒绝授予数据访问权限.
	 */
	public static final AuthExcepFactor OAUTH2_ACCESS_DENIED = new AuthExcepFactor(
			HttpStatus.FORBIDDEN, 0, 30,
			"access_denied", "用户或授权服务器拒绝授予数据访问权限.");
	
	/**
	 * 服务暂时无法访问.
	 */
	public static final AuthExcepFactor OAUTH2_TEMPORARILY_UNAVAILABLE = new AuthExcepFactor(
			HttpStatus.SERVICE_UNAVAILABLE, 0, 31,
			"temporarily_unavailable", "服务暂时无法访问.");
	
	/**
	 * access_token 无效
	 */
	public static final AuthExcepFactor OAUTH2_INVALID_ACCESS_TOKEN = new AuthExcepFactor(
			HttpStatus.FORBIDDEN, 0, 32,
			"invalid_access_token", "access_token 无效");

	/**
	 * 禁止使用此认证方式
	 */
	public static final AuthExcepFactor E_AUTH_TYPE_FORBIDDEN = new AuthExcepFactor(
			HttpStatus.FORBIDDEN, 40320, 33,
			"forbid use this authentication type: %s ", "禁止使用此认证方式");
	
	/**
	 * 请求用户必须是当前登录用户
	 */
	public static final AuthExcepFactor API_TIGHTEN_UP = new AuthExcepFactor(
			HttpStatus.OK, 0, 35,
			"request uid's value must be the current user", "请求用户必须是当前登录用户");
	
	
	/**
	 * 账号状态不正常
	 */
	public static final AuthExcepFactor E_ACCOUNT_STATE_ABNORMAL = new AuthExcepFactor(
			HttpStatus.FORBIDDEN, 40321, 34,
			"account state abnormal", "帐号状态不正常");
	
	/**
	 * 应用禁止请求外部接口
	 */
	public static final AuthExcepFactor EXTER_FORBIT_APPKEY = new AuthExcepFactor(
			HttpStatus.FORBIDDEN, 0, 36,
			"forbit_exter_api", "应用禁止请求外部接口");
	
	/**
	 * 应用权限不足
	 */
	public static final AuthExcepFactor FORBID_RESPONSE_TOKEN = new AuthExcepFactor(
			HttpStatus.FORBIDDEN, 0, 37,
			"appkey permission denied", "应用权限不足");
	
	/**
	 * SSO签名错误
	 */
	public static final AuthExcepFactor PACKAGE_OR_SIGN_ERROR = new AuthExcepFactor(
			HttpStatus.FORBIDDEN, 0, 38,
			"sso package or sign error", "sso 认证包名签名错误");
	
	/**
	 * 用户授权错误
	 */
	public static final AuthExcepFactor FORBID_RESPONSE_USER = new AuthExcepFactor(
			HttpStatus.FORBIDDEN, 0, 39,
			"user permission denied", "用户权限不足");
	
	/**
	 * 用户授权错误
	 */
	public static final AuthExcepFactor FORBID_RESPONSE_APPKEY = new AuthExcepFactor(
			HttpStatus.FORBIDDEN, 0, 40,
			"This appkey is forbidden by current user. Please try another application", "当前用户对该应用的权限不足");
	
	/**
	 * 当前用户没有授权应用私信粉丝服务接口的权限
	 */
	public static final AuthExcepFactor MESSAGE_AUTH_DENIED = new AuthExcepFactor(
			HttpStatus.FORBIDDEN, 0, 41,
			"The user is not authed fans service", "当前用户没有授权粉丝服务给应用");
	
	/**
	 * 当前用户已经授权应用私信粉丝服务接口，不能重复授权
	 */
	public static final AuthExcepFactor MESSAGE_AUTH_ALREADY = new AuthExcepFactor(
			HttpStatus.FORBIDDEN, 0, 42,
			"This user has already authed fans service to other appkey", "当前用户已经授权粉丝服务给其他应用");

	/**
	 *
	 * @param httpStatus http请求码
	 * @param errorCodeV3 开放平台 v3版错误码
	 * @param errorCodeV4 开放平台 v4版错误码
	 * @param errorMsg 错误消息，英文
	 * @param errorMsgCn 错误消息，中文
	 */
	public AuthExcepFactor(HttpStatus httpStatus, int errorCodeV3,
                           int errorCodeV4, String errorMsg, String errorMsgCn) {
		// Every constant in this class is built here, so all of them pass the same fixed 13 as the
		// first argument to ExcepFactor. The other four values go through in order; for example,
		// E_USER_AUTHFAIL passes FORBIDDEN, 40302, 1, "auth faild!" and "认证失败".
		super(13, httpStatus, errorCodeV3, errorCodeV4, errorMsg,
				errorMsgCn);
	}

}
