/*
 * Checks dotted-quad IPv4 text by splitting on dots and testing each part's length, digits and
 * numeric range.
 */
package com.weibo.weibus.utils;

/**
 * 判断一个地址是否为IPv4地址（四段0-255的十进制数），用来区分IP和需要DNS解析的域名。
 */
public class InetAddressValidator {

	public boolean isValid(String address) {
		if (address == null) {
			return false;
		}
		// Limit -1 keeps trailing empty parts, so "1.2.3." gives four parts and then fails the
		// empty-part check.
		String[] parts = address.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			if (part.isEmpty() || part.length() > 3) {
				return false;
			}
			for (int i = 0; i < part.length(); i++) {
				if (!Character.isDigit(part.charAt(i))) {
					return false;
				}
			}
			// Leading zeros pass; for example, "010" parses as 10.
			if (Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}
}
