package cn.galvevio.api.user.util;

/**
 * JSON 文本的字符转义
 */
public class CharEscapeUtil {

	/**
	 * 转义 JSON 中不能直接出现的字符。
	 *
	 * @param text 原文，null 时返回 null
	 * @param escapeQuote true：text 是要放进 JSON 字符串的内容，引号和反斜杠也转义；
	 *            false：text 是整段 JSON（如库里存的 extra/other 字段），引号和反斜杠保持原样，
	 *            只把字符串里直接出现的换行、制表符等控制字符转成转义序列，使其能按标准 JSON 解析
	 * @return 转义后的文本
	 */
	public static String forJSON(String text, boolean escapeQuote) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = null;
		int len = text.length();
		for (int i = 0; i < len; i++) {
			char c = text.charAt(i);
			String escaped = escape(c, escapeQuote);
			if (escaped != null) {
				// The builder is made only at the first character that needs escaping, with the
				// prefix copied in. Text that needs none is returned as the same object.
				if (sb == null) {
					sb = new StringBuilder(len + 16);
					sb.append(text, 0, i);
				}
				sb.append(escaped);
			} else if (sb != null) {
				sb.append(c);
			}
		}
		return sb == null ? text : sb.toString();
	}

	/**
	 * 字符的转义序列；不需要转义时返回 null
	 */
	private static String escape(char c, boolean escapeQuote) {
		switch (c) {
		case '"':
			// Quote and backslash stay raw when escapeQuote is false, because in a whole JSON text
			// they are syntax.
			return escapeQuote ? "\\\"" : null;
		case '\\':
			return escapeQuote ? "\\\\" : null;
		case '\n':
			return "\\n";
		case '\r':
			return "\\r";
		case '\t':
			return "\\t";
		case '\b':
			return "\\b";
		case '\f':
			return "\\f";
		default:
			if (c < 0x20) {
				return String.format("\\u%04x", (int) c);
			}
			return null;
		}
	}
}
