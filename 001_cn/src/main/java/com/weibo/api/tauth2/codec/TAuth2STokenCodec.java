/*
 * getTauth2SecretToken passes the same field string that TAuth2TokenCodec checksums to
 * TAuth2Utils.encrypt, with the seed as key and the token version's algorithm, and keeps a
 * fixed-length prefix.
 */
package com.weibo.api.tauth2.codec;

import com.weibo.api.tauth2.domain.TAuth2TokenParam;
import com.weibo.api.tauth2.utils.TAuth2Constants;
import com.weibo.api.tauth2.utils.TAuth2Utils;

/**
 * secret token：以本机的seed（设置auth.tauth2.seed）为秘钥，对token的各字段做HMAC（版本对应的算法）后取前
 * TOKEN_SECRET_LENGTH位。同一份token参数总得到同一个secret token，服务端不必存储；调用端拿它给请求签名
 */
public class TAuth2STokenCodec {

	/**
	 * Must be set before the first call; it is the only key, so changing it changes every derived
	 * secret token.
	 */
	private String seed;

	public String getTauth2SecretToken(TAuth2TokenParam param) {
		String mac = TAuth2Utils.encrypt(TAuth2TokenCodec.paramString(param), seed, param.getVersion().getAlgorithmName());
		// substring throws if the MAC is shorter than TOKEN_SECRET_LENGTH.
		return mac.substring(0, TAuth2Constants.TOKEN_SECRET_LENGTH);
	}

	public void setSeed(String seed) {
		this.seed = seed;
	}
}
