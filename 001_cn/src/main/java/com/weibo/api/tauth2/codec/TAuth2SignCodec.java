/*
 * Signs an auth param string with TAuth2Utils.encrypt, keyed by the secret token, using the given
 * signature method or the default one when it is null.
 */
package com.weibo.api.tauth2.codec;

import com.weibo.api.tauth2.domain.en.TAuth2SignatureMethod;
import com.weibo.api.tauth2.utils.TAuth2Constants;
import com.weibo.api.tauth2.utils.TAuth2Utils;

/**
 * 请求签名：以secret token为秘钥，对auth param做HMAC，结果Base64
 */
public class TAuth2SignCodec {

	/**
	 * @param method 签名算法，为null时使用默认的HmacSHA1
	 */
	public static String generate(String authParam, String secretToken, TAuth2SignatureMethod method) {
		if (method == null) {
			method = TAuth2Constants.DEFAULT_SIGNATURE_METHOD;
		}
		return TAuth2Utils.encrypt(authParam, secretToken, method.getSignatureName());
	}
}
