package cn.galvevio.api.commons.util.html;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * HTML 文本工具
 */
public class HtmlUtils {

	/**
	 * 还原 HTML 实体：命名实体（&amp;amp; &amp;lt; &amp;quot; &amp;nbsp; 等）和数字实体（&amp;#39; &amp;#x27;）；
	 * 不认识的实体原样保留，null 返回 null
	 */
	public static String htmlUnescape(String input) {
		// One pass only: "&amp;lt;" becomes "&lt;", not "<".
		return StringEscapeUtils.unescapeHtml(input);
	}
}
