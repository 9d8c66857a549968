/*
 * Parses an authorization header into a TAuth2Message. A leading scheme word is dropped, the rest
 * is split on commas, and each name="value" piece is URL-decoded. The token, auth param and
 * signature names then fill the matching fields.
 */
package com.weibo.api.tauth2.codec;

import com.weibo.api.tauth2.domain.TAuth2Message;
import com.weibo.api.tauth2.utils.TAuth2Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析TAuth2请求头：TAuth2 token="...",param="...",sign="..."（TAuth2Utils.buildAuthorizationHeader 的逆过程），
 * 各字段值url编码、加引号，字段间以逗号分隔
 */
public class TAuth2MessageCodec {

	private static final String SCHEME = "tauth2";
	private static final Pattern FIELD = Pattern.compile("\\s*(\\w+)\\s*=\\s*\"([^\"]*)\"\\s*");

	public TAuth2Message decode(String authString) {
		TAuth2Message message = new TAuth2Message();
		if (authString == null) {
			// A null header gives an empty message rather than an error.
			return message;
		}
		String fields = authString.trim();
		if (fields.toLowerCase().startsWith(SCHEME)) {
			fields = fields.substring(SCHEME.length());
		}
		// Values are split on raw commas before decoding, so a comma inside a value must be
		// URL-encoded.
		for (String field : fields.split(",")) {
			Matcher m = FIELD.matcher(field);
			if (!m.matches()) {
				// Pieces not in name="value" form are skipped and unknown names are ignored; a
				// repeated name keeps its last value, and a value such as x%3D decodes to x=.
				continue;
			}
			String name = m.group(1);
			String value = TAuth2Utils.urlDecode(m.group(2));
			if (TAuth2Message.TAUTH_TOKEN.equals(name)) {
				message.setTokenString(value);
			} else if (TAuth2Message.TAUTH_AUTH_PARAM.equals(name)) {
				message.setAuthParam(value);
			} else if (TAuth2Message.TAUTH_SIGNATURE.equals(name)) {
				message.setSignature(value);
			}
		}
		return message;
	}
}
