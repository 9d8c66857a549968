/*
 * Holds the cookie names, key-config names and login/SUBP field names shared by the cookie SPIs,
 * plus a parser for ampersand-joined key=value strings.
 */
package com.weibo.api.auth.spi.cookie;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CookieAuthSpiUtlils {

	public static final String SUE = "SUE";

	public static final String SUP = "SUP";

	public static final String SUW = "SUW";

	public static final String SUB = "SUB";

	public static final String SUBP = "SUBP";
	
	public static final String SUB_DES_PRIVATE_KEY = "sub_des_private_key";
	public static final String SUB_RSA_PUBLIC_KEY = "sub_rsa_public_key";
	public static final String SUB_RSA_PUBLIC_KEY_V2 = "sub_rsa_public_key_v2";
	public static final String LOGIN_INFO = "cookie_logininfo_for_heartbeatlog";

	public static final String LOGIN_STATUS = "login_status";

	public static final String LOGIN_METHOD = "login_method";

	public static final String LOGIN_FROM = "login_from";

	public static final String lOGIN_UNKOWN = "unkown";
	public static final String SUBP_COOKIE_STATUS = "status";
	public static final String SUBP_COOKIE_FLAG = "flag";
	public static final String SUBP_COOKIE_LT = "lt";
	public static final String SUBP_COOKIE_SPR = "spr";
	public static final String SUBP_COOKIE_REFER = "refer";
	public static final String SUBP_COOKIE_APPID = "appid";

	/**
	 * A blank input gives the immutable empty map. Otherwise the input is split on '&' and then
	 * '=', where StringUtils.split skips empty tokens; only pairs with exactly two parts are kept,
	 * and a later duplicate key overwrites an earlier one. Example: "a=1&b&c=2=3&a=4" gives {a=4},
	 * because "b" and "c=2=3" are dropped.
	 */
	public static Map<String, String> parseStr2Map(String in)
	{
		if( StringUtils.isBlank(in))
			return Collections.emptyMap();
		Map<String, String> ret = new HashMap<String, String>();
		String[] pairs = StringUtils.split(in, '&');
		for(String pair: pairs)
		{
			String[] items = StringUtils.split(pair, '=');
			if( items.length==2)
				ret.put(items[0], items[1]);
		}
		return ret;
	}
}
