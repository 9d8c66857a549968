package cn.galvevio.api.user.util;

/**
 * 客户端对象（如 UserSchool）拼 toString 用的工具
 */
public class ClientCommonUtil {

	/**
	 * 追加 "key = value, "，null 值写作 null
	 */
	public static void appendValue(StringBuilder sb, String key, Object value) {
		// Only delegates; the output format is whatever CommonUtil.appendValue writes.
		CommonUtil.appendValue(sb, key, value);
	}
}
