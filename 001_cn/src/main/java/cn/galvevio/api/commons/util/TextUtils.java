/*
 * Pulls http/https links out of text with regular expressions.
 */
package cn.galvevio.api.commons.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本工具
 */
public class TextUtils {

	/**
	 * http/https 链接：到空白、中文等非 URL 字符为止，末尾的标点不算在内
	 */
	private static final Pattern URL_PATTERN = Pattern.compile(
			"https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]*[-A-Za-z0-9+&@#/%=~_|]");

	/**
	 * 短链接：短链域名加上由字母数字组成的短码
	 */
	private static final Pattern SHORT_URL_PATTERN = Pattern.compile("https?://t\\.cn/[A-Za-z0-9]+");

	/**
	 * 按出现顺序收集文本中的链接，重复的只保留一个。
	 * @param text 文本，null 返回空列表
	 * @param shortUrlOnly true 时只收集短链接
	 */
	public static List<String> collectUrl(String text, boolean shortUrlOnly) {
		List<String> urls = new ArrayList<String>();
		if (text == null || text.length() == 0) {
			return urls;
		}
		Matcher matcher = (shortUrlOnly ? SHORT_URL_PATTERN : URL_PATTERN).matcher(text);
		while (matcher.find()) {
			String url = matcher.group();
			// The list check keeps only the first occurrence of each link, in the order found; it
			// is a linear scan per match.
			if (!urls.contains(url)) {
				urls.add(url);
			}
		}
		return urls;
	}
}
