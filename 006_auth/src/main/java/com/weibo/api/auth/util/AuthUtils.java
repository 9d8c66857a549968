/*
 * Static helpers for the auth code. They cover query-string and URL encoding, tolerant number
 * parsing, string splitting and joining, and redirect-domain and referer checks. checkDomain
 * consults a runtime switcher registered when the class loads. The URL helpers rebuild upload logo
 * addresses. None of the methods keeps per-call state; the only shared state is the codec, the
 * digit table and the switcher.
 */
package com.weibo.api.auth.util;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.URLCodec;
import org.apache.commons.lang.StringUtils;

public class AuthUtils {
	private static final URLCodec urlCodec = new URLCodec("utf-8");
	
	private static final String prefix = "https://upload.api.weibo.com";
	
	public static final byte SUB_COOKIE_VISITOR_UID_LENGTH = 13;
	
	public static final byte SUB_COOKIE_LOGOUT_UID_LENGTH = 10;
	
	/** 访客uid */
	public static final long SUB_COOKIE_VISITOR_UID = 3655689037l;
	
	public static final int SUB_COOKIE_ERROR_LOGIN_STATUS = -1;
	
	public static final String ORIGINAL_SOURCE = "original_source";
	
	/** gsid的cookie名 */
	public static final String COOKIE_GSID = "gsid_CTandWM";
	
	public static final String QUERY_PARAMETER_GSID = "gsid";
	
	/** 标识sdk请求的参数名 */
	public static final String SDK_REQUEST = "sdk_request";
	
	public static Map<String, String> queryStringToMap(String qs) {
		// A null or blank query string yields an immutable empty map, so callers must not add to
		// the result.
		if (StringUtils.isBlank(qs)) {
			return Collections.emptyMap();
		}
		Map<String, String> parameters = new HashMap<String, String>();
		// StringUtils.split drops empty tokens, so "a=1&&b=2" gives two entries.
		String[] sets = StringUtils.split(qs, '&');
		String name;
		String value;
		for (String set: sets) {
			if (StringUtils.isBlank(set)) {
				continue;
			}
			String[] s = StringUtils.split(set, '=');
			// A piece with no usable '=' is stored undecoded with a null value; for example "flag"
			// maps flag to null.
			if (s.length == 1) {
				name = set;
				value = null;
			} else {
				name = urlDecode(s[0]);
				value = urlDecode(s[1]);
			}
			parameters.put(name, value);
		}
		return parameters;
	}
	
	public static String urlDecode(String str) {
		try {
			// On a decode failure the input comes back unchanged rather than an exception being
			// thrown.
			return urlCodec.decode(str);
		} catch (DecoderException e) {
			return str;
		}
	}
	
	public static String urlEncode(String str) {
		try {
			return urlCodec.encode(str);
		} catch (EncoderException e) {
			return str;
		} 
	}
	
	private static final String[] OAUTH_SYMBOL_PARAMETER = new String[] { "oauth_consumer_key", "oauth_token"};
	/**
	 * 查询参数里是否缺少oauth_consumer_key或oauth_token
	 * @param paramMap
	 * @return
	 */
	public static boolean isMissParam(Map<String, String[]> paramMap) {
		boolean missParam = false;
		// Returns true as soon as either oauth_consumer_key or oauth_token is absent as a key; a
		// key that is present but empty still counts as present.
		for (String param : OAUTH_SYMBOL_PARAMETER) {
			if (!paramMap.containsKey(param)) {
				missParam = true;
				break;
			}
		}
		return missParam;
	}

	/**
	 * URL鉴权开关
	 * true   开
	 * false  关
	 * 默认开
	 */
	private static boolean defaultRestrictUrlCheckSwitcher = true;
	public static final String RESTRICT_URL_CHECK_SWITCHER_NAME = "feature.auth.restricturlcheck";
	/**
	 * Registered with default true. While it is open, checkDomain also applies the character check
	 * on the host part of the URL.
	 */
	private static Switcher restrictUrlCheckSwitcher = SwitcherManagerFactoryLoader
			.getSwitcherManagerFactory()
			.getSwitcherManager()
			.registerSwitcher(
					RESTRICT_URL_CHECK_SWITCHER_NAME,
					defaultRestrictUrlCheckSwitcher);
	
	/**
	 * A character class, so each single whitespace, '+' or ',' is one separator.
	 */
	private static final String DEFAULT_SPLIT_UNIT = "[\\s+,]";
	
