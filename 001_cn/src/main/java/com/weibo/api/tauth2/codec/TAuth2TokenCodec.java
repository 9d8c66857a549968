/*
 * getTAuth2Token joins the fields from paramString, appends the checksum from generateCheckSum,
 * and Base64-encodes the result. decode reverses this, splitting on SP into exactly nine fields
 * and rebuilding the parameters and the checksum. paramString fixes the field order, so it and
 * decode must change together; TAuth2STokenCodec also builds on paramString.
 */
package com.weibo.api.tauth2.codec;

import com.weibo.api.tauth2.domain.TAuth2Token;
import com.weibo.api.tauth2.domain.TAuth2TokenParam;
import com.weibo.api.tauth2.domain.en.TAuth2ApiLevel;
import com.weibo.api.tauth2.domain.en.TAuth2TokenVersion;
import com.weibo.api.tauth2.utils.TAuth2Constants;
import com.weibo.api.tauth2.utils.TAuth2Utils;

/**
 * TAuth2 token的编码：Base64(版本|appkey|uid|过期时间|ip列表|apiLevel|允许替换appkey|允许替换uid|校验和)，
 * ip列表以逗号分隔；校验和是以secret token为秘钥对前面各字段做HMAC（版本对应的算法）后取前
 * TAUTH2_TOKEN_CHECKSUM位，没有secret token就改不了token里的字段
 */
public class TAuth2TokenCodec {

	private static final int FIELD_COUNT = 9;

	public String getTAuth2Token(TAuth2TokenParam param, String secretToken) {
		String checkSum = generateCheckSum(param, secretToken);
		return TAuth2Utils.encodeBase64(paramString(param) + TAuth2Constants.SP + checkSum);
	}

	/**
	 * @throws IllegalArgumentException 字段数不对
	 * @throws NumberFormatException 数字字段不合法
	 */
	public TAuth2Token decode(String tokenString) {
		// Limit -1 keeps trailing empty strings, so an empty last field still counts toward the
		// nine.
		String[] fields = TAuth2Utils.decodeBase64(tokenString).split(TAuth2Constants.SP_REGEX, -1);
		if (fields.length != FIELD_COUNT) {
			throw new IllegalArgumentException("tauth2 token fields: " + fields.length);
		}
		TAuth2TokenParam param = new TAuth2TokenParam();
		// Numeric fields go through parseInt and parseLong, which throw NumberFormatException on
		// bad text.
		param.setVersion(TAuth2TokenVersion.fromNumber(Integer.parseInt(fields[0])));
		param.setAppkey(fields[1]);
		param.setUid(Long.parseLong(fields[2]));
		param.setExpiresTime(Long.parseLong(fields[3]));
		// Also limit -1: an empty ip field yields an array holding one empty string.
		param.setIps(fields[4].split(TAuth2Constants.COMMA, -1));
		param.setApiLevel(TAuth2ApiLevel.getTAuth2ApiLevel(Integer.parseInt(fields[5])));
		// Only "1" reads as true; anything else, "true" included, is false, matching the 1 or 0
		// that paramString writes.
		param.setAllowReplaceAppkey("1".equals(fields[6]));
		param.setAllowReplaceUid("1".equals(fields[7]));

		TAuth2Token token = new TAuth2Token();
		token.setParam(param);
		// The checksum is kept as read and is not recomputed here.
		token.setCheckSum(fields[8]);
		return token;
	}

	public static String generateCheckSum(TAuth2TokenParam param, String secretToken) {
		String mac = TAuth2Utils.encrypt(paramString(param), secretToken, param.getVersion().getAlgorithmName());
		// Keeps the first TAUTH2_TOKEN_CHECKSUM characters; substring throws if the MAC is
		// shorter.
		return mac.substring(0, TAuth2Constants.TAUTH2_TOKEN_CHECKSUM);
	}

	/**
	 * token中除校验和外的字段，以SP连接；secret token也由它算出
	 */
	static String paramString(TAuth2TokenParam param) {
		// Eight fields joined by SP with no trailing separator; getTAuth2Token adds SP and the
		// checksum.
		StringBuilder sb = new StringBuilder();
		sb.append(param.getVersion().getValue()).append(TAuth2Constants.SP);
		sb.append(param.getAppkey()).append(TAuth2Constants.SP);
		sb.append(param.getUid()).append(TAuth2Constants.SP);
		sb.append(param.getExpiresTime()).append(TAuth2Constants.SP);
		sb.append(param.getIpString()).append(TAuth2Constants.SP);
		sb.append(param.getApiLevel().getValue()).append(TAuth2Constants.SP);
		sb.append(param.isAllowReplaceAppkey() ? 1 : 0).append(TAuth2Constants.SP);
		sb.append(param.isAllowReplaceUid() ? 1 : 0);
		return sb.toString();
	}
}
