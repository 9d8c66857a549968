/*
 * Splits a cookie header string of KEY=VALUE pairs into a list of name/value pairs, in order. A
 * null input gives an empty list.
 */
package com.weibo.api.auth.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CookieUtil {

	/**
	 * 处理Cookie：SUB格式的Cookie串。 KEY1=VALUE1; KEY2=VALUE2
	 * 
	 * @param cookieStr
	 *            Cookie串
	 * @return 分解为<KEY,VALUE>对的列表
	 */
	public static List<NameValuePair<String, String>> parser(String cookieStr) {
		List<NameValuePair<String, String>> ret = new ArrayList<NameValuePair<String, String>>();
		if(cookieStr == null){
			return ret;
		}
		// The second argument is a set of separator characters, so the string breaks at every ';'
		// and every space, and empty pieces are dropped.
		String[] pairs = StringUtils.split(cookieStr, "; ");
		for (String pair : pairs) {
			// The limit of 2 keeps any further '=' in the value; for example "b=x=y" gives (b,
			// x=y). Pieces without '=' are discarded.
			String[] item = pair.split("=", 2);
			if (item.length == 2) {
				ret.add(new NameValuePair<String, String>(item[0].trim(),item[1]));
			}
		}
		return ret;
	}
}