	/**
	 * Returns null for null text. Otherwise the pieces go into a sorted TreeSet, so duplicates
	 * collapse; for example "b a,a" gives {a, b}.
	 */
	public static Set<String> splitStringToSet(String text, String unit) {
		Set<String> set = null;
		if (text != null) {
			set = new TreeSet<String>();
			if (unit == null) {
				unit = DEFAULT_SPLIT_UNIT;
			}
			String[] arrary = text.split(unit);
			set.addAll(Arrays.asList(arrary));
		}
		return set;
	}
	
	public static String listToString(List<String> list, String split) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			result.append(list.get(i)).append(",");
		}
		// Joins the elements with commas and drops the trailing one; for example [a, b] gives
		// "a,b", and an empty list gives "".
		return result.length() == 0 ? "" : result.toString().substring(0, result.length() - 1);
	}
	
	public static Set<String> parseScope(String parameter) {
		return splitStringToSet(parameter, null);
	}
	
	public static int getRandom(int i) {
        // For positive i the result lies in 0 to i-1.
        return (int) (Math.random() * i);
    }
	
	public static String getUUID(){
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}
	
	/**
	 * 快速split，即不支持正则表达式，只支持单个字符分割
	 * @param text
	 * @param c
	 * @return
	 */
	public static List<String> fastSplit(String text, char c) {
		if (text == null || text.length() <= 0) {
			return Collections.emptyList();
		}
		List<String> list = new LinkedList<String>();
		int pos1 = 0;
		// Empty tokens between adjacent separators are skipped. For example "a,,b," with ',' gives
		// [a, b].
		for (int pos2 = text.indexOf(c); pos2 >= 0; pos2 = text.indexOf(c, pos1)) {
			String token = text.substring(pos1, pos2);
			if( ! token.isEmpty()){
				list.add(token);
			}
			pos1 = pos2 + 1;
		}
		// Adds the text after the last separator, if there is any.
		if (pos1 < text.length()) {
			list.add(text.substring(pos1));
		}
		return list;
	}
	
	public static long parseLong(String s, int radix) throws NumberFormatException {
		if (s.length() <= 0){
			throw new NumberFormatException(s);
		}

		long result = 0;
		int i = 0;
		int max = s.length();
		// Digits are accumulated as a negative number and negated at the end. For "123": -1, then
		// -12, then -123, and the result is 123. Characters are looked up through digits; there is
		// no sign handling.
		if (i < max) {
			int digit = digits(s.charAt(i++));
			result = -digit;
		}
		while (i < max) {
			int digit = digits(s.charAt(i++));
			result *= radix;
			result -= digit;
		}
		result = -result;
		return result;
	}

	/**
	 * Indexed by character code, and only '0' to '9' are filled in. A character whose code is 70
	 * or above throws ArrayIndexOutOfBoundsException.
	 */
	static int[] digs = new int[70];
	static {
		digs['0'] = 0;
		digs['1'] = 1;
		digs['2'] = 2;
		digs['3'] = 3;
		digs['4'] = 4;
		digs['5'] = 5;
		digs['6'] = 6;
		digs['7'] = 7;
		digs['8'] = 8;
		digs['9'] = 9;
	}

	public static int digits(char c) {
		return digs[c];
	}
	
	public static Long convertLong(Object src) {
		if (src == null) {
			return null;
		}
		try {
			// Any exception from parseLong, including on an empty string, is turned into null.
			return parseLong(src.toString(), 10);
		} catch (Exception e) {
			return null;
		}
	}
	
	public static long convertLong(Object src, long defaultValue) {
		if (src == null) {
			return defaultValue;
		}
		try {
			// Any exception, including on an empty string or an out-of-table character, yields
			// defaultValue.
			return parseLong(src.toString(), 10);
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	public static String getUrl(String url) {
		if (url != null) {
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			return url;
		}
		return null;
	}
	
	public static boolean checkDomain(String domain, String urlStr) {
		if (StringUtils.isBlank(domain) || StringUtils.isBlank(urlStr)) {
			return false;
		}
		
		boolean result = false;
		
		try {
			// The domain argument is a comma-separated list, compared in lower case; the host is
			// lower-cased below.
			domain = domain.toLowerCase();
			String[] domains = domain.split(",");
			URL url = new URL(urlStr);
			if (ApiLogger.isDebugEnabled()) {
				ApiLogger.debug("redirectUrl:" + url.getHost() + ",domain url:" + domain);
			}
			String host = url.getHost().toLowerCase();
			for (int i=0; i<domains.length; i++) {
				// The host passes when it equals a listed domain or ends with "." plus it. For
				// example a.b.com passes for b.com, but xb.com does not.
				if ( host.equals(domains[i]) || host.endsWith("." + domains[i]) ) {
					// ==============增加URL安全性验证，过滤一些特殊字符============
					// 校验开关，默认开着
					if (!restrictUrlCheckSwitcher.isOpen()) {
						result = true;
						break;
					}
					// 实现截取host加端口去判断是否包含其它字符
					// 去除协议部分，如 http://, https://
					String protocol = url.getProtocol();
					int start = urlStr.indexOf(protocol) + protocol.length()
							+ 3;
					int end = (urlStr.indexOf(url.getHost()) + host.length());
					String subUrlStr = urlStr.substring(start, end);
					// 正则，禁止特殊字符出现在域名中，如/\?*#<>{}这些
					Pattern pattern = Pattern.compile("^[A-Za-z0-9.:@_-]+$");
					Matcher matcher = pattern.matcher(subUrlStr);
					// If the raw text fails the pattern, the loop goes on to the remaining
					// domains, and the result stays false unless a later one passes.
					if (matcher.matches()) {
						result = true;
						break;
					} else {
						ApiLogger.warn("aurhorize redirect url check fail, url domain contains unallowed characters, url = " + urlStr +", domain = " + host);
					}
					// ==================增加URL安全性验证end===================
				}
			}
		} catch (MalformedURLException e) {
			ApiLogger.warn("authorize domain MalformedURLException: domain=" + domain);
		}
		return result;
	}
	/**
	 * 获取pic的url后缀
	 * @param url Pic的地址
	 * @return 对应Pic的地址的后缀
	 */
	public static String getPostFixURL(String url){
		int post = url.indexOf("://");
		if(post != -1){
			url = url.substring(post + 3);
		}
		post = url.indexOf("/");
		if(post != -1){
			url = url.substring(post, url.length());
		}
		return url;
	}
	/**
	 * 将上传文件的url转换成真实的URL,如果用了外链就不转换
	 * @param url
	 * @return 真实的上传地址
	 */
	public static String getAppLogoReal(String url){
		if(null == url || url.length() < 1){
			return "";
		}
		//外链图片不进行转换
		if(url.contains("timg.sjs.sinajs.cn")){
			return url;
		}
		return prefix + getPostFixURL(url);
	}
	
	private static String[] ACCEPT_DOMAINS = new String[]{ "sina.com.cn", "galvevio.cn", "weibo.com", "weibo.cn", "meitu.com"};
	public static boolean checkReferer(String referer){
		if(StringUtils.isNotBlank(referer)){
			try {
				URL url = new URL(referer);
				String domain = url.getHost();
				
				for(String d : ACCEPT_DOMAINS){
					// Same exact-or-subdomain rule as checkDomain, against the fixed
					// ACCEPT_DOMAINS list; the host is not lower-cased here.
					if(domain.equals(d) || domain.endsWith("." + d)){
						return true;
					}
				}
		
			} catch (MalformedURLException e) {
				ApiLogger.warn("authorize referer MalformedURLException: refer=" + referer);
			}
			// Reached both after a malformed URL and after no domain matched.
			ApiLogger.warn("authorize referer not match: refer=" + referer);
			return false;
		} else {
			ApiLogger.warn("authorize referer is empty");
			return false;
		}
	}
	/**
	 * check referer is valid
	 * @param request
	 * @return
	 */
	public static boolean checkReferer(HttpServletRequest request){
		String referer = request.getHeader("Referer");
		return checkReferer(referer);
	}
	
	private static final String AUTH_HOUR_FORMAT = "yyMMddHH";
	public static String getHourTime(){
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
		// output is eight digits: two each for year, month, day and 24-hour hour, in the default
		// time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(AUTH_HOUR_FORMAT);
		Calendar calendar = Calendar.getInstance();
		String hourTime = sdf.format(calendar.getTime());
		return hourTime;
	}
	
	public static void main(String[] args) throws MalformedURLException {
		// Runs checkDomain once on a sample redirect URL and prints the boolean.
		boolean result = AuthUtils.checkDomain("demo_app.sample.example", "http://demo_app.sample.example/plugin.php?id=sina_login:index&operation=callback");
		System.out.println(result);
	}

}
